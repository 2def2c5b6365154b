/*
 * Builds an internal window that edits an ExperimentSettings object in place: each control's
 * listener writes straight into settings.getParams(), or into the settings themselves for
 * assignment files and keep-data, so there is no separate apply step. The constructor builds four
 * titled panels in two columns, then calls setExperimentParams to load the stored parameters into
 * the controls and work out which controls are enabled; an import repeats that step after
 * replacing the params. Each spinner writes its parameter both when its value changes and on every
 * key release, through a digit filter. Species, attribute and gene-type pickers open child frames
 * on the desktop, cache them, and report back through callbacks that update the field and the
 * params together. Several edits also call the desktop's positionSettingsChanged.
 */
package gui;

import jalbefen.JalbefenConnector;
import jalbefen.SpeciesSettings;

import help.ToolTipMessage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import settings.ExperimentParams;
import settings.ExperimentParamsReader;
import settings.ExperimentParamsWriter;
import settings.ExperimentSettings;

/**
 * Class responsible for displaying and editing experiment settings.
 */


public class ExperimentSettingsInternalFrame extends JInternalFrame {
	
	
    /**
     * The experiment edited in place. Nearly every listener writes into it through getSettings(),
     * and Export writes out whatever its params hold at that moment.
     */
    private ExperimentSettings settings;  

    /**
     * Each spinner has two writers for the same parameter: a ChangeListener for value changes and
     * a key listener on its editor's text field for typing.
     */
    private JSpinner locusLengthSpinner;
    private JSpinner locusOffsetSpinner;
    
    /**
     * Not editable by typing. They change only through a picker opened by clicking the field, or
     * through setExperimentParams.
     */
    private JTextField speciesTextField;
    private JTextField mainAttributeTextField;
    private JTextField secondaryAttributeTextField;
    
    /**
     * Check strand gates the secondary attribute field and the short-loci filter; its listener
     * keeps those controls consistent.
     */
    private JCheckBox checkStrandCheckBox;
    
    private JCheckBox filterMultipleAssignmentsCheckBox;
    
    /**
     * Each checkbox enables its file name field. Clicking the field opens a chooser only while the
     * box is ticked. The field shows just the file name, and the full path stays in the params.
     */
    private JCheckBox saveLociListCheckBox;
    private JTextField saveLociListTextField;
    private JCheckBox loadLociListCheckBox;
    private JTextField loadLociListTextField;
    
    /**
     * While ticked, the Select button opens the gene-type picker built by
     * FilteredTypesButtonActionListener.
     */
    private JCheckBox filterLociTypesCheckBox;
    private JButton filterLociTypesSelectButton;

    /**
     * While ticked, clicking the text field picks the GO terms file.
     */
    private JCheckBox filterGOTermsCheckBox;
    private JTextField filterGOTermsTextField;
    
    /**
     * Usable only while check strand is on. Switching check strand off also clears this filter in
     * the params.
     */
    private JCheckBox filterShortLociCheckBox;
    private JSpinner minLociLengthSpinner;
    
    /**
     * Has no parameter of its own. setExperimentParams ticks it when any of the three
     * leave-near-loci flags is set, and its listener writes those flags.
     */
    private JCheckBox filterLociCheckBox;
    private JSpinner minLociDistanceSpinner;
    
    /**
     * The prefilter flag plus its three values. The spinners are enabled only while the box is
     * ticked.
     */
    private JCheckBox prefilterLociCheckBox;
    private JSpinner minLociPrefilterLengthSpinner;
    private JSpinner minLociPrefilterOffsetSpinner;
    private JSpinner minLociPrefilterTagsSpinner;
    
    
    /**
     * The near-loci method, held in one ButtonGroup so at most one is selected.
     */
    private JRadioButton leaveNoNearLociRadioButton;
    private JRadioButton leaveOneRandomLociRadioButton;
    private JRadioButton leaveOneMiddleLociRadioButton;

    private JCheckBox filterLowTagLociCheckBox;
    private JSpinner minLociTagCountSpinner;
    
    private JCheckBox filterLowTagPositionsCheckBox;
    private JSpinner minPositionsTagCountSpinner;

    private JCheckBox filterMultiTagLociCheckBox;
    private JSpinner maxLociTagCountSpinner;
    
    private JCheckBox filterMultiTagPositionsCheckBox;
    private JSpinner maxPositionsTagCountSpinner;
    
    /**
     * Shows file names only. The full paths are kept in settings at the same indices, and Add and
     * Delete change both in step.
     */
    private JList assignmentsFileList;
    private JCheckBox keepDataCheckBox;
    private JCheckBox assignmentsCountNormalizationCheckBox;
    
    /**
     * Desktop that hosts this frame and the picker frames. getParent returns it, and listeners
     * call it to run the experiment and to report position changes.
     */
    private ExperimentDesktop parent;
    
    /**
     * The four create*Panel calls must run before setExperimentParams, because it dereferences
     * every control field they assign.
     */
    public ExperimentSettingsInternalFrame(ExperimentDesktop parent, ExperimentSettings settings) {
        super("Settings", 
                false,	//resizable
                true,	//closable
                false,	//maximizable
                false);	//iconifiable
        this.parent = parent;
        // Closing only hides the frame, so this instance, its controls and its cached picker
        // frames remain for the next time it is shown.
        this.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        
       this.getContentPane().setLayout(new GridBagLayout());
        
        this.settings = settings;
        
        // ToolTipManager.sharedInstance is global, so the 500 ms initial delay and zero reshow
        // delay apply to every tooltip in the application.
        ToolTipManager manager = ToolTipManager.sharedInstance();
        manager.setInitialDelay(500);
        manager.setReshowDelay(0);
        
        
        // One constraints object is reused for every add. GridBagLayout copies the constraints
        // when a component is added, so later changes to c do not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        
        // First column
        c.gridx = 0;
        c.gridy = 0;
        // Left column: the General panel above the Database panel, each in its own grid row.
        JPanel column1 = new JPanel();
        column1.setLayout(new GridBagLayout());
        column1.add(createGeneralSettingsPanel(), c);
        
        c.gridx = 0;
        c.gridy = 1;
        column1.add(createDataBaseSettingsPanel(), c);
        
        // Second column
        c.gridx = 0;
        c.gridy = 0;
        // Right column: the Loci panel above the Positions panel, using the same reused
        // constraints.
        JPanel column2 = new JPanel();
        column2.setLayout(new GridBagLayout());
        column2.add(createLociSettingsPanel(), c);
        c.gridx = 0;
        c.gridy = 1;
        column2.add(createPositionsSettingsPanel(), c);
        
        // Adding columns
        c.gridx = 0;
        c.gridy = 0;
        // The two columns sit side by side in row 0 of the content pane.
        this.getContentPane().add(column1, c);
        c.gridx = 1;
        c.gridy = 0;
        this.getContentPane().add(column2, c);
        
        // Setting experiment parameters
        this.setExperimentParams(settings.getParams());
        
        // Adding Run button
        c.gridx = 0;
        // Row 1 holds the button row beneath both columns, and gridwidth 2 makes it span them.
        // setExperimentParams, just before, has already filled the controls from the stored
        // params.
        c.gridy = 1;
        c.gridwidth = 2;
        JPanel buttonPanel = new JPanel();
        // Run only calls the desktop's runExperiment. The control listeners have already written
        // every edit into the settings, so nothing is copied over first.
        JButton applyButton = new JButton("        Run        ");
        applyButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Running experiment with new settings
        		ExperimentSettingsInternalFrame.this.getParent().runExperiment();
        	}
        });
        buttonPanel.add(applyButton);
        
        // Adding export settings button
        JButton exportButton = new JButton("Export Settings");
        exportButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Preparing file name
        		String path = new File(ExperimentSettingsInternalFrame.this.getSettings().getPath()).getParentFile().getPath() +  
        				File.separator +
        				ExperimentSettingsInternalFrame.this.getSettings().getName() + "_settings.xml";
        		
        		// null means the chooser was cancelled, so nothing is written.
        		File f = ExperimentSettingsInternalFrame.this.selectExperimentFile(path);
        		if (f == null) {
        			return;
        		}
        		try {
        			// Writes the in-memory params as they stand, including edits that have not
        			// been run yet.
        			ExperimentParamsWriter.writeExperimentParams(ExperimentSettingsInternalFrame.this.getSettings().getParams(), f.getPath());
        		} catch (Exception exception) {
        			 // Any failure is reported in an error dialog with the exception's message and
        			 // logged; the frame stays as it was.
        			 JOptionPane.showMessageDialog(ExperimentSettingsInternalFrame.this.getParent(), exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        			 Logger.writeExceptionLog(exception);
        		}
        	}
        });
        buttonPanel.add(exportButton);
        
        // Adding import settings button
        JButton importButton = new JButton("Import Settings");
        importButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Selecting settings file
        		File f = ExperimentSettingsInternalFrame.this.selectExperimentFile(ExperimentSettingsInternalFrame.this.getSettings().getPath());
        		if (f != null) {
        			ExperimentParams params;
        			try {
        				// Reading comes before setParams, so a file that fails to read leaves the
        				// current params untouched and only shows the error.
        				params = ExperimentParamsReader.readExperimentParams(f.getPath());
        				ExperimentSettingsInternalFrame.this.getSettings().setParams(params);
        				// The order matters. setParams must come first, because the check strand
        				// handler that setExperimentParams runs writes to
        				// getSettings().getParams(), which must already be the imported object.
        				ExperimentSettingsInternalFrame.this.setExperimentParams(params);
        			} catch (Exception exception) {
        				 JOptionPane.showMessageDialog(ExperimentSettingsInternalFrame.this.getParent(), exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        				 Logger.writeExceptionLog(exception);
        			}
        		}
        	}
        });
        buttonPanel.add(importButton);
        
        
        // c still holds gridy 1 and gridwidth 2 from the Run button setup, so the button row spans
        // both columns.
        this.getContentPane().add(buttonPanel, c);
        
        
        
        
        
        
        // Sizes the frame to its contents. The frame is not resizable, so this size stays.
        this.pack();
    }


	/**
	 * Single-file chooser with fileName preselected. It returns the chosen file, or null when the
	 * dialog is cancelled or closed.
	 */
	private File selectExperimentFile(String fileName) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setSelectedFile(new File(fileName));

		int returnVal = chooser.showDialog(this, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;	
	}
	
	/**
	 * Multi-file chooser that opens at the bowtie file's location, or at the working directory
	 * when none is set. JFileChooser uses a file's parent folder when it is given a non-directory.
	 * It returns null on cancel, otherwise every selected file.
	 */
	private File[] selectAssignmentFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (settings.getBowtieFile() != null) {
			chooser.setCurrentDirectory(new File(settings.getBowtieFile()));
		} else {
			chooser.setCurrentDirectory(new File("."));
		}

		int returnVal = chooser.showDialog(this, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFiles();
		}
		return null;	
	}
	
	/**
	 * Sets only the starting folder from fileName, using the parent folder when fileName names a
	 * file, and preselects nothing. It returns the chosen file or null.
	 */
	private File selectLociFile(String fileName) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setCurrentDirectory(new File(fileName));

		int returnVal = chooser.showDialog(this, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;	
	}

	/**
	 * A typed value outside the spinner's range is reverted by the spinner, so its current value
	 * is kept instead.
	 */
	private int valueInRange(JSpinner spinner, int val) {
		// The bounds are compared as Comparable against the boxed int. For example,
		// minLociDistanceSpinner allows 0..10000; a typed 12000 gives max.compareTo(12000) < 0, so
		// the spinner's current value, say 250, is returned instead.
		SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
		if (model.getMinimum().compareTo(val) > 0 || model.getMaximum().compareTo(val) < 0)
			return (Integer)spinner.getValue();
		return val;
	}

	/**
	 * Builds the General panel: locus length and offset, the assignment file list with Add and
	 * Delete, keep data, the multiple-assignment filter and count normalization. Each row advances
	 * c.gridy, with labels in column 0 and controls in columns 1 and 2.
	 */
	private JPanel createGeneralSettingsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		
		panel.setBorder(new TitledBorder("General"));
		
		// Locus length
		c.gridx = 0;
		c.gridwidth = 1;
		JLabel label = new JLabel("Locus length");
		label.setToolTipText(ToolTipMessage.locusLengthMessage);
		panel.add(label, c);
		
		// The locus length ranges over 0..Integer.MAX_VALUE. The stored value must lie in that
		// range, or the SpinnerNumberModel constructor throws IllegalArgumentException.
		SpinnerNumberModel model = new SpinnerNumberModel(settings.getParams().getLocusLength(), 0, Integer.MAX_VALUE, 1);
		this.locusLengthSpinner = new JSpinner(model);
		locusLengthSpinner.addChangeListener(new ChangeListener()
                {
                        public void stateChanged(ChangeEvent e)
                        {
                                 // Runs whenever the spinner's value changes, including setValue
                                 // calls from setExperimentParams, and writes that committed
                                 // value.
                                 ExperimentSettingsInternalFrame.this.getSettings().getParams().setLocusLength((Integer)locusLengthSpinner.getValue());
                        }
                });
		((JSpinner.DefaultEditor)locusLengthSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Writes the parameter on each key release, so it follows the text before the spinner
			// commits it. Only characters that parse as single digits are kept: "1,500" gives 1500
			// and "12a" gives 12. Text with no digits, including an empty field, writes 0. A digit
			// string too long for an int makes parseInt throw; that is logged and the parameter
			// keeps its previous value.
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)locusLengthSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setLocusLength(val);
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});
        c.gridx = 1;
        c.gridwidth = 2;
        panel.add(locusLengthSpinner, c);
        
        // Locus offset
        c.gridy++;
        label = new JLabel("Locus offset");
        label.setToolTipText(ToolTipMessage.locusOffsetMessage);
        c.gridx = 0;
		c.gridwidth = 1;
        panel.add(label, c);
        // The offset accepts any int, negative values included, so typed input never falls outside
        // this model.
        model = new SpinnerNumberModel(settings.getParams().getLocusOffset(), Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
		this.locusOffsetSpinner = new JSpinner(model);
		locusOffsetSpinner.addChangeListener(new ChangeListener()
                {
                        public void stateChanged(ChangeEvent e)
                        {
                        	ExperimentSettingsInternalFrame.this.getSettings().getParams().setLocusOffset((Integer)locusOffsetSpinner.getValue());
                        }
                });
		((JSpinner.DefaultEditor)locusOffsetSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Same digit filter as the locus length field, keeping a leading minus, writing locusOffset.
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)locusOffsetSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					// The sign comes only from a leading minus after trimming. "-12" gives -12, "
					// -1,000" gives -1000, "1-2" gives 12, and a lone "-" has no digits, so it
					// becomes 0.
					if (valString.trim().startsWith("-") && !parsed.equals("")) {
						parsed = "-" + parsed;
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setLocusOffset(val);
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});
        c.gridx = 1;
        c.gridwidth = 2;
        panel.add(locusOffsetSpinner, c);
        
        // Assignment files
        c.gridy++;
        label = new JLabel("Assignment files");
        label.setToolTipText(ToolTipMessage.assignmentFilesMessage);
        c.gridx = 0;
		c.gridwidth = 1;
        panel.add(label, c);
        // Filled from the settings in index order, showing only each file's name, so list row i
        // corresponds to settings assignment file i.
        DefaultListModel listModel = new DefaultListModel();
        assignmentsFileList = new JList(listModel);
        for (int i = 0; i < settings.getAssignmentFilesCount(); i++) {
        	File f = new File(settings.getAssignmentFile(i));
        	String fileName = f.getName();
        	listModel.addElement(fileName);
        }
        c.gridx = 1;
        c.gridwidth = 2;
        JScrollPane listPane = new JScrollPane(assignmentsFileList);
        listPane.setPreferredSize(new Dimension(100,100));
        panel.add(listPane, c);
        
        c.gridy++;
        JPanel fileButtonsPanel = new JPanel();
        JButton addFileButton = new JButton("Add");
        addFileButton.addActionListener(new ActionListener() {
        	
			public void actionPerformed(ActionEvent arg0) {
				// null means cancelled. Otherwise each file's absolute path is appended to
				// settings and its name to the list, in the same order, which keeps the indices
				// aligned. Duplicates are not checked, so picking a file twice lists it twice.
				File[] f = ExperimentSettingsInternalFrame.this.selectAssignmentFile();
				if (f == null) {
					return;
				}
				for (int i = 0; i < f.length; i++) {
	        		String fileName = f[i].getName();
	        		ExperimentSettingsInternalFrame.this.getSettings().addAssignmentFile(f[i].getAbsolutePath());
	        		DefaultListModel listModel = (DefaultListModel) assignmentsFileList.getModel();
	        		listModel.addElement(fileName);
	        	}
			}
		});
        fileButtonsPanel.add(addFileButton);
        // The two buttons go in a flow panel placed below the list in columns 1 and 2.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        JButton deleteFileButton = new JButton("Delete");
        deleteFileButton.addActionListener(new ActionListener() {
        	
			public void actionPerformed(ActionEvent e) {
				// getSelectedIndices is ascending, so the loop runs from the highest index down
				// and each lower index stays valid. With [1, 3] selected it removes 3 and then 1;
				// going upward would remove 1 first and shift the old 3 to 2. Each removal is
				// mirrored in settings at the same index.
				int[] indices = assignmentsFileList.getSelectedIndices();
				DefaultListModel listModel = (DefaultListModel)assignmentsFileList.getModel();
				for (int i = indices.length-1; i >= 0; i--) {
					listModel.remove(indices[i]);
					ExperimentSettingsInternalFrame.this.getSettings().removeAssignmentFile(indices[i]);
				}
			}
		});
        fileButtonsPanel.add(deleteFileButton);
        // Add takes Delete's preferred size, so both buttons have the same width.
        addFileButton.setPreferredSize(deleteFileButton.getPreferredSize());
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 2;
        panel.add(fileButtonsPanel, c);

        

        // The label carries a warning icon, with the text placed to the left of the icon.
        label = new JLabel("Keep data",Resources.getImageIcon(Resources.WARNING_ICON), SwingConstants.LEFT);
        label.setToolTipText(ToolTipMessage.keepDataMessage);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        panel.add(label, c);
        keepDataCheckBox = new JCheckBox();
        // Keep data is stored on settings rather than on its params, so setExperimentParams never
        // refreshes this box, and Export and Import do not pass it through the params.
        keepDataCheckBox.setSelected(settings.isKeepData());
        keepDataCheckBox.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		ExperimentSettingsInternalFrame.this.getSettings().setKeepData(keepDataCheckBox.isSelected());
        	}
        });
        c.gridx = 1;
		c.gridwidth = 1;
        panel.add(keepDataCheckBox, c);
        
        
        // Filter multiple assignments
        label = new JLabel("<html><body>Filter multiple<br>assignments</body></html>");
        label.setToolTipText(ToolTipMessage.multipleAssignmentFilterMessage);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        panel.add(label, c);
        // The initial state comes later from setExperimentParams. setSelected does not fire
        // ActionListeners, so this listener only sees user clicks.
        filterMultipleAssignmentsCheckBox = new JCheckBox();
        filterMultipleAssignmentsCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		
        		ExperimentSettingsInternalFrame.this.getSettings().getParams()
        		.setFilterMultipleAssignments(filterMultipleAssignmentsCheckBox.isSelected());
        		
        	}
        });
        c.gridx = 1;
		c.gridwidth = 1;
        panel.add(filterMultipleAssignmentsCheckBox, c);     
        
        
        // Assignments count normalization
        c.gridy++;
        label = new JLabel("<html><body>Assignments count<br>normalization</body></html>");
        label.setToolTipText(ToolTipMessage.assignmentCountNormalizationMessage);
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(label, c);
        // Like the other checkboxes, this gets its initial state from setExperimentParams and
        // writes to the params only on user clicks.
        assignmentsCountNormalizationCheckBox = new JCheckBox();
        assignmentsCountNormalizationCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		
        		ExperimentSettingsInternalFrame.this.getSettings().getParams()
        		.setAssignmentsCountNormalisation(assignmentsCountNormalizationCheckBox.isSelected());
        		
        	}
        });
        c.gridx = 1;
        c.gridwidth = 2;
        panel.add(assignmentsCountNormalizationCheckBox, c);     

        
        
		return panel;
	}
	
	
	
	/**
	 * Overrides Component.getParent with a covariant return type. Every getParent() call on this
	 * frame, from inside or outside this class, therefore returns the desktop given to the
	 * constructor.
	 */
	public ExperimentDesktop getParent() {
		return parent;
	}



	/**
	 * Builds the Database panel: a fixed database label, species, main attribute, check strand,
	 * secondary attribute, the gene-type filter and the GO terms file.
	 */
	private JPanel createDataBaseSettingsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		
		panel.setBorder(new TitledBorder("Database"));
		
		// Database
		JLabel label = new JLabel("Database");
		panel.add(label, c);
		c.gridx = 1;
		c.gridwidth = 2;
		// A fixed label, not an editable setting.
		label = new JLabel("ensembl");
		panel.add(label, c);
		
		// Species
		label = new JLabel("Species");
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		
		
		// Read-only. A left click opens the species picker through SpeciesMouseAdapter, whose
		// callback updates both this field and the params.
		speciesTextField = new JTextField();
		speciesTextField.setText(settings.getParams().getSpeciesId());
		speciesTextField.setEditable(false);
		speciesTextField.addMouseListener(new SpeciesMouseAdapter());
		c.gridx = 1;
		c.gridwidth = 2;
		panel.add(speciesTextField, c);
		
		
		
		// Main Attribute
		label = new JLabel("Main attribute");
		label.setToolTipText(ToolTipMessage.mainAttributeMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);

		// Read-only. A left click opens the main attribute picker, which needs the species set
		// above to fetch its list.
		mainAttributeTextField = new JTextField();
		mainAttributeTextField.setText(settings.getParams().getMainAttribute());
		mainAttributeTextField.setEditable(false);
		mainAttributeTextField.addMouseListener(new MainAttributeMouseAdapter());
		c.gridx = 1;
		c.gridwidth = 2;
		panel.add(mainAttributeTextField, c);
		
		
		
		// Check strand
		label = new JLabel("Check strand");
		label.setToolTipText(ToolTipMessage.checkStrandsMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		checkStrandCheckBox = new JCheckBox();
		// Keeps the dependent controls consistent with check strand. The secondary attribute field
		// follows it, and switching it off also clears the short-loci filter in both params and
		// box. The short-loci box is usable only while check strand is on, and the length spinner
		// only when both are on. setExperimentParams also runs this handler with a null event,
		// which it never reads.
		checkStrandCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		secondaryAttributeTextField.setEnabled(checkStrandCheckBox.isSelected());
        		
        		getSettings().getParams().setCheckStrand(checkStrandCheckBox.isSelected());
        		// Reports a position change on every toggle, including the call made from
        		// setExperimentParams.
        		getParent().positionSettingsChanged();
        		if (!checkStrandCheckBox.isSelected()) {
        			getSettings().getParams().setFilterShortLoci(checkStrandCheckBox.isSelected());
        			filterShortLociCheckBox.setSelected(checkStrandCheckBox.isSelected());
        		}
        		filterShortLociCheckBox.setEnabled(checkStrandCheckBox.isSelected());
        		minLociLengthSpinner.setEnabled(getSettings().getParams().isFilterShortLoci() &&
        				checkStrandCheckBox.isSelected());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(checkStrandCheckBox, c);

		
		
		// Secondary Attribute
		label = new JLabel("Secondary attribute");
		label.setToolTipText(ToolTipMessage.secondaryAttributeMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);

		// Read-only. SecondaryAttributeMouseAdapter opens its picker only when check strand is on
		// in the params and the field is enabled.
		secondaryAttributeTextField = new JTextField();
		secondaryAttributeTextField.setText(settings.getParams().getSecondaryAttribute());
		secondaryAttributeTextField.setEditable(false);
		secondaryAttributeTextField.addMouseListener(new SecondaryAttributeMouseAdapter());
		c.gridx = 1;
		c.gridwidth = 2;

		
		panel.add(secondaryAttributeTextField, c);

		
		// Filter types
		label = new JLabel("Gene types");
		label.setToolTipText(ToolTipMessage.geneTypesMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterLociTypesCheckBox = new JCheckBox();
		filterLociTypesCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// Writes the flag, enables the Select button with it and reports a position
        		// change. The chosen types themselves come from the picker.
        		getSettings().getParams().setFilterLociTypes(filterLociTypesCheckBox.isSelected());
        		filterLociTypesSelectButton.setEnabled(filterLociTypesCheckBox.isSelected());
        		getParent().positionSettingsChanged();
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterLociTypesCheckBox, c);
		filterLociTypesSelectButton = new JButton("Select");
		// The handler builds its picker on the first click and reuses it afterwards.
		filterLociTypesSelectButton.addActionListener(new FilteredTypesButtonActionListener());
		c.gridx = 2;
		c.gridwidth = 2;
		panel.add(filterLociTypesSelectButton, c);
		
		
		// GO terms
		label = new JLabel("GO terms file");
		label.setToolTipText(ToolTipMessage.GOTermsMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterGOTermsCheckBox = new JCheckBox();
		filterGOTermsCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// Writes the flag, enables the file field with it and reports a position change.
        		getSettings().getParams().setFilterGOTerm(filterGOTermsCheckBox.isSelected());
        		filterGOTermsTextField.setEnabled(filterGOTermsCheckBox.isSelected());
        		getParent().positionSettingsChanged();
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterGOTermsCheckBox, c);
		c.gridx = 2;
		c.gridwidth = 2;
		filterGOTermsTextField = new JTextField();
		filterGOTermsTextField.setEditable(false);
		// Shows only the file name; the full path stays in the params.
		filterGOTermsTextField.setText(new File(settings.getParams().getGOTermsFile()).getName());
		filterGOTermsTextField.addMouseListener(new MouseListener() {
			
			
			public void mouseReleased(MouseEvent e) {}
			
			
			public void mousePressed(MouseEvent e) {}
			
			
			public void mouseExited(MouseEvent e) {}
			
			
			public void mouseEntered(MouseEvent e) {}
			
			
			public void mouseClicked(MouseEvent e) {
				// Clicks are ignored unless the GO box is ticked and the field is enabled;
				// enableDatabaseSettings disables it while a loci list is loaded. The chooser
				// opens in the current GO file's folder.
				if (!filterGOTermsCheckBox.isSelected() || !filterGOTermsTextField.isEnabled()) {
					return;
				}
				File file = selectLociFile(getSettings().getParams().getGOTermsFile());
				if (file == null) {
					return;
				}
				String newPath = file.getAbsolutePath();
				// A position change is reported only when the chosen path differs from the stored
				// one, but the path and label are written either way.
				if (!newPath.equals(ExperimentSettingsInternalFrame.this.getSettings().getParams().getGOTermsFile())) {
					getParent().positionSettingsChanged();
				}
				ExperimentSettingsInternalFrame.this.getSettings().getParams().setGOTermsFile(newPath);
				filterGOTermsTextField.setText(file.getName());
			}
		});
		panel.add(filterGOTermsTextField, c);

		
		
		
		
		
		
		
		return panel;
	}
	
	
	/**
	 * Switches the database controls on or off together. The GO field and the type Select button
	 * come back only when their own boxes are ticked, and both go off when disabling. The
	 * load-loci checkbox and setExperimentParams call it, passing the negation of the load-loci
	 * flag.
	 */
	private void enableDatabaseSettings(boolean enable) {
		speciesTextField.setEnabled(enable);
		mainAttributeTextField.setEnabled(enable);
		secondaryAttributeTextField.setEnabled(enable);
		checkStrandCheckBox.setEnabled(enable);
		filterLociTypesCheckBox.setEnabled(enable);
		filterGOTermsCheckBox.setEnabled(enable);
		if (enable) {
			if (filterGOTermsCheckBox.isSelected()) {
				filterGOTermsTextField.setEnabled(true);
			} else {
				filterGOTermsTextField.setEnabled(false);
			}
		} else {
			filterGOTermsTextField.setEnabled(false);
		}
		if (enable) {
			if (filterLociTypesCheckBox.isSelected()) {
				filterLociTypesSelectButton.setEnabled(true);
			} else {
				filterLociTypesSelectButton.setEnabled(false);
			}
		} else {
			filterLociTypesSelectButton.setEnabled(false);
		}
	}
	
	/**
	 * Builds the Loci panel: load and save of a loci list, the short-loci filter, the near-loci
	 * filter with its method, the prefilter and the low-tag and multi-tag loci filters.
	 */
	private JPanel createLociSettingsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		
		panel.setBorder(new TitledBorder("Loci"));
		
		
		// Loading loci
		JLabel label = new JLabel("Load loci list");
		label.setToolTipText(ToolTipMessage.loadLociMessage);
		panel.add(label, c);
		c.gridx = 1;
		c.gridwidth = 1;
		loadLociListCheckBox = new JCheckBox();
		loadLociListCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Loading a loci list switches the database controls off, and unticking switches
				// them back on. The change is reported to the desktop and the file field follows
				// the box.
				boolean isSelected = loadLociListCheckBox.isSelected();
				ExperimentSettingsInternalFrame.this.getSettings().getParams().setLociLoad(isSelected);
				enableDatabaseSettings(!isSelected);
				parent.positionSettingsChanged();
				loadLociListTextField.setEnabled(isSelected);
			}
		});
		panel.add(loadLociListCheckBox, c);
		c.gridx = 2;
		c.gridwidth = 2;
		loadLociListTextField = new JTextField();
		loadLociListTextField.setEditable(false);
		loadLociListTextField.setText(new File(settings.getParams().getLociLoadFile()).getName());
		loadLociListTextField.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if (!loadLociListCheckBox.isSelected()) {
					return;
				}
				String fileName = getSettings().getParams().getLociLoadFile();
				// With no load file chosen yet, the chooser starts in the folder of the
				// experiment's settings path. A position change is reported only when the path
				// changes; the path and label are set either way.
				if (fileName.equals("")) {
					fileName = new File(getSettings().getPath()).getParent();
				}
				File file = selectLociFile(fileName);
				if (file == null) {
					return;
				}
				String newPath = file.getAbsolutePath();
				if (!newPath.equals(ExperimentSettingsInternalFrame.this.getSettings().getParams().getLociLoadFile())) {
					getParent().positionSettingsChanged();
				}
				ExperimentSettingsInternalFrame.this.getSettings().getParams().setLociLoadFile(newPath);
				loadLociListTextField.setText(file.getName());
			}
		});
		panel.add(loadLociListTextField, c);
		
		
		// Saving loci
		label = new JLabel("Save loci list");
		label.setToolTipText(ToolTipMessage.saveLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		c.gridx = 1;
		c.gridwidth = 1;
		saveLociListCheckBox = new JCheckBox();
		saveLociListCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		boolean isSelected = saveLociListCheckBox.isSelected();
        		ExperimentSettingsInternalFrame.this.getSettings().getParams().setLociSave(isSelected);
        		saveLociListTextField.setEnabled(isSelected);
        	}
        });
		panel.add(saveLociListCheckBox, c);
		c.gridx = 2;
		c.gridwidth = 2;
		saveLociListTextField = new JTextField();
		saveLociListTextField.setEditable(false);
		saveLociListTextField.setText(new File(settings.getParams().getLociSaveFile()).getName());
		saveLociListTextField.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if (!saveLociListCheckBox.isSelected()) {
					return;
				}
				// Works like the load field, except that picking a save file never calls
				// positionSettingsChanged.
				String fileName = getSettings().getParams().getLociSaveFile();
				if (fileName.equals("")) {
					fileName = new File(getSettings().getPath()).getParent();
				}
				File file = selectLociFile(fileName);
				if (file == null) {
					return;
				}
				ExperimentSettingsInternalFrame.this.getSettings().getParams().setLociSaveFile(file.getAbsolutePath());
				saveLociListTextField.setText(file.getName());
			}
		});
		panel.add(saveLociListTextField, c);
		
		
		
		// Filter short loci
		label = new JLabel("Filter short loci");
		label.setToolTipText(ToolTipMessage.filterShortLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterShortLociCheckBox = new JCheckBox();
		filterShortLociCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// This box is enabled only while check strand is on, so a user click reaches here
        		// only then. The spinner follows the box.
        		boolean selected = ((JCheckBox)event.getSource()).isSelected();
        		minLociLengthSpinner.setEnabled(selected);
        		getSettings().getParams().setFilterShortLoci(selected);
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterShortLociCheckBox, c);
		// The minimum length ranges over 0..Integer.MAX_VALUE. The stored value must lie in that
		// range, or the constructor throws.
		SpinnerNumberModel model = new SpinnerNumberModel(
				settings.getParams().getMinLociLength(), 0, 
				Integer.MAX_VALUE, 1);
		minLociLengthSpinner = new JSpinner(model);
		
		minLociLengthSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociLength((Integer)minLociLengthSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociLengthSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Uses the same digit filter as locus length, writing minLociLength. No minus sign
			// survives the filter, so the value is never negative.
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociLengthSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociLength(val);
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociLengthSpinner, c);
		

		
		
		
		
		
		
		
		
		
		
		
		// Filter loci
		label = new JLabel("Filter near loci");
		label.setToolTipText(ToolTipMessage.filterNearLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterLociCheckBox = new JCheckBox();
		filterLociCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// The spinner and all three method buttons follow the box. Unticking clears all
        		// three leave flags, which is how the params record the filter as off.
        		minLociDistanceSpinner.setEnabled(filterLociCheckBox.isSelected());
        		leaveNoNearLociRadioButton.setEnabled(filterLociCheckBox.isSelected());
        		leaveOneRandomLociRadioButton.setEnabled(filterLociCheckBox.isSelected());
        		leaveOneMiddleLociRadioButton.setEnabled(filterLociCheckBox.isSelected());
        		if (!filterLociCheckBox.isSelected()) {
        			getSettings().getParams().setLeaveNoNearLoci(false);
        			getSettings().getParams().setLeaveRandomNearLoci(false);
        			getSettings().getParams().setLeaveMiddleNearLoci(false);
        		} else {
        			// When the filter is switched on, the distance shown by the spinner is written
        			// again.
        			getSettings().getParams().setMinLociDistance((Integer)minLociDistanceSpinner.getValue());
                	// With no method set, the default is remove all near loci, in both the params
                	// and the radio button; otherwise the buttons' current states are copied in.
                	// For example: untick clears all three flags while the "random" button stays
                	// selected; ticking again finds no flag set and switches to "remove all".
                	if (! (getSettings().getParams().isLeaveNoNearLoci() ||
                			getSettings().getParams().isLeaveRandomNearLoci() ||
                			getSettings().getParams().isLeaveMiddleNearLoci())) {
                    	getSettings().getParams().setLeaveNoNearLoci(true);
                    	leaveNoNearLociRadioButton.setSelected(true);
                    	getSettings().getParams().setLeaveRandomNearLoci(false);
                    	getSettings().getParams().setLeaveMiddleNearLoci(false);
                	} else {
                		getSettings().getParams().setLeaveNoNearLoci(leaveNoNearLociRadioButton.isSelected());
                		getSettings().getParams().setLeaveRandomNearLoci(leaveOneRandomLociRadioButton.isSelected());
                		getSettings().getParams().setLeaveMiddleNearLoci(leaveOneMiddleLociRadioButton.isSelected());
                	}
        		}
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterLociCheckBox, c);
		// The distance is limited to 0..10000. The stored value must fit, or the constructor
		// throws.
		model = new SpinnerNumberModel(
				settings.getParams().getMinLociDistance(), 0, 10000, 1);
		minLociDistanceSpinner = new JSpinner(model);
		
		minLociDistanceSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociDistance((Integer)minLociDistanceSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociDistanceSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociDistanceSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					// valueInRange keeps typed values above 10000 from being written; the
					// spinner's current value is written instead.
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociDistance(valueInRange(minLociDistanceSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociDistanceSpinner, c);
		
		label = new JLabel("Filtering method");
		label.setToolTipText(ToolTipMessage.filterNearLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		
		
		// The group keeps only one method selected, so each listener copies all three button
		// states rather than just setting its own flag.
		leaveNoNearLociRadioButton = new JRadioButton("remove all near loci");
		leaveNoNearLociRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	getSettings().getParams().setLeaveNoNearLoci(leaveNoNearLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveRandomNearLoci(leaveOneRandomLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveMiddleNearLoci(leaveOneMiddleLociRadioButton.isSelected());
			}
		});
		c.gridx = 1;
		c.gridwidth = 2;
		panel.add(leaveNoNearLociRadioButton, c);
		
		
		c.gridy++;
		leaveOneRandomLociRadioButton = new JRadioButton("leave one random loci");
		leaveOneRandomLociRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	getSettings().getParams().setLeaveNoNearLoci(leaveNoNearLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveRandomNearLoci(leaveOneRandomLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveMiddleNearLoci(leaveOneMiddleLociRadioButton.isSelected());
			}
		});
		panel.add(leaveOneRandomLociRadioButton, c);
		
		
		
		c.gridy++;
		leaveOneMiddleLociRadioButton = new JRadioButton("leave one loci");
		leaveOneMiddleLociRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            	getSettings().getParams().setLeaveNoNearLoci(leaveNoNearLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveRandomNearLoci(leaveOneRandomLociRadioButton.isSelected());
        		getSettings().getParams().setLeaveMiddleNearLoci(leaveOneMiddleLociRadioButton.isSelected());
			}
		});
		panel.add(leaveOneMiddleLociRadioButton, c);
		
		
		
        // The group makes the three choices exclusive. Unlike the near-loci box, no params flag is
        // set here.
        ButtonGroup group = new ButtonGroup();
        group.add(leaveNoNearLociRadioButton);
        group.add(leaveOneRandomLociRadioButton);
        group.add(leaveOneMiddleLociRadioButton);

        
        
        
        
        
        

		// Prefilter loci
		label = new JLabel("Pre-Filter");
		label.setToolTipText(ToolTipMessage.preFilterMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		prefilterLociCheckBox = new JCheckBox();
		prefilterLociCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// The three prefilter spinners follow the box, and the prefilter flag is written
        		// to the params.
        		minLociPrefilterLengthSpinner.setEnabled(prefilterLociCheckBox.isSelected());
        		minLociPrefilterOffsetSpinner.setEnabled(prefilterLociCheckBox.isSelected());
        		minLociPrefilterTagsSpinner.setEnabled(prefilterLociCheckBox.isSelected());
        		getSettings().getParams().setPrefilterLoci(prefilterLociCheckBox.isSelected());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(prefilterLociCheckBox, c);
			
		
		label = new JLabel("Pre-Filter length");
		label.setToolTipText(ToolTipMessage.preFilterMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		// The prefilter length is limited to 0..10000. The stored value must fit, or the
		// constructor throws.
		model = new SpinnerNumberModel(
				settings.getParams().getPrefilterLociLength(), 0, 10000, 1);
		minLociPrefilterLengthSpinner = new JSpinner(model);
		
		minLociPrefilterLengthSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociLength((Integer)minLociPrefilterLengthSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociPrefilterLengthSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociPrefilterLengthSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					// Typed lengths above 10000 fall back to the spinner's current value through
					// valueInRange.
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociLength(valueInRange(minLociPrefilterLengthSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociPrefilterLengthSpinner, c);
		

		
		
		label = new JLabel("Pre-Filter offset");
		label.setToolTipText(ToolTipMessage.preFilterMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		// The prefilter offset allows -10000..10000, the only other spinner besides locus offset
		// whose key filter keeps a minus sign.
		model = new SpinnerNumberModel(
				settings.getParams().getPrefilterLociOffset(), -10000, 10000, 1);
		minLociPrefilterOffsetSpinner = new JSpinner(model);
		
		minLociPrefilterOffsetSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociOffset((Integer)minLociPrefilterOffsetSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociPrefilterOffsetSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Same digit filter as the locus length field, keeping a leading minus, writing prefilterLociOffset.
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociPrefilterOffsetSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					// A leading minus restores the sign, and valueInRange then checks the range.
					// For example, "-500" writes -500, while "-20000" is below -10000, so the
					// spinner's current value is written.
					if (valString.trim().startsWith("-") && !parsed.equals("")) {
						parsed = "-" + parsed;
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociOffset(valueInRange(minLociPrefilterOffsetSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociPrefilterOffsetSpinner, c);
		

		
		
		
		
		label = new JLabel("Pre-Filter tags");
		label.setToolTipText(ToolTipMessage.preFilterMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		// Prefilter tags are limited to 0..10000, and typed values above that fall back to the
		// spinner's current value.
		model = new SpinnerNumberModel(
				settings.getParams().getPrefilterLociTags(), 0, 10000, 1);
		minLociPrefilterTagsSpinner = new JSpinner(model);
		
		minLociPrefilterTagsSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociTags((Integer)minLociPrefilterTagsSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociPrefilterTagsSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociPrefilterTagsSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setPrefilterLociTags(valueInRange(minLociPrefilterTagsSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociPrefilterTagsSpinner, c);
		


		
		
		
		
		
		
		
		
		
		
		
		

		
		

		// Filter low-tags loci
		label = new JLabel("Filter low-tag loci: ");
		label.setToolTipText(ToolTipMessage.filterLowTagLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterLowTagLociCheckBox = new JCheckBox();
		filterLowTagLociCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// Writes the flag, then enables the spinner from the flag just stored.
        		getSettings().getParams().setFilterLowTagLoci(filterLowTagLociCheckBox.isSelected());
        		minLociTagCountSpinner.setEnabled(getSettings().getParams().isFilterLowTagLoci());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterLowTagLociCheckBox, c);		
		// The minimum loci tag count allows 0..1000000, checked again on typed input through
		// valueInRange.
		model = new SpinnerNumberModel(
				settings.getParams().getMinLociTagCount(), 0, 1000000, 1);
		minLociTagCountSpinner = new JSpinner(model);
		
		minLociTagCountSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociTagCount((Integer)minLociTagCountSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minLociTagCountSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minLociTagCountSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinLociTagCount(valueInRange(minLociTagCountSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minLociTagCountSpinner, c);
		
		
		

		
		// Filter multi-tags loci
		label = new JLabel("Filter multi-tag loci: ");
		label.setToolTipText(ToolTipMessage.filterMultiTagLociMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterMultiTagLociCheckBox = new JCheckBox();
		filterMultiTagLociCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		getSettings().getParams().setFilterMultiTagLoci(filterMultiTagLociCheckBox.isSelected());
        		maxLociTagCountSpinner.setEnabled(getSettings().getParams().isFilterMultiTagLoci());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterMultiTagLociCheckBox, c);		
		// The maximum loci tag count allows 0..1000000000. A typed value over that, or too long
		// for an int, never reaches the params.
		model = new SpinnerNumberModel(settings.getParams().getMaxLociTagCount(), 0, 1000000000, 1);
		maxLociTagCountSpinner = new JSpinner(model);
		maxLociTagCountSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setMaxLociTagCount((Integer)maxLociTagCountSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)maxLociTagCountSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)maxLociTagCountSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMaxLociTagCount(valueInRange(maxLociTagCountSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(maxLociTagCountSpinner, c);
		
		
		
		
		return panel;
	}
	
	
	/**
	 * Builds the Positions panel: the low-tag and multi-tag position filters, each a checkbox that
	 * enables one count spinner.
	 */
	private JPanel createPositionsSettingsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		
		panel.setBorder(new TitledBorder("Positions"));
		
		// Filter low-tag positions
		JLabel label = new JLabel("Filter low-tag positions: ");
		label.setToolTipText(ToolTipMessage.filterLowTagPositionsLociMessage);
		panel.add(label, c);
		filterLowTagPositionsCheckBox = new JCheckBox();
		filterLowTagPositionsCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// Writes the flag, then enables the spinner from the flag just stored.
        		getSettings().getParams().setFilterLowTagPositions(filterLowTagPositionsCheckBox.isSelected());
        		minPositionsTagCountSpinner.setEnabled(getSettings().getParams().isFilterLowTagPositions());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterLowTagPositionsCheckBox, c);		
		// The minimum position tag count allows 0..1000000, checked on typed input through
		// valueInRange.
		SpinnerNumberModel model = new SpinnerNumberModel(
				settings.getParams().getMinPositionTagCount(), 0, 1000000, 1);
		minPositionsTagCountSpinner = new JSpinner(model);
		
		minPositionsTagCountSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinPositionTagCount((Integer)minPositionsTagCountSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)minPositionsTagCountSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)minPositionsTagCountSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMinPositionTagCount(valueInRange(minPositionsTagCountSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(minPositionsTagCountSpinner, c);
		
		
		
		// Filter multi-tags positions
		label = new JLabel("Filter multi-tag positions: ");
		label.setToolTipText(ToolTipMessage.filterMultiTagPositionsMessage);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panel.add(label, c);
		filterMultiTagPositionsCheckBox = new JCheckBox();
		filterMultiTagPositionsCheckBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent event){
        		// Writes the flag, then enables the spinner from the flag just stored.
        		getSettings().getParams().setFilterMultiTagPositions(filterMultiTagPositionsCheckBox.isSelected());
        		maxPositionsTagCountSpinner.setEnabled(getSettings().getParams().isFilterMultiTagPositions());
        	}
        });
		c.gridx = 1;
		c.gridwidth = 1;
		panel.add(filterMultiTagPositionsCheckBox, c);		
		// The maximum position tag count allows 0..1000000000, checked on typed input through
		// valueInRange.
		model = new SpinnerNumberModel(settings.getParams().getMaxPositionTagCount(), 0, 1000000000, 1);
		maxPositionsTagCountSpinner = new JSpinner(model);
		maxPositionsTagCountSpinner.addChangeListener(new ChangeListener()
        {
                public void stateChanged(ChangeEvent e)
                {
                         	ExperimentSettingsInternalFrame.this.getSettings().getParams().setMaxPositionTagCount((Integer)maxPositionsTagCountSpinner.getValue());
                }
        });

		((JSpinner.DefaultEditor)maxPositionsTagCountSpinner.getEditor()).getTextField().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				try {
					String valString = ((JSpinner.DefaultEditor)maxPositionsTagCountSpinner.getEditor()).getTextField().getText();
					String parsed = "";
					for (int i=0; i < valString.length(); i++) {
						try {
							int val = Integer.parseInt(valString.charAt(i) + "");
							parsed = parsed + val;
						} catch (Exception exception) {}
					}
					if (parsed.equals("")) {
						parsed = "0";
					}
					int val = Integer.parseInt(parsed);
					ExperimentSettingsInternalFrame.this.getSettings().getParams().setMaxPositionTagCount(valueInRange(maxPositionsTagCountSpinner, val));
				} catch (Exception exception) {
					Logger.writeExceptionLog(exception);
				}
			}
		});

		c.gridx = 2;
		c.gridwidth = 1;
		panel.add(maxPositionsTagCountSpinner, c);
		

		
		return panel;
	}
	

	public ExperimentSettings getSettings() {
		return this.settings;
	}

	/**
	 * Loads params into every control and recomputes which controls are enabled. Checkbox
	 * setSelected does not fire ActionListeners, so each dependent control's enabled state is set
	 * here directly. Spinner setValue does fire the ChangeListeners, which write the same values
	 * back into getSettings().getParams(). Both callers pass the object the settings already hold.
	 */
	protected void setExperimentParams(ExperimentParams params) {
		locusLengthSpinner.setValue(params.getLocusLength());
		locusOffsetSpinner.setValue(params.getLocusOffset());
		
		speciesTextField.setText(params.getSpeciesId());
		mainAttributeTextField.setText(params.getMainAttribute());
		secondaryAttributeTextField.setText(params.getSecondaryAttribute());
		
		
		secondaryAttributeTextField.setEnabled(params.isCheckStrand());
		checkStrandCheckBox.setSelected(params.isCheckStrand());
		// Runs the check strand handler by hand, its only ActionListener, to sync the secondary
		// field and the short-loci controls. It may clear filterShortLoci in
		// getSettings().getParams() and calls positionSettingsChanged, including during
		// construction. The short-loci lines below read the params afterwards, so they see any
		// flag it cleared.
		checkStrandCheckBox.getActionListeners()[0].actionPerformed(null);
		filterMultipleAssignmentsCheckBox.setSelected(params.isFilterMultipleAssignments());
		
		saveLociListCheckBox.setSelected(params.isLociSave());
		saveLociListTextField.setText(new File(params.getLociSaveFile()).getName());
		saveLociListTextField.setEnabled(params.isLociSave());
		loadLociListCheckBox.setSelected(params.isLociLoad());
		loadLociListTextField.setText(new File(params.getLociLoadFile()).getName());
		loadLociListTextField.setEnabled(params.isLociLoad());
		
		filterLociTypesCheckBox.setSelected(params.isFilterLociTypes());
		filterLociTypesSelectButton.setEnabled(params.isFilterLociTypes());
		
		filterGOTermsCheckBox.setSelected(params.isFilterGOTerm());
		filterGOTermsTextField.setText(new File(params.getGOTermsFile()).getName());
		filterGOTermsTextField.setEnabled(params.isFilterGOTerm());
		
		filterShortLociCheckBox.setSelected(params.isFilterShortLoci());
		filterShortLociCheckBox.setEnabled(params.isCheckStrand());
		minLociLengthSpinner.setValue(params.getMinLociLength());
		minLociLengthSpinner.setEnabled(params.isFilterShortLoci() && params.isCheckStrand());
		
		
		// The near-loci box and distance spinner are derived: on when any of the three leave flags
		// is set. With all three false, the box, spinner and buttons all end up off.
		filterLociCheckBox.setSelected(params.isLeaveNoNearLoci() || 
				params.isLeaveRandomNearLoci() || params.isLeaveMiddleNearLoci());
		minLociDistanceSpinner.setValue(params.getMinLociDistance());
		minLociDistanceSpinner.setEnabled(params.isLeaveNoNearLoci() || 
				params.isLeaveRandomNearLoci() || params.isLeaveMiddleNearLoci());
		
		prefilterLociCheckBox.setSelected(params.isPrefilterLoci());
		minLociPrefilterLengthSpinner.setValue(params.getPrefilterLociLength());
		minLociPrefilterLengthSpinner.setEnabled(params.isPrefilterLoci());
		minLociPrefilterOffsetSpinner.setValue(params.getPrefilterLociOffset());
		minLociPrefilterOffsetSpinner.setEnabled(params.isPrefilterLoci());
		minLociPrefilterTagsSpinner.setValue(params.getPrefilterLociTags());
		minLociPrefilterTagsSpinner.setEnabled(params.isPrefilterLoci());
		
		
		// Each method button is selected from its own flag but enabled from all three, matching
		// the near-loci box.
		leaveNoNearLociRadioButton.setSelected(params.isLeaveNoNearLoci());
		leaveNoNearLociRadioButton.setEnabled(params.isLeaveNoNearLoci() || 
				params.isLeaveRandomNearLoci() || params.isLeaveMiddleNearLoci());
		leaveOneRandomLociRadioButton.setSelected(params.isLeaveRandomNearLoci());
		leaveOneRandomLociRadioButton.setEnabled(params.isLeaveNoNearLoci() || 
				params.isLeaveRandomNearLoci() || params.isLeaveMiddleNearLoci());
		leaveOneMiddleLociRadioButton.setSelected(params.isLeaveMiddleNearLoci());
		leaveOneMiddleLociRadioButton.setEnabled(params.isLeaveNoNearLoci() || 
				params.isLeaveRandomNearLoci() || params.isLeaveMiddleNearLoci());
		
		filterLowTagLociCheckBox.setSelected(params.isFilterLowTagLoci());
		minLociTagCountSpinner.setValue(params.getMinLociTagCount());
		minLociTagCountSpinner.setEnabled(params.isFilterLowTagLoci());
		
		filterLowTagPositionsCheckBox.setSelected(params.isFilterLowTagPositions());
		minPositionsTagCountSpinner.setValue(params.getMinPositionTagCount());
		minPositionsTagCountSpinner.setEnabled(params.isFilterLowTagPositions());
		
		filterMultiTagLociCheckBox.setSelected(params.isFilterMultiTagLoci());
		maxLociTagCountSpinner.setValue(params.getMaxLociTagCount());
		maxLociTagCountSpinner.setEnabled(params.isFilterMultiTagLoci());
		
		filterMultiTagPositionsCheckBox.setSelected(params.isFilterMultiTagPositions());
		maxPositionsTagCountSpinner.setValue(params.getMaxPositionTagCount());
		maxPositionsTagCountSpinner.setEnabled(params.isFilterMultiTagPositions());
		
		
		assignmentsCountNormalizationCheckBox.setSelected(params.isAssignmentsCountNormalisation());


		// Runs last, so while a loci list is loaded it overrides the enabled states set above for
		// the database controls, including the secondary field, the GO field and the types button.
		enableDatabaseSettings(!params.isLociLoad());
	}

	/**
	 * A null species is ignored, leaving field and params as they were. Otherwise both are set
	 * together.
	 */
	public void changeSpecies(String species) {
		if (species == null) {
			return;
		}
		speciesTextField.setText(species);
		settings.getParams().setSpeciesId(species);
	}

	/**
	 * A null value is ignored. Otherwise the field and the params are set together.
	 */
	public void changeMainAttribute(String mainAttribute) {
		if (mainAttribute == null) {
			return;
		}
		mainAttributeTextField.setText(mainAttribute);
		settings.getParams().setMainAttribute(mainAttribute);
	}

	/**
	 * A null value is ignored. Otherwise the field and the params are set together.
	 */
	public void changeSecondaryAttribute(String secondaryAttribute) {
		if (secondaryAttribute == null) {
			return;
		}
		secondaryAttributeTextField.setText(secondaryAttribute);
		settings.getParams().setSecondaryAttribute(secondaryAttribute);
	}

	/**
	 * Replaces the filter type list with types, in their given order; an empty list leaves no
	 * types. Marks the positions changed.
	 */
	public void changeFilteredTypes(ArrayList<String> types) {
    	this.settings.getParams().clearLociTypes();
    	for (int i = 0; i < types.size(); i++) {
    		this.settings.getParams().addLociTypes(types.get(i));
    	}
    	// The loci are filtered by type when they are loaded, so the next run loads them again.
    	parent.positionSettingsChanged();
	}
	
	
	/**
	 * Opens the species picker on a left click while the species field is enabled. The picker is
	 * built once, from SpeciesSettings' species map, and reused; its choice comes back through
	 * attributeSelected. Every such click reports a position change, even if no species is chosen
	 * afterwards.
	 */
	class SpeciesMouseAdapter extends MouseAdapter implements AttributeSelectionInternalFrameListener {
		
		private AttributeSelectionInternalFrame frame;
		
		public SpeciesMouseAdapter() {}
				
		public void mouseClicked(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (speciesTextField.isEnabled())) {
				parent.positionSettingsChanged();
				
				HashMap<String, String> attributes = null;
				attributes = SpeciesSettings.getSpeciesHashMap();

				
				if (frame == null) {
					// The glass pane is enabled while the picker is built and added to the
					// desktop, then disabled again.
					parent.enableGlassPane(true);
					frame = new AttributeSelectionInternalFrame(parent, "Select species", attributes, this);
					parent.add(frame);
					parent.enableGlassPane(false);
				}
				frame.setVisible(true);
			}
		}
		
        public void attributeSelected(String attr) {
        	changeSpecies(attr);

        }
	}

	
	
	
	/**
	 * Opens the main attribute picker on a left click while the field is enabled. Its list of
	 * attributes comes from JalbefenConnector for the species in the params, and its choice goes
	 * to changeMainAttribute. Each such click reports a position change first.
	 */
	class MainAttributeMouseAdapter extends MouseAdapter implements AttributeSelectionInternalFrameListener {
		
		private AttributeSelectionInternalFrame frame;
		
		public MainAttributeMouseAdapter() {}
				
		public void mouseClicked(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (mainAttributeTextField.isEnabled())) {
				parent.positionSettingsChanged();
				
				
				// Attributes are fetched once, for the species set at the first click, and the
				// cached dialog keeps that list. On IOException the error is shown and no dialog
				// is built, so the next click fetches again.
				if (frame == null) {
					parent.enableGlassPane(true);
					HashMap<String, String> attributes = null;
					try {
						attributes = JalbefenConnector.getAttributes(settings.getParams().getSpeciesId());
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(parent,e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						Logger.writeExceptionLog(e1);
						parent.enableGlassPane(false);
						return;
					}
					frame = new AttributeSelectionInternalFrame(parent, "Select main attribute", attributes, this);
					parent.add(frame);
					parent.enableGlassPane(false);
				}
				frame.setVisible(true);
			}
		}
		
        public void attributeSelected(String attr) {
        	changeMainAttribute(attr);

        }
	}


	/**
	 * Works like the main attribute handler, but a click also requires check strand to be on in
	 * the params. The list is fetched for the current species.
	 */
	class SecondaryAttributeMouseAdapter extends MouseAdapter implements AttributeSelectionInternalFrameListener {
		
		private AttributeSelectionInternalFrame frame;
		
		public SecondaryAttributeMouseAdapter() {}
				
		public void mouseClicked(MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1) && (settings.getParams().isCheckStrand()) && (secondaryAttributeTextField.isEnabled())) {
				parent.positionSettingsChanged();
				
				
				if (frame == null) {
					parent.enableGlassPane(true);
					HashMap<String, String> attributes = null;
					try {
						attributes = JalbefenConnector.getAttributes(settings.getParams().getSpeciesId());
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(parent,e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						Logger.writeExceptionLog(e1);
						parent.enableGlassPane(false);
						return;
					}
					frame = new AttributeSelectionInternalFrame(parent, "Select secondary attribute", attributes, this);
					parent.add(frame);
					parent.enableGlassPane(false);
				}
				frame.setVisible(true);
			}
		}
		
        public void attributeSelected(String attr) {
        	changeSecondaryAttribute(attr);

        }
	}
	
	/**
	 * Handles the gene-type Select button. The picker returns the whole chosen list, which
	 * replaces the filter types through changeFilteredTypes.
	 */
	class FilteredTypesButtonActionListener implements ActionListener, TypesSelectionInternalFrameListener {
    	
		private TypesSelectionInternalFrame frame;

        public void attributeSelected(ArrayList<String> attr) {
        	changeFilteredTypes(attr);
		}

		/**
		 * The dialog is built once, from the filter types current at that moment and the distinct
		 * gene_biotype values for the species; later clicks reuse it. On IOException the error is
		 * shown and no dialog is built, so the next click fetches again.
		 */
		public void actionPerformed(ActionEvent e) {
			if (frame == null) {
				parent.enableGlassPane(true);
				HashSet<String> uniqueTypes = new HashSet<String>();			
				HashSet<String> filteredTypes = new HashSet<String>();
				// A snapshot of the current filter types, taken once when the picker is built, is
				// handed to it with the available types.
				for (int i = 0; i < settings.getParams().getLociTypesCount(); i++) {
					filteredTypes.add(settings.getParams().getLociTypes(i));
				}
				try {
					// The first element of each returned row is taken as a type, and the set keeps
					// one copy of each. For example, rows "protein_coding", "protein_coding",
					// "lncRNA" give two types.
					ArrayList<String[]> types = JalbefenConnector.getData(new String[] {"gene_biotype"}, settings.getParams().getSpeciesId(), null);
					for (int i = 0; i < types.size(); i++) {
						if (!uniqueTypes.contains(types.get(i)[0])) {
							uniqueTypes.add(types.get(i)[0]);
						}
					}
					uniqueTypes.iterator();
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(parent,e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e1);
					parent.enableGlassPane(false);
					return;
				}
				frame = new TypesSelectionInternalFrame(parent, "Select filtered types", uniqueTypes, this, filteredTypes);
				parent.add(frame);
				parent.enableGlassPane(false);
			}
			frame.setVisible(true);
		}
	}
	

	
}
