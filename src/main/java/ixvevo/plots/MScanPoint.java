package ixvevo.plots;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A point of a scatter plot, drawn as a circle marker.
 */
public class MScanPoint extends MScanPlottable {

	/**
	 * The radius of the marker in pixels
	 */
	static final int RADIUS = 3;

	/**
	 * The constructor of the MScanPoint class
	 * 
	 * @param plotArea The parent plot area to which the point belongs
	 * @param x The X coordinate of the point
	 * @param y The Y coordinate of the point
	 * @param n The marker type; 0 is a filled circle, the only type
	 */
	public MScanPoint(MScanPlotArea plotArea, double x, double y, int n) {
		super(plotArea, n, true);
		mPosX = x;
		mPosY = y;
		mEdgeColor = null;
	}

	@Override
	public void draw(Graphics2D g2d) {
		draw(g2d, mFaceColor != null ? mFaceColor : g2d.getColor(), mEdgeColor);
	}

	/**
	 * Draws the marker with the given fill and outline colors; a null outline draws none
	 */
	void draw(Graphics2D g2d, Color face, Color edge) {
		int x = (int) Math.round(mPlotArea.getX(mPosX)) - RADIUS;
		int y = (int) Math.round(mPlotArea.getY(mPosY)) - RADIUS;
		g2d.setColor(face);
		g2d.fillOval(x, y, 2 * RADIUS, 2 * RADIUS);
		if (edge != null) {
			g2d.setColor(edge);
			g2d.drawOval(x, y, 2 * RADIUS, 2 * RADIUS);
		}
	}

	@Override
	public boolean contains(double x, double y) {
		return Math.abs(mPlotArea.getX(mPosX) - x) <= RADIUS + 1 && Math.abs(mPlotArea.getY(mPosY) - y) <= RADIUS + 1;
	}
}
