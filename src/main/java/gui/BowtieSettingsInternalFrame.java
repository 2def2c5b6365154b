/*
 * Collects the settings for an external Bowtie alignment run and starts it. The executable and
 * index paths are written into the shared AppSettings as soon as they are chosen. The mismatch and
 * alignment limits, the FASTQ files and the output location live only in the frame's widgets and
 * lists. Start turns all of these into an argument list and runs it on a new thread; runBowtie
 * then calls the listener's frameClosed, hides the frame and reports the result on the Swing
 * thread. Cancel calls frameClosed and hides the frame without running anything.
 */
package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import io.StreamGobbler;
import io.StreamGobblerListener;

import settings.AppSettings;

public class BowtieSettingsInternalFrame extends JInternalFrame {

	private BowtieSettingsInternalFrameListener listener;
	/**
	 * Shared settings object: clicks on the executable and index fields write the chosen paths
	 * straight into it, and Start reads them back from it rather than from the text areas.
	 */
	private AppSettings settings;
	private JTextArea bowtieExecutablePathTextArea;
	private JTextArea indexPathTextArea;
	private JTextArea outputFileNameTextArea;
	private JTextArea outputFilePathTextArea;
	private JSpinner maximumMismatchesNumberSpinner;
	private JSpinner maximumAlignmentsNumberSpinner;
	private JList fastqFilesList;
	/**
	 * Parallel to the list model of fastqFilesList: index i in both refers to the same file.
	 * Every add and remove must change both.
	 */
	private ArrayList<String> fastqFilePath;

	public BowtieSettingsInternalFrame(AppSettings appSettings, BowtieSettingsInternalFrameListener listener){
		super("Bowtie alligner settings",false,false,false,false);
		this.settings=appSettings;
		this.listener=listener;

		fastqFilePath=new ArrayList<String>();

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();

		c.fill=GridBagConstraints.HORIZONTAL;
		c.insets=new Insets(5,5,5,5);
		int row=0;

		JLabel label=new JLabel("Bowtie path");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=2;
		getContentPane().add(label,c);
		c.gridx=1;
		bowtieExecutablePathTextArea=new JTextArea();
		// A missing or empty setting shows a prompt here, but the prompt is never stored, so Start
		// still reads the setting itself.
		if(settings.getBowtieExecutablePath() != null && !settings.getBowtieExecutablePath().equals("")){
			bowtieExecutablePathTextArea.setText(settings.getBowtieExecutablePath());
		}
		else{
			bowtieExecutablePathTextArea.setText("select bowie executable path");
		}

		bowtieExecutablePathTextArea.setEditable(false);
		bowtieExecutablePathTextArea.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent event) {
				// The chooser starts at the stored executable; when that is a file, JFileChooser
				// opens its parent directory.
				File f = selectFile(getSettings().getBowtieExecutablePath());
				if(f != null){
					String filePath = f.getPath();
					getSettings().setBowtieExecutablePath(filePath);
					bowtieExecutablePathTextArea.setText(filePath);
				}

				// Pack runs even after a cancelled choice, and it resizes the frame to fit the new
				// path text.
				BowtieSettingsInternalFrame.this.pack();
			}

			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mousePressed(MouseEvent event) {}
			public void mouseReleased(MouseEvent event) {}

		});
		getContentPane().add(bowtieExecutablePathTextArea,c);
		row++;

		label=new JLabel("Maximum number of mismatches (-n)");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=1;
		getContentPane().add(label,c);
		c.gridx=1;
		// Default 2, range 0 to 5 in steps of 1. Because the text field is read-only, the value
		// can only move by the arrows, so it stays within that range.
		maximumMismatchesNumberSpinner=new JSpinner(new SpinnerNumberModel(2,0,5,1));
		((JSpinner.DefaultEditor) maximumMismatchesNumberSpinner.getEditor()).getTextField().setEditable(false);
		getContentPane().add(maximumMismatchesNumberSpinner,c);
		row++;

		label=new JLabel("Maximum number of alignments (-m)");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=1;
		getContentPane().add(label,c);
		c.gridx=1;
		maximumAlignmentsNumberSpinner=new JSpinner(new SpinnerNumberModel(5,1,10,1));
		((JSpinner.DefaultEditor) maximumAlignmentsNumberSpinner.getEditor()).getTextField().setEditable(false);
		getContentPane().add(maximumAlignmentsNumberSpinner,c);
		row++;

		label=new JLabel("Index path");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=2;
		getContentPane().add(label,c);
		c.gridx=1;
		indexPathTextArea=new JTextArea();
		if(settings.getBowtieIndexPath() != null && !settings.getBowtieIndexPath().equals("")){
			indexPathTextArea.setText(settings.getBowtieIndexPath());
		}
		else{
			indexPathTextArea.setText("select bowie index path");
		}

		indexPathTextArea.setEditable(false);
		indexPathTextArea.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent event) {
				String currentDir = getSettings().getBowtieIndexPath();
				// Starts the chooser in the index's directory, so "/data/idx/hg19" gives
				// "/data/idx". A path with no separator is used unchanged.
				if(currentDir != null && currentDir.lastIndexOf(File.separatorChar) >= 0){
					currentDir = currentDir.substring(0, currentDir.lastIndexOf(File.separatorChar));
				}

				File f = selectFile(currentDir);
				if(f != null){
					String filePath = f.getPath();
					// the index base name is the file name without its extensions
					int dot = filePath.indexOf('.', filePath.lastIndexOf(File.separatorChar)+1);
					if(dot >= 0){
						filePath = filePath.substring(0, dot);
					}
					getSettings().setBowtieIndexPath(filePath);
					indexPathTextArea.setText(filePath);
				}

				BowtieSettingsInternalFrame.this.pack();
			}

			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mousePressed(MouseEvent event) {}
			public void mouseReleased(MouseEvent event) {}

		});
		getContentPane().add(indexPathTextArea,c);
		row++;

		label=new JLabel("Fastaq files");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=1;
		getContentPane().add(label,c);

		// A DefaultListModel is set here because the Add and Delete handlers cast the model to
		// that type to change it.
		fastqFilesList=new JList(new DefaultListModel());
		c.gridx=1;
		c.gridy=row;
		c.gridwidth=2;
		getContentPane().add(fastqFilesList,c);
		row++;

		JButton addFileButton=new JButton("Add");
		addFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                File[] f=null;
                // The chooser opens at the directory of the last added file, or at the working
                // directory when the list is empty.
                if(fastqFilePath.size() > 0){
                	f = selectFiles(fastqFilePath.get(fastqFilePath.size()-1));
                }
                else{
                	f = selectFiles(".");
                }

				if(f != null){
					for(int i=0;i<f.length;i++){
						String fileName=f[i].getName();
						// The list shows only the file name, while fastqFilePath keeps the
						// absolute path at the same index. Picking a file that is already listed
						// adds it a second time.
						fastqFilePath.add(f[i].getAbsolutePath());
						DefaultListModel listModel=(DefaultListModel) fastqFilesList.getModel();
						listModel.addElement(fileName);
					}

					BowtieSettingsInternalFrame.this.pack();
				}
            }
        });
		c.gridx=1;
		c.gridy=row;
		c.gridwidth=1;
		c.weightx=1;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.CENTER;
		getContentPane().add(addFileButton,c);

		JButton deleteFileButton=new JButton("Delete");
		deleteFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	int[] indices=fastqFilesList.getSelectedIndices();
            	DefaultListModel listModel=(DefaultListModel) fastqFilesList.getModel();
            	// Removal runs from the highest selected index down, since getSelectedIndices is
            	// ascending and each removal shifts later items. With 1 and 3 selected, removing 1
            	// first would move item 3 to index 2.
            	for(int i=indices.length-1;i>=0;i--){
	            	listModel.remove(indices[i]);
	            	fastqFilePath.remove(indices[i]);
            	}

				BowtieSettingsInternalFrame.this.pack();
            }
        });
		c.gridx=2;
		c.gridy=row;
		c.gridwidth=1;
		getContentPane().add(deleteFileButton,c);
		row++;

		label=new JLabel("Output file name");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=2;
		getContentPane().add(label,c);
		c.gridx=1;
		outputFileNameTextArea=new JTextArea();
		outputFileNameTextArea.setText("out");
		getContentPane().add(outputFileNameTextArea,c);
		row++;

		label=new JLabel("Output file path");
		c.gridx=0;
		c.gridy=row;
		c.gridwidth=2;
		getContentPane().add(label,c);
		c.gridx=1;
		outputFilePathTextArea=new JTextArea();
		// Defaults to ".", the working directory; the field is read-only and changes only through
		// the directory chooser.
		outputFilePathTextArea.setText(new File(".").getPath());
		outputFilePathTextArea.setEditable(false);
		outputFilePathTextArea.addMouseListener(new MouseListener(){

			public void mouseClicked(MouseEvent event) {
				// The directory chooser always starts at the working directory, not at the path
				// currently shown.
				File f = selectDirectory(".");
				if(f != null){
					String filePath = f.getPath();
					outputFilePathTextArea.setText(filePath);
				}

				BowtieSettingsInternalFrame.this.pack();
			}

			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mousePressed(MouseEvent event) {}
			public void mouseReleased(MouseEvent event) {}

		});
		getContentPane().add(outputFilePathTextArea,c);
		row++;

		c.fill=GridBagConstraints.NONE;
		c.gridx=1;
		c.gridy=row;
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.anchor=GridBagConstraints.WEST;
		JButton startButton=new JButton("Start");
		startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	// bowtie -n <mismatches> -m <alignments> <index> <reads,comma-separated> <output>
            	final ArrayList<String> command=new ArrayList<String>();
            	// With settings /opt/bowtie and /idx/hg19, spinners at 2 and 5, and files /r/a.fq
            	// and /r/b.fq, the arguments are /opt/bowtie, -n, 2, -m, 5, /idx/hg19,
            	// /r/a.fq,/r/b.fq and the output path.
            	command.add(getSettings().getBowtieExecutablePath());
            	command.add("-n");
            	command.add(String.valueOf(maximumMismatchesNumberSpinner.getValue()));
            	command.add("-m");
            	command.add(String.valueOf(maximumAlignmentsNumberSpinner.getValue()));
            	command.add(getSettings().getBowtieIndexPath());
            	StringBuilder reads=new StringBuilder();
            	for(int i=0;i<fastqFilePath.size();i++){
            		// Joins the paths with commas and no leading comma; an empty list gives an
            		// empty argument.
            		reads.append(i > 0 ? "," : "").append(fastqFilePath.get(i));
            	}
            	command.add(reads.toString());
            	// The output file is the chosen directory plus the typed name. The same File is
            	// passed on so the success message can show its absolute path.
            	final File output=new File(outputFilePathTextArea.getText(), outputFileNameTextArea.getText());
            	command.add(output.getPath());
            	// The process runs on a new thread so that waiting for Bowtie doesn't block the
            	// Swing event thread. The command and output are final so the thread can use them.
            	new Thread(new Runnable() {
            		public void run() {
            			runBowtie(command, output);
            		}
            	}).start();
            }
        });
		getContentPane().add(startButton,c);

		c.fill=GridBagConstraints.NONE;
		c.gridx=2;
		c.gridy=row;
		c.gridwidth=GridBagConstraints.REMAINDER;
		JButton cancelButton=new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	// The listener hears frameClosed before the frame hides, the same order runBowtie
            	// uses.
            	BowtieSettingsInternalFrame.this.listener.frameClosed();
                BowtieSettingsInternalFrame.this.hide();
            }
        });
		getContentPane().add(cancelButton,c);
		pack();
	}

	/**
	 * Runs Bowtie, collecting its error output, then closes the frame and tells whether it
	 * succeeded. Runs outside the Swing thread.
	 */
	private void runBowtie(ArrayList<String> command, File output){
		// Filled by the error gobbler's listener on its own thread, and read only after that
		// gobbler has been joined.
		final StringBuilder errors=new StringBuilder();
		int exitVal=-1;
		try {
			Process proc=Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			StreamGobbler errorGobbler=new StreamGobbler(proc.getErrorStream());
			errorGobbler.addListener(new StreamGobblerListener() {
				public void lineReceived(String line) {
					errors.append(line).append("\n");
				}
			});
			errorGobbler.start();
			// Standard output gets its own gobbler with no listener; only the error lines are kept
			// for the message.
			new StreamGobbler(proc.getInputStream()).start();
			exitVal=proc.waitFor();
			// Joining after waitFor waits until the error gobbler is done, so all the error lines
			// are in errors before the message is built.
			errorGobbler.join();
		} catch (Exception e) {
			Logger.writeExceptionLog(e);
			errors.append(e.getMessage());
		}
		// Exit status 0 reports success with the absolute output path. Any other status reports
		// failure with the collected error text, including the -1 left when exec or waitFor
		// throws, which adds the exception message.
		final String message=(exitVal == 0)
				? "Bowtie finished (exit status 0).\nAssignments file: "+output.getAbsolutePath()
				: "Bowtie failed (exit status "+exitVal+").\n"+errors;
		final int messageType=(exitVal == 0) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
		// Swing components are touched only from the event thread, so hiding the frame and showing
		// the dialog are queued with invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				BowtieSettingsInternalFrame.this.listener.frameClosed();
				BowtieSettingsInternalFrame.this.hide();
				JOptionPane.showMessageDialog(BowtieSettingsInternalFrame.this, message, "Bowtie", messageType);
			}
		});
	}

	private AppSettings getSettings(){
		return settings;
	}

	/**
	 * Opens a single-file chooser at the given path, or at the working directory when it is null.
	 * Returns the chosen file, or null when the dialog is cancelled.
	 */
	private File selectFile(String currentDirectory){
		JFileChooser chooser =new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		if(currentDirectory != null){
			chooser.setCurrentDirectory(new File(currentDirectory));
		}
		else{
			chooser.setCurrentDirectory(new File("."));
		}
		if(chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION){
			return chooser.getSelectedFile();
		}

		return null;
	}

	private File selectDirectory(String currentDirectory){
		JFileChooser chooser =new JFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(currentDirectory != null){
			chooser.setCurrentDirectory(new File(currentDirectory));
		}
		else{
			chooser.setCurrentDirectory(new File("."));
		}
		if(chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION){
			return chooser.getSelectedFile();
		}

		return null;
	}

	/**
	 * Same as selectFile but with multiple selection; returns all chosen files, or null when
	 * cancelled.
	 */
	private File[] selectFiles(String currentDirectory){
		JFileChooser chooser =new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if(currentDirectory != null){
			chooser.setCurrentDirectory(new File(currentDirectory));
		}
		else{
			chooser.setCurrentDirectory(new File("."));
		}
		if(chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION){
			return chooser.getSelectedFiles();
		}

		return null;
	}
}
