/*
 * Drives the program's plot windows the way a user would and checks what they show. Each test
 * builds a run fixture, usually with two results from MainWindowTest.twoResults. It opens a figure
 * from a tree node or a Tools menu item. It then checks the plot's axis ranges, the bins passed to
 * a recording listener, exported files or chi-square table cells. Helpers paint a plot into an
 * image, compare two images pixel by pixel and send a synthetic left-button drag. Swing changes
 * that must finish before an assertion are wrapped in GuiTestSupport.onEdt.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class PlotsTest {

	/**
	 * JUnit runs this after every test, pass or fail, so windows from one test are closed before
	 * the next starts.
	 */
	@After
	public void tearDown() throws Exception {
		GuiTestSupport.closeAll();
	}

	/** The plot drawn into an image, as the screen shows it. */
	static BufferedImage render(final ixvevo.plots.MScanPlotArea plot) throws Exception {
		// Painting runs on the event thread at the plot's current size. A zero width or height
		// makes the BufferedImage constructor throw IllegalArgumentException. TYPE_INT_RGB gives
		// opaque pixels, so getRGB values compare directly.
		return GuiTestSupport.onEdt(new Callable<BufferedImage>() {
			public BufferedImage call() {
				BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
				plot.paint(image.getGraphics());
				return image;
			}
		});
	}

	/**
	 * Stops at the first differing pixel. Expects b to be at least as large as a, because every
	 * pixel of a is read from b at the same coordinates.
	 */
	static boolean same(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	static void drag(final java.awt.Component c, final int x1, final int y1, final int x2, final int y2) throws Exception {
		// The press, a single drag to the end point and the release all share one timestamp. They
		// are dispatched synchronously on the event thread, so the whole gesture has reached the
		// listeners when this returns. The release carries no modifier mask because no button is
		// held after it.
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() {
				long t = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
				return null;
			}
		});
	}

	/** Records the bins that the plot hands its listeners. */
	static class Bins implements ProfileScatterPlotListener {
		/**
		 * Null until the first profileChanged call. The tests read last[0] straight after
		 * addListener, so they expect the plot to report its current bins when a listener is
		 * registered.
		 */
		double[][] last;

		/**
		 * Keeps the array reference as given; each later call replaces it.
		 */
		public void profileChanged(double[][] data) {
			last = data;
		}
	}

	@Test
	public void profileFigureRebinsZoomsSavesExportsAndScales() throws Exception {
		final RunFixture f = MainWindowTest.twoResults("fig");
		GuiTestSupport.clickNode(f.tree, false, 2, "fig", "results", "profile1", "profile");
		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "profile1");
		final ProfileScatterPlot plot = GuiTestSupport.find(frame.getContentPane(), ProfileScatterPlot.class);
		final Bins bins = new Bins();
		plot.addListener(bins);
		// The default binning is 2000 bins, which matches the slider maximum checked next.
		assertEquals(2000, bins.last[0].length);

		final JSlider slider = GuiTestSupport.find(frame.getContentPane(), JSlider.class);
		assertEquals(2000, slider.getMaximum());
		// The value is set on the event thread so that rebinning has reported to the listener
		// before bins.last is read.
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() {
				slider.setValue(20);
				return null;
			}
		});
		assertEquals(20, bins.last[0].length);
		double sum = 0;
		for (double v : bins.last[0])
			sum += v;
		// Rebinning from 2000 to 20 bins must keep the total. The total is 11: the 2, 3 and 1 tags
		// near GENEA, 2 and 1 near GENEB and 2 near GENED.
		assertEquals(11.0, sum, 1e-9);

		// Snapshot, toggle, then repaint. The images must differ, proving the toggle reaches the
		// drawing.
		BufferedImage withoutLine = render(plot);
		GuiTestSupport.click((AbstractButton) GuiTestSupport.button(frame.getContentPane(), "Show line"));
		// A fixed pause lets the toggle take effect before repainting; it is a delay, not a
		// synchronisation.
		Thread.sleep(300);
		assertFalse(same(withoutLine, render(plot)));

		final double minX = plot.getMinX(), maxX = plot.getMaxX();
		// The drag from a third to half of the width boxes a region, and both x bounds must move
		// inward.
		drag(plot, plot.getWidth() / 3, 30, plot.getWidth() / 2, plot.getHeight() - 60);
		assertTrue(plot.getMinX() > minX && plot.getMaxX() < maxX);
		GuiTestSupport.mouse(plot, 100, 100, false, 2);
		// Doubles are compared with ==, so the reset must bring back exactly the bounds captured
		// before the zoom.
		GuiTestSupport.waitFor("zoom reset", new Callable<Boolean>() {
			public Boolean call() {
				return plot.getMinX() == minX && plot.getMaxX() == maxX;
			}
		});

		// Every popupClick in this class is preceded by this call with true and 1, which opens the
		// plot's context menu.
		GuiTestSupport.mouse(plot, 100, 100, true, 1);
		GuiTestSupport.popupClick("Save image...");
		File png = new File(f.dir, "profile.png");
		GuiTestSupport.choose(png);
		// Saving can finish after the dialog closes, so the test polls until the file has content.
		// The PNG must be as wide as the plot on screen.
		GuiTestSupport.waitFor("image saved", new Callable<Boolean>() {
			public Boolean call() {
				return new File(f.dir, "profile.png").length() > 0;
			}
		});
		assertEquals(plot.getWidth(), ImageIO.read(png).getWidth());

		GuiTestSupport.mouse(plot, 100, 100, true, 1);
		GuiTestSupport.popupClick("Export");
		// The chosen name "any" is not used. The table's name is built from the set, result,
		// figure and the current bin count, 20, so the slider value set earlier carries into the
		// export.
		GuiTestSupport.choose(new File(f.dir, "any"));
		final File table = new File(f.dir, "fig_profile1_profile_bins_20");
		GuiTestSupport.waitFor("exported", new Callable<Boolean>() {
			public Boolean call() {
				return table.length() > 0;
			}
		});
		// With 20 bins the table must have at least two lines.
		assertTrue(Files.readAllLines(table.toPath()).size() > 1);

		GuiTestSupport.mouse(plot, 100, 100, true, 1);
		GuiTestSupport.popupClick("Scale");
		GuiTestSupport.waitFor("scaled", new Callable<Boolean>() {
			public Boolean call() {
				// Scaling brings the y maximum below 1. The render after this only checks that the
				// scaled plot paints without throwing.
				return plot.getMaxY() < 1;
			}
		});
		render(plot);
	}

	@Test
	public void histogramNodesOpenHistograms() throws Exception {
		RunFixture f = MainWindowTest.twoResults("hist");
		for (String node : new String[] {"loci hist.", "pos. hist."}) {
			GuiTestSupport.clickNode(f.tree, false, 2, "hist", "results", "profile1", node);
			JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "profile1");
			TagHistogramScatterPlot plot = GuiTestSupport.find(frame.getContentPane(), TagHistogramScatterPlot.class);
			assertNotNull(plot);
			// Loci carry 2, 3 and 6 tags; positions 1, 2 and 3 tags.
			if (node.startsWith("loci"))
				assertTrue(plot.getMinX() <= 2 && plot.getMaxX() >= 6);
			else
				assertTrue(plot.getMinX() <= 1 && plot.getMaxX() >= 3);
			// Both histograms open in frames titled profile1. Disposing this one keeps the next
			// lookup by that title from finding it.
			frame.dispose();
		}
	}

	@Test
	public void chromosomeViewMovesWithSlidersAndShow() throws Exception {
		RunFixture f = MainWindowTest.twoResults("chrom");
		GuiTestSupport.clickNode(f.tree, false, 2, "chrom", "results", "profile1", "chromosomes", "chr1");
		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "profile1_chr1");
		final ChromosomeScatterPlot plot = GuiTestSupport.find(frame.getContentPane(), ChromosomeScatterPlot.class);
		// Matched loci are drawn at position - L, position and position + L: 8000 .. 32000.
		assertTrue(plot.getMinX() <= 8000 && plot.getMaxX() >= 32000);

		List<JSpinner> spinners = GuiTestSupport.findAll(frame.getContentPane(), JSpinner.class);
		// Centre 30000 with width 4000 should give the window 30000 ± 2000, that is 28000 to
		// 32000, once Show is pressed.
		spinners.get(0).setValue(30000);
		spinners.get(1).setValue(4000);
		GuiTestSupport.click(GuiTestSupport.button(frame.getContentPane(), "Show"));
		GuiTestSupport.waitFor("window shown", new Callable<Boolean>() {
			public Boolean call() {
				return plot.getMinX() == 28000 && plot.getMaxX() == 32000;
			}
		});

		final JSlider horizontal = GuiTestSupport.findAll(frame.getContentPane(), JSlider.class).get(0);
		// The first slider moves the left edge while the 4000-wide window is kept: 10000 gives
		// 10000 to 14000. The bounds are read right after onEdt returns, so the slider updates the
		// plot synchronously.
		GuiTestSupport.onEdt(new Callable<Void>() {
			public Void call() {
				horizontal.setValue(10000);
				return null;
			}
		});
		assertEquals(10000, plot.getMinX(), 0);
		assertEquals(14000, plot.getMaxX(), 0);
	}

	/** Tools -> Show common loci profile, with the first results ticked. */
	static JInternalFrame profileChooser(RunFixture f, int ticked) throws Exception {
		GuiTestSupport.menu(f.frame, "Tools", "Show common loci profile");
		JInternalFrame chooser = GuiTestSupport.internalFrame(f.frame, "Common profile settings");
		List<JCheckBox> boxes = GuiTestSupport.findAll(chooser.getContentPane(), JCheckBox.class);
		// Clicking toggles a box, so this expects the first `ticked` boxes to start unticked. The
		// caller then presses Show or Sum on the returned chooser.
		for (int i = 0; i < ticked; i++)
			GuiTestSupport.click(boxes.get(i));
		return chooser;
	}

	@Test
	public void commonProfileWithChiSquareAndSum() throws Exception {
		RunFixture f = MainWindowTest.twoResults("common");
		GuiTestSupport.click(GuiTestSupport.button(profileChooser(f, 2).getContentPane(), "Show"));

		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "common");
		// Show opens a separate "Chi^2 test" frame next to the plot. Its rows fill in later, hence
		// the wait.
		final JTable chi2 = GuiTestSupport.find(GuiTestSupport.internalFrame(f.frame, "Chi^2 test").getContentPane(), JTable.class);
		GuiTestSupport.waitFor("chi2 rows", new Callable<Boolean>() {
			public Boolean call() {
				return chi2.getRowCount() == 2;
			}
		});
		assertEquals("profile1_C", chi2.getValueAt(0, 1));
		// The table follows the bins: with one bin the profiles cannot differ.
		final JSlider slider = GuiTestSupport.find(frame.getContentPane(), JSlider.class);
		// The slider is set to 1 and then 2 on the event thread. At one bin the p-value cell must
		// be exactly the string "1.0". The loop ends at two bins, whose p-value is checked below.
		for (final int n : new int[] {1, 2})
			GuiTestSupport.onEdt(new Callable<Void>() {
				public Void call() {
					slider.setValue(n);
					if (n == 1)
						assertEquals("1.0", chi2.getValueAt(1, 2));
					return null;
				}
			});
		// Cells hold strings, so the value is parsed. With two bins the p-value must lie strictly
		// between 0 and 1.
		double p = Double.parseDouble((String) chi2.getValueAt(1, 2));
		assertTrue(p > 0 && p < 1);

		// A fresh chooser is opened with both results ticked. Sum opens a "common sum" frame whose
		// single summed profile is read through a new listener.
		GuiTestSupport.click(GuiTestSupport.button(profileChooser(f, 2).getContentPane(), "Sum"));
		JInternalFrame sum = GuiTestSupport.internalFrame(f.frame, "common sum");
		Bins bins = new Bins();
		GuiTestSupport.find(sum.getContentPane(), ProfileScatterPlot.class).addListener(bins);
		double total = 0;
		for (double v : bins.last[0])
			total += v;
		// 11 tags in profile1 and 9 in profile2, where GENED's 2 are filtered.
		assertEquals(20.0, total, 1e-9);
	}

	@Test
	public void commonProfileShowsEveryPointAndUsesOnlyATickedControl() throws Exception {
		RunFixture f = new RunFixture("points");
		// Run 1 uses the fixture's 2000 bp locus length; run 2 uses the narrower locus set below.
		f.assignment(f.bowtie());
		f.run(1);
		// A narrow locus leaves profile2 fewer non-zero bins than profile1.
		f.settings.getParams().setLocusLength(200);
		f.run(2);
		GuiTestSupport.click(GuiTestSupport.button(profileChooser(f, 2).getContentPane(), "Show"));
		JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "points");
		ProfileScatterPlot plot = GuiTestSupport.find(frame.getContentPane(), ProfileScatterPlot.class);
		GuiTestSupport.mouse(plot, 100, 100, true, 1);
		GuiTestSupport.popupClick("Export");
		GuiTestSupport.choose(new File(f.dir, "any"));
		// Export writes one file per profile. Their names carry the profile labels and the default
		// 2000 bins, not the chosen file name.
		final File[] exported = {new File(f.dir, "points_profile1_C_common_profile_bins_2000"),
				new File(f.dir, "points_profile2_common_profile_bins_2000")};
		GuiTestSupport.waitFor("exported", new Callable<Boolean>() {
			public Boolean call() {
				return exported[0].length() > 0 && exported[1].length() > 0;
			}
		});
		// Each exported x value, including those from bins where one profile is zero, must fall
		// within the plot's x range.
		for (File profile : exported)
			for (String line : Files.readAllLines(profile.toPath())) {
				double x = Double.parseDouble(line.split("\t")[0]);
				assertTrue(profile.getName() + " " + x, x >= plot.getMinX() && x <= plot.getMaxX());
			}
		frame.dispose();
		// Both frames are disposed so the check below only sees windows opened by the second Show.
		GuiTestSupport.internalFrame(f.frame, "Chi^2 test").dispose();

		// profile2 is the control but only profile1 is ticked: no test, the plot still opens.
		JInternalFrame chooser = profileChooser(f, 1);
		// The second radio button makes profile2 the control while only profile1 is ticked.
		GuiTestSupport.click(GuiTestSupport.findAll(chooser.getContentPane(), JRadioButton.class).get(1));
		GuiTestSupport.click(GuiTestSupport.button(chooser.getContentPane(), "Show"));
		// Waiting for the "points" frame confirms the plot still opens; no showing frame may be
		// titled "Chi^2 test".
		GuiTestSupport.internalFrame(f.frame, "points");
		for (JInternalFrame i : GuiTestSupport.findAll(f.frame.getRootPane(), JInternalFrame.class))
			assertFalse(i.isShowing() && "Chi^2 test".equals(i.getTitle()));
	}

	@Test
	public void commonHistogramsScaleAndSetRange() throws Exception {
		final RunFixture f = MainWindowTest.twoResults("hists");
		String[][] kinds = {{"Show common loci histogram", "Common loci histogram settings", "Common Loci Histogram"},
				{"Show common positions histogram", "Common positions histogram settings", "Common Positions Histogram"}};
		for (String[] kind : kinds)
			for (int mode = 0; mode < 3; mode++) {
				GuiTestSupport.menu(f.frame, "Tools", kind[0]);
				JInternalFrame chooser = GuiTestSupport.internalFrame(f.frame, kind[1]);
				List<JCheckBox> boxes = GuiTestSupport.findAll(chooser.getContentPane(), JCheckBox.class);
				GuiTestSupport.click(boxes.get(0));
				GuiTestSupport.click(boxes.get(1));
				JCheckBox scale = (JCheckBox) GuiTestSupport.button(chooser.getContentPane(), "scale");
				JCheckBox range = (JCheckBox) GuiTestSupport.button(chooser.getContentPane(), "set range");
				// Clicking toggles, so each box is clicked only when its state differs from the
				// wanted one. This works whatever state the chooser opens in.
				if (scale.isSelected() != (mode == 1))
					GuiTestSupport.click(scale);
				if (range.isSelected() != (mode == 2))
					GuiTestSupport.click(range);
				if (mode == 2) {
					final List<JSpinner> spinners = GuiTestSupport.findAll(chooser.getContentPane(), JSpinner.class);
					GuiTestSupport.onEdt(new Callable<Void>() {
						public Void call() {
							// The range 0 to 50 is set on the event thread and must become the
							// exact x bounds of the plot.
							spinners.get(0).setValue(0);
							spinners.get(1).setValue(50);
							return null;
						}
					});
				}
				GuiTestSupport.click(GuiTestSupport.button(chooser.getContentPane(), "Show"));
				JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, kind[2]);
				TagHistogramScatterPlot plot = GuiTestSupport.find(frame.getContentPane(), TagHistogramScatterPlot.class);
				if (mode == 1)
					assertTrue(kind[2] + " scaled", plot.getMaxY() <= 1.5);
				else
					assertTrue(kind[2] + " counts", plot.getMaxY() >= 1);
				if (mode == 2)
					assertTrue(plot.getMinX() == 0 && plot.getMaxX() == 50);
				frame.dispose();
			}
	}

	@Test
	public void xyLociPlotShowsCorrelations() throws Exception {
		RunFixture f = MainWindowTest.twoResults("xy");
		for (boolean loglog : new boolean[] {false, true}) {
			GuiTestSupport.menu(f.frame, "Tools", "Show XY loci plot");
			JDialog dialog = GuiTestSupport.dialog();
			List<JComboBox> combos = GuiTestSupport.findAll(dialog.getContentPane(), JComboBox.class);
			// Selects the second entry of the second combo box before showing the plot.
			combos.get(1).setSelectedIndex(1);
			if (loglog)
				GuiTestSupport.click(GuiTestSupport.button(dialog.getContentPane(), "log-log axes"));
			Thread.sleep(200);
			GuiTestSupport.click(GuiTestSupport.button(dialog.getContentPane(), "Show"));
			JInternalFrame frame = GuiTestSupport.internalFrame(f.frame, "XY loci plot");
			XYLociPlot plot = GuiTestSupport.find(frame.getContentPane(), XYLociPlot.class);
			// GENEA (6, 6) and GENEB (3, 3) are in both results.
			if (loglog)
				assertTrue(Math.abs(plot.getMaxX() - Math.log10(6)) < 0.2);
			else
				assertTrue(plot.getMaxX() >= 6 && plot.getMinX() <= 3);
			// Every label reads "name: value". With the common points lying on y = x, each
			// coefficient shown must be 1.0.
			for (JLabel l : GuiTestSupport.findAll(frame.getContentPane(), JLabel.class))
				assertEquals(l.getText(), 1.0, Double.parseDouble(l.getText().split(":")[1].trim()), 1e-9);
			frame.dispose();
		}
		// Tied tag counts share the mean of their ranks.
		final HashMap<String, Double> p1 = new HashMap<String, Double>();
		final HashMap<String, Double> p2 = new HashMap<String, Double>();
		// The tied values 1, 1, 2, 3, 3, 3 get ranks 1.5, 1.5, 3, 5, 5, 5 against ranks 1 to 6.
		// Both rank means are 3.5, the sum of the rank products' deviations is 15 and the squared
		// deviations sum to 15 and 17.5. So r = 15 / √(15 · 17.5) ≈ 0.9258201.
		double[] tied = {1, 1, 2, 3, 3, 3};
		for (int i = 0; i < tied.length; i++) {
			p1.put("G" + i, tied[i]);
			p2.put("G" + i, i + 1.0);
		}
		JInternalFrame ties = GuiTestSupport.onEdt(new Callable<JInternalFrame>() {
			public JInternalFrame call() {
				// The frame is built directly on the event thread with the two maps, bypassing the
				// dialog. Its second label holds the value checked below.
				return new XYLociPlotInternalFrame("xy", null, "ties", p1, p2, "p1", "p2", false);
			}
		});
		String spearman = GuiTestSupport.findAll(ties.getContentPane(), JLabel.class).get(1).getText();
		assertEquals(0.9258201, Double.parseDouble(spearman.split(":")[1].trim()), 1e-7);
	}
}
