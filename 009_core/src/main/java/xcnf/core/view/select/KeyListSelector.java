/*
 * Selector whose values come from a keylist. parseParams looks the keylist up by name through the
 * view context, and getRenderer later builds a keylist renderer from it once and reuses it, so
 * parseParams must run before the first getRenderer call.
 */
package xcnf.core.view.select;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;
import xcnf.core.view.form.pane.MaskField;

public final class KeyListSelector extends SelectorDesc {

	private static final long serialVersionUID = 1L;
	private Keylist myKeyList;

	@Override
	public void parseParams(String params) {
		myKeyList = ViewContexts.getKeylist(getViewContext(), params);
	}

	@Override
	protected String getValueSQL() {
		Object selectValue = getSelectValue();
		// A null select value gives an IS NULL test; any other value is appended in its string
		// form, so a value of 42 gives "=42".
		return selectValue == null ? " IS NULL" : ("=" + selectValue);
	}

	@Override
	public CellRenderer getRenderer() {
		if (getCellRenderer() == null) {
			KeylistRenderer<?, ?> renderer = new KeylistRenderer<>(getViewContext());
			renderer.init(myKeyList);
			setCellRenderer(renderer);
		}
		return getCellRenderer();
	}

	@Override
	public MaskField createSelectField() {
		KeylistField keylistField = new KeylistField();
		keylistField.setMultipleEdit(true);
		return keylistField;
	}

}
