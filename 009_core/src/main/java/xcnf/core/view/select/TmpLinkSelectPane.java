package xcnf.core.view.select;

import javax.swing.JPanel;

import xcnf.core.view.column.Modifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModels;

/**
 * Временная панель условий выбора для детальной таблицы, т.к. детальные
 * таблицы
 * пока не созданы, когда создается mainTabel.
 */
public class TmpLinkSelectPane extends EmptySelectPane {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Name of the link */
    private String linkName;
    /** Link descriptor */
    private LinkDesc linkDesc;
    /** Dialog panel */
    private SelectDialogPanel selectDialogPanel;
    /** Context of the view */
    private long context;
    /** Number of columns */
    private int columns;

    /**
     * Parses the parameters string and extracts the parameters.
     *
     * @param params string for parsing
     */
    @Override
    public void parseParams(final String params) {
        // The whole parameter string is taken as the link name.
        this.linkName = params;
    }

    /**
     * Returns the name of the current link.
     *
     * @return the name of the current link
     */
    String getLinkName() {
        return linkName;
    }

    /**
     * Sets the selection dialog panel.
     *
     * @param dialogPanel the selection dialog panel
     */
    void setPanel(final SelectDialogPanel dialogPanel) {
        this.selectDialogPanel = dialogPanel;
    }

    /**
     * Returns the selection dialog panel.
     *
     * @return the selection dialog panel
     */
    @Override
    public SelectDialogPanel getDialogPanel() {
        return selectDialogPanel;
    }

    /**
     * Binds link descriptor.
     *
     * @param linkDesc the link descriptor
     */
    void setLinkDesc(final LinkDesc linkDesc) {
        this.linkDesc = linkDesc;
    }

    /**
     * Set number of columns used on panel.
     *
     * @param columns number of columns
     */
    void setColumns(int columns) {
        this.columns = columns;
    }

    /** Returns number of columns */
    int getColumns() {
        return columns;
    }

    /**
     * Reloads the selection dialog panel, if present.
     */
    @Override
    public void reload() {
        if (selectDialogPanel != null) {
            selectDialogPanel.reload();
        }
    }

    /**
     * Restores the selection dialog panel, if present.
     */
    @Override
    public void restore() {
        if (selectDialogPanel != null) {
            selectDialogPanel.restore();
        }
    }

    /**
     * Stores current values of the selection dialog panel, if present.
     */
    @Override
    public void saveLastValues() {
        if (selectDialogPanel != null) {
            selectDialogPanel.saveLastValues();
        }
    }

    /**
     * Returns true if any of selection elements are enabled.
     *
     * @return true if any of selection elements are enabled
     */
    @Override
    public boolean isAnyOn() {
        if (selectDialogPanel != null) {
            return selectDialogPanel.isOn();
        }
        return false;
    }

    /**
     * Sets the given selection criteria into the view.
     *
     * @param csm The criterias save data model
     * @return false if no error occurred
     */
    @Override
    public boolean load(final CriteriaSaveModel csm) {
        if (selectDialogPanel != null) {
            // The stored context is pushed to the dialog panel before loading so criteria are read
            // for that context.
            selectDialogPanel.setContext(context, true);
            final boolean result = selectDialogPanel.load();
            // Load special keys
            if (linkDesc != null) {
                // Negation is kept in its own criteria row named "$negated." plus the link name,
                // separate from the dialog panel's criteria.
                final var columnName = "$negated." + linkDesc.linkName;
                final var row = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", columnName);
                String value = null;
                if (row != -1) {
                    value = ViewModels.getValueAt(csm, row, "CRITERIA_VALUE", String.class);
                }
                // A missing row or any value other than "true" clears the negation.
                linkDesc.selectNegated = "true".equals(value);
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Stores the selection criteria of the view into the data model.
     *
     * @param csm Criteria save data model
     * @param viewName The view name
     * @param context The context
     */
    @Override
    public void save(final CriteriaSaveModel csm, final String viewName, final long context) {
        if (selectDialogPanel != null) {
            selectDialogPanel.save();
            if (linkDesc != null) {
                final var columnName = "$negated." + linkDesc.linkName;
                final var value = linkDesc.selectNegated ? "true" : "false";
                final var index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", columnName);
                if (index == -1) {
                    csm.insertRow(viewName, columnName, context, value, true, false, Modifier.NONE);
                } else {
                    // Updates always mark the negation row enabled, so it is read back on the next
                    // load.
                    csm.updateRow(index, value, true, false, Modifier.NONE);
                }
            }
        }
    }

    void setContext(final long context) {
        this.context = context;
    }

    /**
     * Returns true if selection panel is not built yet.
     *
     * @return true if selection panel is not built yet
     */
    boolean isUnbuild() {
        // The dialog panel is set only once the detail table exists; until then every delegating
        // method does nothing.
        return selectDialogPanel == null;
    }

    /**
     * Returns the type of this panel: 0 - panel without link, 1 - link panel
     * with positive selection, 2 - link panel with negated selection.
     *
     * @return the type of this panel
     */
    @Override
    public int getType() {
        if (linkName != null) {
            // A named link with no descriptor yet counts as a positive link panel.
            return linkDesc != null ? (linkDesc.selectNegated ? 2 : 1) : 1;
        } else {
            return 0;
        }
    }

    /**
     * Toggle custom negative/positive value for the selection.
     */
    @Override
    public void switchType() {
        if (linkDesc != null) {
            linkDesc.selectNegated = !linkDesc.selectNegated;
        }
    }

    public void rebuild(JPanel viewTabPanel) {
        // do nothing
    }

}
