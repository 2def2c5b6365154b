/*
 * Shows a table of loci shared across profiles in an internal frame, and lets the user export it
 * from the table's popup menu. The table has four fixed columns, for chromosome, position, gene ID
 * and description, followed by one "#Tags" column per profile, and each column gets a type code
 * for TablePanel. Choosing Export reaches actionPerformed, which calls exportData. That method
 * copies the header and every row of the table as currently shown into an object array, then
 * writes it to a file the user picks and logs any failure.
 */
package gui;

import io.TableFileWriter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

import settings.ExperimentSettings;

/**
 * Common loci table
 */
public class CommonLociTableInternalFrame extends JInternalFrame implements ActionListener {

	/************************************************************************
	 * Variables
	 ***********************************************************************/

	private TablePanel table;
	/**
	 * Supplies the folder and base name for the default export file.
	 */
	private ExperimentSettings settings;
	/**
	 * Sets the frame's size and owns the file dialog.
	 */
	private JDesktopPane parent;

	/************************************************************************
	 * Constructor
	 ***********************************************************************/

	public CommonLociTableInternalFrame(String name, ExperimentSettings settings, String[] profiles, ArrayList<String[]> data, JDesktopPane parent) {
		// Resizable, closable and maximizable, but not iconifiable.
		super(name, true, true, true, false);

		this.settings = settings;
		this.parent = parent;

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;

		// column info (type codes as understood by TablePanel)
		String[] labels = new String[profiles.length + 4];
		// The profile count plus four fixed columns, so two profiles give six columns.
		int[] types = new int[profiles.length + 4];

		labels[0] = "Chromosome";
		types[0] = TablePanel.TABLE_TYPE_MIXED;
		labels[1] = "Position";
		types[1] = TablePanel.TABLE_TYPE_INT;
		labels[2] = "Gene ID";
		types[2] = TablePanel.TABLE_TYPE_STRING;
		labels[3] = "Description";
		types[3] = TablePanel.TABLE_TYPE_STRING;

		for (int i = 0; i < profiles.length; i++) {
			labels[i + 4] = profiles[i] + " #Tags";
			types[i + 4] = TablePanel.TABLE_TYPE_DOUBLE;
		}

		table = new TablePanel(labels, types);
		table.setData(data);

		// Half the desktop's width and its full height, set before pack so that pack uses it.
		setPreferredSize(new Dimension(parent.getWidth() / 2, parent.getHeight()));

		getContentPane().add(table, c);
		pack();

		// main menu options
		JMenuItem exportMenu = new JMenuItem("Export");
		exportMenu.addActionListener(this);
		// A JMenuItem's action command defaults to its text, which is the "Export" string that
		// actionPerformed matches.
		table.getPopupMenu().add(exportMenu);
	}

	/************************************************************************
	 * 
	 * ActionListener methods
	 * 
	 ***********************************************************************/

	/** Performs actions from menu. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Export command does anything; other commands are ignored.
		if (e.getActionCommand().equals("Export")) {
			exportData();
		}
	}

	/************************************************************************
	 * 
	 * Export method
	 * 
	 ***********************************************************************/

	/** Writes out table info. */
	public void exportData() {
		// convert to objects
		Object[][] data = new Object[table.getTable().getRowCount() + 1][];

		// Row 0 holds the header values, so table rows are shifted down by one.
		data[0] = new Object[table.getTable().getColumnCount()];

		for (int i = 0; i < data[0].length; i++) {
			// Read through the column model, so the header order follows the columns as shown.
			data[0][i] = table.getTable().getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
		}

		for (int i = 1; i < data.length; i++) {
			data[i] = new Object[table.getTable().getColumnCount()];
			for (int j = 0; j < data[i].length; j++) {
				// JTable.getValueAt uses view indices, so any sorting or column reordering in the
				// view carries into the export.
				data[i][j] = table.getTable().getValueAt(i - 1, j);
			}
		}

		// Choose a file
		File f = null;
		JFileChooser chooser = new JFileChooser();
		// Opens in the folder that holds the settings path and suggests
		// <name>_commonLociTable.txt.
		chooser.setCurrentDirectory(new File(settings.getPath()).getParentFile());
		chooser.setSelectedFile(new File(settings.getName() + "_commonLociTable.txt"));
		chooser.setMultiSelectionEnabled(false);
		// Nothing is written if the dialog is cancelled.
		if (chooser.showDialog(parent, "Select") == JFileChooser.APPROVE_OPTION) {

			f = chooser.getSelectedFile();

			try {
				TableFileWriter.writeTable(f.getPath(), data);
			} catch (Exception e) {
				// Write failures are logged and not shown to the user.
				Logger.writeExceptionLog(e);
			}
		}
	}
}
