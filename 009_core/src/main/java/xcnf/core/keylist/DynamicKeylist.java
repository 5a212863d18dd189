package xcnf.core.keylist;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Keylist whose entries depend on a row of another model: the query parameters of the keylist
 * view that are named like columns of that model take the row's values, and the keylist is
 * loaded again whenever the row changes.
 */
public final class DynamicKeylist<K, V> extends ExternalKeylist<K, V> {

	private ViewModel listenedModel;

	private TableModelListener listener;

	public DynamicKeylist(final ViewContext viewContext, final String keylistName, final FilterModel model,
			final String keyColumn, final String valueColumn, final String validColumn) {
		// No where term: the rows are narrowed only by the parameters doRebuild sets.
		super(viewContext, keylistName, model, keyColumn, valueColumn, validColumn, null);
	}

	/**
	 * Loads the entries of the dynamic keylist for a row of the source model.
	 *
	 * @param source      the model of the edited rows
	 * @param row         the edited row
	 * @param keylist     the dynamic keylist to load
	 * @param baseKeylist the keylist the dynamic one is derived from
	 */
	public static void doRebuild(final ViewModel source, final int row, final DynamicKeylist<?, ?> keylist,
			final Keylist<?, ?> baseKeylist) {
		final ViewModel keylistModel = keylist.getModel();
		// For a row outside the source the parameters keep their former values, yet the keylist is
		// still reloaded.
		if (row >= 0 && row < source.getRowCount()) {
			for (String name : keylistModel.getVariableMapSupplier().get().keySet()) {
				final int column = source.findColumn(name);
				// Parameters with no column of that name in the source keep their values.
				if (column != -1) {
					keylistModel.putParameterValue(name, source.getValueAt(row, column));
				}
			}
		}
		try {
			keylist.reload();
		} catch (Exception failure) {
			// Wrapped unchecked because this also runs inside a table listener.
			throw new IllegalStateException("can't rebuild keylist " + baseKeylist.getKeylistName(), failure);
		}
	}

	/**
	 * Loads the keylist again whenever the row of the source model changes; a former source is
	 * no longer listened to.
	 */
	public void setListen(final Keylist<?, ?> baseKeylist, final ViewModel source, final int row) {
		if (listenedModel != null) {
			// Only one source is listened to; the former listener is removed before the new one is
			// made.
			listenedModel.removeTableModelListener(listener);
		}
		listenedModel = source;
		// The row is fixed when the listener is made.
		listener = (TableModelEvent event) -> {
			// HEADER_ROW marks a structure change and always reloads; otherwise only a change
			// covering the row does.
			if (event.getFirstRow() == TableModelEvent.HEADER_ROW
					|| (event.getFirstRow() <= row && row <= event.getLastRow())) {
				doRebuild(source, row, this, baseKeylist);
			}
		};
		source.addTableModelListener(listener);
	}
}
