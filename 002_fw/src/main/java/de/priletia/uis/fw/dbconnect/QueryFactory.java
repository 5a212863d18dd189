/*
 * Builds SQL for an entity's single-row select, insert, update and delete, and for loading the
 * members of a set attribute, wrapping each in a PreparedQuery on the context's connection.
 * initializeFor must run first, because it supplies the adaptor and connection that every other
 * method uses. The static factories choose between this uncached variant and two caching
 * subclasses.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryFactory {
	private static final Logger logger = LoggerFactory.getLogger(QueryFactory.class);

	protected Connection connection;

	protected EntityAdaptor entityAdaptor;

	protected void initializeFor(EntityFactory entityFactory) {
		entityAdaptor = entityFactory.entityAdaptor;
		connection = entityFactory.context.connection;
	}

	protected void dispose() {
		// NOP
	}

	/**
	 * The connection is locked before the query, so threads sharing it cannot interleave
	 * statements. A SQLException is raised as a DbcError through Signal, and finally releases the
	 * query on success and on failure.
	 */
	protected void prepareAndExecute(int queryType, Entity e) {
		synchronized (connection) {
			PreparedQuery query = prepareQuery(queryType);
			synchronized (query) {
				PreparedStatement ps = (PreparedStatement) (query.getStatement());
				// jetzt setzen wir die Parameter:
				entityAdaptor.bindParamsOn(query, e, queryType, 0);
				// jetzt Statement ausführen, evtl. screamen:
				try {
					long start = 0;
					// Timing is taken only when both switches are on; otherwise start stays 0 and
					// is never read.
					boolean log = Log.isEnabled() && logger.isInfoEnabled();
					if (log) {
						logger.info("Execute: " + query.getSqlClause());
						start = System.currentTimeMillis();
					}
					ps.executeUpdate();
					if (log) {
						logger.info("milliseconds: " + (System.currentTimeMillis() - start));
					}
				}
				catch (SQLException ex) {
					new Signal()
						.message("An internal error occured while attempting to execute a Query")
						.query(query)
						.entity(e)
						.cause(ex)
						.raiseError();
				}
				finally {
					query.release();
				}
			}
		}
	}

	/**
	 * Query types: 1 = select, 2 = insert, 3 = update, 4 = delete.
	 */
	protected String sqlClauseFor(int queryType) {

		// Any type outside 1 to 4 yields null, which prepareQuery passes unchanged into
		// PreparedQuery.
		switch (queryType) {
			case 1:
				return entityAdaptor.sqlSelectClause(null) + " WHERE " + entityAdaptor.sqlIdentClause();
			case 2:
				return entityAdaptor.sqlInsertClause();
			case 3:
				return entityAdaptor.sqlUpdateClause() + " WHERE " + entityAdaptor.sqlIdentClause();
			case 4:
				return entityAdaptor.sqlDeleteClause() + " WHERE " + entityAdaptor.sqlIdentClause();
		}
		return null;
	}

	protected String sqlClauseFor(AttributeMapping set, String orderByClause) {
		StringBuilder sqlString;
		// With an intermediate such as "LINK>OWNER>ITEM", the result reads "..., LINK y WHERE
		// y.OWNER=? AND y.ITEM=x.<first primary key column>"; a missing left or right token
		// defaults to the owning or target table name.
		if (set.getIntermediate() != null) {
			StringTokenizer intermediateTokens = new StringTokenizer(set.getIntermediate(), ">");
			String
				iTable = intermediateTokens.nextToken(),
				iLeft = intermediateTokens.hasMoreTokens() ? intermediateTokens.nextToken() : set.getEntityMapping().tableName(),
				iRight = intermediateTokens.hasMoreTokens() ? intermediateTokens.nextToken() : set.targetMapping().tableName();

			sqlString = new StringBuilder(entityAdaptor.sqlSelectClause("x"));
			sqlString.append(", ").append(iTable).append(" y");
			sqlString.append(" WHERE y.").append(iLeft).append("=?");
			sqlString.append(" AND y.").append(iRight).append("=x.").append(entityAdaptor.primaryKeys[0].getMapping().columnName);
		}
		else {
			sqlString = new StringBuilder(entityAdaptor.sqlSelectClause(null));
			sqlString.append(" WHERE ");
			// Each comma-separated foreign key column gets its own parameter, so "A,B" yields
			// "WHERE A=? and B=?".
			StringTokenizer st = new StringTokenizer(set.foreignKey(), ",");
			sqlString.append(st.nextToken()).append("=?");
			while (st.hasMoreTokens()) {
				sqlString.append(" and ").append(st.nextToken()).append("=?");
			}
		}
		// orderByClause must not be null; an empty string omits ORDER BY.
		if (!orderByClause.equals("")) {
			sqlString.append(" ORDER BY ").append(orderByClause);
		}
		return sqlString.toString();
	}

	protected PreparedQuery prepareQuery(AttributeMapping set, String orderByClause) {
		return new PreparedQuery(sqlClauseFor(set, orderByClause), connection);
	}

	protected PreparedQuery prepareQuery(int queryType) {
		return new PreparedQuery(sqlClauseFor(queryType), connection);
	}

	public static QueryFactory withoutCaching() {
		return new QueryFactory();
	}

	public static QueryFactory withCachingForRetrieval() {
		return new CachingForRetrievalQueryFactory();
	}

	public static QueryFactory withFullCaching() {
		return new FullyCachingQueryFactory();
	}

}
