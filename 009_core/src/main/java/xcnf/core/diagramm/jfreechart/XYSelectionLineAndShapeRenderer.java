/*
 * Draws XY line-and-shape charts in which items that a KurvenSource dataset reports as selected
 * get the selection shape. In edit mode, items it reports as modified also show their item label.
 * drawItem stores the dataset being painted in mDataset before handing over to the superclass, and
 * getItemShape and isItemLabelVisible read that field, so they answer for the most recently drawn
 * dataset. A dataset that is not a KurvenSource clears the field, which leaves the series shape
 * and the series label setting in effect.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class XYSelectionLineAndShapeRenderer extends XYLineAndShapeRenderer {
	private static final long serialVersionUID = 1L;

	private Shape mSelectionShape;
	/**
	 * Set only by drawItem and null until the first item is drawn, so before that every item uses
	 * its series shape.
	 */
	private KurvenSource mDataset;
	private boolean mIsInEditMode;
	
	public XYSelectionLineAndShapeRenderer() {
		super();
	}

	public XYSelectionLineAndShapeRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
	}
	
	public void setSelectionShape(Shape selectionShape) {
		mSelectionShape = selectionShape;
	}

	public Shape getSelectionShape() {
		return mSelectionShape;
	}

	public void setIsInEditMode(boolean isInEditMode) {
		mIsInEditMode = isInEditMode;
	}
	
	public boolean isInEditMode() {
		return mIsInEditMode;
	}
	
	public Shape getItemShape(int row, int column) {
		if (mDataset != null && mDataset.isSelected(row, column)) {
			return getSelectionShape();
		}
		return lookupSeriesShape(row);
	}
	
	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
			PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
			XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
		// Must be assigned before super.drawItem so that the shape and label lookups made while
		// drawing this item see this dataset rather than the previous one.
		mDataset = dataset instanceof KurvenSource ? (KurvenSource) dataset : null;
		super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series,
				item, crosshairState, pass);
	}

	public boolean isItemLabelVisible(int series, int item) {
		// A modified item shows its label only in edit mode; otherwise the series setting decides,
		// so edit mode can add labels but never hide them.
		return (mIsInEditMode && mDataset != null && mDataset.isModified(series, item))
				|| isSeriesItemLabelsVisible(series);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof XYSelectionLineAndShapeRenderer && super.equals(obj)) {
			XYSelectionLineAndShapeRenderer that = (XYSelectionLineAndShapeRenderer) obj;
			// The cached dataset takes part in equality, so two renderers with equal settings
			// compare unequal after drawing different datasets.
			return Objects.equals(mSelectionShape, that.mSelectionShape) &&
					Objects.equals(mDataset, that.mDataset) && mIsInEditMode == that.mIsInEditMode;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + Objects.hashCode(mSelectionShape);
		result = 31 * result + Objects.hashCode(mDataset);
		result = 31 * result + (mIsInEditMode ? 1 : 0);
		return result;
	}
	
}
