/*
 * Turns a whitespace-separated parameter string into a scrollable stack of gridbag panels, one per
 * bracketed group, and collects the mask items created for them. parseParams stores the string and
 * build tokenizes it. In each group, leading $ options set the column count, weights, top gap and
 * title, or pull in columns assigned to this pane's name. The remaining tokens name model columns
 * with optional spans, and buildDataPanel turns those (column, span) pairs into mask items by
 * display mode. myWeights carries a group's weights from the token loop to buildDataPanel and is
 * cleared after each group.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SelectMaskItem;
import xcnf.core.view.select.SimpleSelectModel;
import xcnf.core.view.table.DataModel;

/**
 * Builds the mask panels described by a parameter string.
 */

public final class CnfMask {
    private final ViewPanel myViewPanel;
    private final JPanel myPanel;
    private final String myName;
    /**
     * Whole parameter string; build returns an empty array while it is still null.
     */
    private String myParams;
    /**
     * Weights of the current group, read from parentheses after $c, e.g. "1 2 3"; null when none
     * were given.
     */
    private String myWeights;
    private AbstractCmdPanel myCmdPanel;
    private DataModel myModel;
    /**
     * Display mode of the current build call; it decides which kind of mask item buildDataPanel
     * creates.
     */
    private DataPanel.Mode myType;

    /**
     * Items in the order they were added to their panes; recreated by each build call and returned
     * as an array.
     */
    private List<MaskItem> myMaskItemList;
    /**
     * Default gap above each group; -1 means groups start with no gap and the whole stack gets 12
     * pixels of padding at top and bottom instead.
     */
    private int myTop = 14;

    public CnfMask(ViewPanel viewPanel, JPanel panel, String name) {
        myViewPanel = viewPanel;
        myPanel = panel;
        myName = name;
    }

    public CnfMask(ViewPanel viewPanel, JPanel panel, String name, int top) {
        myViewPanel = viewPanel;
        myPanel = panel;
        myName = name;
        myTop = top;
    }

    public void parseParams(String params) {
        myParams = params;
    }

    /**
     * Returns the created items in parameter order. mod is read only in MEDIT mode and is indexed
     * by model column; dialogPanel is handed to items in SELECT mode, and when it is null the
     * scroll pane loses its border.
     */
    public MaskItem[] build(DataPanel.Mode type, DataModel dataModel,
                            SelectDialogPanel dialogPanel,
                            boolean allNew, boolean[] mod) {
        if (myParams == null)
            return new MaskItem[0];
        myType = type;
        myModel = dataModel;

        myPanel.setLayout(new BorderLayout());
        JPanel kernel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        if (myTop == -1)
            kernel.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));

        myMaskItemList = new ArrayList<>();
        StringTokenizer tok = new StringTokenizer(myParams);
        while (tok.hasMoreTokens()) {
            List<Integer> attributes = new ArrayList<>();
            String text = null;

            // Per-group settings: the gap comes from myTop unless $h overrides it, and there is
            // one column unless $c sets another count.
            int top = myTop == -1 ? 0 : myTop;
            int c;
            c = 1;
            // The opening token of a group is skipped; a lone "{" or "{i" token ends parsing, so
            // anything from there on is not read by this loop.
            String t = tok.nextToken();
            if ("{".equals(t) || "{i".equals(t))
                break;
            t = tok.nextToken();
            // Options are tokens starting with '$' and come before the column names; an unknown
            // letter raises IllegalArgumentException, and running out of tokens raises
            // NoSuchElementException from the tokenizer.
            while (t.charAt(0) == '$') {
                switch (t.charAt(1)) {
                    default:
                        throw new IllegalArgumentException("invalid token");
                    case 'c':
                        c = Integer.parseInt(tok.nextToken());
                        break;
                    case 'h':
                        top = Integer.parseInt(tok.nextToken());
                        break;
                    case 's':
                        handleS(dataModel, attributes);
                        break;
                    case 't':
                        text = getText(tok);
                        break;
                }
                // $c may be followed by a parenthesized weight list, which getWeights consumes
                // before returning the next token.
                if (t.charAt(1) == 'c') {
                    t = tok.nextToken();
                    t = getWeights(tok, t);
                } else t = tok.nextToken();
            }
            // Each column name adds a pair to attributes: the model column index, then the span. A
            // following token that begins with a digit is taken as the span; otherwise the span is
            // 1 and that token is the next name. E.g. "a 2 b ]" gives [index of a, 2, index of b,
            // 1].
            while (!"]".equals(t)) {
                int i = myModel.findColumn(t);
                attributes.add(i);
                t = tok.nextToken();
                switch (t.charAt(0)) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        attributes.add(Integer.valueOf(t));
                        t = tok.nextToken();
                        break;
                    default:
                        attributes.add(1);
                        break;
                }
            }
            JPanel p = buildDataPanel(text, top, c, attributes,
                    myModel, dialogPanel, allNew, mod);
            kernel.add(p);
            // Cleared so that one group's weights never apply to the next group.
            myWeights = null;
        }
        JScrollPane s = new JScrollPane(kernel);
        // Content scrolls only vertically; no horizontal scroll bar is ever shown.
        s.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        s.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (dialogPanel == null)
            s.setBorder(BorderFactory.createEmptyBorder());
        // A release on the scroll area ends any running cell edit, opens the view's context menu
        // when a view panel was given, and moves focus to the scroll pane.
        s.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                EditorControl.stopEditing();
                if (myViewPanel != null)
                    myViewPanel.openContextMenu(e);
                s.requestFocus();
            }
        });
        myPanel.add(s, BorderLayout.CENTER);
        if (myCmdPanel != null)
            myPanel.add(myCmdPanel, BorderLayout.SOUTH);

        int n = myMaskItemList.size();
        MaskItem[] mi = new MaskItem[n];
        return myMaskItemList.toArray(mi);
    }

    /**
     * Handles $s: appends a (column, 1) pair for each view-model column whose maskPane equals this
     * mask's name, then sorts all pairs in attributes by the columns' maskPosition. Nothing is
     * added without a ViewModel, either given directly or taken from a SimpleSelectModel, or
     * without a name.
     */
    private void handleS(DataModel dataModel, List<Integer> attributes) {
        ViewModel viewModel = null;
        if (dataModel instanceof ViewModel)
            viewModel = (ViewModel) dataModel;
        else if (dataModel instanceof SimpleSelectModel)
            viewModel = ((SimpleSelectModel) dataModel).getViewModel();
        if (viewModel != null && myName != null) {
            AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
            // add only columns assigned to this mask pane
            for (int i = 0; i < cds.length; i++)
                if (cds[i].maskPane != null
                        && cds[i].maskPane.equals(myName)) {
                    attributes.add(i);
                    attributes.add(1);
                }
            // sort the column pairs by mask position
            boolean switched = true;
            while (switched) {
                switched = false;
                int n = attributes.size();
                for (int i = 2; i < n; i += 2) {
                    Integer ii = attributes.get(i - 2);
                    Integer jj = attributes.get(i);
                    int firstPosition;
                    int secondPosition;
                    firstPosition = cds[ii].maskPosition;
                    secondPosition = cds[jj].maskPosition;
                    if (secondPosition < firstPosition) {
                        attributes.set(i - 2, jj);
                        attributes.set(i, ii);
                        switched = true;
                    }
                }
            }
        }
    }

    /**
     * Reads an optional list such as "(1 2 3)", which the tokenizer splits into "(1", "2" and
     * "3)". The parentheses are stripped and the parts are joined as "1 2 3" into myWeights.
     * Returns the token after the list, or t unchanged when it does not start with '('.
     */
    private String getWeights(StringTokenizer tok, String t) {
        if (t.charAt(0) == '(') {
            StringBuilder weights = new StringBuilder();
            t = t.substring(1);
            while (!t.endsWith(")")) {
                weights.append(' ').append(t.trim());
                t = tok.nextToken();
            }
            weights.append(' ').append(t.substring(0, t.length() - 1));
            myWeights = weights.toString().trim();
            t = tok.nextToken();
        }
        return t;
    }

    /**
     * Reads the $t title: either a single token, or the tokens from one starting with a double
     * quote to one ending with it, joined by single spaces. E.g. a title written as "Main data"
     * arrives as two tokens and is returned as Main data.
     */
    private static String getText(StringTokenizer tok) {
        String t = tok.nextToken();
        if (t.startsWith("\"")) {
            StringBuilder text = new StringBuilder();
            t = t.substring(1);
            while (!t.endsWith("\"")) {
                text.append(t).append(' ');
                t = tok.nextToken();
            }
            text.append(t.substring(0, t.length() - 1));
            return text.toString();
        } else
            return t;
    }

    /**
     * Builds one group's pane: a gridbag with c columns and the group's weights, a titled border
     * when text is set, and an empty gap of top pixels above it. Each (column, span) pair becomes
     * one mask item placed with that span and appended to myMaskItemList.
     */
    private JPanel buildDataPanel(String text,
                                  int top,
                                  int c,
                                  List<Integer> attributes,
                                  DataModel model,
                                  SelectDialogPanel dialogPanel,
                                  boolean allNew, boolean[] myMod) {
        GridbagPane pane = new GridbagPane();
        pane.setWeights(SimpleMaskPane.getWeights(myWeights, c));
        Border b;
        if (text != null) {
            if (top > 0) {
                b = new CompoundBorder(
                        BorderFactory.createEmptyBorder(top, 0, 0, 0),
                        new TitledBorder(text));
            } else
                b = new TitledBorder(text);
        } else {
            if (top > 0) {
                b = BorderFactory.createEmptyBorder(top, 0, 0, 0);
            } else
                b = BorderFactory.createEmptyBorder();
        }
        pane.setBorder(b);
        // A group without columns keeps its border and weights but gets no column count.
        if (attributes.isEmpty())
            return pane;
        int size = attributes.size();
        // c is capped at the list length, which holds two entries per field; e.g. three fields
        // give a cap of 6.
        if (c > size) c = size; // correction
        pane.setColumns(c);
        for (int i = 0; i < size; i += 2) {
            int col = attributes.get(i);
            int span = attributes.get(i + 1);
            MaskItem mi = null;
            // A column index of -1 gets an EmptyMaskItem, so the slot is still filled in the grid.
            if (col != -1) {
                switch (myType) {
                    case NORMAL: {
                        EditDesc ed = model.getEditDesc(col);
                        mi = new LabelMaskItem(ed.createDataField());
                        mi.setModel(model, col);
                        break;
                    }
                    case MEDIT:
                        mi = buildMultiEditMaskItem(model, col, allNew, myMod);
                        break;
                    case SELECT:
                        mi = buildSelectMaskItem(model, col, dialogPanel);
                        break;
                    default:
                        mi = new EmptyMaskItem();
                }
            } else mi = new EmptyMaskItem();
            pane.addItem(mi.getLabel(), mi.getField(), mi.getLines(), span);
            myMaskItemList.add(mi);
        }
        return pane;
    }

    // picker field
    private static MaskItem buildSelectMaskItem(DataModel model,
                                                int col,
                                                SelectDialogPanel dialogPanel) {
        // The picker follows ed.selectable, is bound to the model column and receives the given
        // dialog panel.
        EditDesc ed = model.getEditDesc(col);
        MaskItem mi = new SelectMaskItem(ed.createSelectField(), false, true);
        mi.setSelectMode(ed.selectable);
        mi.setModel(model, col);
        mi.setSelectDialogPanel(dialogPanel);
        mi.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        return mi;
    }

    // multiple edit field
    private static MaskItem buildMultiEditMaskItem(DataModel model,
                                                   int col,
                                                   boolean allNew,
                                                   boolean[] myMod) {
        // The field is editable when ed.editable is 2, or when it is 1 and allNew is true.
        EditDesc ed = model.getEditDesc(col);
        boolean editable = ed.editable == 2 ||
                ed.editable == 1 && allNew;
        MaskField f = ed.createDataField();
        f.setMultipleEdit(true);
        MaskItem mi = new ToggleMaskItem(f, editable);
        mi.setModel(model, col);
        mi.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        mi.loadValue(0);
        // myMod must be non-null and longer than col. Editable or already flagged columns get
        // their mode set from the inverted flag, and that inverted flag is always written to row 2
        // of the column.
        if (editable || myMod[col])
            mi.setMode(!myMod[col], false, Modifier.NONE);
        model.setValueAt(!myMod[col], 2, col);
        // Non-editable fields keep the toggle, but it cannot be switched.
        if (!editable)
            ((ToggleMaskItem) mi).setToggleEnabled(false);
        return mi;
    }

    /**
     * Must be called before build, which adds the panel below the scroll area.
     */
    void setCmdPanel(AbstractCmdPanel cmdPanel) {
        myCmdPanel = cmdPanel;
    }
}
