/*
 * Cell editor for a text column holding a column map. Editing opens a dialog with a view panel
 * generated from myExportMap, which lists the master model's columns and is prefilled from the
 * current text; when the dialog returns a panel, the text is rebuilt from its rows. The static
 * setXmlValue and getXmlValue are the two halves of this conversion: one parses the tag sequence
 * n, l, r, t, d, s, rw, hw, k, ll into rows, the other writes the rows back. The view panel is
 * created on the first edit and reused afterwards, and each edit is bracketed by
 * EditorControl.push and pop.
 */
package xcnf.core.view.export;

import java.util.stream.Stream;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.parser.XmlIn;
import xcnf.core.parser.XmlOut;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.AbstractBasicTextEditorFactory;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public class ColumnMapEditor extends AbstractBasicTextEditorFactory {

    private static final long serialVersionUID = 1L;

    private ViewPanel viewPanel;
    /**
     * Name of the view used to generate the dialog panel; protected so a subclass can change it
     * before the first edit.
     */
    protected String myExportMap = "XCNF_EXPORT_MAP";

    public ColumnMapEditor() {
        super();
    }

    @Override
    public boolean editOnClick(boolean selectMode) {
        // Outside select mode a click always starts editing; in select mode the superclass
        // decides.
        return !selectMode || super.editOnClick(selectMode);
    }

    @Override
    public boolean supportEditNext() {
        return false;
    }

    @Override
    protected void updateValue() {
        // An empty text is stored as null, so an empty map and no map are the same value.
        if (myValue != null && ((String) myValue).isEmpty()) {
            myValue = null;
        }
    }

    @Override
    protected String checkValue() {
        // Returns null for every value; nothing is checked here.
        return null;
    }

    @Override
    public void startCellEditing() {
        EditorControl.push();
        // The panel is generated, initialised and started only once per editor instance.
        if (viewPanel == null) {
            makeViewPanel();
        }

        // get master model
        ViewModel master = ((ViewModel) myModel).getMasterModel();
        // Pops before returning so push and pop stay balanced; in this case editing is not
        // stopped.
        if (master == null) {
            Global.err(getViewContext(), "missing master model");
            EditorControl.pop();
            return;
        }

        // A null value is loaded as an empty string, giving one row per master column with no
        // settings.
        setXmlValue(master, StringUtils.defaultString((String) myValue));
        if (viewPanel != null) {
            viewPanel.getViewModel().confirm();
        }

        ViewPanel p = XViewDialogs.openDialog(getViewContext(), Global.getMainFrame(), textField, null, viewPanel);
        // myValue is replaced only when openDialog returns a panel; otherwise the previous text is
        // kept.
        if (p != null) {
            myValue = getXmlValue();
        }

        if (textField != null) {
            textField.requestFocus();
        }
        EditorControl.pop();
        stopCellEditing();
    }

    private void makeViewPanel() {
        viewPanel = ViewPanelGenerators.generateViewPanel(getViewContext(), myExportMap, true);
        viewPanel.init();
        viewPanel.start();
    }

    private void setXmlValue(ViewModel master, String s) {
        if (viewPanel == null) {
            return;
        }

        viewPanel.saveSelection();

        ViewModel model = viewPanel.getViewModel();
        setXmlValue(model, master, s);

        viewPanel.restoreSelection();
    }

    public static void setXmlValue(ViewModel model, ViewModel master, String s) {
        // clear model
        ViewModel bm = model.getBaseModel();
        // Rows are deleted from the last index down, so the remaining indexes stay valid while
        // deleting.
        int nRow = bm.getRowCount();
        for (int i = nRow - 1; i >= 0; i--) {
            bm.deleteRow(i);
        }
        model.remap(true);

        // insert master rows
        nRow = master.getColumnCount();
        // nRow is reused for the column count. Each non-dependent master column gets one row with
        // its name, label and mask label, before any map entry is applied.
        for (int i = 0; i < nRow; i++) {
            AbstractColumnDesc col = master.getColumnDesc(i);
            if (col.dependent) {
                continue;
            }
            int ir = bm.insertRow();
            ViewModels.setValueAt(bm, col.columnName, ir, "COLUMN_NAME");
            ViewModels.setValueAt(bm, col.columnLabel, ir, "COLUMN_LABEL");
            ViewModels.setValueAt(bm, col.maskLabel, ir, "MASK_LABEL");
        }

        XmlIn xin = new XmlIn(s);
        // Each entry must start with n, and its optional tags must follow in the fixed order read
        // below. A missing content or a missing end tag stops the whole parse, so entries applied
        // before it are kept and later ones are dropped.
        while (xin.hasMore()) {
            String name = null, label = null, renderer = null, type = null;
            Boolean rw = false, hw = false, k = false, l = false;
            String dbf_type = null;
            String dbf_size = null;
            if (!xin.checkStartTag("n")) {
                break;
            }
            name = xin.readContents();
            if (name == null) {
                break;
            }
            if (!xin.checkEndTag("n")) {
                break;
            }
            if (xin.checkStartTag("l")) {
                label = xin.readContents();
                if (label == null) {
                    break;
                }
                if (!xin.checkEndTag("l")) {
                    break;
                }
            }
            if (xin.checkStartTag("r")) {
                renderer = xin.readContents();
                if (renderer == null) {
                    break;
                }
                if (!xin.checkEndTag("r")) {
                    break;
                }
            }
            if (xin.checkStartTag("t")) {
                type = xin.readContents();
                if (type == null) {
                    break;
                }
                if (!xin.checkEndTag("t")) {
                    break;
                }
            }
            if (xin.checkStartTag("d")) {
                dbf_type = xin.readContents();
                if (dbf_type == null) {
                    break;
                }
                if (!xin.checkEndTag("d")) {
                    break;
                }
            }
            if (xin.checkStartTag("s")) {
                dbf_size = xin.readContents();
                if (dbf_size == null) {
                    break;
                }
                if (!xin.checkEndTag("s")) {
                    break;
                }
            }
            // The presence of a flag tag alone sets the flag to true.
            if (xin.checkStartTag("rw")) {
                rw = true;
                if (!xin.checkEndTag("rw")) {
                    break;
                }
            }
            if (xin.checkStartTag("hw")) {
                hw = true;
                if (!xin.checkEndTag("hw")) {
                    break;
                }
            }
            if (xin.checkStartTag("k")) {
                k = true;
                if (!xin.checkEndTag("k")) {
                    break;
                }
            }
            if (xin.checkStartTag("ll")) {
                l = true;
                if (!xin.checkEndTag("ll")) {
                    break;
                }
            }

            // find existing row for this name
            int ir = -1;
            // Linear search by COLUMN_NAME where the first match wins. An entry naming a column
            // the master lacks is skipped with continue, so parsing goes on with the next entry.
            nRow = bm.getRowCount();
            for (int i = 0; i < nRow; i++) {
                String fieldName = ViewModels.getValueAt(bm, i, "COLUMN_NAME", String.class);
                if (fieldName.equals(name)) {
                    ir = i;
                    break;
                }
            }
            if (ir == -1) {
                continue;
            }

            if (label != null) {
                ViewModels.setValueAt(bm, label, ir, "EXPORT_NAME");
            }
            if (renderer != null) {
                ViewModels.setValueAt(bm, renderer, ir, "RENDERER");
            }
            if (type != null) {
                // "-" maps to 1 and any other text to 2; getXmlValue writes 1 as "-" and every
                // other value as "+", so 1 and 2 survive a round trip.
                int it = "-".equals(type) ? 1 : 2;
                ViewModels.setValueAt(bm, it, ir, "VAL_DEF");
            }
            // All four flags are written for every matched entry, so an entry without, say, k sets
            // KEY to false.
            ViewModels.setValueAt(bm, rw, ir, "RW");
            ViewModels.setValueAt(bm, hw, ir, "HW");
            ViewModels.setValueAt(bm, k, ir, "KEY");
            ViewModels.setValueAt(bm, l, ir, "LABEL");
        }

        // The model is remapped and confirmed after all entries are applied.
        model.remap(true);
        model.confirm();
    }

    private String getXmlValue() {
        // Yields null when no panel exists.
        return (viewPanel == null) ? null : getXmlValue(viewPanel.getViewModel());
    }

    public static String getXmlValue(ViewModel model) {
        // genere Xml-contents from model
        ViewModel bm = model.getBaseModel();
        XmlOut xout = new XmlOut();
        int nRows = bm.getRowCount();
        for (int ir = 0; ir < nRows; ir++) {
            String name, renderer, export_name;
            Integer valDef;
            Boolean rechtswert, hochwert, key, label;

            export_name = ViewModels.getValueAt(bm, ir, "EXPORT_NAME", String.class);
            renderer = ViewModels.getValueAt(bm, ir, "RENDERER", String.class);
            valDef = ViewModels.getValueAt(bm, ir, "VAL_DEF", Integer.class);
            rechtswert = ViewModels.getValueAt(bm, ir, "RW", Boolean.class);
            hochwert = ViewModels.getValueAt(bm, ir, "HW", Boolean.class);
            key = ViewModels.getValueAt(bm, ir, "KEY", Boolean.class);
            label = ViewModels.getValueAt(bm, ir, "LABEL", Boolean.class);

            // A row is omitted when it has no export name, renderer or VAL_DEF and no flag is
            // true. A row that only carries its COLUMN_NAME therefore produces no entry, and a map
            // with no settings gives an empty result.
            if (!ObjectUtils.anyNotNull(export_name, renderer, valDef)
                && !Stream.of(rechtswert, hochwert, key, label).anyMatch(Boolean.TRUE::equals)) {
                continue;
            }

            name = ViewModels.getValueAt(bm, ir, "COLUMN_NAME", String.class);
            xout.putStartTag("n");
            xout.putContents(name);
            xout.putEndTag("n");
            if (export_name != null) {
                xout.putStartTag("l");
                xout.putContents(export_name);
                xout.putEndTag("l");
            }
            if (renderer != null) {
                xout.putStartTag("r");
                xout.putContents(renderer);
                xout.putEndTag("r");
            }
            if (valDef != null) {
                xout.putStartTag("t");
                // A valDef of 1 is written as "-" and any other number as "+".
                xout.putContents(valDef == 1 ? "-" : "+");
                xout.putEndTag("t");
            }
            // Flags are written only when true, with "x" as content; setXmlValue reads false for
            // any flag tag that is absent.
            if (rechtswert != null && rechtswert) {
                xout.putStartTag("rw");
                xout.putContents("x");
                xout.putEndTag("rw");
            }
            if (hochwert != null && hochwert) {
                xout.putStartTag("hw");
                xout.putContents("x");
                xout.putEndTag("hw");
            }
            if (key != null && key) {
                xout.putStartTag("k");
                xout.putContents("x");
                xout.putEndTag("k");
            }
            if (label != null && label) {
                xout.putStartTag("ll");
                xout.putContents("x");
                xout.putEndTag("ll");
            }
        }
        return xout.getResult();
    }

}
// ###########################################################################
// Ende class ColumnMapEditor
// ###########################################################################
