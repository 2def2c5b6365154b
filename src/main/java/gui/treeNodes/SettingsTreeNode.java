/*
 * Fixed tree node labelled "settings", with no data of its own.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class SettingsTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	
	public SettingsTreeNode(){
		super("settings");
	}
}
