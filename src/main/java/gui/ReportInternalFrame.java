package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Frame used to display HTML report on the experiment statistics
 */
public class ReportInternalFrame extends JInternalFrame
implements MouseListener, ActionListener {

	/** Pane to display HTML report */
	private JEditorPane editorPane;
	
	/** Popup menu for reports */
	private JPopupMenu popupMenu;
	
	/** Name of the profile */
	private String profileName;
	
	/** HTML file path */
	private String filePath;
	
	/**
	 * Creates HTML internal frame
	 * @param name Name of frame to be displayed
	 * @param filePath Path of file with HTML report
	 */
	public ReportInternalFrame(String name, String filePath) {

		// The frame is resizable, closable and maximizable, but cannot be iconified.
		super(name, true, true, true, false);
		profileName = name;
		this.filePath = filePath;
		editorPane = new JEditorPane();
        editorPane.setEditable(false);
        try {
        	File f = new File(filePath);
        	// If loading fails, the error is logged and the pane stays empty. The mouse listener
        	// is then never added, so no export menu appears.
        	editorPane.setPage(f.toURI().toURL());
        	editorPane.addMouseListener(this);
        }
        catch (Exception e) {
            Logger.writeExceptionLog(e);
        }
        getContentPane().add(new JScrollPane(editorPane));
        pack();
        
        // popup menu
        popupMenu = new JPopupMenu("tableMenu");
		JMenuItem menuItem = new JMenuItem("Export");
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);
	}
	
	/**
	 * Action listener to the menu items
	 */
	public void actionPerformed(ActionEvent event) {
		// Export is the only menu item registered.
		if(event.getActionCommand().equals("Export"))
			exportData();
	}
	
	/**
	 * Exports HTML report to selected directory
	 */
	public void exportData() {
		JFileChooser chooser = new JFileChooser();
		// The suggested name sits two directories above the report. For a/b/c/r.html the file is
		// a/<profile>_report.html.
		File f =
			new File((new File(filePath)).getParentFile().getParentFile().getPath()
					+ File.separator + profileName + "_report.html");
		chooser.setSelectedFile(f);
		chooser.setMultiSelectionEnabled(false);
		
		if(chooser.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
			return;
		
		// copy file to new location
		try {
			File dest = chooser.getSelectedFile();
			if(dest.exists())
				dest.createNewFile();
			File source = new File(filePath);
			String line;
			// Copies line by line, so line endings become the platform separator. Any failure is
			// only logged.
			BufferedReader br = new BufferedReader(new FileReader(source));
			BufferedWriter bw = new BufferedWriter(new FileWriter(dest));
			while((line = br.readLine()) != null) {
				bw.write(line);
				bw.newLine();
			}
			br.close();
			bw.close();
		}
		catch(Exception e) {
			Logger.writeExceptionLog(e);
		}
	}
	
	/**
	 * Detects mouse clicks; when right mouse button was clicked during this
	 * frame being active, popup menu with export option appears
	 */
	public void mouseClicked(MouseEvent e) {
		// The popup opens only on a right click inside the editor pane.
		if (SwingUtilities.isRightMouseButton(e))
            popupMenu.show((JEditorPane)e.getSource(), e.getX(), e.getY());
	}
	
	// do nothing for following events
	public void mouseEntered(MouseEvent event) {}
	
	public void mouseExited(MouseEvent event) {}
	
	public void mousePressed(MouseEvent event) {}
	
	public void mouseReleased(MouseEvent event) {}
}
