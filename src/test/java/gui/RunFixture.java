package gui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JTree;

import math.ExperimentResults;
import settings.ExperimentParams;
import settings.ExperimentSettings;

/**
 * A started program with one working set, its loci file and the reads of the worked example in
 * every tag format: chr1 9900 x2, 10050 x3, 10100 x1, 29950 x2, 30200 x1, 45000 x1; chrX 20010 x2.
 */
class RunFixture {

	static final String LOCI = "#chromosome\tcoordinate\tlength\tname\tid\tdescription\tstrand\n"
			+ "0\t10000\t5000\tGENEA\tGID1\tprotein_coding\t1\n"
			+ "0\t30000\t3000\tGENEB\tGID2\tprotein_coding\t-1\n"
			+ "0\t60000\t8000\tGENEC\tGID3\tlincRNA\t1\n"
			+ "22\t20000\t4000\tGENED\tGID4\tmiRNA\t1\n";

	static final Object[][] READS = {{"chr1", 9900, 2}, {"chr1", 10050, 3}, {"chr1", 10100, 1}, {"chr1", 29950, 2},
			{"chr1", 30200, 1}, {"chr1", 45000, 1}, {"chrX", 20010, 2}};

	final MenuFrame frame;
	final JTree tree;
	final File dir;
	final String name;
	ExperimentSettings settings;
	ExperimentDesktop desktop;

	RunFixture(String name) throws Exception {
		this(GuiTestSupport.tempDir(), name);
	}

	RunFixture(File home, String name) throws Exception {
		this.name = name;
		frame = GuiTestSupport.start(home);
		tree = GuiTestSupport.tree(frame);
		dir = new File(home, name);
		dir.mkdir();
		addWorkingSet(dir, name);
		select(name);
		File loci = write("loci.txt", LOCI);
		ExperimentParams p = settings.getParams();
		p.setLocusLength(2000);
		p.setLociLoad(true);
		p.setLociLoadFile(loci.getPath());
	}

	/** File -> Add new working set, as a user does it. */
	void addWorkingSet(File folder, String setName) throws Exception {
		GuiTestSupport.menu(frame, "File", "Add new working set");
		GuiTestSupport.choose(folder);
		GuiTestSupport.input(setName);
		GuiTestSupport.waitFor("node " + setName, nodeShown(setName));
	}

	Callable<Boolean> nodeShown(final String... labels) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.path(tree, labels) != null;
			}
		};
	}

	/** Clicks the working set's node, which shows its desktop. */
	void select(String setName) throws Exception {
		GuiTestSupport.clickNode(tree, false, 1, setName);
		GuiTestSupport.waitFor("desktop", new Callable<Boolean>() {
			public Boolean call() {
				desktop = GuiTestSupport.find(frame.getContentPane(), ExperimentDesktop.class);
				return desktop != null;
			}
		});
		settings = desktop.getExperimentSettings();
	}

	File write(String fileName, String content) throws IOException {
		File f = new File(dir, fileName);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	File data(String fileName) {
		return new File(settings.getPath(), fileName);
	}

	/** Working set popup -> Run experiment; waits until the result count reaches n. */
	void run(final int results) throws Exception {
		GuiTestSupport.clickNode(tree, true, 1, name);
		GuiTestSupport.popupClick("Run experiment");
		waitResults(results);
	}

	void waitResults(final int results) throws Exception {
		GuiTestSupport.waitFor(results + " results", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return settings.getResults().size() == results && !frame.getGlassPane().isVisible()
						&& GuiTestSupport.path(tree, name, "results", "profile" + results) != null;
			}
		});
	}

	ExperimentResults result(int i) {
		return settings.getResults().get(i);
	}

	List<String> lines(String fileName) throws IOException {
		return Files.readAllLines(data(fileName).toPath(), StandardCharsets.UTF_8);
	}

	/** The genes file of result i as locus name -> tags. */
	Map<String, String> genes(int i) throws IOException {
		Map<String, String> genes = new HashMap<String, String>();
		for (String line : lines(result(i).getGenesFile())) {
			String[] f = line.split("\t");
			genes.put(f[2], f[3]);
		}
		return genes;
	}

	double[] figure(int i) throws IOException {
		List<String> lines = lines(result(i).getFigureFile());
		double[] fg = new double[lines.size()];
		for (int j = 0; j < fg.length; j++)
			fg[j] = Double.parseDouble(lines.get(j));
		return fg;
	}

	/** Uses only the given assignment file. */
	void assignment(File f) {
		while (settings.getAssignmentFilesCount() > 0)
			settings.removeAssignmentFile(0);
		settings.addAssignmentFile(f.getAbsolutePath());
	}

	/** The reads in Bowtie's default output, with one read on an unknown reference. */
	File bowtie() throws IOException {
		StringBuilder s = new StringBuilder();
		for (Object[] r : READS)
			for (int i = 0; i < (Integer) r[2]; i++)
				s.append("r").append(r[1]).append("_").append(i).append("\t+\t").append(r[0]).append("\t").append(r[1])
						.append("\tACGTACGT\tIIIIIIII\t0\t\n");
		s.append("u1\t+\tchrUn_gl000220\t100\tACGTACGT\tIIIIIIII\t0\t\n");
		return write("reads.bowtie", s.toString());
	}

	/** The reads as SAM, with one read on an unknown reference and one unmapped read. */
	File sam() throws IOException {
		StringBuilder s = new StringBuilder("@HD\tVN:1.0\n@SQ\tSN:chr1\tLN:249250621\n@SQ\tSN:chrX\tLN:155270560\n@SQ\tSN:chrUn_gl000220\tLN:161802\n");
		for (Object[] r : READS)
			for (int i = 0; i < (Integer) r[2]; i++)
				s.append("r").append(r[1]).append("_").append(i).append("\t0\t").append(r[0]).append("\t").append(r[1])
						.append("\t255\t8M\t*\t0\t0\tACGTACGT\tIIIIIIII\n");
		s.append("u1\t0\tchrUn_gl000220\t100\t255\t8M\t*\t0\t0\tACGTACGT\tIIIIIIII\n");
		s.append("u2\t4\t*\t0\t0\t*\t*\t0\t0\tACGTACGT\tIIIIIIII\n");
		return write("reads.sam", s.toString());
	}

	/** The SAM records as BAM, written by htsjdk. */
	File bam() throws IOException {
		File bam = new File(dir, "reads.bam");
		htsjdk.samtools.SamReader reader = htsjdk.samtools.SamReaderFactory.makeDefault().open(sam());
		htsjdk.samtools.SAMFileWriter writer = new htsjdk.samtools.SAMFileWriterFactory().makeBAMWriter(reader.getFileHeader(), true, bam);
		for (htsjdk.samtools.SAMRecord r : reader)
			writer.addAlignment(r);
		writer.close();
		reader.close();
		return bam;
	}

	/** One peak per position, centred on it, scored with the read count; one BED3 line. */
	File bed() throws IOException {
		StringBuilder s = new StringBuilder("chr1\t100\t200\n");
		for (Object[] r : READS)
			s.append(r[0]).append("\t").append((Integer) r[1] - 50).append("\t").append((Integer) r[1] + 50).append("\tpeak\t").append(r[2]).append("\n");
		return write("reads.bed", s.toString());
	}

	/** One start/end pair per read, centred on its position. */
	File tagAlign() throws IOException {
		StringBuilder s = new StringBuilder();
		for (Object[] r : READS)
			for (int i = 0; i < (Integer) r[2]; i++)
				s.append(r[0]).append("\t").append((Integer) r[1] - 20).append("\t").append((Integer) r[1] + 20).append("\tN\t1000\t+\n");
		return write("reads.tagAlign", s.toString());
	}

	/** A fixedStep block, then variableStep blocks without span. */
	File wig() throws IOException {
		StringBuilder s = new StringBuilder("track type=wiggle_0\nfixedStep chrom=chr1 start=10050 step=50 span=1\n3\n1\nvariableStep chrom=chr1\n");
		s.append("9900 2\n29950 2\n30200 1\n45000 1\nvariableStep chrom=chrX\n20010 2\n");
		return write("reads.wig", s.toString());
	}

	static List<File> list(File... files) {
		List<File> l = new ArrayList<File>();
		for (File f : files)
			l.add(f);
		return l;
	}

	static void append(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f, true);
		w.write(text);
		w.close();
	}
}
