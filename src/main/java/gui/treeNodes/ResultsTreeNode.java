/*
 * Tree node that carries an ExperimentResults as its user object, labelled by its toString.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

import math.ExperimentResults;

public class ResultsTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public ResultsTreeNode(ExperimentResults results){
		super(results);
	}

}
