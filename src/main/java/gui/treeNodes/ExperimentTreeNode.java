/*
 * Tree node for one experiment: the label is the given name and the node keeps the experiment's
 * ExperimentSettings, which can be read or replaced later.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

import settings.ExperimentSettings;

public class ExperimentTreeNode extends DefaultMutableTreeNode{

	private static final long serialVersionUID = 1L;
	
	private ExperimentSettings settings;
	
	public ExperimentTreeNode(String name, String mainFolder, ExperimentSettings settings){
		super(name);
		
		this.settings = settings;
		
	}

	/**
	 * @return the settings
	 */
	public ExperimentSettings getSettings() {
		return settings;
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings(ExperimentSettings settings) {
		this.settings = settings;
	}
	
	/**
	 * Replaces the label; a JTree shows the new name only after its tree model is told this node
	 * changed.
	 */
	public void rename(String newName){
		setUserObject(newName);
	}
	
	
}
