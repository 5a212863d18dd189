/*
 * Parses the parameters once into two maps from value text to colour, for background and
 * foreground, and returns a styler that looks up a row's value, as its toString text, in those
 * maps. The column is found by name at each lookup, so the styler works on any model that has a
 * column of that name.
 */
package xcnf.core.view.column.style;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Colours the cells of a column by their value. Parameters are entries
 * {@code value=background[/foreground]}, the colours given as "#rrggbb" or by name (see
 * {@link Colors}), e.g. {@code 1=red 2=#00ff00/white}.
 */
public final class ValueColorStylerFactory implements StylerFactory {

	@Override
	public Styler newStylerOf(final String columnName, final String params) {
		final Map<String, Color> backgrounds = new LinkedHashMap<>();
		final Map<String, Color> foregrounds = new LinkedHashMap<>();
		// A null params fails at once; a blank one yields a single empty entry, which the check
		// below rejects.
		for (String entry : Objects.requireNonNull(params, "missing styler parameters").trim().split("\\s+")) {
			final int pos = entry.indexOf('=');
			// pos < 1 also rejects an entry with an empty value, such as "=red".
			if (pos < 1) {
				throw new IllegalArgumentException("invalid styler entry '" + entry + "' of column " + columnName);
			}
			final String value = entry.substring(0, pos);
			// The limit of 2 leaves any further slashes in the foreground part, and "1=/white"
			// sets only a foreground.
			final String[] colours = entry.substring(pos + 1).split("/", 2);
			if (!colours[0].isEmpty()) {
				backgrounds.put(value, Colors.colorOf(colours[0]));
			}
			if (colours.length > 1 && !colours[1].isEmpty()) {
				foregrounds.put(value, Colors.colorOf(colours[1]));
			}
		}
		return new Styler() {

			@Override
			public Optional<Color> backgroundOf(final ViewModel model, final int row) {
				return Optional.ofNullable(backgrounds.get(valueOf(model, row)));
			}

			@Override
			public Optional<Color> foregroundOf(final ViewModel model, final int row) {
				return Optional.ofNullable(foregrounds.get(valueOf(model, row)));
			}

			private String valueOf(final ViewModel model, final int row) {
				final int column = model.findColumn(columnName);
				// A missing column or row gives null, which matches no key, so the Optional is
				// empty.
				if (column == -1 || row < 0 || row >= model.getRowCount()) {
					return null;
				}
				return Objects.toString(model.getValueAt(row, column), null);
			}
		};
	}
}
