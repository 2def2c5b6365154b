package ixvevo.plots;

import ixvevo.plots.io.ImageTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A panel that draws axes and plottables. The plottables are drawn into a back buffer by
 * plotImage, which subclasses provide. A left drag zooms, a double click resets the zoom, and the
 * popup menu saves the image as PNG.
 * 
 * @see ixvevo.plots.MScanPlottable
 */
@SuppressWarnings("serial")
public abstract class MScanPlotArea extends JPanel {

	protected MScanAxis xAxis;

	protected MScanAxis yAxis;

	/**
	 * The colors given to plots in turn; mPlotColorIndex is the color of the next plot
	 */
	protected Color[] mPlotColors = MScanPlotAreaDefaults.PLOT_COLORS;

	protected int mPlotColorIndex = 0;

	protected JPopupMenu mPopupMenu;

	private ArrayList<MScanPlottable> mPlottables = new ArrayList<MScanPlottable>();

	private ArrayList<MScanPlotListener> mListeners = new ArrayList<MScanPlotListener>();

	/**
	 * The full ranges of the data, or the manual X range
	 */
	private double mDataMinX = 0, mDataMaxX = 1, mDataMinY = 0, mDataMaxY = 1;

	/**
	 * The visible ranges
	 */
	private double mMinX = 0, mMaxX = 1, mMinY = 0, mMaxY = 1;

	/**
	 * The X range set by setRangeX, or null
	 */
	private double[] mRangeX = null;

	private boolean mZoomed = false;

	private boolean mZoomable = false;

	private boolean mCursorCoordinatesVisible = false;

	private String mImageDir = ".";

	private String mImageFile = "plot";

	private String mPlotTitle = null;

	/**
	 * The data rectangle in pixels
	 */
	private int mLeft, mTop, mPlotWidth = 1, mPlotHeight = 1;

	private BufferedImage mImage = null;

	private boolean mDirty = true;

	private Point mDragStart = null, mDragEnd = null, mCursor = null;

	/**
	 * The constructor of the MScanPlotArea class
	 * 
	 * @param width The preferred width of the plot area
	 * @param height The preferred height of the plot area
	 * @param paintBackBuffer Kept for the callers; the plot is always drawn through a back buffer
	 */
	public MScanPlotArea(int width, int height, boolean paintBackBuffer) {
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
		setBackground(MScanPlotAreaDefaults.BACKGROUND_COLOR);

		xAxis = new MScanAxis(this, MScanAxis.ORIENTATION_HORIZONTAL);
		yAxis = new MScanAxis(this, MScanAxis.ORIENTATION_VERTICAL);

		mPopupMenu = new JPopupMenu();
		JMenuItem saveItem = new JMenuItem("Save image...");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveImage();
				firePopupAction(evt);
			}
		});
		mPopupMenu.add(saveItem);
		JMenuItem resetItem = new JMenuItem("Reset zoom");
		resetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetZoomLevel();
				firePopupAction(evt);
			}
		});
		mPopupMenu.add(resetItem);
		setComponentPopupMenu(mPopupMenu);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (mZoomable && SwingUtilities.isLeftMouseButton(e))
					mDragStart = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mCursor = e.getPoint();
				if (mDragStart != null)
					mDragEnd = e.getPoint();
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (mDragStart != null && mDragEnd != null)
					zoom(new Rectangle(mDragStart).union(new Rectangle(mDragEnd)));
				mDragStart = null;
				mDragEnd = null;
				repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (mZoomable && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
					resetZoomLevel();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				mCursor = e.getPoint();
				if (mCursorCoordinatesVisible)
					repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				mCursor = null;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updatePlotSize();
				updateRanges();
				updatePlot();
				for (MScanPlotListener l : new ArrayList<MScanPlotListener>(mListeners))
					l.plotResized(MScanPlotArea.this);
			}
		});

		updatePlotSize();
	}

	/**
	 * Draws the plot. Subclasses call plotAxes and then redrawPlottables.
	 */
	public abstract void plotImage(Graphics2D g2d);

	/**
	 * Draws both axes and the title
	 */
	protected void plotAxes(Graphics2D g2d) {
		xAxis.draw(g2d);
		yAxis.draw(g2d);
		if (mPlotTitle != null) {
			Graphics2D g = (Graphics2D) g2d.create();
			g.setFont(new Font(getFont().getName(), Font.BOLD, 14));
			g.setColor(Color.black);
			int w = g.getFontMetrics().stringWidth(mPlotTitle);
			g.drawString(mPlotTitle, (getWidth() - w) / 2, 16);
			g.dispose();
		}
	}

	/**
	 * Draws every visible plottable, in the order they were added. Plots are clipped to the data
	 * rectangle, text labels are not.
	 */
	protected void redrawPlottables(Graphics2D g2d) {
		for (MScanPlottable p : new ArrayList<MScanPlottable>(mPlottables)) {
			if (!p.isVisible())
				continue;
			Graphics2D g = (Graphics2D) g2d.create();
			g.setStroke(new BasicStroke(1.0f));
			g.setColor(Color.black);
			if (p instanceof MScanPlot) {
				int r = MScanPoint.RADIUS + 1;
				g.clipRect(mLeft - r, mTop - r, mPlotWidth + 2 * r, mPlotHeight + 2 * r);
			}
			p.draw(g);
			g.dispose();
		}
	}

	public void setZoomable(boolean zoomable, boolean manualRanges, boolean rangesFromData) {
		mZoomable = zoomable;
	}

	public void setCursorCoordinatesVisible(boolean visible) {
		mCursorCoordinatesVisible = visible;
	}

	public void setImageDir(String dir) {
		mImageDir = dir;
	}

	/**
	 * Sets the default name, without extension, under which the image is saved
	 */
	public void setImageFile(String file) {
		mImageFile = file;
	}

	public void setPlotTitle(String title) {
		mPlotTitle = title;
		updatePlotSize();
	}

	public void resetPlottables() {
		mPlottables.clear();
		mRangeX = null;
		resetPlotColor();
	}

	/**
	 * Adds a plottable; a scatter plot moves the plot color on to the next one
	 * 
	 * @param plottable The plottable to add
	 * @param updateRanges Whether the ranges are computed again
	 */
	public void addPlottable(MScanPlottable plottable, boolean updateRanges) {
		mPlottables.add(plottable);
		if (plottable instanceof MScanScatterPlot)
			nextPlotColor();
		if (updateRanges)
			updateRanges();
	}

	/**
	 * Shows the full ranges of the data again
	 */
	public void resetZoomLevel() {
		mZoomed = false;
		updateRanges();
		for (MScanPlotListener l : new ArrayList<MScanPlotListener>(mListeners))
			l.plotZoomed(this);
		updatePlot();
	}

	/**
	 * Marks the plot for drawing again
	 */
	public void updatePlot() {
		mDirty = true;
		repaint();
	}

	/**
	 * Computes the full ranges from the data of the plottables, skipping values that are not
	 * finite; the visible ranges follow unless the plot is zoomed.
	 */
	public void updateRanges() {
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (MScanPlottable p : mPlottables) {
			if (!p.mHasBounds)
				continue;
			if (Double.isFinite(p.getMinX()))
				minX = Math.min(minX, p.getMinX());
			if (Double.isFinite(p.getMaxX()))
				maxX = Math.max(maxX, p.getMaxX());
			if (Double.isFinite(p.getMinY()))
				minY = Math.min(minY, p.getMinY());
			if (Double.isFinite(p.getMaxY()))
				maxY = Math.max(maxY, p.getMaxY());
		}
		double[] x = widen(minX, maxX);
		double[] y = widen(minY, maxY);
		if (mRangeX != null)
			x = mRangeX;
		mDataMinX = x[0];
		mDataMaxX = x[1];
		mDataMinY = y[0];
		mDataMaxY = y[1];
		if (!mZoomed) {
			mMinX = mDataMinX;
			mMaxX = mDataMaxX;
			mMinY = mDataMinY;
			mMaxY = mDataMaxY;
		}
	}

	/**
	 * Returns the range 0..1 when there is no data, and widens a single value by 0.5 each way
	 */
	private static double[] widen(double min, double max) {
		if (min > max)
			return new double[] {0, 1};
		if (min == max)
			return new double[] {min - 0.5, max + 0.5};
		return new double[] {min, max};
	}

	/**
	 * Computes the data rectangle from the axis offsets and margins and the title
	 */
	public void updatePlotSize() {
		mLeft = yAxis.getmAxisOffset();
		mTop = yAxis.getmAxisMargin() + (mPlotTitle != null ? 20 : 0);
		mPlotWidth = Math.max(1, getWidth() - mLeft - xAxis.getmAxisMargin());
		mPlotHeight = Math.max(1, getHeight() - mTop - xAxis.getmAxisOffset());
	}

	public void setRangeX(double[] range) {
		setRangeX(range[0], range[1]);
	}

	/**
	 * Fixes the X range of the plot, also against later range updates; ignored unless min < max
	 */
	public void setRangeX(double min, double max) {
		if (!(min < max))
			return;
		mRangeX = new double[] {min, max};
		mDataMinX = min;
		mDataMaxX = max;
		mMinX = min;
		mMaxX = max;
	}

	public double getMinX() {
		return mMinX;
	}

	public double getMaxX() {
		return mMaxX;
	}

	public double getMinY() {
		return mMinY;
	}

	public double getMaxY() {
		return mMaxY;
	}

	public void setMinX(double minX) {
		mMinX = minX;
		mZoomed = true;
	}

	public void setMaxX(double maxX) {
		mMaxX = maxX;
		mZoomed = true;
	}

	public void setMinY(double minY) {
		mMinY = minY;
		mZoomed = true;
	}

	public void setMaxY(double maxY) {
		mMaxY = maxY;
		mZoomed = true;
	}

	private static double span(double min, double max) {
		return (max - min > 0) ? max - min : 1;
	}

	/**
	 * Returns the pixel X coordinate of a data value
	 */
	public double getX(double x) {
		return mLeft + (x - mMinX) / span(mMinX, mMaxX) * mPlotWidth;
	}

	/**
	 * Returns the pixel Y coordinate of a data value
	 */
	public double getY(double y) {
		return mTop + mPlotHeight - (y - mMinY) / span(mMinY, mMaxY) * mPlotHeight;
	}

	/**
	 * Returns the data value at a pixel X coordinate
	 */
	public double getValueX(double x) {
		return mMinX + (x - mLeft) / mPlotWidth * span(mMinX, mMaxX);
	}

	/**
	 * Returns the data value at a pixel Y coordinate
	 */
	public double getValueY(double y) {
		return mMinY + (mTop + mPlotHeight - y) / mPlotHeight * span(mMinY, mMaxY);
	}

	public void addPlotListener(MScanPlotListener listener) {
		mListeners.add(listener);
	}

	public int getScatterPlotType() {
		return 0;
	}

	public void nextPlotColor() {
		mPlotColorIndex = (mPlotColorIndex + 1) % mPlotColors.length;
	}

	public void resetPlotColor() {
		mPlotColorIndex = 0;
	}

	/**
	 * Zooms to the data extent of a rectangle in pixels at least 5 pixels wide and high
	 */
	private void zoom(Rectangle r) {
		if (r.width < 5 || r.height < 5)
			return;
		double minX = getValueX(r.x), maxX = getValueX(r.x + r.width);
		double minY = getValueY(r.y + r.height), maxY = getValueY(r.y);
		// A range too small for its values would stop the axis ticks from advancing.
		if (maxX - minX < 1e-9 * Math.max(Math.abs(minX), Math.abs(maxX)) || maxY - minY < 1e-9 * Math.max(Math.abs(minY), Math.abs(maxY)))
			return;
		mMinX = minX;
		mMaxX = maxX;
		mMinY = minY;
		mMaxY = maxY;
		mZoomed = true;
		updatePlot();
		for (MScanPlotListener l : new ArrayList<MScanPlotListener>(mListeners))
			l.plotZoomed(this);
	}

	/**
	 * Draws the whole plot into the image
	 */
	private void renderImage(BufferedImage image) {
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		plotImage(g2d);
		g2d.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		if (mImage == null || mImage.getWidth() != w || mImage.getHeight() != h) {
			mImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			mDirty = true;
		}
		// Drawing the axes may widen their offsets and ask for another pass; the offsets only
		// grow, so a few passes suffice.
		for (int pass = 0; pass < 3 && mDirty; pass++) {
			mDirty = false;
			renderImage(mImage);
		}
		g.drawImage(mImage, 0, 0, null);

		if (mDragStart != null && mDragEnd != null) {
			Rectangle r = new Rectangle(mDragStart).union(new Rectangle(mDragEnd));
			g.setColor(Color.gray);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
		if (mCursorCoordinatesVisible && mCursor != null) {
			String text = String.format("x: %.4g  y: %.4g", getValueX(mCursor.x), getValueY(mCursor.y));
			g.setColor(Color.black);
			g.drawString(text, w - g.getFontMetrics().stringWidth(text) - 5, h - 5);
		}
	}

	/**
	 * Asks for a file and saves the plot there as a PNG image
	 */
	private void saveImage() {
		JFileChooser chooser = new JFileChooser(mImageDir);
		chooser.setSelectedFile(new File(mImageDir, mImageFile + ".png"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		BufferedImage image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
		renderImage(image);
		try {
			ImageTools.saveImage(image, file);
			mImageDir = file.getParent();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error while saving image: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			for (MScanPlotListener l : new ArrayList<MScanPlotListener>(mListeners))
				l.plotError(this, new MScanPlotException(e.getMessage()));
		}
	}

	private void firePopupAction(ActionEvent evt) {
		for (MScanPlotListener l : new ArrayList<MScanPlotListener>(mListeners))
			l.plotPopupAction(this, evt);
	}
}
