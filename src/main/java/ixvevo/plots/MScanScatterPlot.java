package ixvevo.plots;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A scatter plot: one marker per point.
 * 
 * @see ixvevo.plots.MScanPoint
 */
public class MScanScatterPlot extends MScanPlot {

	private int mType;

	private Color mOutliersColor = Color.red;

	private Color mSelectedColor = Color.green;

	/**
	 * Flags of the points drawn in the outliers color; null for none
	 */
	private boolean[] mOutliers = null;

	public MScanScatterPlot(MScanPlotArea plotArea) {
		this(plotArea, plotArea.getScatterPlotType());
	}

	/**
	 * @param plotArea The parent plot area to which the plot belongs
	 * @param type The marker type of the points
	 */
	public MScanScatterPlot(MScanPlotArea plotArea, int type) {
		super(plotArea, 1000);
		mType = type;
	}

	public void setPoints(double[] x, double[] y) {
		setPoints(x, y, null);
	}

	/**
	 * Replaces the points of the plot; null or unequal arrays leave it empty
	 * 
	 * @param x The X coordinates of the points
	 * @param y The Y coordinates of the points
	 * @param outliers Flags of the points drawn in the outliers color, or null
	 */
	public void setPoints(double[] x, double[] y, boolean[] outliers) {
		resetPlotElements();
		mOutliers = outliers;
		if (x == null || y == null || x.length != y.length)
			return;
		for (int i = 0; i < x.length; i++)
			addPlotElement(new MScanPoint(mPlotArea, x[i], y[i], mType), true);
	}

	public void setOutliersColor(Color color) {
		mOutliersColor = color;
	}

	public void setSelectedColor(Color color) {
		mSelectedColor = color;
	}

	@Override
	public void draw(Graphics2D g2d) {
		if (!mVisible)
			return;
		// Markers outside the clip are skipped, so large plots stay cheap to redraw.
		Rectangle clip = g2d.getClipBounds();
		for (int i = 0; i < mPlotElements.size(); i++) {
			MScanPoint p = (MScanPoint) mPlotElements.get(i);
			double x = mPlotArea.getX(p.getPosX());
			double y = mPlotArea.getY(p.getPosY());
			if (!Double.isFinite(x) || !Double.isFinite(y))
				continue;
			if (clip != null && !clip.contains(x, y))
				continue;
			Color face = (mOutliers != null && i < mOutliers.length && mOutliers[i]) ? mOutliersColor
					: (p.mFaceColor != null ? p.mFaceColor : mFaceColor);
			p.draw(g2d, face, mEdgeColor);
		}
	}
}
