/*
 * A mutable bean holding every option of one profiling run, each field starting at the default
 * that a new working set gets. Most filters come as a boolean switch plus the value it uses. The
 * value is kept and saved even while the switch is off, so turning a filter back on restores the
 * last number. Setters store what they are given without checking ranges or the order of min and
 * max; a negative locus length is accepted here.
 */
package settings;

import java.util.ArrayList;

/**
 * Parameters of one profiling run: the locus window, the loci source and every loci and
 * position filter. Read and written by ExperimentSettingsReader and ExperimentSettingsWriter.
 * The defaults lie inside the ranges of the settings frame's spinners.
 */
public class ExperimentParams {
	/**
	 * Window size around each locus. The default of 1000 with offset 0 is also the default of the
	 * prefilter window below.
	 */
	private int locusLength = 1000;
	private int locusOffset = 0;
	/**
	 * The default is the only species id listed in SpeciesSettings, so chromosome lookups succeed
	 * for a new set.
	 */
	private String speciesId = "hsapiens_gene_ensembl";
	private String mainAttribute = "transcript_start";
	private String secondaryAttribute = "transcript_end";
	/**
	 * The switch and its partner values below are plain flags, read only by code outside this
	 * class.
	 */
	private boolean checkStrand = false;
	private boolean filterMultipleAssignments = false;
	private boolean filterShortLoci = false;
	private int minLociLength = 0;
	private boolean filterLociTypes = false;
	private boolean filterGOTerm = false;
	private String GOTermsFile = "";
	/**
	 * The one distance shared by the three leave-near-loci choices that follow.
	 */
	private int minLociDistance = 1000;
	/**
	 * The three leave choices are independent booleans. Nothing here stops more than one from
	 * being true, so callers decide which wins.
	 */
	private boolean leaveNoNearLoci = false;
	private boolean leaveRandomNearLoci = false;
	private boolean leaveMiddleNearLoci = false;
	/**
	 * The prefilter keeps its own length, offset and tag count, separate from the main window, so
	 * the two can differ.
	 */
	private boolean prefilterLoci = false;
	private int prefilterLociLength = 1000;
	private int prefilterLociOffset = 0;
	private int prefilterLociTags = 1;
	/**
	 * The minimum tag count defaults to 1 and the maximum to 1000, so with defaults the range is 1
	 * to 1000. Nothing keeps min at or below max after the setters are used.
	 */
	private boolean filterLowTagLoci = false;
	private int minLociTagCount = 1;
	/**
	 * The position limits default to 1 and 100, a narrower range than the loci limits.
	 */
	private boolean filterLowTagPositions = false;
	private int minPositionTagCount = 1;
	private boolean filterMultiTagLoci = false;
	private int maxLociTagCount = 1000;
	private boolean filterMultiTagPositions = false;
	private int maxPositionTagCount = 100;
	/**
	 * A switch with no partner value.
	 */
	private boolean assignmentsCountNormalisation = false;
	private boolean lociLoad = false;
	/**
	 * File paths default to empty text, not null, so callers test for "" when no file has been
	 * chosen.
	 */
	private String lociLoadFile = "";
	private boolean lociSave = false;
	private String lociSaveFile = "";
	/**
	 * Order is kept and duplicates are allowed, since the list is a plain ArrayList.
	 */
	private ArrayList<String> lociTypes = new ArrayList<String>();

	public int getLocusLength() {
		return locusLength;
	}

	/**
	 * Stored as given; callers must keep it positive.
	 */
	public void setLocusLength(int locusLength) {
		this.locusLength = locusLength;
	}

	public int getLocusOffset() {
		return locusOffset;
	}

	public void setLocusOffset(int locusOffset) {
		this.locusOffset = locusOffset;
	}

	public String getSpeciesId() {
		return speciesId;
	}

	public void setSpeciesId(String speciesId) {
		this.speciesId = speciesId;
	}

	public String getMainAttribute() {
		return mainAttribute;
	}

	public void setMainAttribute(String mainAttribute) {
		this.mainAttribute = mainAttribute;
	}

	public String getSecondaryAttribute() {
		return secondaryAttribute;
	}

	public void setSecondaryAttribute(String secondaryAttribute) {
		this.secondaryAttribute = secondaryAttribute;
	}

	public boolean isCheckStrand() {
		return checkStrand;
	}

	public void setCheckStrand(boolean checkStrand) {
		this.checkStrand = checkStrand;
	}

	public boolean isFilterMultipleAssignments() {
		return filterMultipleAssignments;
	}

	public void setFilterMultipleAssignments(boolean filterMultipleAssignments) {
		this.filterMultipleAssignments = filterMultipleAssignments;
	}

	public boolean isFilterShortLoci() {
		return filterShortLoci;
	}

	public void setFilterShortLoci(boolean filterShortLoci) {
		this.filterShortLoci = filterShortLoci;
	}

	public int getMinLociLength() {
		return minLociLength;
	}

	public void setMinLociLength(int minLociLength) {
		this.minLociLength = minLociLength;
	}

	public boolean isFilterLociTypes() {
		return filterLociTypes;
	}

	public void setFilterLociTypes(boolean filterLociTypes) {
		this.filterLociTypes = filterLociTypes;
	}

	public boolean isFilterGOTerm() {
		return filterGOTerm;
	}

	public void setFilterGOTerm(boolean filterGOTerm) {
		this.filterGOTerm = filterGOTerm;
	}

	public String getGOTermsFile() {
		return GOTermsFile;
	}

	public void setGOTermsFile(String GOTermsFile) {
		this.GOTermsFile = GOTermsFile;
	}

	public int getMinLociDistance() {
		return minLociDistance;
	}

	public void setMinLociDistance(int minLociDistance) {
		this.minLociDistance = minLociDistance;
	}

	public boolean isLeaveNoNearLoci() {
		return leaveNoNearLoci;
	}

	public void setLeaveNoNearLoci(boolean leaveNoNearLoci) {
		this.leaveNoNearLoci = leaveNoNearLoci;
	}

	public boolean isLeaveRandomNearLoci() {
		return leaveRandomNearLoci;
	}

	public void setLeaveRandomNearLoci(boolean leaveRandomNearLoci) {
		this.leaveRandomNearLoci = leaveRandomNearLoci;
	}

	public boolean isLeaveMiddleNearLoci() {
		return leaveMiddleNearLoci;
	}

	public void setLeaveMiddleNearLoci(boolean leaveMiddleNearLoci) {
		this.leaveMiddleNearLoci = leaveMiddleNearLoci;
	}

	public boolean isPrefilterLoci() {
		return prefilterLoci;
	}

	public void setPrefilterLoci(boolean prefilterLoci) {
		this.prefilterLoci = prefilterLoci;
	}

	public int getPrefilterLociLength() {
		return prefilterLociLength;
	}

	public void setPrefilterLociLength(int prefilterLociLength) {
		this.prefilterLociLength = prefilterLociLength;
	}

	public int getPrefilterLociOffset() {
		return prefilterLociOffset;
	}

	public void setPrefilterLociOffset(int prefilterLociOffset) {
		this.prefilterLociOffset = prefilterLociOffset;
	}

	public int getPrefilterLociTags() {
		return prefilterLociTags;
	}

	public void setPrefilterLociTags(int prefilterLociTags) {
		this.prefilterLociTags = prefilterLociTags;
	}

	public boolean isFilterLowTagLoci() {
		return filterLowTagLoci;
	}

	public void setFilterLowTagLoci(boolean filterLowTagLoci) {
		this.filterLowTagLoci = filterLowTagLoci;
	}

	public int getMinLociTagCount() {
		return minLociTagCount;
	}

	public void setMinLociTagCount(int minLociTagCount) {
		this.minLociTagCount = minLociTagCount;
	}

	public boolean isFilterLowTagPositions() {
		return filterLowTagPositions;
	}

	public void setFilterLowTagPositions(boolean filterLowTagPositions) {
		this.filterLowTagPositions = filterLowTagPositions;
	}

	public int getMinPositionTagCount() {
		return minPositionTagCount;
	}

	public void setMinPositionTagCount(int minPositionTagCount) {
		this.minPositionTagCount = minPositionTagCount;
	}

	public boolean isFilterMultiTagLoci() {
		return filterMultiTagLoci;
	}

	public void setFilterMultiTagLoci(boolean filterMultiTagLoci) {
		this.filterMultiTagLoci = filterMultiTagLoci;
	}

	public int getMaxLociTagCount() {
		return maxLociTagCount;
	}

	public void setMaxLociTagCount(int maxLociTagCount) {
		this.maxLociTagCount = maxLociTagCount;
	}

	public boolean isFilterMultiTagPositions() {
		return filterMultiTagPositions;
	}

	public void setFilterMultiTagPositions(boolean filterMultiTagPositions) {
		this.filterMultiTagPositions = filterMultiTagPositions;
	}

	public int getMaxPositionTagCount() {
		return maxPositionTagCount;
	}

	public void setMaxPositionTagCount(int maxPositionTagCount) {
		this.maxPositionTagCount = maxPositionTagCount;
	}

	public boolean isAssignmentsCountNormalisation() {
		return assignmentsCountNormalisation;
	}

	public void setAssignmentsCountNormalisation(boolean assignmentsCountNormalisation) {
		this.assignmentsCountNormalisation = assignmentsCountNormalisation;
	}

	public boolean isLociLoad() {
		return lociLoad;
	}

	public void setLociLoad(boolean lociLoad) {
		this.lociLoad = lociLoad;
	}

	public String getLociLoadFile() {
		return lociLoadFile;
	}

	public void setLociLoadFile(String lociLoadFile) {
		this.lociLoadFile = lociLoadFile;
	}

	public boolean isLociSave() {
		return lociSave;
	}

	public void setLociSave(boolean lociSave) {
		this.lociSave = lociSave;
	}

	public String getLociSaveFile() {
		return lociSaveFile;
	}

	public void setLociSaveFile(String lociSaveFile) {
		this.lociSaveFile = lociSaveFile;
	}
	/**
	 * Returns the live list of gene types used by the biotype filter.
	 */
	public ArrayList<String> getLociTypes() {
		return lociTypes;
	}

	/**
	 * Throws IndexOutOfBoundsException unless i lies between 0 and getLociTypesCount() - 1.
	 */
	public String getLociTypes(int i) {
		return lociTypes.get(i);
	}

	public int getLociTypesCount() {
		return lociTypes.size();
	}

	/**
	 * Appends without checking for an existing entry, so adding "pc" twice lists it twice.
	 */
	public void addLociTypes(String type) {
		lociTypes.add(type);
	}

	/**
	 * Empties the same list object that getLociTypes() hands out, so a reference taken earlier is
	 * emptied too.
	 */
	public void clearLociTypes() {
		lociTypes.clear();
	}
}
