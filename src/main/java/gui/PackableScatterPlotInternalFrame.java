/*
 * Puts a PackableScatterPlot in an internal frame that can be resized, closed and maximised but
 * not iconified, laid out on a GridBag. The plot fills the top row across three columns and takes
 * all extra space. The row below holds a bins label, a slider and a line check box, which pass
 * user changes straight to the plot they capture.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Window of a profile or histogram plot, with a control for the number of bins and a check box
 * that shows the fitted line.
 */
@SuppressWarnings("serial")
public class PackableScatterPlotInternalFrame extends JInternalFrame {

	public PackableScatterPlotInternalFrame(String title, final PackableScatterPlot plot) {
		super(title, true, true, true, false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(plot, c);

		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(new JLabel("Bins:"), c);

		// Every change rebuilds the plot, so bins change only when the slider is released.
		int maxBins = Math.max(1, plot.getMaxBins());
		final JSlider binsSlider = new JSlider(1, maxBins, maxBins);
		binsSlider.setPaintLabels(true);
		// Spacing of maxBins - 1 puts major ticks, and so labels, only at the two ends: for
		// maxBins 20, labels show 1 and 20. The max keeps the spacing positive when there is a
		// single bin.
		binsSlider.setMajorTickSpacing(Math.max(1, maxBins - 1));
		binsSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!binsSlider.getValueIsAdjusting())
					plot.binsCountChanged(binsSlider.getValue());
			}
		});
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(binsSlider, c);

		final JCheckBox lineCheckBox = new JCheckBox("Show line");
		lineCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plot.setFitPlotVisible(lineCheckBox.isSelected());
			}
		});
		c.gridx = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(lineCheckBox, c);

		// pack sizes the frame to the preferred sizes of the plot and its controls.
		pack();
	}
}
