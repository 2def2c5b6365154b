/*
 * Main application window: a split pane with a tree of working sets on the left and, on the right,
 * the ExperimentDesktop of the working set that owns the selected tree node. The constructor loads
 * application settings and calls addExperiment for each stored working set, which builds the node
 * subtree and appends a matching desktop to desktopArray. Clicks and the popup menu call
 * changeDesktop, which matches the selected node's experiment node to a desktop by name and
 * records its index in currentDesktop; nearly every action and chooser callback then works on
 * desktopArray.get(currentDesktop). The Tools actions open chooser frames over a blocking glass
 * pane, and the chooser callbacks hide that pane, read result files from the working set's data
 * path and add plots or tables to the current desktop. Exiting writes the application settings and
 * then each desktop's settings before the process ends.
 */
package gui;

import jalbefen.SpeciesSettings;

import gui.treeNodes.ChromosomeDataTreeNode;
import gui.treeNodes.ChromosomesTreeNode;
import gui.treeNodes.ExperimentTreeNode;
import gui.treeNodes.LociHistogramTreeNode;
import gui.treeNodes.LociTableTreeNode;
import gui.treeNodes.PositionsHistogramTreeNode;
import gui.treeNodes.ProfileFigureTreeNode;
import gui.treeNodes.ReportTreeNode;
import gui.treeNodes.ResultsCatalogTreeNode;
import gui.treeNodes.ResultsTreeNode;
import gui.treeNodes.SettingsTreeNode;

import io.TableFileReader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import math.ChromosomeData;
import math.ExperimentResults;
import math.FigureData;

import org.simplericity.macify.eawt.Application;
import org.simplericity.macify.eawt.ApplicationEvent;
import org.simplericity.macify.eawt.ApplicationListener;
import org.simplericity.macify.eawt.DefaultApplication;

import settings.AppSettings;
import settings.AppSettingsReader;
import settings.AppSettingsWriter;
import settings.ExperimentSettings;
import settings.ExperimentSettingsReader;
import settings.ExperimentSettingsWriter;
import settings.MScanSystemTools;

/**
 * 
 * Main MScan Frame
 * 
 *
 */
public class MenuFrame extends JFrame implements BowtieSettingsInternalFrameListener, ProfileChooserInternalFrameListener, DoubleProfileChooserInternalFrameListener, TableChooserInternalFrameListener, HistogramChooserInternalFrameListener, ApplicationListener{

	/**
	 * Application properties
	 */	
	private JTree experimentTree;
	/**
	 * Holds the list of open working sets, looked up by name everywhere in this class; it is read
	 * from disk in the constructor and written back in exitApplication.
	 */
	private AppSettings appSettings;
	private JSplitPane splitPane; //split the application into two parts: experiment tree and the desktop
	/**
	 * One desktop per working set, appended by addExperiment and removed by
	 * removeCurrentExperiment; desktops are matched to tree nodes by experiment name, not by
	 * position.
	 */
	private ArrayList<ExperimentDesktop> desktopArray;
	/**
	 * Created on first use by CreateAssignmentAction and then reused, so repeated menu clicks show
	 * the same frame instead of stacking new ones.
	 */
	private BowtieSettingsInternalFrame bowtieSettingsFrame;
	/**
	 * Index into desktopArray of the desktop shown on the right, or -1 when none is shown; the
	 * Tools actions test for -1 but the popup actions index with it directly, relying on
	 * changeDesktop having just set it.
	 */
	private int currentDesktop = -1; //index of the current visible experiment desktop

	//mac application
	protected Application mMacifyApplication = null;

	/**
	 * Constructor - main window
	 */
	public MenuFrame(){
		// Nothing else in the constructor may run before the frame exists, and the macOS hook
		// below is registered before the menus are built so that the About and Quit handlers are
		// in place from the start.
		super();

		//macOS application frame (if aplicable)
		if (MScanSystemTools.isMacOS())
			setMacifyApplication();

		setLayout(new BorderLayout());
		// The glass pane must be a BlockGlassPane because enableGlassPane and attachToGlassPane
		// depend on it; attachToGlassPane casts it to that type.
		setGlassPane(new BlockGlassPane());

		setTitle(APP_NAME);
		// The frame opens maximized on both axes rather than at a packed size.
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing the window goes through exitApplication, so the user is asked to confirm and
		// settings are saved before the process ends.
		WindowListener closeListener = new CloseAppListener();
		addWindowListener(closeListener);		


		//------------------Read application settings				
		AppSettingsReader appSettingsReader = new AppSettingsReader(AppSettings.getSettingsFilePath());			
		// Any failure while reading, including a missing settings file, falls through to the catch
		// below and the program continues with empty settings.
		try{			
			appSettings = appSettingsReader.readAppSettings();
		}catch(Exception e){
			//create empty application settings (e.g. empty at mScan installation)
			appSettings = new AppSettings();
			// The warning is shown after the empty settings object exists, so the rest of the
			// constructor always has a non-null appSettings.
			JOptionPane.showMessageDialog(this, "Error while reading application settings.\nEmpty settings created", "Settings error", JOptionPane.WARNING_MESSAGE);
		}


		// Must be created before the loop below, because addExperiment appends to it.
		desktopArray = new ArrayList<ExperimentDesktop>();

		//------------------Experiments tree
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();		
		// The root is an unlabelled placeholder that is hidden later, so every path through the
		// tree starts root, experiment node, ...; changeDesktop relies on index 1 of a path being
		// the experiment node.
		experimentTree = new JTree(root);				
		JScrollPane scrollPane = new JScrollPane(experimentTree);
		// Gives the tree a starting width of 150 pixels on the left of the split.
		scrollPane.setPreferredSize(new Dimension(150, 600));
		// The right side starts as an empty panel and is replaced by a desktop once changeDesktop
		// finds one for the selection.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, new JPanel());		
		add(splitPane, BorderLayout.CENTER);

		//add existed experiments to the tree and to the list of desktops
		for (int i=0;i<appSettings.getExperiments().size();i++){
			// Null entries are skipped; addExperiment will not re-add these settings to
			// appSettings because a working set with the same name is already listed.
			ExperimentSettings e = appSettings.getExperimentByIndex(i);
			if (e != null){
				// Builds the tree subtree and the desktop for a stored working set in the same
				// call, so both collections stay in step.
				addExperiment(e);
			}			
		}

		//-----------------popup menu
		PopupMenu popup = new PopupMenu(experimentTree, appSettings, this);		
		//add popup menu to the tree
		experimentTree.setComponentPopupMenu(popup);
		//tree selection mode
		experimentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		//disable editing values in the tree table
		experimentTree.setCellEditor(new EmptyTreeCellEditor());		
		// Every click, on any button, first updates the shown desktop; only a left double click
		// goes on to open the node's view.
		experimentTree.addMouseListener(new MouseListener(){
			// changeDesktop runs before the double-click test so that treeEventHandler sees an
			// up-to-date currentDesktop.
			public void mouseClicked(MouseEvent e) {				
				changeDesktop();								
				// Right clicks are handled by the PopupMenu, not here.
				if(SwingUtilities.isLeftMouseButton(e))
					if(e.getClickCount() == 2)
					{
						// Returns null when the double click lands outside any row, in which case
						// nothing is opened.
						TreePath tp = experimentTree.getPathForLocation(e.getX(), e.getY());
						if(tp != null)
							treeEventHandler();							
					}
			}
			// The remaining mouse events are not used.
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}			
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}			
		});

		// Hides the placeholder root so the working sets appear as the top level.
		experimentTree.setRootVisible(false); //tree with another visible root
		// Editing is switched on but the EmptyTreeCellEditor set above controls what, if anything,
		// can actually be edited.
		experimentTree.setEditable(true); //editable future for the result names					


		//------------------menu bar
		JMenu menu = new JMenu("File");
		//add working set
		Action addExperiment = new AddExperimentAction();
		// The menu item wraps the same AddExperimentAction class that the popup menu uses.
		JMenuItem addItem = menu.add(addExperiment);
		// The shortcut uses the platform menu key, for example Ctrl+N on Windows and Command+N on
		// macOS.
		addItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		//open existed working set
		Action openExperiment = new OpenExperimentAction();
		// Command or Ctrl plus O opens an existing working set.
		JMenuItem openItem = menu.add(openExperiment);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		//create new assignments file with bowtie
		menu.add(new CreateAssignmentAction());
		// Separates the working set items from Exit.
		menu.addSeparator();

		//Exit [only for other than MacOS]
		if (!MScanSystemTools.isMacOS()){
			// On macOS quitting goes through the system application menu and handleQuit instead of
			// this item.
			menu.add(new AbstractAction("Exit"){
				public void actionPerformed(ActionEvent e) {
					// Shares the confirm and save steps with window closing and the macOS quit
					// handler.
					exitApplication();			
				}});
		}

		//menu bar
		JMenuBar menuBar = new JMenuBar();
		// The bar is installed before its menus are added; enableGlassPane later enables or
		// disables this same bar.
		setJMenuBar(menuBar);
		// File is the first menu on the bar.
		menuBar.add(menu);

		//tools
		JMenu tools = new JMenu("Tools");		
		//show common profile for selected profiles
		Action showCommonProfile = new ShowCommonProfileAction();		
		// Each Tools action first checks that a working set is selected, then opens a chooser
		// frame on the glass pane.
		JMenuItem cpItem = tools.add(showCommonProfile);
		cpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));		

		//show common table for selected profiles
		Action showCommonTable = new ShowCommonTableAction();
		// Opens the table chooser whose result arrives in tablesChoosen.
		JMenuItem ctItem = tools.add(showCommonTable);
		// Command or Ctrl plus T.
		ctItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		//show loci histogram for selected profiles
		Action showCommonLociHistogram = new ShowCommonLociHistogramAction();
		// Opens the histogram chooser whose result arrives in histogramsChoosen with the loci ID.
		JMenuItem lhItem = tools.add(showCommonLociHistogram);
		// Command or Ctrl plus I.
		lhItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		//show position per tag histogram for selected profiles
		Action showCommonPositionsHistogram = new ShowCommonPositionsHistogramAction();
		// Uses the same chooser class as the loci histogram; the two are told apart by the ID
		// string passed to it.
		JMenuItem phItem = tools.add(showCommonPositionsHistogram);
		// Command or Ctrl plus P.
		phItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		//show XY loci plot
		Action showXYPlot = new ShowXYLociPlotAction();
		// Opens the two-profile chooser whose result arrives in the four-argument profilesChoosen.
		JMenuItem xyItem = tools.add(showXYPlot);
		// Command or Ctrl plus L.
		xyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		// Tools follows File on the bar.
		menuBar.add(tools);

		//help [only for other than MacOS]
		if (!MScanSystemTools.isMacOS()){
			// On macOS the About item comes from the system menu through handleAbout instead.
			JMenu help = new JMenu("Help");
			// Runs the same dialog as the macOS About handler.
			AbstractAction showAbout = new AbstractAction("About"){
				public void actionPerformed(ActionEvent e) {
					showAbout();			
				}};
				// The About action is the only item in this menu.
				help.add(showAbout);
				// Help is added last, so it appears after Tools.
				menuBar.add(help);
		}
	}

	/**
	 * Add experiemnt (already opened or new) to the application tree and
	 * create apropiate desktop
	 * 
	 * @param experimentSettings Experiment settings to be added
	 */
	private void addExperiment(ExperimentSettings experimentSettings){
		//if this experiment doesn't exists in list then add it
		if (appSettings.getExperimentByName(experimentSettings.getName()) == null)
			appSettings.addExperiment(experimentSettings);

		//new experiment node
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) experimentTree.getModel().getRoot();
		// The cast is needed for insertNodeInto, which notifies the tree so the new node is shown
		// without rebuilding the tree.
		DefaultTreeModel model = (DefaultTreeModel) experimentTree.getModel();		

		// Each experiment subtree is: settings node, then a results catalog only when results
		// exist; under each results node come figure, report, loci table, loci histogram,
		// positions histogram and, when chromosomes exist, a chromosomes node with one child per
		// chromosome. For example 2 results with 3 chromosomes each give 1 catalog, 2 results
		// nodes and 2 x (5 + 1 + 3) = 18 nodes below them.
		ExperimentTreeNode experimentNode = new ExperimentTreeNode(experimentSettings.getName(), experimentSettings.getPath(), experimentSettings);
		SettingsTreeNode settingsNode = new SettingsTreeNode();
		// The settings node is always the first child of an experiment node, whether or not
		// results exist.
		experimentNode.add(settingsNode);		
		// No catalog node is built for a working set with no results; DeleteAllResultsAction
		// removes the catalog node for the same reason.
		if (experimentSettings.getResults().size()>0){
			// The catalog node groups all results of this working set and is the node the "Delete
			// all results" popup acts on.
			ResultsCatalogTreeNode resultsSetNode = new ResultsCatalogTreeNode();
			experimentNode.add(resultsSetNode);			
			// Results nodes appear in the same order as the settings' results list.
			for (int j=0;j<experimentSettings.getResults().size();j++){
				// The same ExperimentResults object becomes the results node's user object, which
				// the view actions later read back from the tree.
				ExperimentResults results = experimentSettings.getResults().get(j);
				// treeEventHandler and the Open actions find the results through this node as the
				// parent of the clicked child.
				ResultsTreeNode resultsNode = new ResultsTreeNode(results);
				resultsSetNode.add(resultsNode);								
				// Every figure node gets a new, empty FigureData; the figure data is not taken
				// from the settings.
				ProfileFigureTreeNode figureNode = new ProfileFigureTreeNode(new FigureData());
				resultsNode.add(figureNode);
				// The report, loci table and histogram nodes carry no data of their own; their
				// views read the results from the parent node.
				ReportTreeNode reportNode = new ReportTreeNode();
				resultsNode.add(reportNode);
				// Loci table node for a single results entry.
				LociTableTreeNode lociNode = new LociTableTreeNode();
				resultsNode.add(lociNode);
				// Loci histogram node for a single results entry.
				LociHistogramTreeNode lociHistNode = new LociHistogramTreeNode();
				resultsNode.add(lociHistNode);
				// Positions histogram node for a single results entry.
				PositionsHistogramTreeNode posHistNode = new PositionsHistogramTreeNode();
				resultsNode.add(posHistNode);

				//chromosomes
				if (results.getChromosomes().size()>0){
					// The chromosomes node itself has no popup menu and no double-click view.
					ChromosomesTreeNode chromsNode = new ChromosomesTreeNode();
					resultsNode.add(chromsNode);
					// One child node per chromosome, in the results' list order.
					for (int k=0;k<results.getChromosomes().size();k++){
						// Each chromosome node keeps its ChromosomeData as its user object for
						// showChromosome.
						ChromosomeDataTreeNode chromDataNode = new ChromosomeDataTreeNode(results.getChromosomes().get(k));
						// Added under the chromosomes node in list order.
						chromsNode.add(chromDataNode);
					}
				}
			}
		}
		// The experiment node is appended after all existing ones, so experiments appear in the
		// order they were opened.
		model.insertNodeInto(experimentNode, root, root.getChildCount());
		//important only for the first node
		if (root.getChildCount() == 1)				
			model.reload();

		//*************Desktops
		ExperimentDesktop desktop = new ExperimentDesktop(this, experimentSettings, experimentNode, model);
		// The desktop is stored but not shown; changeDesktop shows it when a node of this
		// experiment is selected.
		desktopArray.add(desktop);			
	} 

	/**
	 * Showing the glass pane blocks mouse input to everything under it except the chooser frames
	 * attached to it; each chooser action calls this with true and its callback or frameClosed
	 * calls it with false.
	 */
	public void enableGlassPane(boolean enabled){
		getGlassPane().setVisible(enabled);
		// A disabled menu bar gives out no menu shortcuts.
		getJMenuBar().setEnabled(!enabled);
	}

	/**
	 * Components added here float above the blocked frame and stay usable while the rest of the
	 * window is covered; this only works because the constructor installed a BlockGlassPane.
	 */
	public void attachToGlassPane(Component c){
		((BlockGlassPane) getGlassPane()).add(c);
	}

	/**
	 * Remove current experiment from application tree and close desktop
	 */
	public void removeCurrentExperiment(){

		// Needs a valid currentDesktop; this is reached from the experiment popup, whose show
		// method calls changeDesktop first.
		ExperimentDesktop desktop = desktopArray.get(currentDesktop);

		// The desktop's name is the key for the settings; a rename must update both for this
		// lookup to succeed.
		String name = desktop.getExperimentName();
		//save experiment settings
		ExperimentSettings settings = appSettings.getExperimentByName(name);
		// The selected node is cast to ExperimentTreeNode because this is only called from the
		// experiment node's popup, where the right click selected that node.
		ExperimentTreeNode selected = (ExperimentTreeNode)experimentTree.getLastSelectedPathComponent();
		// Settings are saved before anything is removed, so closing a working set keeps its
		// results on disk for a later Open.
		try{
			// The stored path ends with a file separator (Add and Open both set it that way), so
			// the file lands inside the data directory, for example /work/setA/data/settings.xml.
			ExperimentSettingsWriter.writeExperimentSettings(settings, settings.getPath()+"settings.xml");
		}catch(Exception e){
			// A failed save is reported and logged, but the working set is still closed.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);			
			Logger.writeExceptionLog(e);
		}
		((DefaultTreeModel) experimentTree.getModel()).removeNodeFromParent(selected);	
		// A blank panel replaces the desktop so the closed working set is no longer visible.
		splitPane.setRightComponent(new JPanel());
		//remove desktop
		desktopArray.remove(desktop);
		// Clears only the local reference; the list no longer holds the desktop.
		desktop = null;	
		//remove also from application settings
		appSettings.removeExperiment(settings);
		// With the index back at -1, the next changeDesktop takes its first branch and does not
		// call clearData on a desktop that is gone.
		currentDesktop = -1;
		// Redraws the frame after the tree and the right side have changed.
		repaint();
	}

	//===================================Internal used methods

	/**
	 * Set the information about current desktop. According to current node update and show
	 * proper desktop.
	 */
	private void changeDesktop(){
		// Null when nothing is selected, for example after the selected node was removed.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) experimentTree.getLastSelectedPathComponent();
		if (node == null)
			return;
		// getPath runs from the hidden root down to the node, so index 0 is the root and index 1
		// is the experiment node.
		TreeNode[] treePath = node.getPath();
		// A path of length 1 is the root alone; experiment nodes give length 2.
		int len = treePath.length;
		if (len < 2) //start - at least 2 nodes must be selected
			return;

		//change or add desktop
		if (currentDesktop == -1){
			// First branch, nothing shown yet: search the desktops for the one named like the
			// experiment node.
			for (int i=0;i<desktopArray.size();i++){
				// Matching uses the node's toString against the desktop's experiment name, so the
				// node's label and the desktop name must agree.
				if (treePath[1].toString().equals(desktopArray.get(i).getExperimentName())){
					currentDesktop = i;
					// The divider position is saved and restored because replacing the right
					// component can move the divider.
					int pos = splitPane.getDividerLocation();
					splitPane.setRightComponent(desktopArray.get(currentDesktop));			
					splitPane.setDividerLocation(pos);
					// Names are unique, so the first match is the only one.
					break;
				}
			}

			// No desktop carries that name, so a blank panel is shown and the index stays -1.
			if (currentDesktop == -1)			
				splitPane.setRightComponent(new JPanel());

			// Nothing else to do when no desktop was shown before.
			return;
		}

		//if we change desktop then clear data in the current desktop
		if (!treePath[1].toString().equals(desktopArray.get(currentDesktop).getExperimentName())){
			// Second branch, another experiment is selected: clearData(true) is called on the
			// desktop being left before the new one is shown. For example with "A" shown at index
			// 0 and a node under "B" at index 1 selected, A is cleared and currentDesktop becomes
			// 1.
			for (int i=0;i<desktopArray.size();i++){
				// Runs before the index changes, so it always targets the desktop that was shown
				// until now.
				desktopArray.get(currentDesktop).clearData(true);
				if (treePath[1].toString().equals(desktopArray.get(i).getExperimentName())){
					// From here on actions and callbacks use the newly shown desktop.
					currentDesktop = i;
					// Same divider save and restore as in the first branch.
					int pos = splitPane.getDividerLocation();
					splitPane.setRightComponent(desktopArray.get(currentDesktop));			
					splitPane.setDividerLocation(pos);					
					// Names are unique, so the search stops at the first match.
					break;
				}
			}

			// When the selected node belongs to the desktop already shown, neither branch runs and
			// nothing changes.
			return;
		}
	}

	/**
	 * Handle experiment tree node after double click
	 */
	private void treeEventHandler(){		

		// Called again so that currentDesktop matches the double-clicked node before any desktop
		// method is used.
		changeDesktop();

		// The double click has already selected the row, so this is the clicked node.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) experimentTree.getLastSelectedPathComponent();
		if (node == null)
			return;
		// Used only for its length, to tell experiment nodes from deeper ones.
		TreeNode[] treePath = node.getPath();
		int len = treePath.length;
		// Length 2 is an experiment node, which has no double-click view; only nodes at least one
		// level below it are handled.
		if (len > 2){ //at least 3 nodes must be selected							
			// Class names are compared exactly, so a subclass of one of these node types would
			// match none of the branches.
			if (node.getClass().getName().equals(SettingsTreeNode.class.getName())){
				//***********************************
				//show settings desktop
				//***********************************
				desktopArray.get(currentDesktop).showSettings();
			} else if (node.getClass().getName().equals(ProfileFigureTreeNode.class.getName())){
				//***********************************
				//show figure desktop
				//***********************************				
				try{
					// The figure node's parent is always a ResultsTreeNode (see addExperiment),
					// whose user object is the ExperimentResults the figure belongs to.
					desktopArray.get(currentDesktop).showFigure(
							(FigureData)node.getUserObject(),
							(ExperimentResults) ((ResultsTreeNode)node.getParent()).getUserObject()
					);
				}catch(Exception e){
					// Errors from the desktop are shown to the user and logged, and the tree stays
					// usable.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}				
			} else if (node.getClass().getName().equals(ReportTreeNode.class.getName())){
				//***********************************
				//show report frame
				//***********************************
				try{
					// The report view receives only the parent results object.
					desktopArray.get(currentDesktop).showReport((ExperimentResults) ((ResultsTreeNode)node.getParent()).getUserObject());					
				}catch(Exception e){
					// Same error handling as for the figure.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}
			} else if (node.getClass().getName().equals(LociTableTreeNode.class.getName())){
				//***********************************
				//show loci table frame
				//***********************************				
				try{
					// The loci table view receives only the parent results object.
					desktopArray.get(currentDesktop).showLociTable((ExperimentResults) ((ResultsTreeNode)node.getParent()).getUserObject());					
				}catch(Exception e){
					// Same error handling as for the figure.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}
			} else if (node.getClass().getName().equals(LociHistogramTreeNode.class.getName())){
				//***********************************
				//show loci histogram frame
				//***********************************				
				try{
					// The loci histogram view receives only the parent results object.
					desktopArray.get(currentDesktop).showLociTagsHistogram((ExperimentResults) ((ResultsTreeNode)node.getParent()).getUserObject());					
				}catch(Exception e){
					// Same error handling as for the figure.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}
			} else if (node.getClass().getName().equals(PositionsHistogramTreeNode.class.getName())){
				//***********************************
				//show position histogram frame
				//***********************************								
				try{
					// The positions histogram view receives only the parent results object.
					desktopArray.get(currentDesktop).showPositionTagsHistogram((ExperimentResults) ((ResultsTreeNode)node.getParent()).getUserObject());					
				}catch(Exception e){
					// Same error handling as for the figure.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}
			} else if (node.getClass().getName().equals(ChromosomeDataTreeNode.class.getName())){
				//***********************************
				//show chromosome frame
				//***********************************												
				try{
					// A chromosome node sits under the chromosomes node, so the results node is
					// two parents up.
					desktopArray.get(currentDesktop).showChromosome(
							(ChromosomeData) ((ChromosomeDataTreeNode)node).getUserObject(),
							(ExperimentResults) ((ResultsTreeNode)node.getParent().getParent()).getUserObject()
					);
				}catch(Exception e){
					// Same error handling as for the figure.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					Logger.writeExceptionLog(e);					
				}
			} 
		}
	}

	/**
	 * Exit the application: save application settings and the settings
	 * of each working set
	 */
	private void exitApplication(){
		// With a null parent the dialog is centred on the screen rather than on the frame.
		int answer = JOptionPane.showConfirmDialog(null, "Close application?", "Exit", JOptionPane.YES_NO_OPTION);
		// "No" or closing the dialog keeps the application running.
		if (answer == JOptionPane.YES_OPTION){
			// One try covers all saving, so an exception in the application settings skips every
			// working set save after it.
			try{
				//Application settings saving
				AppSettingsWriter writer = new AppSettingsWriter(AppSettings.getSettingsFilePath());
				// The application settings hold the list of open working sets, so the next start
				// reopens them.
				writer.writeAppSettings(appSettings);					
				//save each experiment
				for (int i=0;i<desktopArray.size();i++){
					// An exception here also skips the remaining desktops.
					desktopArray.get(i).saveSettings();
				}
			}catch(Exception e){
				// The error is shown and logged, and the application still exits.
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				Logger.writeExceptionLog(e);
			}
			// Reached after any save error too.
			System.exit(0);
		}			
	}

	/**
	 * Show basic application info
	 */
	private void showAbout(){
		// Shown over the split pane, with the name, version and date on the first line and the
		// info text below it.
		JOptionPane.showMessageDialog(splitPane, 
				APP_NAME 
				+" "
				+APP_VERSION
				+" ("
				+APP_DATE
				+")"
				+APP_INFO, 
				"About",
				JOptionPane.INFORMATION_MESSAGE);
	}		

	//for macify
	public void setMacifyApplication() {	
		// Only called on macOS; registering this frame as listener routes the system About and
		// Quit menu items to handleAbout and handleQuit.
		mMacifyApplication = new DefaultApplication();	
		// The listener must be registered for handleAbout and handleQuit to receive the system
		// menu events.
		mMacifyApplication.addApplicationListener(this);		
	}

	//===================================Static fields
	static final String APP_NAME = "jChIP";
	/**
	 * Used only in the About dialog text; APP_NAME is also the window title.
	 */
	static final String APP_VERSION = "1.2";
	static final String APP_DATE = "10.06.2013";
	static final String APP_INFO = "\n\nJohn Doe 2013\n" +
	"\nSample Research Group\nSample Organization";

	//===================================Subclasses

	/**
	 * Custom exit by application frame close.
	 *
	 */
	class CloseAppListener extends WindowAdapter{		
		/**
		 * Any attempt to close the window asks for confirmation in exitApplication.
		 */
		public void windowClosing(WindowEvent e) {
			// Confirmation, saving and process exit all happen in exitApplication.
			exitApplication();
		}
	}

	/**
	 * Action to add new working set to the tree
	 *
	 */
	class AddExperimentAction extends AbstractAction{

		/**
		 * The label shown in the File menu and the experiment popup.
		 */
		public AddExperimentAction(){
			super("Add new working set");
		}

		/**
		 * Creates the chosen folder if needed, plus a "data" subfolder that becomes the working
		 * set path.
		 */
		public void actionPerformed(ActionEvent e) {
			// The string argument of JFileChooser is a starting directory path, not a title;
			// setCurrentDirectory below replaces it with the working directory.
			JFileChooser chooser = new JFileChooser("Select working set directory");
			// Only folders can be chosen, since a working set is a directory.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The dialog starts in the process's working directory.
			chooser.setCurrentDirectory(new File("."));
			// Cancelling or closing the chooser stops here without creating anything.
			if (chooser.showDialog(experimentTree, "Select") != JFileChooser.APPROVE_OPTION)
				return;

			// The chosen folder; it may not exist yet if the user typed a new name.
			File f = chooser.getSelectedFile();			
			// The folder name is offered as the default working set name; the result is null when
			// the dialog is cancelled.
			String s = JOptionPane.showInputDialog("Put new working set name:", f.getName());
			// A cancelled name dialog leaves the folder untouched.
			if (s == null)
				return;			
			// The chooser can return a folder name the user typed that does not yet exist.
			if (!f.exists())
				f.mkdir();
			// Working set data always lives in a "data" subfolder, which is also where
			// OpenExperimentAction looks for settings.xml.
			File dataDir = new File(f.getAbsolutePath()+System.getProperty("file.separator")+"data");
			// mkdir does nothing if the folder already exists, so reusing a folder keeps its data.
			dataDir.mkdir();
			// A new working set starts with default settings and no results.
			ExperimentSettings settings = new ExperimentSettings();				
			// The name chosen in the dialog, which is also the lookup key for the settings.
			settings.setName(s);
			// The path keeps a trailing separator, for example /work/setA/data/, because file
			// names are appended to it directly elsewhere.
			settings.setPath(dataDir.getAbsolutePath()+System.getProperty("file.separator"));
			// Names are the lookup key for settings and desktops, so a second working set with a
			// name already open is refused; the folders created above stay on disk.
			if (appSettings.getExperimentByName(settings.getName()) != null){
				// The error dialog is placed over the tree.
				JOptionPane.showMessageDialog(experimentTree, "Working set already opened", "Error", JOptionPane.ERROR_MESSAGE);
				// The settings object is discarded without being registered.
				return;
			}

			// addExperiment also registers the settings in appSettings because the name is new.
			addExperiment(settings);			
		}
	}

	/**
	 * Action to close the current experiment
	 *
	 */
	class CloseExperimentAction extends AbstractAction{

		/**
		 * Appears only in the experiment popup.
		 */
		public CloseExperimentAction(){
			super("Close working set");
		}

		/**
		 * Saves and removes the working set shown by the current desktop; its files stay on disk.
		 */
		public void actionPerformed(ActionEvent e) {

			//close current experiment			
			removeCurrentExperiment();			
		}

	}

	/**
	 * Action to delete all files and settings for working set
	 */
	class DeleteExperimentAction extends AbstractAction{

		/**
		 * Appears only in the experiment popup.
		 */
		public DeleteExperimentAction(){
			super("Delete working set");
		}

		/**
		 * Asks first, then closes the working set and removes its data folder from disk.
		 */
		public void actionPerformed(ActionEvent e) {
			// showOptionDialog returns the index of the chosen button, so 0 is "OK"; "Cancel"
			// gives 1 and closing the dialog gives -1. "Cancel" is the default button.
			int n = JOptionPane.showOptionDialog(experimentTree,
					"This will delete all data in selected working set",
					"Warning",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					new String[] { "OK", "Cancel" },
					"Cancel");
			// Anything but "OK" leaves the working set untouched.
			if (n != 0)
				return;	

			// The path is read before removal because removeCurrentExperiment drops these
			// settings. It is taken from the desktop being removed.
			File f = new File(desktopArray.get(currentDesktop).getExperimentSettings().getPath());			
			// Saves and removes the working set, then the deletion below removes the folder that
			// was just written to.
			removeCurrentExperiment();			
			// Only the data subfolder is deleted, not the folder the user chose when adding the
			// working set; the boolean result is ignored.
			deleteDirectory(f);
		}

		/**
		 * Depth first: plain files are deleted, subfolders are emptied recursively, and the folder
		 * itself is deleted last, because a folder can only be deleted once it is empty. Returns
		 * whether that final delete succeeded.
		 */
		private boolean deleteDirectory(File path) { 

			// A folder that does not exist skips the loop; the final delete then returns false.
			if( path.exists() ) {
				// Lists the entries of the folder being deleted.
				File[] files = path.listFiles();
				// Deletes every entry before the folder itself.
				for(int i=0; i<files.length; i++) {
					// Subfolders must be emptied before they can be removed.
					if(files[i].isDirectory()) {
						// The recursive call ends by deleting the subfolder itself.
						deleteDirectory(files[i]);
					}
					else {
						// Individual delete failures are not reported; a file left behind makes
						// the final delete of its folder fail.
						files[i].delete();
					}
				}
			}
			// Deleting a plain file also works here, since File.delete accepts either.
			return( path.delete() );
		}
	}
	/**
	 * Opens the settings frame used to create a new assignments file with bowtie.
	 */
	class CreateAssignmentAction extends AbstractAction{

		/**
		 * The label shown in the File menu.
		 */
		public CreateAssignmentAction(){
			// Label text of the File menu item.
			super("Create new assignments file");
		}

		/**
		 * The frame is built once and attached to the glass pane so it stays usable while the rest
		 * of the window is blocked.
		 */
		@Override
		public void actionPerformed(ActionEvent arg0) {			
			// This frame reports back through the bowtie listener interface that MenuFrame
			// implements.
			if (bowtieSettingsFrame == null){
				// The frame gets the application settings and this window as its listener.
				bowtieSettingsFrame = new BowtieSettingsInternalFrame(appSettings, MenuFrame.this);
				// Attached only once, together with the creation, so the glass pane never holds
				// two copies.
				attachToGlassPane(bowtieSettingsFrame);
			}

			// Shows the frame again even if it was hidden before.
			bowtieSettingsFrame.setVisible(true);	
			// Blocks the rest of the window until the frame calls back and the pane is hidden
			// again.
			enableGlassPane(true);
		}
	}

	/**
	 * Action to open population frame and show the common loci profile for selected
	 * experiments
	 */
	class ShowCommonProfileAction extends AbstractAction{

		/**
		 * Opens the profile chooser for the common loci profile.
		 */
		public ShowCommonProfileAction(){
			super("Show common loci profile");
		}

		/**
		 * Without a shown working set there are no results to choose from.
		 */
		public void actionPerformed(ActionEvent arg0) {
			// -1 means no desktop is shown, so there is nothing to choose from.
			if (currentDesktop == -1){
				// A null parent centres the message on the screen.
				JOptionPane.showMessageDialog(null, "Select working set.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is opened and the glass pane stays hidden.
				return;
			}

			// The chooser receives the current desktop and its settings and later calls
			// profilesChoosen or profilesSumChoosen on this frame; "CommonProfile" is the ID
			// passed back.
			ProfileChooserInternalFrame frame = new ProfileChooserInternalFrame(
					desktopArray.get(currentDesktop),
					"Common profile settings",
					desktopArray.get(currentDesktop).getExperimentSettings(),
					"CommonProfile",
					MenuFrame.this
			);
			// Attached before being shown so it sits above the glass pane.
			attachToGlassPane(frame);
			// The chooser is shown first.
			frame.setVisible(true);			
			// The pane is hidden again by the callback or by frameClosed.
			enableGlassPane(true);			
		}

	}

	/**
	 * Action to open population frame and show the common loci table for selected
	 * experiments
	 */
	class ShowCommonTableAction extends AbstractAction{

		/**
		 * Opens the table chooser for the common loci table.
		 */
		public ShowCommonTableAction(){
			super("Show common loci table");
		}

		/**
		 * Same guard as the other Tools actions.
		 */
		public void actionPerformed(ActionEvent arg0) {
			// -1 means no desktop is shown.
			if (currentDesktop == -1){
				// A null parent centres the message on the screen.
				JOptionPane.showMessageDialog(null, "Select working set.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is opened and the glass pane stays hidden.
				return;
			}		

			// The chooser reports back through tablesChoosen; "CommonTable" is the ID it receives.
			TableChooserInternalFrame frame = new TableChooserInternalFrame(
					desktopArray.get(currentDesktop),
					"Common table settings",
					desktopArray.get(currentDesktop).getExperimentSettings(),
					"CommonTable",
					MenuFrame.this
			);
			// Attached so it sits above the glass pane.
			attachToGlassPane(frame);
			// The chooser is shown first.
			frame.setVisible(true);							
			// Stays blocked until tablesChoosen or frameClosed runs.
			enableGlassPane(true);
		}

	}
	/**
	 * Action to open population frame and show the common histogram for selected
	 * experiments
	 */
	class ShowCommonLociHistogramAction extends AbstractAction{

		/**
		 * Opens the histogram chooser for the loci histogram.
		 */
		public ShowCommonLociHistogramAction(){
			super("Show common loci histogram");
		}

		/**
		 * Same guard as the other Tools actions.
		 */
		public void actionPerformed(ActionEvent arg0) {
			// -1 means no desktop is shown.
			if (currentDesktop == -1){
				// A null parent centres the message on the screen.
				JOptionPane.showMessageDialog(null, "Select working set.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is opened and the glass pane stays hidden.
				return;
			}		

			// histogramsChoosen treats every ID other than "CommonPositionsHistogram" as a loci
			// histogram, so this ID selects the loci path.
			HistogramChooserInternalFrame frame = new HistogramChooserInternalFrame(
					desktopArray.get(currentDesktop),
					"Common loci histogram settings",
					desktopArray.get(currentDesktop).getExperimentSettings(),
					"CommonLociHistogram",
					MenuFrame.this
			);
			// Attached so it sits above the glass pane.
			attachToGlassPane(frame);
			// The chooser is shown first.
			frame.setVisible(true);							
			// Stays blocked until histogramsChoosen or frameClosed runs.
			enableGlassPane(true);
		}

	}

	/**
	 * Action to open population frame and show the common histogram for selected
	 * experiments
	 */
	class ShowCommonPositionsHistogramAction extends AbstractAction{

		/**
		 * Opens the histogram chooser for the positions histogram.
		 */
		public ShowCommonPositionsHistogramAction(){
			super("Show common positions histogram");
		}

		/**
		 * Same guard as the other Tools actions.
		 */
		public void actionPerformed(ActionEvent arg0) {
			// -1 means no desktop is shown.
			if (currentDesktop == -1){
				// A null parent centres the message on the screen.
				JOptionPane.showMessageDialog(null, "Select working set.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is opened and the glass pane stays hidden.
				return;
			}		
			
			// "CommonPositionsHistogram" must match the string tested in histogramsChoosen
			// exactly, or the loci histogram is drawn instead.
			HistogramChooserInternalFrame frame = new HistogramChooserInternalFrame(
					desktopArray.get(currentDesktop),
					"Common positions histogram settings",
					desktopArray.get(currentDesktop).getExperimentSettings(),
					"CommonPositionsHistogram",
					MenuFrame.this
			);
			// Attached so it sits above the glass pane.
			attachToGlassPane(frame);
			// The chooser is shown first.
			frame.setVisible(true);							
			// Stays blocked until histogramsChoosen or frameClosed runs.
			enableGlassPane(true);
		}

	}

	/**
	 * Action to show XY loci plot (loci from one experiment on X axis, loci from second
	 * experiment on Y axis)
	 */
	class ShowXYLociPlotAction extends AbstractAction{

		/**
		 * Opens the two-profile chooser for the XY loci plot.
		 */
		public ShowXYLociPlotAction(){
			super("Show XY loci plot");
		}

		/**
		 * Same guard as the other Tools actions.
		 */
		public void actionPerformed(ActionEvent arg0) {
			// -1 means no desktop is shown.
			if (currentDesktop == -1){
				// A null parent centres the message on the screen.
				JOptionPane.showMessageDialog(null, "Select working set.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is opened.
				return;
			}		

			// This chooser is neither attached to the glass pane nor followed by
			// enableGlassPane(true); its callback still calls enableGlassPane(false), which leaves
			// a hidden pane hidden.
			DoubleProfileChooserInternalFrame frame = new DoubleProfileChooserInternalFrame(
					"XY loci plot settings",
					desktopArray.get(currentDesktop).getExperimentSettings(),
					"XYPlot",
					MenuFrame.this
			);
			// Centres the chooser horizontally and puts its centre at a third of the frame height;
			// for a 1200x900 frame and a 400x300 chooser it lands at (400, 150).
			frame.setLocation(getWidth()/2-frame.getWidth()/2, (getHeight()/3-frame.getHeight()/2));
			// Nothing is blocked while this chooser is open.
			frame.setVisible(true);										
		}

	}

	/**
	 * Action to open existed working set
	 */
	class OpenExperimentAction extends AbstractAction{

		/**
		 * The label shown in the File menu and the experiment popup.
		 */
		public OpenExperimentAction(){
			super("Open working set");
		}

		/**
		 * The chosen folder is the one that contains the "data" subfolder, not the data folder
		 * itself.
		 */
		public void actionPerformed(ActionEvent e) {
			// As in AddExperimentAction, the string is a starting path that is replaced on the
			// next line.
			JFileChooser chooser = new JFileChooser("Select working set directory");
			// Only folders can be chosen.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The dialog starts in the process's working directory.
			chooser.setCurrentDirectory(new File("."));
			// Cancelling or closing the chooser stops here.
			if (chooser.showDialog(experimentTree, "Select") != JFileChooser.APPROVE_OPTION)
				return;

			// The working set folder chosen by the user.
			File f = chooser.getSelectedFile();
			// Filled by the reader below; left unassigned only when the read throws, in which case
			// the method returns.
			ExperimentSettings settings;			
			// A new reader is built for each open.
			ExperimentSettingsReader experimentSettingsReader = new ExperimentSettingsReader();
			// Read failures are reported over the tree and nothing is added.
			try{
				// Settings are read from <chosen folder>/data/settings.xml, the same place
				// removeCurrentExperiment writes them.
				settings = experimentSettingsReader.readExperimentSettings(
						f.getAbsolutePath()
						+System.getProperty("file.separator")
						+"data"
						+System.getProperty("file.separator")
						+"settings.xml");
			}catch(Exception exception){
				// Shows the reader's message and adds nothing.
				JOptionPane.showMessageDialog(experimentTree, exception.getMessage() , "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing was read, so nothing is added.
				return;
			}
			// A null result is treated as a failed read as well.
			if (settings == null){
				// Nothing is added.
				JOptionPane.showMessageDialog(experimentTree, "Error while opening working set settings.", "Error", JOptionPane.ERROR_MESSAGE);
				// Nothing is added for a null result.
				return;
			}
			//if settings name exists in list then it is already opened
			if (appSettings.getExperimentByName(settings.getName()) != null){
				// Working sets are keyed by name, so a second copy with the same name is refused
				// even from a different folder.
				JOptionPane.showMessageDialog(experimentTree, "Working set already opened.", "Error", JOptionPane.ERROR_MESSAGE);
				// The already open working set is left as it is.
				return;
			}
			// The stored path is replaced by one built from where the folder was found, so a
			// working set moved to another location still resolves its files.
			settings.setPath(f.getAbsolutePath()+System.getProperty("file.separator")+"data"+System.getProperty("file.separator"));			
			// Builds the tree subtree and the desktop for the opened settings.
			addExperiment(settings);			
		}
	}

	/**
	 * Start new experiment and create new results or run experiment
	 * with different parameter settings
	 */
	class RunExperimentAction extends AbstractAction{

		/**
		 * Appears only in the experiment popup.
		 */
		public RunExperimentAction(){
			super("Run experiment");
		}

		/**
		 * Delegates to the current desktop; the popup's show method has already set currentDesktop
		 * for the right-clicked experiment.
		 */
		public void actionPerformed(ActionEvent e) {
			//run current experiment
			desktopArray.get(currentDesktop).runExperiment();			
		}

	}

	/**
	 * Rename experiment
	 */
	class RenameExperimentAction extends AbstractAction{

		/**
		 * Appears only in the experiment popup.
		 */
		public RenameExperimentAction(){
			super("Rename working set");
		}

		/**
		 * Renames the settings and the tree node; the new name must not already belong to another
		 * open working set.
		 */
		public void actionPerformed(ActionEvent e) {
			// The desktop shown for the right-clicked experiment, set by the popup's show method.
			ExperimentDesktop desktop = desktopArray.get(currentDesktop);
			// The current name is both the dialog default and the key for the settings lookup
			// below.
			String name = desktop.getExperimentName();			
			// Null when the dialog is cancelled.
			String newName = JOptionPane.showInputDialog("Put new name:", name);
			// A cancelled dialog leaves the name as it is.
			if (newName == null)
				return;			
			// Names must stay unique because settings and desktops are looked up by name.
			if (!newName.equals(name) && appSettings.getExperimentByName(newName) != null){
				// The error dialog is placed over the tree.
				JOptionPane.showMessageDialog(experimentTree, "Working set already opened", "Error", JOptionPane.ERROR_MESSAGE);
				// Neither the settings nor the tree node are changed.
				return;
			}
			//change settings for given desktop
			ExperimentSettings settings = appSettings.getExperimentByName(name);
			// The settings object is changed in place, so appSettings sees the new name without
			// being updated separately.
			settings.setName(newName);
			((ExperimentTreeNode)experimentTree.getLastSelectedPathComponent()).rename(newName);
			((DefaultTreeModel) experimentTree.getModel()).nodeChanged(((ExperimentTreeNode)experimentTree.getLastSelectedPathComponent()));
		}

	}

	/**
	 * Rename results for given experiment
	 */
	class RenameResultsAction extends AbstractAction{

		/**
		 * Appears only in the results popup.
		 */
		public RenameResultsAction(){
			super("Rename results");
		}

		/**
		 * Only the results object and its tree node change; no files are renamed.
		 */
		public void actionPerformed(ActionEvent e) {
			// The popup shows this action only for ResultsTreeNode rows, and right-clicking
			// selects that row first, so the cast holds.
			ExperimentResults results = (ExperimentResults)((ResultsTreeNode)experimentTree.getLastSelectedPathComponent()).getUserObject();
			// Offered as the default text in the dialog.
			String oldName = results.getName();
			// Null when the dialog is cancelled.
			String newName = JOptionPane.showInputDialog("Put new name:", oldName);
			// A cancelled dialog leaves the name as it is.
			if (newName == null)
				return;			
			// Unlike working set names, results names are not checked for duplicates.
			results.setName(newName);		
			((DefaultTreeModel) experimentTree.getModel()).nodeChanged(((ResultsTreeNode)experimentTree.getLastSelectedPathComponent()));
		}

	}

	/**
	 * Delete selected results from application tree
	 */
	class DeleteResultsAction extends AbstractAction{

		/**
		 * Appears only in the results popup.
		 */
		public DeleteResultsAction(){
			super("Delete results");
		}

		/**
		 * Deletes the result files from disk, drops the results from the settings and removes the
		 * node.
		 */
		public void actionPerformed(ActionEvent e) {
			// Returns 0 only for "OK"; "Cancel" gives 1 and closing the dialog gives -1.
			int n = JOptionPane.showOptionDialog(desktopArray.get(currentDesktop),
					"This will delete all data from selected profile",
					"Warning",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					new String[] { "OK", "Cancel" },
					"Cancel");
			// Anything but "OK" keeps the results.
			if (n != 0)
				return;			
			// The results node selected by the right click that opened the popup.
			ExperimentResults results = (ExperimentResults)((ResultsTreeNode)experimentTree.getLastSelectedPathComponent()).getUserObject();
			// Provides the data path the result file names are relative to.
			ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

			//remove all the files related to results
			File f = new File(settings.getPath()+results.getFigureFile());
			// File.delete reports failure only through its return value, which is ignored here and
			// in the lines below.
			f.delete();
			// The report file, relative to the working set path.
			f = new File(settings.getPath()+results.getReportFile());
			// Deleted in the same way, with the result ignored.
			f.delete();
			// The genes file, relative to the working set path.
			f = new File(settings.getPath()+results.getGenesFile());
			// Deleted in the same way, with the result ignored.
			f.delete();
			// Each chromosome has a position file and a tag file, both deleted.
			for (int i=0;i<results.getChromosomes().size();i++){
				// Chromosome files carry full paths, so no prefix is added.
				f = new File(results.getChromosomes().get(i).getPositionFilePath());
				// Deleted with the result ignored.
				f.delete();
				// The second file of the same chromosome.
				f = new File(results.getChromosomes().get(i).getTagFilePath());
				// Deleted with the result ignored.
				f.delete();
			}
			// The settings are updated before the node is removed, so later lookups through the
			// selection no longer find these results.
			settings.removeResults(results);
			((DefaultTreeModel) experimentTree.getModel()).removeNodeFromParent(((ResultsTreeNode)experimentTree.getLastSelectedPathComponent()));
		}

	}

	/**
	 * Delete all results from application tree
	 */
	class DeleteAllResultsAction extends AbstractAction{

		/**
		 * Appears only in the results catalog popup.
		 */
		public DeleteAllResultsAction(){
			super("Delete all results");
		}

		/**
		 * Deletes every results entry of the working set, then the catalog node itself.
		 */
		public void actionPerformed(ActionEvent e) {
			// Returns 0 only for "OK".
			int n = JOptionPane.showOptionDialog(desktopArray.get(currentDesktop),
					"This will delete all data from selected working set",
					"Warning",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					new String[] { "OK", "Cancel" },
					"Cancel");
			// Anything but "OK" keeps all results.
			if (n != 0)
				return;
			// The popup offers this action only on the catalog node, so the selection is that
			// node.
			ResultsCatalogTreeNode node = (ResultsCatalogTreeNode)experimentTree.getLastSelectedPathComponent();
			// Read once before the loop because removals below shrink the child count.
			int childCount = node.getChildCount();
			// Children are visited from last to first so removing one does not shift the indices
			// still to be visited; with 3 children the loop removes indices 2, 1, 0.
			for (int i=childCount-1;i>=0;i--){
				// Every child of the catalog is a results node, as built in addExperiment.
				ResultsTreeNode resultsNode = (ResultsTreeNode)node.getChildAt(i);

				// The results object stored on the node by addExperiment.
				ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();
				// The same settings for every child, fetched inside the loop.
				ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

				//remove all the files related to results				
				File f = new File(settings.getPath()+results.getFigureFile());
				// Delete results are ignored here and below.
				f.delete();
				// The report file, relative to the working set path.
				f = new File(settings.getPath()+results.getReportFile());
				// Deleted with the result ignored.
				f.delete();
				// The genes file, relative to the working set path.
				f = new File(settings.getPath()+results.getGenesFile());
				// Deleted with the result ignored.
				f.delete();
				// Both chromosome files of each chromosome are deleted.
				for (int j=0;j<results.getChromosomes().size();j++){
					// Full path, no prefix.
					f = new File(results.getChromosomes().get(j).getPositionFilePath());
					// Deleted with the result ignored.
					f.delete();
					// The second file of the same chromosome.
					f = new File(results.getChromosomes().get(j).getTagFilePath());
					// Deleted with the result ignored.
					f.delete();
				}
				// Removed from the settings before the node leaves the tree.
				settings.removeResults(results);
				((DefaultTreeModel) experimentTree.getModel()).removeNodeFromParent(resultsNode);		
			}
			((DefaultTreeModel) experimentTree.getModel()).removeNodeFromParent(node);			
		}

	}

	/**
	 * Open profile figure frame
	 */
	class OpenFigureAction extends AbstractAction{

		/**
		 * The popup item label; the same "Show" label is used by every view popup.
		 */
		public OpenFigureAction(){
			super("Show");
		}

		/**
		 * Same view as a double click on the figure node, reached through the popup instead.
		 */
		public void actionPerformed(ActionEvent e) {

			// The popup shows this action only on figure nodes, so the cast holds.
			ProfileFigureTreeNode figureNode = (ProfileFigureTreeNode)experimentTree.getLastSelectedPathComponent();
			// Figure nodes always sit directly under a results node.
			ResultsTreeNode resultsNode = (ResultsTreeNode)figureNode.getParent();
			// The empty FigureData created for the node in addExperiment.
			FigureData figureData = (FigureData)figureNode.getUserObject();
			// The results this figure belongs to.
			ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();

			// Unlike the other Open actions, errors here are caught, shown and logged.
			try{
				// Uses the desktop set by the popup's show method.
				desktopArray.get(currentDesktop).showFigure(figureData, results);
			}catch(Exception exception){
				// The message is shown over this frame.
				JOptionPane.showMessageDialog(MenuFrame.this, exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				// The exception is also logged.
				Logger.writeExceptionLog(exception);
			}
		}

	}

	/**
	 * Open report frame
	 */
	class OpenReportAction extends AbstractAction{

		/**
		 * The popup item label.
		 */
		public OpenReportAction(){
			super("Show");
		}

		/**
		 * Same view as a double click on the report node.
		 */
		public void actionPerformed(ActionEvent e) {

			// The popup shows this action only on report nodes.
			ReportTreeNode reportNode = (ReportTreeNode)experimentTree.getLastSelectedPathComponent();
			// Report nodes always sit directly under a results node.
			ResultsTreeNode resultsNode = (ResultsTreeNode)reportNode.getParent();
			// The results the report is shown for.
			ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();

			// Exceptions from the desktop are not caught here.
			desktopArray.get(currentDesktop).showReport(results);
		}

	}

	/**
	 * Open loci table frame
	 */
	class OpenLociTableAction extends AbstractAction{

		/**
		 * The popup item label.
		 */
		public OpenLociTableAction(){
			super("Show");
		}

		/**
		 * Same view as a double click on the loci table node.
		 */
		public void actionPerformed(ActionEvent e) {

			// The popup shows this action only on loci table nodes.
			LociTableTreeNode lociTableNode = (LociTableTreeNode)experimentTree.getLastSelectedPathComponent();
			// Loci table nodes always sit directly under a results node.
			ResultsTreeNode resultsNode = (ResultsTreeNode)lociTableNode.getParent();
			// The results whose loci are listed.
			ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();

			// Exceptions from the desktop are not caught here.
			desktopArray.get(currentDesktop).showLociTable(results);
		}

	}

	/**
	 * Open loci histogram frame
	 */
	class OpenLociHistogramAction extends AbstractAction{

		/**
		 * The popup item label.
		 */
		public OpenLociHistogramAction(){
			super("Show");
		}

		/**
		 * Same view as a double click on the loci histogram node.
		 */
		public void actionPerformed(ActionEvent e) {

			// The popup shows this action only on loci histogram nodes.
			LociHistogramTreeNode lociHistogramNode = (LociHistogramTreeNode)experimentTree.getLastSelectedPathComponent();
			// Loci histogram nodes always sit directly under a results node.
			ResultsTreeNode resultsNode = (ResultsTreeNode)lociHistogramNode.getParent();
			// The results whose histogram is shown.
			ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();

			// Exceptions from the desktop are not caught here.
			desktopArray.get(currentDesktop).showLociTagsHistogram(results);
		}

	}


	/**
	 * Open positions histogram frame
	 */
	class OpenPositionsHistogramAction extends AbstractAction{

		/**
		 * The popup item label.
		 */
		public OpenPositionsHistogramAction(){
			super("Show");
		}

		/**
		 * Same view as a double click on the positions histogram node.
		 */
		public void actionPerformed(ActionEvent e) {

			// The popup shows this action only on positions histogram nodes.
			PositionsHistogramTreeNode positionsHistogramNode = (PositionsHistogramTreeNode)experimentTree.getLastSelectedPathComponent();
			// Positions histogram nodes always sit directly under a results node.
			ResultsTreeNode resultsNode = (ResultsTreeNode)positionsHistogramNode.getParent();
			// The results whose histogram is shown.
			ExperimentResults results = (ExperimentResults)resultsNode.getUserObject();

			// Exceptions from the desktop are not caught here.
			desktopArray.get(currentDesktop).showPositionTagsHistogram(results);
		}

	}

	/**
	 * Open experiment settings frame
	 */
	class OpenSettingsAction extends AbstractAction{

		/**
		 * The popup item label.
		 */
		public OpenSettingsAction(){
			super("Show");
		}

		/**
		 * The settings node needs no user object; the desktop already holds the settings.
		 */
		public void actionPerformed(ActionEvent e) {
			desktopArray.get(currentDesktop).showSettings();
		}

	}

	//===================================Popup menu (only one object is created and displayed when needed)
	class PopupMenu extends JPopupMenu{								

		/**
		 * One menu per node type; show picks the one that matches the right-clicked node.
		 */
		private JPopupMenu experimentMenu = new JPopupMenu("experimentMenu");//experiment node
		/**
		 * Built in the constructor, like the other menus below.
		 */
		private JPopupMenu resultsMenu; //results node	
		/**
		 * Menu for the results catalog node.
		 */
		private JPopupMenu resultsCatalogMenu;
		/**
		 * Menu for profile figure nodes.
		 */
		private JPopupMenu figureMenu; //profile figure node
		/**
		 * Menu for report nodes.
		 */
		private JPopupMenu reportMenu; //report node
		/**
		 * Menu for settings nodes.
		 */
		private JPopupMenu settingsMenu; //experiment settings node
		/**
		 * Menu for loci table nodes.
		 */
		private JPopupMenu lociTable; //loci table node
		/**
		 * Menu for loci histogram nodes.
		 */
		private JPopupMenu lociHistogram; //loci histogram node
		/**
		 * Menu for positions histogram nodes.
		 */
		private JPopupMenu positionsHistogram; //position histogram node

		/**
		 * Builds all nine menus once; the actions are inner classes of MenuFrame and act on its
		 * tree and desktops directly.
		 */
		public PopupMenu(final JTree experimentTree, AppSettings appSettings, final JFrame menuFrame){

			//-----------------------------------------------------------experiment menu
			//add working set
			Action addExperiment = new AddExperimentAction();
			// The same action classes as in the File menu.
			experimentMenu.add(addExperiment);
			//open existed working set
			Action openExperiment = new OpenExperimentAction();
			// Opens an existing working set, as in the File menu.
			experimentMenu.add(openExperiment);								
			// Separates the items for new or opened working sets from those acting on the clicked
			// one.
			experimentMenu.addSeparator();
			//run experiment
			Action runExperiment = new RunExperimentAction(); 
			// Run, close, rename and delete act on the working set whose desktop show selected.
			experimentMenu.add(runExperiment);
			//close experiment
			Action closeExperiment = new CloseExperimentAction();
			// Saves and closes the working set without deleting files.
			experimentMenu.add(closeExperiment);	
			//rename experiment
			Action renameExperiment = new RenameExperimentAction();
			// Renames the working set and its node.
			experimentMenu.add(renameExperiment);															
			//delete experiment [DELETE FILES]
			Action deleteExperiment = new DeleteExperimentAction();
			// Deletes the working set's data folder from disk.
			experimentMenu.add(deleteExperiment);															

			//-----------------------------------------------------------results menu
			resultsMenu = new JPopupMenu("resultsMenu");
			//rename results
			Action renameResults = new RenameResultsAction();
			// Renames the right-clicked results.
			resultsMenu.add(renameResults);			
			//delete results [DELETE FILES]
			Action deleteResults = new DeleteResultsAction();
			// Deletes the right-clicked results and their files.
			resultsMenu.add(deleteResults);

			//----------------------------------------------------------all results menu
			resultsCatalogMenu = new JPopupMenu("resultsCatalogMenu");			
			//delete all results [DELETE FILES]
			Action deleteAllResults = new DeleteAllResultsAction();
			// Deletes every results entry and then the catalog node.
			resultsCatalogMenu.add(deleteAllResults);

			//-----------------------------------------------------------profile figure menu
			figureMenu = new JPopupMenu("figureMenu");
			//open profile figure
			Action openFigure = new OpenFigureAction();
			// Each view menu holds one "Show" item that opens the same view as a double click.
			figureMenu.add(openFigure);

			//-----------------------------------------------------------report menu
			reportMenu = new JPopupMenu("reportMenu");
			//open report
			Action openReport = new OpenReportAction();
			// Opens the report view.
			reportMenu.add(openReport);

			//-----------------------------------------------------------experiment settings menu
			settingsMenu = new JPopupMenu("settingsMenu");
			//open settings
			Action openSettings = new OpenSettingsAction();
			// Opens the settings view.
			settingsMenu.add(openSettings);

			//-----------------------------------------------------------loci table menu
			lociTable = new JPopupMenu("lociTableMenu");
			//open loci table
			Action openLociTable = new OpenLociTableAction();
			// Opens the loci table view.
			lociTable.add(openLociTable);

			//-----------------------------------------------------------loci histogram menu
			lociHistogram = new JPopupMenu("lociHistogramMenu");
			//open loci histogram
			Action openLociHistogram = new OpenLociHistogramAction();
			// Opens the loci histogram view.
			lociHistogram.add(openLociHistogram);

			//-----------------------------------------------------------positions histogram menu
			positionsHistogram = new JPopupMenu("positionsHistogramMenu");
			//open position histogram
			Action openPositionsHistogram = new OpenPositionsHistogramAction();
			// Opens the positions histogram view.
			positionsHistogram.add(openPositionsHistogram);										
		}

		/**
		 * The tree calls this when the popup is triggered; this object never shows itself, it
		 * selects the row under the pointer and shows the menu that fits that node's class.
		 */
		public void show(Component c, int x, int y){

			// This popup is installed only on the experiment tree, so the component is always that
			// JTree.
			JTree t = (JTree) c;
			// -1 when the click is not on a row, in which case no menu appears.
			final int row = t.getRowForLocation(x, y);			
			// Clicks outside any row show no menu.
			if (row > -1){
				// Selects the row first so the actions, which read the last selected node, act on
				// the node that was right-clicked.
				t.setSelectionRow(row);
				// The node just selected, used to pick the menu below.
				final Object selected = t.getLastSelectedPathComponent();
				// Updates currentDesktop for the right-clicked experiment before any action can
				// use it.
				changeDesktop();

				// Exact class names are compared; chromosome nodes and the chromosomes node match
				// no branch, so right-clicking them only selects them.
				if (selected.getClass().getName().equals(ExperimentTreeNode.class.getName())){
					// Shown at the click position.
					experimentMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(ResultsTreeNode.class.getName())){
					// Menu for a single results entry.
					resultsMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(ResultsCatalogTreeNode.class.getName())){
					// Menu for the catalog of all results.
					resultsCatalogMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(ProfileFigureTreeNode.class.getName())){
					// Menu for a figure node.
					figureMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(ReportTreeNode.class.getName())){
					// Menu for a report node.
					reportMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(SettingsTreeNode.class.getName())){
					// Menu for a settings node.
					settingsMenu.show(c, x, y);
				} else if (selected.getClass().getName().equals(LociTableTreeNode.class.getName())){
					// Menu for a loci table node.
					lociTable.show(c, x, y);
				} else if (selected.getClass().getName().equals(LociHistogramTreeNode.class.getName())){
					// Menu for a loci histogram node.
					lociHistogram.show(c, x, y);
				} else if (selected.getClass().getName().equals(PositionsHistogramTreeNode.class.getName())){
					// Menu for a positions histogram node.
					positionsHistogram.show(c, x, y);
				}							
			}			
		}					
	}

	//============================================================Listeners [1] - CommonProfile [2] - XYLociPlot
	@Override
	public void frameClosed() {
		// Called when a chooser is closed without a choice; it only unblocks the window.
		enableGlassPane(false);
	}

	/**
	 * Draws the chosen profiles as one plot, each series read from its figure file with one number
	 * per line; when the control profile is among them, a comparison table is added and linked to
	 * the plot.
	 */
	@Override
	public void profilesChoosen(String ID, ArrayList<Integer> profiles, int controlIndex) {
		// Unblocks the window first so it is usable even when nothing was chosen.
		enableGlassPane(false);
		// An empty or null choice draws nothing.
		if (profiles == null || profiles.size() == 0)
			return;

		@SuppressWarnings("unchecked")
		ArrayList<Double> hist[] = new ArrayList[profiles.size()];
		// Series labels, one per chosen profile.
		String[] labels = new String[profiles.size()];
		// Per-profile shift given to the plot.
		int[] offset = new int[profiles.size()];
		// All indices in profiles refer to positions in this settings' results list.
		ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

		for (int i=0;i<profiles.size();i++){
			// The results name becomes the series label.
			labels[i] = settings.getResults().get(profiles.get(i)).getName();
			//offset - to set the position of the common profile in the middle of frame
			offset[i] = settings.getResults().get(profiles.get(i)).getLocusOffset()-settings.getResults().get(profiles.get(i)).getLocusLength()/2;

			//if control
			if (profiles.get(i) == controlIndex){
				// For example "run1" becomes "run1_C" when it is the control.
				labels[i] = labels[i] + "_C";
			}

			//set data
			File f = new File(settings.getPath()+settings.getResults().get(profiles.get(i)).getFigureFile());
			// The series list exists even if reading fails, so the plot still gets a list,
			// possibly empty or partial.
			hist[i] = new ArrayList<Double>();
			// A failure to read one file is only logged, and the other profiles are still drawn.
			try{
				BufferedReader reader = new BufferedReader(new FileReader(f));
				// One number per line.
				String line;

				while ((line=reader.readLine())!=null){
					// Each line is parsed as a number; a line that does not parse ends reading of
					// this file through the catch below.
					hist[i].add(Double.parseDouble(line));
				}
				// Closed only after all lines were read.
				reader.close();
			}catch(Exception e){
				// Logged only; the user sees no message for this file.
				Logger.writeExceptionLog(e);
			}						
		}

		// Converts controlIndex from an index into the results to a position in the selected list.
		// A control that is not selected becomes -1 and is not used.
		controlIndex = profiles.indexOf(controlIndex);

		// Stays null when no control is among the chosen profiles, and then no table is linked to
		// the plot.
		TestTableInternalFrame tableFrame = null;
		// controlIndex is now a position in labels and hist, which is what the table frame
		// expects.
		if (controlIndex > -1){				
			//compare with control
			tableFrame = new TestTableInternalFrame(labels, new int[]{TablePanel.TABLE_TYPE_INT, TablePanel.TABLE_TYPE_STRING, TablePanel.TABLE_TYPE_DOUBLE}, null, controlIndex);		
			// The table lives on the current desktop next to the plot.
			desktopArray.get(currentDesktop).add(tableFrame);
			// Placed at two thirds of this frame's width, at the top.
			tableFrame.setBounds(2*getWidth()/3, 0, tableFrame.getWidth(), tableFrame.getHeight());
			// The table is shown before the plot is built.
			tableFrame.setVisible(true);
		}		

		// Working set name and path are given to the plot along with the series, offsets and
		// labels.
		ProfileScatterPlot plot = new ProfileScatterPlot(hist, offset, labels, settings.getName(), settings.getPath(), settings.getName());
		// Only when a control table exists.
		if (tableFrame != null)
			plot.addListener(tableFrame);		
		// The plot is wrapped in an internal frame titled with the working set name.
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame(settings.getName(), plot);				
		//add to current desktop
		desktopArray.get(currentDesktop).add(frame);
		// The plot is shown last.
		frame.setVisible(true);
	}

	/**
	 * Sums the chosen profiles element by element into one series; for files [1, 2, 3] and [4, 5,
	 * 6] the series is [5, 7, 9].
	 */
	@Override
	public void profilesSumChoosen(String ID, ArrayList<Integer> profiles) {
		// Unblocks the window first, whatever was chosen.
		enableGlassPane(false);
		// An empty or null choice draws nothing.
		if (profiles == null || profiles.size() == 0)
			return;

		// One offset and one label per chosen profile, even though only one summed series is
		// drawn.
		int[] offset = new int[profiles.size()];
		@SuppressWarnings("unchecked")
		ArrayList<Double> hist[] = new ArrayList[1];
		// Starts empty; the first file fills it.
		hist[0] = new ArrayList<Double>();
		// Indices in profiles refer to this settings' results list.
		ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();
		// One label per chosen profile.
		String[] labels = new String[profiles.size()];

		for (int i=0;i<profiles.size();i++){
			// The results name becomes the label.
			labels[i] = settings.getResults().get(profiles.get(i)).getName();
			//offset - to set the position of the common profile in the middle of frame
			offset[i] = settings.getResults().get(profiles.get(i)).getLocusOffset()-settings.getResults().get(profiles.get(i)).getLocusLength()/2;

			//set data
			File f = new File(settings.getPath()+settings.getResults().get(profiles.get(i)).getFigureFile());			
			// Each file is read on its own; a failure is logged and the other files are still
			// summed.
			try{
				BufferedReader reader = new BufferedReader(new FileReader(f));
				// One number per line.
				String line;

				// The first file fixes the series length; later files are added position by
				// position.
				if (i == 0){									
					// Reads every line of the first file.
					while ((line=reader.readLine())!=null){
						// Appends the value.
						hist[0].add(Double.parseDouble(line));
					}
				} else {
					// Position in the series for the current line.
					int index = 0;
					// Reads every line of a later file.
					while ((line=reader.readLine())!=null){
						// A later file with more lines than the first throws at the first extra
						// line, which ends that file through the catch below; a shorter file
						// leaves the remaining sums unchanged.
						hist[0].set(index, hist[0].get(index)+Double.parseDouble(line));
						// Moves to the next position.
						index++;
					}					
				}
				// Closed only after all lines were read.
				reader.close();
			}catch(Exception e){
				// Logged only; the user sees no message.
				Logger.writeExceptionLog(e);
			}									
		}

		// Same plot constructor as profilesChoosen, given a single series.
		ProfileScatterPlot plot = new ProfileScatterPlot(hist, offset, labels, settings.getName(), settings.getPath(), settings.getName());
		// The title gets " sum" appended to the working set name.
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame(settings.getName()+" sum", plot);		
		//add to current desktop
		desktopArray.get(currentDesktop).add(frame);
		// The plot is shown last.
		frame.setVisible(true);
	}

	/**
	 * Builds an XY plot from two genes tables, mapping each locus ID in column 1 to the value in
	 * column 3 for each profile.
	 */
	@Override
	public void profilesChoosen(String ID, int profile1, int profile2, boolean loglog) {
		// Unblocks the window first.
		enableGlassPane(false);
		// -1 marks a profile that was not chosen; both are needed.
		if (profile1 == -1 || profile2 == -1)
			return;				
		// Assigned only inside the try below.
		XYLociPlotInternalFrame frame;
		// Genes file names below are relative to this path.
		String path = desktopArray.get(currentDesktop).getExperimentSettings().getPath();
		// Genes file of the first chosen results.
		String g1File = desktopArray.get(currentDesktop).getExperimentSettings().getResults().get(profile1).getGenesFile();
		// Genes file of the second chosen results.
		String g2File = desktopArray.get(currentDesktop).getExperimentSettings().getResults().get(profile2).getGenesFile();
		// Axis name for the first profile.
		String name1 = desktopArray.get(currentDesktop).getExperimentSettings().getResults().get(profile1).getName();
		// Axis name for the second profile.
		String name2 = desktopArray.get(currentDesktop).getExperimentSettings().getResults().get(profile2).getName();

		// Only read errors are caught and reported here.
		try{
			// First genes table, read as rows of string columns.
			ArrayList<String[]> g1 = TableFileReader.readTable(path+g1File);
			// Second genes table, read the same way.
			ArrayList<String[]> g2 = TableFileReader.readTable(path+g2File);

			// Locus ID to value for the first profile.
			HashMap<String, Double> p1 = new HashMap<String, Double>();
			// Locus ID to value for the second profile.
			HashMap<String, Double> p2 = new HashMap<String, Double>();
			//step 1: add loci from selected profile algorithms
			for (int i=0;i<g1.size();i++){
				// When a locus ID appears twice in a file, the later row wins.
				p1.put(g1.get(i)[1], Double.parseDouble(g1.get(i)[3]));
			}
			// The same column layout is assumed for the second file.
			for (int i=0;i<g2.size();i++){				
				// Duplicate IDs again keep the last row.
				p2.put(g2.get(i)[1], Double.parseDouble(g2.get(i)[3]));
			}				
			// The frame receives both maps and the log-log flag.
			frame = new XYLociPlotInternalFrame(
					desktopArray.get(currentDesktop).getExperimentName(),
					desktopArray.get(currentDesktop).getExperimentSettings().getPath(),
					"XY loci plot", p1, p2, name1, name2, loglog
			);
			// Added to the current desktop.
			desktopArray.get(currentDesktop).add(frame);
			// Shown after being added.
			frame.setVisible(true);
		}catch(IOException e){
			// The read error is shown over this frame.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			// The error is also logged.
			Logger.writeExceptionLog(e);
		}
	}

	/**
	 * Merges the genes files of the chosen results into one table keyed by locus ID (column 1),
	 * with one tag column per chosen table.
	 */
	@Override
	public void tablesChoosen(String ID, ArrayList<Integer> tables, boolean common) {
		// Unblocks the window first.
		enableGlassPane(false);
		// An empty or null choice builds nothing.
		if (tables == null || tables.size() == 0)
			return;				

		// Locus ID to one tag value per chosen table, in the order chosen.
		HashMap<String, double[]> tagCountMap = new HashMap<String, double[]>();		
		// Locus ID to its descriptive columns, filled from the first table that contains it.
		HashMap<String, String[]> dataMap = new HashMap<String, String[]>();
		// Indices in tables refer to this settings' results list.
		ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

		// Column labels, one per chosen table.
		String[] labels = new String[tables.size()];
		// Length of every tag array, so each locus has a slot for each chosen table.
		int profiles = tables.size();

		// Each genes file is merged in turn; table i fills slot i of every tag array.
		for (int i=0;i<tables.size();i++){
			// The results name becomes the column label.
			labels[i] = settings.getResults().get(tables.get(i)).getName();
			// Any error in any file aborts the whole table.
			try{
				ArrayList<String[]> tab =
					TableFileReader.readTable(settings.getPath()+settings.getResults().get(tables.get(i)).getGenesFile());
				// Every row of the file is merged.
				for (int j=0;j<tab.size();j++){
					// One row of the genes file.
					String[] data = tab.get(j);
					// Column 1 is the locus ID used as the key.
					String id = data[1];
					// First time this locus is seen in any chosen table.
					if (dataMap.get(id) == null){											
						// Column 4 holds a 1-based chromosome number, turned into a 0-based index
						// for the species lookup; for example "3" becomes index 2.
						int chromosomeNumber = Integer.parseInt(data[4])-1;
						// The chromosome name depends on the working set's species.
						String chromosome = SpeciesSettings.getChromosomeName(
								settings.getParams().getSpeciesId(),
								chromosomeNumber);
						// Stored as chromosome name, then columns 0, 2 and 5 of this row.
						dataMap.put(id, new String[]
						                           {chromosome, data[0], data[2], data[5]}
						);
						// New arrays start at zero, so tables that lack this locus leave 0 in
						// their slot.
						double[] tags = new double[profiles];
						// Column 3 holds the tag value.
						tags[i] = Double.parseDouble(data[3]);											
						// Stores the new tag array under the locus ID.
						tagCountMap.put(id, tags);
					} else {
						// A locus already seen only gets this table's tag value; its descriptive
						// columns stay as first stored.
						tagCountMap.get(id)[i] = Double.parseDouble(data[3]);
					}
				}

			}catch(Exception e){
				// The message is shown and logged, and no table is built.
				JOptionPane.showMessageDialog(this, "Error while loci file reading: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				// The error is also logged.
				Logger.writeExceptionLog(e);										
				// Tables read before the failure are discarded with it.
				return;
			}			
		}

		// One row per locus that passes the filter below.
		ArrayList<String[]> tableData = new ArrayList<String[]>();
		// Rows come out in the map's iteration order, which is not the order of the input files.
		Iterator<String> it = dataMap.keySet().iterator();
		while (it.hasNext()){
			// Cleared only when a zero count is found in common mode.
			boolean addRow = true;
			String key = it.next();
			// Row layout: chromosome, columns 0, 2 and 5 of the first source row, then one tag
			// value per table.
			String[] row = new String[4+profiles];
			// Descriptive columns stored when the locus was first seen.
			String[] data = dataMap.get(key);
			// One tag value per chosen table.
			double[] tags = tagCountMap.get(key);
			// Chromosome name.
			row[0] = data[0];
			// Column 0 of the first source row.
			row[1] = data[1];
			// Column 2 of the first source row.
			row[2] = data[2];
			// Column 5 of the first source row.
			row[3] = data[3]; 
			for (int j=0;j<tags.length;j++){
				// In common mode a locus with zero tags in any table is dropped: with two tables
				// and counts [7.0, 0.0] the row is skipped, otherwise it ends with "7.0" and
				// "0.0".
				if (common && tags[j] == 0){
					// The rest of this row is not filled.
					addRow = false;								
					// No need to check the remaining counts.
					break;
				}
				// Values are written as Java renders a double, so 7 becomes "7.0".
				row[j+4] = tags[j]+"";					
			}
			// Rows dropped in common mode are never added.
			if (addRow)
				tableData.add(row);
		}

		// The table frame gets the working set settings, labels and merged rows.
		CommonLociTableInternalFrame frame = new CommonLociTableInternalFrame("Common loci table", desktopArray.get(currentDesktop).getExperimentSettings(), labels, tableData, desktopArray.get(currentDesktop));
		// Added to the current desktop.
		desktopArray.get(currentDesktop).add(frame);
		// Shown after being added.
		frame.setVisible(true);
	}	

	/**
	 * Unblocks the window and picks the histogram type from the ID set by the Tools action.
	 */
	@Override
	public void histogramsChoosen(String ID, ArrayList<Integer> histograms, boolean logScalex10, boolean nonstandardRange, int min, int max) {
		// Unblocks the window first.
		enableGlassPane(false);
		// An empty or null choice draws nothing.
		if (histograms == null || histograms.size() == 0)
			return;				
		// Only this exact ID gives the positions histogram; every other ID gives the loci
		// histogram.
		if (ID.equals("CommonPositionsHistogram"))
			showCommonPositionsHistogram(histograms, logScalex10, nonstandardRange, min, max);
		else
			showCommonLociHistogram(histograms, logScalex10, nonstandardRange, min, max);		
	}	
	
	/**
	 * Show histograms (Tags per Positions)
	 */
	void showCommonPositionsHistogram(ArrayList<Integer> histograms, boolean logScalex10, boolean nonstandardRange, int min, int max){
		// For each chosen results, reads every chromosome's tag file and counts how many lines
		// share each tag value in column 1; lines with values 1, 1 and 3 give x = {1, 3} and y =
		// {2, 1}.
		double[][] hX = new double[histograms.size()][];
		// y values, one array per chosen results.
		double[][] hY = new double[histograms.size()][];
		// Indices in histograms refer to this settings' results list.
		ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

		// One label per chosen results.
		String[] labels = new String[histograms.size()];
		
		// One histogram per chosen results.
		for (int h=0;h<histograms.size();h++){			
			// The chosen results entry.
			ExperimentResults results = settings.getResults().get(histograms.get(h));
			// Tag value to number of lines with that value, summed over all chromosomes of this
			// results entry.
			HashMap<Double, Integer> tags = new HashMap<Double, Integer>();
			// Every chromosome's tag file is read into the same map.
			for (int i=0;i<results.getChromosomes().size();i++){
				// Tag file paths are full paths.
				File ft = new File(results.getChromosomes().get(i).getTagFilePath());
				// A file that fails to open or parse is logged and skipped, and the histogram uses
				// the lines counted so far.
				try{
					BufferedReader reader = new BufferedReader(new FileReader(ft));
					// One tab-separated line per entry.
					String line;					
					// Reads every line.
					while((line = reader.readLine()) != null){
						// Columns are separated by tabs.
						String[] tab = line.split("\t");
						// The second column is the value being counted.
						double tagCount = Double.parseDouble(tab[1]);
						// A value not seen before starts at 1.
						if (tags.get(tagCount) == null)
							tags.put(tagCount, 1);
						else {
							// A value seen before is incremented.
							int t = tags.get(tagCount)+1;
							// Stores the new count.
							tags.put(tagCount, t);
						}
					}
					// Closed only after all lines were read.
					reader.close();
				}catch(Exception e){
					// Logged only; the user sees no message.
					Logger.writeExceptionLog(e);
				}
			}

			// x values come in the map's iteration order, not sorted.
			Double[] hXI = tags.keySet().toArray(new Double[0]);
			// One x per distinct tag value.
			hX[h] = new double[hXI.length];
			// y has the same length as x.
			hY[h] = new double[hXI.length];					
			// x[i] and y[i] always describe the same tag value.
			for (int i=0;i<hX[h].length;i++){
				// Unboxed from the key array.
				hX[h][i] = hXI[i];
				// Looked up by the same key, so each y is the count for its x.
				hY[h][i] = tags.get(hX[h][i]); 
			}
			// The results name labels this histogram.
			labels[h] = results.getName();
		}
		
		// The positions variant passes 0 where the loci variant passes the locus length.
		TagHistogramScatterPlot plot = new TagHistogramScatterPlot(
				"histogram_pos", 0, 
				settings.getPath(), settings.getName(), 
				labels, hX, hY, "#tags", "#positions", "tags in positions histogram", nonstandardRange, min, max, logScalex10);

		// Wrapped in an internal frame.
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame("Common Positions Histogram", plot);
		// Added to the current desktop.
		desktopArray.get(currentDesktop).add(frame);
		// Shown after being added.
		frame.setVisible(true);
	}
	
	/**
	 * Show histograms (Tags per Loci)
	 */
	void showCommonLociHistogram(ArrayList<Integer> histograms, boolean logScalex10, boolean nonstandardRange, int min, int max){
		// Same counting as showCommonPositionsHistogram, but from each chromosome's position file
		// and with the working set's locus length passed to the plot.
		double[][] hX = new double[histograms.size()][];
		// y values, one array per chosen results.
		double[][] hY = new double[histograms.size()][];
		// Indices in histograms refer to this settings' results list.
		ExperimentSettings settings = desktopArray.get(currentDesktop).getExperimentSettings();

		// One label per chosen results.
		String[] labels = new String[histograms.size()];
		
		// One histogram per chosen results.
		for (int h=0;h<histograms.size();h++){			
			// The chosen results entry.
			ExperimentResults results = settings.getResults().get(histograms.get(h));
			// Value in column 1 to number of lines with that value, over all chromosomes of this
			// results entry.
			HashMap<Double, Integer> tags = new HashMap<Double, Integer>();
			// Every chromosome's position file is read into the same map.
			for (int i=0;i<results.getChromosomes().size();i++){
				// Position file paths are full paths.
				File ft = new File(results.getChromosomes().get(i).getPositionFilePath());
				// Failed files are logged and skipped.
				try{
					BufferedReader reader = new BufferedReader(new FileReader(ft));
					// One tab-separated line per entry.
					String line;					
					// Reads every line.
					while((line = reader.readLine()) != null){
						// Columns are separated by tabs.
						String[] tab = line.split("\t");
						// Column 1 holds the value counted here.
						double tagCount = Double.parseDouble(tab[1]);
						// A value not seen before starts at 1.
						if (tags.get(tagCount) == null)
							tags.put(tagCount, 1);
						else {
							// A value seen before is incremented.
							int t = tags.get(tagCount)+1;
							// Stores the new count.
							tags.put(tagCount, t);
						}
					}
					// Closed only after all lines were read.
					reader.close();
				}catch(Exception e){
					// Logged only; the user sees no message.
					Logger.writeExceptionLog(e);
				}
			}

			// Unsorted, as in the positions variant.
			Double[] hXI = tags.keySet().toArray(new Double[0]);
			// One x per distinct value.
			hX[h] = new double[hXI.length];
			// y has the same length as x.
			hY[h] = new double[hXI.length];					
			// x[i] and y[i] always describe the same value.
			for (int i=0;i<hX[h].length;i++){
				// Unboxed from the key array.
				hX[h][i] = hXI[i];
				// Each y is the count for its x.
				hY[h][i] = tags.get(hX[h][i]); 
			}
			// The results name labels this histogram.
			labels[h] = results.getName();
		}
		
		// The locus length comes from the working set parameters.
		TagHistogramScatterPlot plot = new TagHistogramScatterPlot(
				"histogram_loci", settings.getParams().getLocusLength(), 
				settings.getPath(), settings.getName(), 
				labels, hX, hY, "#tags", "#loci", "tags in loci histogram", nonstandardRange, min, max, logScalex10);

		// Wrapped in an internal frame.
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame("Common Loci Histogram", plot);
		// Added to the current desktop.
		desktopArray.get(currentDesktop).add(frame);
		// Shown after being added.
		frame.setVisible(true);
	}

	//================================================== Macify events handling
	@Override
	public void handleAbout(ApplicationEvent event) {
		// Shows the same dialog as the Help menu's About item.
		showAbout();
		// Marking the event handled stops the system from showing its own About box.
		event.setHandled(true);
	}

	/**
	 * Opening the application needs no extra handling.
	 */
	@Override
	public void handleOpenApplication(ApplicationEvent arg0) {

	}

	/**
	 * Files passed by the system are ignored.
	 */
	@Override
	public void handleOpenFile(ApplicationEvent arg0) {

	}

	/**
	 * No preferences window is shown.
	 */
	@Override
	public void handlePreferences(ApplicationEvent arg0) {

	}

	/**
	 * Printing is not handled.
	 */
	@Override
	public void handlePrintFile(ApplicationEvent arg0) {

	}

	@Override
	public void handleQuit(ApplicationEvent arg0) {
		// Quit from the system menu takes the same confirm-and-save path as closing the window.
		exitApplication();
	}

	/**
	 * Reopening needs no extra handling.
	 */
	@Override
	public void handleReOpenApplication(ApplicationEvent arg0) {

	}	
}
