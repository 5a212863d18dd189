/*
 * Checks how the DETAIL_MODIFIER text of the link PARTS changes the detail ViewDesc of PARTS
 * opened from an ITEMS model. Setup gives PARTS a non-null CMD_PANEL_TYPE and the column layout
 * "ID 0 20", so the tests can see a value cleared by $null and text appended with "+". Unknown
 * attribute names and names without a value must fail view generation with a
 * ViewGeneratorException caused by IllegalArgumentException.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * The modifier of the link ITEMS to PARTS changes the description of the detail view opened along
 * it.
 */
class SimpleViewDescModifierTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        TestViews.addParts(database);
        // A non-null starting value shows that $null really sets the field to null.
        database.jdbc().update("update XCNF_VIEW set CMD_PANEL_TYPE='a.B' where VIEW_NAME='PARTS'");
        // This is the layout that a leading "+" appends to.
        database.jdbc().update("update XCNF_VIEW_LAYOUT set COLUMN_LAYOUT='ID 0 20' where VIEW_NAME='PARTS'");
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * Stores the modifier on the link first, then builds the ITEMS model and opens PARTS as its
     * detail, so the new modifier is in effect for that detail.
     */
    private ViewDesc detailWith(final String modifier) {
        database.jdbc().update("update XCNF_LINK set DETAIL_MODIFIER=? where LINK_NAME='PARTS'", modifier);
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        return ViewModelGenerators.generateViewModel(ctx, items, "PARTS").getViewDesc();
    }

    @Test
    void settingsPropertiesQuotedValuesNullAndAppendedText() {
        // The text is read as name and value pairs. insertButton becomes 3, xWidth 240 and
        // stdButtons false, and $null clears cmdPanelType. A quoted value keeps its spaces, and a
        // doubled quote inside it becomes one quote. The "+" in columnLayout appends "TEXT 2 40"
        // to "ID 0 20", separated by a space.
        ViewDesc viewDesc = detailWith("insertButton 3 xWidth 240 stdButtons false cmdPanelType $null"
                + " selPanelParams \"SEL 2 \"\"X\"\"\" columnLayout \"+ TEXT 2 40\"");
        assertEquals(3, viewDesc.getInsertButton());
        assertEquals(240, viewDesc.getXWidth());
        assertFalse(viewDesc.isStdButtons());
        assertNull(viewDesc.getCmdPanelType());
        assertEquals("SEL 2 \"X\"", viewDesc.getSelPanelParams());
        assertEquals("ID 0 20 TEXT 2 40", viewDesc.getColumnLayout());
    }

    @Test
    void unknownAttributeAndMissingValueAreRefused() {
        // The first modifier names an attribute that doesn't exist. The second names insertButton
        // but gives no value after it.
        for (String modifier : new String[] {"noSuchAttribute 1", "insertButton"}) {
            // The modifier is passed as the assertion message, so a failure shows which of the two
            // cases broke.
            ViewGeneratorException failure = assertThrows(ViewGeneratorException.class, () -> detailWith(modifier), modifier);
            assertInstanceOf(IllegalArgumentException.class, failure.getCause(), modifier);
        }
    }
}
