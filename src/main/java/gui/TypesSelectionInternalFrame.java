/*
 * Lets the user pick a subset of attribute names from a column of check boxes inside a scroll
 * pane, with buttons to check all, clear all, confirm or cancel. Boxes appear in sorted order and
 * start checked when their name is in the filtered set. OK passes the texts of the checked boxes
 * to the listener and hides the frame, while Cancel hides it without notifying. The frame is
 * created without resize, close, maximize or iconify controls, so these buttons are the way to
 * dismiss it.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * Displays a selection dialog for types
 */
public class TypesSelectionInternalFrame extends JInternalFrame 
{
	private TypesSelectionInternalFrameListener listener;
	private ArrayList<JCheckBox> checkBoxes;
	
	public TypesSelectionInternalFrame (ExperimentDesktop parent, String title, HashSet<String> attributes, TypesSelectionInternalFrameListener listener, HashSet<String> filtered)
	{
		super(title, false, false, false, false); // not re-sizable

		this.getContentPane().setLayout (new GridBagLayout());
		
		this.listener = listener;
		
		// layout constraints
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for the box column, the scroll pane and the buttons, so
		// any field a later step leaves unset keeps its earlier value.
		c.insets = new Insets (5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;

		checkBoxes = new ArrayList<JCheckBox>();
		JPanel typePanel = new JPanel();
		typePanel.setLayout(new GridBagLayout());
		
		
		Object[] attrs = attributes.toArray();
		// Arrays.sort on an Object[] uses the elements' natural order, here String order, which
		// places upper-case names before lower-case ones.
		Arrays.sort(attrs);
		for (int i = 0; i < attrs.length; i ++){
			String attr = attrs[i].toString();
			JCheckBox box = new JCheckBox (attr);
			if (filtered.contains(attr))
				box.setSelected(true);

			checkBoxes.add(box);
			typePanel.add(box, c);
			c.gridy++;
		}

		// gridy is reset after the loop moved it down once per box; the scroll pane spans the four
		// button columns below it.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 4;
		JScrollPane scrollPane = new JScrollPane(typePanel); 
		// The list is 500 pixels wide and two thirds of the parent's height, and it scrolls when
		// more boxes exist than fit.
		scrollPane.setPreferredSize(new Dimension(500, parent.getHeight() * 2/3));
		this.getContentPane().add(scrollPane, c);

		// buttons
		c.anchor = GridBagConstraints.CENTER;
		
		// select all button
		JButton selButton = new JButton ("Select All");
		selButton.setPreferredSize(new Dimension (100, 25));
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		this.getContentPane().add(selButton, c);
		selButton.addActionListener (new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				
				for (int i = 0; i < checkBoxes.size(); i++)
					checkBoxes.get(i).setSelected(true);
			}
		});

		// deselect all button
		JButton deselButton = new JButton ("Clear All");
		deselButton.setPreferredSize(new Dimension (100, 25));
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		this.getContentPane().add(deselButton, c);
		deselButton.addActionListener (new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				
				for (int i = 0; i < checkBoxes.size(); i++)
					checkBoxes.get(i).setSelected(false);
			}
		});

		// OK button
		JButton okButton = new JButton ("OK");
		okButton.setPreferredSize(new Dimension (100, 25));
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		this.getContentPane().add(okButton, c);
		okButton.addActionListener (new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				notifyListeners();
				setVisible(false);
			}
		});

		// cancel button
		JButton cancelButton = new JButton ("Cancel");
		cancelButton.setPreferredSize(new Dimension (100, 25));
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		// weightx is not set here but is still 1 from the OK button, so all four buttons share
		// extra width equally.
		this.getContentPane().add(cancelButton, c);
		cancelButton.addActionListener (new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});
		
		this.pack();
		// Centres the frame in the parent using the size that pack just computed.
		this.setLocation((parent.getWidth() - this.getWidth())/2, (parent.getHeight() - this.getHeight())/2);
	}

	public void notifyListeners()
	{
		// Only boxes checked at the moment of the call are sent, in the same sorted order in which
		// they appear.
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < checkBoxes.size(); i++)
			if (checkBoxes.get(i).isSelected())
				selected.add(checkBoxes.get(i).getText());
		
		listener.attributeSelected(selected);
	}
}
