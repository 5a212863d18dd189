/*
 * String column tied to a keylist by name. parseParams stores the whole parseClasses result as
 * that name. getRenderer builds an OrderedChoiceRenderer from the keylist on first call and caches
 * it. If the lookup throws NoSuchElementException, the error is reported through Global.err and
 * the previously set renderer is returned, possibly null, with the next call trying again.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.OrderedChoiceRenderer;
import xcnf.core.view.form.pane.MaskField;

public class ColumnDescOrderedChoice extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	private String keylistName;

	public ColumnDescOrderedChoice() {
		super();
	}

	@Override
	public void parseParams() {
		keylistName = parseClasses();
	}

	@Override
	public MaskField createDataField() {
		return new LovField();
	}

	@Override
	public CellRenderer getRenderer() {
		CellRenderer cellRenderer = getCellRenderer();
		if (cellRenderer != null) {
			return cellRenderer;
		}
		try {
			OrderedChoiceRenderer renderer = new OrderedChoiceRenderer();
			renderer.init(ViewContexts.getKeylist(getViewContext(), keylistName));
			setCellRenderer(renderer);
		} catch (NoSuchElementException exc) {
			Global.err(getViewContext(), "can't get keylist: " + keylistName, exc);
		}
		return getCellRenderer();
	}

	@Override
	public Object loadValue(Object value) {
		if (value == null) {
			return null;
		}
		// Numbers are stored as the text of their long value, so 3.0 and 3.7 both become "3".
		if (value instanceof Number numberValue) {
			return Long.toString(numberValue.longValue());
		}
		return value.toString();
	}
}
