/*
 * Describes one experiment: its name, locus length and offset, the chromosomes it covers, and
 * three output file names. The constructor builds those names from one base name by appending .fg,
 * .html and .gn for the figure, report and genes files. The setters replace a name outright and
 * add no suffix. toString gives the experiment name.
 */
package math;

import java.util.ArrayList;

/**
 * equals is not overridden, so list removal and lookup of a ChromosomeData go by instance
 * identity.
 */
public class ExperimentResults {
	private String name;
	private int locusLength;
	private int locusOffset;
	
	private String figureFile;
	private String reportFile;
	private String genesFile;
	
	/**
	 * getChromosomes returns this list itself, not a copy, so a caller that modifies it modifies
	 * the experiment.
	 */
	private ArrayList<ChromosomeData> chromosomes;
	
	private final String figNameExt = ".fg";
	private final String repNameExt = ".html";
	private final String genNameExt = ".gn";
	
	
	public ExperimentResults(String name, int locusLength, int locusOffset, String fileName) {
		this.name = name;
		this.locusLength = locusLength;
		this.locusOffset = locusOffset;
		
		// With fileName "run1" the names become run1.fg, run1.html and run1.gn.
		figureFile = fileName + figNameExt;
		reportFile = fileName + repNameExt;
		genesFile = fileName + genNameExt;
		
		chromosomes = new ArrayList<ChromosomeData>();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getLocusLength() {
		return locusLength;
	}
	
	public void setLocusLength(int locusLength) {
		this.locusLength = locusLength;
	}
	
	public void setLocusOffset(int locusOffset) {
		this.locusOffset = locusOffset;
	}
	
	public int getLocusOffset() {
		return locusOffset;
	}
	
	public String getFigureFile() {
		return figureFile;
	}
	
	public void setFigureFile(String figureFile) {
		this.figureFile = figureFile;
	}
	
	public String getReportFile() {
		return reportFile;
	}
	
	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}
	
	public String getGenesFile() {
		return genesFile;
	}

	public void setGenesFile(String genesFile) {
		this.genesFile = genesFile;
	}

	public ArrayList<ChromosomeData> getChromosomes() {
		return chromosomes;
	}
	
	public void addChromosomeData(ChromosomeData chData) {
		this.chromosomes.add(chData);
	}
	
	/**
	 * ArrayList.remove(Object) removes the first element found by equals. ChromosomeData does not
	 * override equals, so only the same instance is removed.
	 */
	public void removeChromosomeData(ChromosomeData chData) {
		this.chromosomes.remove(chData);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
