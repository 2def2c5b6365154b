/*
 * Drives the running GUI through its menus, tree popups, file choosers and dialogs to check the
 * working-set life cycle: adding, closing and reopening from a moved copy, renaming, deleting,
 * saving on exit, and editing, exporting and importing settings. Each test builds a RunFixture for
 * one named set and acts through GuiTestSupport helpers. It waits on Callable conditions for GUI
 * work that finishes later, then asserts on the fixture's ExperimentSettings and on files on disk.
 * tearDown clears the security manager that the exit test installs and closes all windows, so no
 * test sees another's frames.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import math.ChromosomeData;
import settings.ExperimentParams;
import settings.ExperimentSettings;

import org.junit.After;
import org.junit.Test;

public class WorkingSetTest {

	/**
	 * Runs after every test, including a failed one, so a manager that blocks System.exit and any
	 * leftover windows cannot leak into the next test.
	 */
	@After
	public void tearDown() throws Exception {
		System.setSecurityManager(null);
		GuiTestSupport.closeAll();
	}

	/**
	 * Reads a field declared on the object's own runtime class, even a private one;
	 * getDeclaredField does not search superclasses and throws NoSuchFieldException for a missing
	 * name.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Wait condition that turns true once the tree has no node at the given label path, as after
	 * closing or deleting a set.
	 */
	static Callable<Boolean> gone(final RunFixture f, final String... labels) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.path(f.tree, labels) == null;
			}
		};
	}

	/**
	 * Copies a directory tree recursively; Files.walk yields each folder before its contents, and
	 * the first path is the root itself, whose empty relative path resolves to the target folder
	 * and creates it. Resolving by string lets source and target paths come from different file
	 * systems.
	 */
	static void copy(final Path from, final Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * A set named "added" gets a data subfolder, and its path is that folder with a trailing
	 * separator. Adding another set with the same name is refused even though a different folder
	 * is chosen.
	 */
	@Test
	public void addCreatesDataFolderAndRefusesDuplicateName() throws Exception {
		RunFixture f = new RunFixture("added");
		assertTrue(new File(f.dir, "data").isDirectory());
		assertEquals(new File(f.dir, "data").getAbsolutePath() + File.separator, f.settings.getPath());
		assertNotNull(GuiTestSupport.path(f.tree, "added", "settings"));

		File other = new File(f.dir.getParentFile(), "other");
		GuiTestSupport.menu(f.frame, "File", "Add new working set");
		GuiTestSupport.choose(other);
		GuiTestSupport.input("added");
		assertEquals("Working set already opened", GuiTestSupport.answer("OK"));
	}

	@Test
	public void closeThenOpenRestoresParametersAndResults() throws Exception {
		final RunFixture f = new RunFixture("closed");
		f.assignment(f.bowtie());
		ExperimentParams p = f.settings.getParams();
		p.setLocusOffset(-200);
		p.setCheckStrand(true);
		p.addLociTypes("protein_coding");
		p.addLociTypes("miRNA");
		p.setMinLociDistance(1234);
		f.run(1);

		// Closing must finish before settings.xml is checked in the data folder, hence the wait on
		// the node disappearing.
		GuiTestSupport.clickNode(f.tree, true, 1, "closed");
		GuiTestSupport.popupClick("Close working set");
		GuiTestSupport.waitFor("closed", gone(f, "closed"));
		assertTrue(f.data("settings.xml").exists());

		// The set is opened from a copy in another folder: its files are read from there.
		File moved = new File(f.dir.getParentFile(), "moved");
		copy(f.dir.toPath(), moved.toPath());
		GuiTestSupport.menu(f.frame, "File", "Open working set");
		GuiTestSupport.choose(moved);
		// Waits for the deepest node, chrX, so the results are loaded before select. The set keeps
		// its saved name "closed" although its folder is now named "moved".
		GuiTestSupport.waitFor("opened", f.nodeShown("closed", "results", "profile1", "chromosomes", "chrX"));
		f.select("closed");
		ExperimentSettings s = f.settings;
		assertEquals(new File(moved, "data").getAbsolutePath() + File.separator, s.getPath());
		ExperimentParams q = s.getParams();
		assertEquals(-200, q.getLocusOffset());
		// Locus length 2000 and loci loading are not set in this test; they are expected to come
		// back from the saved set as RunFixture left them.
		assertEquals(2000, q.getLocusLength());
		assertTrue(q.isCheckStrand() && q.isLociLoad());
		assertEquals(Arrays.asList("protein_coding", "miRNA"), q.getLociTypes());
		assertEquals(1234, q.getMinLociDistance());
		assertEquals(1, s.getAssignmentFilesCount());
		assertEquals(1, s.getResults().size());
		assertEquals(24, s.getResults().get(0).getChromosomes().size());
		// Every tag file must now live in the copy's data folder, so nothing is read from the
		// original folder; the message names the offending path.
		for (ChromosomeData c : s.getResults().get(0).getChromosomes())
			assertTrue(c.getTagFilePath(), new File(c.getTagFilePath()).getParentFile().equals(new File(moved, "data")));

		// The chromosome view and histograms read the moved files.
		GuiTestSupport.clickNode(f.tree, false, 2, "closed", "results", "profile1", "chromosomes", "chr1");
		GuiTestSupport.internalFrame(f.frame, "profile1_chr1");

		// This refusal text ends with a period, unlike the duplicate-name text in the other tests.
		GuiTestSupport.menu(f.frame, "File", "Open working set");
		GuiTestSupport.choose(moved);
		assertEquals("Working set already opened.", GuiTestSupport.answer("OK"));
	}

	@Test
	public void renameAndDeleteWorkingSet() throws Exception {
		final RunFixture f = new RunFixture("a");
		// Row width of the short name, kept to check below that the tree resizes the row after
		// renaming.
		final int width = f.tree.getPathBounds(GuiTestSupport.path(f.tree, "a")).width;
		f.addWorkingSet(new File(f.dir.getParentFile(), "b"), "b");
		// Renaming to the name of the other open set is refused and leaves the name unchanged.
		GuiTestSupport.clickNode(f.tree, true, 1, "a");
		GuiTestSupport.popupClick("Rename working set");
		GuiTestSupport.input("b");
		assertEquals("Working set already opened", GuiTestSupport.answer("OK"));
		assertEquals("a", f.settings.getName());
		GuiTestSupport.clickNode(f.tree, true, 1, "a");
		GuiTestSupport.popupClick("Rename working set");
		GuiTestSupport.input("a longer name");
		GuiTestSupport.waitFor("renamed", f.nodeShown("a longer name"));
		assertEquals("a longer name", f.settings.getName());
		// The tree must compute a new size for the renamed row rather than keep the width measured
		// for "a".
		GuiTestSupport.waitFor("row widened", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return f.tree.getPathBounds(GuiTestSupport.path(f.tree, "a longer name")).width > width;
			}
		});

		GuiTestSupport.clickNode(f.tree, true, 1, "a longer name");
		GuiTestSupport.popupClick("Delete working set");
		GuiTestSupport.answer("OK");
		GuiTestSupport.waitFor("deleted", gone(f, "a longer name"));
		// Deleting removes only the data subfolder; the set's own folder stays.
		assertFalse(new File(f.dir, "data").exists());
		assertTrue(f.dir.exists());
	}

	@Test
	public void exitSavesEverythingForTheNextStart() throws Exception {
		// A fresh home folder receives the application settings file, and the second start reads
		// it from the same folder.
		File home = GuiTestSupport.tempDir();
		RunFixture f = new RunFixture(home, "kept");
		f.assignment(f.bowtie());
		f.run(1);

		// The Bowtie path is chosen in the Create new assignments file frame.
		GuiTestSupport.menu(f.frame, "File", "Create new assignments file");
		JInternalFrame bowtie = GuiTestSupport.internalFrame(f.frame, "Bowtie alligner settings");
		JTextArea path = GuiTestSupport.find(bowtie.getContentPane(), JTextArea.class);
		// Clicking the path area opens a chooser. The chosen path must survive pressing Cancel,
		// because the restart below expects it in the same field.
		GuiTestSupport.mouse(path, 5, 5, false, 1);
		File exe = f.write("bowtie-here", "");
		GuiTestSupport.choose(exe);
		GuiTestSupport.click(GuiTestSupport.button(bowtie.getContentPane(), "Cancel"));

		// Makes System.exit throw instead of ending the JVM that runs the tests; every other
		// permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		GuiTestSupport.menu(f.frame, "File", "Exit");
		GuiTestSupport.answer("Yes");
		final File appSettings = new File(home, ".chipseq_settings.xml");
		GuiTestSupport.waitFor("settings written", new Callable<Boolean>() {
			public Boolean call() {
				return appSettings.exists();
			}
		});
		// Removed here so the restart below runs normally; tearDown removes it again if an
		// assertion fails first.
		System.setSecurityManager(null);
		assertTrue(f.data("settings.xml").exists());
		GuiTestSupport.closeAll();

		MenuFrame again = GuiTestSupport.start(home);
		javax.swing.JTree tree = GuiTestSupport.tree(again);
		assertNotNull(GuiTestSupport.path(tree, "kept", "results", "profile1", "chromosomes", "chr1"));
		GuiTestSupport.menu(again, "File", "Create new assignments file");
		bowtie = GuiTestSupport.internalFrame(again, "Bowtie alligner settings");
		assertEquals(exe.getPath(), GuiTestSupport.find(bowtie.getContentPane(), JTextArea.class).getText());
	}

	@Test
	public void settingsFrameShowsWritesExportsAndImports() throws Exception {
		final RunFixture f = new RunFixture("first");
		f.settings.getParams().setMinLociTagCount(7);
		f.settings.getParams().setLeaveNoNearLoci(true);
		GuiTestSupport.clickNode(f.tree, false, 2, "first", "settings");
		final JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "Settings");
		// The frame's controls are private, so they are reached by field name; renaming those
		// fields breaks this test.
		final JSpinner length = (JSpinner) field(frame, "locusLengthSpinner");
		// The frame opens showing the set's current params, including the tag count and flag set
		// just above.
		assertEquals(2000, length.getValue());
		assertEquals(7, ((JSpinner) field(frame, "minLociTagCountSpinner")).getValue());
		assertTrue(((JCheckBox) field(frame, "loadLociListCheckBox")).isSelected());

		// Edits run on the event dispatch thread; setText fires no key event, so a KEY_RELEASED is
		// dispatched after each to make the frame take the typed text.
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() throws Exception {
				length.setValue(3000);
				// Typing a negative offset keeps its sign.
				JTextField offset = ((JSpinner.DefaultEditor) ((JSpinner) field(frame, "locusOffsetSpinner")).getEditor()).getTextField();
				offset.setText("-200");
				offset.dispatchEvent(new KeyEvent(offset, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
				// A distance above the spinner's range is reverted, and the params keep the spinner's value.
				JTextField distance = ((JSpinner.DefaultEditor) ((JSpinner) field(frame, "minLociDistanceSpinner")).getEditor()).getTextField();
				distance.setText("12000");
				distance.dispatchEvent(new KeyEvent(distance, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
				return null;
			}
		});
		assertEquals(3000, f.settings.getParams().getLocusLength());
		assertEquals(-200, f.settings.getParams().getLocusOffset());
		// Compared with the spinner's own value, not a literal, because the frame sets the
		// spinner's range.
		assertEquals(((JSpinner) field(frame, "minLociDistanceSpinner")).getValue(), f.settings.getParams().getMinLociDistance());
		GuiTestSupport.click((JCheckBox) field(frame, "filterMultipleAssignmentsCheckBox"));
		GuiTestSupport.waitFor("check box written", new Callable<Boolean>() {
			public Boolean call() {
				return f.settings.getParams().isFilterMultipleAssignments();
			}
		});

		GuiTestSupport.click(GuiTestSupport.button(frame.getContentPane(), "Export Settings"));
		File exported = new File(f.dir, "exported.xml");
		GuiTestSupport.choose(exported);
		// Export finishes after the chooser returns, so the test waits for a non-empty file.
		GuiTestSupport.waitFor("exported", new Callable<Boolean>() {
			public Boolean call() {
				return new File(f.dir, "exported.xml").length() > 0;
			}
		});

		File second = new File(f.dir.getParentFile(), "second");
		f.addWorkingSet(second, "second");
		f.select("second");
		// A newly added set has locus length 1000, unlike the exported 3000, so a successful
		// import is visible.
		assertEquals(1000, f.settings.getParams().getLocusLength());
		GuiTestSupport.clickNode(f.tree, true, 1, "second", "settings");
		GuiTestSupport.popupClick("Show");
		// Only the second set's desktop shows now.
		final JInternalFrame secondFrame = GuiTestSupport.internalFrame(f.frame, "Settings");
		assertTrue(secondFrame != frame);
		GuiTestSupport.click(GuiTestSupport.button(secondFrame.getContentPane(), "Import Settings"));
		GuiTestSupport.choose(exported);
		// Import is awaited on locus length; then the typed offset, the tag count, the ticked
		// check box and the spinner shown in the frame must all match the export.
		GuiTestSupport.waitFor("imported", new Callable<Boolean>() {
			public Boolean call() {
				return f.settings.getParams().getLocusLength() == 3000;
			}
		});
		ExperimentParams q = f.settings.getParams();
		assertEquals(-200, q.getLocusOffset());
		assertEquals(7, q.getMinLociTagCount());
		assertTrue(q.isFilterMultipleAssignments() && q.isLociLoad());
		assertEquals(3000, ((JSpinner) field(secondFrame, "locusLengthSpinner")).getValue());
	}
}
