/*
 * Fixed tree node labelled "report", with no data of its own.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class ReportTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public ReportTreeNode(){
		super("report");
	}
	
}
