/*
 * Looks up a cron expression for each given schedule id in app_schedule, expands each one into its
 * execution times between start and end, and batch-inserts one (id, timestamp) row per time into
 * APP_SCHEDULE_DATETIME_CART. The query joins the schedule's eight cron fields into one
 * space-separated string, which is carried with its id in a small holder. Each schedule gets its
 * own batch.
 */
package xcnf.core.app;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import xcnf.core.context.ViewContext;

/** 
 * Helper for schedules 
 */
public final class Schedules {

	/**
	 * The ID and DATETIME column order here sets the parameter indexes 1 and 2 below.
	 */
	private static final String ADD_TO_APP_SCHEDULE_DATETIME_CART = "insert into APP_SCHEDULE_DATETIME_CART(ID,DATETIME)" //
			+ "VALUES(?,?)";
	private static final int SCHEDULE_ID_PARAMETER_INDEX = 1;
	private static final int DATETIME_PARAMETER_INDEX = 2;

	/**
	 * Fields are joined in the order seconds, minutes, hours, day of month, month, day of week,
	 * year, day of year; NamedParameterJdbcTemplate expands :ids into one placeholder per list
	 * element, so ids [3, 7] become in(?,?).
	 */
	private static final String QUERY_CRON_EXPRESSIONS_BY_ID = "select id,''||seconds||' '||minutes||' '||hours||' '||day_of_month" //
			+ "||' '||month||' '||day_of_week||' '||year||' '||day_of_year cron_expression" //
			+ " from app_schedule where id in(:ids)";

	private Schedules() {
		super();
	}

	/**
	 * Add execution times to the <code>APP_SCHEDULE_DATETIME_CART</code> table
	 * 
	 * @param viewContext view context (never <code>null</code>)
	 * @param schedules schedule identifiers (never <code>null</code>)
	 * @param start begin of datetime range to insert in the <code>APP_SCHEDULE_DATETIME_CART</code> table
	 * @param end end of datetime range to insert in the <code>APP_SCHEDULE_DATETIME_CART</code> table
	 */
	public static void addExecutionTimesToAppScheduleDatetimeCart(ViewContext viewContext, List<Integer> schedules, //
			LocalDateTime start, LocalDateTime end) {
		final List<ScheduleCronExpression> scheduleCronExpressions = queryScheduleCronExpressions(viewContext, schedules);
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewContext.getDataSource());
		for (ScheduleCronExpression scheduleCronExpression : scheduleCronExpressions) {
			// Batch size equals the number of execution times for this schedule, and setValues
			// reads the time at the same index.
			final List<LocalDateTime> executionTimes = Crons.executionTimesFor(scheduleCronExpression.cronExpression, start, end);
			jdbcTemplate.batchUpdate(ADD_TO_APP_SCHEDULE_DATETIME_CART, new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement preparedStatement, int index) throws SQLException {
					preparedStatement.setInt(SCHEDULE_ID_PARAMETER_INDEX, scheduleCronExpression.scheduleId);
					// The LocalDateTime is read in the JVM's default time zone before it is
					// converted to an Instant and stored as a Timestamp.
					preparedStatement.setTimestamp(DATETIME_PARAMETER_INDEX, //
							Timestamp.from(executionTimes.get(index).atZone(ZoneId.systemDefault()).toInstant()));
				}

				@Override
				public int getBatchSize() {
					return executionTimes.size();
				}
			});
		}
	}

	private static List<ScheduleCronExpression> queryScheduleCronExpressions(ViewContext viewContext, List<Integer> schedules) {
		// An empty id list returns early, so :ids is never expanded into an empty in() list and
		// nothing is inserted.
		if (schedules.isEmpty()) {
			return Collections.emptyList();
		}
		final NamedParameterJdbcTemplate jdbcTemplate = new NamedParameterJdbcTemplate(viewContext.getDataSource());
		final Map<String, List<Integer>> idsMap = Collections.singletonMap("ids", schedules);
		// Columns are read by position: 1 is id and 2 is the cron_expression alias.
		return jdbcTemplate.query(QUERY_CRON_EXPRESSIONS_BY_ID, idsMap, (resultSet, rowNum) -> {
			return new ScheduleCronExpression(resultSet.getInt(1), resultSet.getString(2));
		});
	}

	/**
	 * Schedule cron expression
	 */
	private static final class ScheduleCronExpression {
		/** schedule identifier */
		final int scheduleId;
		/** cron expression */
		final String cronExpression;

		ScheduleCronExpression(int scheduleId, String cronExpression) {
			this.scheduleId = scheduleId;
			this.cronExpression = cronExpression;
		}
	}

}
