package xcnf.core.view;

/**
 * Maps the name of a view to the name of the view that is loaded instead, e.g. to use the views
 * of another application for the same purpose.
 */
@FunctionalInterface
public interface ViewNameModifier {

    /**
     * @param viewName the name of the view.
     * @return the name of the view to be loaded.
     */
    String modifyViewName(String viewName);
}
