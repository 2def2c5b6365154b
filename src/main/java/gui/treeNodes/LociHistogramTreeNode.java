/*
 * Fixed tree node labelled "loci hist.", with no data of its own.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class LociHistogramTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	
	public LociHistogramTreeNode(){
		super("loci hist.");
	}
}
