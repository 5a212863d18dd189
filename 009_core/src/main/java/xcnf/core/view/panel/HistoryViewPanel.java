package xcnf.core.view.panel;

/**
 * A view panel with history: its panel parameters, after those of the view panel, are the
 * parameters of the history (see {@link SimpleSnapshotHistory}; {@code {class}params} names
 * another {@link SnapshotHistory}, {@code :link} writes the history of the rows of a linked view).
 */
public class HistoryViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private String historyParams;

    @Override
    public void parseParams(final String params) {
        // parseParams4Parents consumes the parameters of the view panel; whatever it returns
        // belongs to the history.
        String rest = parseParams4Parents(params);
        // A missing or blank rest means no history parameters, so callers only need to test for
        // null.
        historyParams = rest == null || rest.isBlank() ? null : rest.trim();
    }

    /**
     * @return the parameters of the history, null if there are none
     */
    public String getHistoryParams() {
        return historyParams;
    }
}
