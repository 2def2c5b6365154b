/*
 * Builds an internal frame that plots tag counts along a chromosome with gene markers, and adds
 * sliders and a position/window control that pan and zoom the x range. The constructor copies the
 * tag x/y lists into arrays for one point series. It turns each gene position into three points on
 * y = 0 for a second series. Both sliders take their ranges from the plot's axis limits after the
 * plot is built. Each slider is tied to the plot by a SliderListener, which is registered both as
 * the slider's change listener and as a plot listener. The Show button turns the spinner values
 * into an x range, clamps it to the first limits, and applies it to the plot and the horizontal
 * slider.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ChromosomeFigureInternalFrame extends JInternalFrame {

	// tag x and y values
	private ArrayList<Integer> tagx;
	private ArrayList<Double> tagy;
	/**
	 * Gene positions, each drawn as a marker positionLen wide on either side.
	 */
	private ArrayList<Integer> positions;
	private int positionLen;

	// plot
	private ChromosomeScatterPlot plot;

	// horizontal slider
	private JSlider horizontalSlider;
	/**
	 * The plot's x limits at construction; the Show button clamps every requested range to them.
	 */
	private int horizontalMin;
	private int horizontalMax;
	private SliderListener horizontalSliderListener;

	// vertical slider
	private JSlider verticalSlider;
	/**
	 * The plot's y limits at construction; verticalMax is handed to the vertical SliderListener.
	 */
	private int verticalMin;
	private int verticalMax;
	private SliderListener verticalSliderListener;

	// position and window
	private JSpinner positionSpinner;
	/**
	 * positionSpinner holds the centre of the x range to show and windowSpinner its width.
	 */
	private JSpinner windowSpinner;

	public ChromosomeFigureInternalFrame(String name, String chromosome, ArrayList<Integer> tagx, ArrayList<Double> tagy, ArrayList<Integer> positions, int positionLen,
			ArrayList<String[]> genesId) {
		// The title is name_chromosome; the frame is resizable, closable and maximizable but not
		// iconifiable.
		super(name + "_" + chromosome, true, true, true, false);

		this.tagx = tagx;
		this.tagy = tagy;
		this.positions = positions;
		this.positionLen = positionLen;

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);

		// structure data
		double[] xPositions = new double[tagx.size()];
		double[] yPositions = new double[tagx.size()];
		// Three x values per gene, for example a gene at 5000 with positionLen 200 gives 4800,
		// 5000 and 5200, all at y 0.
		double[] xGenes = new double[3 * positions.size()];
		double[] yGenes = new double[3 * positions.size()];

		for (int i = 0; i < tagx.size(); i++) {
			xPositions[i] = tagx.get(i);
			yPositions[i] = tagy.get(i);
		}

		for (int i = 0; i < positions.size(); i++) {
			xGenes[3 * i] = (double) (positions.get(i)) - positionLen;
			xGenes[3 * i + 1] = positions.get(i);
			xGenes[3 * i + 2] = (double) (positions.get(i)) + positionLen;
			yGenes[3 * i] = 0;
			yGenes[3 * i + 1] = 0;
			yGenes[3 * i + 2] = 0;
		}

		// add plot
		plot = new ChromosomeScatterPlot(750, 500, true, xPositions, yPositions, xGenes, yGenes, genesId);

		// The plot fills row 0 from column 1 and takes all extra space.
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 6;
		getContentPane().add(plot, c);

		// add horizontal slider
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 5;
		c.gridheight = 1;
		// The casts truncate fractional axis limits, so slider ranges are whole numbers.
		int minX = (int) plot.getMinX();
		int maxX = (int) plot.getMaxX();
		horizontalMax = maxX;
		horizontalMin = minX;
		horizontalSlider = new JSlider(JSlider.HORIZONTAL, minX, maxX, minX);
		getContentPane().add(horizontalSlider, c);

		// add vertical slider
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		// The vertical slider sits in column 0, to the left of the plot.
		c.gridx = 0;
		c.gridy = 0;
		int minY = (int) plot.getMinY();
		int maxY = (int) plot.getMaxY();
		verticalMax = maxY;
		verticalMin = minY;
		verticalSlider = new JSlider(JSlider.VERTICAL, minY, maxY, minY);
		getContentPane().add(verticalSlider, c);

		// The last argument is the slider's orientation. Both listeners also follow plot changes
		// through addPlotListener.
		horizontalSliderListener = new SliderListener(horizontalSlider, horizontalMax, plot, JSlider.HORIZONTAL);
		verticalSliderListener = new SliderListener(verticalSlider, verticalMax, plot, JSlider.VERTICAL);

		// slider listeners
		horizontalSlider.addChangeListener(horizontalSliderListener);
		verticalSlider.addChangeListener(verticalSliderListener);
		// The same listener objects also receive plot events, so a slider can follow plot changes.
		plot.addPlotListener(horizontalSliderListener);
		plot.addPlotListener(verticalSliderListener);

		// add postion and window settings
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;

		// * position and window values *
		c.gridx = 2;
		c.gridy = 2;
		// Starts at the midpoint of the x range, for example 1000..9000 gives 5000, in steps of
		// 100.
		positionSpinner = new JSpinner(new SpinnerNumberModel((maxX - minX) / 2 + minX, minX, maxX, 100));
		getContentPane().add(positionSpinner, c);

		c.gridx = 4;
		// Defaults to the full x width, with a lower bound of 1.
		windowSpinner = new JSpinner(new SpinnerNumberModel((maxX - minX), 1, maxX - minX, 100));
		getContentPane().add(windowSpinner, c);

		// * labels *
		c.gridx = 1;
		// Row 2 holds the labels in columns 1 and 3, the spinners in 2 and 4 and the button in 5.
		c.weightx = 0;
		JLabel label = new JLabel("Position: ");
		getContentPane().add(label, c);

		c.gridx = 3;
		label = new JLabel("Window: ");
		getContentPane().add(label, c);

		// * bottom *
		c.gridx = 5;
		c.weightx = 1;
		JButton showButton = new JButton("Show");
		showButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// update slider values
				int position = (Integer) positionSpinner.getValue();
				int window = (Integer) windowSpinner.getValue();

				// Integer halving, for example position 5000 and window 2000 give 4000..6000;
				// window 2001 gives the same.
				int maxX = position + window / 2;
				int minX = position - window / 2;

				// Clamping keeps the range inside the first limits, for example position 1500,
				// window 2000 and horizontalMin 1000 give 1000..2500.
				maxX = Math.min(maxX, horizontalMax);
				minX = Math.max(minX, horizontalMin);

				// update horizontal slider values
				plot.setMinX(minX);
				plot.setMaxX(maxX);
				// The slider maximum becomes the first right limit minus the shown width, for
				// example 9000 − 2000 = 7000, and its value becomes the new left edge.
				horizontalSlider.setMaximum(horizontalMax - (maxX - minX));
				horizontalSlider.setValue(minX);

			}
		});
		getContentPane().add(showButton, c);

		// Sizes the frame from the preferred sizes, including the plot's 750 by 500.
		pack();

	}

}
