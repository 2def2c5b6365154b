/*
 * Holds the help texts shown as tooltips for the experiment settings, loci filters and tag-file
 * loading controls. Each text is a public static String that callers read directly by name, and
 * nothing here computes or changes them.
 */
package help;

public class ToolTipMessage {

	/**
	 * Describes the window length for assigning tags; locusOffsetMessage below describes how that
	 * same window is shifted around the locus.
	 */
	public static String locusLengthMessage = "Width of window in which tags are assigned to specified locus in genome";
	public static String locusOffsetMessage = "Window shift relative to locus. 0 means that loci are in the middle of the window. Negative values mean upstream shift";
	public static String assignmentFilesMessage = "Supported formats: Bowtie, TagAlign, SAM, BAM, BED, WIG";
	public static String keepDataMessage = "Keep all loaded data in memory. It may use large amount of memory!";
	public static String multipleAssignmentFilterMessage = "Tags that can be mapped to more than one locus will be removed";
	public static String assignmentCountNormalizationMessage = "Normalizes number of tags in every single locus to one";
	
	/**
	 * mainAttributeMessage and secondaryAttributeMessage describe a pair: the secondary attribute
	 * applies to the '-' strand only when strand checking is on.
	 */
	public static String mainAttributeMessage = "Type of loci to which tags will be assigned";
	public static String checkStrandsMessage = "The direction of strand will be considered";
	public static String secondaryAttributeMessage = "If 'check strand' is selected, this attribute will be considered for the '-' strand";
	public static String geneTypesMessage = "Only specified gene types will be taken into account";
	public static String GOTermsMessage = "GO terms, single term id in each line (max. 500 terms)";
	
	public static String loadLociMessage = "Load loci from file";
	public static String saveLociMessage = "Save loci list to specified file";
	/**
	 * Here loci length means the distance between the main and secondary attribute positions, not
	 * the tag window width.
	 */
	public static String filterShortLociMessage = "Removes loci shorter than given length. Loci length is the difference between main and secondary attribute";
	/**
	 * Begins with <html> so Swing renders it as HTML, showing the three near-loci removal modes as
	 * a bulleted list.
	 */
	public static String filterNearLociMessage = "<html><body>Removes loci in close proximity to each other:<br><ul>"
			+ "<li>remove all near loci - all close loci will be removed</li>"
			+ "<li>leave one random locus - one random locus from each cluster will be kept</li>"
			+ "<li>leave one locus - single locus in the middle of each cluster will be kept</li>"
			+ "</ul></html></body>";
	/**
	 * Also rendered as HTML; it tells users that the pre-filter needs near-loci filtering switched
	 * on and lists its three parameters.
	 */
	public static String preFilterMessage = "<html><body>Prefiltration of loci with low tags count, near loci filtering has to be enabled:<br><ul>"
			+ "<li>Pre-Filter length - window length in which tags are assigned</li>"
			+ "<li>Pre-Filter offset -  window shift, 0 mens that loci are in the middle of the window</li>"
			+ "<li>Pre-Filter tags - minimal number of tags locus must contain to pass the filter</li>"
			+ "</ul></html></body>";
	/**
	 * The next four texts form two threshold pairs, one for whole loci and one for single genome
	 * positions, each with a lower and an upper bound.
	 */
	public static String filterLowTagLociMessage = "Loci with less tags than specified will be removed";
	public static String filterMultiTagLociMessage = "Loci with more tags than specified will be removed";
	public static String filterLowTagPositionsLociMessage = "Single genome positions with less tags than specified will be removed";
	public static String filterMultiTagPositionsMessage = "Single genome positions with more tags than specified will be removed";
	
}
