/*
 * Checks the VariableManager taken from a logged-in context. A variable must be created before it
 * can hold a value. A manager built again from the same context reads the value set through the
 * first one. Variables are kept apart by access profile. Setting an unknown variable or creating a
 * name twice fails with SQLException.
 */
package xcnf.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;

class VariableManagerTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    @Test
    void createdVariableKeepsItsValueForTheNextLogin() throws SQLException {
        final VariableManager variables = ctx.getInstance(VariableManager.class);
        // A fresh database has no variable named USER_DIR.
        assertFalse(variables.containsVariable("USER_DIR"));
        variables.createVariable("USER_DIR");
        assertTrue(variables.containsVariable("USER_DIR"));
        // A variable that was just created holds null until a value is set.
        assertNull(variables.getValue("USER_DIR"));
        variables.setValue("USER_DIR", "/tmp/export");
        // ViewContexts reads the same value that the manager set.
        assertEquals("/tmp/export", ViewContexts.getVariableValueFor(ctx, "USER_DIR"));

        // A second manager built from the context, as at the next login, reads the stored value,
        // not the first manager's.
        final VariableManager nextLogin = VariableManagerBuilder.builder(ctx).build();
        assertEquals("/tmp/export", nextLogin.getValue("USER_DIR"));
        // An unknown variable read with a default gives that default.
        assertEquals("fallback", nextLogin.getValue("OTHER", "fallback"));
    }

    @Test
    void variablesAreKeptPerAccessProfile() throws SQLException {
        ctx.getInstance(VariableManager.class).createVariable("ACCESS_PROFILE");
        ctx.getInstance(VariableManager.class).setValue("ACCESS_PROFILE", "3");
        // The login has access profile 0, so a manager for profile 3 doesn't see the variable
        // created under profile 0.
        final VariableManager otherProfile = VariableManagerBuilder.builder(ctx).accessProfile("3").build();
        assertFalse(otherProfile.containsVariable("ACCESS_PROFILE"));
    }

    @Test
    void valueOfUnknownVariableIsRefused() {
        assertThrows(SQLException.class, () -> ctx.getInstance(VariableManager.class).setValue("UNKNOWN", "x"));
        // The first creation succeeds in a fresh database, and only the second one with the same
        // name must throw.
        assertThrows(SQLException.class, () -> {
            ctx.getInstance(VariableManager.class).createVariable("TWICE");
            ctx.getInstance(VariableManager.class).createVariable("TWICE");
        });
    }
}
