/*
 * Drives the main window through GuiTestSupport against working sets built by RunFixture: tree
 * selection and right-click menus, the settings chooser that blocks the window, the report and
 * loci table views with their sorting and export, deleting results, and the common loci table.
 * Each test starts from twoResults, which makes two results in one set so that popups, tables and
 * comparisons have data. Actions are queued on the event thread, and the test then polls with
 * waitFor until their visible effect appears. tearDown disposes every window so that the next test
 * starts its own program.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

public class MainWindowTest {

	@After
	public void tearDown() throws Exception {
		GuiTestSupport.closeAll();
	}

	/** A working set with two results: all loci, and loci with at least 3 tags. */
	static RunFixture twoResults(String name) throws Exception {
		RunFixture f = new RunFixture(name);
		f.assignment(f.bowtie());
		f.run(1);
		f.settings.getParams().setFilterLowTagLoci(true);
		// Loci with fewer than 3 tags are dropped in the second run only, which is why GENED, with
		// 2.0 tags, shows 0.0 under profile2 in the common table test.
		f.settings.getParams().setMinLociTagCount(3);
		f.run(2);
		// The params object stays in the fixture's settings, so the filter is switched off again
		// to leave any later run by a test unfiltered.
		f.settings.getParams().setFilterLowTagLoci(false);
		return f;
	}

	/**
	 * Right-clicks the node at the label path, reads the popup's item texts once it shows, and
	 * closes it so that the next call starts with no menu open.
	 */
	static List<String> popup(RunFixture f, String... labels) throws Exception {
		GuiTestSupport.clickNode(f.tree, true, 1, labels);
		List<String> items = GuiTestSupport.popupItems();
		GuiTestSupport.closePopup();
		return items;
	}

	/**
	 * Reads every cell as text on the event thread, row by row in view order, so the result
	 * follows the table's current sort and column order; a null cell becomes the string null.
	 */
	static List<List<String>> rows(final JTable table) throws Exception {
		return GuiTestSupport.onEdt(new Callable<List<List<String>>>() {
			public List<List<String>> call() {
				List<List<String>> rows = new ArrayList<List<String>>();
				for (int r = 0; r < table.getRowCount(); r++) {
					List<String> row = new ArrayList<String>();
					for (int c = 0; c < table.getColumnCount(); c++)
						row.add(String.valueOf(table.getValueAt(r, c)));
					rows.add(row);
				}
				return rows;
			}
		});
	}

	/**
	 * The index counts view columns, so after a column is moved it picks the moved column and not
	 * the model's column.
	 */
	static List<String> column(JTable table, int c) throws Exception {
		List<String> col = new ArrayList<String>();
		for (List<String> row : rows(table))
			col.add(row.get(c));
		return col;
	}

	@Test
	public void nodesShowTheirDesktopAndPopup() throws Exception {
		RunFixture f = twoResults("set");
		// Kept so the check below can show that reselecting the set brings back this same desktop
		// instance and not a new one.
		ExperimentDesktop first = f.desktop;
		f.addWorkingSet(new File(f.dir.getParentFile(), "second"), "second");
		f.select("second");
		assertEquals("second", f.desktop.getExperimentName());
		f.select("set");
		assertTrue(first == f.desktop);

		// Each node kind has its own popup: the set node, the results node, one result, each of
		// the five views of a result, and the settings node.
		assertEquals(Arrays.asList("Add new working set", "Open working set", "Run experiment", "Close working set",
				"Rename working set", "Delete working set"), popup(f, "set"));
		assertEquals(Arrays.asList("Delete all results"), popup(f, "set", "results"));
		assertEquals(Arrays.asList("Rename results", "Delete results"), popup(f, "set", "results", "profile1"));
		for (String node : new String[] {"profile", "report", "loci table", "loci hist.", "pos. hist."})
			assertEquals(Arrays.asList("Show"), popup(f, "set", "results", "profile1", node));
		assertEquals(Arrays.asList("Show"), popup(f, "set", "settings"));
	}

	/** Presses the menu shortcut of the key on the tree, as the keyboard does; returns the choosers showing. */
	static int shortcut(final RunFixture f, final int key) throws Exception {
		// The key event goes straight to the tree on the event thread, and the count is taken in
		// the same call. With the chooser open, 1 means the shortcut opened no second chooser;
		// after Cancel, 1 means it opened a new one.
		return GuiTestSupport.onEdt(new Callable<Integer>() {
			public Integer call() {
				f.tree.dispatchEvent(new KeyEvent(f.tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), key, KeyEvent.CHAR_UNDEFINED));
				int choosers = 0;
				for (JInternalFrame i : GuiTestSupport.findAll(f.frame.getRootPane(), JInternalFrame.class))
					if (i.isShowing() && "Common table settings".equals(i.getTitle()))
						choosers++;
				return choosers;
			}
		});
	}

	@Test
	public void chooserBlocksTheTreeAndShortcutsUntilCancel() throws Exception {
		final RunFixture f = twoResults("block");
		f.addWorkingSet(new File(f.dir.getParentFile(), "second"), "second");
		f.select("block");
		GuiTestSupport.menu(f.frame, "Tools", "Show common loci table");
		JInternalFrame chooser = GuiTestSupport.internalFrame(f.frame, "Common table settings");
		assertTrue(f.frame.getGlassPane().isVisible());

		// A Robot moves and presses the real mouse, so the click meets the glass pane as a user's
		// click would; a MouseEvent dispatched on the tree itself would go around the glass pane.
		final Robot robot = new Robot();
		// Screen point of the second set's row: the tree's origin on screen plus the row bounds, 5
		// pixels in from the left edge and half way down.
		final Point second = GuiTestSupport.onEdt(new Callable<Point>() {
			public Point call() throws Exception {
				Rectangle r = f.tree.getPathBounds(GuiTestSupport.path(f.tree, "second"));
				Point p = f.tree.getLocationOnScreen();
				return new Point(p.x + r.x + 5, p.y + r.y + r.height / 2);
			}
		});
		robot.mouseMove(second.x, second.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// There is no visible change to wait for, so the test idles and sleeps before checking
		// that the selection stayed on block.
		robot.waitForIdle();
		Thread.sleep(300);
		assertEquals("block", f.tree.getSelectionPath().getLastPathComponent().toString());
		assertEquals(1, shortcut(f, KeyEvent.VK_T));

		GuiTestSupport.click(GuiTestSupport.button(chooser.getContentPane(), "Cancel"));
		GuiTestSupport.waitFor("glass pane released", new Callable<Boolean>() {
			public Boolean call() {
				return !f.frame.getGlassPane().isVisible();
			}
		});
		// The mouse is still over the second set's row, so the same press now reaches the tree and
		// selects it.
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		GuiTestSupport.waitFor("second selected", new Callable<Boolean>() {
			public Boolean call() {
				return "second".equals(f.tree.getSelectionPath().getLastPathComponent().toString());
			}
		});
		assertEquals(1, shortcut(f, KeyEvent.VK_T));
	}

	@Test
	public void reportShowsAndExports() throws Exception {
		RunFixture f = twoResults("report");
		// A double left click on the report view opens an internal frame titled after the result.
		GuiTestSupport.clickNode(f.tree, false, 2, "report", "results", "profile1", "report");
		final JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "profile1");
		final JEditorPane pane = GuiTestSupport.find(frame.getContentPane(), JEditorPane.class);
		GuiTestSupport.waitFor("report text", new Callable<Boolean>() {
			public Boolean call() {
				// The page loads on its own thread; render reads the text under the document's lock.
				final Document doc = pane.getDocument();
				final String[] text = new String[1];
				doc.render(new Runnable() {
					public void run() {
						try {
							text[0] = doc.getText(0, doc.getLength());
						} catch (BadLocationException e) {
							text[0] = "";
						}
					}
				});
				return text[0].contains("SUM");
			}
		});
		// Right-clicks inside the report to open its popup, which holds Export.
		GuiTestSupport.mouse(pane, 20, 20, true, 1);
		GuiTestSupport.popupClick("Export");
		File copy = new File(f.dir, "copy.html");
		GuiTestSupport.choose(copy);
		List<String> original = f.lines(f.result(0).getReportFile());
		// The copy may still be being written after the chooser closes, so the test waits until it
		// has at least as many lines as the report file before comparing them line for line.
		GuiTestSupport.waitFor("exported", fileHasLines(copy, original.size()));
		assertEquals(original, Files.readAllLines(copy.toPath()));
	}

	/**
	 * Returns true once the file exists and holds at least the given number of lines; waitFor
	 * polls it on the event thread every 50 milliseconds until an export is written.
	 */
	static Callable<Boolean> fileHasLines(final File file, final int lines) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return file.exists() && Files.readAllLines(file.toPath()).size() >= lines;
			}
		};
	}

	@Test
	public void lociTableSortsEachWayAndExports() throws Exception {
		RunFixture f = twoResults("loci");
		GuiTestSupport.clickNode(f.tree, false, 2, "loci", "results", "profile1", "loci table");
		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "profile1");
		JTable table = GuiTestSupport.find(frame.getContentPane(), JTable.class);
		assertEquals(Arrays.asList("Chromosome", "Position", "Gene ID", "#Tags", "Description", "Length"),
				Arrays.asList(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2), table.getColumnName(3),
						table.getColumnName(4), table.getColumnName(5)));

		// Each entry gives the popup item, the column index, and the column's values after the
		// first and after the second click. For example, Position reads 10000 20000 30000 and then
		// 30000 20000 10000, so choosing the same column again reverses the order.
		String[][] sorts = {{"Chromosome", "0", "1 1 X", "X 1 1"}, {"Position", "1", "10000 20000 30000", "30000 20000 10000"},
				{"Gene ID", "2", "GENEA GENEB GENED", "GENED GENEB GENEA"}, {"#Tags", "3", "2.0 3.0 6.0", "6.0 3.0 2.0"},
				{"Length", "5", "3000 4000 5000", "5000 4000 3000"},
				{"Description", "4", "miRNA protein_coding protein_coding", "protein_coding protein_coding miRNA"}};
		for (String[] sort : sorts) {
			int c = Integer.parseInt(sort[1]);
			for (int i = 2; i < 4; i++) {
				// A right click at (5, 5) in the table opens the popup whose items include the
				// column names and Export.
				GuiTestSupport.mouse(table, 5, 5, true, 1);
				GuiTestSupport.popupClick(sort[0]);
				final JTable t = table;
				final int col = c;
				final String expected = sort[i];
				// The sort comes from a queued click, so the column is polled until its values,
				// joined by spaces, match.
				GuiTestSupport.waitFor("sorted by " + sort[0], new Callable<Boolean>() {
					public Boolean call() throws Exception {
						return String.join(" ", column(t, col)).equals(expected);
					}
				});
			}
		}
		// A header click sorts too.
		GuiTestSupport.mouse(table.getTableHeader(), table.getTableHeader().getHeaderRect(3).x + 5, 5, false, 1);
		// The last popup sort left Description descending, so this header click on #Tags gives the
		// ascending order 2.0 3.0 6.0.
		final JTable t = table;
		GuiTestSupport.waitFor("header sort", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return String.join(" ", column(t, 3)).equals("2.0 3.0 6.0");
			}
		});

		GuiTestSupport.mouse(table, 5, 5, true, 1);
		GuiTestSupport.popupClick("Export");
		File out = new File(f.dir, "loci_export.txt");
		GuiTestSupport.choose(out);
		// A header line plus the three loci.
		GuiTestSupport.waitFor("exported", fileHasLines(out, 4));
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Chromosome\tPosition\tGene ID\t#Tags\tDescription\tLength", lines.get(0));
		// Rows are exported in the current view order, sorted by #Tags ascending, so the first
		// data row is the locus with 2.0 tags.
		assertEquals("X\t20000\tGENED\t2.0\tmiRNA\t4000", lines.get(1));
	}

	@Test
	public void resultsAreRenamedAndDeleted() throws Exception {
		final RunFixture f = twoResults("del");
		// Right-clicks the first result; Rename results then opens an input dialog that takes the
		// new name.
		GuiTestSupport.clickNode(f.tree, true, 1, "del", "results", "profile1");
		GuiTestSupport.popupClick("Rename results");
		GuiTestSupport.input("first");
		GuiTestSupport.waitFor("renamed", f.nodeShown("del", "results", "first"));
		// The rename reaches the stored result as well as the tree label.
		assertEquals("first", f.result(0).getName());

		// Every file of the result shares this stem with the genes file, so removing .gn gives the
		// base against which each extension is tested after deletion.
		String stem = f.result(0).getGenesFile().replace(".gn", "");
		GuiTestSupport.clickNode(f.tree, true, 1, "del", "results", "first");
		GuiTestSupport.popupClick("Delete results");
		GuiTestSupport.answer("OK");
		GuiTestSupport.waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.path(f.tree, "del", "results", "first") == null;
			}
		});
		// Only the second result is left, and none of the listed files of the deleted one remain.
		assertEquals(1, f.settings.getResults().size());
		for (String ext : new String[] {".fg", ".html", ".gn", ".t1", ".p1", ".t24"})
			assertFalse(ext, f.data(stem + ext).exists());

		// After the deletion, index 0 is the remaining result, so this stem belongs to it.
		String stem2 = f.result(0).getGenesFile().replace(".gn", "");
		GuiTestSupport.clickNode(f.tree, true, 1, "del", "results");
		GuiTestSupport.popupClick("Delete all results");
		GuiTestSupport.answer("OK");
		// Deleting all results removes the results node itself from the tree.
		GuiTestSupport.waitFor("catalog deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.path(f.tree, "del", "results") == null;
			}
		});
		assertEquals(0, f.settings.getResults().size());
		assertFalse(f.data(stem2 + ".fg").exists());
		assertFalse(f.data(stem2 + ".p23").exists());
	}

	@Test
	public void commonLociTableKeepsCommonOrAllLoci() throws Exception {
		RunFixture f = twoResults("common");
		// The first pass keeps only the loci common to the chosen profiles; the second pass picks
		// sum and keeps all loci.
		for (boolean common : new boolean[] {true, false}) {
			GuiTestSupport.menu(f.frame, "Tools", "Show common loci table");
			final JInternalFrame chooser = GuiTestSupport.internalFrame(f.frame, "Common table settings");
			// Clicks on these boxes are queued on the event thread, so they run in the order they
			// are given.
			List<JCheckBox> boxes = GuiTestSupport.findAll(chooser.getContentPane(), JCheckBox.class);
			final JRadioButton sum = (JRadioButton) GuiTestSupport.button(chooser.getContentPane(), "sum");
			// Unticking a profile disables the choice between common and sum.
			GuiTestSupport.click(boxes.get(0));
			GuiTestSupport.click(boxes.get(0));
			GuiTestSupport.waitFor("radios disabled", new Callable<Boolean>() {
				public Boolean call() {
					return !sum.isEnabled();
				}
			});
			// These two clicks leave both profiles chosen, as the two #Tags columns checked below
			// show.
			GuiTestSupport.click(boxes.get(0));
			GuiTestSupport.click(boxes.get(1));
			if (!common)
				GuiTestSupport.click(sum);
			GuiTestSupport.click(GuiTestSupport.button(chooser.getContentPane(), "Show"));
			JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "Common loci table");
			JTable table = GuiTestSupport.find(frame.getContentPane(), JTable.class);
			// Each chosen profile adds its own #Tags column, at index 4 and index 5.
			assertEquals("profile1 #Tags", table.getColumnName(4));
			assertEquals("profile2 #Tags", table.getColumnName(5));
			List<List<String>> rows = rows(table);
			List<String> names = new ArrayList<String>();
			// Rows are keyed as gene:profile1 tags:profile2 tags and sorted, so the check does not
			// depend on the table's row order.
			for (List<String> row : rows)
				names.add(row.get(2) + ":" + row.get(4) + ":" + row.get(5));
			java.util.Collections.sort(names);
			// In sum mode a locus missing from one profile still appears, with 0.0 for that
			// profile.
			if (common)
				assertEquals(Arrays.asList("GENEA:6.0:6.0", "GENEB:3.0:3.0"), names);
			else
				assertEquals(Arrays.asList("GENEA:6.0:6.0", "GENEB:3.0:3.0", "GENED:2.0:0.0"), names);

			// Sorting by position, then Export.
			GuiTestSupport.mouse(table.getTableHeader(), table.getTableHeader().getHeaderRect(1).x + 5, 5, false, 1);
			final JTable t = table;
			GuiTestSupport.waitFor("sorted", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// The header click on Position sorts ascending, so the first row is the one at
					// 10000.
					return column(t, 1).get(0).equals("10000");
				}
			});
			GuiTestSupport.mouse(table, 5, 5, true, 1);
			GuiTestSupport.popupClick("Export");
			File out = new File(f.dir, "common_" + common + ".txt");
			GuiTestSupport.choose(out);
			// The export is complete once it has a header line plus one line for each table row.
			GuiTestSupport.waitFor("exported", fileHasLines(out, rows.size() + 1));
			// The export follows the view order, so its first data row is the one at 10000.
			assertTrue(Files.readAllLines(out.toPath()).get(1).contains("10000"));
			// A header click on a dragged column sorts that column.
			GuiTestSupport.onEdt(new Callable<Void>() {
				public Void call() {
					// Moves view column 4, profile1 #Tags, to the front, so header 0 and view
					// column 0 now refer to it.
					t.moveColumn(4, 0);
					return null;
				}
			});
			GuiTestSupport.mouse(table.getTableHeader(), table.getTableHeader().getHeaderRect(0).x + 5, 5, false, 1);
			// These are the ascending profile1 tags: common mode has only GENEA and GENEB, while
			// sum mode adds GENED with 2.0.
			final String tags = common ? "3.0 6.0" : "2.0 3.0 6.0";
			GuiTestSupport.waitFor("dragged column sorted", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return String.join(" ", column(t, 0)).equals(tags);
				}
			});
			// Disposing the table frame lets the next pass find its own Common loci table frame
			// and not this one.
			frame.dispose();
		}
	}
}
