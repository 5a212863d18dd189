/*
 * Runs a query with varargs parameters bound in order through setObject. Single returns the first
 * column of the first row. forSingle applies an extractor to the first row, and forList collects
 * the extractor's results over all rows.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.xfw.util.ThrowingFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PersQueryP<R> extends PersQuery<R> {
	private Object[] mParams = {};

	public static class Single<R> extends PersQueryP<R> {

		public Single(String query, Object... params) {
			super(query, params);
		}

		@Override
		public R output(ResultSet rs) throws SQLException, FWDBException {
			if (rs.next()) {
				// The cast is unchecked, so a column of the wrong type only fails where the caller
				// uses the value as R.
				return cast(rs.getObject(1));
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		private R cast(Object next) {
			return (R) next;
		}
	}

	public PersQueryP(String query, Object... params) {
		super(query);
		mParams = params;
	}

	/**
	 * Lets one instance be executed again with new values; returns this for chaining.
	 */
	public final PersQueryP<R> setParams(Object... params) {
		mParams = params;
		return this;
	}

	@Override
	public void input(PreparedStatement s) throws SQLException, FWDBException {
		int index = 1;
		// Starts at 1 because JDBC parameter indices are 1-based.
		for (Object obj : mParams) {
			s.setObject(index++, obj);
		}
	}

	public static <R> PersQueryP<R> forSingle(String query, ThrowingFunction<ResultSet, R, SQLException> extractor,
			Object... params) {
		return new PersQueryP<>(query, params) {
			@Override
			public R output(ResultSet rs) throws SQLException, FWDBException {
				// Only the first row is read; with no row the result is null.
				if (rs.next()) {
					return extractor.execute(rs);
				}
				return null;
			}
		};
	}

	public static <R> PersQueryP<List<R>> forList(String query,
			ThrowingFunction<ResultSet, R, SQLException> extractor,
			Object... params) {
		return new PersQueryP<>(query, params) {
			@Override
			public List<R> output(ResultSet rs) throws SQLException, FWDBException {
				ArrayList<R> result = new ArrayList<>();
                int rsCounter = 0;
                while (rs.next()) {
					R value = extractor.execute(rs);
					// Null extractor results are dropped, so the list can be shorter than the row
					// count.
					if (value != null) {
						result.add(value);
					}
                    rsCounter++;
                    PersQuery.adjustFetchSize(rs, rsCounter);
                }
				return result;
			}
		};
	}
}
