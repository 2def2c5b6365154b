/*
 * A mutable holder for one working set. ExperimentParams carries the run options, while this class
 * keeps per-set lists and display state around them. Results and assignment files are kept in
 * insertion order in plain lists that callers add to and remove from. The histogram fields keep
 * the choosers' scale and range state between sessions.
 */
package settings;

import java.util.ArrayList;

import math.ExperimentResults;

/**
 * One working set: its name, its data folder, the run parameters, the results of earlier runs,
 * the assignment files and the state of the histogram choosers.
 */
public class ExperimentSettings {
	private String name = "";
	/** the working set's data folder, ending with a separator */
	private String path = "";
	/**
	 * Never null after construction, because the constructor makes a fresh ExperimentParams.
	 * setParams shares the caller's object rather than copying it.
	 */
	private ExperimentParams params;
	private ArrayList<ExperimentResults> results = new ArrayList<ExperimentResults>();
	/**
	 * Paths are kept in the order added, with duplicates allowed.
	 */
	private ArrayList<String> assignmentFiles = new ArrayList<String>();
	/** the assignment file of the run in progress; not saved */
	private String bowtieFile = null;
	/**
	 * Starts at 0, the first entry of whatever list it indexes.
	 */
	private int dataBaseIndex = 0;
	/** keeps the tags read between runs; not saved */
	private boolean keepData = false;
	private boolean scalePositionHistogram = false;
	private boolean scaleLociHistogram = false;
	private boolean setPositionHistogramRange = false;
	private boolean setLociHistogramRange = false;
	private int positionHistogramRangeMin = 0;
	/**
	 * Each range defaults to 0 to 100. The setters do not check that min stays below max.
	 */
	private int positionHistogramRangeMax = 100;
	private int lociHistogramRangeMin = 0;
	private int lociHistogramRangeMax = 100;

	public boolean isScalePositionHistogram() {
		return scalePositionHistogram;
	}

	public void setScalePositionHistogram(boolean scalePositionHistogram) {
		this.scalePositionHistogram = scalePositionHistogram;
	}

	public boolean isScaleLociHistogram() {
		return scaleLociHistogram;
	}

	public void setScaleLociHistogram(boolean scaleLociHistogram) {
		this.scaleLociHistogram = scaleLociHistogram;
	}

	public boolean isSetPositionHistogramRange() {
		return setPositionHistogramRange;
	}

	public void setSetPositionHistogramRange(boolean setPositionHistogramRange) {
		this.setPositionHistogramRange = setPositionHistogramRange;
	}

	public boolean isSetLociHistogramRange() {
		return setLociHistogramRange;
	}

	public void setSetLociHistogramRange(boolean setLociHistogramRange) {
		this.setLociHistogramRange = setLociHistogramRange;
	}

	public int getPositionHistogramRangeMin() {
		return positionHistogramRangeMin;
	}

	public void setPositionHistogramRangeMin(int positionHistogramRangeMin) {
		this.positionHistogramRangeMin = positionHistogramRangeMin;
	}

	public int getPositionHistogramRangeMax() {
		return positionHistogramRangeMax;
	}

	public void setPositionHistogramRangeMax(int positionHistogramRangeMax) {
		this.positionHistogramRangeMax = positionHistogramRangeMax;
	}

	public int getLociHistogramRangeMin() {
		return lociHistogramRangeMin;
	}

	public void setLociHistogramRangeMin(int lociHistogramRangeMin) {
		this.lociHistogramRangeMin = lociHistogramRangeMin;
	}

	public int getLociHistogramRangeMax() {
		return lociHistogramRangeMax;
	}

	public void setLociHistogramRangeMax(int lociHistogramRangeMax) {
		this.lociHistogramRangeMax = lociHistogramRangeMax;
	}
	/**
	 * Each new set gets its own parameter object with defaults, so two sets never share options
	 * unless setParams is used.
	 */
	public ExperimentSettings() {
		params = new ExperimentParams();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ExperimentParams getParams() {
		return params;
	}

	public void setParams(ExperimentParams params) {
		this.params = params;
	}

	/**
	 * Returns the live list of results.
	 */
	public ArrayList<ExperimentResults> getResults() {
		return results;
	}

	public void addResults(ExperimentResults expResults) {
		results.add(expResults);
	}

	public void removeResults(ExperimentResults expResults) {
		// Removes the first element equal to expResults and does nothing if it is absent.
		results.remove(expResults);
	}

	public void addAssignmentFile(String path) {
		assignmentFiles.add(path);
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getAssignmentFilesCount() - 1.
	 */
	public String getAssignmentFile(int i) {
		return assignmentFiles.get(i);
	}

	public int getAssignmentFilesCount() {
		return assignmentFiles.size();
	}

	/**
	 * The int overload removes by position, so the files after i shift down by one. Removing index
	 * 1 of [a, b, c] leaves [a, c].
	 */
	public void removeAssignmentFile(int i) {
		assignmentFiles.remove(i);
	}

	public String getBowtieFile() {
		return bowtieFile;
	}

	public void setBowtieFile(String bowtieFile) {
		// Null means no run is in progress.
		this.bowtieFile = bowtieFile;
	}

	public int getDataBaseIndex() {
		return dataBaseIndex;
	}

	public void setDataBaseIndex(int dataBaseIndex) {
		this.dataBaseIndex = dataBaseIndex;
	}

	public boolean isKeepData() {
		return keepData;
	}

	public void setKeepData(boolean keepData) {
		this.keepData = keepData;
	}
}
