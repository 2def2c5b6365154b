/*
 * Lets the user pick one attribute from a map of ids to display names. Each entry is shown as
 * "name [id]" and sorted by that text. On OK the id is cut back out of the selected entry and
 * passed to the listener, and then the frame hides. Cancel only hides the frame, and the listener
 * is not called when nothing is selected.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class AttributeSelectionInternalFrame extends JInternalFrame {

	private JList list;
	private AttributeSelectionInternalFrameListener listener;

	public AttributeSelectionInternalFrame(ExperimentDesktop parent, String title,
			HashMap<String, String> attributes, AttributeSelectionInternalFrameListener listener){
		// All four frame flags are false, so the frame can't be resized, closed, maximized or
		// iconified; the two buttons are the only way to dismiss it.
		super(title,false,false,false,false);
		getContentPane().setLayout(new GridBagLayout());
		this.listener=listener;

		GridBagConstraints c=new GridBagConstraints();
		c.insets=new Insets(5,5,5,5);
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=2;

		list=new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);

		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(500, parent.getHeight()-200));
		getContentPane().add(listScroller,c);

		JButton okButton=new JButton("OK");
		okButton.setPreferredSize(new Dimension(100,25));
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=1;
		c.weightx=1;
		getContentPane().add(okButton,c);
		okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyListeners();
                AttributeSelectionInternalFrame.this.setVisible(false);
            }
        });

		JButton cancelButton=new JButton("Cancel");
		cancelButton.setPreferredSize(new Dimension(100,25));
		c.gridx=1;
		c.gridy=1;
		c.gridwidth=1;
		getContentPane().add(cancelButton,c);
		cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AttributeSelectionInternalFrame.this.setVisible(false);
            }
        });

		if(attributes != null && attributes.keySet().size()>0){
			// Each key becomes "value [key]": the key ens_id with the value Gene ID gives "Gene ID
			// [ens_id]". A null or empty map leaves the list empty.
			Object[] attributesArray=attributes.keySet().toArray();
			String[] entries=new String[attributesArray.length];

			for(int i=0;i<entries.length;i++){
				entries[i]=attributes.get(attributesArray[i])+" ["+attributesArray[i]+"]";
			}

			Arrays.sort(entries);

			list.setListData(entries);
		}

		pack();

		setLocation((parent.getWidth()-getWidth())/2,
				(parent.getHeight()-getHeight())/2);
	}

	public void notifyListeners(){
		String selectedId = (String) list.getSelectedValue();
		if(selectedId == null){
			return;
		}
		// Takes the text after the first '[' and drops the final ']', so "Gene ID [ens_id]" gives
		// "ens_id".
		selectedId=selectedId.substring(selectedId.indexOf('[')+1,selectedId.length()-1);
		listener.attributeSelected(selectedId);
	}
}
