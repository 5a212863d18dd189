/*
 * Base Swing panel for a selection view that builds its array of mask items lazily. load, save and
 * reload call deferredBuild first while toBeBuild is still true, and build calls it
 * unconditionally. Subclasses fill myMaskItem and clear toBeBuild inside deferredBuild. After
 * that, criteria are loaded from or saved to a CriteriaSaveModel one item at a time. Several
 * SelectPanel hooks are empty here so that subclasses can override them.
 */
package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.SelectPanel;
import xcnf.core.view.model.ViewModel;

/**
 * The base class for selection views.
 *
 */
public abstract class AbstractSelectPane extends JPanel implements SelectPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Filled by deferredBuild. Entries may be null; save and reload skip such entries.
     */
    protected MaskItem[] myMaskItem;
    /**
     * True until a subclass's deferredBuild has run; load, save and reload check it so the items
     * exist before they are used.
     */
    protected boolean toBeBuild = true;
    private final ViewModel myViewModel;
    private SelectDialogPanel myDialogPanel;
    private SelectModel mySelectModel;
    private int myDisplayColumns;

    /** Creates a new instance of SelectPane */
    AbstractSelectPane(ViewModel model, int displayColumns) {
        super(new BorderLayout());
        myViewModel = model;
        myDisplayColumns = displayColumns;
    }

    /** Creates a new instance of SelectPane */
    AbstractSelectPane(int displayColumns) {
        // Used without a view model, so getViewModel returns null for such panes. Only this
        // constructor makes the panel a focus cycle root with its own traversal policy.
        this(null, displayColumns);
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new XFocusPolicy());
    }

    @Override
    public void parseParams(String params) {
    }

    @Override
    public void setDialogPanel(SelectDialogPanel dialogPanel) {
        myDialogPanel = dialogPanel;
    }

    @Override
    public SelectDialogPanel getDialogPanel() {
        return myDialogPanel;
    }

    @Override
    public void setSelectModel(SelectModel selectModel) {
        this.mySelectModel = selectModel;
    }

    @Override
    public void build() {
        // Builds again on every call, even when toBeBuild is already false.
        deferredBuild();
    }

    protected abstract void deferredBuild();

    @Override
    public boolean isAnyOn() {
        // True if at least one item is a ToggleMaskItem that is switched on; items of other types
        // never count.
        return Stream.of(myMaskItem).anyMatch(n -> {
            return ((n instanceof ToggleMaskItem) && ((ToggleMaskItem) n).isOn());
        });
    }

    @Override
    public boolean load(CriteriaSaveModel csm) {
        if (toBeBuild) {
            deferredBuild();
        }

        for (final MaskItem element : myMaskItem) {
            element.loadCriteria(csm);
        }

        // Reports false regardless of what the items loaded.
        return false;
    }

    @Override
    public void save(CriteriaSaveModel csm, String viewName, long context) {
        if (toBeBuild) {
            deferredBuild();
        }

        for (final MaskItem element : myMaskItem) {
            if (null != element) {
                element.saveCriteria(csm, context);
            }
        }
    }

    @Override
    public void reload() {
        if (toBeBuild) {
            deferredBuild();
        }

        for (final MaskItem element : myMaskItem) {
            if (element != null) {
                // Each item reloads its value from row 0 first and then its mode.
                element.loadValue(0);
                element.reloadMode();
            }
        }
    }

    @Override
    public void restore() {
    }

    @Override
    public void saveLastValues() {
    }

    @Override
    public void setEditable(boolean editable) {
        // Before the first build there are no items, so the call does nothing; only SelectMaskItem
        // entries take the flag.
        if (myMaskItem == null) {
            return;
        }

        for (final MaskItem element : myMaskItem) {
            if (element instanceof SelectMaskItem) {
                ((SelectMaskItem) element).setEditable(editable);
            }
        }
    }

    /** Sets the number of display columns */
    @Override
    public void setDisplayColumns(int columns) {
        myDisplayColumns = columns;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void switchType() {
    }

    protected JScrollPane makeScrollPane(Component component) {
        final JScrollPane scrollPane = new JScrollPane(component);
        // Horizontal scrolling is disabled. A mouse release on the scroll pane ends any active
        // cell edit and moves focus to the pane.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                EditorControl.stopEditing();
                scrollPane.requestFocus();
            }
        });
        return scrollPane;
    }

    @Override
    public JPanel getPanelComponent() {
        return this;
    }

    protected ViewModel getViewModel() {
        return myViewModel;
    }

    protected SelectModel getSelectModel() {
        return mySelectModel;
    }

    protected int getDisplayColumns() {
        return myDisplayColumns;
    }
}
