/*
 * Shows a modal dialog that lets the user pick two profiles from the experiment's results plus a
 * log-log option, and reports the choice to a listener. Both combo boxes list the result names in
 * order, so an index is a position in settings.getResults(). Show reports the two selected indices
 * and Cancel reports -1 for both; in each case the dialog is then disposed. The caller's ID is
 * handed back unchanged with each report.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;


import settings.ExperimentSettings;

@SuppressWarnings("serial")
public class DoubleProfileChooserInternalFrame extends JDialog {

	/************************************************************************
	 * Variables
	 ***********************************************************************/

	// experiment settings
	private ExperimentSettings settings;
	/**
	 * The code only passes this value back to the listener and never reads it.
	 */
	private String ID;

	// profile selection comboboxes
	private JComboBox<String> profile1;
	private JComboBox<String> profile2;

	// instance of the listener
	private DoubleProfileChooserInternalFrameListener listener;

	// checkbox
	private JCheckBox loglogCheckBox;

	/************************************************************************
	 * Constructor
	 ***********************************************************************/

	public DoubleProfileChooserInternalFrame(String title, ExperimentSettings _settings, String _ID, DoubleProfileChooserInternalFrameListener _listener) {
		super();
		this.setTitle(title);
		this.setResizable(false);
		// Because the dialog is modal, making it visible blocks the caller until it is disposed.
		this.setModal(true);

		// experiment settings
		settings = _settings;
		ID = _ID;

		// listener
		listener = _listener;

		// profile selection panel
		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// This constraints object is reused for the inner panel and then for the content pane.
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);

		// get profile names
		String[] profileNames = new String[settings.getResults().size()];

		// Names follow the order of the results, which keeps combo indices aligned with result
		// indices.
		for (int i = 0; i < settings.getResults().size(); i++) {
			profileNames[i] = settings.getResults().get(i).getName();
		}

		profile1 = new JComboBox<String>(profileNames);
		// Both boxes start on the first name, so the default choice compares the first profile
		// with itself.
		profile2 = new JComboBox<String>(profileNames);

		selectionPanel.add(profile1, c);
		// Row 0 of the inner panel reads profile1, then "vs.", then profile2.
		c.gridx++;
		selectionPanel.add(new JLabel("vs."), c);
		c.gridx++;
		selectionPanel.add(profile2, c);
		c.gridx++;

		// cotent settings
		this.getContentPane().setLayout(new GridBagLayout());

		// gridx and gridy are reset here, but the other constraint fields keep their earlier
		// values.
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 5, 5);
		this.getContentPane().add(new JLabel("Select profiles:"), c);

		c.gridy++;
		// The separators, selection panel and checkbox span three columns above the two buttons.
		c.gridwidth = 3;
		this.getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);
		c.gridy++;
		this.getContentPane().add(selectionPanel, c);
		c.gridy++;
		this.getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);

		// loglog checkbox
		c.gridy++;
		loglogCheckBox = new JCheckBox("log-log axes");
		JPanel panel = new JPanel();
		panel.add(loglogCheckBox);

		this.getContentPane().add(panel, c);

		c.gridy++;
		this.getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);

		// OK button
		JButton okButton = new JButton("Show");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// get selected profiles
				int p1 = profile1.getSelectedIndex();
				// With no results, the boxes are empty and both indices are -1.
				int p2 = profile2.getSelectedIndex();

				// notify listener
				listener.profilesChoosen(ID, p1, p2, loglogCheckBox.isSelected());

				// close dialog
				dispose();
			}
		});

		// Cancel button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// notify listener that no profiles were chosen
				listener.profilesChoosen(ID, -1, -1, loglogCheckBox.isSelected());

				// hide dialog
				hide();

				// close dialog
				dispose();

			}
		});

		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The OK button copies the Cancel button's preferred size so that both match.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		this.getContentPane().add(okButton, c);

		c.gridx = 1;
		this.getContentPane().add(cancelButton, c);

		this.pack();

	}

}
