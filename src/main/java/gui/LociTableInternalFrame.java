/*
 * Shows one profile's loci as a six-column table in a frame along the right third of the desktop.
 * The constructor turns raw string arrays into rows and maps the 1-based chromosome field to a
 * name. Clicking a column header or choosing an item from the right-click Sort menu calls
 * sortTable. sortTable flips the direction when the same column is chosen again, and otherwise
 * sorts the new column ascending with TableSorter. Export writes the header and the rows in their
 * current order to a text table in a file the user picks.
 */
package gui;

import jalbefen.SpeciesSettings;

import io.TableFileWriter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import settings.ExperimentSettings;

@SuppressWarnings("serial")
public class LociTableInternalFrame extends JInternalFrame implements MouseListener, ActionListener
{
	private JPopupMenu popupMenu;
	private JTable lociTable;
	private ExperimentSettings settings;
	private JDesktopPane parent;
	private String profileName;
	/**
	 * This order sets the column order, the first exported row and the strings that header clicks
	 * are matched against.
	 */
	private final String[] colNames = new String[]{"Chromosome","Position","Gene ID","#Tags","Description","Length"};

	public LociTableInternalFrame(ExperimentSettings settings, String name, ArrayList<String[]> data, JDesktopPane parent)
	{
		// Of the frame controls, only closing is enabled.
		super(name,false,true,false,false);
		
		this.parent = parent;
		this.settings = settings;
		this.profileName = name;
				
		// The frame fills the right third at full height, so a 1200x800 desktop gives x=800, width
		// 400 and height 800.
		setBounds( (parent.getWidth()*2)/3,0,parent.getWidth()/3,parent.getHeight());
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(5,5,5,5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;

		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		Vector<String> columnNames = new Vector<String>();
		columnNames.add( colNames[0] );
		columnNames.add( colNames[1] );
		columnNames.add( colNames[2] );
		columnNames.add( colNames[3] );
		columnNames.add( colNames[4] );
		columnNames.add( colNames[5] );

		for(int i=0; i< data.size();i++)
		{
			String[] currentData = data.get(i);
			
			Vector<String> row = new Vector<String>();
			// Input layout: 0 is position, 2 is gene ID, 3 is tag count and 4 is the 1-based
			// chromosome number, so "3" becomes index 2 for the name lookup. A non-numeric field
			// makes parseInt throw out of the constructor.
			int chromosomeNumber = Integer.parseInt(currentData[4])-1;
			row.add( SpeciesSettings.getChromosomeName(settings.getParams().getSpeciesId(),chromosomeNumber ) );
			row.add( currentData[0] );
			row.add( currentData[2] );	// geneID
			row.add( currentData[3] );
			
			// Rows with more than five fields must have at least seven, because indexes 5 and 6
			// are both read. Shorter rows get "-" placeholders.
			if( currentData.length > 5 )	// includes gene description and gene length
			{
				row.add( currentData[5] );
				row.add( currentData[6] );
			}
			else
			{	
				row.add( "-" );
				row.add( "-" );
			}
			
			rows.add( row );
		}

		LociTableModel model = new LociTableModel(rows,columnNames);

		lociTable = new JTable(model);
		// The frame listens on both the table and its header, and mouseClicked tells the two
		// sources apart.
		lociTable.addMouseListener(this);
		lociTable.getTableHeader().addMouseListener(this);

		getContentPane().add(new JScrollPane(lociTable), c);

		// popup menu initialization
		popupMenu = new JPopupMenu("tableMenu");

		JMenu sortMenu = new JMenu("Sort by...");

		JMenuItem menuItem = new JMenuItem( "Chromosome" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		menuItem = new JMenuItem( "Position" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		menuItem = new JMenuItem( "Gene ID" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		menuItem = new JMenuItem( "#Tags" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		menuItem = new JMenuItem( "Length" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		menuItem = new JMenuItem( "Description" );
		menuItem.addActionListener( this );
		sortMenu.add(menuItem);

		popupMenu.add(sortMenu);
		
		JMenuItem exportMenu = new JMenuItem( "Export" );
		exportMenu.addActionListener( this );
		popupMenu.add(exportMenu);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// An exact class-name match tells header clicks apart from clicks on the table body.
		if( e.getSource().getClass().getName().equals(JTableHeader.class.getName()) ) // table header clicked
		{
			JTableHeader tableHeader = (JTableHeader) e.getSource();

			int columnIndex = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
			// Matching on the header text, not the model index, keeps the mapping right even after
			// columns are dragged into a new order.
			String columnName = tableHeader.getColumnModel().getColumn(columnIndex).getHeaderValue().toString();

			if(columnName.equals("Chromosome"))
				sortTable(SortMode.CHROMOSOME);
			else if(columnName.equals("Position"))
				sortTable(SortMode.POSITIONS);
			else if(columnName.equals("Gene ID"))
				sortTable(SortMode.GENEID);
			else if(columnName.equals("#Tags"))
				sortTable(SortMode.TAGS);
			else if(columnName.equals("Description"))
				sortTable(SortMode.DESCRIPTION);
			else if(columnName.equals("Length"))
				sortTable(SortMode.LENGTH);

			return;
		}

		if (SwingUtilities.isRightMouseButton(e))
		{
			JTable table = (JTable) e.getSource();
			ListSelectionModel model = table.getSelectionModel();
			// Right-clicking a row that is not selected selects only that row, while
			// right-clicking inside an existing selection keeps it for the menu.
			int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
			if (!model.isSelectedIndex(row))
			{
				model.setSelectionInterval(row, row);
			}

			popupMenu.show(table, e.getX(), e.getY());
			return;
		}
	}

	@Override
	public void mousePressed(MouseEvent arg0)
	{}

	@Override
	public void mouseReleased(MouseEvent arg0)
	{}

	@Override
	public void mouseEntered(MouseEvent arg0)
	{}

	@Override
	public void mouseExited(MouseEvent arg0)
	{}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A menu item's action command defaults to its text, so these strings must match the
		// labels set in the constructor.
		if(e.getActionCommand().equals("Position"))
			sortTable(SortMode.POSITIONS);
		else if(e.getActionCommand().equals("Chromosome"))
			sortTable(SortMode.CHROMOSOME);
		else if(e.getActionCommand().equals("Gene ID"))
			sortTable(SortMode.GENEID);
		else if(e.getActionCommand().equals("#Tags"))
			sortTable(SortMode.TAGS);
		else if(e.getActionCommand().equals("Description"))
			sortTable(SortMode.DESCRIPTION);
		else if(e.getActionCommand().equals("Length"))
			sortTable(SortMode.LENGTH);
		else if(e.getActionCommand().equals("Export"))
			exportData();
	}
	
	public void exportData()
	{
		// Row 0 holds the headers and rows 1 to n hold the table rows in view order, so a table
		// with 3 rows gives an array of 4 rows. The export follows the current sort.
		Object[][] data = new Object[lociTable.getRowCount()+1][];
		data[0] = Arrays.copyOf(colNames, colNames.length);

		for( int i=1;i<data.length;i++ )
		{
			data[i] = new Object[lociTable.getColumnCount()];
			for( int j=0;j<data[i].length;j++ )
				data[i][j] = lociTable.getValueAt(i-1,j);
		}
				        
		File f = null;
		JFileChooser chooser = new JFileChooser();
		// The chooser starts in the parent folder of the settings path, with the file name built
		// from the experiment name, the profile name and "_lociTable.txt".
		chooser.setCurrentDirectory(new File(settings.getPath()).getParentFile()); 
		chooser.setSelectedFile(new File(settings.getName()+"_"+profileName+"_lociTable.txt"));
	    chooser.setMultiSelectionEnabled(false);
	    
	    // If the dialog is cancelled nothing is written. A write failure is logged to a file
	    // instead of being shown.
	    if( chooser.showDialog(parent, "Select") == JFileChooser.APPROVE_OPTION )
	    {
	    	f = chooser.getSelectedFile();
	    	try
			{
				TableFileWriter.writeTable(f.getPath(),data);
			}
	    	catch(Exception e)
	    	{
	    		Logger.writeExceptionLog(e);
	    	}		
	    }
	}

	/**
	 * Choosing the column already sorted flips the direction, while a new column always starts
	 * ascending. For example, Position, Position, Gene ID gives ascending, then descending, then
	 * ascending by gene ID.
	 */
	public void sortTable(SortMode mode)
	{
		boolean ascending = true;
		LociTableModel model = (LociTableModel) lociTable.getModel();

		if( mode == model.getSortedColumn() )
		{
			ascending = !model.isAscending();
			model.setAscending(ascending);
		}
		else
		{
			model.setSortedColumn(mode);
			model.setAscending(ascending);
		}

		Vector<Vector<String>> values = model.getDataVector();
		// Sorts the returned row vector in place, then notifies the table so the view redraws in
		// the new order.
		Collections.sort(values, new TableSorter( settings, mode,ascending ));
		model.fireTableDataChanged();
	}
}
