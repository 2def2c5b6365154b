/*
 * Runs experiments end to end through RunFixture and checks what they write. Every tag format must
 * give the same genes, profile and chromosome files. Each filter option must change the gene list
 * as its rule says. A missing assignment file, a failed read or Stop during loading must end
 * without a result and leave the program usable. Runs share one settings object, so result index k
 * belongs to the (k+1)th run. Two direct checks cover BamFileReader and Chi2Test without the GUI.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import math.Chi2Test;
import settings.ExperimentParams;

import org.junit.After;
import org.junit.Test;

public class RunExperimentTest {

	@After
	public void tearDown() throws Exception {
		GuiTestSupport.closeAll();
	}

	/**
	 * Builds a name-to-tag-count map from alternating arguments, with counts as strings such as
	 * "6.0" to match the genes file. An odd argument count throws ArrayIndexOutOfBoundsException
	 * at the last name.
	 */
	static Map<String, String> genes(String... nameAndTags) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < nameAndTags.length; i += 2)
			m.put(nameAndTags[i], nameAndTags[i + 1]);
		return m;
	}

	/** Waits for a message over the working set's desktop. */
	static JOptionPane message(final RunFixture f) throws Exception {
		// A one-element array lets the polling callable hand the found pane back. The wait ends
		// only once the pane is showing.
		final JOptionPane[] pane = new JOptionPane[1];
		GuiTestSupport.waitFor("message", new Callable<Boolean>() {
			public Boolean call() {
				pane[0] = GuiTestSupport.find(f.desktop, JOptionPane.class);
				return pane[0] != null && pane[0].isShowing();
			}
		});
		return pane[0];
	}

	@Test
	public void everyTagFormatGivesTheSameResult() throws Exception {
		RunFixture f = new RunFixture("formats");
		for (File file : RunFixture.list(f.bowtie(), f.sam(), f.bam(), f.bed(), f.tagAlign(), f.wig()))
			f.settings.addAssignmentFile(file.getAbsolutePath());
		// One run reads all six files in turn, giving one result per format.
		f.run(6);

		// Bin = position − locus coordinate + 1000, with no mirroring for GENEB's minus strand.
		// For example, 9900 near GENEA at 10000 lands in bin 900, 29950 near GENEB at 30000 in bin
		// 950, and 20010 near GENED at 20000 in bin 1010. The read at 45000 is within 1000 of no
		// locus.
		double[] expected = new double[2000];
		expected[900] = 2;
		expected[950] = 2;
		expected[1010] = 2;
		expected[1050] = 3;
		expected[1100] = 1;
		expected[1200] = 1;
		for (int i = 0; i < 6; i++) {
			// GENEA gets 2 + 3 + 1 = 6 and GENEB 2 + 1 = 3. GENEC has no reads. The
			// unknown-reference and unmapped reads add nothing.
			assertEquals("result " + i, genes("GENEA", "6.0", "GENEB", "3.0", "GENED", "2.0"), f.genes(i));
			assertTrue("figure " + i, Arrays.equals(expected, f.figure(i)));
			String stem = f.result(i).getGenesFile().replace(".gn", "");
			assertTrue(f.data(stem + ".html").length() > 0);
			// For GENED's chromosome the .t23 file lists the tag position 20010 and the .p23 file
			// the locus position 20000, each with 2 tags. The .t24 file is empty.
			assertEquals(Arrays.asList("20010\t2.0"), f.lines(stem + ".t23"));
			assertEquals(Arrays.asList("20000\t2.0"), f.lines(stem + ".p23"));
			assertTrue(f.lines(stem + ".t24").isEmpty());
			for (String child : new String[] {"profile", "report", "loci table", "loci hist.", "pos. hist."})
				assertNotNull(child, GuiTestSupport.path(f.tree, "formats", "results", "profile" + (i + 1), child));
			assertNotNull(GuiTestSupport.path(f.tree, "formats", "results", "profile" + (i + 1), "chromosomes", "chrX"));
		}
	}

	@Test
	public void eachFilterChangesTheResultAsItsRuleSays() throws Exception {
		RunFixture f = new RunFixture("filters");
		f.assignment(f.bowtie());
		// The blocks share one parameter object. Each switches its option off again so the next
		// run sees only its own filter.
		ExperimentParams p = f.settings.getParams();
		File saved = new File(f.dir, "saved_loci.txt");

		// Short loci: GENEB (3000 bp) goes; the saved loci list holds the loci left.
		p.setFilterShortLoci(true);
		p.setMinLociLength(4000);
		p.setLociSave(true);
		p.setLociSaveFile(saved.getPath());
		f.run(1);
		// GENEB is 3000 bp, below the 4000 minimum. GENEC has no tags but stays in the saved list.
		assertEquals(genes("GENEA", "6.0", "GENED", "2.0"), f.genes(0));
		String savedLoci = new String(java.nio.file.Files.readAllBytes(saved.toPath()));
		assertTrue(savedLoci.contains("GENEA") && savedLoci.contains("GENEC") && savedLoci.contains("GENED"));
		assertFalse(savedLoci.contains("GENEB"));
		p.setFilterShortLoci(false);
		p.setLociSave(false);

		// Near loci, GENEA and GENEB 20 kb apart: all go, the middle one (the first) stays, or one at random.
		p.setMinLociDistance(25000);
		p.setLeaveNoNearLoci(true);
		f.run(2);
		assertEquals(genes("GENED", "2.0"), f.genes(1));
		p.setLeaveNoNearLoci(false);
		p.setLeaveMiddleNearLoci(true);
		f.run(3);
		assertEquals(genes("GENEA", "6.0", "GENED", "2.0"), f.genes(2));
		p.setLeaveMiddleNearLoci(false);
		p.setLeaveRandomNearLoci(true);
		f.run(4);
		assertTrue(f.genes(3).equals(genes("GENEA", "6.0", "GENED", "2.0")) || f.genes(3).equals(genes("GENEB", "3.0", "GENED", "2.0")));
		p.setLeaveRandomNearLoci(false);

		// Pre-filter: a 400 bp window must hold 4 tags.
		p.setPrefilterLoci(true);
		p.setPrefilterLociLength(400);
		p.setPrefilterLociOffset(0);
		p.setPrefilterLociTags(4);
		f.run(5);
		// Only GENEA holds 4 tags in a 400 bp window (6 between 9900 and 10100). GENEB with 3 and
		// GENED with 2 are removed.
		assertEquals(genes("GENEA", "6.0"), f.genes(4));
		p.setPrefilterLoci(false);

		// Multiple assignments: the next locus is far away, so the first and last loci keep their tags.
		p.setFilterMultipleAssignments(true);
		f.run(6);
		assertEquals(genes("GENEA", "6.0", "GENEB", "3.0", "GENED", "2.0"), f.genes(5));
		p.setFilterMultipleAssignments(false);

		p.setFilterLowTagLoci(true);
		p.setMinLociTagCount(3);
		// GENED's 2 tags fall below 3. GENEB with exactly 3 stays, so the minimum is inclusive.
		f.run(7);
		assertEquals(genes("GENEA", "6.0", "GENEB", "3.0"), f.genes(6));
		p.setFilterLowTagLoci(false);

		p.setFilterLowTagPositions(true);
		p.setMinPositionTagCount(2);
		// Positions holding one tag go: GENEA loses 10100 (6 → 5) and GENEB loses 30200 (3 → 2).
		// GENED's single position holds 2 and stays.
		f.run(8);
		assertEquals(genes("GENEA", "5.0", "GENEB", "2.0", "GENED", "2.0"), f.genes(7));
		p.setFilterLowTagPositions(false);

		p.setFilterMultiTagLoci(true);
		p.setMaxLociTagCount(5);
		// GENEA's 6 tags exceed 5, so the locus goes.
		f.run(9);
		assertEquals(genes("GENEB", "3.0", "GENED", "2.0"), f.genes(8));
		p.setFilterMultiTagLoci(false);

		p.setFilterMultiTagPositions(true);
		p.setMaxPositionTagCount(2);
		// GENEA's position 10050 with 3 tags exceeds 2 and goes (6 → 3). GENEB's position with
		// exactly 2 stays.
		f.run(10);
		assertEquals(genes("GENEA", "3.0", "GENEB", "3.0", "GENED", "2.0"), f.genes(9));
		p.setFilterMultiTagPositions(false);

		// Normalisation: every matched locus adds 1 to the profile.
		p.setAssignmentsCountNormalisation(true);
		f.run(11);
		double sum = 0;
		for (double v : f.figure(10))
			sum += v;
		// Three loci are matched, GENEA, GENEB and GENED, so the profile sums to 3.
		assertEquals(3.0, sum, 1e-9);
	}

	@Test
	public void runWithoutAssignmentFileSaysSo() throws Exception {
		final RunFixture f = new RunFixture("empty");
		GuiTestSupport.clickNode(f.tree, true, 1, "empty");
		GuiTestSupport.popupClick("Run experiment");
		JOptionPane pane = message(f);
		// The message must read exactly this text.
		assertEquals("No assignment file specified.", pane.getMessage());
		GuiTestSupport.click(GuiTestSupport.button(pane, "OK"));
	}

	@Test
	public void aFailedReadEndsTheRunAndAShortBowtieLineIsSkipped() throws Exception {
		final RunFixture f = new RunFixture("failed");
		File missing = new File(f.dir, "missing.bowtie");
		f.assignment(missing);
		GuiTestSupport.clickNode(f.tree, true, 1, "failed");
		GuiTestSupport.popupClick("Run experiment");
		JOptionPane pane = message(f);
		// A hidden glass pane shows the failed run has released the window before the message is
		// read.
		assertFalse(f.frame.getGlassPane().isVisible());
		assertTrue(String.valueOf(pane.getMessage()).contains("missing.bowtie"));
		GuiTestSupport.click(GuiTestSupport.button(pane, "OK"));
		assertEquals(0, f.settings.getResults().size());

		// Once the file is there, the same run reads it: nothing of the failed read is kept.
		File reads = f.bowtie();
		// The appended line has only three fields and must be skipped without ending the run. The
		// rename gives the file the name the settings already point to.
		RunFixture.append(reads, "r3\t+\tchr1\n");
		assertTrue(reads.renameTo(missing));
		f.run(1);
		assertEquals(genes("GENEA", "6.0", "GENEB", "3.0", "GENED", "2.0"), f.genes(0));
	}

	@Test
	public void stopEndsTheRunWithoutResult() throws Exception {
		final RunFixture f = new RunFixture("stop");
		f.assignment(f.bowtie());
		// Loci come from a service that never answers, so the run is still loading when Stop is pressed.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			System.setProperty("jalbefen.url", "http://127.0.0.1:" + silent.getLocalPort() + "/martservice");
			// Turning file loading off sends the run to the service named by the property above.
			f.settings.getParams().setLociLoad(false);
			GuiTestSupport.clickNode(f.tree, true, 1, "stop");
			GuiTestSupport.popupClick("Run experiment");
			final JInternalFrame progress = GuiTestSupport.internalFrame(f.frame, "Please wait");
			// The label is set once the run's Profiler exists, which Stop needs.
			GuiTestSupport.waitFor("loading loci", new Callable<Boolean>() {
				public Boolean call() {
					return "Loading loci...".equals(GuiTestSupport.find(progress.getContentPane(), JLabel.class).getText());
				}
			});
			GuiTestSupport.click(GuiTestSupport.button(progress.getContentPane(), "Stop"));
			GuiTestSupport.waitFor("progress frame closed", new Callable<Boolean>() {
				public Boolean call() {
					// Stop must close the progress frame and hide the glass pane. It must leave no
					// result and no results node, and Run experiment must be offered again.
					return !progress.isShowing() && !f.frame.getGlassPane().isVisible();
				}
			});
			assertEquals(0, f.settings.getResults().size());
			assertEquals(null, GuiTestSupport.path(f.tree, "stop", "results"));
			GuiTestSupport.clickNode(f.tree, true, 1, "stop");
			assertTrue(GuiTestSupport.popupItems().contains("Run experiment"));
			GuiTestSupport.closePopup();
			// Closing the service ends the stopped run's read with a message, so no run outlives the test.
			silent.close();
			GuiTestSupport.click(GuiTestSupport.button(message(f), "OK"));
		} finally {
			System.clearProperty("jalbefen.url");
			// Closing an already closed ServerSocket has no effect, so this second close only
			// matters if the test failed earlier. Clearing the property keeps the address from
			// reaching later tests.
			silent.close();
		}
	}

	@Test(expected = java.io.IOException.class)
	public void bamReaderRefusesAFileThatIsNotBam() throws Exception {
		File notBam = File.createTempFile("reads", ".bam");
		// The file has a .bam suffix but plain text content, which the reader must reject with an
		// IOException.
		java.nio.file.Files.write(notBam.toPath(), "chr1\t100\t200\n".getBytes());
		settings.ExperimentSettings s = new settings.ExperimentSettings();
		s.setBowtieFile(notBam.getPath());
		new io.BamFileReader().readTags(s, new math.ProfilerData(24));
	}

	@Test
	public void chiSquareTakesFractionalCounts() {
		double[] obs = {1, 1, 2, 4, 8, 4, 2, 1, 1};
		double[] exp = {5, 5, 5, 5, 6, 5, 5, 5, 5};
		// Scaling by 0.75 makes the observed counts 0.75, 0.75, 1.5, 3, 6, 3, 1.5, 0.75 and 0.75,
		// totalling 18 against the expected total of 46. The call must accept these non-integer
		// values.
		for (int i = 0; i < obs.length; i++)
			obs[i] *= 0.75;
		assertEquals(0.2662, Chi2Test.chi2TestWithHistogram(exp, obs), 1e-3);
	}
}
