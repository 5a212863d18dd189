/*
 * Checks that Schedules.addExecutionTimesToAppScheduleDatetimeCart writes the execution times of
 * the given APP_SCHEDULE rows that fall between START and END into APP_SCHEDULE_DATETIME_CART,
 * keyed by schedule ID. Before each test, a fresh XcnfTestDatabase gets both schedule tables and
 * five schedules, the JDBC URL property is widened, and only then does the login happen. The cart
 * helper reads the times back in order for each schedule.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;

/**
 * The execution times of schedules, each given by the eight cron fields of APP_SCHEDULE (seconds,
 * minutes, hours, day of month, month, day of week, year, day of year), put into
 * APP_SCHEDULE_DATETIME_CART for a range of days.
 */
class SchedulesTest {

    /**
     * The range crosses the turn of the year: 2023-12-30 and 12-31 are days 364 and 365 of a
     * non-leap year, and 2024-01-01 to 01-03 are days 1 to 3.
     */
    private static final LocalDateTime START = LocalDateTime.of(2023, 12, 30, 0, 0);
    private static final LocalDateTime END = LocalDateTime.of(2024, 1, 3, 23, 59);

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        // MONTH and YEAR are quoted because H2 treats them as key words.
        database.jdbc().execute("create table APP_SCHEDULE(ID integer primary key, SECONDS varchar(20), MINUTES varchar(20),"
                + " HOURS varchar(20), DAY_OF_MONTH varchar(20), \"MONTH\" varchar(20), DAY_OF_WEEK varchar(20),"
                + " \"YEAR\" varchar(20), DAY_OF_YEAR varchar(20))");
        database.jdbc().execute("create table APP_SCHEDULE_DATETIME_CART(ID integer, DATETIME timestamp)");
        // Every schedule fires at 08:30:00. They differ only in year and day of year: 1 has no
        // limit, 2 is 2024 days 1 and 3, 3 is 2020-2023 day 365, 4 is day 400, which no year
        // reaches, and 5 leaves the day of year empty.
        database.jdbc().update("insert into APP_SCHEDULE values(1,'0','30','8','*','*','?','*','*'),"
                + "(2,'0','30','8','*','*','?','2024','1-3/2'),(3,'0','30','8','*','*','?','2020-2023','365'),"
                + "(4,'0','30','8','*','*','?','*','400'),(5,'0','30','8','*','*','?','*','')");
        // MONTH and YEAR, columns in the schedule's query, are key words to H2 only
        System.setProperty("xcnf.jdbc.url", System.getProperty("xcnf.jdbc.url").replace("NON_KEYWORDS=VALUE", "NON_KEYWORDS=VALUE,MONTH,YEAR"));
        // The login must come after the URL property is changed, so that its connection accepts
        // MONTH and YEAR as names.
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        // The context is destroyed before the database shuts down, which would otherwise end under
        // it.
        ctx.destroy();
        database.close();
    }

    /**
     * Returns the times written for one schedule ID, sorted and converted from Timestamp, or an
     * empty list if none were written.
     */
    private List<LocalDateTime> cart(final int schedule) {
        return database.jdbc().queryForList("select DATETIME from APP_SCHEDULE_DATETIME_CART where ID=? order by DATETIME",
                java.sql.Timestamp.class, schedule).stream().map(java.sql.Timestamp::toLocalDateTime).toList();
    }

    @Test
    void yearAndDayOfYearNarrowTheTimesOfTheFirstSixFields() {
        Schedules.addExecutionTimesToAppScheduleDatetimeCart(ctx, List.of(1, 2, 3, 4), START, END);

        // Schedule 1 gives one time on each of the five days. Schedule 2 gives 2024 days 1 and 3
        // only. Schedule 3 gives day 365 of 2023 only. Schedule 4 gives nothing.
        assertEquals(List.of(LocalDateTime.of(2023, 12, 30, 8, 30), LocalDateTime.of(2023, 12, 31, 8, 30),
                LocalDateTime.of(2024, 1, 1, 8, 30), LocalDateTime.of(2024, 1, 2, 8, 30), LocalDateTime.of(2024, 1, 3, 8, 30)), cart(1));
        assertEquals(List.of(LocalDateTime.of(2024, 1, 1, 8, 30), LocalDateTime.of(2024, 1, 3, 8, 30)), cart(2));
        assertEquals(List.of(LocalDateTime.of(2023, 12, 31, 8, 30)), cart(3));
        assertEquals(List.of(), cart(4));
    }

    @Test
    void aScheduleWithoutEightFieldsIsRefused() {
        // A schedule with an empty eighth field must be refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> Schedules.addExecutionTimesToAppScheduleDatetimeCart(ctx, List.of(5), START, END));
    }
}
