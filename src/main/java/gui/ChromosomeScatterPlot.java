package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.ArrayList;

import ixvevo.plots.MScanPlotArea;
import ixvevo.plots.MScanScatterPlot;

@SuppressWarnings("serial")
class ChromosomeScatterPlot extends MScanPlotArea {

	private static final Color POINT_COLOR = Color.blue;
	private static final Color OUTLIER_COLOR = Color.red;
	private static final Color SELECTED_COLOR = Color.green;

	/**
	 * Position types
	 */
	private MScanScatterPlot positions = null;
	private MScanScatterPlot genes = null;

	/************************************************************************
	 * Constructor
	 ***********************************************************************/

	public ChromosomeScatterPlot(int width, int height, boolean fixed, double[] xPosition, double[] yPosition, double[] xGenes, double[] yGenes, ArrayList<String[]> genesId) {
		super(width, height, fixed);

		// set whether plot is zoomable, axes ranges can be manually set and are
		// updated from the data range
		setZoomable(true, true, true);

		// set initial cursor and coordinates display
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		setCursorCoordinatesVisible(true);

		// current directory is the default directory for saving images
		setImageDir(".");

		// at the begining there are no drawable items
		resetPlottables();

		// x-axis settings

		for (int i = 0; i < genesId.size(); i++) {
			// Element 0 of each genesId entry must parse as an integer position, or
			// NumberFormatException is thrown. Element 2 supplies the label text. The kb value
			// uses integer division, so 12345 shows as 12kb.
			xAxis.addLabelValue(Integer.parseInt(genesId.get(i)[0]), genesId.get(i)[2] + " : " + Integer.parseInt(genesId.get(i)[0]) / 1000 + "kb");
		}

		xAxis.setBoxAxes(true);
		xAxis.setGrid(true);
		xAxis.setAutoUpdate(true);
		xAxis.setLabel("gene");

		// y-axis settings
		yAxis.setBoxAxes(true);
		yAxis.setAutoUpdate(true);
		yAxis.setGrid(true);
		yAxis.setLabel("# tags");

		// add positions
		positions = new MScanScatterPlot(this);
		positions.setId("Positions");
		positions.setSelectable(true);
		positions.setFaceColor(POINT_COLOR);
		positions.setEdgeColor(Color.black);
		positions.setOutliersColor(OUTLIER_COLOR);
		positions.setSelectedColor(SELECTED_COLOR);
		positions.setPoints(xPosition, yPosition, null);

		// add genes
		genes = new MScanScatterPlot(this);
		genes.setId("Genes");
		// Only tag points can be selected; gene markers ignore selection.
		genes.setSelectable(false);
		genes.setFaceColor(Color.red);
		genes.setEdgeColor(Color.black);
		genes.setPoints(xGenes, yGenes, null);

		// add positions to plot
		addPlottable(positions, true);
		addPlottable(genes, true);

		// reset axis ranges according to the current range of data
		resetZoomLevel();

		// do the plot (this must be called before the plot panel can be
		// displayed)
		updatePlot();
	}

	/************************************************************************
	 * 
	 * MScanPlotArea overriden methods
	 * 
	 ***********************************************************************/

	/**
	 * Do the plot. This method must provide plotting itself.
	 * 
	 * @param g2d
	 */
	@Override
	public void plotImage(Graphics2D g2d) {
		// Axes are drawn first so the plottables paint on top of them.
		plotAxes(g2d);
		redrawPlottables(g2d);
	}

}
