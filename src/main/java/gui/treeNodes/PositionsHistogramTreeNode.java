/*
 * Fixed tree node labelled "pos. hist.", with no data of its own.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class PositionsHistogramTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	
	public PositionsHistogramTreeNode(){
		super("pos. hist.");
	}
}
