package xcnf.core.keylist;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.query.Condition;

/**
 * Keylist whose entries are the rows of a view, loaded with an optional where term. The key,
 * value and valid columns are named; without names the first column is the key and the second the
 * value.
 */
public sealed class ExternalKeylist<K, V> extends AbstractKeylist<K, V> permits DynamicKeylist {

	private final ViewContext viewContext;

	private final String whereTerm;

	public ExternalKeylist(final ViewContext viewContext, final String keylistName, final FilterModel model,
			final String keyColumn, final String valueColumn, final String validColumn, final String whereTerm) {
		super(keylistName);
		this.viewContext = viewContext;
		this.whereTerm = whereTerm;
		this.keylistDataModel = model;
		// Named columns are resolved now, so an unknown name fails on construction, not on load.
		this.keyIndex = keyColumn == null ? 0 : columnIndexOf(model, keyColumn);
		this.valueIndex = valueColumn == null ? 1 : columnIndexOf(model, valueColumn);
		// -1 means no valid column, and init then adds no valid selector.
		this.validIndex = validColumn == null ? -1 : columnIndexOf(model, validColumn);
	}

	private static int columnIndexOf(final FilterModel model, final String columnName) {
		final int index = model.findColumn(columnName);
		if (index == -1) {
			throw new IllegalArgumentException("keylist view " + model.getName() + " has no column " + columnName);
		}
		return index;
	}

	protected final ViewContext getViewContext() {
		return viewContext;
	}

	/**
	 * Loads the rows of the view.
	 */
	@Override
	public void load() {
		try {
			// A blank where term loads all rows, the same as none.
			keylistDataModel.refresh(whereTerm == null || whereTerm.isBlank() ? Condition.of() : Condition.of(whereTerm));
		} catch (IOException failure) {
			// Wrapped unchecked because load() declares no exceptions.
			throw new IllegalStateException("can't load keylist " + getKeylistName(), failure);
		}
	}
}
