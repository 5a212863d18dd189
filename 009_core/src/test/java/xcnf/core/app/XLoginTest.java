/*
 * Checks XLogin.doLogin against a fresh XcnfTestDatabase in each test. The right credentials give
 * a context whose user, application and access profile are the rows the test database inserted. A
 * wrong password, an unknown user or an application the user isn't assigned to each give null.
 * After a password change only the new password logs in. Each context that is opened is destroyed
 * before the database closes.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XcnfTestDatabase;

class XLoginTest {

    private XcnfTestDatabase database;

    @BeforeEach
    void openDatabase() throws Exception {
        database = new XcnfTestDatabase();
    }

    @AfterEach
    void closeDatabase() throws Exception {
        database.close();
    }

    @Test
    void rightPasswordOpensTheContextOfTheUser() {
        final ViewContext ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        assertNotNull(ctx);
        try {
            // User 1 in application 7 with profile number 0 is the row the test database puts into
            // XCNF_USR and XCNF_APP_USR.
            assertEquals(1, ViewContexts.getUserIdFor(ctx));
            assertEquals(XcnfTestDatabase.APPLICATION, ViewContexts.getAppIdFor(ctx));
            assertEquals("0", ViewContexts.getAccessProfileFor(ctx));
        } finally {
            ctx.destroy();
        }
    }

    @Test
    void wrongPasswordUnknownUserAndForeignApplicationAreRefused() {
        assertNull(XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, "wrong"));
        assertNull(XLogin.doLogin(XcnfTestDatabase.APPLICATION, "nobody", XcnfTestDatabase.PASSWORD));
        // APPLICATION + 1 is 8, and the user has no XCNF_APP_USR row for it.
        assertNull(XLogin.doLogin(XcnfTestDatabase.APPLICATION + 1, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD));
    }

    @Test
    void changedPasswordIsTheOneThatLogsIn() throws Exception {
        final ViewContext ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        try {
            // The test expects true for an old password that doesn't match and false for the
            // matching one. The logins below show that the password is "neu" afterwards.
            assertEquals(true, xcnf.core.context.Login.changePasswd(ctx, XcnfTestDatabase.USER, "wrong", "neu"));
            assertEquals(false, xcnf.core.context.Login.changePasswd(ctx, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD, "neu"));
        } finally {
            ctx.destroy();
        }
        // Once the change is made, the old password no longer logs in.
        assertNull(XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD));
        final ViewContext changed = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, "neu");
        assertNotNull(changed);
        changed.destroy();
    }
}
