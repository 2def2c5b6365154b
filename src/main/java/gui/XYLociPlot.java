/*
 * Draws one point per distinct coordinate in pointMap and shades each from black towards full red
 * by its count relative to the largest count, optionally on log10 axes. Both axes fit the data
 * automatically, and the image is saved under the parent directory of the given path, or under the
 * current directory when none is given.
 */
package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import ixvevo.plots.MScanPlotArea;
import ixvevo.plots.MScanPoint;
import ixvevo.plots.MScanScatterPlot;

class XYLociPlot extends MScanPlotArea 
{
	private MScanScatterPlot scatterPlot = null;
	private String imageDir = null;
	
	public XYLociPlot(int width, int height, boolean fixed, String imageDir, HashMap<Point2D, Integer> pointMap, String axisXName, String axisYName, String name, boolean loglog)
	{
		super(width, height, fixed);
		
		this.setZoomable(true, true, true);
		this.setImageFile (name + "_XY_plot_" + axisXName + "_" + axisYName);
		this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		this.setCursorCoordinatesVisible(true);
	
		if (imageDir == null) 
			this.imageDir = ".";
		else{
			try{
				File f = new File(imageDir);
				this.imageDir = f.getParent();
			}
			catch(Exception e){
				this.imageDir = imageDir;
			}
		}
		this.setImageDir(this.imageDir);

		this.resetPlottables();
		scatterPlot = new MScanScatterPlot(this, this.getScatterPlotType());

		Iterator<Integer> itCount = pointMap.values().iterator();
		// The largest count scales the colours: with max 4, a point seen twice gets red
		// (int)(2.0/4*255) = 127. When pointMap is empty the drawing loop never runs, so a max of
		// 0 is never divided by.
		int max = 0;
		
		while (itCount.hasNext()) {
			int i = itCount.next().intValue();
			
			if (i > max)
				max = i;
		}

		Iterator<Point2D> it = pointMap.keySet().iterator();
	    while (it.hasNext()) {
			Point2D p = it.next();
			double count = pointMap.get(p).intValue();
			MScanPoint mp;
			// In log-log mode coordinates must be positive, since Math.log10 gives negative
			// infinity for 0.
			if (loglog)
				mp = new MScanPoint(scatterPlot.getPlotArea(), Math.log10(p.getX()), Math.log10(p.getY()), 0);
			else
				mp = new MScanPoint(scatterPlot.getPlotArea(), p.getX(), p.getY(), 0);

			scatterPlot.addPlotElement(mp, true);
			mp.setFaceColor(new Color((int)(count/max*255), 0, 0));
		}
		
		scatterPlot.setSelectable(false);
	    scatterPlot.setEdgeColor (Color.black);
		
		this.addPlottable(scatterPlot, true);
		
		// set axes
		xAxis.setAutoUpdate(true);
		xAxis.setBoxAxes(true);
		xAxis.setGrid(true);
		xAxis.setLabel(axisXName + " #tags");
		yAxis.setBoxAxes(true);
		yAxis.setAutoUpdate(true);
		yAxis.setGrid(true);
		yAxis.setLabel(axisYName + " #tags");
			
		updatePlot();
		resetZoomLevel();
	}

	@Override
	public void plotImage(Graphics2D g2d)
	{
		// Axes are drawn first so the points paint over the grid.
		plotAxes (g2d);
		redrawPlottables(g2d);
	}
}
