/*
 * Runs a query whose "@SET@" placeholder is replaced by a parenthesized value list, splitting the
 * values into chunks of BATCH_SIZE_DEFAULT and executing once per chunk. The fixed params are
 * bound positionally on every run. Rows are passed to an optional processor callback instead of
 * being collected, so output yields null.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.xfw.util.ThrowingConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

public class PersQueryIn<R> extends PersQuery<R> {
	private final Object[] mParams;
	private final List<?> mValues;
	/**
	 * Text of the current chunk; null before the first exec, when getQuery returns the query
	 * unchanged.
	 */
	private CharSequence mValuesSubstring;
    private ThrowingConsumer<ResultSet, SQLException> mResultSetProcessor;

    public PersQueryIn(String query, List<?> values, Object... params) {
		super(query);
		mParams = Objects.requireNonNull(params);
		mValues = Objects.requireNonNull(values);
	}

    public final PersQueryIn<R> setResultSetProcessor(ThrowingConsumer<ResultSet, SQLException> processor) {
        mResultSetProcessor = processor;
        return this;
    }

    @Override
	public final String getQuery() {
		if (mValuesSubstring == null) {
			return super.getQuery();
		}
		// The placeholder becomes "(" plus the text built by Pers.appendValues plus ")".
		return super.getQuery().replace("@SET@", mValuesSubstring);
	}

	@Override
	public void input(PreparedStatement s) throws SQLException, FWDBException {
		int index = 1;
		for (Object obj : mParams) {
			s.setObject(index++, obj);
		}
	}

    @Override
    public R output(ResultSet rs) throws SQLException, FWDBException {
        if(mResultSetProcessor != null) {
            int rsCounter = 0;
            while (rs.next()) {
                mResultSetProcessor.execute(rs);
                rsCounter++;
                PersQuery.adjustFetchSize(rs, rsCounter);
            }
        }
        return null;
    }

	@Override
	public final R exec(Connection con) throws FWDBException {
		// An empty value list skips the loop, so nothing is executed, exec returns null and
		// execUpdate returns 0.
		int size = mValues.size();
		R result = null;
		// Example with 2500 values: chunks start at offsets 0, 1000 and 2000, giving three
		// executions.
		for (int i = 0; i < size; i += BATCH_SIZE_DEFAULT) {
			StringBuilder sb = new StringBuilder("(");
			Pers.appendValues(sb, mValues, i, BATCH_SIZE_DEFAULT);
			sb.append(')');
			mValuesSubstring = sb;
			// Only the last chunk's result is kept.
			result = super.exec(con);
		}
		return result;
	}

	@Override
	public final int execUpdate(Connection con) throws FWDBException {
		int size = mValues.size();
		int result = 0;
		for (int i = 0; i < size; i += BATCH_SIZE_DEFAULT) {
			StringBuilder sb = new StringBuilder("(");
			Pers.appendValues(sb, mValues, i, BATCH_SIZE_DEFAULT);
			sb.append(')');
			mValuesSubstring = sb;
			// Update counts are summed over all chunks; in batch mode, queued chunks add 0.
			result += super.execUpdate(con);
		}
		return result;
	}
}
