package xcnf.core.dip;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The {@code XcnfDetailParams} class implements an {@code XcnfParams} for the detail view.
 *
 */
@Deprecated(forRemoval = false)
public final class XcnfDetailParams extends XcnfParams {

    /** The model of the master panel. */
    private ViewModel masterModel;

    /**
     * Constructs a {@code XcnfDetailParams} object.
     *
     * @param viewModelVal the model of this detail object.
     */
    public XcnfDetailParams(final ViewModel viewModelVal) {
        super(viewModelVal);
    }

    /**
     * Set the new value for {@code masterModel}.
     *
     * @param masterModelVal the new master model.
     */
    public void setMasterModel(final ViewModel masterModelVal) {
        // The base model is stored, not the given view model, so master row indices passed in
        // later must be base rows.
        this.masterModel = masterModelVal == null
            ? null
            : masterModelVal.getBaseModel();
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.dip.XcnfParams#resolveHandle(char, int, java.lang.String)
     */
    @Override
    public int resolveHandle(final char escape, final int src, final String name)
        throws DipException {
        switch (escape) {
        case '$': // Parameter
            // Parameters are not resolved by this class; -1 is returned for them.
            return -1;

        case '@': // Master
            // With no master model set, master references resolve to -1 instead of failing.
            return masterModel == null
                ? -1
                : masterModel.findColumn(name);

        // A blank escape refers to this detail model's own current row.
        case ' ': // cursoR
            return getModel().findColumn(name);

        default:
            throw unkownEscapeCharException(escape);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.dip.XcnfParams#resolveVariable(char, int, int, xcnf.core.dip.DipValue)
     */
    @Override
    public DipValue resolveVariable(final char escape, final int src, final int handle, final DipValue res)
        throws DipException {

        Object obj = null;

        switch (escape) {
            case '@': // Master
                obj = ViewModels
                    .getOptionalValueAtQuietly(masterModel, getMasterRow(), handle)
                    .orElse(null);

                break;

            case ' ': // cursoR
                obj = ViewModels
                    .getOptionalValueAtQuietly(getModel(), myRow, handle)
                    .orElse(null);

                break;

            default:
                throw unkownEscapeCharException(escape);
        }

        // The value type is derived from the fetched object, so a missing value (null) gets
        // whatever type the parser assigns to null.
        int typeVal = DipParser.getDipType(obj);

        res.setType(typeVal);
        res.setValue(obj);

        return res;
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.dip.XcnfParams#isStatic(char, int, int)
     */
    @Override
    public boolean isStatic(final char escape, final int src, final int handle)
        throws DipException {
        boolean isStatic;

        switch (escape) {
            // Only parameters are static. Master and cursor values change with the selection and
            // the current row.
            case '$': // Parameter
                isStatic = true;

                break;

            case '@': // Master
            case ' ': // cursoR
                isStatic = false;

                break;

            default:
                throw unkownEscapeCharException(escape);
        }
        return isStatic;
    }

    /**
     * Retrieves the selected base rows of the master, or all master rows if no table is available.
     *
     * @return the selected base rows of the master.
     */
    private int[] getSelectedRows() {
        // Requires masterModel to be non-null; getMasterRow checks this before calling.
        ViewPanel parent = masterModel.getViewPanel();
        if (parent == null) {
            // Without a panel or a table every master row is a candidate, so the first row whose
            // keys match is used.
            return IntStream
                .range(0, masterModel.getRowCount())
                .toArray();
        }

        Optional<JTable> optionalJTable = parent.getOptionalJTable();
        if (optionalJTable.isPresent() == false) {
            return IntStream
                .range(0, masterModel.getRowCount())
                  .toArray();
        }

        JTable table = optionalJTable
            .get();
        int[] selectedRows = JTables
            .selectedModelRowsOf(table);
        ViewModel viewModel = parent.getViewModel();
        // Base Rows.
        for (int i = 0; i < selectedRows.length; i++) {
            // View rows are mapped to base rows so they index the base model held in masterModel.
            selectedRows[i] = viewModel.getBaseRow(selectedRows[i]);
        }

        return selectedRows;
    }

    /**
     * Retrieves the row of the master.
     *
     * @return the row of the master for actual detail-row or {@code -1} if not available.
     */
    private int getMasterRow() {
        if (masterModel == null) {
            return -1;
        }

        int[] masterIndex = getModel().getMasterIndex();
        if (masterIndex == null) {
            return -1;
        }

        int[] detailIndex = getModel().getDetailIndex();
        if (detailIndex == null) {
            return -1;
        }

        LinkDesc linkDesc = getModel().getLinkDesc();
        if (linkDesc == null) {
            return -1;
        }

        LinkColumnDesc[] linkColumns = linkDesc.linkColumn;
        if (linkColumns.length == 0) {
            return -1;
        }

        // The first selected master row whose key-link columns all equal this row's values is
        // returned.
        int[] sel = getSelectedRows();

        for (int i = 0; i < sel.length; i++) {
            boolean allEquals = true;

            // The loop runs over masterIndex, so linkColumns and detailIndex must be at least as
            // long as masterIndex.
            for (int k = 0; k < masterIndex.length; k++) {
                if (linkColumns[k].keyLink) {
                    // A column with -1 on either side is skipped, so it never causes a mismatch.
                    if ((masterIndex[k] != -1) && (detailIndex[k] != -1)) {
                        Object mao = masterModel.getValueAt(sel[i], masterIndex[k]);
                        Object deo = getModel().getValueAt(myRow, detailIndex[k]);
                        if (!Objects.equals(mao, deo)) {
                            allEquals = false;
                            break;
                        }
                    }
                }
            }

            // A row with no comparable key columns matches trivially, and the first selected row
            // is returned.
            if (allEquals) {
                return sel[i];
            }
        }

        return -1;
    }
}
