/*
 * Filters a table column by letting the user tick several entries of the column's keylist in a
 * checked combo box. setModel picks the keylist and key type from the edit description, fills the
 * combo box and preselects keys given as parameters, while parseParams decides whether the filter
 * starts enabled. Closing the popup or toggling the filter hands the ticked entries to the filter
 * model's selector and re-evaluates. Plain keylist columns match a row whose value equals a ticked
 * key; multiple-choice columns match when the value shares a bit with a ticked key.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.core.keylist.Keylist;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJCheckedComboBox;
import xcnf.core.view.column.ColumnDescComboBoxKeylist;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescKeylistText;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A filter that contains items out of a list. The list gets filled with the
 * entries of the keylist of the column's edit description.
 * <p>
 * Suitable for:
 * </p>
 * <ul>
 * <li>{@link ColumnDescKeylist}</li>
 * <li>{@link ColumnDescKeylistLong}</li>
 * <li>{@link ColumnDescMultipleChoice}</li>
 * <li>{@link ColumnDescMultipleChoiceLong}</li>
 * <li>{@link ColumnDescKeylistDouble}</li>
 * <li>{@link ColumnDescKeylistText}</li>
 * <li>{@link ColumnDescComboBoxKeylist}</li>
 * </ul>
 * <p>
 * Allows for selection of more than one item out of this list.
 * </p>
 */
final class MultipleItemFilter extends AbstractFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * Combo box for selecting multiple items of the keylist.
	 *
	 * @see XJCheckedComboBox
	 */
	private final XJCheckedComboBox<Keylist.Entry<?, ?>> checkedComboBox = new XJCheckedComboBox<>();

	/**
	 * Flag for multiple-choice columns, whose values are matched bitwise.
	 */
	private boolean multipleChoice;

	/**
	 * Constructor.
	 *
	 * @param label
	 *            The label of the box
	 */
	public MultipleItemFilter(final String label) {
		super(label);
	}

	@Override
	public void parseParams(List<Object> params) {
		// Parameters are either none, or one or more keys followed by an enable flag; a single
		// parameter would be a flag with no keys and is rejected.
		if (!params.isEmpty() && params.size() == 1) {
			throw new IllegalArgumentException("Expect either no or more than one parameter.");
		}
		// The last parameter enables the filter unless it is the string "0", and no parameters
		// leave it off. E.g. ["3", "7", "1"] starts enabled, ["3", "0"] starts disabled.
		initControl(!params.isEmpty() && !"0".equals(params.get(params.size() - 1)));
	}

	/**
	 * Nothing to do, since the initial selection comes from the parameters in setModel.
	 */
	@Override
	public void initValue(String initValue) {
	}

	@Override
	protected AbstractSelector addSelector() {
		// The selector kind depends on multipleChoice, which setModel sets, so that flag must be
		// decided before this is called.
		return filterModel.addSelector(
				multipleChoice ? new MultipleItemChoiceSelector(filterModel.getBaseModel(), columnIndex)
						: new MultipleItemSelector(filterModel.getBaseModel(), columnIndex));
	}

	@Override
	public void setModel(final JTable table, final FilterModel filterModel, final EditDesc editDesc,
			final List<Object> params) {
		// INTEGER is the default key type, kept for combo box keylists, plain keylists and int
		// multiple-choice columns; the branches below override it for long, text and double
		// keylists.
		Keylist.KeyType keyType = Keylist.KeyType.INTEGER;
		final Keylist<?, ?> keylist;
		// The first matching instanceof wins, so the order of these checks decides the branch for
		// a description that is an instance of several of these types.
		if (editDesc instanceof ColumnDescComboBoxKeylist<?, ?>) {
			keylist = ((ColumnDescComboBoxKeylist<?, ?>) editDesc).getKeylist();
		} else if (editDesc instanceof ColumnDescKeylistLong) {
			keylist = ((ColumnDescKeylistLong) editDesc).getKeylist();
			keyType = Keylist.KeyType.LONG;
		} else if (editDesc instanceof ColumnDescKeylist) {
			keylist = ((ColumnDescKeylist) editDesc).getKeylist();
		} else if (editDesc instanceof ColumnDescMultipleChoice) {
			keylist = ((ColumnDescMultipleChoice) editDesc).getKeylist();
			multipleChoice = true;
		} else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
			keylist = ((ColumnDescMultipleChoiceLong) editDesc).getKeylist();
			multipleChoice = true;
			keyType = Keylist.KeyType.LONG;
		} else if (editDesc instanceof ColumnDescKeylistText) {
			keylist = ((ColumnDescKeylistText) editDesc).getKeylist();
			keyType = Keylist.KeyType.STRING;
		} else if (editDesc instanceof ColumnDescKeylistDouble) {
			keylist = ((ColumnDescKeylistDouble) editDesc).getKeylist();
			keyType = Keylist.KeyType.DOUBLE;
		} else {
			throw new IllegalArgumentException(String.valueOf(editDesc));
		}
		// The combo box lists every keylist entry, replacing any earlier combo box model.
		checkedComboBox.setModel(new DefaultComboBoxModel<>(Keylist.Entries.from(keylist)));
		// Every parameter but the last (the enable flag) is a key as text, parsed with the key
		// type's mapper, and keys missing from the keylist are dropped. E.g. for a LONG keylist
		// with keys 1 and 2, ["1", "9", "1"] preselects only the entry for 1.
		if (params.size() > 1) {
			final Function<? super String, ? extends Object> mapper = keyType.mapper();
			final List<Object> anyButLastParameter = params.subList(0, params.size() - 1);
			final Stream<?> keys = anyButLastParameter.stream().map(String.class::cast).map(mapper);
			checkedComboBox.setSelectedItems(keys.filter(keylist::containsKey)
					.map(key -> new Keylist.Entry<>(key, keylist.getValue(key))).toArray(Keylist.Entry[]::new));
		}
		super.setModel(table, filterModel, editDesc, params);
		// When the filter starts enabled, the preselection is applied at once rather than waiting
		// for user input.
		if (toggleButton.isSelected()) {
			filterModel.enableSelector(selector, checkedComboBox.getSelectedItems());
			filterModel.evaluate();
		}
	}

	@Override
	protected void initControl(final boolean enabled) {
		toggleButton.setSelected(enabled);
		add(checkedComboBox, BorderLayout.CENTER);

		// Opening the popup only ticks the toggle button; the filter is applied when the popup
		// closes, using the items ticked at that moment.
		checkedComboBox.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				if (!toggleButton.isSelected()) {
					toggleButton.setSelected(true);
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
				filterModel.enableSelector(selector, checkedComboBox.getSelectedItems());
				filterModel.evaluate();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
			}
		});
	}

	@Override
	protected int doToggle() {
		// When switched on, reapplies the ticked items and evaluates against the table's selected
		// model row; when switched off, removes the selector and re-evaluates without it.
		if (toggleButton.isSelected()) {
			filterModel.enableSelector(selector, checkedComboBox.getSelectedItems());
			return filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
		}
		else {
			filterModel.disableSelector(selector);
			return filterModel.evaluate();
		}
	}

	private static class MultipleItemSelector extends AbstractSelector {
		public MultipleItemSelector(final ViewModel filteredModel, final int column) {
			super(filteredModel, column);
		}

		@Override
		protected boolean rowSelected(final Object value) {
			// getVal holds the set of ticked entries passed to enableSelector. Matching uses
			// equals, so an empty set or a null value matches nothing, and keys must have the
			// column's value type, e.g. a Long key 3 does not equal an Integer 3.
			final Set<Keylist.Entry<?, ?>> selectedItems = (Set) getVal();
			return selectedItems.stream().map(Keylist.Entry::getKey).anyMatch(key -> key.equals(value));
		}

		@Override
		protected MultipleItemSelector makeEmptyClone() {
			// The clone copies only model and column, not the ticked items.
			return new MultipleItemSelector(getModel(), getColumnIndex());
		}
	}

	/**
	 * Selector for multiple-choice values: a row matches if its value shares
	 * at least one bit with any selected key.
	 */
	private static class MultipleItemChoiceSelector extends AbstractSelector {
		public MultipleItemChoiceSelector(final ViewModel filteredModel, final int column) {
			super(filteredModel, column);
		}

		@Override
		protected boolean rowSelected(final Object value) {
			// Non-numeric cell values count as 0 and therefore never match. E.g. value 5 (binary
			// 101) matches a ticked key 4 since 4 & 5 = 4, but not key 2 since 2 & 5 = 0.
			final long longValue = value instanceof Number ? ((Number) value).longValue() : 0;
			final Set<Keylist.Entry<?, ?>> selectedItems = (Set) getVal();
			// Keys that are not numbers are skipped, and a key of 0 can never match.
			return selectedItems.stream().map(Keylist.Entry::getKey).filter(Number.class::isInstance)
					.map(Number.class::cast).mapToLong(Number::longValue).anyMatch(key -> (key & longValue) != 0);
		}

		@Override
		protected MultipleItemChoiceSelector makeEmptyClone() {
			return new MultipleItemChoiceSelector(getModel(), getColumnIndex());
		}
	}
}
