package xcnf.core.view.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * The event a view model fires when its rows may have changed in any way, e.g. after rows were
 * removed or the listeners were enabled again; listeners map all rows anew.
 */
public class ViewTableModelEvent extends TableModelEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * An event covering all rows of the model.
	 *
	 * @param source the model whose rows changed
	 */
	public ViewTableModelEvent(TableModel source) {
		// This constructor of TableModelEvent covers rows 0 to Integer.MAX_VALUE and all columns
		// as an update.
		super(source);
	}
}
