package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * A panel containing table that will allow user to sort the returned results if it's columns are of type <i>int</i>, <i>String</i>, or <i>double</i>.
 * The sorting function is automatically defined by the type of the column.
 * @see SortableTableSorter.
 * @see SortableTableModel.
 */
public class TablePanel extends JPanel implements MouseListener {

    /**
     * Constant denoting that the column type will be int for the purpose of sorting.
     */
    public static final int TABLE_TYPE_INT = 0;
    /**
     * Constant denoting that the column type will be String for the purpose of sorting.
     */
    public static final int TABLE_TYPE_STRING = 1;
    /**
     * Constant denoting that the column type will be double for the purpose of sorting.
     */
    public static final int TABLE_TYPE_DOUBLE = 2;
    /**
     * Constant denoting that the column format may not be uniform - will be tested.
     */
    public static final int TABLE_TYPE_MIXED = 3;
    private JTable table;
    /**
     * Holds one TABLE_TYPE_* value per column, indexed by column. Its length must cover every
     * column that can be sorted.
     */
    private int[] columnTypes;
    private String[] labels;
    private JPopupMenu popupMenu;

    /**
     * Creates a panel that will sort the columns of it's table when the header is clicked depending on the type of the column.
     * @param labels column labels. The number of labels must correspond to number of columns.
     * @param types column types. The number of types should correspond to number of columns depending on column type constants defined in this class.
     */
    public TablePanel(String[] labels, int[] types) {
        // The types array is kept by reference and read on every sort.
        columnTypes = types;
        this.labels = labels;
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        table = new JTable();
        // The same listener serves the header and the body. mouseClicked tells them apart by the
        // event source.
        table.getTableHeader().addMouseListener(this);
        table.addMouseListener(this);
        // The menu starts empty. Callers fill it through getPopupMenu.
        popupMenu = new JPopupMenu("tableMenu");
        add(new JScrollPane(table), c);
    }

    /**
     * Returns the popup menu of this table panel.
     * @return popup menu for the table panel.
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Returns the table of this panel.
     * @return the table of this panel.
     */
    public JTable getTable() {
        return table;
    }

    /**
     * Sets the data and column headers of this table.
     * @param data the data to be set.
     */
    public void setData(ArrayList<String[]> data) {
        // Column names always come from the labels given at construction, not from the data.
        Vector<String> columnNames = new Vector<String>();
        for (int i = 0; i < labels.length; i++) {
            columnNames.add(labels[i]);
        }
        Vector<Vector<String>> rows = new Vector<Vector<String>>();
        for (int i = 0; i < data.size(); i++) {
            Vector<String> row = new Vector<String>();
            for (int j = 0; j < data.get(i).length; j++) {
                row.add(data.get(i)[j]);
            }
            rows.add(row);
        }
        SortableTableModel model = new SortableTableModel(rows, columnNames);
        // Each call installs a new model, so the sort state resets to no sorted column (-1) and
        // the next header click sorts ascending.
        table.setModel(model);
    }

    /**
     * Sorts the table according to given column. If the table is sorted in ascending order, it wil be sorted in descending order.
     * Otherwise it will be sorted in ascending order.
     * @param column the column by which the table is to be sorted.
     */
    public void sortTable(int column) {

        boolean ascending = true;

        SortableTableModel model = (SortableTableModel) table.getModel();
        // Clicking the sorted column again flips the direction. A different column always starts
        // ascending.
        if (column == model.getSortedColumn()) {
            ascending = !model.isAscending();
            model.setAscending(ascending);
        } else {
            model.setSortedColumn(column);
            model.setAscending(true);
        }
        // The model's own row vector is sorted in place. fireTableDataChanged then makes the view
        // redraw in the new order.
        Vector<Vector<String>> values = model.getDataVector();
        Collections.sort(values, new SortableTableSorter(column, ascending, columnTypes));
        model.fireTableDataChanged();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (JTableHeader.class.isInstance(e.getSource())) {
            JTableHeader tableHeader = (JTableHeader) e.getSource();
            // The column's position in the view is mapped to its data and type index.
            int columnIndex = table.convertColumnIndexToModel(tableHeader.getColumnModel().getColumnIndexAtX(e.getX()));
            sortTable(columnIndex);
            return;
        }
        // On a right click, a row that is already part of the selection keeps the whole selection.
        // Otherwise only the clicked row is selected before the menu opens.
        if (SwingUtilities.isRightMouseButton(e)) {
            JTable table = (JTable) e.getSource();
            ListSelectionModel model = table.getSelectionModel();
            int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
            if (!model.isSelectedIndex(row)) {
                model.setSelectionInterval(row, row);
            }
            popupMenu.show(table, e.getX(), e.getY());
            return;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     ** Compares rows on the column indicated by column attribute depending on the column type(Integer, Double, String). Used during sorting.
     */
    class SortableTableSorter implements Comparator<Vector<String>> {

        private int column;
        private boolean ascending;
        private int[] columnTypes;

        /**
         * Creates new comparator for sorting rows.
         * @param column the column depending on which the rows should be sorted.
         * @param ascending if true sort ascending, otherwise sort descending.
         * @param columnTypes an array of column types,
         */
        public SortableTableSorter(int column, boolean ascending, int[] columnTypes) {
            this.column = column;
            this.ascending = ascending;
            this.columnTypes = columnTypes;

        }

        @Override
        public int compare(Vector<String> o1, Vector<String> o2) {

            // Only the clicked column is compared. Rows that are equal in it keep their relative
            // order, because Collections.sort is stable.
            if (columnTypes[column] == TABLE_TYPE_INT) {
                // A cell that is not an integer throws NumberFormatException and aborts the whole
                // sort.
                Integer i1 = Integer.parseInt(o1.get(column));
                Integer i2 = Integer.parseInt(o2.get(column));
                if (ascending) {
                    return i1.compareTo(i2);
                } else {
                    return -1 * i1.compareTo(i2);
                }
            } else if (columnTypes[column] == TABLE_TYPE_STRING) {

                String s1 = o1.get(column);
                String s2 = o2.get(column);
                if (ascending) {
                    // Comparison ignores case, so "abc" and "ABC" count as equal and keep their
                    // order.
                    return s1.compareToIgnoreCase(s2);
                } else {
                    return -1 * s1.compareToIgnoreCase(s2);
                }
            } else if (columnTypes[column] == TABLE_TYPE_DOUBLE) {
                // Double.compareTo places NaN above every other value, including infinity.
                Double i1 = Double.parseDouble(o1.get(column));
                Double i2 = Double.parseDouble(o2.get(column));
                if (ascending) {
                    return i1.compareTo(i2);
                } else {
                    return -1 * i1.compareTo(i2);
                }
            } else {
                // The pair is compared as integers when both cells parse. For example, "9" sorts
                // before "10". If either cell fails to parse, the pair is compared as
                // case-insensitive text, so "10" sorts before "9".
                try {
                    Integer i1 = Integer.parseInt(o1.get(column));
                    Integer i2 = Integer.parseInt(o2.get(column));
                    if (ascending) {
                        return i1.compareTo(i2);
                    } else {
                        return -1 * i1.compareTo(i2);
                    }
                } catch (Exception e) {
                    String s1 = o1.get(column);
                    String s2 = o2.get(column);
                    if (ascending) {
                        return s1.compareToIgnoreCase(s2);
                    } else {
                        return -1 * s1.compareToIgnoreCase(s2);
                    }
                }
            }
        }
    }

    /**
     * Model of the sortable table.
     */
    class SortableTableModel extends DefaultTableModel {

        /**
         * -1 means no column has been sorted yet.
         */
        private int sortedColumn;
        private boolean ascending;

        public SortableTableModel() {
            sortedColumn = -1;
            ascending = false;
        }

        public SortableTableModel(int rowCount, int columnCount) {
            super(rowCount, columnCount);
            sortedColumn = -1;
            ascending = false;
        }

        public SortableTableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
            sortedColumn = -1;
            ascending = false;
        }

        public SortableTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
            sortedColumn = -1;
            ascending = false;
        }

        public SortableTableModel(Vector columnNames, int rowCount) {
            super(columnNames, rowCount);
            sortedColumn = -1;
            ascending = false;
        }

        public SortableTableModel(Vector data, Vector columnNames) {
            super(data, columnNames);
            sortedColumn = -1;
            ascending = false;
        }

        /**
         * All cells are read-only.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public int getSortedColumn() {
            return sortedColumn;
        }

        public void setSortedColumn(int sortedColumn) {
            this.sortedColumn = sortedColumn;
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }
}
