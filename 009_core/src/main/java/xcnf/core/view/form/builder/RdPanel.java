/*
 * Provides a Swing editor for designing a form laid out on a table grid. build() creates the
 * column, row, item, attribute and options models, wires buttons that add, remove, move, copy and
 * paste grid items through an RdTableLayout, and loads the stored spec into a root
 * SimpleRdTableNode, which later writes the design back out as XML. Before most editing actions
 * the current XML is stored as a row of the XF_RECOVERY model. Undo and redo read those rows back,
 * and restoreSpec rebuilds the whole panel from the chosen XML. OK writes the final XML into the
 * CnfBase and closes the dialog. Cancel closes it after deleting the recovery rows written since
 * the first save of this session.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.ColumnDescRcDouble;
import xcnf.core.view.column.ColumnDescRcKeyList;
import xcnf.core.view.column.ColumnDescXtInteger;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.value.generator.CurrentTimeGenerator;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.modifier.ViewDescModifiers;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.CmdPanelKeylist;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.FalseCondition;
import xcnf.core.view.table.DataModel;

/**
 * The panel registers itself as the RdSelListener of its edit layout
 * (editLayout.setListener(this)), so selection changes in the design grid reach selectionChanged,
 * which reloads the property fields. Every model, panel and field below is rebuilt each time
 * build() runs, which includes every restoreSpec. The recovery fields at the end are not reset by
 * build() and so survive a rebuild.
 */
public final class RdPanel extends JPanel implements RdSelListener {
    private static final long serialVersionUID = 1L;

    /** Aufteilung des Layouts */
    private static final double[][] SIZES = {
            {
                    TableLayout.FILL,
                    94,
                    94,
                    94,
                    94
            },
            {
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    20,
                    TableLayout.FILL,
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    TableLayout.FILL,
                    TableLayout.PREFERRED
            }
    };
    /**
     * The same gap is used horizontally and vertically in the outer layout and horizontally in the
     * options panel.
     */
    private static final int GAP_SIZE = 10;

    /**
     * Repository für kopiertes element(e)
     */
    private static final CopyPaste COPY_PASTE = new CopyPaste();

    /** Dialog, der das RdPanel enthält */
    private final JDialog dialog;

    /** Grunddaten des Formulars */
    private final CnfBase base;

    /** ViewPanel des Formulars */
    private final ViewPanel viewPanel;

    /** ViewModel mit Daten des zu erstellenden Formulars */
    private ViewModel viewModel;

    /** ViewModel mit Daten des Options-Panel */
    private ViewModel optionsViewModel;

    /** ViewPanel mit Spalteninfos */
    private ViewPanel columnPanel;

    /** ViewModel für ViewPanel mit Spalteninfos */
    private ViewModel columnModel;

    /** Daten-Panel mit Zeileninfos */
    private ViewPanel rowPanel;

    /** Daten-Modell für Zeileninfos */
    private ViewModel rowModel;

    /** Daten-Panel mit Formularinfos */
    private ViewPanel itemPanel;

    /** Daten-Modell für Formularinfos */
    private ViewModel itemModel;

    /** Panel mit Attribut-Bildschirmauswahl */
    private ViewPanel attributePanel;

    /** Daten-Modell für Daten-Panel mit Attribut-Bildschirmauswahl */
    private ViewModel attributeModel;

    /** Design-Panel */
    private JPanel editPanel;

    /** Layout-Manager für Design-Panel */
    private RdTableLayout editLayout;

    /**
     * This is an Action rather than a plain listener so that its NAME, the button text, can show
     * how many elements remain in the shared COPY_PASTE buffer. buildPasteItem, copyItem and
     * updateCopyGui keep that text current.
     */
    private Action pasteItemAction;

    /** Dialogfeld für Typ einer markierten Spalte */
    private MaskItem columnTypeItem;

    /** Dialogfeld für Breite einer markierten Spalte */
    private MaskItem columnSizeItem;

    /** Dialogfeld für Typ einer markierten Zeile */
    private MaskItem rowTypeItem;

    /** Dialogfeld für Höhe einer markierten Zeile */
    private MaskItem rowSizeItem;

    /** Panel zum Editieren der Optionen */
    private JPanel optionsPanel;

    /** Dialogfeld für CLS eines selektierten Formularbestandteils */
    private MaskItem clsItem;

    /** Dialogfeld für RWS eines selektierten Formularbestandteils */
    private MaskItem rwsItem;

    /** Dialogfeld für horizontale Ausrichtung eines selektierten Formularbestandteils */
    private MaskItem halignItem;

    /** Dialogfeld für vertikale Ausrichtung eines selektierten Formularbestandteils */
    private MaskItem valignItem;

    /**
     * Created in initOptions during buildEditPanel, then shared with the edit layout (both hold
     * references to each other) and with every node parsed or pasted. readXml, move and copyItem
     * copy its panel, layout, item panel and net-source descriptors into fresh RdToXmlOptions.
     */
    private XmlToRdOptions options;

    /**
     * Passed unchanged into each XmlToRdOptions built by initOptions.
     */
    private final Defaults defaults;

    /**
     * Root node of the designed form, replaced by init() on every build. Its name keys the
     * recovery rows, and its rdToXml produces the XML used by OK, undo logging and repaint.
     */
    private SimpleRdTableNode tableNode;

    /**
     * Cached keylist view panel; addKeyItem reuses it while the requested keylist has the same
     * base model instance, and otherwise builds and caches a new one.
     */
    private ViewPanel myKlViewPanel;

    /**
     * CSS text handed to rdToXml in readXml; set through setCss.
     */
    private String myCss;

    /**
     * Nesting depth of this form, passed to the root node and to every paste; a table item added
     * inside this form is created with level + 1.
     */
    private final int level;

    /**
     * Chooses the axis and the sign of the offset in move().
     */
    private enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Erzeuger für aktuelle Zeit
     */
    private final ValueGenerator currentTimeGenerator = new CurrentTimeGenerator();

    /**
     * Created lazily on the XF_RECOVERY view. saveStatus uses it as an empty insert buffer, while
     * undo fills it with the stored history. Because saveStatus always leaves it empty, an empty
     * model tells undo that the history must be reloaded.
     */
    private ViewModel recoveryViewModel;
    /**
     * Index into the loaded recovery rows during undo/redo. The first undo after a reload sets it
     * to 1, each further undo adds one and each redo subtracts one.
     */
    private int recoveryRow = -1;
    /**
     * XML last written to the recovery log or read from the spec by init(); saveStatus skips
     * writing when the new XML equals it.
     */
    private String lastXml;
    /**
     * Timestamp of the first recovery row written by this panel instance; doCancel deletes
     * recovery rows of the view from this time on.
     */
    private Date recoveryDate;
    /**
     * Millisecond timestamp of the last recovery row written, used to keep successive DATUM values
     * at least one second apart.
     */
    private long lastTime;

    /**
     * Only stores the collaborators and wires the window close; the visible content appears only
     * when build() is called.
     */
    public RdPanel(
            JDialog dialog,
            ViewPanel viewPanel,
            CnfBase base,
            Defaults defaults,
            int level) {
        this.dialog = dialog;
        this.viewPanel = viewPanel;
        this.base = base;
        this.defaults = defaults;
        this.level = level;

        // Closing the window through the title bar takes the same path as the cancel button,
        // including the confirmation question.
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                doCancel();
            }
        });

        // With the default close operation the dialog would hide even when the user answers the
        // cancel confirmation with Cancel; this way only closeDialog ends it.
        this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        /* Focus-Handling vorbereiten */
        setFocusCycleRoot(true);
        // Being the focus cycle root keeps keyboard traversal inside this panel under the given
        // policy.
        setFocusTraversalPolicy(new FocusPolicy());
    }

    /**
     * Also called by restoreSpec after removeAll, so every call recreates all models and
     * components. The order matters: makeModels supplies the column, row and item panels used by
     * the later builders. buildOptionsModel must precede buildOModelItems. buildDataModel must
     * precede buildEditPanel, because initOptions passes viewModel on. buildPropertyPanel creates
     * the fields that selectionChanged loads. init() needs the layout and options created in
     * buildEditPanel.
     */
    public void build() throws IOException {
        makeModels();

        // Grid of five columns (a filling design column and four 94-pixel button columns) and
        // eleven rows; constraint strings read "column,row,halign,valign" or
        // "col1,row1,col2,row2,halign,valign" for spans.
        final TableLayout layout = new TableLayout(SIZES);
        layout.setHGap(GAP_SIZE);
        layout.setVGap(GAP_SIZE);
        setLayout(layout);

        /* Spalte hinzufügen */
        buildAddColumn();

        /* Spalte entfernen */
        buildRemoveColumn();

        /* Zeile hinzufügen */
        buildAddRow();

        /* Zeile entfernen */
        buildRemoveRow();

        /* Feld nach rechts verschieben */
        buildRight();

        /* Feld nach links verschieben */
        buildLeft();

        /* Feld nach unten verschieben */
        buildDown();

        /* Feld nach oben verschieben */
        buildUp();

        /* Undo-, redo- und repaint-Button aufbauen */
        buildUndoRepaint();

        /* Neues Element hinzufügen */
        buildAddItem();

        /* Element löschen */
        buildRemoveItem();

        /* Element kopieren */
        buildCopyItem();

        /* Element einfügen */
        buildPasteItem();

        /* Aufbau der Dateneingabemaske für Spaltendaten */
        buildCModelItems();

        /* Aufbau der Dateneingabemaske für Zeilendaten */
        buildRModelItems();

        /* Model für Options-Daten */
        buildOptionsModel();

        /* Aufbau der Dateneingabemaske für Optionen */
        buildOModelItems();

        /* Tabellenmodell mit Zeilendaten und Feldinhalten */
        buildDataModel();

        /* Attribut-Panel mit Feldauswahl */
        buildAttribute();

        /* Property-Panel */
        buildPropertyPanel();

        /* Design-Panel */
        buildEditPanel();

        /* Command-Panel */
        buildCmdPanel();

        /* Details initialisieren */
        init();

        /* erstmals selektierte Zellen anzeigen */
        selectionChanged();

        EditorControl.stopEditing();
    }

    /**
     * Each editing button follows the same pattern: saveStatus first, so the state before the
     * change lands in the recovery log, then the action, with any exception shown through
     * Global.err instead of escaping into the Swing event thread.
     */
    private void buildAddColumn() {
        XJButton addColumnButton = new XJButton("addCol");
        addColumnButton.addActionListener(event -> {
            try {
                saveStatus();
                addColumn();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(addColumnButton, "1,0,f,f");
    }

    private void buildRemoveColumn() {
        XJButton removeColumnButton = new XJButton("remCol");
        removeColumnButton.addActionListener(event -> {
            try {
                saveStatus();
                removeColumn();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(removeColumnButton, "4,0,f,f");
    }

    private void buildAddRow() {
        XJButton addRowButton = new XJButton("addRow");
        addRowButton.addActionListener(event -> {
            try {
                saveStatus();
                addRow();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(addRowButton, "1,1,f,f");
    }

    private void buildRemoveRow() {
        final XJButton removeRowButton = new XJButton("remRow");
        removeRowButton.addActionListener(event -> {
            try {
                saveStatus();
                removeRow();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(removeRowButton, "4,1,f,f");
    }

    /**
     * A plain click moves the marked items one free step to the right; a Ctrl-click calls
     * extendRight on the layout instead of moving anything.
     */
    private void buildRight() {
        XJButton moveRightButton = new XJButton("right");
        /* Feld nach rechts verschieben */
        moveRightButton.addActionListener(event -> {
            try {
                saveStatus();
                // The Ctrl state is read from the event modifiers at click time; the same test is
                // used by the left, down and up buttons.
                final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
                right(ctrl);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(moveRightButton, "2,2,f,f");
    }

    private void buildLeft() {
        XJButton moveLeftButton = new XJButton("left");
        /* Feld nach links verschieben */
        moveLeftButton.addActionListener(event -> {
            try {
                saveStatus();
                final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
                left(ctrl);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(moveLeftButton, "1,2,f,f");
    }

    private void buildDown() {
        final XJButton moveDownButton = new XJButton("down");
        /* Feld nach unten verschieben */
        moveDownButton.addActionListener(event -> {
            try {
                saveStatus();
                final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
                down(ctrl);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(moveDownButton, "3,2,f,f");
    }

    private void buildUp() {
        final XJButton moveUpButton = new XJButton("up");
        /* Feld nach oben verschieben */
        moveUpButton.addActionListener(event -> {
            try {
                saveStatus();
                final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
                up(ctrl);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(moveUpButton, "4,2,f,f");
    }

    /**
     * Ctrl (delAdd) first removes the marked items and then adds the new one into the same
     * selection. Alt (addField) only matters when the chosen TYPE leads to addMaskItem, where it
     * switches to addMaskField.
     */
    private void buildAddItem() {
        XJButton addItemButton = new XJButton("addItem");
        addItemButton.addActionListener(event -> {
            try {
                saveStatus();
                final boolean delAdd = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
                final boolean addField = (event.getModifiers() & InputEvent.ALT_MASK) != 0;
                addItem(delAdd, addField);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(addItemButton, "1,5,f,f");
    }

    /**
     * Shift sets special, which removes the marked items but keeps the net fields and key items
     * that would otherwise be cleaned up through removeFields.
     */
    private void buildRemoveItem() {
        XJButton removeItemButton = new XJButton("remItem");

        /* Gewählte Zelle(n) löschen */
        removeItemButton.addActionListener(event -> {
            try {
                saveStatus();
                final boolean special = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
                removeItem(special);
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(removeItemButton, "1,6,f,f");
    }

    /**
     * Copying only fills the shared buffer and leaves the design unchanged, so unlike the editing
     * buttons it writes no recovery row first.
     */
    private void buildCopyItem() {
        final XJButton copyItemButton = new XJButton("copy");
        /* Gewählte Zelle(n) kopieren */
        copyItemButton.addActionListener(event -> {
            try {
                copyItem();
            } catch (IOException exc) {
                Global.err(getViewContext(), exc);
            }
        });

        add(copyItemButton, "1,7,f,f");
    }

    /**
     * Because COPY_PASTE is static, content copied in one RdPanel can be pasted in another one,
     * and it survives the rebuild done by restoreSpec.
     */
    private void buildPasteItem() {
        pasteItemAction =
                new AbstractAction("paste") {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        try {
                            saveStatus();
                            // Shift together with Alt rewinds the shared buffer and updates the
                            // label instead of pasting anything.
                            if (((event.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                                    && ((event.getModifiers() & InputEvent.ALT_MASK) != 0)) {
                                COPY_PASTE.rewind();
                                updateCopyGui(COPY_PASTE);
                            } else {
                                // Otherwise Ctrl replaces the marked items, Shift pastes the
                                // buffer one element per click (enBlock false) instead of as a
                                // whole block, and Alt passes rightToPos; keepDistance and setSize
                                // are always true for this button.
                                pasteItem(
                                        COPY_PASTE,
                                        (event.getModifiers() & InputEvent.CTRL_MASK) != 0,
                                        (event.getModifiers() & InputEvent.SHIFT_MASK) == 0,
                                        true,
                                        (event.getModifiers() & InputEvent.ALT_MASK) != 0,
                                        true);
                            }
                        } catch (Exception exc) {
                            Global.err(getViewContext(), exc);
                        }
                    }
                };

        final XJButton pasteItemButton = new XJButton(pasteItemAction);
        add(pasteItemButton, "1,8,f,f");

        // A negative remaining count shows the plain label; zero or more shows the count, e.g.
        // "paste (3)".
        final int n = COPY_PASTE.getRemaining();
        if (n >= 0) {
            pasteItemAction.putValue(Action.NAME, "paste (" + n + ")");
        } else {
            pasteItemAction.putValue(Action.NAME, "paste");
        }
    }

    /**
     * Undo with Ctrl lets the user pick the recovery row from a dialog. Repaint rebuilds the whole
     * panel from the current XML through restoreSpec(readXml()) without writing a recovery row.
     */
    private void buildUndoRepaint() {
        final JPanel panel = new JPanel(new VerticalFlowLayout());

        final XJButton undoButton = new XJButton("undo");
        undoButton.addActionListener(event -> {
            final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
            try {
                undo(ctrl);
            } catch (final Exception exc) {
                Global.err(getViewContext(), "Undo fehlgeschlagen", exc);
            }
        });
        panel.add(undoButton);

        final XJButton redoButton = new XJButton("redo");
        redoButton.addActionListener(event -> {
            try {
                redo();
            } catch (final IOException exc) {
                Global.err(getViewContext(), "Redo fehlgeschlagen", exc);
            }
        });
        panel.add(redoButton);

        // Two 10-pixel struts separate undo/redo from repaint by 20 pixels.
        panel.add(Box.createVerticalStrut(10));
        panel.add(Box.createVerticalStrut(10));

        final XJButton repaintGuiButton = new XJButton("repaint");
        repaintGuiButton.addActionListener(event -> {
            try {
                restoreSpec(readXml());
            } catch (final IOException exc) {
                Global.err(getViewContext(), exc);
            }
        });
        panel.add(repaintGuiButton);

        add(panel, "1,9,f,c");
    }

    /**
     * Zeugt Spaltendaten-Containermodell auf
     */
    private void buildCModelItems() {
        // The XF_RC_MODEL view must declare XTYPE as ColumnDescRcKeyList and XSIZE as
        // ColumnDescRcDouble, otherwise these casts throw. setRp hands each column description a
        // reference to this panel.
        ColumnDescRcKeyList cdKl = (ColumnDescRcKeyList) ViewModels.findColumnDesc(columnModel, "XTYPE");
        cdKl.setRp(this);
        // The field is bound to a column of columnModel, not to a row; selectionChanged decides
        // which row it displays.
        columnTypeItem = new LabelMaskItem(cdKl.createDataField());
        columnTypeItem.setModel(columnModel, cdKl.columnIndex);
        add(columnTypeItem.getField(), "2,0,f,f");

        ColumnDescRcDouble cdXSize = (ColumnDescRcDouble) ViewModels.findColumnDesc(columnModel, "XSIZE");
        cdXSize.setRp(this);
        columnSizeItem = new LabelMaskItem(cdXSize.createDataField());
        columnSizeItem.setModel(columnModel, cdXSize.columnIndex);
        add(columnSizeItem.getField(), "3,0,f,f");
    }

    /**
     * Zeugt Zeilendaten-Containermodell auf
     */
    private void buildRModelItems() {
        // Same construction as for columns, but bound to rowModel; column and row data come from
        // two separate panels on the same XF_RC_MODEL view.
        ColumnDescRcKeyList cdKl = (ColumnDescRcKeyList) ViewModels.findColumnDesc(rowModel, "XTYPE");
        cdKl.setRp(this);
        rowTypeItem = new LabelMaskItem(cdKl.createDataField());
        rowTypeItem.setModel(rowModel, cdKl.columnIndex);
        add(rowTypeItem.getField(), "2,1,f,f");

        ColumnDescRcDouble cdXSize = (ColumnDescRcDouble) ViewModels.findColumnDesc(rowModel, "XSIZE");
        cdXSize.setRp(this);
        rowSizeItem = new LabelMaskItem(cdXSize.createDataField());
        rowSizeItem.setModel(rowModel, cdXSize.columnIndex);
        add(rowSizeItem.getField(), "3,1,f,f");
    }

    /**
     * Zeugt Options-Containermodell auf
     */
    private void buildOModelItems() {
        /* Feld für TYPE erzeugen */
        final AbstractColumnDesc columnDescType = ViewModels.findColumnDesc(optionsViewModel, "TYPE");

        // The options model holds a single row, created by buildOptionsModel, so each option field
        // is loaded from row 0 right away.
        final MaskItem oTypeItem = new LabelMaskItem(columnDescType.createDataField());
        oTypeItem.setModel(optionsViewModel, columnDescType.columnIndex);
        oTypeItem.loadValue(0);
        add(oTypeItem.getField(), "1,4,f,b");

        /* Panel mit den Optionen GRID und LOCKED */
        optionsPanel = new JPanel();
        // Column 0 (40 px) holds the GRID label, column 1 its field, column 2 (80 px) the LOCKED
        // label and the filling column 3 its field.
        final double[][] size =
                { {
                        40,
                        TableLayout.PREFERRED,
                        80,
                        TableLayout.FILL
                },
                        { TableLayout.PREFERRED }
                };
        final TableLayout layout = new TableLayout(size);
        layout.setHGap(GAP_SIZE);
        optionsPanel.setLayout(layout);

        final AbstractColumnDesc columnDescGrid = ViewModels.findColumnDesc(optionsViewModel, "GRID");
        final MaskItem oGridItem = new LabelMaskItem(columnDescGrid.createDataField());
        oGridItem.setModel(optionsViewModel, columnDescGrid.columnIndex);
        oGridItem.loadValue(0);
        optionsPanel.add(
                oGridItem.getLabel(),
                "0,0,r,c");
        optionsPanel.add(
                oGridItem.getField(),
                "1,0,l,c");

        final AbstractColumnDesc columnDescLocked = ViewModels.findColumnDesc(optionsViewModel, "LOCKED");
        final LabelMaskItem item = new LabelMaskItem(columnDescLocked.createDataField());
        item.setModel(optionsViewModel, columnDescLocked.columnIndex);
        item.loadValue(0);
        optionsPanel.add(
                item.getLabel(),
                "2,0,r,c");
        optionsPanel.add(
                item.getField(),
                "3,0,l,c");
    }

    /**
     * Runs at the end of build, after addItem and removeItem, and whenever the edit layout reports
     * a selection change. Each group of property fields shows values only when exactly one row is
     * selected in its panel; no selection or several selected rows clear the fields.
     */
    @Override
    public void selectionChanged() {
        /*
         * Panel von markierter Spalte sowie Zeile
         */
        final int[] selectedColPanelRows = ViewPanels.selectedModelRowsOf(columnPanel);
        if (selectedColPanelRows.length == 1) {
            columnTypeItem.loadValue(selectedColPanelRows[0]);
            columnSizeItem.loadValue(selectedColPanelRows[0]);
        } else {
            columnTypeItem.clearValue();
            columnSizeItem.clearValue();
        }

        final int[] selectRowPanelRows = ViewPanels.selectedModelRowsOf(rowPanel);
        if (selectRowPanelRows.length == 1) {
            rowTypeItem.loadValue(selectRowPanelRows[0]);
            rowSizeItem.loadValue(selectRowPanelRows[0]);
        } else {
            rowTypeItem.clearValue();
            rowSizeItem.clearValue();
        }

        /*
         * Panel von markierten Formular-Elementen
         */
        final int[] selectedItemRows = ViewPanels.selectedModelRowsOf(itemPanel);

        if (selectedItemRows.length == 1) {
            clsItem.loadValue(selectedItemRows[0]);
            rwsItem.loadValue(selectedItemRows[0]);
            halignItem.loadValue(selectedItemRows[0]);
            valignItem.loadValue(selectedItemRows[0]);
        } else {
            clsItem.clearValue();
            rwsItem.clearValue();
            halignItem.clearValue();
            valignItem.clearValue();
        }
    }

    /**
     * Baut Modell mit Werten für Options auf
     */
    private void buildOptionsModel() {
        /* Modell mit optionalen Daten */
        optionsViewModel =
            ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), "XF_OPTIONS", true,
                (context, desc) -> {
                    // The generation hook replaces the descriptor's model parameters with a
                    // configurable configuration for OptionsModel and sets its model type to null
                    // before the model is created.
                    desc.setModelParams(ViewDescModifiers.configurableModelConfiguration(OptionsModel.class));
                    desc.setModelType(null);
                });

        /* eine leere Zeile für Optionenpanel erzeugen */
        final int newRow = optionsViewModel.insertRow();
        ViewModels.setValueAt(optionsViewModel, 2, newRow, "TYPE");
        ViewModels.setValueAt(optionsViewModel, Boolean.TRUE, newRow, "GRID");
    }

    /**
     * Formular-Daten beziehen
     */
    private void buildDataModel() {
        // Loads the designed view itself with the base's where term; the hook turns off selecting
        // the first row. The model is later passed into XmlToRdOptions by initOptions.
        viewModel = ViewModelGenerators.generateViewModel(
            viewPanel.getViewContext(),
            base.getViewName(), base.getWhereTerm(), (context, desc) -> desc.setSelectFirst(false));

        /*
         * Feldeditierung ausschalten
         */
        final AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();
        // Clears the editable flag on every column description of this model, whatever its type.
        for (int k = 0; k < columnDescs.length; k++) {
            columnDescs[k].editable = 0;
        }
    }

    /**
     * Fills the attribute list with the column rows whose view_name equals the designed view; a
     * double-click on one of them pastes a field for it.
     */
    private void buildAttribute() throws IOException {
        makeAttributePanel();
        final ViewModel model = attributePanel.getViewModel();
        model.refresh(Condition.of("view_name=?", base.getViewName()));
        // The attribute table spans columns 2 to 4 and rows 4 to 9 of the outer grid.
        add(attributePanel.getComponent(), "2,4,4,9,f,f");
    }

    /**
     * Fourteen columns: four label/field pairs for CLS, RWS, HALIGN and VALIGN, each followed by a
     * 10-pixel spacer, then the properties button in column 12.
     */
    private void buildPropertyPanel() {
        final double[][] size =
                { {
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        10,
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        10,
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        10,
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        10,
                        TableLayout.PREFERRED,
                        10
                },
                        { TableLayout.PREFERRED }
                };
        final TableLayout layout = new TableLayout(size);
        layout.setHGap(6);

        final JPanel panel = new JPanel();
        panel.setLayout(layout);

        // The XF_ITEM view must declare CLS and RWS as ColumnDescXtInteger and HALIGN and VALIGN
        // as ColumnDescRcKeyList, or the casts throw. Every field is bound to itemModel and loaded
        // by selectionChanged.
        final ColumnDescXtInteger columnDescCls = (ColumnDescXtInteger) ViewModels.findColumnDesc(itemModel, "CLS");
        columnDescCls.setRp(this);
        clsItem = new LabelMaskItem(columnDescCls.createDataField());
        clsItem.setModel(itemModel, columnDescCls.columnIndex);
        panel.add(
                clsItem.getLabel(),
                "0,0,r,c");
        panel.add(
                clsItem.getField(),
                "1,0,f,c");

        final ColumnDescXtInteger columnDescRws = (ColumnDescXtInteger) ViewModels.findColumnDesc(itemModel, "RWS");
        columnDescRws.setRp(this);
        rwsItem = new LabelMaskItem(columnDescRws.createDataField());
        rwsItem.setModel(itemModel, columnDescRws.columnIndex);
        panel.add(
                rwsItem.getLabel(),
                "3,0,r,c");
        panel.add(
                rwsItem.getField(),
                "4,0,f,c");

        final ColumnDescRcKeyList columnDescHalign = (ColumnDescRcKeyList) ViewModels.findColumnDesc(itemModel, "HALIGN");
        columnDescHalign.setRp(this);
        halignItem = new LabelMaskItem(columnDescHalign.createDataField());
        halignItem.setModel(itemModel, columnDescHalign.columnIndex);
        panel.add(
                halignItem.getLabel(),
                "6,0,r,c");
        panel.add(
                halignItem.getField(),
                "7,0,f,c");

        final ColumnDescRcKeyList columnDescValign = (ColumnDescRcKeyList) ViewModels.findColumnDesc(itemModel, "VALIGN");
        columnDescValign.setRp(this);
        valignItem = new LabelMaskItem(columnDescValign.createDataField());
        valignItem.setModel(itemModel, columnDescValign.columnIndex);
        panel.add(
                valignItem.getLabel(),
                "9,0,r,c");
        panel.add(
                valignItem.getField(),
                "10,0,f,c");

        final XJButton propertiesButton = new XJButton("Properties...");

        /* Eigenschaften ändern */
        propertiesButton.addActionListener(event -> {
            try {
                doProperties();
                editLayout.setFocus();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });
        panel.add(propertiesButton, "12,0,c,c");

        add(panel, "0,0,f,f");
    }

    /**
     * Opens a modal dialog on itemPanel with a CmdPanelDialog that has two callbacks. The
     * confirming callback runs saveProperties, which pushes the edited item rows into the nodes.
     * The other callback restores the XML captured before the dialog opened. Checked exceptions
     * inside the callbacks are wrapped in IllegalStateException because the lambdas cannot throw
     * them.
     */
    private void doProperties() throws Exception {
        final ViewDialog viewDialog = new ViewDialog(Global.getMainFrame(), true);
        viewDialog.getContentPane().setLayout(new BorderLayout());

        // Captured before the dialog is shown, so the restore callback returns to the exact state
        // before any edits made in the item table.
        final String savedXml = readXml();

        final AbstractCmdPanel cmd = new CmdPanelDialog(
                viewDialog,
                dialog -> {
                    try {
                        saveProperties();
                    } catch (Exception exc) {
                        throw new IllegalStateException(exc);
                    }
                },
                dialog -> {
                    try {
                        restoreSpec(savedXml);
                    } catch (IOException exc) {
                        throw new IllegalStateException(exc);
                    }
                });

        cmd.setViewPanel(itemPanel);
        cmd.init();

        viewDialog.getContentPane().add(cmd, BorderLayout.SOUTH);
        viewDialog.setViewPanel(itemPanel);
        viewDialog.setTitle(itemPanel.getViewModel().getCurrentTitle());
        viewDialog.pack();
        Utilities.centerDialogToReference(viewDialog, RdPanel.this);
        // When the table exists it gets the focus and scrolls to its selected row; -1 means no
        // selection, and then no scrolling happens.
        itemPanel.getOptionalJTable().ifPresent(table -> {
            table.requestFocus();
            final int viewRowIndex = table.getSelectedRow();
            if (viewRowIndex != -1) {
                table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
            }
        });
        // The dialog is modal, so this call returns only after one of the callbacks has run and
        // the dialog has closed.
        viewDialog.setVisible(true);
    }

    /**
     * Replaces the spec in the base and rebuilds everything from it. removeAll drops all child
     * components, and build() recreates all models, panels and the root node, with init() parsing
     * the new spec and setting lastXml to it. pack() then fits the dialog to the rebuilt content.
     */
    private void restoreSpec(final String xmlSpec) throws IOException {
        base.setSpec(xmlSpec);
        removeAll();
        build();
        dialog.pack();
    }

    /**
     * Writes a recovery row first. Then, for each item row with an ITEM_PANEL, it updates that
     * panel's node, except for null nodes and RdInnerTableNode nodes. The root node is updated
     * last, after all item nodes. Finally the insert position, the table selection and the GUI are
     * refreshed in the same order move() uses.
     */
    private void saveProperties() throws Exception {
        saveStatus();
        final int rows = itemModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final RdItemPanel rdItemPanel = ViewModels.getValueAt(itemModel, i, "ITEM_PANEL", RdItemPanel.class);
            if (rdItemPanel != null) {
                final RdTableNode node = rdItemPanel.getNode();
                if (!(node instanceof RdInnerTableNode) && node != null) {
                    node.update();
                }
            }
        }

        tableNode.update();
        editLayout.getInsertPos();
        editLayout.selectInTables();
        editLayout.repaintGui();
    }

    /**
     * initOptions must run before the RdTableLayout is constructed, because the layout receives
     * the options; the options then get the layout back. The layout also gets the column, row and
     * item panels and the options model.
     */
    private void buildEditPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // 20 pixels of space above the design area and 10 on each side.
        mainPanel.setBorder(new EmptyBorder(20, 10, 0, 10));
        editPanel = new XtJPanel();

        initOptions();
        editLayout = new RdTableLayout(this, dialog, editPanel, options);
        options.setTableLayout(editLayout);
        editLayout.setColPanel(columnPanel);
        editLayout.setRowPanel(rowPanel);
        editLayout.setItemPanel(itemPanel);
        editLayout.setOptionsModel(optionsViewModel);
        editLayout.setListener(this);
        editPanel.setLayout(editLayout);

        final JScrollPane scrollPanel = new JScrollPane(editPanel);
        mainPanel.add(scrollPanel);
        // The design area spans column 0 from row 1 to row 9 of the outer grid.
        add(mainPanel, "0,1,0,9,f,f");
    }

    /**
     * OK goes through doOk, whose exceptions are reported while the dialog stays open; cancel uses
     * the same doCancel as closing the window.
     */
    private void buildCmdPanel() {
        final JPanel buttonPanel = new JPanel();

        final XJButton okButton = new XJButton(Labels.okLabel());
        okButton.addActionListener(event -> {
            try {
                doOk();
            } catch (Exception exc) {
                Global.err(getViewContext(), exc);
            }
        });

        buttonPanel.add(okButton, "2,0,c,c");

        final XJButton cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(event -> doCancel());
        buttonPanel.add(cancelButton, "3,0,c,c");

        /* Option(s)Panel hinzufügen */
        add(optionsPanel, "0,10,f,f");

        add(buttonPanel, "1,10,4,10,r,c");
    }

    /**
     * Uses the viewModel from buildDataModel and the editPanel, itemModel and itemPanel from the
     * current build, so it must run after those were created.
     */
    private void initOptions() {
        options = new XmlToRdOptions(
                defaults,
                DataPanel.Mode.NORMAL,
                viewPanel,
                viewModel,
                viewPanel.getViewContext());

        options.setPanel(editPanel);
        options.setMustUse(true);

        /* Geparstes Formular bestimmen */
        options.setItemModel(itemModel);

        /* Container mit anzuzeigenden Elementen bestimmen */
        options.setItemPanel(itemPanel);
    }

    /**
     * Without a spec a new grid of three columns and two rows, each 60 high or wide, with 10-pixel
     * gaps, is created. Otherwise the spec is parsed from XML into a new root node. lastXml is set
     * only for a parsed spec, so for a new form the first saveStatus always writes a row.
     */
    private void init() throws IOException {
        final String spec = base.getSpec();
        if ((spec == null)) {
            /*
             * Komplett neues Formular anlegen
             *
             * 2 Zeilen, 3 Spalten initialisieren
             */
            tableNode = new SimpleRdTableNode(options, base, options.getItemModel(), level);
            editLayout.setHGap(10);
            editLayout.setVGap(10);

            // Column 0 and row 0 go in first, then columns 1 and 2 and row 1, ending with a 3 by 2
            // grid.
            editLayout.insertColumn(0, 60);
            editLayout.insertRow(0, 60);

            editLayout.insertColumn(1, 60);
            editLayout.insertColumn(2, 60);
            editLayout.insertRow(1, 60);

            // Clears all marks so the new form starts with nothing selected.
            editLayout.demarkAll();
        } else {
            /*
             * Bestehendes Formular einlesen
             */
            final XmlInReader reader = new XmlInReader(new StringReader(spec));
            tableNode = new SimpleRdTableNode(options, base, options.getItemModel(), level);
            tableNode.xmlToRd(reader, options);
            lastXml = spec;
        }
    }

    private void addColumn() {
        editLayout.insertColumn();
    }

    private void removeColumn() {
        editLayout.removeColumn();
    }

    private void addRow() {
        // New rows are always 60 high; where the row goes is left to the layout.
        editLayout.insertRow(60);
    }

    private void removeRow() {
        editLayout.removeRow();
    }

    private void right(boolean ctrl) {
        if (ctrl) {
            editLayout.extendRight();
        } else {
            move(Direction.RIGHT);
        }
    }

    /**
     * Looks at the grid cell of the field's top-left corner; the layout map is indexed
     * [column][row]. A copy description without a field part yields false.
     */
    private boolean hasToMoveField(final CopyPaste.CopyDesc copyDesc) {
        if (copyDesc.fieldConstraints == null) {
            return false;
        }
        final RdItemPanel[][] rip = editLayout.getMap();
        final RdItemPanel ri = rip[copyDesc.fieldConstraints.col1][copyDesc.fieldConstraints.row1];
        return ri.isMarked();
    }

    /**
     * Same test as hasToMoveField, for the label part of the copy description.
     */
    private boolean hasToMoveLabel(final CopyPaste.CopyDesc copyDesc) {
        if (copyDesc.labelConstraints == null) {
            return false;
        }
        final RdItemPanel[][] rip = editLayout.getMap();
        final RdItemPanel ri = rip[copyDesc.labelConstraints.col1][copyDesc.labelConstraints.row1];
        return ri.isMarked();
    }

    /**
     * Moves the marked items in one direction. It first copies the layout content into a local
     * CopyPaste and notes, per copy description, whether its label and field are marked. It then
     * removes the marked items and searches the smallest offset at which every moving part fits
     * inside the grid onto free cells. Finally it pastes each description back, shifted by that
     * offset or by zero, and marks the moved parts again. The local buffer keeps the shared
     * COPY_PASTE untouched.
     */
    private void move(final Direction direction) {
        try {
            final RdToXmlOptions copyOptions
                = new RdToXmlOptions(tableNode.getOptions().getDefaults(), options.getContext());
            copyOptions.setPanel(options.getPanel());
            copyOptions.setTableLayout(options.getTableLayout());
            copyOptions.setItemPanel(options.getItemPanel());
            // Unlike readXml, these options are flagged for copy and paste before the layout
            // content is copied.
            copyOptions.setCopyPaste(true);
            copyOptions.setNsd(options.getNsd());
            copyOptions.setRdNetSourceDesc(options.getRdNetSourceDesc());

            final CopyPaste copyPaste = new CopyPaste();
            copyPaste.copy(editLayout, null, copyOptions);
            final CopyPaste.CopyDesc[] copyDescs = copyPaste.getCopyDesc();
            // With nothing copied the method returns before anything is removed from the layout.
            if (copyDescs.length == 0) {
                return;
            }

            /* Entscheiden, ob Label bzw. Feld verschoben werden: nur markierte */
            final boolean[] moveLabels = new boolean[copyDescs.length];
            final boolean[] moveFields = new boolean[copyDescs.length];
            for (int i = 0; i < moveLabels.length; i++) {
                final CopyPaste.CopyDesc copyDesc = copyDescs[i];
                moveLabels[i] = hasToMoveLabel(copyDesc);
                moveFields[i] = hasToMoveField(copyDesc);
            }

            /*
             * Markierte Zellen entfernen
             */
            removeSubItem();

            /*
             * Freiheit temporär initialisieren und jene Items auf unfrei setzen,
             * die sich nicht bewegen.
             */
            editLayout.pGetFree();
            // Occupies the top-left cells of all parts that stay in place, so a moving part cannot
            // land on them during the search below.
            for (int i = 0; i < copyDescs.length; i++) {
                if (!moveLabels[i] && (copyDescs[i].labelConstraints != null)) {
                    editLayout.pSetFree(
                            copyDescs[i].labelConstraints.col1,
                            copyDescs[i].labelConstraints.row1,
                            false);
                }
                if (!moveFields[i] && (copyDescs[i].fieldConstraints != null)) {
                    editLayout.pSetFree(
                            copyDescs[i].fieldConstraints.col1,
                            copyDescs[i].fieldConstraints.row1,
                            false);
                }
            }

            /*
             * Kleinsten Versatz ermitteln, um den der Block kollisionsfrei verschoben werden kann.
             */
            boolean free = false;
            // The offset grows by one per round until every moving part fits. Example: a
            // single-cell field at column 2, moving right in a 5-column grid. add = 1 tests column
            // 3; if that is occupied, add = 2 tests column 4. add = 3 would give col2 = 5 =
            // limitCol, which sets canMove to false, so nothing is shifted.
            boolean canMove = true;
            int add = 0;
            // The loop stops when a full pass found all targets free or when some part reached the
            // grid edge.
            while (canMove && !free) {
                free = true;
                add++;

                for (int i = 0; i < copyDescs.length; i++) {
                    final boolean moveLabel = moveLabels[i];
                    final boolean moveField = moveFields[i];
                    int addLabelCol = 0;
                    int addFieldCol = 0;
                    int addLabelRow = 0;
                    int addFieldRow = 0;
                    int limitCol = 0;
                    int limitRow = 0;

                    switch (direction) {
                        case RIGHT:
                            if (moveLabel) {
                                addLabelCol += add;
                            }
                            if (moveField) {
                                addFieldCol += add;
                            }

                            limitCol = editLayout.getColumns();
                            limitRow = editLayout.getRows();
                            break;

                        case LEFT:
                            if (moveLabel) {
                                addLabelCol -= add;
                            }
                            if (moveField) {
                                addFieldCol -= add;
                            }

                            limitCol = -1;
                            limitRow = editLayout.getRows();
                            break;

                        case DOWN:
                            if (moveLabel) {
                                addLabelRow += add;
                            }
                            if (moveField) {
                                addFieldRow += add;
                            }

                            limitRow = editLayout.getRows();
                            limitCol = editLayout.getColumns();
                            break;

                        case UP:
                            if (moveLabel) {
                                addLabelRow -= add;
                            }
                            if (moveField) {
                                addFieldRow -= add;
                            }

                            limitRow = -1;
                            limitCol = editLayout.getColumns();
                            break;
                    }

                    if (copyDescs[i].labelConstraints != null) {
                        final int col1 = copyDescs[i].labelConstraints.col1 + addLabelCol;
                        final int col2 = copyDescs[i].labelConstraints.col2 + addLabelCol;

                        // Testing for equality is enough because the offset grows by one each
                        // round, so an edge is hit exactly before it could be passed; for LEFT and
                        // UP the limit is -1, for RIGHT and DOWN the column or row count.
                        if (col2 == limitCol) {
                            canMove = false;
                            break;
                        }

                        final int row1 = copyDescs[i].labelConstraints.row1 + addLabelRow;
                        final int row2 = copyDescs[i].labelConstraints.row2 + addLabelRow;
                        if (row2 == limitRow) {
                            canMove = false;
                            break;
                        }

                        // Only moving parts need free target cells; parts that stay in place were
                        // checked against the edge above but keep their position.
                        if (moveLabel && !editLayout.pIsFree(col1, col2, row1, row2)) {
                            free = false;
                            break;
                        }
                    }

                    if (copyDescs[i].fieldConstraints != null) {
                        final int col1 = copyDescs[i].fieldConstraints.col1 + addFieldCol;
                        final int col2 = copyDescs[i].fieldConstraints.col2 + addFieldCol;
                        if (col2 == limitCol) {
                            canMove = false;
                            break;
                        }

                        final int row1 = copyDescs[i].fieldConstraints.row1 + addFieldRow;
                        final int row2 = copyDescs[i].fieldConstraints.row2 + addFieldRow;
                        if (row2 == limitRow) {
                            canMove = false;
                            break;
                        }

                        if (moveField && !editLayout.pIsFree(col1, col2, row1, row2)) {
                            free = false;
                            break;
                        }
                    }
                }
            }

            // If no offset fits, zero is used and every part is pasted back where it was.
            if (!canMove) {
                add = 0;
            }

            /*
             * Freiheit wiederherstellen
             */
            for (int i = 0; i < copyDescs.length; i++) {
                // Releases the cells blocked before the search so the paste steps below can use
                // them.
                if (!moveLabels[i] && (copyDescs[i].labelConstraints != null)) {
                    editLayout.pSetFree(
                            copyDescs[i].labelConstraints.col1,
                            copyDescs[i].labelConstraints.row1,
                            true);
                }

                if (!moveFields[i] && (copyDescs[i].fieldConstraints != null)) {
                    editLayout.pSetFree(
                            copyDescs[i].fieldConstraints.col1,
                            copyDescs[i].fieldConstraints.row1,
                            true);
                }
            }

            /*
             * Copy-Desc in Layout realisieren.
             */
            for (int i = 0; i < copyDescs.length; i++) {
                // Clearing all marks before each paste leaves exactly one marked cell, which
                // defines the insert position for that single paste.
                editLayout.demarkAll();

                final boolean moveLabel = moveLabels[i];
                final boolean moveField = moveFields[i];

                int addLabelCol = 0;
                int addFieldCol = 0;
                int addLabelRow = 0;
                int addFieldRow = 0;

                // Repeats the offsets found by the search; with canMove false every offset stays
                // zero.
                switch (direction) {
                    case RIGHT:
                        if (moveLabel && canMove) {
                            addLabelCol += add;
                        }
                        if (moveField && canMove) {
                            addFieldCol += add;
                        }
                        break;

                    case LEFT:
                        if (moveLabel && canMove) {
                            addLabelCol -= add;
                        }
                        if (moveField && canMove) {
                            addFieldCol -= add;
                        }
                        break;

                    case DOWN:
                        if (moveLabel && canMove) {
                            addLabelRow += add;
                        }
                        if (moveField && canMove) {
                            addFieldRow += add;
                        }
                        break;

                    case UP:
                        if (moveLabel && canMove) {
                            addLabelRow -= add;
                        }
                        if (moveField && canMove) {
                            addFieldRow -= add;
                        }
                        break;
                }

                if (copyDescs[i].labelConstraints != null) {
                    final int col = copyDescs[i].labelConstraints.col1 + addLabelCol;
                    final int row = copyDescs[i].labelConstraints.row1 + addLabelRow;
                    // The label's target cell is marked and becomes the insert position. When a
                    // field exists, its own target is passed to pasteSingle explicitly, so label
                    // and field can end up shifted by different amounts, e.g. a marked field
                    // moving while its unmarked label stays.
                    editLayout.getMap()[col][row].setMarked(true);

                    editLayout.getInsertPos();

                    if (copyDescs[i].fieldConstraints != null) {
                        copyPaste.pasteSingle(
                                editLayout,
                                base,
                                level,
                                options,
                                copyDescs[i].fieldConstraints.col1 + addFieldCol,
                                copyDescs[i].fieldConstraints.row1 + addFieldRow,
                                false);
                    } else {
                        copyPaste.pasteSingle(
                                editLayout,
                                base,
                                level,
                                options,
                                false);
                    }
                } else {
                    /*
                     * Nur Feld vorhanden. Dieses wird wie Item gepastet. Dabei sind Position
                     * und Insert-Position gleich.
                     */
                    final int col = copyDescs[i].fieldConstraints.col1 + addFieldCol;
                    final int row = copyDescs[i].fieldConstraints.row1 + addFieldRow;
                    editLayout.getMap()[col][row].setMarked(true);
                    editLayout.getInsertPos();
                    pasteItem(copyPaste, false, false, false, false, false);
                }
            }

            /*
             * Markierungen löschen
             */
            editLayout.demarkAll();

            /*
             * Verschobene Elemente neu markieren
             */
            for (int i = 0; i < copyDescs.length; i++) {
                // Only parts that were marked before the move are marked again, at their new
                // positions, so repeated clicks keep moving the same selection.
                final boolean moveLabel = moveLabels[i];
                final boolean moveField = moveFields[i];

                int addLabelCol = 0;
                int addFieldCol = 0;
                int addLabelRow = 0;
                int addFieldRow = 0;

                switch (direction) {
                    case RIGHT:
                        if (moveLabel && canMove) {
                            addLabelCol += add;
                        }
                        if (moveField && canMove) {
                            addFieldCol += add;
                        }
                        break;

                    case LEFT:
                        if (moveLabel && canMove) {
                            addLabelCol -= add;
                        }
                        if (moveField && canMove) {
                            addFieldCol -= add;
                        }
                        break;

                    case DOWN:
                        if (moveLabel && canMove) {
                            addLabelRow += add;
                        }
                        if (moveField && canMove) {
                            addFieldRow += add;
                        }
                        break;

                    case UP:
                        if (moveLabel && canMove) {
                            addLabelRow -= add;
                        }
                        if (moveField && canMove) {
                            addFieldRow -= add;
                        }
                        break;
                }

                if (copyDescs[i].labelConstraints != null) {
                    if (moveLabel) {
                        final int col = copyDescs[i].labelConstraints.col1 + addLabelCol;
                        final int row = copyDescs[i].labelConstraints.row1 + addLabelRow;
                        editLayout.getMap()[col][row].setMarked(true);
                    }
                }

                if (copyDescs[i].fieldConstraints != null) {
                    if (moveField) {
                        final int col = copyDescs[i].fieldConstraints.col1 + addFieldCol;
                        final int row = copyDescs[i].fieldConstraints.row1 + addFieldRow;
                        editLayout.getMap()[col][row].setMarked(true);
                    }
                }
            }

            // Syncs the insert position and the selection in the tables with the new marks, then
            // repaints.
            editLayout.getInsertPos();
            editLayout.selectInTables();
            editLayout.repaintGui();
        } catch (IOException exc) {
            // The IOException is reported here and not rethrown, so the calling button handler
            // never sees it.
            Global.err(getViewContext(), "can't move item", exc);
        }
    }

    /**
     * Ctrl calls shrinkLeft on the layout; a plain click moves the marked items left.
     */
    private void left(boolean ctrl) {
        if (ctrl) {
            editLayout.shrinkLeft();
        } else {
            move(Direction.LEFT);
        }
    }

    /**
     * Ctrl calls extendDown on the layout; a plain click moves the marked items down.
     */
    private void down(boolean ctrl) {
        if (ctrl) {
            editLayout.extendDown();
        } else {
            move(Direction.DOWN);
        }
    }

    /**
     * Ctrl calls shrinkUp on the layout; a plain click moves the marked items up.
     */
    private void up(boolean ctrl) {
        if (ctrl) {
            editLayout.shrinkUp();
        } else {
            move(Direction.UP);
        }
    }

    /**
     * Steps back through the recovery history. If the history is not loaded, which is the case at
     * first and after every saveStatus, the current state is saved, all rows for this view and
     * root node name are loaded, and the index starts at 1. Otherwise the index advances by one.
     * An index at or past the row count changes nothing.
     */
    private void undo(boolean ctrl) throws Exception {
        if (recoveryViewModel == null) {
            makeRecoveryModel();
        }

        // saveStatus always leaves the recovery model empty, so any editing action since the last
        // undo forces this reload branch.
        if (recoveryViewModel.getRowCount() == 0) {
            /*
             * View-Stand aktuell sichern
             */
            saveStatus();

            /*
             * Detail-Stand einlesen
             */
            final String viewName = base.getViewName();
            final String name = getTableNode().getName();
            final String whereTerm = "view_name=? and name=?";
            // The rows are read in the order the model returns them; row 0 of that order is
            // skipped by starting at 1.
            recoveryViewModel.refresh(Condition.of(whereTerm, viewName, name));
            if (recoveryViewModel.getRowCount() == 0) {
                return;
            }
            recoveryRow = 1;
        } else {
            recoveryRow++;
        }

        // With Ctrl the user picks a row in a dialog; any returned value other than 1 replaces the
        // stepped index, while 1 leaves it unchanged.
        if (ctrl) {
            final int recRow = getRecoveryRow();
            if (recRow != 1) {
                recoveryRow = recRow;
            }
        }

        // Past the last row nothing is restored; recoveryRow keeps its value, so further undos
        // also do nothing, while redo steps back from it.
        if (recoveryRow >= recoveryViewModel.getRowCount()) {
            return;
        }

        final String xml = ViewModels.getValueAt(recoveryViewModel, recoveryRow, "XML", String.class);

        restoreSpec(xml);
    }

    /**
     * Shows the recovery rows in a modal dialog and returns the row reported by its command panel
     * once the dialog closes. The XF_RECOVERY view must use CmdPanelRecovery, or the cast throws.
     */
    int getRecoveryRow() {
        final ViewDialogGenerator vdg
                = ViewDialogGenerator.generator(viewPanel.getViewContext());
        vdg.setViewModel(recoveryViewModel);
        final ViewDialog viewDialog = vdg.makeViewDialog(ViewPanels.getOwnerOf(viewPanel));
        final CmdPanelRecovery cmd = (CmdPanelRecovery) viewDialog.getViewPanel().getCmdPanel();
        Utilities.centerDialogToReference(viewDialog, RdPanel.this);
        viewDialog.setVisible(true);
        return cmd.getRow();
    }

    /**
     * Steps the index one row back toward row 0 and restores that XML. Example: after undos
     * reached row 3, redo restores row 2. Below 0 it returns without change. Without a loaded
     * model it does nothing.
     */
    private void redo() throws IOException {
        if (recoveryViewModel == null) {
            return;
        }

        recoveryRow--;
        if (recoveryRow < 0) {
            return;
        }

        final String xml = ViewModels.getValueAt(recoveryViewModel, recoveryRow, "XML", String.class);

        restoreSpec(xml);
    }

    /**
     * The TYPE chosen in the options panel selects the add method. A TYPE that matches no case
     * adds nothing, but the property fields are still refreshed. With delAdd the selection is
     * saved, the marked items are removed along with their net fields, and the selection is
     * restored, so the new item goes into the same cells.
     */
    public void addItem(
            final boolean delAdd,
            final boolean addField) throws IOException {
        if (delAdd) {
            final boolean[][] sel = editLayout.saveSelection();
            removeItem(false);
            editLayout.restoreSelection(sel);
        }

        // TYPE always comes from row 0, the only row of the options model.
        final int type = ViewModels.getValueAt(optionsViewModel, 0, "TYPE", Integer.class);
        switch(type) {
            case 4:
                addButtonItem();
                break;
            case 21:
                addChoiceItem();
                break;
            case 22:
                addChoiceField();
                break;
            case 35:
                addCustomItem();
                break;
            case 20:
                addImageItem();
                break;
            case 30:
                addKeyItem(false);
                break;
            case 31:
                addKeyItem(true);
                break;
            case 3:
                addLabelItem();
                break;
            case 33:
                addLinkItem();
                break;
            case 13:
                addMaskField();
                break;
            case 2:
                if (addField) {
                    addMaskField();
                } else {
                    addMaskItem();
                }
                break;
            case 23:
                addNetItem();
                break;
            case 16:
                addPanelItem();
                break;
            case 15:
                addTableItem();
                break;
            default:
                break;
        }
        selectionChanged();
    }

    /**
     * Uses the single selected attribute; with no or several selected rows it returns silently.
     * The default XML places the item at 0,0, and doPaste puts it at the current insert position.
     */
    private void addMaskItem() throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }
        final String xml = RdMaskItemNode.makeDefaultXml(0, 0, columnName);
        doPaste(xml);
    }

    private void addMaskField() throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }
        final String xml = RdMaskFieldNode.makeDefaultXml(0, 0, columnName);
        doPaste(xml);
    }

    /**
     * Label, button, image, custom, panel and link items need no attribute and always build their
     * default XML at 0,0 before pasting.
     */
    private void addLabelItem() throws IOException {
        final String xml = RdLabelNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    private void addButtonItem() throws IOException {
        final String xml = RdButtonNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    private void addImageItem() throws IOException {
        final String xml = RdImageNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    private void addCustomItem() throws IOException {
        final String xml = RdCustomNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    private void addPanelItem() throws IOException {
        final String xml = RdPanelNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    private void addLinkItem() throws IOException {
        final String xml = RdLinkNode.makeDefaultXml(0, 0);
        doPaste(xml);
    }

    /**
     * Like addMaskItem, these return without a message when no single attribute is selected.
     */
    private void addChoiceItem() throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }
        final String xml = RdChoiceItemNode.makeDefaultXml(0, 0, columnName);
        doPaste(xml);
    }

    private void addChoiceField() throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }
        final String xml = RdChoiceFieldNode.makeDefaultXml(0, 0, columnName);
        doPaste(xml);
    }

    /**
     * Besides a selected attribute, a net item needs a column of a keylist or multiple-choice type
     * in the form's view model. A column that already has a net item is rejected as well. Each
     * check shows its own message.
     */
    private void addNetItem() throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }
        if (checkNetColumn(columnName)) {
            return;
        }
        if (checkNetField(columnName)) {
            return;
        }
        final String xml = RdNetItemNode.makeDefaultXml(false, 0, 0, columnName);
        doPaste(xml);
    }

    /**
     * Wraps the single XML element into a one-column local buffer and pastes it as a block without
     * overwriting; the shared COPY_PASTE is left unchanged.
     */
    private void doPaste(final String xml) throws IOException {
        final CopyPaste copyPaste = new CopyPaste();
        copyPaste.copy(xml, 1, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
        pasteItem(copyPaste, false, true, false, false, false);
    }

    /**
     * Returns true when the column must be rejected, after telling the user why: either it is
     * missing from the view model or its description is not one of the five keylist or
     * multiple-choice types.
     */
    private boolean checkNetColumn(final String columnName) {
        final int index = viewModel.findColumn(columnName);
        if (index == -1) {
            informUser(this, "ungültiges Attribut (" + columnName + ")!", "add NetItem");
            return true;
        }

        final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(index);
        if (!(columnDesc instanceof ColumnDescKeylist)
                && !(columnDesc instanceof ColumnDescKeylistDouble)
                && !(columnDesc instanceof ColumnDescKeylistString)
                && !(columnDesc instanceof ColumnDescMultipleChoice)
                && !(columnDesc instanceof ColumnDescMultipleChoiceLong)) {
            informUser(this, "Attribut (" + columnName + ") hat ungeeigneten Datentyp!", "add NetItem");
            return true;
        }
        return false;
    }

    /**
     * Only the first TYPE 24 row whose MI_COLUMN_NAME matches decides. If its RdNetItemNode
     * reports isNetItem, the user is told and true is returned; otherwise false is returned
     * without looking further. No match also returns false.
     */
    private boolean checkNetField(final String columnName) {
        final int rows = options.getItemModel().getRowCount();

        for (int i = 0; i < rows; i++) {
            final int type = ViewModels.getValueAt(options.getItemModel(), i, "TYPE", Integer.class);
            if (type == 24) {
                final String miColumnName
                    = ViewModels.getValueAt(options.getItemModel(), i, "MI_COLUMN_NAME", String.class);
                if (miColumnName.equals(columnName)) {
                    final RdNetItemNode node
                        = ViewModels.getValueAt(options.getItemModel(), i, "TABLE_NODE", RdNetItemNode.class);
                    if (node.isNetItem()) {
                        informUser(this, "Element (" + columnName + ") schon vorhanden!", "add NetItem");
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first TYPE 24 row whose MI_COLUMN_NAME equals the column, or -1.
     * Rows with a null TYPE are skipped.
     */
    static int findNetAnchor(final ViewModel itemModel, final String columnName) {
        final int rows = itemModel.getRowCount();

        for (int i = 0; i < rows; i++) {
            final Integer type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class);
            if (type != null) {
                if (type.intValue() == 24) {
                    final String miColumnName
                        = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
                    if (miColumnName.equals(columnName)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Creates a default net node with the first flag set and position -1,-1 for the column; getNs
     * calls it so that a net source for the column appears.
     */
    private static void addNetField(
            final XmlToRdOptions options,
            final String columnName) throws IOException {
        RdNetItemNode.makeDefaultNode(true, options, -1, -1, columnName);
    }

    /**
     * Inserts key items for chosen keys of the selected attribute's keylist. The keylist comes
     * from the column's edit description, which must be ColumnDescKeylist,
     * ColumnDescMultipleChoice or ColumnDescMultipleChoiceLong. The user picks keys in a modal
     * dialog. If any chosen key already has an item, nothing is inserted. Depending on the command
     * panel, the items are then either queued in the shared paste buffer or pasted right away.
     */
    private void addKeyItem(final boolean isFieldOnly) throws IOException {
        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            informUser(RdPanel.this, "Kein Attribut markiert!", "add KeyItem");
            return;
        }

        final DataModel dataModel = options.getDataModel();
        // A column missing from the data model ends the method without a message.
        final int column = dataModel.findColumn(columnName);
        if (column == -1) {
            return;
        }
        final EditDesc editDesc = dataModel.getEditDesc(column);

        final Keylist<?, ?> keylist;
        if (editDesc instanceof ColumnDescKeylist) {
            keylist = ((ColumnDescKeylist) editDesc).getKeylist();
        } else if (editDesc instanceof ColumnDescMultipleChoice) {
            keylist = ((ColumnDescMultipleChoice) editDesc).getKeylist();
        } else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
            keylist = ((ColumnDescMultipleChoiceLong) editDesc).getKeylist();
        } else {
            keylist = null;
        }

        if (keylist == null) {
            informUser(RdPanel.this, "Keine Schlüsselliste gefunden!", "add KeyItem");
            return;
        }

        final ViewPanel viewDialogPanel;
        final CmdPanelKeylist cmd;

        // The cached panel is reused only while it shows the very same base model instance as the
        // keylist; otherwise a new panel is built, given the keylist and cached.
        if ((myKlViewPanel != null)
                && (myKlViewPanel.getViewModel() == keylist.getBaseModel())) {
            viewDialogPanel = myKlViewPanel;
            cmd = (CmdPanelKeylist) viewDialogPanel.getCmdPanel();
        } else {
            viewDialogPanel = makeKeylistViewPanel(keylist);
            cmd = (CmdPanelKeylist) viewDialogPanel.getCmdPanel();
            cmd.setKeylist(keylist);
            myKlViewPanel = viewDialogPanel;
        }

        final ViewDialog viewDialog = new ViewDialog(Global.getMainFrame(), true);
        viewDialog.setTitle("Schlüsselliste:    " + keylist.getKeylistName());
        viewDialog.setViewPanel(viewDialogPanel);
        viewDialog.pack();
        Utilities.centerDialogToReference(viewDialog, RdPanel.this);
        viewDialog.setVisible(true);

        // Null keys mean the dialog closed without a choice.
        final Object[] keys = cmd.getKeys();
        if (keys == null) {
            return;
        }

        /* Mehrfache Einfügungen eines gemeinsamen Schlüssels unterlassen */
        for (final Object key : keys) {
            // One duplicate is enough to insert nothing at all, even for the other keys.
            if (checkKey(itemModel, columnName, key, keylist.getValue(key))) {
                return;
            }
        }

        // Index of the net source for this column, created on demand by getNs; it is written into
        // each key item's XML.
        final int ns = getNs(options, columnName);

        // In copy mode one copy description per key is built, with key i placed in row i, and the
        // set is stored in the shared buffer for later pasting. Example: three keys, not
        // field-only, give three descriptions, column sizes {PREFERRED, 20} and three PREFERRED
        // row sizes.
        if (cmd.isCopied()) {
            final CopyPaste.CopyDesc[] copyDesc = new CopyPaste.CopyDesc[keys.length];
            for (int i = 0; i < keys.length; i++) {
                final String xml = RdKeyItemNode.makeDefaultXml(isFieldOnly, 0, i, ns, keys[i]);
                final CopyPaste copyPaste = new CopyPaste();
                final int cols = isFieldOnly ? 1 : 2;
                copyPaste.copy(xml, cols, TableLayout.PREFERRED, 20, TableLayout.PREFERRED);
                copyDesc[i] = copyPaste.getCopyDesc()[0];
            }

            final double[] colSize = isFieldOnly
                    ? new double[] {20}
                    : new double[] {
                            TableLayout.PREFERRED,
                            20
            };
            final double[] rowSize = new double[keys.length];
            for (int i = 0; i < keys.length; i++) {
                rowSize[i] = TableLayout.PREFERRED;
            }

            COPY_PASTE.setCopyDesc(copyDesc, colSize, rowSize);
            updateCopyGui(COPY_PASTE);
        } else {
            // Otherwise each key item is pasted at once as a block at the current insert position,
            // one after the other.
            for (final Object key : keys) {
                final String xml = RdKeyItemNode.makeDefaultXml(isFieldOnly, 0, 0, ns, key);
                final CopyPaste copyPaste = new CopyPaste();
                final int cols = isFieldOnly ? 1 : 2;
                copyPaste.copy(xml, cols, TableLayout.PREFERRED, 20, TableLayout.PREFERRED);
                pasteItem(copyPaste, false, true, false, false, false);
            }
        }
    }

    /**
     * Only TYPE 31 rows with the same MI_COLUMN_NAME are compared; their KI_KEY text is matched
     * against key.toString(). The label only appears in the message.
     */
    private boolean checkKey(final ViewModel itemModel, final String columnName, final Object key, final Object label) {
        final int rows = itemModel.getRowCount();

        for (int i = 0; i < rows; i++) {
            final int type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class);
            if (type == 31) {
                final String miColumnName
                    = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
                if (miColumnName.equals(columnName)) {
                    final String keyColumn = ViewModels.getValueAt(itemModel, i, "KI_KEY", String.class);
                    if (keyColumn.equals(key.toString())) {
                        informUser(this, "Element (" + label + ") schon vorhanden!",
                            "add KeyItem/KeyField");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the position of the net source whose column name matches. Example: sources for
     * columns A and B and column B give 1. If there are no sources or no match, addNetField is
     * called and the search runs again, recursively after a failed match.
     */
    static int getNs(final XmlToRdOptions options, final String columnName) throws IOException {
        NetSource[] nestSources = options.getNsd().getNetSources();
        if (nestSources == null) {
            addNetField(options, columnName);
            nestSources = options.getNsd().getNetSources();
        }
        for (int i = 0; i < nestSources.length; i++) {
            if (nestSources[i].getColumnName().equals(columnName)) {
                return i;
            }
        }
        addNetField(options, columnName);
        return getNs(options, columnName);
    }

    /**
     * getSlot(1, 1) returning null makes the user choose an empty cell first; otherwise an inner
     * table node one level deeper is created in that slot.
     */
    private void addTableItem() throws IOException {
        final TableLayoutConstraints tlc = editLayout.getSlot(1, 1);

        if (tlc == null) {
            JOptionPane.showMessageDialog(
                    RdPanel.this,
                    "Wählen Sie eine leere Zelle!",
                    "add TableItem",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        RdInnerTableNode.makeDefaultNode(base, tlc, options, level+1);
    }

    /**
     * The panel shows the keylist's base model through the view description below and is
     * initialised and started before addKeyItem shows it.
     */
    private ViewPanel makeKeylistViewPanel(final Keylist<?, ?> keylist) {
        final ViewModel model = keylist.getBaseModel();
        final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewPanel.getViewContext());
        vpg.setViewModel(model, makeKeylistViewDesc(keylist));
        final ViewPanel keylistPanel = vpg.generateViewPanel();
        keylistPanel.init();
        keylistPanel.start();
        return keylistPanel;
    }

    /**
     * No standard buttons and a CmdPanelKeylist command panel, which addKeyItem casts to. The
     * column layout lists "name index width" for key and value. Example: key column KEY at index 0
     * and value column TEXT at index 1 give "KEY 0 20 TEXT 1 120".
     */
    private static ViewDesc makeKeylistViewDesc(final Keylist<?, ?> keylist) {
        final ViewDesc viewDesc = new ViewDesc();
        viewDesc.setStdButtons(false);
        viewDesc.setCmdPanelType(CmdPanelKeylist.class.getName());

        final ViewModel model = keylist.getBaseModel();

        final int keyIndex = keylist.getKeyIndex();
        final int valueIndex = keylist.getValueIndex();
        final AbstractColumnDesc keyCd = model.getColumnDesc(keyIndex);
        final AbstractColumnDesc valueCd = model.getColumnDesc(valueIndex);

        viewDesc.setColumnLayout(
                keyCd.columnName + " " + keyIndex + " 20 "
                + valueCd.columnName + " " + valueIndex + " 120");

        viewDesc.setXWidth(240);
        viewDesc.setYTop(340);

        return viewDesc;
    }

    /**
     * Visits every cell of the layout map. For each marked cell holding an RdNetItemNode whose
     * item row exists and has TYPE 14, it collects that row's MI_COLUMN_NAME. An item covering
     * several marked cells can add its name more than once; removeNetField returns without change
     * when the row is already gone.
     */
    private List<String> createColumNamesList(final RdItemPanel[][] itemPanels) {
        final List<String> columnNames = new ArrayList<>();

        for (final RdItemPanel[] element : itemPanels) {
            for (final RdItemPanel panel : element) {
                if (panel.isMarked()) {
                    final RdTableNode node = panel.getNode();
                    if (node instanceof RdNetItemNode) {
                        final int row = node.getItemRow(true);
                        if (row != -1) {
                            final Integer type
                                = ViewModels.getValueAt(
                                    options.getItemModel(),
                                    row,
                                    "TYPE",
                                    Integer.class);
                            if (type.intValue() == 14) {
                                final String columnName
                                    = ViewModels.getValueAt(
                                        options.getItemModel(), row, "MI_COLUMN_NAME", String.class);
                                columnNames.add(columnName);
                            }
                        }
                    }
                }
            }
        }

        return columnNames;
    }

    /**
     * Runs after the marked items were removed. For each collected column it deletes the net field
     * row and its net source. Then it scans the item model backwards and removes each TYPE 31 key
     * item that has no TYPE 24 row of its column before it. The backward order and the row-count
     * check allow for editLayout.remove shrinking the model during the scan.
     */
    private void removeFields(final List<String> columnNames) {
        /*
         * Felder in Dateneingabemaske löschen, dann jene Key-Items in Dateneingabemaske
         * löschen, für die kein Feld mehr vorhanden ist
         */
        columnNames.stream().forEach(columnName -> removeNetField(options.getItemModel(), columnName));

        final int rows = options.getItemModel().getRowCount();

        /*
         * Rückwärts iterieren
         */
        for (int row = rows - 1; row >= 0; row--) {

            /* Zeilen überspringen, die inzwischen nicht mehr vorhanden sind */
            if (row >= options.getItemModel().getRowCount()) {
                continue;
            }

            final Integer type = ViewModels.getValueAt(options.getItemModel(), row, "TYPE", Integer.class);
            if (type.intValue() == 31) {
                final String columnName
                    = ViewModels.getValueAt(options.getItemModel(), row, "MI_COLUMN_NAME", String.class);
                // existNetField only checks the rows before the current one, so a key item is kept
                // only when its net field lies earlier in the item model.
                if (!existNetField(options.getItemModel(), columnName, row)) {
                    final RdItemPanel rdItemPanel
                        = ViewModels.getValueAt(options.getItemModel(), row, "ITEM_PANEL", RdItemPanel.class);
                    if (rdItemPanel != null) {
                        editLayout.remove(rdItemPanel, true, true);
                    }
                }
            }
        }
    }

    /**
     * Net column names are collected before the removal, because afterwards the marked cells and
     * their nodes are gone. special skips the cleanup of net fields and key items. With an empty
     * map nothing happens; otherwise the first item row is selected and the property fields
     * refreshed.
     */
    void removeItem(final boolean special) {
        final RdItemPanel[][] rip = editLayout.getMap();
        if (rip.length == 0) {
            return;
        }

        /*
         * Spaltennamen der markierten NetItems ermitteln
         */
        final List<String> columnNames = createColumNamesList(rip);

        /*
         * Alle markierten Items aus Layout entfernen
         */
        editLayout.remove();

        if (!special) {
            removeFields(columnNames);
        }

        /* Selektion auf erste Zeile setzen */
        itemPanel.setRowSelection(0);

        selectionChanged();
    }

    /**
     * Same removal as removeItem but never touches net fields or key items; move() uses it because
     * the moved items are pasted back right after.
     */
    private void removeSubItem() {
        final RdItemPanel[][] rip = editLayout.getMap();
        if (rip.length == 0) {
            return;
        }

        /*
         * Alle markierten Items aus Layout entfernen
         */
        editLayout.remove();

        /* Selektion auf erste Zeile setzen */
        itemPanel.setRowSelection(0);

        selectionChanged();
    }

    private static boolean isNetFieldRow(final ViewModel itemModel, final int row) {
        return ViewModels.getValueAt(itemModel, row, "TYPE", Integer.class).intValue() == 24;
    }

    /**
     * Searches the whole item model; Integer.MAX_VALUE is cut down to the row count below.
     */
    private static int findNetFieldRow(final ViewModel itemModel, final String columnName) {
        return findNetFieldRow(itemModel, columnName, Integer.MAX_VALUE);
    }

    /**
     * Scans rows 0 to min(maxRowToCheck, row count) - 1 and returns the first TYPE 24 row with the
     * given MI_COLUMN_NAME, or -1. Example: maxRowToCheck 3 checks rows 0, 1 and 2 only.
     */
    private static int findNetFieldRow(final ViewModel itemModel, final String columnName, final int maxRowToCheck) {
        return IntStream.range(0, Math.min(maxRowToCheck, itemModel.getRowCount()))
                .filter(row -> isNetFieldRow(itemModel, row)
                    && ViewModels.getValueAt(itemModel, row, "MI_COLUMN_NAME", String.class).equals(columnName))
                .findFirst()
                .orElse(-1);
    }

    /**
     * The node is read before the row is deleted, since afterwards that index belongs to another
     * row; its net source is then dropped from the net source descriptor.
     */
    private void removeNetField(final ViewModel itemModel, final String columnName) {
        final int rowToDelete = findNetFieldRow(itemModel, columnName);
        if (rowToDelete == -1) {
            return;
        }
        final RdNetItemNode node = ViewModels.getValueAt(itemModel, rowToDelete, "TABLE_NODE", RdNetItemNode.class);
        itemModel.deleteRow(rowToDelete);
        options.getNsd().removeNetSource(node.getNetSource());
    }

    private static boolean existNetField(final ViewModel itemModel, final String columnName, final int maxRow) {
        return findNetFieldRow(itemModel, columnName, maxRow) != -1;
    }

    /**
     * Fills the shared buffer from the current layout using options built like those in readXml,
     * then shows the new remaining count on the paste button. The design is not changed.
     */
    void copyItem() throws IOException {
        final RdToXmlOptions copyOptions
            = new RdToXmlOptions(tableNode.getOptions().getDefaults(), options.getContext());
        copyOptions.setPanel(options.getPanel());
        copyOptions.setTableLayout(options.getTableLayout());
        copyOptions.setItemPanel(options.getItemPanel());
        copyOptions.setNsd(options.getNsd());
        copyOptions.setRdNetSourceDesc(options.getRdNetSourceDesc());

        COPY_PASTE.copy(editLayout, null, copyOptions);
        final int n = COPY_PASTE.getRemaining();
        pasteItemAction.putValue(Action.NAME, n >= 0 ? "paste (" + n + ")" : "paste");
    }

    /**
     * Entry point with the paste button's plain-click settings: no overwrite, whole block,
     * keepDistance and setSize on.
     */
    void pasteItem() {
        pasteItem(COPY_PASTE, false, true, true, false, true);
    }

    /**
     * overwrite removes the marked items first (net fields included) and restores the selection so
     * the paste lands in the same cells. Block mode pastes everything at once. Single mode pastes
     * one element per call, but when getRemaining reports 0 the call only rewinds, so the
     * following call starts again with the first element. IOExceptions are reported here, not
     * thrown.
     */
    private void pasteItem(
            final CopyPaste copyPaste,
            final boolean overwrite,
            final boolean enBlock,
            final boolean keepDistance,
            final boolean rightToPos,
            final boolean setSize) {
        try {
            if (overwrite) {
                final boolean[][] sel = editLayout.saveSelection();
                removeItem(false);
                editLayout.restoreSelection(sel);
            }

            if (enBlock) {
                copyPaste.paste(editLayout, base, level, options, enBlock, keepDistance, rightToPos, setSize);
            } else {
                final int remaining = copyPaste.getRemaining();
                if (remaining == 0) {
                    copyPaste.rewind();
                } else {
                    copyPaste.paste(editLayout, base, level, options, enBlock, keepDistance, rightToPos, setSize);
                }
            }
            updateCopyGui(copyPaste);
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't add item", exc);
        }
    }

    /**
     * Only the shared buffer drives the paste label; local buffers used by move, doPaste or key
     * items leave it unchanged.
     */
    private void updateCopyGui(final CopyPaste copyPaste) {
        if (copyPaste != COPY_PASTE) {
            return;
        }
        final int n = copyPaste.getRemaining();
        final String actionName = n >= 0 ? "paste (" + n + ")" : "paste";
        pasteItemAction.putValue(Action.NAME, actionName);
    }

    /**
     * Stores the final XML in the base and in the recovery log (skipped when unchanged), then
     * saves the options model and closes. An exception on the way stops before closing, so the
     * dialog stays open.
     */
    private void doOk() throws Exception {
        final String xml = readXml();
        base.setSpec(xml);
        saveStatus(xml);
        optionsViewModel.save(true);
        closeDialog();
    }

    /**
     * Serialises the root node with fresh options that share the panel, layout, item panel and
     * net-source objects of the current options. The net-source descriptor is reset before
     * serialisation starts. The text is read before try-with-resources closes the writers.
     */
    private String readXml() throws IOException {
        try (StringWriter stringWriter = new StringWriter();
                XmlOutWriter out = new XmlOutWriter(stringWriter)) {

            final RdToXmlOptions copyOptions
                    = new RdToXmlOptions(tableNode.getOptions().getDefaults(), options.getContext());

            copyOptions.setPanel(options.getPanel());
            copyOptions.setTableLayout(options.getTableLayout());
            copyOptions.setItemPanel(options.getItemPanel());
            copyOptions.setNsd(options.getNsd());
            copyOptions.setRdNetSourceDesc(options.getRdNetSourceDesc());
            copyOptions.getRdNetSourceDesc().reset();

            tableNode.rdToXml(out, myCss, copyOptions);

            return stringWriter.toString();
        }
    }

    void saveStatus() throws Exception {
        saveStatus(readXml());
    }

    /**
     * Appends the XML as a new recovery row, unless the root node has no name or the XML equals
     * lastXml. The model is emptied, one row is inserted, filled, saved and removed again locally,
     * so the model ends empty and undo will reload it. The first call sets recoveryDate; every
     * successful call updates lastXml.
     */
    void saveStatus(final String xml) throws Exception {
        final String name = getTableNode().getName();
        if (name == null) {
            return;
        }

        if (Objects.equals(xml, lastXml)) {
            return;
        }

        final String viewName = base.getViewName();
        final Date currTime = (Date) currentTimeGenerator.makeValue(null, -1, -1, null);
        long time = currTime.getTime();
        // Keeps rows at least a second apart. Example: lastTime 10_000 and now 10_400 give a gap
        // of 400, so time becomes 11_400, and that value is stored as DATUM and as lastTime.
        while ((time - lastTime) < 1000) {
            time += 1000;
        }
        currTime.setTime(time);
        lastTime = time;

        if (recoveryViewModel == null) {
            makeRecoveryModel();
        }

        recoveryViewModel.refresh(FalseCondition.get());
        recoveryViewModel.insertRow();
        ViewModels.setValueAt(recoveryViewModel, viewName, 0, "VIEW_NAME");
        ViewModels.setValueAt(recoveryViewModel, name, 0, "NAME");
        ViewModels.setValueAt(recoveryViewModel, currTime, 0, "DATUM");
        ViewModels.setValueAt(recoveryViewModel, xml, 0, "XML");
        recoveryViewModel.save(true);
        recoveryViewModel.deleteRow(0);

        if (recoveryDate == null) {
            recoveryDate = currTime;
        }

        lastXml = xml;
    }

    /**
     * Generated on demand by both undo and saveStatus, so neither depends on the other having run
     * first.
     */
    private void makeRecoveryModel() {
        recoveryViewModel = ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), "XF_RECOVERY", true);
    }

    /**
     * Asks before discarding; the question mentions the undo log only once this session has
     * written a recovery row. On OK it deletes all xf_recovery rows of this view dated at or after
     * recoveryDate. A failed delete is reported, but the dialog is closed anyway. Answering Cancel
     * or closing the question keeps everything.
     */
    private void doCancel() {
        final String question = "<html>Sollen wirklich alle \u00c4nderungen seit dem letzten \u00d6ffnen<br>"
                + ((recoveryDate != null) ? "(auch im Undo-Log) " : "") + "verworfen werden?</html>";
        final int result = JOptionPane.showConfirmDialog(
                RdPanel.this,
                question,
                Labels.cancelLabel(),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);

        if (result != JOptionPane.OK_OPTION) {
            return;
        }

        if (recoveryDate != null) {
            try {
                SqlExecutor.executeCmdInTransaction(
                    viewPanel.getViewContext(),
                    "delete from xf_recovery where view_Name=? and datum>=?",
                    base.getViewName(),
                    recoveryDate);
            } catch (final SQLException exceptionOnDelete) {
                Global.err(getViewContext(), "can't delete from xf_recovery", exceptionOnDelete);
            }
        }
        closeDialog();
    }

    /**
     * Hides and disposes the dialog without any further checks; both doOk and doCancel end here.
     */
    private void closeDialog() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * The column and row panels are two separate panels on the same XF_RC_MODEL view. The item
     * panel on XF_ITEM is generated without loading data, so the parsed or pasted nodes are the
     * only source of its rows. All three are initialised and started before their models are
     * taken.
     */
    private void makeModels() {
        final ViewContext context = viewPanel.getViewContext();

        columnPanel = ViewPanelGenerators.generateViewPanel(context, "XF_RC_MODEL", true);
        columnPanel.init();
        columnPanel.start();
        columnModel = columnPanel.getViewModel();

        rowPanel = ViewPanelGenerators.generateViewPanel(context, "XF_RC_MODEL", true);
        rowPanel.init();
        rowPanel.start();
        rowModel = rowPanel.getViewModel();

        itemPanel =
            ViewPanelGenerator.generator(context).viewName("XF_ITEM").noData().generateViewPanel();
        itemPanel.init();
        itemPanel.start();
        itemModel = itemPanel.getViewModel();
    }

    /**
     * The double-click listener is attached only when the panel has a JTable; IOExceptions from
     * pasting are reported here.
     */
    private void makeAttributePanel() {
        attributePanel = ViewPanelGenerators.generateViewPanel(viewPanel.getViewContext(), "XF_COLUMNS", true);
        attributePanel.init();
        attributePanel.start();
        attributeModel = attributePanel.getViewModel();

        attributePanel.getOptionalJTable().ifPresent(table -> table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                try {
                    attributeClicked(event);
                } catch (final IOException exc) {
                    Global.err(getViewContext(), "can't copy/paste item", exc);
                }
            }
        }));
    }

    /**
     * Reacts only to double-clicks with exactly one attribute selected. TYPE 13 in the options
     * pastes a one-column field with a 0.0 size. Any other TYPE pastes a two-column item with
     * label and field. Either is pasted as a block at the current insert position.
     */
    private void attributeClicked(final MouseEvent event) throws IOException {
        if (event.getClickCount() < 2) {
            return;
        }

        final String columnName = getSelectedColumnName();
        if (columnName == null) {
            return;
        }

        final CopyPaste copyPaste = new CopyPaste();
        final Integer type = ViewModels.getValueAt(optionsViewModel, 0, "TYPE", Integer.class);
        switch (type) {
            case 13:
                final String xml = RdMaskFieldNode.makeDefaultXml(0, 0, columnName);
                copyPaste.copy(xml, 1, 0.0, TableLayout.FILL, TableLayout.PREFERRED);
                break;
            default:
                final String xml2 = RdMaskItemNode.makeDefaultXml(0, 0, columnName);
                copyPaste.copy(xml2, 2, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
                break;
        }
        pasteItem(copyPaste, false, true, false, false, false);
    }

    /**
     * Null unless exactly one attribute row is selected; the selected row is read as a model row
     * of attributeModel.
     */
    private String getSelectedColumnName() {
        if (ViewPanels.getSelectedRowCount(attributePanel) != 1) {
            return null;
        }
        return ViewModels.getValueAt(
                attributeModel,
                ViewPanels.selectedModelRowOf(attributePanel),
                "COLUMN_NAME",
                String.class);
    }

    ViewContext getViewContext() {
        return viewPanel.getViewContext();
    }

    private SimpleRdTableNode getTableNode() {
        return tableNode;
    }

    /**
     * Takes effect on the next readXml, that is on the next save, OK or repaint.
     */
    void setCss(final String css) {
        myCss = css;
    }

    /**
     * Shows a modal information message; the check methods call it before reporting a rejection.
     */
    static void informUser(final Component component, final String msg, final String title) {
        JOptionPane.showMessageDialog(component, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
