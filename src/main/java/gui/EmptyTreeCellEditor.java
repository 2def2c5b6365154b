package gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

/**
 * Tree cell editor that never edits, so the nodes' user objects are never replaced by text.
 */
@SuppressWarnings("serial")
class EmptyTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

	@Override
	public boolean isCellEditable(EventObject event) {
		return false;
	}

	public Object getCellEditorValue() {
		return null;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		return null;
	}
}
