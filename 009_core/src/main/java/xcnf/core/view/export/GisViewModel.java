package xcnf.core.view.export;

import java.awt.Color;

/**
 * A target model of an export that also keeps the colours and alignment of the exported cells.
 */
public interface GisViewModel {

    void setFgColor(Color color, int row, int column);

    void setTableColor(Color color, int row, int column);

    /**
     * @param alignment the Swing alignment
     */
    void setAlignment(int alignment, int column);
}
