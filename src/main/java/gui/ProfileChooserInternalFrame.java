/*
 * Builds a fixed-size internal dialog with one row per result in the experiment settings: a
 * checkbox to pick the profile and a radio button to mark it as the control. "Show" sends the
 * indices of the checked rows to the listener's profilesChoosen, together with the selected radio
 * index when the chi^2 box is ticked. "Sum" sends only the checked indices to profilesSumChoosen,
 * and "Cancel" sends a null list. All three buttons close and dispose the frame after the listener
 * returns. Unticking chi^2 disables every radio button through this class's own actionPerformed.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;


import settings.ExperimentSettings;

public class ProfileChooserInternalFrame extends JInternalFrame implements ActionListener {

	private ExperimentSettings settings;
	/**
	 * The ID is only handed back to the listener, so it can tell which request a reply belongs to.
	 */
	private String ID;
	/**
	 * Position i in this list matches settings.getResults().get(i), and the listener receives
	 * these positions.
	 */
	private ArrayList<JCheckBox> checkBoxes;
	/**
	 * Buttons are added in row order, so the n-th element of the group's enumeration is the
	 * control radio for row n.
	 */
	private ButtonGroup radioGroup;
	private ProfileChooserInternalFrameListener listener;
	private JCheckBox testCheckBox;
	
	public ProfileChooserInternalFrame(ExperimentDesktop parent, String title, ExperimentSettings _settings,
			String _ID, ProfileChooserInternalFrameListener _listener) {
		
		// The frame is not resizable, closable, maximizable or iconifiable, so the three buttons
		// are the only way to leave it.
		super(title, false, false, false, false);
		
		settings = _settings;
		ID = _ID;
		listener = _listener;
		
		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);

		checkBoxes = new ArrayList<JCheckBox>(settings.getResults().size());
		radioGroup = new ButtonGroup();
		
		// The header labels take row 0, so result rows start at gridy 1.
		c.gridx = 0;
		selectionPanel.add(new JLabel("Profile"), c);
		c.gridx = 1;
		selectionPanel.add(new JLabel("Control"), c);
		c.gridy++;
		
		for(int i = 0; i < settings.getResults().size(); i++) {
			c.gridx = 0;
		
			JCheckBox cb =
				new JCheckBox(settings.getResults().get(i).getName());
			
			checkBoxes.add(cb);
			
			selectionPanel.add(cb, c);
			c.gridx = 1;
			
			JRadioButton radioButton = new JRadioButton();
			radioGroup.add(radioButton);
			
			selectionPanel.add(radioButton, c);
			c.gridy++;
		}

		// select first radio button
		if(radioGroup.getElements().hasMoreElements())
			radioGroup.getElements().nextElement().setSelected(true);
		
		// The constraints object c is reused, so gridx, gridy and insets are reset, while
		// gridwidth 1 and fill HORIZONTAL carry over.
		getContentPane().setLayout(new GridBagLayout());
		
		c.weightx = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 5, 5);
		
		getContentPane().add(new JLabel("Select profiles:"), c);
		c.gridy++;
		
		// A width of 3 lets the separators and the scroll pane span all three button columns
		// below.
		c.gridwidth = 3;
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);
		c.gridy++;
		
		JScrollPane scrollPane = new JScrollPane(selectionPanel);
		// The height is capped at two thirds of the parent's height, so long lists scroll; with a
		// parent 900 high and a list 800 high the pane gets 600.
		scrollPane.setPreferredSize(new Dimension(0,
				Math.min(parent.getHeight() * 2 / 3,
						(int)selectionPanel.getPreferredSize().getHeight())));
		
		getContentPane().add(scrollPane, c);
		c.gridy++;
		
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);
		
		JPanel testPanel = new JPanel();
		testCheckBox = new JCheckBox();
		// It starts ticked, which matches the radio buttons starting out enabled.
		testCheckBox.setSelected(true);
		testCheckBox.addActionListener(this);
		testPanel.add(testCheckBox);
		testPanel.add(new JLabel("chi^2 test"));
		c.gridy++;
		getContentPane().add(testPanel, c);
		c.gridy++;
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);
		
		JButton okButton = new JButton("Show");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				
				ArrayList<Integer> selected = new ArrayList<Integer>();
				
				for(int i = 0; i < checkBoxes.size(); i++)
					if(checkBoxes.get(i).isSelected())
						selected.add(i);
				
				// The index starts at -1 and rises before each test, so it stops on the selected
				// button; if the third is selected, it reaches 0, 1, 2 and breaks at 2.
				int selectedIndex = -1;
				Enumeration<AbstractButton> en = radioGroup.getElements();
								
				while(en.hasMoreElements()) {
					selectedIndex++;
					if(en.nextElement().isSelected())
						break;
				}
				
				// -1 tells the listener that no control was chosen and no test should run.
				if(testCheckBox.isSelected())
					listener.profilesChoosen(ID, selected, selectedIndex);
				else
					listener.profilesChoosen(ID, selected, -1);
				
				hide();
				dispose();
			}

		});
		
		JButton sumButton = new JButton("Sum");
		sumButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				
				ArrayList<Integer> selected = new ArrayList<Integer>();
				
				for(int i = 0; i < checkBoxes.size(); i++)
					if(checkBoxes.get(i).isSelected())
						selected.add(i);
				
				listener.profilesSumChoosen(ID, selected);
				
				hide();
				dispose();
			}

		});

		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A null list marks a cancel, which differs from pressing Show with nothing
				// checked, since that sends an empty list.
				listener.profilesChoosen(ID, null, -1);
				hide();
				dispose();
			}
		}
		);
		
		// The buttons sit on the row after the last separator, one per column.
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Show and Sum copy Cancel's preferred size, so all three buttons match.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		getContentPane().add(okButton, c);
		
		c.gridx = 1;
		sumButton.setPreferredSize(cancelButton.getPreferredSize());
		getContentPane().add(sumButton, c);
		
		c.gridx = 2;
		getContentPane().add(cancelButton, c);
		
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because only testCheckBox registers this frame as its listener.
		JCheckBox cb = (JCheckBox)e.getSource();
		Enumeration<AbstractButton> en = radioGroup.getElements();
		// The radio buttons keep their selection while disabled, but Show then sends -1 anyway.
		if(cb.isSelected()) {
			while(en.hasMoreElements())
				en.nextElement().setEnabled(true);
		}
		else{
			while(en.hasMoreElements())
				en.nextElement().setEnabled(false);
		}
	}	
}
