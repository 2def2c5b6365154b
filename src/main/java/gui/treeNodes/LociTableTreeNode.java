/*
 * Fixed tree node labelled "loci table", with no data.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class LociTableTreeNode extends DefaultMutableTreeNode {

	
	public LociTableTreeNode(){
		super("loci table");
	}
	
}
