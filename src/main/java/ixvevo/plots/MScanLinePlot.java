package ixvevo.plots;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import math.MathFun;
import math.Sort;

/**
 * This class implements the line plot in IxveVo.
 * 
 * @see ixvevo.plots.MScanPlot
 * @see ixvevo.plots.MScanPlotArea
 */
public class MScanLinePlot extends MScanPlot {
	
	/**
	 * The constructor of the MScanLinePlot class which creates a line plot from the given points (sorted by X coordinates).
	 * 
	 * @param plotArea The parent plot area to which the plottable belongs
	 * @param x The X coordinates of the plot points
	 * @param y the Y coordinates of the plot points
	 */
	public MScanLinePlot(MScanPlotArea plotArea, double[] x, double[] y) {
		super(plotArea, 1000);
		mEdgeColor = null;
		// Null arrays, as passed by the empty constructor, simply leave the plot with no elements.
		setPoints(x, y, true);
	}
	
	/**
	 * The constructor of the MScanLinePlot class which creates an empty line plot.
	 * 
	 * @param plotArea The parent plot area to which the plottable belongs
	 */
	public MScanLinePlot(MScanPlotArea plotArea) {
		this(plotArea, null, null);
	}
	
	/**
	 * Sets new points for plotting
	 * 
	 * @param x The X coordinates of the plot points
	 * @param y the Y coordinates of the plot points
	 * @param sort Flag indicating if the points should be sorted (by X coordinates) before setting them
	 */
	public void setPoints(double[] x, double[] y, boolean sort) {
		double[] xSorted = null;
		double[] ySorted = null;
		int[] index = null;
		
		// Null, empty or unequal-length arrays clear the plot instead of raising an error.
		if (x == null || y == null || x.length <= 0 || x.length != y.length) {
			resetPlotElements();
			return;
		}
		
		if (sort == true) {
			// x is copied so that sorting never reorders the caller's array. index starts as the
			// identity order, is permuted along with xSorted, and y then follows the same order.
			xSorted = new double[x.length];
			System.arraycopy(x, 0, xSorted, 0, x.length);
			index = MathFun.setRange(0, x.length);
			Sort.indexedHeapSort(xSorted, index);
			
			ySorted = MathFun.reorder(y, index, false);
		} else {
			// With sort off, the caller's order is used as given, and segments join the points in
			// that order.
			xSorted = x;
			ySorted = y;
		}
		
		setSortedPoints(xSorted, ySorted);
	}
	
	/**
	 * Sets new points for plotting. Points are sorted by X coordinates by default.
	 * 
	 * @param x The X coordinates of the plot points
	 * @param y the Y coordinates of the plot points
	 */
	public void setPoints(double[] x, double[] y) {
		setPoints(x, y, true);
	}
	
	/**
	 * Sets the points for plotting
	 * 
	 * @param points The points to be plotted by the line plot
	 * @param sort Flag indicating if the points should be sorted (by X coordinates) before setting them
	 */
	public void setPoints(Point2D.Double[] points, boolean sort) {
		double[] xSorted = null;
		double[] ySorted = null;
		int i = 0;
		int[] index = null;
		
		if (points == null || points.length <= 0) {
			resetPlotElements();
			return;
		}
		
		// The points are copied into fresh arrays, so sorting never changes the caller's array; a
		// null element throws.
		xSorted = new double[points.length];
		ySorted = new double[points.length];
		
		for (i = 0; i < points.length; i++) {
			xSorted[i] = points[i].x;
			ySorted[i] = points[i].y;
		}
		
		if (sort) {
			index = MathFun.setRange(0, xSorted.length);
			Sort.indexedHeapSort(xSorted, index);
			
			ySorted = MathFun.reorder(ySorted, index, false);
		}
		
		setSortedPoints(xSorted, ySorted);
	}

	/**
	 * Sets the points for plotting. Points are sorted by X coordinates by default.
	 * 
	 * @param points The points to be plotted by the line plot
	 */
	public void setPoints(Point2D.Double[] points) {
		setPoints(points, true);
	}

	/**
	 * Sets the sorted points for plotting
	 * 
	 * @param xSorted The X coordinates of the plot points (sorted)
	 * @param ySorted The Y coordinates of the plot points (sorted)
	 */
	public void setSortedPoints(double[] xSorted, double[] ySorted) {
		if (xSorted == null || ySorted == null ||
			xSorted.length <= 0 || xSorted.length != ySorted.length) {
			resetPlotElements();
			return;
		}
		
		// n points make n-1 segments. A single point leaves an empty list, and the earlier
		// elements are dropped either way.
		mPlotElements = new ArrayList<>(xSorted.length);
		
		for (int i = 1;i < xSorted.length; i++) {
			// Each segment joins two consecutive points. For example, 3 points give segments 0-1
			// and 1-2.
			addPlotElement(new MScanLine(mPlotArea, xSorted[i - 1], ySorted[i - 1], xSorted[i], ySorted[i]), true);
		}
	}
	
	/**
	 * Sets the coefficients of a line that is to be plotted. The coefficients contain a slope and an offset (from the origin) of the line.
	 * 
	 * @param a The slope of the line to be plotted
	 * @param b The offset from the origin of the line to be plotted
	 */
	public void setCoeffs(double a, double b) {
		// The line is y = a*x + b.
		setPoints(getLinePoints(new double[] {a, b}));
	}
	
	/**
	 * Sets the coefficients of a line that is to be plotted. The coefficients contain a slope and an offset (from the origin) of the line.
	 * 
	 * @param coeffs Array containing the coeffs of the line to be plotted, respectively slope and origin offset. Calls always have to contain 2 coeffs
	 */
	public void setCoeffs(double[] coeffs) {
		// Only coeffs[0] (slope) and coeffs[1] (offset) are read.
		setPoints(getLinePoints(coeffs));
	}
	
	/**
	 * Private helper which returns the Point2D.Double pair of bounding points for the line represented by the coeffs. Returned points are limited to the bounds of the plot area where this object is plotted.
	 * 
	 * @param coeffs Array containing the coeffs of the line to be plotted, respectively slope and origin offset. Calls always have to contain 2 coeffs
	 * @return Point2D.Double[]{p1, p2} array with the points constrained to the bounds of the plot area
	 */
	private Point2D.Double[] getLinePoints(double[] coeffs) {
		Point2D.Double[] linePoints = null;
		
		linePoints = new Point2D.Double[2];	

		/*
		 * set 1st point of the line to (mPlotArea.getMinX(), a * mPlotArea.getMinX() + b) and then
		 * limit its y coordinate to minY and maxY 
		 */
		linePoints[0] = new Point2D.Double(mPlotArea.getMinX(), coeffs[0] * mPlotArea.getMinX() + coeffs[1]);
		
		// If y falls outside the Y range, the point moves along the line to where it crosses that
		// bound, at x = (bound - b)/a. A slope of 0 makes that x infinite. The float casts keep
		// only float precision.
		if (linePoints[0].y < mPlotArea.getMinY()) {
			linePoints[0].y = mPlotArea.getMinY();
			linePoints[0].x = (float) ((mPlotArea.getMinY() - coeffs[1]) / coeffs[0]);
		} else if (linePoints[0].y > mPlotArea.getMaxY()) {
			linePoints[0].y = mPlotArea.getMaxY();
			linePoints[0].x = (float) ((mPlotArea.getMaxY() - coeffs[1]) / coeffs[0]);
		}
		
		/**
		 * set 2nd point of the line to (mPlotArea.getMaxX(), (float)(a * mPlotArea.getMaxX() + b)) and then
		 * limit its y coordinate to minY and maxY 
		 */
		linePoints[1] = new Point2D.Double(mPlotArea.getMaxX(), (float) (coeffs[0] * mPlotArea.getMaxX() + coeffs[1]));
		
		// For example, a = 2, b = 0 and x, y in 0..10 give (10, 20), which is clamped to
		// ((10-0)/2, 10) = (5, 10).
		if (linePoints[1].y > mPlotArea.getMaxY()) {
			linePoints[1].y = mPlotArea.getMaxY();
			linePoints[1].x = (float) ((mPlotArea.getMaxY() - coeffs[1]) / coeffs[0]);
		} else if (linePoints[1].y < mPlotArea.getMinY()) {
			linePoints[1].y = mPlotArea.getMinY();
			linePoints[1].x = (float) ((mPlotArea.getMinY() - coeffs[1]) / coeffs[0]);
		}
		
		return linePoints;
	}
}
