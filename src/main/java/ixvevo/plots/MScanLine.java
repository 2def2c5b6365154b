/*
 * A straight segment between two data points, kept in data coordinates and mapped to pixels
 * through the plot area at each draw and hit test; its bounds are the min and max of its two ends.
 */
package ixvevo.plots;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * A line segment between two data points, drawn with the color and stroke its plot sets.
 */
class MScanLine extends MScanPlottable {

	private double mX1, mY1, mX2, mY2;

	MScanLine(MScanPlotArea plotArea, double x1, double y1, double x2, double y2) {
		super(plotArea, 2, true);
		mX1 = x1;
		mY1 = y1;
		mX2 = x2;
		mY2 = y2;
		mPosX = x1;
		mPosY = y1;
	}

	@Override
	public void draw(Graphics2D g2d) {
		g2d.draw(new Line2D.Double(mPlotArea.getX(mX1), mPlotArea.getY(mY1), mPlotArea.getX(mX2), mPlotArea.getY(mY2)));
	}

	@Override
	public double getMinX() {
		return Math.min(mX1, mX2);
	}

	@Override
	public double getMaxX() {
		return Math.max(mX1, mX2);
	}

	@Override
	public double getMinY() {
		return Math.min(mY1, mY2);
	}

	@Override
	public double getMaxY() {
		return Math.max(mY1, mY2);
	}

	@Override
	public boolean contains(double x, double y) {
		// A click within 3 pixels of the segment counts as a hit.
		return Line2D.ptSegDist(mPlotArea.getX(mX1), mPlotArea.getY(mY1), mPlotArea.getX(mX2), mPlotArea.getY(mY2), x, y) <= 3;
	}
}
