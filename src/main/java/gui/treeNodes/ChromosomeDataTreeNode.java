/*
 * Tree node that carries a ChromosomeData as its user object, labelled by its toString.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

import math.ChromosomeData;

public class ChromosomeDataTreeNode extends DefaultMutableTreeNode {


	
	public ChromosomeDataTreeNode(ChromosomeData data){
		super(data);
	}
	
	
	
}
