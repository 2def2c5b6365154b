/*
 * Fixed tree node labelled "results", grouping result nodes under it.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class ResultsCatalogTreeNode extends DefaultMutableTreeNode{

	private static final long serialVersionUID = 1L;
	
	public ResultsCatalogTreeNode(){
		super("results");
	}

}
