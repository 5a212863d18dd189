package xcnf.core.view.column;

/**
 * Marks a selector whose condition is not part of the view's where clause; the program evaluates
 * such selectors itself.
 */
public interface SpecialSelectorDesc {
}
