/*
 * Compares two profiles keyed by name, turning every key present in both into a point made of its
 * profile1 value and its profile2 value. Points that are equal after conversion to float are
 * merged with a count and handed to XYLociPlot. Below the plot, two labels show MathFun.corr
 * applied to the raw values (as Pearson) and to their averaged ranks (as Spearman).
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

import math.MathFun;

public class XYLociPlotInternalFrame extends JInternalFrame 
{
	private XYLociPlot plot;
	
	public XYLociPlotInternalFrame(String name, String path, String title, HashMap<String, Double> profile1, HashMap<String, Double> profile2, String profile1Name, String profile2Name, boolean loglog)
	{
		super(title, true, true, true, false);
		this.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);
		
		// Points are keyed by name, so a key seen in both loops is stored once, and only keys
		// present in both maps produce a point.
		HashMap<String, double[]> points = new HashMap<String, double[]>();
		Iterator<String> it = profile1.keySet().iterator();
		
		while (it.hasNext()) {
			String key = it.next();

			if (profile2.containsKey(key) && !points.containsKey(key)) {
				double[] point = new double[2];

				point[0] = profile1.get(key).doubleValue();
				point[1] = profile2.get(key).doubleValue();

				points.put(key, point);
			}
		}
		
		it = profile2.keySet().iterator();
		
		while (it.hasNext()) {
			String key = it.next();

			if (profile1.containsKey(key) && !points.containsKey(key)) {
				double[] point = new double[2];

				point[0] = profile1.get(key).doubleValue();
				point[1] = profile2.get(key).doubleValue();

				points.put(key, point);
			}
		}
		
		// x and y keep one entry per shared key, including keys that collapse into the same
		// plotted point, so both correlations count every key.
		double[] x = new double[points.values().size()]; // profile1
		double[] y = new double[points.values().size()]; // profile2
		int index = 0;
		Iterator<double[]> itValues = points.values().iterator();
		HashMap<Point2D, Integer> pointMap = new HashMap<Point2D, Integer>();

		while (itValues.hasNext()) {
			double[] point = itValues.next();

			x[index] = point[0];
			y[index] = point[1];

			// Coordinates are rounded to float before being used as map keys, so values that
			// differ only beyond float precision count as one plotted point.
			Point2D p = new Point2D.Float((float) x[index], (float) y[index]);

			if (pointMap.containsKey(p)) {
				Integer i = pointMap.get(p);
				i++;
				pointMap.put(p, i);
			} else
				pointMap.put(p, 1);

			index++;
		}

		// The plot, at gridy 0, takes all extra space, while the two labels below get weight 0 and
		// keep their natural height.
		this.plot = new XYLociPlot(750, 500, true, path, pointMap, profile1Name, profile2Name, name, loglog);

		this.getContentPane().add(this.plot, c);

		double pearsonCorr = MathFun.corr(x, y);
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		this.getContentPane().add(new JLabel("Pearson correlation:  " + pearsonCorr), c);
		
		double[] xcopy = Arrays.copyOf(x, x.length);
		double[] xranks = new double[x.length];
		
		// Averaged ranks: equal values share the mean of the ranks they take in sorted order. For
		// example, x = 5, 2, 5, 9 gives ranks 2.5, 1, 2.5, 4.
		if (xcopy.length>0) {
			Arrays.sort(xcopy);
			int first = 0;
			HashMap<Double, Double> ranks = new HashMap<Double, Double>(x.length);
			// A run of equal values at sorted positions first to i-1 holds ranks first+1 to i,
			// whose mean is (first+1+i)/2; for a run at positions 1 and 2 that is (1+1+3)/2 = 2.5.
			// Testing i == length first closes the final run without reading past the array.
			for (int i = 1; i <= xcopy.length; i++) {
				if (i == xcopy.length || xcopy[i]!=xcopy[i-1]) {
					ranks.put (xcopy[first], (first + 1 + i) / 2.0);
					first = i;
				}
			}
			for (int i = 0; i < x.length; i++) {
				// Each original value looks up its averaged rank through the map built from its
				// sorted copy.
				xranks[i] = ranks.get(x[i]);
			}
		}
		
		double[] ycopy = Arrays.copyOf(y, y.length);
		double[] yranks = new double[y.length];
		
		if (ycopy.length>0) {
			Arrays.sort(ycopy);
			int first = 0;
			HashMap<Double, Double> ranks = new HashMap<Double, Double>(y.length);
			ranks.clear();
			// Same ranking for the profile2 values, so ties in either profile share averaged ranks
			// before the second correlation is taken.
			for (int i = 1; i <= ycopy.length; i++) {
				if (i == ycopy.length || ycopy[i]!=ycopy[i-1]) {
					ranks.put (ycopy[first], (first + 1 + i) / 2.0);
					first = i;
				}
			}
			for (int i = 0; i < y.length; i++) {
				yranks[i] = ranks.get(y[i]);
			}
		}
		
		double spearmanCorr = MathFun.corr(xranks, yranks);
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		this.getContentPane().add(new JLabel("Spearman correlation: " + spearmanCorr), c);
		
		this.pack();
	}
}
