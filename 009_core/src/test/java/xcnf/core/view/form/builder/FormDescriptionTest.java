package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import info.clearthought.layout.TableLayout;
import xcnf.core.parser.XmlInReader;

/**
 * The pieces of a form description as the builder reads and writes them.
 */
class FormDescriptionTest {

    @Test
    void sizesAreReadAndWrittenByTheirNames() {
        double[] sizes = XtTableNode.sizes("pref fill 20 min");
        assertArrayEquals(new double[] { TableLayout.PREFERRED, TableLayout.FILL, 20, TableLayout.MINIMUM }, sizes);
        assertEquals("pref fill 20.0 min", XtTableNode.sizesToString(sizes));
        assertArrayEquals(sizes, XtTableNode.sizes(XtTableNode.sizesToString(sizes)));
    }

    @Test
    void coloursAreReadAsTripleOrHex() throws IOException {
        assertEquals(new Color(10, 20, 30), XtTableNode.parseColor("10, 20,30"));
        assertEquals(new Color(0xFF, 0x80, 0), XtTableNode.parseColor("#ff8000"));
        assertTrue(XtTableNode.parseColor("null") instanceof RdNullColor);
        assertEquals("10,20,30", XtTableNode.colorToString(new Color(10, 20, 30)));
        assertEquals("null", XtTableNode.colorToString(new RdNullColor()));
        assertThrows(IOException.class, () -> XtTableNode.parseColor("rot"));
    }

    @Test
    void elementIsCopiedWithItsInnerElements() throws IOException {
        XmlInReader reader = XtTableNode.readerOf("<table><cols>pref</cols><mi><column>A&amp;B</column></mi></table><rest/>");
        assertEquals("table", reader.getStartTag());
        assertEquals("<table><cols>pref</cols><mi><column>A&amp;B</column></mi></table>", XtTableNode.copyElement(reader, "table"));
    }

    @Test
    void unclosedElementIsRefused() throws IOException {
        XmlInReader reader = XtTableNode.readerOf("<table><cols>pref</cols>");
        reader.getStartTag();
        assertThrows(IOException.class, () -> XtTableNode.copyElement(reader, "table"));
    }

    @Test
    void elementIsReplacedAddedOrTakenOut() throws IOException {
        String mi = "<mi><lcss>0,0</lcss><css>1,0</css><column>NAME</column></mi>";
        assertEquals("<mi><lcss>0,0</lcss><css>1,0</css><column>POS</column></mi>", CopyPaste.setElement(mi, "column", "POS"));
        assertEquals("<mi><lcss>0,0</lcss><css>1,0</css><column>NAME</column><l>a&lt;b</l></mi>", CopyPaste.setElement(mi, "l", "a<b"));
        assertEquals("<mi><css>1,0</css><column>NAME</column></mi>", CopyPaste.setElement(mi, "lcss", null));
        assertEquals("<mi><lcss>2,3</lcss><css>3,3,f,f</css><column>NAME</column></mi>", CopyPaste.setConstraints(mi, "2,3", "3,3,f,f"));
        assertEquals(mi, CopyPaste.setConstraints(mi, null, null));
        assertThrows(IOException.class, () -> CopyPaste.setConstraints(null, "0,0", null));
    }
}
