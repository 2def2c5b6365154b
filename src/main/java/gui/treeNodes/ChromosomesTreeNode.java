/*
 * Fixed tree node labelled "chromosomes", used to group chromosome nodes.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class ChromosomesTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public ChromosomesTreeNode(){
		super("chromosomes");
	}
	
	
}
