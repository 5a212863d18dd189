package xcnf.core.view.panel;

import java.util.Date;
import java.util.Set;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * Writes the snapshot of rows into the history view of their view: the view named by the
 * parameters, else the view's name with {@code _HIST}. Each history row takes the values of the
 * columns of the same name; the history columns HIST_NR, HIST_TYPE ({@value #HIST_TYPE}),
 * HIST_BEMERKUNG, HIST_DATUM and HIST_BENUTZER_NR are set where the history view has them. The
 * history number is the next one of the first history table written.
 */
public class SimpleSnapshotHistory implements SnapshotHistory {

    /** The history type of a snapshot row. */
    public static final String HIST_TYPE = "SNP";

    private String bemerkung;
    private Long histNr;

    @Override
    public void setHistBemerkung(String bemerkung) {
        this.bemerkung = bemerkung;
    }

    @Override
    public Long getHistNr() {
        return histNr;
    }

    @Override
    public void hist(ViewPanel viewPanel, int[] rows, String params, Date date, Integer benutzerNr, Set<String> visited,
            boolean details) throws Exception {
        // Each view is written once per snapshot. This also ends a cycle of detail links.
        if (!visited.add(viewPanel.getViewName())) {
            return;
        }
        ViewContext ctx = viewPanel.getViewContext();
        ViewModel viewModel = viewPanel.getViewModel();
        // Blank parameters count as none; given ones are trimmed.
        String histViewName = params == null || params.isBlank() ? viewPanel.getViewName() + "_HIST" : params.trim();
        ViewModel histModel = ViewModelGenerators.generateViewModel(ctx, histViewName, true);
        int histNrIndex = histModel.findColumn("HIST_NR");
        // Taken once per instance, so all views of one snapshot share the number of the first
        // history table with HIST_NR. Example: a highest number of 41 gives 42 for every view.
        if (histNr == null && histNrIndex != -1) {
            histNr = nextHistNr(ctx, histModel);
        }
        // For each history column, the source column of the same name, or -1 where the view has
        // none. Those history columns stay unset.
        int[] srcColumns = IntStream.range(0, histModel.getColumnCount())
                .map(column -> viewModel.findColumn(histModel.getColumnName(column))).toArray();
        for (int row : rows) {
            int histRow = histModel.insertRow();
            for (int column = 0; column < srcColumns.length; column++) {
                if (srcColumns[column] != -1) {
                    histModel.setValueAt(viewModel.getValueAt(row, srcColumns[column]), histRow, column);
                }
            }
            TableModels.setValueAtQuietly(histModel, histNr, histRow, "HIST_NR");
            TableModels.setValueAtQuietly(histModel, HIST_TYPE, histRow, "HIST_TYPE");
            TableModels.setValueAtQuietly(histModel, bemerkung, histRow, "HIST_BEMERKUNG");
            TableModels.setValueAtQuietly(histModel, date, histRow, "HIST_DATUM");
            TableModels.setValueAtQuietly(histModel, benutzerNr, histRow, "HIST_BENUTZER_NR");
        }
        histModel.save(false);
        if (details) {
            for (LinkDesc linkDesc : viewPanel.getLinkDescs()) {
                ViewPanel detailPanel = linkDesc.linkedPanel;
                if (detailPanel != null) {
                    // Details take all rows of their model, not the selection. They are called
                    // without parameters, so each uses its own name with _HIST.
                    int[] detailRows = IntStream.range(0, detailPanel.getViewModel().getRowCount()).toArray();
                    hist(detailPanel, detailRows, null, date, benutzerNr, visited, true);
                }
            }
        }
    }

    /**
     * @return the history number after the highest one in the table of the history model
     */
    private static Long nextHistNr(ViewContext ctx, ViewModel histModel) throws Exception {
        AccessDesc[] accessDescs = histModel.getAccessDescs();
        if (accessDescs.length == 0) {
            throw new IllegalStateException("history view " + histModel.getName() + " has no table");
        }
        // The table is qualified by its schema only when one is set.
        String table = accessDescs[0].getDbSchema() != null
                ? accessDescs[0].getDbSchema() + '.' + accessDescs[0].getDbTable()
                : accessDescs[0].getDbTable();
        Number max = SqlExecutor.selectOptionalValue(ctx, "select max(HIST_NR) from " + table, Number.class)
                .orElse(null);
        // An empty table gives a null max, so numbering starts at 1.
        return max == null ? 1L : max.longValue() + 1;
    }
}
