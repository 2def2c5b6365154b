package gui;

import java.awt.Graphics2D;

import ixvevo.plots.MScanPlotArea;

/**
 * Abstract scatter plot that adds bin-count and fit-visibility hooks for subclasses to implement.
 */
public abstract class PackableScatterPlot extends MScanPlotArea {
	public PackableScatterPlot(int width, int height, boolean paintBackBuffer) {
		super(width, height, paintBackBuffer);
	}

	public abstract int getMaxBins();
	public abstract void setFitPlotVisible(boolean fit);
	public abstract void binsCountChanged(int newCount);
	
    /**
     * Draws the axes first, then the plotted items on top.
     */
    public void plotImage(Graphics2D g2d) {
        plotAxes(g2d);
        redrawPlottables(g2d);
    }
}
