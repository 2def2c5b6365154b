/*
 * Tree node that carries a FigureData as its user object, labelled by its toString.
 */
package gui.treeNodes;

import javax.swing.tree.DefaultMutableTreeNode;

import math.FigureData;

public class ProfileFigureTreeNode extends DefaultMutableTreeNode{

	private static final long serialVersionUID = 1L;

	public ProfileFigureTreeNode(FigureData data){
		super(data);
	}
	
}
