/*
 * Builds binned scatter curves, one per profile, from paired x and y arrays and shows them in a
 * zoomable plot area with optional line overlays. The constructor passes each x series to
 * Sort.indexedHeapSort with an index array and reorders the matching y series by that array. It
 * then calls generateHistogram with the shortest series length as the bin count. generateHistogram
 * rebuilds every curve from the stored px and py arrays, so a later change through
 * binsCountChanged starts again from the full data. scatterPlots and fitPlots grow in step, one
 * entry per series, and setFitPlotVisible walks fitPlots.
 */
package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;

import math.MathFun;
import math.Sort;

import ixvevo.plots.MScanLinePlot;
import ixvevo.plots.MScanScatterPlot;
import ixvevo.plots.MScanTextLabel;

public class TagHistogramScatterPlot extends PackableScatterPlot 
{
	private String 					imageDir = null;
	private static final Color 		POINT_COLOR		= Color.blue;
	private static final Color 		OUTLIER_COLOR	= Color.red;
	private static final Color 		SELECTED_COLOR	= Color.green;
	/**
	 * Read by addPlot for each new line overlay, so curves rebuilt later keep the current
	 * visibility.
	 */
	private boolean		fitPlotVisible = false;

	private double[][] px;
	private double[][] py;

	private ArrayList<MScanScatterPlot> scatterPlots = null;
	private ArrayList<MScanLinePlot> fitPlots = null;
	private String [] labels = null;
	
	private String experimentName;
	
	private boolean setRange;
	private int minX;
	private int maxX;
	private boolean scale;

	// constructors
	public TagHistogramScatterPlot(String ID, int loci_len, String experimentPath, String experimentName, String [] profileNames, double[][] x, double[][] y, String axisXName, String axisYName, String title, boolean setRange, int minX, int maxX, boolean scale)
	{
		super (750, 500, true);
			
		this.setZoomable(true, true, true);
		this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		this.setCursorCoordinatesVisible(true);
		this.experimentName = experimentName;
		this.scale = scale;
		
		
		// Images are saved in the parent directory of experimentPath, or in the current directory
		// when no path is given.
		if (experimentPath == null) imageDir = ".";
		else{
			try{
				File f = new File(experimentPath);
				imageDir = f.getParent();
			}
			catch(Exception e){
				imageDir = experimentPath;
			}
		}
		
		this.setImageDir(imageDir);
		this.setRange = setRange;
		this.minX = minX;
		this.maxX = maxX;
		
		scatterPlots = new ArrayList<MScanScatterPlot>();
		fitPlots = new ArrayList<MScanLinePlot>();
		
		String name;
		// With one profile the file name uses that profile and labels stays null, so setLabels
		// later adds nothing; with several, the name becomes "common" and the names are kept for
		// the legend.
		if (profileNames.length == 1)
			name = profileNames[0];
		else {
			name ="common";
			labels = profileNames;
		}
			
		// For example, experimentName "exp", name "common", ID "A" and loci_len 30 give the file
		// name exp_common_A_len_30.
		if (loci_len > 0) this.setImageFile (experimentName + "_" + name + "_" + ID + "_len_" + loci_len);
		else this.setImageFile (experimentName + "_" + name + "_" + ID);
		
		resetPlottables();
		setPlotTitle(title);
	
		int yPos = 35;
		// Legend entries are stacked from y = 35, each placed its own height plus 5 pixels below
		// the previous one, and each takes the next colour of the cycle that resetPlotColor
		// rewinds afterwards.
		if (profileNames.length > 1){
			for (int i = 0; i < profileNames.length; i++){
				String labelText = profileNames[i];
			
				MScanTextLabel label = new MScanTextLabel (this, labelText, 0, 0, false, 1);
				label.setAlpha(1.0f);
				label.setTextColor (mPlotColors[mPlotColorIndex]);
				nextPlotColor();
				label.setPosX (15);
				label.setPosY (yPos);
				yPos += label.getRealHeight() + 5;
				addPlottable (label, false);
			}
			resetPlotColor();
		}

		this.px = x;
		this.py = y;
		
		// py[i] is replaced in the caller's outer array, since py is that same array, and
		// generateHistogram groups points by array position, so the order left here decides which
		// points share a bin.
		for (int i = 0; i < px.length; i++) {
			int index[] = MathFun.setRange(0, px[i].length);
			Sort.indexedHeapSort(px[i], index);
			py[i] = MathFun.reorder(py[i], index, false);
		}

		if (profileNames.length > 1) resetPlotColor();
		
		// set axes
		xAxis.setAutoUpdate(false);
		xAxis.setBoxAxes(true);
		xAxis.setGrid(true);
		xAxis.setLabel(axisXName);
		yAxis.setBoxAxes(true);
		yAxis.setAutoUpdate(true);
		yAxis.setGrid(true);
		yAxis.setLabel(axisYName);
		
		// The bin count starts at the shortest series length, so every series has at least one
		// point per bin; px must hold at least one series.
		int maxBins = px[0].length;
		for (int i = 1; i < px.length; i++) {
			maxBins = Math.min (px[i].length, maxBins);
		}
		generateHistogram (maxBins);
		
		setFitPlotVisible (fitPlotVisible);
	}
	

	// public methods
	@Override
	public void setFitPlotVisible (boolean visible)
	{
		fitPlotVisible = visible;
		
		for (int i = 0; i < fitPlots.size(); i++){
			fitPlots.get(i).setVisible(visible);
		}

		updatePlot();
	}
	
	@Override
	public void binsCountChanged(int bins){
		generateHistogram(bins);
	}
	
		
	/**
	 * Each series of n points is cut into bins of n/bins points, and a point is split by weight
	 * across two bins when a boundary falls inside it. For n = 5 and bins = 2, bin 0 gets points 0
	 * and 1 plus half of point 2, and bin 1 gets the other half plus points 3 and 4. The x sums
	 * are divided by 2.5 to give the mean x, while y stays a weighted sum.
	 */
	private void generateHistogram(int bins)
	{
		removePlots();
		setPlotTitle(experimentName);
		setLabels(labels);
		for (int h = 0; h < py.length; h++) {
			double[] x = new double[bins];
			double[] y = new double[bins];
			
			double pointsInBin = 1.0*py[h].length/bins;
			double pointsLeft = pointsInBin;
			int binIndex = 0;
			for (int i = 0; i < py[h].length; i++) {
				if (pointsLeft>=1.0) {
					y[binIndex] += py[h][i];
					x[binIndex] += px[h][i];
					pointsLeft -= 1.0;
				} else {
					y[binIndex] += pointsLeft * py[h][i];
					x[binIndex] += pointsLeft * px[h][i];
					binIndex++;
					// remaining fraction of the point goes to the next bin
					pointsLeft = 1.0-pointsLeft;
					// Rounding can leave a fraction that would carry past the last bin; it is
					// dropped here instead of being written beyond the array.
					if (binIndex>=bins) { break; }
					// split point
					y[binIndex] += pointsLeft * py[h][i];
					x[binIndex] += pointsLeft * px[h][i];
					pointsLeft = pointsInBin - pointsLeft;
				}
			}
			// mean value of x in each bin is used
			for (int i = 0; i < bins; i++) {
				x[i] /= pointsInBin;
			}
			
			// An interval to integrate exists only with at least two bins; afterwards the
			// trapezoid area under the curve is 1.
			if (scale && x.length>1) {
				// normalize to an area of 1
				double sum = 0.0;
				for (int i = 0; i < x.length-1; i++) {
					// integrate by trapezoid rule
					sum += (y[i]+y[i+1])*(x[i+1]-x[i])/2.0;
				}
				for (int i = 0; i < x.length; i++) {
					y[i] = y[i]/sum;
				}
			}
			
			addPlot(x, y);
		}
	}
	
	/**
	 * Each series gets a scatter plot and a line plot over the same points, appended to
	 * scatterPlots and fitPlots together so the two lists stay index-aligned.
	 */
	public void addPlot(double[] x, double[] y)
	{ 
		MScanScatterPlot scatterPlot = new MScanScatterPlot(this, getScatterPlotType());
		scatterPlot.setPoints(x, y);
		scatterPlot.setSelectable(false);
	    scatterPlot.setEdgeColor (Color.black);
		
		scatterPlots.add(scatterPlot);
	    
		MScanLinePlot fitPlot =  new MScanLinePlot(this);
		fitPlot.setLineWidth(2);
		fitPlots.add(fitPlot);

	 	addPlottable(scatterPlot, false);
	 	addPlottable(fitPlot, false);
	 	
   		fitPlot.setPoints(x, y);
   		fitPlot.setVisible(fitPlotVisible);

		updateRanges();
		
		updatePlot();
		resetZoomLevel();
		
		// After the zoom is reset, a fixed range replaces the automatic x range when the
		// constructor was given setRange.
		if (setRange) setRangeX(minX, maxX); else updateRanges();
		updatePlot();
	}
	
	public void removePlots() 
	{
		// Both lists are cleared before resetPlottables, so setFitPlotVisible no longer reaches
		// the overlays of removed curves.
		fitPlots.clear();
		scatterPlots.clear();
		resetPlottables();
	}
	
	
	public void setLabels(String[] labels)
	{
		if (labels == null) return;
		int yPos = 35;
		for (int i = 0; i < labels.length; i++){
			String labelText = labels[i];
		
			MScanTextLabel label = new MScanTextLabel (this, labelText, 0, 0, false, 1);
			label.setAlpha(1.0f);
			label.setTextColor (mPlotColors[mPlotColorIndex]);
			nextPlotColor();
			label.setPosX (15);
			label.setPosY (yPos);
			yPos += label.getRealHeight() + 5;
			addPlottable (label, false);
		}
		resetPlotColor();
	}
	
	@Override
	public int getMaxBins() {
		// Same minimum as the constructor's starting bin count: the length of the shortest x
		// series.
		int maxBins = px[0].length;
		for (int i = 1; i < px.length; i++) {
			maxBins = Math.min (px[i].length, maxBins);
		}
		return maxBins;
	}
}
