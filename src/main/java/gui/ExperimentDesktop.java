/*
 * Hosts one experiment's windows and runs its profiling pipeline, one assignment file at a time,
 * each on a background thread. runExperiment builds a queue of files and starts the first. The
 * inner ProfilerThread drives a Profiler and, as its listener, fills the shared ExperimentReporter
 * with per-chromosome counts. histogramGenerated hands the result to experimentDone, which writes
 * the report, histogram, per-chromosome and loci files, adds tree nodes, and starts the next
 * queued file. The show* methods read those files back to open figure, report, table and histogram
 * frames.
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

import io.TableFileReader;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import math.ChromosomeData;
import math.ExperimentReporter;
import math.ExperimentResults;
import math.FigureData;
import math.LocusInfo;
import math.PositionInfo;
import math.Profiler;
import math.ProfilerData;
import math.ProfilerListener;

import settings.ExperimentSettings;
import settings.ExperimentSettingsWriter;

public class ExperimentDesktop extends JDesktopPane 
{
	private static final long serialVersionUID = 1L;
	private ExperimentSettings expSettings;
	private ExperimentTreeNode expNode;
	private DefaultTreeModel treeModel;
	private ExperimentSettingsInternalFrame settingsFrame;
	/**
	 * One map per chromosome, rebuilt by runExperiment only when positionSettingsChanged is true;
	 * the same array is passed to every ProfilerData created while it stands.
	 */
	private HashMap<Integer,LocusInfo>[] loci;
	/**
	 * Cached ProfilerData keyed by assignment file path; a present key means runExperimentForFile
	 * tells the thread not to reread that file's tags.
	 */
	private HashMap<String,ProfilerData> profilerDataSet;
	private MenuFrame parent;
	/**
	 * Starts true so the first run loads loci; ProfilerThread.run clears it after loading, and
	 * positionSettingsChanged() and clearData set it again.
	 */
	private boolean positionSettingsChanged = true;
	/**
	 * Recreated per runExperiment and shared by every file in its queue; callbacks fill its
	 * per-chromosome arrays and clearData sets it to null.
	 */
	private ExperimentReporter reporter;
	/**
	 * Files still waiting in the current run; experimentDone takes the head to start the next one.
	 */
	private ArrayList<String> experimentQueue;
	/**
	 * Timestamp prefix for the per-chromosome output files, set at the start of each
	 * ProfilerThread.run and read by experimentDone.
	 */
	private String currentName;
	
	/**
	 * Builds no frames here; the settings frame is created on first showSettings and the loci maps
	 * on first runExperiment.
	 */
	public ExperimentDesktop(MenuFrame parent, ExperimentSettings expSettings, ExperimentTreeNode expNode, DefaultTreeModel model)
	{
		this.expSettings = expSettings;
		this.expNode = expNode;
		this.treeModel = model;
		this.parent = parent;
		profilerDataSet = new HashMap<String,ProfilerData>();
		setBackground(Color.LIGHT_GRAY);
	}

	public String getExperimentName()
	{
		return expSettings.getName();
	}
	

	public ExperimentSettings getExperimentSettings()
	{
		return expSettings;
	}

	/**
	 * Creates the settings frame once and reuses it afterwards. It is centred with negative
	 * offsets clamped to 0, e.g. a 400-wide desktop and a 600-wide frame give (400-600)/2 = -100,
	 * so x becomes 0.
	 */
	public void showSettings()
	{
		if(settingsFrame == null)
		{
			settingsFrame = new ExperimentSettingsInternalFrame(this,expSettings);
			settingsFrame.setLocation(Math.max(0, (getWidth() - settingsFrame.getWidth())/2),
					Math.max(0, (getHeight() - settingsFrame.getHeight())/2));
			add(settingsFrame);
		}
		settingsFrame.setVisible(true);
		settingsFrame.toFront();
		settingsFrame.requestFocus();
	}
	
	/**
	 * The path is joined to the file name with no separator, so getPath is expected to end with
	 * one; every file path in this class relies on the same rule.
	 */
	public void saveSettings() throws ParserConfigurationException, IOException, TransformerException{
		ExperimentSettingsWriter.writeExperimentSettings(expSettings, expSettings.getPath() + "settings.xml");
	}
	
	/**
	 * Loci maps are replaced only when position settings changed, so an unchanged run reuses the
	 * loci held in them. The replacement happens before the empty-file check below.
	 */
	public void runExperiment()
	{
		int chromosomesCount = SpeciesSettings.getChromosomesCount(expSettings.getParams().getSpeciesId());
		if(positionSettingsChanged)
		{
			// Initial capacity 5000 per chromosome keeps the maps from rehashing while loci are
			// loaded.
			loci = new HashMap[chromosomesCount];
			for(int i=0;i<loci.length;i++)
				loci[i] = new HashMap<Integer,LocusInfo>(5000);
		}
		// Returns before any queue or reporter is created, so no thread starts.
		if (expSettings.getAssignmentFilesCount() == 0){
			JOptionPane.showInternalMessageDialog(this, "No assignment file specified.", "Error", JOptionPane.ERROR_MESSAGE);
        	return;
		}
		// Files run in settings order: the first starts at the end of this method, the rest are
		// chained from experimentDone.
		experimentQueue = new ArrayList<String>();
		for (int i = 0; i < expSettings.getAssignmentFilesCount(); i++) {
			experimentQueue.add(expSettings.getAssignmentFile(i));
		}
		// Cache entries for files no longer in the settings are gathered first and removed
		// afterwards; removing through the map while its keySet iterator is live would throw
		// ConcurrentModificationException.
		ArrayList<String> dataToRemove = new ArrayList<String>();
		Iterator<String> it = profilerDataSet.keySet().iterator();
		while (it.hasNext()){
			String name = it.next();
			if (!experimentQueue.contains(name)){
				dataToRemove.add(name);
			}
		}
		for (int i = 0; i < dataToRemove.size(); i++) {
			profilerDataSet.remove(dataToRemove.get(i));
		}
		// One reporter for the whole queue; experimentDone saves and clears it between files.
		reporter = new ExperimentReporter(chromosomesCount, expSettings);
		runExperimentForFile(experimentQueue.remove(0));
	}

	public void positionSettingsChanged()
	{
		this.positionSettingsChanged = true;
	}

	/**
	 * A new ProfilerData is built only for a file not yet cached, and only then is readData true
	 * so the thread reads its tags. The cached entry keeps earlier tag data for reuse.
	 */
	private void runExperimentForFile(String assignmentFile) {
		int chromosomesCount = SpeciesSettings.getChromosomesCount(expSettings.getParams().getSpeciesId());
		boolean readData = false;
		if (!profilerDataSet.containsKey(assignmentFile)){
			profilerDataSet.put(assignmentFile, new ProfilerData(chromosomesCount, loci));
			readData = true;
		}
		// The settings' bowtie file is pointed at this assignment file; the Profiler is built from
		// expSettings, and the progress label reads getBowtieFile.
		if (expSettings.getBowtieFile() == null || !expSettings.getBowtieFile().equals(assignmentFile)){
			expSettings.setBowtieFile(assignmentFile);
		}
		// Work runs on a plain new Thread rather than the Swing event thread, and this method
		// returns immediately.
		ProfilerThread profilerThread = new ProfilerThread(profilerDataSet.get(assignmentFile), readData);
		Thread t = new Thread(profilerThread);
		t.start();
	}
	
	public void showFigure(FigureData data, ExperimentResults results) throws FileNotFoundException
	{
		// A one-element array because ProfileScatterPlot takes an array of series.
		ArrayList<Double>[] hist = new ArrayList[1];
		// The histogram is loaded lazily from the figure file (one double per line, as
		// experimentDone writes it) and then cached in FigureData. If reading fails partway, the
		// partial list is shown but not cached.
		if(data.getHistogram()==null)
		{
			File f = new File(expSettings.getPath() + results.getFigureFile());
			hist[0] = new ArrayList<Double>();
			// Created outside the try, so a missing figure file throws FileNotFoundException to
			// the caller instead of being logged.
			BufferedReader reader = new BufferedReader(new FileReader(f));
			try
			{
				String line;
				while((line = reader.readLine()) != null)
					hist[0].add(Double.parseDouble(line));
				reader.close();
				data.setHistogram(hist[0]);
			}
			catch(Exception e)
			{
				Logger.writeExceptionLog(e);
			}
		}
		else
			hist[0] = data.getHistogram();
		
		// The single int passed is locusOffset minus half locusLength, e.g. offset 1000 and length
		// 200 give 900.
		ProfileScatterPlot plot = new ProfileScatterPlot(hist,new int[] {results.getLocusOffset() - results.getLocusLength()/2},
				null, expSettings.getName(), expSettings.getPath(), results.getName());
		
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame(results.getName(), plot);
		add(frame);
		frame.setVisible(true);
	}
	
	public void showReport(ExperimentResults results)
	{
		ReportInternalFrame frame = new ReportInternalFrame(results.getName(),
				expSettings.getPath() + results.getReportFile());
		// Half the desktop width, full height.
		frame.setSize(this.getWidth()/2, this.getHeight());
		add(frame);
		frame.setVisible(true);
	}
	
	/**
	 * Reads the genes file that savePositionsLeft wrote; a read error shows a dialog and returns
	 * without opening a frame.
	 */
	public void showLociTable(ExperimentResults results)
	{
		ArrayList<String[]> tab;
		try {
			tab = TableFileReader.readTable(expSettings.getPath() + results.getGenesFile());
		} catch (IOException e) {
			JOptionPane.showInternalMessageDialog(this, 
					"Error while loci file reading: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			Logger.writeExceptionLog(e);
			return;
		}
		LociTableInternalFrame frame = new LociTableInternalFrame(expSettings, results.getName(), tab, this);
		add(frame);
		frame.setVisible(true);
	}
	
	public void showChromosome(ChromosomeData data, ExperimentResults results) throws FileNotFoundException
	{
		// The position file holds matched loci and the tag file matched positions, both as
		// experimentDone writes them.
		File fp = new File(data.getPositionFilePath());
		File ft = new File(data.getTagFilePath());
		
		ArrayList<Integer> tagsx = new ArrayList<Integer>();
		ArrayList<Double> tagsy = new ArrayList<Double>();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		
		ArrayList<String[]> genesId = null;
		
		// A missing file throws FileNotFoundException to the caller; errors after opening are only
		// logged and the frame still opens with whatever was read.
		BufferedReader reader = new BufferedReader(new FileReader(fp));
		try
		{
			String line = null;
			while((line = reader.readLine()) != null)
				positions.add(Integer.parseInt(line.split("\t")[0]));
			reader.close();
			genesId = TableFileReader.readTable(expSettings.getPath() + results.getGenesFile());
			int chrom = data.getChromosomeNumber();
			// Keeps genes whose fifth column equals this chromosome's 1-based number, as
			// savePositionsLeft writes it. Walking backwards lets remove(i) run without shifting
			// rows not yet visited.
			for(int i = genesId.size() - 1; i >= 0; i--)
			{
				if(chrom != Integer.parseInt(genesId.get(i)[4]))
					genesId.remove(i);
			}
		}
		catch(Exception e)
		{
			Logger.writeExceptionLog(e);
		}
		reader = new BufferedReader(new FileReader(ft));
		try
		{
			String line = null;
			while((line = reader.readLine()) != null)
			{
				String[] tab = line.split("\t");
				// Each line is coordinate, tab, tag count.
				tagsx.add(Integer.parseInt(tab[0]));
				tagsy.add(Double.parseDouble(tab[1]));
			}
			reader.close();
		}
		catch(Exception e)
		{
			Logger.writeExceptionLog(e);
		}
		ChromosomeFigureInternalFrame frame = new ChromosomeFigureInternalFrame(results.getName(),
				data.getChromosomeName(),
				tagsx,
				tagsy,
				positions,
				expSettings.getParams().getLocusLength(), genesId);
		add(frame);
		frame.setVisible(true);
	}
	
	/**
	 * Builds a histogram of how many positions carry each tag count, across all chromosomes' tag
	 * files. For example, tag counts 1, 1 and 3 give {1.0: 2, 3.0: 1}.
	 */
	public void showPositionTagsHistogram(ExperimentResults results)
	{
		HashMap<Double,Integer> tags = new HashMap<Double,Integer>();
		for(int i=0;i<results.getChromosomes().size();i++)
		{
			File ft = new File(results.getChromosomes().get(i).getTagFilePath());
			// A failing chromosome file is logged and skipped; counts already taken from it and
			// from other files stay.
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(ft));
				String line;
				while((line = reader.readLine()) != null)
				{
					String[] tab = line.split("\t");
					double tagCount = Double.parseDouble(tab[1]);
					if(tags.get(tagCount) == null)
						tags.put(tagCount, 1);
					else
					{
						int t = tags.get(tagCount) + 1;
						tags.put(tagCount, t);
					}
				}
				reader.close();
			}
			catch(Exception e)
			{
				Logger.writeExceptionLog(e);
			}
		}
		// Points come in HashMap key order, not sorted by tag count.
		Double[] hXI = tags.keySet().toArray(new Double[0]);
		double[][] hX = new double[1][];
		double[][] hY = new double[1][];
		hX[0] = new double[hXI.length];
		hY[0] = new double[hXI.length];
		
		for(int i=0;i<hX[0].length;i++)
		{
			hX[0][i] = hXI[i];
			hY[0][i] = tags.get(hX[0][i]);
		}
		
		TagHistogramScatterPlot plot = 
			new TagHistogramScatterPlot("histogram_pos", 0, expSettings.getPath(), expSettings.getName(),
						new String[] {results.getName()}, hX, hY, "#tags", "#positions", 
						"tags in positions histogram", false, 0, 0, false);
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame(results.getName(), plot);
		add(frame);
		frame.setVisible(true);
	}
	
	/**
	 * Same counting as showPositionTagsHistogram, but over the loci (.p) files, so it counts loci
	 * per tag count and passes the locus length to the plot.
	 */
	public void showLociTagsHistogram(ExperimentResults results)
	{
		HashMap<Double,Integer> tags = new HashMap<Double,Integer>();
		for(int i=0;i<results.getChromosomes().size();i++)
		{
			File ft = new File(results.getChromosomes().get(i).getPositionFilePath());
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(ft));
				String line;
				while((line = reader.readLine()) != null)
				{
					String[] tab = line.split("\t");
					double tagCount = Double.parseDouble(tab[1]);
					if(tags.get(tagCount) == null)
						tags.put(tagCount, 1);
					else
					{
						int t = tags.get(tagCount) + 1;
						tags.put(tagCount, t);
					}
				}
				reader.close();
			}
			catch(Exception e)
			{
				Logger.writeExceptionLog(e);
			}
		}
		Double[] hXI = tags.keySet().toArray(new Double[0]);
		double[][] hX = new double[1][];
		double[][] hY = new double[1][];
		hX[0] = new double[hXI.length];
		hY[0] = new double[hXI.length];
		
		for(int i=0;i<hX[0].length;i++)
		{
			hX[0][i] = hXI[i];
			hY[0][i] = tags.get(hX[0][i]);
		}
		TagHistogramScatterPlot plot = 
			new TagHistogramScatterPlot("histogram_loci", results.getLocusLength(),
					expSettings.getPath(), expSettings.getName(), new String[] {results.getName()},
					hX, hY, "#tags", "#loci", "tags in loci histogram", false, 0, 0, false);
		PackableScatterPlotInternalFrame frame = new PackableScatterPlotInternalFrame(results.getName(), plot);
		add(frame);
		frame.setVisible(true);
	}
	
	public void experimentStopped()
	{
		// A stop discards the cached profiles too, so the next run rereads every tag file.
		clearData(true);
	}
	
	/**
	 * Forces the loci to reload on the next run; with withProfiles false, cached tag data is kept
	 * even though the loci maps are dropped.
	 */
	public void clearData(boolean withProfiles)
	{
		positionSettingsChanged = true;
		if(withProfiles)
			profilerDataSet.clear();
		loci = null;
		reporter = null;
	}

	/**
	 * Writes one tab-separated line per matched locus: coordinate, id, name, tag count, 1-based
	 * chromosome, description, length. showLociTable and showChromosome read this file back, the
	 * latter filtering on the fifth column.
	 */
	private void savePositionsLeft(String fileName, ProfilerData profilerData) {
		File f = new File(expSettings.getPath() + fileName);
		try
		{
			f.createNewFile();
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f));
			
			for(int i=0;i<profilerData.getChromosomes();i++)
			{
				LocusInfo[] loci = profilerData.getMatchedLoci(i);
				for(int j=0;j<loci.length;j++)
				{
					int position = loci[j].getCoordinate();
					float tags = loci[j].getTagCount();
					String id = loci[j].getId();
					String name = loci[j].getName();
					String desc = loci[j].getDescription();
					int length = loci[j].getLength();
					
					bufferedWriter.write(position + "\t" + id + "\t" + name + "\t" +
							tags + "\t" + (i + 1) + "\t" + desc + "\t" + length);
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.close();
		}
		catch(Exception e)
		{
			JOptionPane.showInternalMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			Logger.writeExceptionLog(e);
			return;
		}
	}
	
	/**
	 * Reached from histogramGenerated on the profiler thread. It fills the reporter's summary
	 * values, saves the report and histogram, writes per-chromosome files, registers the results
	 * and tree nodes, and then chains the next queued file.
	 */
	public void experimentDone(double[] histogram, ProfilerData profilerData)
	{
		reporter.setMaxPos(profilerData.getMaxTagsPerLoci());
		reporter.setMaxTags(profilerData.getMaxTagsPerPosition());
		reporter.setMeanPos(profilerData.getMeanTagsPerLocus());
		reporter.setMeanTags(profilerData.getMeanTagsPerPosition());
		
		// Names follow the result count, e.g. two existing results give "profile3".
		int figNum = expSettings.getResults().size() + 1;
		String resName = "profile"+figNum;
		ExperimentResults results = new ExperimentResults(resName, expSettings.getParams().getLocusLength(),
				expSettings.getParams().getLocusOffset(), currentName);
		String figureName = results.getFigureFile();
		String reportName = results.getReportFile();
		reporter.saveReportToFile(expSettings.getPath() + reportName);
		// Cleared once the report is saved, before the next queued file reuses the same reporter.
		reporter.clearCalculatedData();
		File figureFile = new File(expSettings.getPath() + figureName);
		try
		{
			// One histogram value per line; showFigure parses it back line by line.
			figureFile.createNewFile();
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(figureFile));
			for(int i=0;i<histogram.length;i++)
			{
				bufferedWriter.write("" + histogram[i]);
				bufferedWriter.newLine();
			}
			bufferedWriter.close();
		}
		catch(Exception e)
		{
			JOptionPane.showInternalMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			Logger.writeExceptionLog(e);
			// Returning here skips adding the results and starts no further queued file.
			return;
		}
		expSettings.addResults(results);

		
		ResultsTreeNode resultsNode = new ResultsTreeNode(results);
		
		
		// Child order fixes the order of entries under each result node in the tree.
		ProfileFigureTreeNode figureNode = new ProfileFigureTreeNode(new FigureData());
		ReportTreeNode reportNode = new ReportTreeNode();
		LociTableTreeNode lociTableNode = new LociTableTreeNode();
		LociHistogramTreeNode lociHistNode = new LociHistogramTreeNode();
		PositionsHistogramTreeNode posHistNode = new PositionsHistogramTreeNode();
		resultsNode.add(figureNode);
		resultsNode.add(reportNode);
		resultsNode.add(lociTableNode);
		resultsNode.add(lociHistNode);
		resultsNode.add(posHistNode);
		
		boolean inserted = false;
		
		
		ChromosomesTreeNode chroms = new ChromosomesTreeNode();
		resultsNode.add(chroms);
		for(int i=0;i<profilerData.getChromosomes();i++)
		{
			// Files are named currentName plus ".t" or ".p" and the 1-based chromosome number,
			// e.g. index 0 gives ".t1" and ".p1".
			String tagFileExt = ".t"+(i+1);
			String posFileExt = ".p"+(i+1);
			File tagFile = new File(expSettings.getPath() + currentName + tagFileExt);
			File posFile = new File(expSettings.getPath() + currentName + posFileExt);
			String chName = "chr" + SpeciesSettings.getChromosomeName(
					expSettings.getParams().getSpeciesId(), i);
			ChromosomeData chData = new ChromosomeData(chName, posFile.getPath(),
					tagFile.getPath(), i + 1);
			
			ChromosomeDataTreeNode chromData = new ChromosomeDataTreeNode(chData);
			chroms.add(chromData);
			
			// Added before the files are written. A write failure below returns after the results
			// are already in the settings, but before the tree update and the next queued file.
			results.addChromosomeData(chData);
			try
			{
				tagFile.createNewFile();
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tagFile));
				PositionInfo[] positions = profilerData.getMatchedPositions(i);
				LocusInfo[] loci = profilerData.getMatchedLoci(i);
				for(int j=0;j<positions.length;j++)
				{
					// Only matched positions and loci are written, as coordinate and tag count.
					if(positions[j].isMatched())
					{
						bufferedWriter.write(positions[j].getCoordinate() + "\t" + positions[j].getTagCount());
						bufferedWriter.newLine();
					}
				}
				bufferedWriter.close();
				posFile.createNewFile();
				bufferedWriter = new BufferedWriter(new FileWriter(posFile));
				for(int j=0;j<loci.length;j++)
				{
					if(loci[j].isMatched())
					{
						bufferedWriter.write(loci[j].getCoordinate() + "\t" + loci[j].getTagCount());
						bufferedWriter.newLine();
					}
				}
				bufferedWriter.close();
			}
			catch(Exception e)
			{
				JOptionPane.showInternalMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				Logger.writeExceptionLog(e);
				return;
			}
		}
		savePositionsLeft(results.getGenesFile(), profilerData);
		int childCount = treeModel.getChildCount(expNode);
		for(int i=0;i<childCount;i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)treeModel.getChild(expNode, i);
			// An exact class-name match, so subclasses of ResultsCatalogTreeNode are not chosen.
			// The node goes under each match; if none exists, a new catalog is appended to the
			// experiment node.
			if(child.getClass().getName().equals(ResultsCatalogTreeNode.class.getName()))
			{
				// insertNodeInto notifies the tree model's listeners, so the new node appears in
				// the tree.
				treeModel.insertNodeInto(resultsNode, child, child.getChildCount());
				inserted = true;
			}
		}
		if(!inserted)
		{
			ResultsCatalogTreeNode resultsSetNode = new ResultsCatalogTreeNode();
			treeModel.insertNodeInto(resultsSetNode, expNode, expNode.getChildCount());
			treeModel.insertNodeInto(resultsNode, resultsSetNode, resultsSetNode.getChildCount());
		}
		// Without keepData, every cache entry is dropped, so the next run rereads all tags.
		if (!expSettings.isKeepData()){
			profilerDataSet.clear();
		}
		// The next file starts only after all output for this one is written, so runs follow one
		// another.
		if (experimentQueue.size() > 0){
			runExperimentForFile(experimentQueue.remove(0));
		}
	}
	
	public void enableGlassPane(boolean enabled)
	{
		// The glass pane blocks input to the window and holds the progress frame while a run is
		// active.
		parent.enableGlassPane(enabled);
	}
	
	public void addToGlassPane(Component c)
	{
		parent.attachToGlassPane(c);
	}
	
	/**
	 * Performs one file's run and listens both to the Profiler's stage events and to the progress
	 * frame's Stop button. Each stage callback moves the progress bar and writes per-chromosome
	 * counts into the outer reporter.
	 */
	class ProfilerThread implements Runnable, ProfilerListener, ProgressInternalFrameListener
	{
		private Profiler p;
		private long tagFileLen;
		private ProgressInternalFrame progressFrame;
		/**
		 * Start of the whole run, used for the elapsed time; startTime only measures tag reading
		 * for the remaining-time estimate.
		 */
		private long time;
		/**
		 * Set by the Stop button and checked after reading, so profile building is skipped.
		 */
		private boolean forceStop;
		private boolean readTags;
		private long startTime;
		private ProfilerData profilerData;
		
		public ProfilerThread(ProfilerData pData, boolean readTags)
		{
			this.profilerData = pData;
			this.readTags = readTags;
		}
		
		public void run()
		{
			enableGlassPane(true);
			progressFrame = new ProgressInternalFrame("Please wait","",100,true,true,this);
			addToGlassPane(progressFrame);
			progressFrame.setVisible(true);
			
			GregorianCalendar calendar = new GregorianCalendar();
			// Built as day_month_year_hour_minute_second_millisecond; one is added to the month
			// because Calendar months count from zero.
			currentName = calendar.get(Calendar.DATE) + "_" +
					(calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR) + "_" +
					calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE) + "_" +
					calendar.get(Calendar.SECOND) + "_" + calendar.get(Calendar.MILLISECOND);
			
			p = new Profiler(expSettings, SpeciesSettings.getChromosomesCount(expSettings.getParams().getSpeciesId()));
			p.setProfilerData(profilerData);
			p.addListener(ProfilerThread.this);
			time = System.currentTimeMillis();
			try
			{
				// A cached ProfilerData may hold results from an earlier run, so they are cleared
				// first.
				profilerData.clearCalculatedData();
				if(positionSettingsChanged)
				{
					progressFrame.updateLabel("Loading loci...");
					// Cleared before loading so later files in the same queue skip the reload.
					positionSettingsChanged = false;
					profilerData.removeLoci();
					p.readPositionsData();
				}
				else {
					// With loci already loaded, the callback is invoked directly so the reporter
					// still receives loci counts.
					dataFromDataBaseReceived(profilerData);
				}
				if (readTags){
					profilerData.removePositions();
					p.readTagData();
				}else {
					// With tags cached, tag totals are computed directly from the held positions.
					tagsReadingFinished(profilerData);
				}
				if(forceStop) return;
				progressFrame.updateValue(0);
				progressFrame.updateLabel("Processing and matching tags...");
				// The final step reaches experimentDone through the histogramGenerated callback.
				p.buildBindingProfile();
			}
			catch(IOException e)
			{
				// A failed read ends the run as Stop does, unless Stop already ended it.
				if(!forceStop)
					forceStop();
				JOptionPane.showInternalMessageDialog(ExperimentDesktop.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				Logger.writeExceptionLog(e);
			}
		}

		@Override
		public void dataFromDataBaseReceived(ProfilerData data) {
			// Copies each chromosome's loci count into the reporter.
			for(int i=0;i<data.getChromosomes();i++)	
				reporter.getLoci()[i] = data.getLociCount(i);
		}

		@Override
		public void tagsReadingStart(long fileLen) {
			progressFrame.updateValue(0);
			progressFrame.updateLabel("Reading tag file: " + expSettings.getBowtieFile());
			tagFileLen = fileLen;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void tagsReadingUpdate(long fileLenLeft) {
			// Percent of the file read, computed in long before the cast, e.g. length 1000 with
			// 250 left gives 75. At 30000 ms elapsed, the estimate is (100-75)*30000/75 = 10000
			// ms.
			int newValue = (int)(100*(tagFileLen - fileLenLeft)/tagFileLen);
			progressFrame.updateValue(newValue);
			long currentTime = System.currentTimeMillis() - startTime;
			// remaining time can only be estimated once some progress was made
			if(newValue > 0)
				progressFrame.updateTime((100 - newValue)*currentTime/newValue);
		}

		@Override
		public void tagsReadingFinished(ProfilerData data) {
			// Sums the tag counts of all positions per chromosome, not only matched ones.
			for(int i=0;i<data.getChromosomes();i++)
			{
				PositionInfo[] positions = data.getPositions(i); 
				reporter.getTags()[i] = 0;
				for(int j=0;j<positions.length;j++)
					reporter.getTags()[i] += positions[j].getTagCount();
			}
			progressFrame.updateTime(0);
		}

		@Override
		public void filteringShortLociFinished(ProfilerData data, int[] removed) {
			// The three locus-filter stages each set the bar to 25, and each stores the removed
			// count per chromosome.
			progressFrame.updateValue(25);
			for(int i=0;i<data.getChromosomes();i++)
			{
				reporter.getShortLociFiltered()[i] = removed[i];
			}
		}

		@Override
		public void prefilteringLociFinished(ProfilerData data, int[] removed) {
			progressFrame.updateValue(25);
			for(int i=0;i<data.getChromosomes();i++)
			{
				reporter.getPrefilteredLoci()[i] = removed[i];
			}
		}
		
		@Override
		public void filteringNearLociFinished(ProfilerData data, int[] removed)
		{
			progressFrame.updateValue(25);
			for(int i=0;i<data.getChromosomes();i++)
			{
				reporter.getNearLociFiltered()[i] = removed[i];
			}
		}

		@Override
		public void tagsMatchingFinished(ProfilerData data) {
			// Tags matched is the sum of tag counts over matched positions; the counting loops
			// yield the array lengths.
			progressFrame.updateValue(50);
			for(int i=0;i<data.getChromosomes();i++)
			{
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				reporter.getTagsMatched()[i] = 0;
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
				{
					reporter.getTagsMatched()[i] += positions[j].getTagCount();
					reporter.getPositionsMatched()[i]++;
				}
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}

		@Override
		public void filteringAssignmentsFinished(ProfilerData data,
				float[] filtered) {
			// Filtering changes which positions and loci stay matched, so both counts are
			// recomputed; the tag figure comes straight from the filtered array.
			progressFrame.updateValue(75);
			for(int i=0;i<data.getChromosomes();i++)
			{
				reporter.getTagsFiltered()[i] = filtered[i];
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
					reporter.getPositionsMatched()[i]++;
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}

		@Override
		public void histogramGenerated(double[] histogram) {
			// Elapsed time covers the whole run from the start of run. The progress frame is
			// removed before experimentDone, which may start the next thread.
			reporter.setElapsedTime(System.currentTimeMillis() - time);
			progressFrame.updateValue(100);
			progressFrame.dispose();
			progressFrame = null;
			enableGlassPane(false);
			p = null;
			experimentDone(histogram, profilerData);
			profilerData = null;
		}

		@Override
		public void stopButtonPressed() {
			// Asks the Profiler to stop, and sets the flag that run checks after reading.
			p.forceStop();
			forceStop = true;
		}

		@Override
		public void forceStop() {
			// Removes the progress UI and, through experimentStopped, clears all cached profiles
			// and forces a loci reload.
			progressFrame.hide();
			progressFrame.dispose();
			progressFrame = null;
			enableGlassPane(false);
			experimentStopped();	
			p = null;
			profilerData = null;
		}

		@Override
		public void filteringMultiTagsLociFinished(ProfilerData data,
				float[][] filtered) {
			for(int i=0;i<data.getChromosomes();i++)
			{
				// Index 0 of each chromosome's pair goes to the "In" figure and index 1 to the
				// other; the matched counts are then recomputed as after any filter.
				reporter.getMultiTagInLociFiltered()[i] = filtered[i][0];
				reporter.getMultiTagLociFiltered()[i] = filtered[i][1];
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
					reporter.getPositionsMatched()[i]++;
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}

		@Override
		public void filteringMultiTagsPositionsFinished(ProfilerData data,
				float[][] filtered) {
			for(int i=0;i<data.getChromosomes();i++)
			{
				// Same pair layout as the loci variant, applied to positions.
				reporter.getMultiTagInPositionsFiltered()[i] = filtered[i][0];
				reporter.getMultiTagPositionsFiltered()[i] = filtered[i][1];
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
					reporter.getPositionsMatched()[i]++;
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}

		@Override
		public void filteringLowTagsLociFinished(ProfilerData data,
				float[][] filtered) {
			for(int i=0;i<data.getChromosomes();i++)
			{
				// Index 0 to the "In" figure and index 1 to the other, then the matched counts are
				// recomputed.
				reporter.getLowTagInLociFiltered()[i] = filtered[i][0];
				reporter.getLowTagLociFiltered()[i] = filtered[i][1];
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
					reporter.getPositionsMatched()[i]++;
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}

		@Override
		public void filteringLowTagsPositionsFinished(ProfilerData data,
				float[][] filtered) {
			for(int i=0;i<data.getChromosomes();i++)
			{
				// Same pair layout for low-tag positions, followed by the same recount.
				reporter.getLowTagInPositionsFiltered()[i] = filtered[i][0];
				reporter.getLowTagPositionsFiltered()[i] = filtered[i][1];
				PositionInfo[] positions = data.getMatchedPositions(i); 
				LocusInfo[] loci = data.getMatchedLoci(i);
				
				reporter.getPositionsMatched()[i] = 0;
				reporter.getLociMatched()[i] = 0;
				
				for(int j=0;j<positions.length;j++)
					reporter.getPositionsMatched()[i]++;
				
				for(int j=0;j<loci.length;j++)
					reporter.getLociMatched()[i]++;
			}
		}
	}
}
