package xcnf.core.diagramm;

/**
 * A mask pane that shows diagrams of the selected rows, controlled by a
 * {@link DefaultGraphCmdPanel}.
 */
public interface GraphMaskPane {

    /**
     * Return true to leave out the matching button of the controlling command panel.
     */
    boolean hideSelectionButton();

    boolean hideResetButton();

    boolean hideExtractButton();

    /**
     * Shows the diagrams in a window of their own.
     */
    void pushGraphToFrame();

    void resetZoom();

    /**
     * Zooms to the selected points.
     */
    void zoomToSelection();

    /**
     * @param merge how the diagrams of several rows are combined
     */
    void setMergeGraphs(Multiple merge);
}
