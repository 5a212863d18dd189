package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.StringJoiner;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

/**
 * Renders a sum of bit keys as the values of the keys it contains, joined by a separator; e.g.
 * with keys A=1, B=2, C=4 the value 5 is shown as "A, C".
 */
public class MultipleChoiceRenderer extends XcnfDefaultRenderer {

	private static final String DEFAULT_SEPARATOR = ", ";

	private Keylist<?, ?> keylist;

	private String keyColumn;

	private String valueColumn;

	private String separator = DEFAULT_SEPARATOR;

	public MultipleChoiceRenderer(final ViewContext viewContext) {
		super(viewContext);
	}

	protected MultipleChoiceRenderer(final MultipleChoiceRenderer original) {
		super(original);
		// The keylist is shared between clones, not copied.
		this.keylist = original.keylist;
		this.keyColumn = original.keyColumn;
		this.valueColumn = original.valueColumn;
		this.separator = original.separator;
	}

	@Override
	public CellRenderer makeClone() {
		return new MultipleChoiceRenderer(this);
	}

	/**
	 * @param keylistName the keylist of the keys
	 * @param keyColumn   the column of the bit keys in the keylist
	 * @param valueColumn the column of the values in the keylist
	 * @param separator   the separator of the values, null for ", "
	 */
	public void init(final String keylistName, final String keyColumn, final String valueColumn,
			final String separator) {
		// The keylist is looked up once here. textOf needs it for numeric values, so init must run
		// before numbers are rendered.
		this.keylist = ViewContexts.getKeylist(getViewContext(), keylistName);
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
		this.separator = separator == null ? DEFAULT_SEPARATOR : separator;
	}

	@Override
	public Component getModelCellRendererComponent(final DataModel model, final Object value, final int row,
			final int column) {
		setText(textOf(value));
		return getLabel();
	}

	/**
	 * @return the values of the keys contained in the sum
	 */
	protected final String textOf(final Object value) {
		// Values that aren't numbers are shown as their own text, and null as empty.
		if (!(value instanceof Number number)) {
			return value == null ? "" : value.toString();
		}
		final long keys = number.longValue();
		final ViewModel model = keylist.getBaseModel();
		// A null column name means the keylist's own key or value column.
		final int keyIndex = keyColumn == null ? keylist.getKeyIndex() : model.findColumn(keyColumn);
		final int valueIndex = valueColumn == null ? keylist.getValueIndex() : model.findColumn(valueColumn);
		final StringJoiner text = new StringJoiner(separator);
		for (int row = 0; row < model.getRowCount(); row++) {
			// Key 0 is skipped because it would match every sum. A key counts only if all its bits
			// are set; for example, sum 7 contains keys 1, 2, 4 and a combined key 3.
			if (model.getValueAt(row, keyIndex) instanceof Number key && key.longValue() != 0
					&& (keys & key.longValue()) == key.longValue()) {
				// Values appear in the keylist's row order, and a null value shows as "null".
				text.add(String.valueOf(model.getValueAt(row, valueIndex)));
			}
		}
		return text.toString();
	}
}
