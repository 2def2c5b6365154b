package gui;

import java.awt.event.ActionEvent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixvevo.plots.MScanPlot;
import ixvevo.plots.MScanPlotArea;
import ixvevo.plots.MScanPlotException;
import ixvevo.plots.MScanPlotListener;
import ixvevo.plots.MScanPlottable;

/**
 * Listens to changes of chromosome scatter plot and to slider changes and updates the state of the plot. Updates plot's state accordingly to slider's state.
 * Whenever the plot's displayed area changes it sets the slider's position accordingly.
 */
class SliderListener implements MScanPlotListener, ChangeListener {

    private JSlider slider;
    private int maxValue;
    private ChromosomeScatterPlot plot;
    private int orientation;

    /**
     * Creates new slider listener.
     * @param slider the slider.
     * @param maxValue the position of the rightmost position of plot's range.
     * @param plot the chromosome scatterplot.
     * @param orientation JSlider.HORIZONTAL or JSlider.VERTICAL.
     */
    public SliderListener(JSlider slider, int maxValue, ChromosomeScatterPlot plot, int orientation) {
        this.slider = slider;
        this.maxValue = maxValue;
        this.plot = plot;
        this.orientation = orientation;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        int min = slider.getValue();
        // HORIZONTAL drives the X range. Any other value drives the Y range.
        if (orientation == JSlider.HORIZONTAL) {
            // The visible width is kept and only the start moves. For example, a range of 100..300
            // with the slider at 150 becomes 150..350.
            int window = (int) (plot.getMaxX() - plot.getMinX());
            plot.setMinX(min);
            plot.setMaxX(min + window);

        } else {
            int window = (int) (plot.getMaxY() - plot.getMinY());
            plot.setMinY(min);
            plot.setMaxY(min + window);
        }
        plot.updatePlot();
    }

    @Override
    public void plotZoomed(MScanPlotArea plotArea) {
        int min;
        int max;
        if (orientation == JSlider.HORIZONTAL) {
            min = (int) plot.getMinX();
            max = (int) plot.getMaxX();

        } else {
            min = (int) plot.getMinY();
            max = (int) plot.getMaxY();

        }
        // The maximum is the full range minus the visible width, so the window cannot run past
        // maxValue. For example, maxValue 1000 with a 200 wide window gives 800. It is set before
        // the value so the new value is not clamped to the old maximum.
        slider.setMaximum(maxValue - (max - min));
        slider.setValue(min);
    }

    @Override
    public void plotResized(MScanPlotArea plotArea) {
    }

    @Override
    public void plotClicked(MScanPlotArea plotArea, MScanPlot plot, MScanPlottable plottable) {
    }

    @Override
    public void plotPopupAction(MScanPlotArea plotArea, ActionEvent evt) {
    }

    @Override
    public void plotError(MScanPlotArea plotArea, MScanPlotException mpe) {
    }
}
