package ixvevo.plots;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A plot: a list of plot elements drawn in one color.
 * 
 * @see ixvevo.plots.MScanPlotArea
 */
public class MScanPlot extends MScanPlottable {

	/**
	 * The elements of the plot, in the order they are drawn
	 */
	protected ArrayList<MScanPlottable> mPlotElements;

	protected float mLineWidth = 1.0f;

	/**
	 * The constructor of the MScanPlot class; the plot takes the current color of the plot area
	 * 
	 * @param plotArea The parent plot area to which the plot belongs
	 * @param n The initial capacity for the plot elements
	 */
	protected MScanPlot(MScanPlotArea plotArea, int n) {
		super(plotArea, n, true);
		mPlotElements = new ArrayList<MScanPlottable>(n);
		mFaceColor = plotArea.mPlotColors[plotArea.mPlotColorIndex];
	}

	protected void resetPlotElements() {
		mPlotElements = new ArrayList<MScanPlottable>(mCapacity);
	}

	/**
	 * Appends an element; the ranges of the plot follow from its elements when they are asked for
	 * 
	 * @param element The element to add
	 * @param update Kept for the callers; the bounds are always computed from the elements
	 */
	public void addPlotElement(MScanPlottable element, boolean update) {
		mPlotElements.add(element);
	}

	public ArrayList<MScanPlottable> getPlotElements() {
		return mPlotElements;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	@Override
	public void draw(Graphics2D g2d) {
		if (!mVisible)
			return;
		g2d.setColor(mFaceColor);
		g2d.setStroke(new BasicStroke(mLineWidth));
		for (int i = 0; i < mPlotElements.size(); i++)
			mPlotElements.get(i).draw(g2d);
	}

	/**
	 * Returns the minimum or maximum of the elements' bounds, skipping values that are not finite
	 */
	private double bound(int which, boolean max) {
		double result = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		for (int i = 0; i < mPlotElements.size(); i++) {
			MScanPlottable e = mPlotElements.get(i);
			double v = (which == 0) ? (max ? e.getMaxX() : e.getMinX()) : (max ? e.getMaxY() : e.getMinY());
			if (Double.isFinite(v))
				result = max ? Math.max(result, v) : Math.min(result, v);
		}
		return result;
	}

	@Override
	public double getMinX() {
		return bound(0, false);
	}

	@Override
	public double getMaxX() {
		return bound(0, true);
	}

	@Override
	public double getMinY() {
		return bound(1, false);
	}

	@Override
	public double getMaxY() {
		return bound(1, true);
	}

	@Override
	public boolean contains(double x, double y) {
		for (int i = 0; i < mPlotElements.size(); i++)
			if (mPlotElements.get(i).contains(x, y))
				return true;
		return false;
	}
}
