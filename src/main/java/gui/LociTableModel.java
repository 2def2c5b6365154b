package gui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the loci table; remembers the column the rows are sorted by and the direction.
 */
@SuppressWarnings("serial")
class LociTableModel extends DefaultTableModel {

	/**
	 * NONE means no column has been sorted yet.
	 */
	private SortMode sortedColumn = SortMode.NONE;
	private boolean ascending = false;

	public LociTableModel(Vector data, Vector columnNames) {
		super(data, columnNames);
	}

	/**
	 * All cells are read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public SortMode getSortedColumn() {
		return sortedColumn;
	}

	public void setSortedColumn(SortMode sortedColumn) {
		this.sortedColumn = sortedColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
}
