/*
 * Builds once an Oracle-mode in-memory H2 database with the XCNF tables, one user with a profile
 * for application 0, and two sequences, then logs in to get the ViewContext shared by all tests.
 * Each test creates a ValueGenerator from SequenceNumber for a sequence parameter and checks the
 * values it draws, or checks that a blank parameter is refused. Logout runs in the opposite order:
 * it destroys the context, clears the URL property and shuts the database down.
 */
package xcnf.h2.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;

/**
 * Value generators of the factory on the sequences of an H2 database, in the context of a login.
 */
class SequenceNumberTest {

    /**
     * Used for setup and for the final shutdown.
     */
    private static Connection keepOpen;

    private static ViewContext ctx;

    /** An H2 database with the XCNF tables, a user who logs in and two sequences. */
    @BeforeAll
    static void login() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database until an explicit shutdown, even when no
        // connection is open.
        final String url = "jdbc:h2:mem:sequencenumber;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        keepOpen = DriverManager.getConnection(url);
        ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
        try (PreparedStatement user = keepOpen.prepareStatement("insert into XCNF_USR(USR_ID,USR_NAME,PASSWORD)values(1,'gw',?)");
                Statement statement = keepOpen.createStatement()) {
            // Only the encoded password is stored; doLogin at 234 gets the plain one.
            user.setString(1, XCNFPasswordEncoder.encode("geheim"));
            user.executeUpdate();
            statement.executeUpdate("insert into XCNF_PROFILE(TYPE,PROFILE_NR,P_NAME)values(1,0,'Standard')");
            // APP_ID 0 and the profile match the application number 0 passed to doLogin.
            statement.executeUpdate("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR)values(1,0,1,0)");
            statement.execute("create sequence GW_MST_SEQ start with 41");
            // 5000000000 is above Integer.MAX_VALUE (2147483647), so this sequence only fits the
            // Long type requested at 254.
            statement.execute("create sequence GW_MW_SEQ start with 5000000000");
        }
        // Set before doLogin and cleared in logout, so the URL is present only while the context
        // exists.
        System.setProperty("xcnf.jdbc.url", url);
        ctx = XLogin.doLogin(0, "gw", "geheim");
    }

    @AfterAll
    static void logout() throws Exception {
        // The context is destroyed before the database it uses is shut down; the shutdown is what
        // drops the in-memory database, because of the close delay of -1.
        ctx.destroy();
        System.clearProperty("xcnf.jdbc.url");
        keepOpen.createStatement().execute("shutdown");
        keepOpen.close();
    }

    @Test
    void givesNextIntegerValues() throws Exception {
        final ValueGenerator generator = new SequenceNumber().newGenerator(ctx, "GW_MST_SEQ");
        // The sequence starts with 41, so successive calls give 41 and then 42.
        assertEquals(Integer.valueOf(41), generator.makeValue(null, 0, 0, null));
        assertEquals(Integer.valueOf(42), generator.makeValue(null, 1, 0, null));
    }

    @Test
    void givesNextLongValues() throws Exception {
        // Surrounding blanks and the tab are accepted: the parameter gives the sequence name and
        // then the type Long.
        final ValueGenerator generator = new SequenceNumber().newGenerator(ctx, " GW_MW_SEQ\tLong ");
        assertEquals(Long.valueOf(5_000_000_000L), generator.makeValue(null, 0, 0, null));
        assertEquals(Long.valueOf(5_000_000_001L), generator.makeValue(null, 1, 0, null));
    }

    @Test
    void refusesMissingSequenceName() {
        // A parameter made of blanks and a tab counts as no sequence name.
        final IllegalArgumentException failure = assertThrows(IllegalArgumentException.class,
            () -> new SequenceNumber().newGenerator(ctx, " \t "));
        assertEquals("missing expected sequence name parameter", failure.getMessage());
    }
}
