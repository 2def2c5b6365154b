package math;

import jalbefen.JalbefenConnector;
import jalbefen.SpeciesSettings;

import gui.Logger;

import io.BamFileReader;
import io.BedFileReader;
import io.BowtieFileReader;
import io.SamFileReader;
import io.TagFileReader;
import io.TagFileReaderListener;
import io.TagalignFileReader;
import io.WiggleFileReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import settings.ExperimentSettings;

/**
 * A class that extracts loci from data taken from a database and generates chromatin profiles from them.
 * 
 */

public class Profiler implements TagFileReaderListener {
	private ProfilerData data;
	private ExperimentSettings expSettings;
	private ArrayList<ProfilerListener> listeners;

	private double histogram[];

	private boolean forceStop = false;

	private int cores;

	private TagFileReader tagReader;

	public Profiler(ExperimentSettings expSettings, int chromosomes) {
		this.expSettings = expSettings;
		listeners = new ArrayList<ProfilerListener>();
		data = new ProfilerData(chromosomes);
		// The processor count sets how many chromosome workers can share one batch.
		cores = Runtime.getRuntime().availableProcessors();
	}

	public void forceStop() {
		// The flag is read between pipeline phases. The active tag reader and all listeners are
		// told to stop as well.
		forceStop = true;
		if (tagReader != null)
			tagReader.forceStopReading();
		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).forceStop();
	}

	public void setProfilerData(ProfilerData data) {
		this.data = data;
	}

	/**
	 * Method that invokes methods responsible for extracting positions data
	 * from database or loci file depending on the user's choice.
	 */
	public void readPositionsData() throws IOException {
		// Loci come either from a saved loci file or from JalbeFen. Listeners get data the same way
		// in both cases.
		if (expSettings.getParams().isLociLoad())
			loadLociList();
		else
			getDataFromDataBase();

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).dataFromDataBaseReceived(data);
	}

	public void readTagData() throws IOException {
		readTags();

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).tagsReadingFinished(data);
	}

	public ProfilerData getData() {
		return data;
	}

	// METHODS RESPONSIBLE FOR GENERATING SETS OF GENES WITH ASSIGNED TAGS:

	/**
	 * Method that invokes methods responsible for filtering and assigning tags
	 * to positions according to the user's selection. Also, statistics are
	 * being computed for all chromosomes after each step, and histograms are
	 * being generated from final data.
	 */
	public void buildBindingProfile() {
		// Short loci are flagged before near-loci filtering, and later steps such as the near-loci
		// filters and tag assignment skip flagged loci.
		if (expSettings.getParams().isFilterShortLoci())
			filterShortLoci();
		// The three near-loci filters exclude each other. The first enabled option wins, in this
		// order.
		if (expSettings.getParams().isLeaveNoNearLoci()) {
			filterAllLoci();
		} else if (expSettings.getParams().isLeaveRandomNearLoci()) {
			filterRandomLoci();
		} else if (expSettings.getParams().isLeaveMiddleNearLoci())
			filterMiddleLoci();
		// Stop requests are checked only between phases, so a running phase always completes. No
		// check follows phase 2, so once that point is passed the remaining phases and the
		// histogram always run.
		if (forceStop)
			return;
		// PREPROCESSING:
		if (expSettings.getParams().isPrefilterLoci()) {
			float[][] allRemovedTags = prefilterLoci();
			int[] allRemoved = new int[allRemovedTags.length];
			// Column 1 of the prefilter result is the number of loci removed on each chromosome.
			// Column 0 (tags) is not passed on.
			for (int i = 0; i < allRemoved.length; i++)
				allRemoved[i] = (int) allRemovedTags[i][1];
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l).prefilteringLociFinished(data, allRemoved);
		}
		// MAIN PROCEDURE PHASE 1 - TAGS ASSIGNMENT TO LOCI:
		assignTagsToLoci(expSettings.getParams().getLocusLength(),
				expSettings.getParams().getLocusOffset());
		// Statistics are recomputed after each phase that changes data, so every listener callback
		// sees current values.
		ProfilerDataStatistics.computeStatistics(data);
		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).tagsMatchingFinished(data);
		if (forceStop)
			return;
		// MAIN PROCEDURE PHASE 2 - FILTERING MULTIPLE ASSIGNMENTS:
		if (expSettings.getParams().isFilterMultipleAssignments()) {
			float[] allRemoved = filterMultipleAssignments();
			ProfilerDataStatistics.computeStatistics(data);
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l).filteringAssignmentsFinished(data, allRemoved);
		}
		if (forceStop)
			return;
		// MAIN PROCEDURE PHASE 3 - FILTERING LOW TAG LOCI:
		if (expSettings.getParams().isFilterLowTagLoci()) {
			float[][] allRemoved = filterLowTagsLoci(
					expSettings.getParams().getMinLociTagCount(), true);
			ProfilerDataStatistics.computeStatistics(data);
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l)
						.filteringLowTagsLociFinished(data, allRemoved);
		}
		// MAIN PROCEDURE PHASE 4 - FILTERING LOW TAG POSITIONS:
		if (expSettings.getParams().isFilterLowTagPositions()) {
			float[][] allRemoved = filterLowTagsPositions();
			ProfilerDataStatistics.computeStatistics(data);
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l).filteringLowTagsPositionsFinished(data,
						allRemoved);
		}
		// MAIN PROCEDURE PHASE 5 - FILTERING MULTI TAG LOCI:
		if (expSettings.getParams().isFilterMultiTagLoci()) {
			float[][] allRemoved = filterMultiTagsLoci();
			ProfilerDataStatistics.computeStatistics(data);
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l)
						.filteringMultiTagsLociFinished(data, allRemoved);
		}
		// MAIN PROCEDURE PHASE 6 - FILTERING MULTI TAG POSITIONS:
		if (expSettings.getParams().isFilterMultiTagPositions()) {
			float[][] allRemoved = filterMultiTagsPositions();
			ProfilerDataStatistics.computeStatistics(data);
			for (int l = 0; l < listeners.size(); l++)
				listeners.get(l).filteringMultiTagsPositionsFinished(data,
						allRemoved);
		}
		// SAVE LOCI ARRAY (OPTIONAL)
		if (expSettings.getParams().isLociSave())
			saveLociList();
		// GENERATE HISTOGRAM
		if (!expSettings.getParams().isAssignmentsCountNormalisation())
			generateHistogram();
		else
			generateNormalizedHistogram();
	}

	private void loadLociList() throws IOException {
		File f = new File(expSettings.getParams().getLociLoadFile());
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			int ch;
			LocusInfo locus;
			String lineTab[];
			while ((line = br.readLine()) != null) {
				// Empty lines and lines starting with '#' are skipped, including the header that
				// saveLociList writes.
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;
				lineTab = line.split("\t");
				ch = Integer.parseInt(lineTab[0]);
				// Each line holds seven tab-separated fields: chromosome index, coordinate,
				// length, name, id, description, strand. This matches what saveLociList writes.
				locus = new LocusInfo();
				locus.setCoordinate(Integer.parseInt(lineTab[1]));
				locus.setLength(Integer.parseInt(lineTab[2]));
				locus.setName(lineTab[3]);
				locus.setId(lineTab[4]);
				locus.setDescription(lineTab[5]);
				locus.setStrand(Byte.parseByte(lineTab[6]));
				data.addLocus(ch, locus);
			}
			br.close();
		} catch (Exception e) {
			Logger.writeExceptionLog(e);
			throw new IOException("Error while reading loci file " + f.getPath() + ": " + e.getMessage(), e);
		}
	}

	private void saveLociList() {
		File f = new File(expSettings.getParams().getLociSaveFile());
		try {
			if (f.exists())
				f.delete();
			f.createNewFile();
			BufferedWriter br = new BufferedWriter(new FileWriter(f));
			// The header starts with '#' so that loadLociList skips it when the file is read back.
			br.write("#chromosome\tcoordinate\tlength\tname\tid\tdescription\tstrand");
			br.newLine();
			LocusInfo[] loci;

			for (int i = 0; i < data.getChromosomes(); i++) {
				loci = data.getLoci(i);
				for (int l = 0; l < loci.length; l++) {
					// Each row is the chromosome index followed by LocusInfo.toString().
					// loadLociList reads the remaining six fields from that text.
					br.write(i + "\t" + loci[l].toString());
					br.newLine();
				}
			}

			br.close();
		} catch (Exception e) {
			Logger.writeExceptionLog(e);
		}
	}

	private void generateHistogram() {
		// Each call makes a new histogram. Its bin count equals the locus length.
		histogram = new double[expSettings.getParams().getLocusLength()];
		// This offset equals the lower end of the assignment window, so distance minus offset maps
		// the window onto bins 0 to length - 1. For example, offset 0 and length 1000 put distance
		// -500 in bin 0 and 499 in bin 999.
		int offset = (expSettings.getParams().getLocusOffset() - expSettings
				.getParams().getLocusLength() / 2);
		PositionInfo[] positions;

		for (int i = 0; i < data.getChromosomes(); i++) {
			positions = data.getMatchedPositions(i);
			for (int j = 0; j < positions.length; j++) {
				try {
					histogram[positions[j].getLociDistance() - offset] += positions[j]
							.getTagCount();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					System.out.println("###D"
							+ positions[j].getLociDistance() + "####");
					System.out.println("###O" + offset + "####");
				}

			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).histogramGenerated(histogram);
	}

	private void generateNormalizedHistogram() {
		histogram = new double[expSettings.getParams().getLocusLength()];
		int offset = (expSettings.getParams().getLocusOffset() - expSettings
				.getParams().getLocusLength() / 2);
		PositionInfo[] positions;

		// -1 is a start value, so the first position always opens a new group.
		int currentPosition = -1;
		float norm = 0;
		int index = 0;

		for (int i = 0; i < data.getChromosomes(); i++) {
			positions = data.getMatchedPositions(i);
			Arrays.sort(positions);
			for (int j = 0; j < positions.length; j++) {
				// This needs the sort to leave positions of the same locus next to each other.
				// norm is the total of tags on that locus and is worked out once, at the first
				// position of the group.
				if (positions[j].getLociCoordinate() != currentPosition) {
					norm = positions[j].getTagCount();
					index = 1;
					currentPosition = positions[j].getLociCoordinate();
					while (j + index < positions.length
							&& positions[j + index].getLociCoordinate() == currentPosition) {
						norm += positions[j + index].getTagCount();
						index++;
					}
				}
				// Each position adds its share of its locus's tags, so every locus adds 1 in
				// total. For example, counts 3 and 1 on one locus add 0.75 and 0.25.
				histogram[positions[j].getLociDistance() - offset] += 1.0
						* positions[j].getTagCount() / norm;

			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).histogramGenerated(histogram);
	}

	/**
	 * Method responsible for downloading positions coordinates from database.
	 * The data is loaded into data structures as LociInfo objects.
	 */
	private void getDataFromDataBase() throws IOException {
		HashMap<String, ArrayList<String>> filterMap = new HashMap<String, ArrayList<String>>(
				2);
		if (expSettings.getParams().isFilterLociTypes())
			filterMap.put("biotype", expSettings.getParams().getLociTypes());
		if (expSettings.getParams().isFilterGOTerm()) {
			File f = new File(expSettings.getParams().getGOTermsFile());
			ArrayList<String> terms = new ArrayList<String>();
			// The GO terms file holds one term per line, and blank lines are ignored.
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0)
					terms.add(line);
			}
			br.close();
			filterMap.put("go_parent_term", terms);
		}
		ArrayList<String[]> list;
		String[] attributes;

		if (expSettings.getParams().isCheckStrand()) {
			attributes = new String[] { "chromosome_name", "strand",
					expSettings.getParams().getMainAttribute(),
					expSettings.getParams().getSecondaryAttribute(),
					"external_gene_id", "ensembl_gene_id", "gene_biotype",
					"transcript_biotype" };
			list = JalbefenConnector.getData(attributes, expSettings.getParams()
					.getSpeciesId(), filterMap);
			int ch, strand;
			LocusInfo locus;
			for (int i = 0; i < list.size(); i++) {
				ch = -1;
				strand = 0;
				ch = SpeciesSettings.getChromosomeId(expSettings.getParams()
						.getSpeciesId(), list.get(i)[0]);
				// A negative id means SpeciesSettings did not recognise the chromosome name, so
				// the row is skipped.
				if (ch >= 0) {
					locus = new LocusInfo();
					strand = Integer.parseInt(list.get(i)[1]);
					locus.setStrand((byte) strand);
					// The main attribute gives the coordinate on strand 1 and the secondary
					// attribute on strand -1. Any other strand leaves the coordinate unset.
					if (strand == 1)
						locus.setCoordinate(Integer.parseInt(list.get(i)[2]));
					else if (strand == -1)
						locus.setCoordinate(Integer.parseInt(list.get(i)[3]));
					// For example, main 1000 and secondary 1500 give length 500. On strand -1 the
					// coordinate is 1500.
					locus.setLength(Math.abs(Integer.parseInt(list.get(i)[2])
							- Integer.parseInt(list.get(i)[3])));
					locus.setName(list.get(i)[4]);
					locus.setId(list.get(i)[5]);
					locus.setDescription(list.get(i)[6]);

					// Only rows whose gene biotype equals their transcript biotype are passed to
					// addLongestLocus.
					if (list.get(i)[6].equals(list.get(i)[7]))
						data.addLongestLocus(ch, locus);
				}
			}
		} else {
			// Without strand checking, only the main attribute is read as the coordinate, and no
			// length is set.
			attributes = new String[] { "chromosome_name",
					expSettings.getParams().getMainAttribute(),
					"external_gene_id", "ensembl_gene_id", "gene_biotype",
					"transcript_biotype" };
			list = JalbefenConnector.getData(attributes, expSettings.getParams()
					.getSpeciesId(), filterMap);
			int ch;
			for (int i = 0; i < list.size(); i++) {
				ch = -1;
				ch = SpeciesSettings.getChromosomeId(expSettings.getParams()
						.getSpeciesId(), list.get(i)[0]);
				if (ch >= 0) {
					LocusInfo locus = new LocusInfo();
					locus.setCoordinate(Integer.parseInt(list.get(i)[1]));
					locus.setName(list.get(i)[2]);
					locus.setId(list.get(i)[3]);
					locus.setDescription(list.get(i)[4]);

					if (list.get(i)[4].equals(list.get(i)[5]))
						data.addLongestLocus(ch, locus);
				}
			}
		}
	}

	/**
	 * Method responsible for reading the tags file. Tags are loaded into data
	 * structures as PositionInfo objects.
	 */
	private void readTags() throws IOException {
		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).tagsReadingStart(100L);
		// The tag file format is picked from the file extension, ignoring case. Any other
		// extension is read as Bowtie output.
		if (expSettings.getBowtieFile().toLowerCase().endsWith(".sam"))
			tagReader = new SamFileReader();
		else if (expSettings.getBowtieFile().toLowerCase().endsWith(".bam"))
			tagReader = new BamFileReader();
		else if (expSettings.getBowtieFile().toLowerCase().endsWith(".wig"))
			tagReader = new WiggleFileReader();
		else if (expSettings.getBowtieFile().toLowerCase().endsWith(".bed"))
			tagReader = new BedFileReader();
		else if (expSettings.getBowtieFile().toLowerCase()
				.endsWith(".tagalign"))
			tagReader = new TagalignFileReader();
		else
			tagReader = new BowtieFileReader();
		// Profiler registers itself so that lineRead can pass reading progress on to the
		// listeners. tagReader is kept in a field so that forceStop can reach it.
		tagReader.addListener(this);
		tagReader.readTags(expSettings, data);
	}

	/**
	 * Method responsible for invoking methods responsible for filtering short
	 * loci. A short locus is defined as a locus marked as "short" if its length
	 * is lower than a value defined by the user. The loci are filtered
	 * concurrently.
	 * 
	 * @return an array of size equal to the number of chromosomes available in
	 *         the data structures, containing the number of loci filtered in
	 *         each chromosome
	 */
	private int[] filterShortLoci() {
		int[] allRemoved = new int[data.getChromosomes()];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		ShortLociFilterThread[] shortLociFilterThread = new ShortLociFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		// The index array is walked from the end, so chromosomes are dispatched in reverse of the
		// order Sort.indexedHeapSort returns for their locus counts.
		for (int i = indexes.length - 1; i >= 0; i--) {
			// Batches hold at most cores workers. Every worker in a full batch is joined before
			// the next batch starts.
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						// getFiltered is read only after join, so the worker's result is visible
						// to this thread.
						allRemoved[shortLociFilterThread[j].getChromosome()] = shortLociFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				shortLociFilterThread[threadCount] = new ShortLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						shortLociFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				shortLociFilterThread[threadCount] = new ShortLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						shortLociFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		// Joins the last, possibly partial batch and collects its results.
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[shortLociFilterThread[i].getChromosome()] = shortLociFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).filteringShortLociFinished(data, allRemoved);

		return allRemoved;

	}

	class ShortLociFilterThread implements Runnable {
		private int chromosome;
		private int filtered;

		public ShortLociFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterShortLociInChromosome(chromosome);
		}

		public int getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private int filterShortLociInChromosome(int chromosome) {
		// A chromosome with fewer than two loci is skipped, so a single short locus is kept. Loci
		// are flagged as filtered, not removed from the array.
		if (data.getLociCount(chromosome) < 2)
			return 0;
		int removed = 0;
		LocusInfo[] loci = data.getLoci(chromosome);

		for (int i = 0; i < loci.length; i++) {
			if (loci[i].getLength() < expSettings.getParams()
					.getMinLociLength()) {
				loci[i].setFiltered(true);
				removed++;
			}
		}
		return removed;
	}

	/**
	 * Method responsible for preprocessing loci (assigning tags to them and
	 * eliminating loci with low number of tags, using minimum tag count value
	 * defined by the user) before filtering algorithms, which is useful when
	 * amount of genes is much higher than the probable number of enriched
	 * genes.
	 * 
	 * @return a table of size [number of chromosomes] x 2, containing number of
	 *         filtered tags and filtered loci in each chromosome
	 */
	private float[][] prefilterLoci() {
		// assign tags to loci:
		assignTagsToLoci(expSettings.getParams().getPrefilterLociLength(),
				expSettings.getParams().getPrefilterLociOffset());
		// filter loci with too few tags:
		float[][] allRemoved = filterLowTagsLoci(expSettings.getParams()
				.getPrefilterLociTags(), false);
		// clean the loci array:
		for (int i = 0; i < data.getChromosomes(); i++) {
			// Tag counts and matched flags are reset on all loci, including filtered ones, so the
			// main assignment starts fresh. Only the loci filtered here carry over.
			LocusInfo[] loci = data.getAllLoci(i);
			for (int l = 0; l < loci.length; l++) {
				loci[l].setTagCount(0);
				loci[l].setMatched(false);
			}
		}
		// restore the positions:
		data.restorePositions();
		// return all removed
		return allRemoved;
	}

	/**
	 * Method responsible for invoking methods responsible for filtering
	 * closely-spaced loci. Loci in a group are filtered out leaving none of
	 * them. The loci are filtered concurrently.
	 * 
	 * @return an array of size equal to the number of chromosomes available in
	 *         the data structures, containing the number of loci filtered in
	 *         each chromosome
	 */
	private int[] filterAllLoci() {
		int[] allRemoved = new int[data.getChromosomes()];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		AllLociFilterThread[] allLociFilterThread = new AllLociFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[allLociFilterThread[j].getChromosome()] = allLociFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				allLociFilterThread[threadCount] = new AllLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						allLociFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				allLociFilterThread[threadCount] = new AllLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						allLociFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[allLociFilterThread[i].getChromosome()] = allLociFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).filteringNearLociFinished(data, allRemoved);

		return allRemoved;
	}

	class AllLociFilterThread implements Runnable {
		private int chromosome;
		private int filtered;

		public AllLociFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterAllLociInChromosome(chromosome);
		}

		public int getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private int filterAllLociInChromosome(int chromosome) {
		// need to be sorted
		if (data.getLociCount(chromosome) < 2)
			return 0;
		int removed = 0;
		int startPos = 0;
		int endPos = 0;
		int minDistance = expSettings.getParams().getMinLociDistance();
		LocusInfo[] loci = data.getLoci(chromosome);
		Arrays.sort(loci);
		// The loop walks pairs from the end. A run of loci, each closer than minDistance to the
		// next, forms one group, so a group can span more than minDistance. For example, with
		// minDistance 100, loci at 0, 50, 120 and 400 flag 0, 50 and 120 and keep 400.
		for (int i = loci.length - 2; i >= 0; i--) {
			// is distance between two loci smaller than minDistance
			if (loci[i + 1].getCoordinate() - loci[i].getCoordinate() < minDistance) {
				startPos = i + 1;
				endPos = i;
				// After this inner loop, i rests on the pair that broke the run. That pair is
				// already known to be far enough apart, so the outer loop's i-- skips it without
				// losing anything.
				i--;
				if (i >= 0) {
					do {
						if (loci[i + 1].getCoordinate()
								- loci[i].getCoordinate() >= minDistance)
							break;
						else
							endPos--;
					} while (--i >= 0);
				}
				for (int j = startPos; j >= endPos; j--) {
					loci[j].setFiltered(true);
					removed++;
				}
			}
		}

		return removed;
	}

	/**
	 * Method responsible for invoking methods responsible for filtering
	 * closely-spaced loci. Loci in a group are filtered out leaving one of them
	 * chosen at random. The loci are filtered concurrently.
	 * 
	 * @return an array of size equal to the number of chromosomes available in
	 *         the data structures, containing the number of loci filtered in
	 *         each chromosome
	 */
	private int[] filterRandomLoci() {
		int[] allRemoved = new int[data.getChromosomes()];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		RandomPositionsFilterThread[] randomPositionsFilterThread = new RandomPositionsFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[randomPositionsFilterThread[j]
								.getChromosome()] = randomPositionsFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				randomPositionsFilterThread[threadCount] = new RandomPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						randomPositionsFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				randomPositionsFilterThread[threadCount] = new RandomPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						randomPositionsFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[randomPositionsFilterThread[i].getChromosome()] = randomPositionsFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).filteringNearLociFinished(data, allRemoved);

		return allRemoved;
	}

	class RandomPositionsFilterThread implements Runnable {
		private int chromosome;
		private int filtered;

		public RandomPositionsFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterRandomLociInChromosome(chromosome);
		}

		public int getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private int filterRandomLociInChromosome(int chromosome) {
		// need to be sorted
		if (data.getLociCount(chromosome) < 2)
			return 0;
		int removed = 0;
		int startPos = 0;
		int endPos = 0;
		int minDistance = expSettings.getParams().getMinLociDistance();
		LocusInfo[] loci = data.getLoci(chromosome);
		Arrays.sort(loci);
		Random r = new Random();
		for (int i = loci.length - 2; i >= 0; i--) {
			// is distance between two loci smaller than minDistance
			if (loci[i + 1].getCoordinate() - loci[i].getCoordinate() < minDistance) {
				startPos = i + 1;
				endPos = i;
				i--;
				if (i >= 0) {
					do {
						if (loci[i + 1].getCoordinate()
								- loci[i].getCoordinate() >= minDistance)
							break;
						else
							endPos--;
					} while (--i >= 0);
				}
				// One survivor is picked uniformly from the group. For example, a group at indexes
				// 0 to 2 calls nextInt(3), which gives 0, 1 or 2.
				int rand = r.nextInt(startPos - endPos + 1) + endPos;
				for (int j = startPos; j >= endPos; j--) {
					if (j != rand) {
						loci[j].setFiltered(true);
						removed++;
					}
				}
			}
		}

		return removed;
	}

	/**
	 * Method responsible for invoking methods responsible for filtering
	 * closely-spaced loci. Loci in a group are filtered out leaving
	 * center-closest one. The loci are filtered concurrently.
	 * 
	 * @return an array of size equal to the number of chromosomes available in
	 *         the data structures, containing the number of loci filtered in
	 *         each chromosome
	 */
	private int[] filterMiddleLoci() {
		int[] allRemoved = new int[data.getChromosomes()];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		MiddlePositionsFilterThread[] middlePositionsFilterThread = new MiddlePositionsFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[middlePositionsFilterThread[j].getChromosome()] = middlePositionsFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				middlePositionsFilterThread[threadCount] = new MiddlePositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						middlePositionsFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				middlePositionsFilterThread[threadCount] = new MiddlePositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						middlePositionsFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[middlePositionsFilterThread[i].getChromosome()] = middlePositionsFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}

		for (int l = 0; l < listeners.size(); l++)
			listeners.get(l).filteringNearLociFinished(data, allRemoved);

		return allRemoved;
	}

	class MiddlePositionsFilterThread implements Runnable {
		private int chromosome;
		private int filtered;

		public MiddlePositionsFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterMiddleLociInChromosome(chromosome);
		}

		public int getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private int filterMiddleLociInChromosome(int chromosome) {
		// need to be sorted
		if (data.getLociCount(chromosome) < 2)
			return 0;
		int removed = 0;
		int startPos = 0;
		int endPos = 0;
		int minDistance = expSettings.getParams().getMinLociDistance();
		LocusInfo[] loci = data.getLoci(chromosome);
		Arrays.sort(loci);
		for (int i = loci.length - 2; i >= 0; i--) {
			// is distance between two loci smaller than minDistance
			if (loci[i + 1].getCoordinate() - loci[i].getCoordinate() < minDistance) {
				startPos = i + 1;
				endPos = i;
				i--;
				if (i >= 0) {
					do {
						if (loci[i + 1].getCoordinate()
								- loci[i].getCoordinate() >= minDistance)
							break;
						else
							endPos--;
					} while (--i >= 0);
				}
				// The survivor is the middle one by index, not by coordinate. In an even-sized
				// group the lower middle is kept; for example, indexes 0 to 3 keep 1.
				int mid = (startPos + endPos) / 2;
				for (int j = startPos; j >= endPos; j--) {
					if (j != mid) {
						loci[j].setFiltered(true);
						removed++;
					}
				}
			}
		}

		return removed;
	}

	/**
	 * Method responsible for invoking methods responsible for filtering
	 * multi-assigned positions. The positions are filtered concurrently.
	 * 
	 * @return an array of size equal to the number of chromosomes available in
	 *         the data structures, containing the number of tags filtered in
	 *         each chromosome
	 */
	private float[] filterMultipleAssignments() {
		float[] allRemoved = new float[data.getChromosomes()];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getPositionsCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		MultipleAssignmentsFilterThread[] multipleAssignmentsFilterThread = new MultipleAssignmentsFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[multipleAssignmentsFilterThread[j]
								.getChromosome()] = multipleAssignmentsFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				multipleAssignmentsFilterThread[threadCount] = new MultipleAssignmentsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multipleAssignmentsFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				multipleAssignmentsFilterThread[threadCount] = new MultipleAssignmentsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multipleAssignmentsFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[multipleAssignmentsFilterThread[i].getChromosome()] = multipleAssignmentsFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
		return allRemoved;
	}

	class MultipleAssignmentsFilterThread implements Runnable {
		private int chromosome;
		private float filtered;

		public MultipleAssignmentsFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterMultipleAssignmentsInChromosome(chromosome);
		}

		public float getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private float filterMultipleAssignmentsInChromosome(int chromosome) {
		if (data.getPositionsCount(chromosome) == 0)
			return 0;
		float filtered = 0;
		PositionInfo positions[] = data.getMatchedPositions(chromosome);

		for (int i = 0; i < positions.length; i++) {
			// Positions with a second-locus coordinate are dropped, and their tags are taken off
			// their primary locus. The locus itself stays, even if its count falls to zero.
			if (positions[i].getLoci2Coordinate() != -1) {
				filtered += positions[i].getTagCount();
				// subtract its tag count from the locus:
				int lociCoord = positions[i].getLociCoordinate();
				// The locus is looked up by the coordinate stored on the position during
				// assignment.
				data.getLocus(chromosome, lociCoord).subtractTagCount(
						positions[i].getTagCount());
				// filter position:
				data.filterPosition(chromosome, positions[i].getCoordinate());
			}
		}
		return filtered;
	}

	/**
	 * Method responsible for invoking methods for filtering low tag loci. These
	 * are loci with number of assigned tags less than user-defined value. The
	 * loci are filtered concurrently.
	 * 
	 * @return a table of size [number of chromosomes] x 2, containing number of
	 *         filtered tags and filtered loci in each chromosome
	 */
	private float[][] filterLowTagsLoci(int minTagCount,
			boolean filterPositions) {
		float[][] allRemoved = new float[data.getChromosomes()][2];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		LowTagsLociFilterThread[] lowTagsLociFilterThread = new LowTagsLociFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[lowTagsLociFilterThread[j].getChromosome()] = lowTagsLociFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				lowTagsLociFilterThread[threadCount] = new LowTagsLociFilterThread(
						indexes[i], minTagCount, filterPositions);
				thread[threadCount] = new Thread(
						lowTagsLociFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				lowTagsLociFilterThread[threadCount] = new LowTagsLociFilterThread(
						indexes[i], minTagCount, filterPositions);
				thread[threadCount] = new Thread(
						lowTagsLociFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[lowTagsLociFilterThread[i].getChromosome()] = lowTagsLociFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
		return allRemoved;
	}

	class LowTagsLociFilterThread implements Runnable {
		private int chromosome;
		private float[] filtered;
		private int minTagCount;
		private boolean filterPositions;

		public LowTagsLociFilterThread(int chromosome, int minTagCount,
				boolean filterPositions) {
			this.chromosome = chromosome;
			this.minTagCount = minTagCount;
			this.filterPositions = filterPositions;
		}

		@Override
		public void run() {
			filtered = filterLowTagsLociInChromosome(chromosome, minTagCount,
					filterPositions);
		}

		public float[] getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private float[] filterLowTagsLociInChromosome(int chromosome,
			int minTagCount, boolean filterPositions) {
		float[] filtered = new float[2];
		if (data.getLociCount(chromosome) == 0)
			return filtered;
		int minTags = minTagCount;
		LocusInfo[] loci = data.getLoci(chromosome);
		PositionInfo[] positions = data.getMatchedPositions(chromosome);
		Arrays.sort(loci);
		Arrays.sort(positions);
		// find loci with tag count lower than minTagCount
		for (int i = 0; i < loci.length; i++) {
			// Loci with fewer than minTags tags are filtered. Their positions are filtered too,
			// and counted in filtered[0], only when filterPositions is true.
			if (loci[i].getTagCount() < minTags) {
				// get matched tags coordinates
				int lociCoords = loci[i].getCoordinate();
				if (filterPositions) // filter positions:
					for (int j = 0; j < positions.length; j++) {
						if (positions[j].getLociCoordinate() == lociCoords) {
							data.filterPosition(chromosome, positions[j]
									.getCoordinate());
							filtered[0] += positions[j].getTagCount();
						}
					}
				// filtered[1] counts loci and filtered[0] counts tags, matching the
				// [chromosome][2] layout that the callers report.
				filtered[1]++;
				// filter locus:
				data.filterLocus(chromosome, loci[i].getCoordinate());
			}
		}
		return filtered;
	}

	/**
	 * Method responsible for invoking methods for filtering positions with low
	 * number of assigned tags (lower than value defined by the user), assigned
	 * originally or as a result of other filtering algorithms. The positions
	 * are filtered concurrently.
	 * 
	 * @return a table of size [number of chromosomes] x 2, containing number of
	 *         filtered tags and filtered positions in each chromosome
	 */
	private float[][] filterLowTagsPositions() {
		float[][] allRemoved = new float[data.getChromosomes()][2];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getPositionsCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		LowTagsPositionsFilterThread[] lowTagsPositionsFilterThread = new LowTagsPositionsFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[lowTagsPositionsFilterThread[j]
								.getChromosome()] = lowTagsPositionsFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				lowTagsPositionsFilterThread[threadCount] = new LowTagsPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						lowTagsPositionsFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				lowTagsPositionsFilterThread[threadCount] = new LowTagsPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						lowTagsPositionsFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[lowTagsPositionsFilterThread[i].getChromosome()] = lowTagsPositionsFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
		return allRemoved;
	}

	class LowTagsPositionsFilterThread implements Runnable {
		private int chromosome;
		private float[] filtered;

		public LowTagsPositionsFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterLowTagsPositionsInChromosome(chromosome);
		}

		public float[] getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private float[] filterLowTagsPositionsInChromosome(int chromosome) {
		float[] filtered = new float[2];
		if (data.getPositionsCount(chromosome) == 0)
			return filtered;
		int minTags = expSettings.getParams().getMinPositionTagCount();
		PositionInfo[] positions = data.getMatchedPositions(chromosome);
		Arrays.sort(positions);
		for (int i = 0; i < positions.length; i++) {
			// A position below the minimum takes its tags off its locus. The locus is filtered as
			// soon as its count drops to zero or below.
			if (positions[i].getTagCount() < minTags) {
				// subtract its tag count from the locus:
				int lociCoords = positions[i].getLociCoordinate();
				LocusInfo info = data.getLocus(chromosome, lociCoords);
				info.subtractTagCount(positions[i].getTagCount());
				// is the value less or equal to zero ?
				if (info.getTagCount() <= 0)
					data.filterLocus(chromosome, lociCoords);
				// filter position:
				int positionCoords = positions[i].getCoordinate();
				data.filterPosition(chromosome, positionCoords);
				filtered[0] += positions[i].getTagCount();
				filtered[1]++;
			}
		}
		return filtered;
	}

	/**
	 * Method responsible for invoking methods for filtering loci with number of
	 * assigned tags higher than value defined by the user. The loci are
	 * filtered concurrently.
	 * 
	 * @return a table of size [number of chromosomes] x 2, containing number of
	 *         filtered tags and filtered loci in each chromosome
	 */
	private float[][] filterMultiTagsLoci() {
		float[][] allRemoved = new float[data.getChromosomes()][2];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getLociCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		MultiTagsLociFilterThread[] multiTagsLociFilterThread = new MultiTagsLociFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[multiTagsLociFilterThread[j].getChromosome()] = multiTagsLociFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				multiTagsLociFilterThread[threadCount] = new MultiTagsLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multiTagsLociFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				multiTagsLociFilterThread[threadCount] = new MultiTagsLociFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multiTagsLociFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[multiTagsLociFilterThread[i].getChromosome()] = multiTagsLociFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
		return allRemoved;
	}

	class MultiTagsLociFilterThread implements Runnable {
		private int chromosome;
		private float[] filtered;

		public MultiTagsLociFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterMultiTagsLociInChromosome(chromosome);
		}

		public float[] getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private float[] filterMultiTagsLociInChromosome(int chromosome) {
		float[] filtered = new float[2];
		if (data.getLociCount(chromosome) == 0)
			return filtered;
		LocusInfo[] loci = data.getLoci(chromosome);
		PositionInfo[] positions = data.getMatchedPositions(chromosome);
		int maxTags = expSettings.getParams().getMaxLociTagCount();
		// find loci with tag count higher than maxTags
		for (int i = 0; i < loci.length; i++) {
			// Loci with more tags than maxTags are filtered, together with every position assigned
			// to them.
			if (loci[i].getTagCount() > maxTags) {
				// get matched tags coordinates
				int lociCoords = loci[i].getCoordinate();
				// filter positions
				for (int j = 0; j < positions.length; j++) {
					if (positions[j].getLociCoordinate() == lociCoords) {
						data.filterPosition(chromosome, positions[j]
								.getCoordinate());
						filtered[0] += positions[j].getTagCount();
					}
				}
				filtered[1]++;
				// filter locus:
				data.filterLocus(chromosome, loci[i].getCoordinate());
			}
		}
		return filtered;
	}

	/**
	 * Method responsible for invoking methods for filtering positions with
	 * number of assigned tags greater than value defined by the user.
	 * The positions are filtered concurrently.
	 * 
	 * @return a table of size [number of chromosomes] x 2, containing number of
	 *         filtered tags and filtered positions in each chromosome
	 */
	private float[][] filterMultiTagsPositions() {
		float[][] allRemoved = new float[data.getChromosomes()][2];

		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getPositionsCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		MultiTagsPositionsFilterThread[] multiTagsPositionsFilterThread = new MultiTagsPositionsFilterThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
						allRemoved[multiTagsPositionsFilterThread[j]
								.getChromosome()] = multiTagsPositionsFilterThread[j]
								.getFiltered();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				multiTagsPositionsFilterThread[threadCount] = new MultiTagsPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multiTagsPositionsFilterThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				multiTagsPositionsFilterThread[threadCount] = new MultiTagsPositionsFilterThread(
						indexes[i]);
				thread[threadCount] = new Thread(
						multiTagsPositionsFilterThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
				allRemoved[multiTagsPositionsFilterThread[i].getChromosome()] = multiTagsPositionsFilterThread[i]
						.getFiltered();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
		return allRemoved;
	}

	class MultiTagsPositionsFilterThread implements Runnable {
		private int chromosome;
		private float[] filtered;

		public MultiTagsPositionsFilterThread(int chromosome) {
			this.chromosome = chromosome;
		}

		@Override
		public void run() {
			filtered = filterMultiTagsPositionsInChromosome(chromosome);
		}

		public float[] getFiltered() {
			return filtered;
		}

		public int getChromosome() {
			return chromosome;
		}
	}

	private float[] filterMultiTagsPositionsInChromosome(int chromosome) {
		float[] filtered = new float[2];
		if (data.getPositionsCount(chromosome) == 0)
			return filtered;
		PositionInfo[] positions = data.getMatchedPositions(chromosome);
		int maxTags = expSettings.getParams().getMaxPositionTagCount();
		for (int i = 0; i < positions.length; i++) {
			// Each position above maxTags takes its tags off its locus. The locus is filtered once
			// its count is zero or below.
			if (positions[i].getTagCount() > maxTags) {
				// subtract its tag count from the locus:
				int lociCoords = positions[i].getLociCoordinate();
				LocusInfo info = data.getLocus(chromosome, lociCoords);
				info.subtractTagCount(positions[i].getTagCount());
				// is the value less or equal to zero ?
				if (info.getTagCount() <= 0)
					data.filterLocus(chromosome, lociCoords);
				// filter position:
				int positionCoords = positions[i].getCoordinate();
				data.filterPosition(chromosome, positionCoords);
				filtered[0] += positions[i].getTagCount();
				filtered[1]++;
			}
		}
		return filtered;
	}

	/**
	 * Method responsible for invoking methods for assign tags to both positions
	 * and loci: tag position is assigned to locus position if the distance is
	 * in range defined by the user and is the shortest one. The tags are
	 * assigned concurrently.
	 */
	private void assignTagsToLoci(int length, int offset) {
		int[] sizes = new int[data.getChromosomes()];
		for (int i = 0; i < data.getChromosomes(); i++)
			sizes[i] = data.getPositionsCount(i);
		int indexes[] = Sort.indexedHeapSort(sizes);

		TagsAssignThread[] tagsAssignThread = new TagsAssignThread[cores];
		Thread thread[] = new Thread[cores];

		int threadCount = 0;
		for (int i = indexes.length - 1; i >= 0; i--) {
			// Each worker handles a different chromosome and its own position and locus arrays,
			// and the batches are joined before this method returns.
			if (threadCount >= cores) {
				for (int j = 0; j < threadCount; j++) {
					try {
						thread[j].join();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}
				threadCount = 0;
				tagsAssignThread[threadCount] = new TagsAssignThread(
						indexes[i], length, offset);
				thread[threadCount] = new Thread(
						tagsAssignThread[threadCount]);
				thread[threadCount].run();
				threadCount++;
			} else {
				tagsAssignThread[threadCount] = new TagsAssignThread(
						indexes[i], length, offset);
				thread[threadCount] = new Thread(
						tagsAssignThread[threadCount]);
				thread[threadCount].start();
				threadCount++;
			}
		}
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}
	}

	class TagsAssignThread implements Runnable {
		private int chromosome;
		private int length;
		private int offset;

		public TagsAssignThread(int chromosome, int length, int offset) {
			this.chromosome = chromosome;
			this.length = length;
			this.offset = offset;
		}

		@Override
		public void run() {
			assignTagsToPositionsInChromosome(chromosome, length, offset);
		}

	}

	private void assignTagsToPositionsInChromosome(int chromosome, int length,
			int offset) {
		if (data.getPositionsCount(chromosome) == 0)
			return;

		// getAllPositions is used here, so positions filtered in an earlier pass are also
		// considered for assignment.
		PositionInfo[] positions = data.getAllPositions(chromosome);
		LocusInfo[] loci = data.getLoci(chromosome);
		int posLen = loci.length;
		int tagLen = positions.length;

		// accepted range of tag-to-locus distances, shifted by the offset
		int toleranceStart = offset - length / 2;
		int toleranceEnd = offset + length / 2;

		int index = 0; // index of the locus found for the current tag
		int startPos = 0; // startPos and endPos denote the range of loci in
							// which the tag is searched for; startPos moves
							// forward as tags are processed
		int endPos = posLen - 1;

		int dist2left = 0; // distance of the tag to locus to its left
		int dist2right = 0; // distance of the tag to locus to its right

		Arrays.sort(positions);
		Arrays.sort(loci);

		for (int tagNum = 0; tagNum < tagLen; tagNum++) {
			// find the best locus match for this tag
			index = findIndex(endPos, startPos, positions[tagNum]
					.getCoordinate(), loci, length, offset);

			// findIndex can end on a filtered neighbour, so this checks the flag again. In that
			// case the tag stays unmatched and no locus count changes.
			if (index != -1 && !loci[index].isFiltered()) {
				// Positions are sorted ascending, so later tags never look at loci before this
				// index. This keeps each search inside [startPos, endPos].
				startPos = index; // tags are sorted, so later tags cannot
									// match loci before index
				positions[tagNum].setLociCoordinate(loci[index].getCoordinate());
				positions[tagNum].setLociDistance(getDistance(positions[tagNum]
						.getCoordinate(), loci[index]));
				positions[tagNum].setMatched(true);
				loci[index].addTagCount(positions[tagNum].getTagCount());
				loci[index].setMatched(true);
				// check whether the tag is also within range of a neighbouring
				// locus
				dist2left = 0;
				dist2right = 0;

				if (index > 0)
					dist2left = getDistance(positions[tagNum].getCoordinate(),
							loci[index - 1]);
				if (index < posLen - 1)
					dist2right = getDistance(positions[tagNum].getCoordinate(),
							loci[index + 1]);

				// check if in one or two ranges: dist2left is in [toleranceStart,
				// toleranceEnd) and/or dist2right is in [toleranceStart,
				// toleranceEnd); a missing neighbour never counts
				if (index > 0 && (index == posLen - 1 || Math
						.abs(dist2left) < Math.abs(dist2right))
						&& (dist2left >= toleranceStart && dist2left < toleranceEnd)) {
					positions[tagNum]
							.setLoci2Coordinate(positions[tagNum]
									.getCoordinate()
									- dist2left);
				} else if (index < posLen - 1 && (index == 0 || Math
						.abs(dist2left) > Math.abs(dist2right))
						&& (dist2right >= toleranceStart && dist2right < toleranceEnd)) {
					positions[tagNum].setLoci2Coordinate(dist2right
							+ positions[tagNum].getCoordinate());
				}
			}
		}
	}

	/**
	 * Binary search - returns the index of the locus to which the tag can be
	 * assigned, or -1 when there is no possible assignment.
	 */
	private int findIndex(int endPos, int startPos, int searchedTag,
			LocusInfo[] loci, int length, int offset) {
		int mid = 0; // index of considered locus
		int distance = 0; // distance from the searched tag to locus
		int index = 0;
		int posStart = offset - length / 2;
		int posEnd = offset + length / 2;
		// binary search
		while (startPos <= endPos) {
			mid = (startPos + endPos) / 2;
			distance = getDistance(searchedTag, loci[mid]);
			// The locus at mid is filtered or out of range, so the search just narrows. When it is
			// in range, the scans below move to the nearest in-range neighbour.
			if (!loci[mid].isFiltered() && distance >= posStart
					&& distance < posEnd) {
				// a locus in range was found, but neighbours on the left or
				// right may be at smaller or equal distance (in range)
				distance = Math.abs(distance);
				// searching on the left
				index = mid - 1;
				// Ties use <=, so the scan keeps moving on equal distance. For example, a tag at
				// 100 with loci at 90 and 110 ends on 110, because the right scan runs last. These
				// neighbour scans do not look at the filtered flag.
				while (index >= 0
						&& Math.abs(loci[index].getCoordinate() - searchedTag) <= distance
						&& getDistance(searchedTag, loci[index]) >= posStart
						&& getDistance(searchedTag, loci[index]) < posEnd) {
					distance = Math.abs(loci[index].getCoordinate()
							- searchedTag);
					mid = index;
					index--;
				}

				// searching on the right
				index = mid + 1;
				// The right scan stops at the current endPos, and the left scan stops at index 0.
				while (index <= endPos
						&& Math.abs(loci[index].getCoordinate() - searchedTag) <= distance
						&& getDistance(searchedTag, loci[index]) >= posStart
						&& getDistance(searchedTag, loci[index]) < posEnd) {
					distance = Math.abs(loci[index].getCoordinate()
							- searchedTag);
					mid = index;
					index++;
				}
				return mid;
			} else if (loci[mid].getCoordinate() > searchedTag) {
				endPos = mid - 1;
			} else {
				startPos = mid + 1;
			}
		}
		return -1;
	}

	/**
	 * With strand checking on, any locus whose strand is not 1 has its distance measured the other
	 * way, so "downstream" always means the same side of the locus. For example, tag 1050 and
	 * locus 1000 give 50 on strand 1 and -50 on strand -1.
	 */
	public int getDistance(int tag, LocusInfo locus) {
		if (expSettings.getParams().isCheckStrand() && locus.getStrand() != 1)
			return locus.getCoordinate() - tag;
		return tag - locus.getCoordinate();
	}

	/**
	 * Adds listener that will receive profile data as it is being computed.
	 */
	public void addListener(ProfilerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener
	 */
	public void removeListener(ProfilerListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void lineRead(int fileLengthLeft) {
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).tagsReadingUpdate(fileLengthLeft);
	}
}
