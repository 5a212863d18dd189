package xcnf.core.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Lets the user filter the items of a combo box by typing: the typed text (with a wildcard for
 * any characters) narrows the list to the matching items; Backspace shortens, Escape clears the
 * filter.
 *
 * @param <T> the type of the items
 */
public final class ComboBoxFilterDecorator<T> {

	private final JComboBox<T> comboBox;
	private final Function<T, String> toText;
	private final BiPredicate<T, Pattern> matcher;
	private final Supplier<String> wildcardSupplier;
	private final List<T> originalItems = new ArrayList<>();
	private final StringBuilder filterText = new StringBuilder();
	/**
	 * True while this class swaps the model. updateOriginalItems ignores calls made then, so a
	 * filtered list never becomes the originals.
	 */
	private boolean adjusting;

	private ComboBoxFilterDecorator(JComboBox<T> comboBox, Function<T, String> toText, BiPredicate<T, Pattern> matcher,
			Supplier<String> wildcardSupplier) {
		this.comboBox = comboBox;
		this.toText = toText;
		this.matcher = matcher;
		this.wildcardSupplier = wildcardSupplier;
	}

	/**
	 * Adds filtering to a combo box.
	 *
	 * @param <T> the type of the items
	 * @param comboBox the combo box (with a {@link DefaultComboBoxModel})
	 * @param toText the text of an item
	 * @param matcher tells whether an item matches the filter pattern, {@code null} to find the
	 *            pattern in the item's text
	 * @param wildcardSupplier the wildcard standing for any characters in the typed text
	 * @return the decorator
	 */
	public static <T> ComboBoxFilterDecorator<T> decorate(JComboBox<T> comboBox, Function<T, String> toText,
			BiPredicate<T, Pattern> matcher, Supplier<String> wildcardSupplier) {
		final ComboBoxFilterDecorator<T> decorator = new ComboBoxFilterDecorator<>(comboBox, toText, matcher, wildcardSupplier);
		// The items present now are the full list. Items added later are only filtered after
		// updateOriginalItems.
		decorator.updateOriginalItems();
		comboBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				decorator.keyPressed(event);
			}

			@Override
			public void keyTyped(KeyEvent event) {
				decorator.keyTyped(event);
			}
		});
		comboBox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// Leaving the combo box clears the filter and brings back the full list.
				decorator.resetFilter();
			}
		});
		return decorator;
	}

	/**
	 * Takes the items now in the combo box as the items to filter.
	 */
	public void updateOriginalItems() {
		if (adjusting) {
			return;
		}
		originalItems.clear();
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			originalItems.add(comboBox.getItemAt(i));
		}
		// The filter text is dropped without re-filtering, because the model already holds the new
		// full list.
		filterText.setLength(0);
	}

	/**
	 * @param wildcard the wildcard standing for any characters
	 * @return gives the pattern of the current filter text, {@code null} while there is none
	 */
	public Supplier<Pattern> getFilterTextPatternSupplier(String wildcard) {
		// The pattern is built anew on each call, so it follows the current filter text.
		return () -> filterText.length() == 0 ? null : toPattern(filterText.toString(), wildcard);
	}

	/**
	 * @param text the typed text
	 * @param wildcard the wildcard standing for any characters
	 * @return the pattern finding the text (case ignored)
	 */
	static Pattern toPattern(String text, String wildcard) {
		final StringBuilder regex = new StringBuilder();
		// Without a wildcard the whole text is matched literally.
		if (wildcard == null || wildcard.isEmpty()) {
			regex.append(Pattern.quote(text));
		} else {
			int from = 0;
			// Each wildcard becomes a lazy ".*?" between quoted literal parts. For example, "ab*c"
			// with "*" gives quoted "ab", then ".*?", then quoted "c". Callers use find, so the
			// match is not anchored.
			for (int index = text.indexOf(wildcard); index != -1; index = text.indexOf(wildcard, from)) {
				if (index > from) {
					regex.append(Pattern.quote(text.substring(from, index)));
				}
				regex.append(".*?");
				from = index + wildcard.length();
			}
			if (from < text.length()) {
				regex.append(Pattern.quote(text.substring(from)));
			}
		}
		// Case is ignored for non-ASCII letters too.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	private void keyTyped(KeyEvent event) {
		final char c = event.getKeyChar();
		// Control characters such as Backspace, Escape and Enter don't extend the filter.
		// Backspace and Escape are handled in keyPressed.
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
			return;
		}
		filterText.append(c);
		applyFilter();
		// Consumed, so the combo box's own key selection doesn't act on the typed character.
		event.consume();
	}

	private void keyPressed(KeyEvent event) {
		// Backspace and Escape are consumed only while a filter is active. With no filter they
		// keep their usual effect.
		if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE && filterText.length() > 0) {
			filterText.setLength(filterText.length() - 1);
			applyFilter();
			event.consume();
		} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE && filterText.length() > 0) {
			resetFilter();
			event.consume();
		}
	}

	private void resetFilter() {
		if (filterText.length() > 0) {
			filterText.setLength(0);
			applyFilter();
		}
	}

	private void applyFilter() {
		// Read before the model is replaced, because the new model starts without this selection.
		final Object selected = comboBox.getSelectedItem();
		final Pattern pattern = filterText.length() == 0 ? null : toPattern(filterText.toString(), wildcardSupplier.get());
		final DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
		for (T item : originalItems) {
			// Null items always stay in the list.
			if (pattern == null || item == null || matches(item, pattern)) {
				model.addElement(item);
			}
		}
		adjusting = true;
		try {
			comboBox.setModel(model);
			// The old selection is restored only if it survived the filter.
			if (selected != null && model.getIndexOf(selected) != -1) {
				comboBox.setSelectedItem(selected);
			}
			// The tooltip shows the filter and the number of matches, e.g. "Filter: ab (3
			// Einträge)".
			comboBox.setToolTipText(filterText.length() == 0 ? null
					: "Filter: " + filterText + " (" + countText(model.getSize()) + ")");
		} finally {
			adjusting = false;
		}
		// The popup is opened only while the combo box is on screen.
		if (comboBox.isShowing()) {
			comboBox.showPopup();
		}
	}

	private String countText(int count) {
		// German count text, singular only for exactly 1.
		return count == 1 ? "1 Eintrag" : count + " Einträge";
	}

	private boolean matches(T item, Pattern pattern) {
		// A null text counts as "". The pattern is searched anywhere in the text.
		return matcher != null ? matcher.test(item, pattern) : pattern.matcher(Objects.toString(toText.apply(item), "")).find();
	}
}
