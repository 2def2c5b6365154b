/*
 * Plots one or more tag-count profiles as scatter points with overlaid lines, rebinned to a chosen
 * bin count. The constructor aligns all input histograms onto one shared position grid in points.
 * generateHistogram then resamples that grid into bins and can normalise each profile to unit
 * area. It notifies the listeners with the binned values and adds one scatter plot and one line
 * plot per profile, leaving out zero bins. Changing the bin count, toggling Scale or adding a
 * listener rebuilds everything from points. Export writes each scatter plot's points to its own
 * table file.
 */
package gui;

import io.TableFileWriter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import ixvevo.plots.MScanLinePlot;
import ixvevo.plots.MScanScatterPlot;
import ixvevo.plots.MScanTextLabel;

public class ProfileScatterPlot extends PackableScatterPlot {

	private String experimentName;
	private String profileName = null;
	private String imageDir = null;
	private ArrayList<MScanScatterPlot> scatterPlots;
	private ArrayList<MScanLinePlot> fitPlots;
	private ArrayList<ProfileScatterPlotListener> listeners;
	/**
	 * The labels follow histogram order; they are shown as the legend and used in file names.
	 */
	private String[] labels;
	private boolean scale = false;
	/**
	 * This is the number of positions from the smallest offset to the largest end, and it is also
	 * the largest allowed bin count.
	 */
	private int globalLength;
	private int globalMin;
	/**
	 * points[h][p] holds the count at position p + globalMin for profile h, and is zero where that
	 * histogram has no data.
	 */
	private double[][] points;
	private int[] offset;
	private int[] length;
	private static final Color POINT_COLOR = Color.blue;
	private static final Color OUTLIER_COLOR = Color.red;
	private static final Color SELECTED_COLOR = Color.green;
	private boolean fitPlotVisible = false;
	private int bins = 0;
	
	public ProfileScatterPlot(ArrayList<Double>[] histogram, int[] offset,
			String[] labels, String experimentName, String experimentPath,
			String profileName) {
		
		super(750, 500, true);
		
		this.experimentName = experimentName;
		this.profileName = profileName;
		
		// Images go to the directory that holds the experiment file; if resolving it throws, the
		// raw path is used instead.
		if(experimentPath == null)
			imageDir = ".";
		else {
			try {
				imageDir = (new File(experimentPath)).getAbsoluteFile().getParent();
			}
			catch(Exception e) {
				imageDir = experimentPath;
			}
		}

		setImageDir(imageDir);
		
		scatterPlots = new ArrayList<MScanScatterPlot>();
		fitPlots = new ArrayList<MScanLinePlot>();
		listeners = new ArrayList<ProfileScatterPlotListener>();
		
		setZoomable(true, true, true);
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		setCursorCoordinatesVisible(true);
		resetPlottables();

		xAxis.setAutoUpdate(true);
		xAxis.setBoxAxes(true);
		xAxis.setGrid(true);
		xAxis.setLabel("position");
		
		yAxis.setBoxAxes(true);
		yAxis.setAutoUpdate(true);
		yAxis.setGrid(true);
		yAxis.setLabel("# tags");
		
		JMenuItem mItem = new JMenuItem("Export");

		mItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if(scatterPlots.size() <= 0)
					return;
				
				// ask for destination
				JFileChooser chooser = new JFileChooser();
				chooser.setSelectedFile(new File(getFileName(0)));
				chooser.setMultiSelectionEnabled(false);
				chooser.setCurrentDirectory(new File(imageDir));

				if(chooser.showDialog(ProfileScatterPlot.this, "Select")
						!= JFileChooser.APPROVE_OPTION)
					return;
				
				File f = chooser.getSelectedFile();
				
				// Each profile goes to its own file, named by getFileName(i), in the chosen file's
				// directory, so only the directory of the chosen file is used.
				for(int i = 0; i < scatterPlots.size(); i++) {
					double[][] data =
						new double[scatterPlots.get(i).getPlotElements().size()][2];
					
					for(int j = 0; j < scatterPlots.get(i).getPlotElements().size(); j++) {
						data[j][0] = scatterPlots.get(i).getPlotElements().get(j).getPosX();
						data[j][1] = scatterPlots.get(i).getPlotElements().get(j).getPosY();
					}
					
					// When one file fails, the error is logged and the other profiles are still
					// written.
					try {
						TableFileWriter.writeTable(
								f.getParent() + File.separator + getFileName(i), data);
					}
					catch(Exception ex) {
						Logger.writeExceptionLog(ex);
					}
				}
			}
		});
		
		mPopupMenu.add(mItem);
		
		JCheckBoxMenuItem chMItem = new JCheckBoxMenuItem("Scale");
		chMItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The rebuild starts again from the raw points, so toggling back and forth gives
				// no drift.
				scale =
					((JCheckBoxMenuItem)e.getSource()).isSelected();
				
				// recalculate
				generateHistogram(bins);
			}
		});
		mPopupMenu.add(chMItem);
       	
       	this.labels = labels;
       	
       	this.offset = new int[histogram.length];
       	this.length = new int[histogram.length];
       	
       	// histogram must have at least one entry, and offset at least as many entries as
       	// histogram.
       	globalMin = offset[0];
       	// This is the last position profile 0 covers: offset 10 with size 5 covers positions 10 to
       	// 14.
       	int globalMax = histogram[0].size() + offset[0] - 1;
       	
       	for(int h = 1; h < histogram.length; h++) {
       		globalMin = Math.min(globalMin, offset[h]);	
       		globalMax = Math.max(globalMax, histogram[h].size() + offset[h] - 1);	
       	}
       	
       	// With A at offset 10 and size 5 (10 to 14) and B at offset 12 and size 6 (12 to 17):
       	// globalMin is 10, globalMax is 17 and globalLength is 8.
       	globalLength = globalMax - globalMin + 1;
       	
       	points = new double[histogram.length][globalLength];
       	
       	for(int h = 0; h < histogram.length; h++) {
       		this.offset[h] = offset[h];
       		this.length[h] = histogram[h].size();
            // In that example, B's values land at indices 2 to 7 and A's at 0 to 4.
            for(int i = 0; i < histogram[h].size(); i++)
            	points[h][i + offset[h] - globalMin] = histogram[h].get(i);
            // remaining points are automatically 0
       	}

       	// The first view uses one bin per position, so nothing is merged.
       	bins = globalLength;
        
        generateHistogram(bins);
	}

	/**
	 * With more than one plot, the name uses labels[profile] and "common"; otherwise it uses
	 * profileName. Both include the bin count.
	 */
	public String getFileName(int profile) {
		
		if(scatterPlots.size() > 1)
			return
		 		experimentName + "_" + labels[profile] + "_common_profile_bins_" + bins;
		 
		return (experimentName + "_" + profileName + "_profile_bins_" + bins);
	}
	
	/**
	 * The histogram is rebuilt at once, so the new listener receives the current values.
	 */
	public void addListener(ProfileScatterPlotListener listener) {
		listeners.add(listener);
		generateHistogram(bins);
	}

	// distorts information
	// a better way would be to get the width of bin
	// and since frame start point is known, then calculate:
	// - previous bin if starting point belongs to previous one
	// - next bin if end point belongs to next one
	// TODO: if bins count is less than samples count
	private void generateHistogram(int bins) {
		
		// Each call starts over from points and removes the old plots, so repeated calls never add
		// up.
		removePlots();
		setPlotTitle(experimentName);
		setLabels(labels);
		double[][] y = new double[points.length][bins];
		double[] x = new double[bins];
		
		for(int h = 0; h < points.length; h++) {
			// Every row of points has globalLength entries, so each profile gets the same x
			// values.
			x = new double[bins];
			// Each bin takes a fractional number of positions, and a position on a boundary is
			// split. With 8 positions and 3 bins, each bin takes 2.667: positions 0 and 1 go
			// wholly into bin 0, then 0.667 of position 2 goes to bin 0 and 0.333 to bin 1.
			double pointsInBin = 1.0 * points[h].length / (double)bins;
			double pointsLeft = pointsInBin;
			int binIndex = 0;
			
			for(int i = 0; i < points[h].length; i++) {
				
				if(pointsLeft >= 1.0) {
					y[h][binIndex] += points[h][i];
					// x gathers weighted position indices, and dividing by pointsInBin gives the
					// mean index. Bin 0 above gets (0 + 1 + 0.667*2) / 2.667 = 0.875, plus
					// globalMin.
					x[binIndex] += i;
					pointsLeft--;
				}
				
				else {
					y[h][binIndex] += pointsLeft * points[h][i];
					x[binIndex] += pointsLeft * i;
					
					x[binIndex] /= pointsInBin;
					x[binIndex] += globalMin;
					
					binIndex++;
					pointsLeft = 1.0 - pointsLeft;
										
					// The loop stops once the last bin is closed, so rounding leftovers cannot
					// index past the array.
					if(binIndex >= bins)
						break;
					
					y[h][binIndex] += pointsLeft * points[h][i];
					x[binIndex] += pointsLeft * i;
					pointsLeft = pointsInBin - pointsLeft;
				}
			}
			
			// last bin
			if(binIndex < bins) {
				// calculate mean
				x[binIndex] /= pointsInBin;
				// The last bin is finished here only if the loop ended before closing it.
				x[binIndex] += globalMin;
			}
		
			// scale histogram
			if(scale) {
				// The area under the binned curve is found with the trapezoid rule, and each y is
				// divided by it so the area becomes 1; this needs at least two bins.
				if(x.length > 1 && y[h].length > 1) {
					double sum = 0.0;
					for(int s = 0; s < x.length - 1; s++) 
						sum += (y[h][s] + y[h][s + 1])*(x[s + 1] - x[s])/2.0;
					for(int s = 0; s < x.length; s++)
						y[h][s] /= sum;
				}
			}
		}
		
		// Listeners receive every bin, zeros included, before the zero bins are dropped for
		// plotting.
		for(int i = 0; i < listeners.size(); i++)
			listeners.get(i).profileChanged(y);
		
		for(int h = 0; h < y.length; h++) {
		
			// Only nonzero bins are drawn, so the plotted arrays can be shorter than bins.
			int nonZeros = 0;
			for(int j = 0; j < x.length; j++)
				if(y[h][j] != 0)
					nonZeros++;
		
			double[] yplot = new double[nonZeros];
			double[] xplot = new double[nonZeros];
			
			for(int i = 0, j = 0; i < x.length; i++)
				if(y[h][i] != 0) {
					yplot[j] = y[h][i];
					xplot[j] = x[i];
					j++;
				}
			addPlot(xplot, yplot);
		}
	}
	
	public void addPlot(double[] x, double[] y) {
		
		// The scatter plot and line plot of a profile share the same points and are added as a
		// pair.
		MScanScatterPlot scatterPlot = new MScanScatterPlot(this, getScatterPlotType());
		scatterPlot.setPoints(x, y);
		scatterPlot.setSelectable(false);
		scatterPlot.setEdgeColor(Color.black);
		scatterPlots.add(scatterPlot);
		
		MScanLinePlot fitPlot = new MScanLinePlot(this);
		fitPlot.setLineWidth(2.0f);
		fitPlots.add(fitPlot);
		
		addPlottable(scatterPlot, true);
		addPlottable(fitPlot, true);
		fitPlot.setPoints(x, y);
		
		// New line plots follow the current visibility flag, so a rebuild keeps the user's
		// setting.
		fitPlot.setVisible(fitPlotVisible);
		
		// The X range spans the points of every plot added so far.
		updateRanges();
		
		updatePlot();
		
		resetZoomLevel();
		// The image file name always comes from the first profile.
		setImageFile(getFileName(0));
	}
	
	public void removePlots() {
		// Both lists and the plottables are cleared together, so fitPlots.get(i) stays paired with
		// scatterPlots.get(i).
		fitPlots.clear();
		scatterPlots.clear();
		resetPlottables();
	}
	
	public void setLabels(String[] labels) {
		
		if(labels == null)
			return;
	
		// Labels stack downward from y = 35, each placed 5 pixels below the height of the one
		// before it.
		int yPos = 35;
		
		for(int i = 0; i < labels.length; i++) {
			String labelText = labels[i];
			MScanTextLabel label =
				new MScanTextLabel(this, labelText, 0, 0, false, 1);
			
			label.setAlpha(1.0f);
			// Each label takes the next plot color, and the color sequence restarts after the last
			// label.
			label.setTextColor(mPlotColors[mPlotColorIndex]);
			nextPlotColor();

			label.setPosX(15);
			label.setPosY(yPos);
			yPos += label.getRealHeight() + 5;
			addPlottable(label, false);
		}
		
		resetPlotColor();
	}
	
	@Override
	public void setFitPlotVisible(boolean visible) {
		fitPlotVisible = visible;
		
		// fitPlots has the same length as scatterPlots, because addPlot always adds one of each.
		for(int i = 0; i < scatterPlots.size(); i++)
			fitPlots.get(i).setVisible(visible);
			
		updatePlot();
	}
	
	@Override
	public void binsCountChanged(int bins) {
		this.bins = bins;
		generateHistogram(bins);
	}
	
	@Override
	public int getMaxBins() {
		// The most bins possible is one per grid position.
		return globalLength;
	}
}
