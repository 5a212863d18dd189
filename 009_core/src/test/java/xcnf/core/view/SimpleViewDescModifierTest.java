package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SimpleViewDescModifierTest {

    @Test
    void settingsPropertiesQuotedValuesNullAndAppendedText() {
        final ViewDesc viewDesc = new ViewDesc();
        viewDesc.setCmdPanelType("a.B");
        viewDesc.setColumnLayout("ID 0 20");
        new SimpleViewDescModifier("insertButton 3 xWidth 240 stdButtons false cmdPanelType $null"
                + " selPanelParams \"SEL 2 \"\"X\"\"\" columnLayout \"+ NAME 1 40\"").modifyViewDesc(null, viewDesc);
        assertEquals(3, viewDesc.getInsertButton());
        assertEquals(240, viewDesc.getXWidth());
        assertFalse(viewDesc.isStdButtons());
        assertNull(viewDesc.getCmdPanelType());
        assertEquals("SEL 2 \"X\"", viewDesc.getSelPanelParams());
        assertEquals("ID 0 20 NAME 1 40", viewDesc.getColumnLayout());
    }

    @Test
    void unknownAttributeAndMissingValueAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new SimpleViewDescModifier("noSuchAttribute 1").modifyViewDesc(null, new ViewDesc()));
        assertThrows(IllegalArgumentException.class, () -> new SimpleViewDescModifier("insertButton").modifyViewDesc(null, new ViewDesc()));
    }
}
