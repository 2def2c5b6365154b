/*
 * Checks how an axis formats tick labels: a plot area holding one scatter plot is built, its ticks
 * are generated, and each tick label's text is read by reflection in tick order.
 */
package ixvevo.plots;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MScanAxisTest {

	/** A plot area with one scatter plot, as the program's plots build it. */
	static class Area extends MScanPlotArea {
		/**
		 * A 750 by 500 area; resetZoomLevel runs after the scatter plot is added, so it sees the
		 * points.
		 */
		Area(double[] x, double[] y) {
			super(750, 500, true);
			MScanScatterPlot plot = new MScanScatterPlot(this, getScatterPlotType());
			plot.setPoints(x, y);
			addPlottable(plot, true);
			resetZoomLevel();
		}

		@Override
		public void plotImage(Graphics2D g2d) {
			plotAxes(g2d);
			redrawPlottables(g2d);
		}
	}

	/**
	 * Regenerates the ticks first, then reads the private mText of each tick's label.
	 */
	static List<String> tickLabels(MScanAxis axis) throws Exception {
		axis.generateAxisTicks();
		Field text = MScanTextLabel.class.getDeclaredField("mText");
		text.setAccessible(true);
		List<String> labels = new ArrayList<String>();
		for (MScanAxisTick tick : axis.getmTickLabels())
			labels.add((String) text.get(tick.getLabel()));
		return labels;
	}

	/**
	 * A y range up to 0.03 yields ticks 0.0, 0.01 and 0.02 in plain form, while an x range up to
	 * 3000 labels its second tick 1.0E3.
	 */
	@Test
	public void smallTicksGetPlainLabels() throws Exception {
		Area area = new Area(new double[] {0, 10, 20}, new double[] {0, 0.015, 0.03});
		List<String> labels = tickLabels(area.yAxis);
		assertEquals("0.0", labels.get(0));
		assertEquals("0.01", labels.get(1));
		assertEquals("0.02", labels.get(2));
		// Large ticks still take the exponent form.
		assertEquals("1.0E3", tickLabels(new Area(new double[] {0, 1000, 3000}, new double[] {0, 1, 2}).xAxis).get(1));
	}
}
