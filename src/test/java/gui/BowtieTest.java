/*
 * Runs the Bowtie dialog end to end with the real bowtie and bowtie-build found on PATH. The test
 * builds a two-chromosome random genome and its index, writes reads cut from known offsets, and
 * fills the dialog through file choosers. It then checks where each read maps and that the output
 * file works as an assignment file in a profiling run. Two more runs, one with no reads and one
 * with a non-index file as the index, must end in a failure message.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * File -> Create new assignments file, running the real Bowtie.
 */
public class BowtieTest {

	/**
	 * Runs after every test, including failed ones.
	 */
	@After
	public void tearDown() throws Exception {
		GuiTestSupport.closeAll();
	}

	/**
	 * Takes the first executable match in PATH order. A missing program fails the test with an
	 * AssertionError, and an unset PATH makes getenv return null.
	 */
	static File onPath(String program) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, program).canExecute())
				return new File(dir, program);
		throw new AssertionError(program + " not found");
	}

	/**
	 * Each read is the 30 bases starting at offset o, named chromosome_o, with a quality line of
	 * 30 'I' characters. Offset 1500 takes bases 1500 to 1529. o + 30 must not exceed the sequence
	 * length. The file is overwritten.
	 */
	static void fastq(File f, String chromosome, String sequence, int... offsets) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int o : offsets)
			s.append("@").append(chromosome).append("_").append(o).append("\n").append(sequence, o, o + 30).append("\n+\n")
					.append(new String(new char[30]).replace('\0', 'I')).append("\n");
		Files.write(f.toPath(), s.toString().getBytes());
	}

	static JInternalFrame open(RunFixture f) throws Exception {
		GuiTestSupport.menu(f.frame, "File", "Create new assignments file");
		return GuiTestSupport.internalFrame(f.frame, "Bowtie alligner settings");
	}

	/** Presses Start and returns the message shown when Bowtie has ended. */
	static String start(final RunFixture f, JInternalFrame frame) throws Exception {
		// The dialog must be hidden and the glass pane cleared once the message is answered.
		GuiTestSupport.click(GuiTestSupport.button(frame.getContentPane(), "Start"));
		String message = GuiTestSupport.answer("OK");
		assertFalse(frame.isVisible());
		assertFalse(f.frame.getGlassPane().isVisible());
		return message;
	}

	@Test
	public void bowtieCreatesAnAssignmentsFileThatRuns() throws Exception {
		RunFixture f = new RunFixture("reads");
		// The fixed seed gives the same genome on every run, so the expected mappings do not
		// change.
		Random random = new Random(7);
		String[] genome = new String[2];
		for (int c = 0; c < 2; c++) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < 3000; i++)
				s.append("ACGT".charAt(random.nextInt(4)));
			genome[c] = s.toString();
		}
		File fasta = f.write("genome.fa", ">chr1\n" + genome[0] + "\n>chrX\n" + genome[1] + "\n");
		// Writes the genome.*.ebwt index files into f.dir under the base name "genome".
		Process build = new ProcessBuilder(onPath("bowtie-build").getPath(), "-q", fasta.getPath(), new File(f.dir, "genome").getPath())
				.inheritIO().start();
		assertEquals(0, build.waitFor());
		File reads1 = new File(f.dir, "reads1.fq");
		File reads2 = new File(f.dir, "reads2.fq");
		fastq(reads1, "chr1", genome[0], 100, 500, 1500);
		fastq(reads2, "chrX", genome[1], 300, 1200);

		final JInternalFrame frame = open(f);
		GuiTestSupport.mouse((JTextArea) WorkingSetTest.field(frame, "bowtieExecutablePathTextArea"), 5, 5, false, 1);
		GuiTestSupport.choose(onPath("bowtie"));
		GuiTestSupport.mouse((JTextArea) WorkingSetTest.field(frame, "indexPathTextArea"), 5, 5, false, 1);
		// Picking genome.1.ebwt must leave only the base path in the field, as the assertion
		// checks.
		GuiTestSupport.choose(new File(f.dir, "genome.1.ebwt"));
		assertEquals(new File(f.dir, "genome").getPath(), ((JTextArea) WorkingSetTest.field(frame, "indexPathTextArea")).getText());
		GuiTestSupport.click(GuiTestSupport.button(frame.getContentPane(), "Add"));
		GuiTestSupport.choose(reads1, reads2);
		((JTextArea) WorkingSetTest.field(frame, "outputFileNameTextArea")).setText("hits");
		GuiTestSupport.mouse((JTextArea) WorkingSetTest.field(frame, "outputFilePathTextArea"), 5, 5, false, 1);
		GuiTestSupport.choose(f.dir);

		String message = start(f, frame);
		File hits = new File(f.dir, "hits");
		assertTrue(message, message.contains("exit status 0") && message.contains(hits.getAbsolutePath()));
		List<String> found = new ArrayList<String>();
		// In Bowtie's default output, columns 0, 2 and 3 are the read name, the reference and the
		// 0-based offset. Each read should map back to the offset in its name.
		for (String line : Files.readAllLines(hits.toPath())) {
			String[] field = line.split("\t");
			found.add(field[0] + ":" + field[2] + ":" + field[3]);
		}
		// The sort is textual, so chr1_1500 comes before chr1_500.
		java.util.Collections.sort(found);
		assertEquals("[chr1_100:chr1:100, chr1_1500:chr1:1500, chr1_500:chr1:500, chrX_1200:chrX:1200, chrX_300:chrX:300]", found.toString());

		// The file runs as an assignment file.
		f.settings.getParams().setLociLoadFile(f.write("bt_loci.txt", "0\t600\t100\tG1\tI1\tpc\t1\n22\t1200\t100\tG2\tI2\tpc\t1\n").getPath());
		f.assignment(hits);
		f.run(1);
		// The counts 3.0 and 2.0 equal the numbers of reads written for chr1 and chrX.
		assertEquals(RunExperimentTest.genes("G1", "3.0", "G2", "2.0"), f.genes(0));

		// Without reads, and with a wrong index, Bowtie fails and says so.
		final JInternalFrame again = open(f);
		final JList list = (JList) WorkingSetTest.field(again, "fastqFilesList");
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() {
				// Selecting every entry before Delete leaves the list empty.
				list.setSelectionInterval(0, list.getModel().getSize() - 1);
				return null;
			}
		});
		GuiTestSupport.click(GuiTestSupport.button(again.getContentPane(), "Delete"));
		message = start(f, again);
		assertTrue(message, message.startsWith("Bowtie failed"));

		open(f);
		GuiTestSupport.click(GuiTestSupport.button(again.getContentPane(), "Add"));
		GuiTestSupport.choose(reads1);
		GuiTestSupport.mouse((JTextArea) WorkingSetTest.field(again, "indexPathTextArea"), 5, 5, false, 1);
		// A FASTQ file chosen as the index is not a Bowtie index, so the run must fail.
		GuiTestSupport.choose(reads2);
		message = start(f, again);
		assertTrue(message, message.startsWith("Bowtie failed"));
	}
}
