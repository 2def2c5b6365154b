package ixvevo.plots;

import java.awt.Color;

/**
 * Default colors of the plot area.
 */
final class MScanPlotAreaDefaults {

	static final Color AXES_COLOR = Color.black;

	static final Color GRID_COLOR = Color.lightGray;

	static final Color BACKGROUND_COLOR = Color.white;

	/**
	 * The colors given to plots in turn
	 */
	static final Color[] PLOT_COLORS = {Color.blue, Color.red, new Color(0, 128, 0), Color.magenta, Color.orange, Color.cyan, Color.darkGray};
}
