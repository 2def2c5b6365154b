/*
 * Builds a dialog-like internal frame with no resize, close, maximize or iconify controls. In it
 * the user ticks result profiles and sets scaling and an optional value range for one of two
 * histogram kinds, chosen by the ID "CommonLociHistogram" or "CommonPositionsHistogram". Each
 * control writes its change into the shared ExperimentSettings as soon as it happens, not when a
 * button is pressed. Show passes the indices of the ticked profiles and the current settings to
 * the listener, while Cancel passes null in place of the indices. Both buttons then hide and
 * dispose the frame, so each instance serves one choice.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import settings.ExperimentSettings;

public class HistogramChooserInternalFrame extends JInternalFrame
{
	/**
	 * Shared settings object that the controls read their start values from and write their
	 * changes into.
	 */
	private ExperimentSettings settings;
	/**
	 * Picks which set of settings (loci or positions) every handler reads and writes; any other
	 * value leaves the controls unbound.
	 */
	private String ID;
	/**
	 * Position i in this list matches result i in settings.getResults(), which the Show handler
	 * relies on to report indices.
	 */
	private ArrayList<JCheckBox> checkBoxes;
	private HistogramChooserInternalFrameListener listener;
	/**
	 * Kept as fields so the "set range" handler, which runs after construction, can enable or
	 * disable them.
	 */
	private JSpinner minSpinner, maxSpinner;

	public HistogramChooserInternalFrame(ExperimentDesktop parent, String title, ExperimentSettings _settings, String _ID, HistogramChooserInternalFrameListener _listener )
	{
		// With every frame control turned off, Show and Cancel are the two ways shown here to
		// close the frame.
		super(title, false, false, false, false);

		settings = _settings;
		ID = _ID;
		listener = _listener;

		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(new GridBagLayout());

		// The same constraints object is reused later for the content pane, so fill and gridwidth
		// carry over unless they are reset.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2,2,2,2);

		checkBoxes = new ArrayList<JCheckBox>(settings.getResults().size());

		c.gridx = 0;
		selectionPanel.add(new JLabel("Profiles:"), c);
		c.gridy++;

		// One checkbox per result, added top to bottom under the label, in result order.
		for(int i=0; i < settings.getResults().size(); i++)
		{
			c.gridx = 0;
			JCheckBox cb = new JCheckBox(settings.getResults().get(i).getName());
			checkBoxes.add(cb);
			selectionPanel.add(cb, c);

			c.gridy++;
		}
		
		// The rows are restarted from 0 here because the content pane is a separate grid from the
		// inner selection panel.
		getContentPane().setLayout(new GridBagLayout());
		
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5,5,5,5);
		getContentPane().add(new JLabel("Select profiles:"), c);

		c.gridy++;
		c.gridwidth = 2;
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);
		c.gridy++;

		JScrollPane scrollPane = new JScrollPane(selectionPanel);
		// The preferred height is the smaller of two thirds of the desktop height and the full
		// list height, so a desktop 900 high with a 1200-high list gives 600 plus scrolling, and a
		// 200-high list gives 200; pack() later uses this size.
		scrollPane.setPreferredSize(new Dimension(0,Math.min((parent.getHeight()*2)/3,(int) selectionPanel.getPreferredSize().getHeight())));
		getContentPane().add(scrollPane, c);
		c.gridy++;
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);

		c.gridy++;
		JCheckBox scaleCheckBox = new JCheckBox("scale");
		// If the ID matches neither kind, the box starts unticked and its handler changes nothing.
		if( ID.equals("CommonLociHistogram") )
			scaleCheckBox.setSelected(settings.isScaleLociHistogram());
		else if( ID.equals("CommonPositionsHistogram") )
			scaleCheckBox.setSelected(settings.isScalePositionHistogram());

		scaleCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( ID.equals("CommonLociHistogram") )
					settings.setScaleLociHistogram(((JCheckBox) e.getSource()).isSelected());
				else if( ID.equals("CommonPositionsHistogram") )
					settings.setScalePositionHistogram(((JCheckBox) e.getSource()).isSelected());
			}
		});
		getContentPane().add(scaleCheckBox, c);

		c.gridy++;
		JCheckBox setRangeCheckBox = new JCheckBox("set range");
		if( ID.equals("CommonLociHistogram") )
			setRangeCheckBox.setSelected(settings.isSetLociHistogramRange());
		else if( ID.equals("CommonPositionsHistogram") )
			setRangeCheckBox.setSelected(settings.isSetPositionHistogramRange());

		// Ticking this box stores the flag and also enables or disables both spinners, keeping
		// them editable only while a range is set.
		setRangeCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if( ID.equals("CommonLociHistogram") )
					settings.setSetLociHistogramRange(((JCheckBox) e.getSource()).isSelected());
				else if( ID.equals("CommonPositionsHistogram") )
					settings.setSetPositionHistogramRange(((JCheckBox) e.getSource()).isSelected());

				minSpinner.setEnabled(((JCheckBox) e.getSource()).isSelected());
				maxSpinner.setEnabled(((JCheckBox) e.getSource()).isSelected());
			}
		});
		getContentPane().add(setRangeCheckBox, c);
		c.gridwidth=1;

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		JLabel label = new JLabel("min");
		getContentPane().add(label,c);
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=1;
		minSpinner = new JSpinner();
		// Each spinner counts from 0 up to Integer.MAX_VALUE in steps of 1, and it starts at the
		// stored minimum for its histogram kind.
		SpinnerModel model = null;
		if( ID.equals("CommonLociHistogram") )
		{
			model= new SpinnerNumberModel(settings.getLociHistogramRangeMin(),0,Integer.MAX_VALUE,1);
			minSpinner.setEnabled(settings.isSetLociHistogramRange());
		}
		else if( ID.equals("CommonPositionsHistogram") )
		{
			model= new SpinnerNumberModel(settings.getPositionHistogramRangeMin(),0,Integer.MAX_VALUE,1);
			minSpinner.setEnabled(settings.isSetPositionHistogramRange());
		}

		minSpinner.setModel(model);
		
		minSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The cast to Integer works because the model was built from int values. Each step
				// of the spinner is saved at once.
				if( ID.equals("CommonLociHistogram") )
					settings.setLociHistogramRangeMin((Integer)((JSpinner) e.getSource()).getValue());
				else if( ID.equals("CommonPositionsHistogram") )
					settings.setPositionHistogramRangeMin((Integer)((JSpinner) e.getSource()).getValue());
			}
		});
		
		
		// The min spinner sits in column 1, next to its label in column 0.
		getContentPane().add(minSpinner,c);

		c.gridx=0;
		c.gridy++;
		
		c.fill = GridBagConstraints.NONE;
		label = new JLabel("max");
		getContentPane().add(label,c);
		c.fill = GridBagConstraints.HORIZONTAL;

		// The max spinner is built the same way, but it reads and writes the stored maximum.
		c.gridx=1;
		maxSpinner = new JSpinner();
		model=null;
		
		if( ID.equals("CommonLociHistogram") )
		{
			model= new SpinnerNumberModel(settings.getLociHistogramRangeMax(),0,Integer.MAX_VALUE,1);
			maxSpinner.setEnabled(settings.isSetLociHistogramRange());
		}
		else if( ID.equals("CommonPositionsHistogram") )
		{
			model= new SpinnerNumberModel(settings.getPositionHistogramRangeMax(),0,Integer.MAX_VALUE,1);
			maxSpinner.setEnabled(settings.isSetPositionHistogramRange());
		}
		
		maxSpinner.setModel(model);
		
		maxSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if( ID.equals("CommonLociHistogram") )
					settings.setLociHistogramRangeMax((Integer)((JSpinner) e.getSource()).getValue());
				else if( ID.equals("CommonPositionsHistogram") )
					settings.setPositionHistogramRangeMax((Integer)((JSpinner) e.getSource()).getValue());
			}
		});
				
		getContentPane().add(maxSpinner,c);

		
		// The separator spans both columns again before the button row.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy++;
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), c);

		JButton okButton = new JButton("Show");
		okButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// If nothing is ticked, this stays an empty list, not null, so the listener can
				// tell an empty Show apart from Cancel.
				ArrayList<Integer> selected = new ArrayList<Integer>();

				for(int i=0; i < checkBoxes.size(); i++)
				{
					if(checkBoxes.get(i).isSelected())
						selected.add(i);
				}

				// The flags and bounds come from settings, which the controls above have already
				// updated.
				if( ID.equals("CommonPositionsHistogram") )
					listener.histogramsChoosen(ID, selected, settings.isScalePositionHistogram(), settings.isSetPositionHistogramRange(), settings.getPositionHistogramRangeMin(), settings.getPositionHistogramRangeMax());
				else if( ID.equals("CommonLociHistogram") )
					listener.histogramsChoosen(ID, selected, settings.isScaleLociHistogram(), settings.isSetLociHistogramRange(), settings.getLociHistogramRangeMin(), settings.getLociHistogramRangeMax());

				// The listener is called before the frame is hidden and disposed.
				hide();
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// Cancel reports null as the selection but still passes the current settings.
				// Changes made through the controls stay in settings.
				if( ID.equals("CommonPositionsHistogram") )
					listener.histogramsChoosen(ID, null, settings.isScalePositionHistogram(), settings.isSetPositionHistogramRange(), settings.getPositionHistogramRangeMin(), settings.getPositionHistogramRangeMax());
				else if( ID.equals("CommonLociHistogram") )
					listener.histogramsChoosen(ID, null, settings.isScaleLociHistogram(), settings.isSetLociHistogramRange(), settings.getLociHistogramRangeMin(), settings.getLociHistogramRangeMax());
				hide();
				dispose();
			}
		});
		
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Show takes Cancel's preferred size so both buttons come out the same size.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		getContentPane().add(okButton, c);
		c.gridx = 1;
		getContentPane().add(cancelButton, c);

		// Sizes the frame to the preferred sizes of its parts, including the capped scroll pane
		// height.
		pack();
	}
	
}
