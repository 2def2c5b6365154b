/*
 * Runs the settings pickers and experiments whose loci come from a mart service. A separate Java
 * process, launched from stubs/MartService.java, serves stubs/mart-genes.tsv on a free local port,
 * and the jalbefen.url system property points the program at it. startService runs once before all
 * tests and stopService once after, so the process and url are state shared by the tests. tearDown
 * puts the property back after each test because one test aims it at a port nothing listens on.
 * Tests open the settings frame of a fresh RunFixture, change its controls by field name, run
 * experiments and compare the genes found.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that ask the mart service, against the stand-in in stubs/ started on this machine.
 */
public class MartServiceTest {

	/**
	 * One process serves the whole class and is ended in stopService.
	 */
	static Process service;
	static String url;

	/**
	 * Binding port 0 lets the system choose an unused port; closing the socket frees it again, so
	 * the caller can hand the number to the service or use it as a port where nothing listens.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@BeforeClass
	public static void startService() throws Exception {
		int port = freePort();
		// The java launcher of the JDK that runs the tests runs the service's source file
		// directly, with the port and the data file as arguments.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Standard error is merged into the output stream, so the message of a failed start
		// reaches the assertion below.
		service = new ProcessBuilder(java, "stubs/MartService.java", String.valueOf(port), "stubs/mart-genes.tsv").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		// readLine blocks until the service prints its first line, which must contain serving, so
		// no test begins before the service is listening.
		String line = out.readLine();
		assertTrue(line, line != null && line.contains("serving"));
		url = "http://127.0.0.1:" + port + "/martservice";
		System.setProperty("jalbefen.url", url);
	}

	@AfterClass
	public static void stopService() {
		// Clearing the property keeps later test classes from inheriting this address.
		service.destroy();
		System.clearProperty("jalbefen.url");
	}

	@After
	public void tearDown() throws Exception {
		// Restores the service address after every test, including one that failed while the
		// property named a dead port.
		System.setProperty("jalbefen.url", url);
		GuiTestSupport.closeAll();
	}

	static Object field(JInternalFrame frame, String name) throws Exception {
		return WorkingSetTest.field(frame, name);
	}

	/** A working set taking its loci from the service, with its settings frame open. */
	static JInternalFrame settingsFrame(RunFixture f) throws Exception {
		// The double click opens the frame titled Settings; the checkbox is clicked once, so it
		// toggles from whatever state it started in.
		GuiTestSupport.clickNode(f.tree, false, 2, f.name, "settings");
		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "Settings");
		GuiTestSupport.click((JCheckBox) field(frame, "loadLociListCheckBox"));
		return frame;
	}

	/** Picks an entry of an attribute picker and presses OK. */
	static void pick(RunFixture f, String title, final String entry, List<String> entries) throws Exception {
		JInternalFrame picker = GuiTestSupport.internalFrame(f.frame, title);
		final JList list = GuiTestSupport.find(picker.getContentPane(), JList.class);
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() {
				// Selection happens on the event thread, and false means the list is not scrolled
				// to the entry.
				list.setSelectedValue(entry, false);
				return null;
			}
		});
		// Every entry of the picker is copied into the caller's list, so tests can count and
		// search what the service offered.
		for (int i = 0; i < list.getModel().getSize(); i++)
			entries.add((String) list.getModel().getElementAt(i));
		GuiTestSupport.click(GuiTestSupport.button(picker.getContentPane(), "OK"));
	}

	/** Ticks the named gene types in the types picker and presses OK. */
	static List<String> pickTypes(RunFixture f, JInternalFrame frame, String... types) throws Exception {
		GuiTestSupport.click((AbstractButton) field(frame, "filterLociTypesSelectButton"));
		JInternalFrame picker = GuiTestSupport.internalFrame(f.frame, "Select filtered types");
		List<String> shown = new ArrayList<String>();
		for (final JCheckBox box : GuiTestSupport.findAll(picker.getContentPane(), JCheckBox.class)) {
			shown.add(box.getText());
			// A box is clicked only when its state differs from the wanted one, so afterwards
			// exactly the named types are ticked, whatever was ticked before.
			if (box.isSelected() != Arrays.asList(types).contains(box.getText()))
				GuiTestSupport.click(box);
		}
		GuiTestSupport.click(GuiTestSupport.button(picker.getContentPane(), "OK"));
		return shown;
	}

	@Test
	public void pickersListTheServiceAttributesAndTypes() throws Exception {
		final RunFixture f = new RunFixture("pickers");
		JInternalFrame frame = settingsFrame(f);
		List<String> entries = new ArrayList<String>();
		GuiTestSupport.mouse((JTextField) field(frame, "mainAttributeTextField"), 5, 5, false, 1);
		pick(f, "Select main attribute", "Gene Start (bp) [start_position]", entries);
		// The picker offers ten attributes taken from the service.
		assertEquals(10, entries.size());
		assertTrue(entries.contains("Transcript End (bp) [transcript_end]"));
		GuiTestSupport.waitFor("main attribute", new Callable<Boolean>() {
			public Boolean call() {
				// Only the name in brackets is stored: picking Gene Start (bp) [start_position]
				// stores start_position.
				return f.settings.getParams().getMainAttribute().equals("start_position");
			}
		});

		// The strand check is ticked first, and the wait below checks that both it and the
		// secondary attribute reach the params.
		GuiTestSupport.click((JCheckBox) field(frame, "checkStrandCheckBox"));
		GuiTestSupport.mouse((JTextField) field(frame, "secondaryAttributeTextField"), 5, 5, false, 1);
		pick(f, "Select secondary attribute", "Gene End (bp) [end_position]", new ArrayList<String>());
		GuiTestSupport.waitFor("secondary attribute", new Callable<Boolean>() {
			public Boolean call() {
				return f.settings.getParams().getSecondaryAttribute().equals("end_position") && f.settings.getParams().isCheckStrand();
			}
		});

		GuiTestSupport.click((JCheckBox) field(frame, "filterLociTypesCheckBox"));
		List<String> types = pickTypes(f, frame, "miRNA", "protein_coding");
		// The types picker lists these five types in this order, and only the two ticked ones are
		// stored.
		assertEquals(Arrays.asList("lincRNA", "miRNA", "protein_coding", "pseudogene", "snRNA"), types);
		GuiTestSupport.waitFor("types stored", new Callable<Boolean>() {
			public Boolean call() {
				return f.settings.getParams().getLociTypes().equals(Arrays.asList("miRNA", "protein_coding"));
			}
		});
	}

	@Test
	public void runTakesLociFromTheService() throws Exception {
		RunFixture f = new RunFixture("db");
		StringBuilder reads = new StringBuilder();
		// Each row gives a chromosome, a position and a read count; the loop writes that many
		// tab-separated read lines, on strand +, with a fixed sequence and quality.
		Object[][] at = {{"chr1", 10000, 2}, {"chr1", 30000, 1}, {"chr1", 60000, 3}, {"chrX", 70000, 4}, {"chrX", 52000, 5}, {"chr1", 80000, 1}, {"chr2", 100000, 6}};
		for (Object[] r : at)
			for (int i = 0; i < (Integer) r[2]; i++)
				reads.append("r\t+\t").append(r[0]).append("\t").append(r[1]).append("\tACGT\tIIII\t0\t\n");
		f.assignment(f.write("db.bowtie", reads.toString()));
		JInternalFrame frame = settingsFrame(f);

		GuiTestSupport.click((JCheckBox) field(frame, "checkStrandCheckBox"));
		// genes(0) holds the first run's loci. Each expected count from 2.0 to 6.0 occurs once
		// among the read counts above; for example, 6.0 matches the six reads at chr2 100000.
		f.run(1);
		// The gene at chr2:100000 has no name, an empty column in the service's answer.
		assertEquals(RunExperimentTest.genes("GENEA", "2.0", "GENEB", "1.0", "GENEC", "3.0", "GENEN", "4.0", "GENEF", "5.0", "", "6.0"), f.genes(0));
		// The longest of the two GENEN transcripts at 70000 is kept.
		assertTrue(f.lines(f.result(0).getGenesFile()).contains("70000\tENSG00000000014\tGENEN\t4.0\t23\tlincRNA\t5000"));

		// Ticks type filtering; with only lincRNA kept, the second run finds GENEC and GENEN
		// alone.
		GuiTestSupport.click((JCheckBox) field(frame, "filterLociTypesCheckBox"));
		pickTypes(f, frame, "lincRNA");
		f.run(2);
		assertEquals(RunExperimentTest.genes("GENEC", "3.0", "GENEN", "4.0"), f.genes(1));
		// Changing only the ticked types loads the loci again.
		pickTypes(f, frame, "miRNA");
		// The third run, with only miRNA ticked, finds GENEF.
		f.run(3);
		assertEquals(RunExperimentTest.genes("GENEF", "5.0"), f.genes(2));
		// Type filtering is switched off, so the GO run below is limited by the GO terms only.
		GuiTestSupport.click((JCheckBox) field(frame, "filterLociTypesCheckBox"));

		File go = f.write("go.txt", "GO:0003677\n");
		GuiTestSupport.click((JCheckBox) field(frame, "filterGOTermsCheckBox"));
		// Clicking the GO terms field opens a file chooser, which is answered with the one-line
		// file just written.
		GuiTestSupport.mouse((JTextField) field(frame, "filterGOTermsTextField"), 5, 5, false, 1);
		GuiTestSupport.choose(go);
		f.run(4);
		assertEquals(RunExperimentTest.genes("GENEA", "2.0", "GENEN", "4.0"), f.genes(3));
		// Unticked again, so only the strand setting changes for the last run.
		GuiTestSupport.click((JCheckBox) field(frame, "filterGOTermsCheckBox"));

		// With the strand check off, GENEB and GENEF drop out, while GENEA, GENEC, GENEN and the
		// unnamed gene remain.
		GuiTestSupport.click((JCheckBox) field(frame, "checkStrandCheckBox"));
		f.run(5);
		assertEquals(RunExperimentTest.genes("GENEA", "2.0", "GENEC", "3.0", "GENEN", "4.0", "", "6.0"), f.genes(4));
	}

	@Test
	public void entryPointPrintsTranscriptBiotypes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard output goes to a buffer, and the finally block puts the old stream back even
		// when main throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			test.JalbefenTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The output is compared as a set of whitespace-separated words, so the order of the
		// printed types and any repeats do not matter.
		assertEquals(new HashSet<String>(Arrays.asList("protein_coding", "nonsense_mediated_decay", "lincRNA", "retained_intron", "miRNA",
				"snRNA", "pseudogene", "processed_transcript")), new HashSet<String>(Arrays.asList(bytes.toString().trim().split("\\s+"))));
	}

	@Test
	public void unreachableServiceShowsErrorAndLeavesWindowUsable() throws Exception {
		final RunFixture f = new RunFixture("down");
		JInternalFrame frame = settingsFrame(f);
		// freePort returns a port it released at once, so nothing answers there and the request is
		// refused.
		System.setProperty("jalbefen.url", "http://127.0.0.1:" + freePort() + "/martservice");
		GuiTestSupport.mouse((JTextField) field(frame, "mainAttributeTextField"), 5, 5, false, 1);
		// answer returns the error dialog's message before pressing OK.
		assertTrue(GuiTestSupport.answer("OK").contains("Connection refused"));
		// A hidden glass pane shows that the window accepts input again after the failure.
		GuiTestSupport.waitFor("glass pane hidden", new Callable<Boolean>() {
			public Boolean call() {
				return !f.frame.getGlassPane().isVisible();
			}
		});
		// Once the service answers, the picker fetches again and lists its attributes.
		System.setProperty("jalbefen.url", url);
		GuiTestSupport.mouse((JTextField) field(frame, "mainAttributeTextField"), 5, 5, false, 1);
		List<String> entries = new ArrayList<String>();
		pick(f, "Select main attribute", "Gene Start (bp) [start_position]", entries);
		assertEquals(10, entries.size());
		// The set's popup still offers Run experiment after the failed fetch.
		GuiTestSupport.clickNode(f.tree, true, 1, "down");
		assertTrue(GuiTestSupport.popupItems().contains("Run experiment"));
	}
}
