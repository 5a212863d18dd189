package xcnf.core.view.column.style;

import java.awt.Color;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Styles the cells of a column row by row.
 */
public interface Styler {

	/**
	 * @return the background of the row's cell, empty for the column's colour
	 */
	Optional<Color> backgroundOf(ViewModel model, int row);

	/**
	 * @return the foreground of the row's cell, empty for the default
	 */
	Optional<Color> foregroundOf(ViewModel model, int row);
}
