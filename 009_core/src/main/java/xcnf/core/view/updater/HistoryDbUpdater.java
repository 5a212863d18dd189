/*
 * Before a store, copies the current database state of rows into a history table named after the
 * source table plus _HIST. It copies each deleted row, and each existing row with a modified
 * column whose writeable level exceeds 1. Each copy is one insert ... select statement. Its select
 * list starts with a timestamp literal, the current user id and a DEL or UPD marker, followed by
 * all columns of the source row. The history table therefore needs those three leading columns and
 * then the source columns in the same order. SQL errors are wrapped in an UpdaterException.
 */
package xcnf.core.view.updater;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.value.generator.CurrentTimeGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * DB-Updater für eine Änderungshistorie
 * 
 */
public final class HistoryDbUpdater extends UpdaterAdapter {
	private String srcTable;
	private CurrentTimeGenerator tg;
	private ColumnDescDate dateCd;

	@Override
	public void updateBeforeStore(ViewModel model) throws UpdaterException {
		// Recomputed on every call from the first access descriptor, schema-qualified when a
		// schema is set; the helpers read this field, so it must be set before they run.
		srcTable = getSrcTable(model);
		try {
			// Deletions are copied first, using positions in the deleted-flags array as the row
			// index for the key condition.
			histDelete(model);
			int c = model.getColumnCount();
		    int r = model.getRowCount();
		    for (int ri = 0; ri < r; ri++) {
		    	if (!model.isNew(ri)) {
		    		for (int ci = 0; ci < c; ci++) {
		    			if (model.getColumnDesc(ci).writeable > 1 && model.isModified(ri, ci)) {
		    				histUpdate(model, ri);
		    				// Only one history row is written per changed row, however many of its
		    				// columns changed.
		    				break;
		    			}
		    		}
		    	}
		    }
		} catch(SQLException exc) {
			throw new UpdaterException(exc, true);
		}
	}
	
	private static String getSrcTable(ViewModel model) {
		AccessDesc[] acessDescs = model.getAccessDescs();
		return acessDescs[0].getDbSchema() != null ? acessDescs[0].getDbSchema()+'.'+acessDescs[0].getDbTable() : acessDescs[0].getDbTable();
	}
	
	private void histDelete(ViewModel model) throws SQLException {
		boolean[] deleted = model.getDeleted();
		ViewContext ctx = model.getViewContext();
		for (int i = 0; i < deleted.length; i++) {
			if (deleted[i]) {
				StringBuilder insert = new StringBuilder();
				String dstTable = srcTable+"_HIST";
				insert.append("insert into ").append(dstTable).append('\n');
				insert.append(getSelect(model, true));
				insert.append("from ").append(srcTable).append(" where ");
				addKeyWhere(model, i, insert);
				SqlExecutor.executeCmd(ctx, insert.toString());
			}
		}
	}
	
	private String getSelect(ViewModel viewModel, boolean delete) {
		StringBuilder select = new StringBuilder();
		select.append("select ").append(getTime()).append(',');
		select.append(ViewContexts.getUserIdFor(viewModel.getViewContext())).append(",'");
		select.append(delete ? "DEL" : "UPD").append("',");
		select.append(srcTable).append(".* \n");
		return select.toString();
	}
	
	private String getTime() {
		if (tg == null) {
			tg = new CurrentTimeGenerator();
			dateCd = new ColumnDescDate();
		}
		// The timestamp comes from the time generator and is rendered as a SQL literal by the date
		// descriptor; both are created once per updater instance on first use.
		return dateCd.storeValue(tg.makeValue(null, -1, -1, null));
	}
	
	private void histUpdate(ViewModel model, int modelRn) throws SQLException {
		String dstTable = srcTable+"_HIST";
		StringBuilder insert = new StringBuilder();
		insert.append("insert into ").append(dstTable).append('\n');
		insert.append(getSelect(model, false));
		insert.append("from ").append(srcTable).append(" where ");
		// Model row numbers are mapped to value indices before the key condition is built from the
		// stored row values.
		int rowIndex = model.getValueIndex(modelRn);
		addKeyWhere(model, rowIndex, insert);
		SqlExecutor.executeCmd(model.getViewContext(), insert.toString());
	}
	
	private static void addKeyWhere(ViewModel viewModel, int rowIndex, StringBuilder buf) {
		viewModel.getDbi().getKeys(buf, 0, viewModel, rowIndex, false);
	}
}
