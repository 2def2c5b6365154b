package ixvevo.plots;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Base class of everything drawn in a plot area: axes, plots, their points and lines, and text
 * labels.
 * 
 * @see ixvevo.plots.MScanPlotArea
 */
public abstract class MScanPlottable {

	/**
	 * The plot area the plottable is drawn in
	 */
	protected MScanPlotArea mPlotArea;

	/**
	 * Position: data coordinates for points, pixel coordinates for text labels
	 */
	protected double mPosX = 0;

	protected double mPosY = 0;

	protected boolean mVisible = true;

	/**
	 * Fill color; null means the color of the owning plot
	 */
	protected Color mFaceColor = null;

	/**
	 * Outline color; null means no outline
	 */
	protected Color mEdgeColor = Color.black;

	protected String mId = null;

	protected boolean mSelectable = false;

	/**
	 * Whether the plottable's data bounds count in the ranges of the plot area
	 */
	protected boolean mHasBounds;

	/**
	 * Initial capacity for the plottable's elements
	 */
	protected int mCapacity;

	/**
	 * The constructor of the MScanPlottable class
	 * 
	 * @param plotArea The parent plot area to which the plottable belongs
	 * @param n The initial capacity for the plottable's elements
	 * @param hasBounds Whether the data bounds of the plottable count in the plot ranges
	 */
	public MScanPlottable(MScanPlotArea plotArea, int n, boolean hasBounds) {
		mPlotArea = plotArea;
		mCapacity = n;
		mHasBounds = hasBounds;
	}

	public abstract void draw(Graphics2D g2d);

	/**
	 * The data bounds; a plottable that is a single point is bounded by its position
	 */
	public double getMinX() {
		return mPosX;
	}

	public double getMaxX() {
		return mPosX;
	}

	public double getMinY() {
		return mPosY;
	}

	public double getMaxY() {
		return mPosY;
	}

	/**
	 * Whether the point at the given pixel coordinates lies on the plottable
	 */
	public abstract boolean contains(double x, double y);

	public double getPosX() {
		return mPosX;
	}

	public double getPosY() {
		return mPosY;
	}

	public void setPosX(double x) {
		mPosX = x;
	}

	public void setPosY(double y) {
		mPosY = y;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public MScanPlotArea getPlotArea() {
		return mPlotArea;
	}

	public void setFaceColor(Color color) {
		mFaceColor = color;
	}

	public void setEdgeColor(Color color) {
		mEdgeColor = color;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}
}
