/*
 * Collects per-chromosome loci and tag counts for one experiment run and writes them, together
 * with the run's settings, as an HTML report. The constructor allocates zeroed int and float
 * arrays sized by the chromosome count, and the getters hand those same arrays to the code that
 * fills them. The per-position and per-locus mean and maximum arrays and the elapsed time arrive
 * through setters instead. clearCalculatedData swaps in fresh zeroed arrays for every counter
 * except the loci and tag read counts, so a later pass can recount. saveReportToFile reads all of
 * this state once, so the four statistics setters must be called before it.
 */
package math;

import jalbefen.SpeciesSettings;

import gui.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import settings.ExperimentSettings;

/**
 * Every counter array is indexed by chromosome position 0 to chromosomes-1. The Loci table and the
 * Tags table rows are driven by that same index, so all arrays that a row reads must have at least
 * chromosomes entries.
 */
public class ExperimentReporter {

    /**
     * Used only by saveReportToFile, which reads the Settings table values and the species id for
     * chromosome names from getParams(), and the tags file name from getBowtieFile().
     */
    private ExperimentSettings settings;
    
    /**
     * Length given to every array allocated here, both in the constructor and again in
     * clearCalculatedData.
     */
    private int chromosomes;
    
    // loci numbers
    private int[] loci;
    /**
     * Summed in the SUM row and used there as the divisor for the mean tags per locus.
     */
    private int[] lociMatched;
    /**
     * Summed in the SUM row and used there as the divisor for the mean tags per position, guarded
     * against a zero total.
     */
    private int[] positionsMatched;
    /**
     * This array and the two below are subtracted from loci to give the Loci table's Left column.
     */
    private int[] prefilteredLoci;
    private int[] nearLociFiltered;
    private int[] shortLociFiltered;
    
    // loci tags numbers
    private float[] lowTagsInLociFiltered;
    /**
     * The "In" arrays are subtracted in the Tags table's Left column. lowTagsLociFiltered and
     * multiTagsLociFiltered are only printed in parentheses beside them and are never subtracted.
     */
    private float[] multiTagsInLociFiltered;
    private float[] lowTagsLociFiltered;
    private float[] multiTagsLociFiltered;
    
    // positions tags numbers
    private float[] tags;
    /**
     * Starting value of the Tags table's Left column, from which the filtered counts are removed.
     */
    private float[] tagsMatched;
    /**
     * Exposed through getTagsFiltered, whose name does not match this field.
     */
    private float[] multiAssignmentTagsFiltered;
    private float[] multiTagsInPositionsFiltered;
    private float[] lowTagsInPositionsFiltered;
    private float[] multiTagsPositionsFiltered;
    private float[] lowTagsPositionsFiltered;
    

    /**
     * This array and the three statistics arrays below are neither allocated by the constructor
     * nor reset by clearCalculatedData. They stay null until their setters are called.
     */
    private float[] maxTags;
    /**
     * Stored as double so the report can print it with two decimals, unlike the float columns.
     */
    private double[] meanTags;

    private float[] maxPos;
    private double[] meanPos;

    /**
     * Printed unchanged in the Timing section with a "ms" suffix. It stays 0 if setElapsedTime is
     * never called.
     */
    private long elapsedTime;

    /**
     * New Java arrays start at zero, so every counter begins empty. The four statistics arrays are
     * left null here and must be supplied through their setters.
     */
    public ExperimentReporter(int chromosomes, ExperimentSettings settings) {
        this.chromosomes = chromosomes;
        this.settings = settings;

        loci = new int[this.chromosomes];
        lociMatched = new int[this.chromosomes];
        positionsMatched = new int[this.chromosomes];
        
        prefilteredLoci = new int[this.chromosomes];
        nearLociFiltered = new int[this.chromosomes];
        shortLociFiltered = new int[this.chromosomes];

        // The tags array, like loci, is allocated only here. clearCalculatedData does not replace
        // it, so the read counts survive a reset.
        tags = new float[this.chromosomes];
        tagsMatched = new float[this.chromosomes];
        multiAssignmentTagsFiltered = new float[this.chromosomes];

        multiTagsInPositionsFiltered = new float[this.chromosomes];
        lowTagsInPositionsFiltered = new float[this.chromosomes];
        
        multiTagsInLociFiltered = new float[this.chromosomes];
        lowTagsInLociFiltered = new float[this.chromosomes];
        
        multiTagsPositionsFiltered = new float[this.chromosomes];
        lowTagsPositionsFiltered = new float[this.chromosomes];

        multiTagsLociFiltered = new float[this.chromosomes];
        lowTagsLociFiltered = new float[this.chromosomes];
    }
    
    /**
     * Replaces each derived counter with a new zeroed array, but keeps loci and tags and leaves
     * the statistics arrays untouched. Any array reference a caller took from a getter before this
     * call still points at the old array. Callers must call the getter again after clearing, or
     * their writes will not reach the report.
     */
    public void clearCalculatedData() {
        lociMatched = new int[chromosomes];
        positionsMatched = new int[chromosomes];
        
        nearLociFiltered = new int[chromosomes];
        prefilteredLoci = new int[chromosomes];
        shortLociFiltered = new int[chromosomes];
        
        tagsMatched = new float[chromosomes];
        multiAssignmentTagsFiltered = new float[chromosomes];
        
        multiTagsInPositionsFiltered = new float[chromosomes];
        lowTagsInPositionsFiltered = new float[chromosomes];
        
        multiTagsInLociFiltered = new float[chromosomes];
        lowTagsInLociFiltered = new float[chromosomes];
        
        multiTagsPositionsFiltered = new float[chromosomes];
        lowTagsPositionsFiltered = new float[chromosomes];

        multiTagsLociFiltered = new float[chromosomes];
        lowTagsLociFiltered = new float[chromosomes];
    }

    /**
     * Returns the stored array itself. These counter arrays have no setters, so writing through
     * the returned reference is the only way their counts change.
     */
    public int[] getLoci() {
        return loci;
    }

    public int[] getLociMatched() {
        return lociMatched;
    }

    public int[] getPositionsMatched() {
        return positionsMatched;
    }
    
    public int[] getNearLociFiltered() {
        return nearLociFiltered;
    }
    
    public int[] getPrefilteredLoci() {
        return prefilteredLoci;
    }
    
    public int[] getShortLociFiltered() {
        return shortLociFiltered;
    }

    /**
     * Values read into tags survive clearCalculatedData and become the Tags table's Read column.
     */
    public float[] getTags() {
        return tags;
    }

    public float[] getTagsMatched() {
        return tagsMatched;
    }

    /**
     * Returns multiAssignmentTagsFiltered, which fills the "Multiple assigned tags filtered"
     * column.
     */
    public float[] getTagsFiltered() {
        return multiAssignmentTagsFiltered;
    }
    
    /**
     * These getters spell "Tag" in the singular. Each returns the field of the matching plural
     * name.
     */
    public float[] getLowTagInLociFiltered() {
        return lowTagsInLociFiltered;
    }
    
    public float[] getMultiTagInLociFiltered() {
        return multiTagsInLociFiltered;
    }
    
    public float[] getMultiTagInPositionsFiltered() {
        return multiTagsInPositionsFiltered;
    }

    public float[] getLowTagInPositionsFiltered() {
        return lowTagsInPositionsFiltered;
    }
    
    public float[] getLowTagLociFiltered() {
        return lowTagsLociFiltered;
    }
    
    public float[] getMultiTagLociFiltered() {
        return multiTagsLociFiltered;
    }
    
    public float[] getMultiTagPositionsFiltered() {
        return multiTagsPositionsFiltered;
    }

    public float[] getLowTagPositionsFiltered() {
        return lowTagsPositionsFiltered;
    }
    
    /**
     * Only printed by saveReportToFile; it does not take part in any calculation.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    
    /**
     * Stored by reference. Each Tags row reads maxTags[i] for i up to tags.length-1, and the SUM
     * row takes MathFun.max over the whole array.
     */
    public void setMaxTags(float[] maxTags) {
        this.maxTags = maxTags;
    }
    
    /**
     * Printed per row with two decimals under the "Mean Tags For Position" header. It must hold at
     * least tags.length values before the report is saved.
     */
    public void setMeanTags(double[] meanTags) {
        this.meanTags = meanTags;
    }
    
    /**
     * Printed per row under "Max Tags For Locus", and its overall maximum goes into the SUM row.
     */
    public void setMaxPos(float[] maxPos) {
        this.maxPos = maxPos;
    }
    
    /**
     * Printed per row with two decimals under "Mean Tags For Locus". The SUM row does not use it;
     * it computes its own mean from the totals.
     */
    public void setMeanPos(double[] meanPos) {
        this.meanPos = meanPos;
    }
    
    /**
     * Writes the report sections in a fixed order: a title with a timestamp, then the Settings
     * table, the Loci table, the Tags table ending in a SUM row, and finally Timing. Every value
     * is read at call time, so the counters must already be filled.
     */
    public void saveReportToFile(String fileName) {
        File file = new File(fileName);
        try {
            // The boolean result is ignored. FileWriter truncates an existing file anyway, so each
            // call replaces whatever the file held before.
            file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write("<!DOCTYPE html>");
                writer.newLine();
            writer.write("<html>");
                writer.newLine();
            writer.write("<body>");
                writer.newLine();
                writer.write("<h1><center>Report</center></h1>");
                    writer.newLine();
                // Takes the local time at the moment of writing. Calendar.MONTH counts from zero,
                // hence the +1. No field is zero-padded, so a minute of 5 prints as "5", not "05".
                GregorianCalendar c = new GregorianCalendar();
                writer.write("<h3><center>" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + 
                        c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" +
                        c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + "</center></h3>");
                    writer.newLine();
                writer.write("<h2><center>Settings</center></h2>");
                    writer.newLine();
                // Settings table, with one row per parameter: a th label followed by a value cell.
                writer.write("<table align=\"center\" border=\"1\">");
                    writer.newLine();
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Parameter</th>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Value</td>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Locus length</th>");
                    writer.newLine();
                // Values come from settings.getParams() as they are when the report is written,
                // not as they were during the run.
                writer.write("		<td align=\"center\">" + settings.getParams().getLocusLength() + "</td>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Locus offset</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().getLocusOffset() + "</td>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Tags file</th>");
                    writer.newLine();
                // The tags file name is read from the settings object itself, not from
                // getParams().
                writer.write("		<td align=\"center\">" + settings.getBowtieFile() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Multiple assignments filtering</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().isFilterMultipleAssignments() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Assignments count normalization    </th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().isAssignmentsCountNormalisation() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Species</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().getSpeciesId() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Main attribute</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().getMainAttribute() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Strand checking</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + settings.getParams().isCheckStrand() + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                // This row appears only when strand checking is on, so the number of Settings rows
                // depends on the configuration.
                if (settings.getParams().isCheckStrand()) {
                    writer.write("	<tr>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">Secondary attribute</th>");
                        writer.newLine();
                    writer.write("		<td align=\"center\">" + settings.getParams().getSecondaryAttribute() + "</th>");
                        writer.newLine();
                    writer.write("	</tr>");
                        writer.newLine();
                }
                
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Gene types</th>");
                    writer.newLine();
                // With type filtering on, the loop writes one cell per type, all on one line.
                // Three types give a row of four cells against a two-column header. With zero
                // types, the row holds only its label.
                if (settings.getParams().isFilterLociTypes()) {
                    for (int i = 0; i < settings.getParams().getLociTypesCount(); i++) {
                        writer.write("		<td align=\"center\">" + settings.getParams().getLociTypes(i) + "</th>");
                    }
                } else {
                    // When type filtering is off, a single "all" cell is written in place of the
                    // list.
                    writer.write("		<td align=\"center\">all</th>");
                }
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">GO terms</th>");
                    writer.newLine();
                // Shows the GO terms file name when GO filtering is on, otherwise "all".
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterGOTerm() ? settings.getParams().getGOTermsFile() : "all") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Loci list loading</th>");
                    writer.newLine();
                // This row and the next show the file name when loading or saving is enabled,
                // otherwise the text "false".
                writer.write("		<td align=\"center\">" + (settings.getParams().isLociLoad() ? settings.getParams().getLociLoadFile() : "false") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Loci list saving</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + (settings.getParams().isLociSave() ? settings.getParams().getLociSaveFile() : "false") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Short loci filtering</th>");
                    writer.newLine();
                // Shows the minimum locus length when short-loci filtering is on, otherwise
                // "false".
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterShortLoci() ? settings.getParams().getMinLociLength() : "false") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Near loci filtering</th>");
                    writer.newLine();
                // When more than one flag is set, the order of checks decides the label.
                // LeaveNoNearLoci wins and prints "all", then random prints "random", then middle
                // prints "single". So random and middle both true prints "random".
                if (settings.getParams().isLeaveNoNearLoci()) {
                    writer.write("		<td align=\"center\">all</th>");
                } else if (settings.getParams().isLeaveRandomNearLoci()) {
                    writer.write("		<td align=\"center\">random</th>");
                } else if (settings.getParams().isLeaveMiddleNearLoci()) {
                    writer.write("		<td align=\"center\">single</th>");
                } else {
                    writer.write("		<td align=\"center\">false</th>");
                }
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                    // The minimum distance row is written only when one of the three near-loci
                    // modes is active, using the same flags as the label above.
                    if (settings.getParams().isLeaveNoNearLoci() || settings.getParams().isLeaveRandomNearLoci() || settings.getParams().isLeaveMiddleNearLoci()) {
                        writer.write("	<tr>");
                            writer.newLine();
                        writer.write("		<th align=\"center\">Min loci distance</th>");
                            writer.newLine();
                        writer.write("		<td align=\"center\">" + settings.getParams().getMinLociDistance() + "</th>");
                            writer.newLine();
                        writer.write("	</tr>");
                            writer.newLine();
                    }

                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Prefilter</th>");
                    writer.newLine();
                // Joins the three prefilter values into one cell. For example, length 100, offset
                // 50 and tags 5 give "len:100; off:50; tags:5". When prefiltering is off, the cell
                // reads "none".
                writer.write("		<td align=\"center\">" + (settings.getParams().isPrefilterLoci() ? "len:" + settings.getParams().getPrefilterLociLength() + "; off:" + settings.getParams().getPrefilterLociOffset() + "; tags:" + settings.getParams().getPrefilterLociTags() : "none") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();

                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Low-tags loci filtering</th>");
                    writer.newLine();
                // This row and the three below show the threshold when the filter is on and "none"
                // when it is off.
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterLowTagLoci() ? settings.getParams().getMinLociTagCount() : "none") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();

                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Multi-tags loci filtering</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterMultiTagLoci() ? settings.getParams().getMaxLociTagCount() : "none") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();

                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Low-tags positions filtering</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterLowTagPositions() ? settings.getParams().getMinPositionTagCount() : "none") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();

                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">Multi-tags positions filtering</th>");
                    writer.newLine();
                writer.write("		<td align=\"center\">" + (settings.getParams().isFilterMultiTagPositions() ? settings.getParams().getMaxPositionTagCount() : "none") + "</th>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                writer.write("</table>");
                    writer.newLine();
                // Loci table: for each chromosome, the loci count, the three kinds of removal, and
                // what is left.
                writer.write("<h2><center>Loci</center></h2>");
                    writer.newLine();
                writer.write("<table align=\"center\" border=\"1\">");
                    writer.newLine();
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Chromosome</th>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Downloaded</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Short Filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Pre-Filtered Loci</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Near Filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Left</td>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                // Loops over loci.length, which equals chromosomes, since the constructor sized
                // every counter array the same.
                for (int i = 0; i < loci.length; i++) {
                    writer.write("	<tr>");
                        writer.newLine();
                    // Indexes 22 and 23 print as X and Y; every other index prints as i+1. So
                    // index 0 shows "1", and an index past 23, such as 24, shows "25". The Tags
                    // table takes its labels from SpeciesSettings instead, so the two tables can
                    // label the same row differently.
                    if (i == 22) {
                        writer.write("		<th align=\"center\">X</th>");
                    } else if (i == 23) {
                        writer.write("		<th align=\"center\">Y</th>");
                    } else {
                        writer.write("		<th align=\"center\">" + (i+1) + "</th>");
                    }
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + loci[i] + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + shortLociFiltered[i] + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + prefilteredLoci[i] + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + nearLociFiltered[i] + "</td>");
                        writer.newLine();
                    // Left is plain subtraction with no lower bound. For example, 1000 loci with
                    // 50 short, 30 prefiltered and 20 near give 900.
                    writer.write("		<th align=\"center\">" + (loci[i] - shortLociFiltered[i] - prefilteredLoci[i] - nearLociFiltered[i]) + "</td>");
                        writer.newLine();

                    writer.write("	</tr>");
                        writer.newLine();
                }
                writer.write("</table>");
                    writer.newLine();
                // Tags table with fifteen columns. The header order must match the cell order
                // written in the loop below.
                writer.write("<h2><center>Tags</center></h2>");
                    writer.newLine();
                writer.write("<table align=\"center\" border=\"1\">");
                    writer.newLine();
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Chromosome</th>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Read</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Matched</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Multiple assigned tags filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Low-tags positions filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Low-tags loci filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Multi-tags positions filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Multi-tags loci filtered</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Left</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Mean Tags For Position</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Max Tags For Position</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Positions Matched</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Mean Tags For Locus</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Max Tags For Locus</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\" bgcolor=\"#DADADA\">Loci Matched</td>");
                    writer.newLine();
                writer.write("	</tr>");
                    writer.newLine();
                    
                // Uses tags.length as the row count, so meanTags, maxTags, meanPos and maxPos must
                // have at least that many entries.
                for (int i = 0; i < tags.length; i++) {
                    writer.write("	<tr>");
                        writer.newLine();
                    // Row labels come from SpeciesSettings.getChromosomeName, using the configured
                    // species id and this index.
                    writer.write("		<th align=\"center\">" + SpeciesSettings.getChromosomeName(settings.getParams().getSpeciesId(), i) + "</th>");
                        writer.newLine();
                    // Math.round on a float returns an int, so dividing by the int 100 drops the
                    // fraction. For example, 1234.567 becomes 123456.7, rounds to 123457, and
                    // prints as 1234. Every float column below that divides by 100 behaves the
                    // same way.
                    writer.write("		<th align=\"center\">" + (Math.round(100 * tags[i]) / 100) + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * tagsMatched[i]) / 100) + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * multiAssignmentTagsFiltered[i]) / 100) + "</td>");
                        writer.newLine();

                    // Each of these four cells prints the "In" count followed by its companion
                    // array in parentheses, for example "12 (3)". Only the first number takes part
                    // in Left.
                    writer.write("		<th align=\"center\">" + (Math.round(100 * lowTagsInPositionsFiltered[i]) / 100) + " (" + (Math.round(100 * lowTagsPositionsFiltered[i]) / 100) + ")</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * lowTagsInLociFiltered[i]) / 100) + " (" + (Math.round(100 * lowTagsLociFiltered[i]) / 100) + ")</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * multiTagsInPositionsFiltered[i]) / 100) + " (" + (Math.round(100 * multiTagsPositionsFiltered[i]) / 100) + ")</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * multiTagsInLociFiltered[i]) / 100) + " (" + (Math.round(100 * multiTagsLociFiltered[i]) / 100) + ")</td>");
                        writer.newLine();
                    // Left is computed from the unrounded floats and rounded once at the end. For
                    // example, 1000 matched minus 100, 50, 20, 30 and 10 gives 790.
                    writer.write("		<th align=\"center\">" + (Math.round(100 * (tagsMatched[i] - multiAssignmentTagsFiltered[i] - lowTagsInPositionsFiltered[i] - 
                            lowTagsInLociFiltered[i] - multiTagsInPositionsFiltered[i] - multiTagsInLociFiltered[i])) / 100) + "</td>");
                        writer.newLine();
                    // Math.round on a double returns a long, and dividing by 100.0 keeps two
                    // decimals. For example, 3.14159 becomes 314.159, rounds to 314, and prints as
                    // 3.14.
                    writer.write("		<th align=\"center\">" + (Math.round(100 * meanTags[i]) / 100.0) + "</td>");
                        writer.newLine();
                    // maxTags sits under the "Max Tags For Position" header, while meanPos and
                    // maxPos fill the two "For Locus" columns.
                    writer.write("		<th align=\"center\">" + (Math.round(100 * maxTags[i]) / 100) + "</td>");
                        writer.newLine();
                    // An int count passes through the same round-and-divide, so an ordinary value
                    // such as 42 becomes 4200 and prints as 42 again.
                    writer.write("		<th align=\"center\">" + (Math.round(100*positionsMatched[i]) / 100) + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * meanPos[i]) / 100.0) + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100 * maxPos[i]) / 100) + "</td>");
                        writer.newLine();
                    writer.write("		<th align=\"center\">" + (Math.round(100*lociMatched[i]) / 100) + "</td>");
                        writer.newLine();
                    writer.write("	</tr>");
                        writer.newLine();
                }
                // SUM row: totals over all chromosomes through MathFun.sum. The two max columns
                // use MathFun.max instead.
                writer.write("	<tr>");
                    writer.newLine();
                writer.write("		<th align=\"center\">SUM</th>");
                    writer.newLine();
                // Each total is rounded after summing, with the same divide-by-100 step as the
                // per-row cells.
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(tags)) / 100) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(tagsMatched)) / 100) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(multiAssignmentTagsFiltered)) / 100) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(lowTagsInPositionsFiltered)) / 100) + " (" + (Math.round(100*MathFun.sum(lowTagsPositionsFiltered)) / 100) + ")</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(lowTagsInLociFiltered)) / 100) + " (" + (Math.round(100*MathFun.sum(lowTagsLociFiltered)) / 100) + ")</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(multiTagsInPositionsFiltered)) / 100) + " (" + (Math.round(100*MathFun.sum(multiTagsPositionsFiltered)) / 100) + ")</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(multiTagsInLociFiltered)) / 100) + " (" + (Math.round(100*MathFun.sum(multiTagsLociFiltered)) / 100) + ")</td>");
                    writer.newLine();
                // Applies the per-row Left formula to the column totals. The result is printed and
                // also serves as the numerator for both means below.
                float matched = (Math.round(100*(MathFun.sum(tagsMatched) - MathFun.sum(multiAssignmentTagsFiltered) - MathFun.sum(lowTagsInPositionsFiltered) - 
                        MathFun.sum(lowTagsInLociFiltered) - MathFun.sum(multiTagsInPositionsFiltered) - MathFun.sum(multiTagsInLociFiltered))) / 100);
                writer.write("		<th align=\"center\">" + matched + "</td>");
                    writer.newLine();
                // The guard below prints 0 instead of dividing when no positions matched.
                int sum = MathFun.sum(positionsMatched);
                // For example, 500 tags left over 200 matched positions gives 100*500/200 = 250,
                // which prints as 2.5.
                writer.write("		<th align=\"center\">" + (sum > 0 ? (Math.round(100*matched/sum) / 100.0) : 0) + "</td>");
                    writer.newLine();
                // The largest per-chromosome maximum, not a total.
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.max(maxTags)) / 100) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(positionsMatched)) / 100) + "</td>");
                    writer.newLine();
                // Divides the same leftover total by the summed loci matched and is printed only
                // when the positions total above is positive. For example, 500 over 40 loci gives
                // 1250, which prints as 12.5.
                writer.write("		<th align=\"center\">" + (sum > 0 ? (Math.round(100*matched/MathFun.sum(lociMatched)) / 100.0) : 0) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.max(maxPos)) / 100) + "</td>");
                    writer.newLine();
                writer.write("		<th align=\"center\">" + (Math.round(100*MathFun.sum(lociMatched)) / 100) + "</td>");
                    writer.newLine();

                writer.write("	</tr>");
                    writer.newLine();
                writer.write("</table>");
                    writer.newLine();
                writer.write("<h2><center>Timing</center></h2>");
                    writer.newLine();
                // The raw value from setElapsedTime, in milliseconds.
                writer.write("<center>Elapsed time: " + elapsedTime + " ms</center>");
                    writer.newLine();
            writer.write("</body>");
                writer.newLine();
            writer.write("</html>");
                writer.newLine();
            // Closing flushes the buffered text. The file on disk is complete only if execution
            // reaches this line.
            writer.close();
        } catch (Exception e) {
            Logger.writeExceptionLog(e);
        }
    }
}
