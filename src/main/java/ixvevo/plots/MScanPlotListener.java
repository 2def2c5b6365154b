package ixvevo.plots;

import java.awt.event.ActionEvent;

/**
 * Listener of the events of a plot area.
 */
public interface MScanPlotListener {

	/**
	 * Called after the visible ranges were zoomed or reset
	 */
	void plotZoomed(MScanPlotArea plotArea);

	/**
	 * Called after the plot area was resized
	 */
	void plotResized(MScanPlotArea plotArea);

	/**
	 * Called when an element of a selectable plot was clicked
	 */
	void plotClicked(MScanPlotArea plotArea, MScanPlot plot, MScanPlottable plottable);

	/**
	 * Called after an item of the plot area's popup menu has run
	 */
	void plotPopupAction(MScanPlotArea plotArea, ActionEvent evt);

	/**
	 * Called when the plot cannot be drawn or saved
	 */
	void plotError(MScanPlotArea plotArea, MScanPlotException mpe);
}
