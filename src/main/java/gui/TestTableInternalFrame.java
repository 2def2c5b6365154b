/*
 * Shows a three-column table with one row per profile: its 1-based ID, its label, and the p-value
 * of Chi2Test.chi2TestWithHistogram between the control profile and that profile. The constructor
 * fills the table at once when data is given, and profileChanged rebuilds every row and repacks
 * the frame on each later change.
 */
package gui;

import java.util.ArrayList;

import javax.swing.JInternalFrame;

import math.Chi2Test;

public class TestTableInternalFrame extends JInternalFrame implements ProfileScatterPlotListener 
{
	private TablePanel table;
	private int[] types;
	private String[] labels;
	private int controlIndex;
	
	public TestTableInternalFrame (String[] labels, int[] types, double[][] data, int controlIndex)
	{
		super("Chi^2 test", false, true, false, false ); // not re-sizable
		
		this.controlIndex = controlIndex;
		this.labels = labels;
		this.types = types;
		
		String[] headers = new String[3];
		headers[0] = "ID";
		headers[1] = "Name";
		headers[2] = "p-value";
		table = new TablePanel(headers, types);

		this.getContentPane().add(table);
		
		// fill the table if data is given
		if (data != null)
			profileChanged(data);
	}

	@Override
	public void profileChanged(double[][] data)
	{
		// The control row is tested against itself too; labels must have at least data.length
		// entries, and controlIndex must index a row of data.
		double[] pValue = new double[data.length];
		for (int i = 0; i < pValue.length; i++)
			pValue[i] = Chi2Test.chi2TestWithHistogram(data[controlIndex], data[i]);

		ArrayList<String[]> dataList = new ArrayList<String[]>();

		for (int i = 0; i < data.length; i++) {
			String[] tab = new String[3];
			tab[0] = i+1 +"";
			tab[1] = labels[i];
			tab[2] = pValue[i] +"";
			dataList.add(tab);
		}

		table.setData(dataList);
		pack();
	}
}
