package ixvevo.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.UIManager;

import math.MathFun;

/**
 * This class implements the axis of a plot area in IxveVo.
 * 
 * @see ixvevo.plots.MScanPlotArea
 * @see ixvevo.plots.MScanPlottable
 */
public class MScanAxis extends MScanPlottable {
	
	/**
	 * The horizontal orientation flag
	 */
	public static final int ORIENTATION_HORIZONTAL = 0;
	
	/**
	 * The vertical orientation flag
	 */
	public static final int ORIENTATION_VERTICAL = 1;
	
	/**
	 * The width of the axis in pixels
	 */
	private int mAxisOffset;
	
	/**
	 * The margin size of the axis in pixels
	 */
	private int mAxisMargin = 10;
	
	/**
	 * The font of the axis tick values
	 */
	private Font mAxisFont = null;
	
	/**
	 * The font size of the axis tick values
	 */
	private int mAxisFontSize = 10;
	
	/**
	 * The size of the axis ticks in pixels
	 */
	private int mAxisTickSize = 5;
	
	/**
	 * Flag indicating if all 4 sides of the axis should be plotted (box-axes) or just 2 sides (only bottom and left), default is only bottom and left
	 */
	private boolean mBoxAxes = false;
	
	/**
	 * Flag indicating if the size of the axis and plot area should be automatically updated by the axis or set manually
	 */
	private boolean mAutoUpdate = true;

	/**
	 * Orientation value of the axis
	 */
	private int mAxisOrientation;
	
	/**
	 * The color of the axis lines
	 */
	private Color mAxisColor = MScanPlotAreaDefaults.AXES_COLOR;
	
	/**
	 * The list of axis ticks with their labels for automatically generated ticks
	 */
	private ArrayList<MScanAxisTick> mTickLabels;
	
	/**
	 * The list of axis tick label values (if set they will be diplayed instead of automatically generated ticks)
	 */
	private HashMap<Integer,String> mTickLabelValues;
	
	/**
	 * The label of the axis [Y-Axis] / [X-Axis]
	 */
	private MScanTextLabel mAxisLabel = null;
	
	/**
	 * The size of the label of the axis
	 */
	private double mAxisLabelSize = 0;
	
	/**
	 * Flag indicating if tick values should be checked if they are too large (automatically uses scientific notation)
	 */
	private boolean mAxisMaxTickDigitsCheck = true;
	
	/**
	 * Maximum allowed digits on the ticks of the axis (if they exceed this max, axis uses scientific notation for all ticks)
	 */
	private int mAxisMaxTickDigits = 3;
	
	/**
	 * The flag indicating if the grid should be drawn on the plot
	 */
	private boolean mGrid = false;
	
	/**
	 * The color of the grid lines
	 */
	private Color mGridColor = MScanPlotAreaDefaults.GRID_COLOR;
	
	/**
	 * The constructor of the MScanAxis class requiring the parent plot area and the axis orientation
	 * 
	 * @param plotArea The parent plot area to which the drawing plottable belongs
	 * @param axisOrientation The orientation of the axis. Possible values are ORIENTATION_HORIZONTAL and ORIENTATION_VERTICAL
	 */
	public MScanAxis(MScanPlotArea plotArea, int axisOrientation) {
		// Ticks, their labels and the axis label are all rebuilt from the plot area on each draw,
		// so the axis carries no data bounds of its own.
		super(plotArea, 4, false);

		mAxisOrientation = axisOrientation;		
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) {
			// Default offsets are 20 px for the horizontal axis and 35 px for the vertical one;
			// setLabel restores these same values when the label is cleared, so keep both places
			// in step.
			mAxisOffset = 20;
		} else {
			mAxisOffset = 35;
		}
		// The tick label font keeps the look-and-feel panel font's family but uses mAxisFontSize,
		// which generateAxisTicks also uses to place horizontal labels below their ticks.
		mAxisFont = new Font(UIManager.getFont("Panel.font").getName(), Font.PLAIN, mAxisFontSize);
		
		mTickLabels = new ArrayList<MScanAxisTick>();
		mTickLabelValues = new HashMap<Integer,String>();
	}
	
	@Override
	public void draw(Graphics2D g2d) {
		// Ticks are recomputed on every draw because the plot area ranges and size may have
		// changed since the last one; the tick list is cleared first.
		generateAxisTicks();
		
		// The same line object is reused for the axis, the ticks and the grid; each later use
		// resets it with setLine, so only the object is shared, not its coordinates.
		Line2D.Double axesLine = new Line2D.Double();
		
		g2d.setColor(mAxisColor);
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) {
			/* bottom */
			axesLine.setLine(mPlotArea.getX(mPlotArea.getMinX()), mPlotArea.getY(mPlotArea.getMinY()),
					  		 mPlotArea.getX(mPlotArea.getMaxX()), mPlotArea.getY(mPlotArea.getMinY()));
			g2d.draw(axesLine);
			
			if (mBoxAxes == true) {
				/* top */
				axesLine.setLine(mPlotArea.getX(mPlotArea.getMinX()), mPlotArea.getY(mPlotArea.getMaxY()),
					  		     mPlotArea.getX(mPlotArea.getMaxX()), mPlotArea.getY(mPlotArea.getMaxY()));
				g2d.draw(axesLine);
			}
		} else {
			/* left */
			axesLine.setLine(mPlotArea.getX(mPlotArea.getMinX()), mPlotArea.getY(mPlotArea.getMinY()),
					  		 mPlotArea.getX(mPlotArea.getMinX()), mPlotArea.getY(mPlotArea.getMaxY()));
			g2d.draw(axesLine);
			
			if (mBoxAxes == true) {
				/* right */
				axesLine.setLine(mPlotArea.getX(mPlotArea.getMaxX()), mPlotArea.getY(mPlotArea.getMinY()),
						     	 mPlotArea.getX(mPlotArea.getMaxX()), mPlotArea.getY(mPlotArea.getMaxY()));
				g2d.draw(axesLine);
			}
		}
		
		// The axis label is repositioned before drawing because its place depends on the current
		// plot area size and axis offset.
		if (mAxisLabel != null) {
			updateLabel();
			mAxisLabel.draw(g2d);
		}
		
		// The grid comes last because plotGrid leaves a dashed stroke and the grid color on g2d;
		// the next draw sets a solid stroke and the axis color again.
		plotAxisTicks(g2d, axesLine);
		
		if (mGrid == true) {
			plotGrid(g2d, axesLine);
		}
	}
	
	@Override
	public double getMinX() {
		return 0;
	}
	
	@Override
	public double getMaxX() {
		return 0;
	}
	
	@Override
	public double getMinY() {
		return 0;
	}
	
	@Override
	public double getMaxY() {
		return 0;
	}
	
	@Override
	public boolean contains(double x, double y) {
		/* MScanAxis doesn't contain any actual data points */
		return false;
	}
	
	/* getters */
	
	public int getmAxisOffset() {
		return mAxisOffset;
	}

	public int getmAxisMargin() {
		return mAxisMargin;
	}

	public Font getmAxisFont() {
		return mAxisFont;
	}

	public int getmAxisFontSize() {
		return mAxisFontSize;
	}

	public boolean ismAxisMaxTickDigitsCheck() {
		return mAxisMaxTickDigitsCheck;
	}

	public int getmAxisTickSize() {
		return mAxisTickSize;
	}

	public boolean ismBoxAxes() {
		return mBoxAxes;
	}

	public boolean ismAutoUpdate() {
		return mAutoUpdate;
	}

	public Color getmAxisColor() {
		return mAxisColor;
	}

	public ArrayList<MScanAxisTick> getmTickLabels() {
		return mTickLabels;
	}

	public HashMap<Integer, String> getmTickLabelValues() {
		return mTickLabelValues;
	}

	public MScanTextLabel getmAxisLabel() {
		return mAxisLabel;
	}
	
	public double getmAxisLabelSize() {
		return mAxisLabelSize;
	}

	public int getmAxisMaxTickDigits() {
		return mAxisMaxTickDigits;
	}
	
	public int getmAxisOrientation() {
		return mAxisOrientation;
	}

	/* setters */
	
	/**
	 * Sets the value of the label at coordinate value (x or y) to a text specified by value
	 * 
	 * @param coordinate The coordinate value at which the label should be set (x or y depending on the axis orientation)
	 * @param value The text value of the specified label.
	 */
	public void addLabelValue(int coordinate, String value) {
		// Once the map holds any entry, generateAxisTicks switches this axis to text labels. Tick
		// values are rounded to whole numbers before lookup, and a repeated coordinate replaces
		// the earlier text.
		mTickLabelValues.put(coordinate, value);
	}

	/**
	 * Sets the offset (width) of the axis (in pixels)
	 * 
	 * @param offset The value of the offset of the axis in pixels
	 */
	public void setOffset(int offset) {
		// The offset may later be raised by setLabel, or by plotAxisTicks while auto update is on,
		// and setLabel with an empty label resets it to its default.
		mAxisOffset = offset;
	}

	/**
	 * Sets the margin of the axis (in pixels). The margin defines the distance from the end of the axis to the plotting part of the plot.
	 * 
	 * @param margin The value of the margin of the axis in pixels
	 */
	public void setMargin(int margin) {
		mAxisMargin = margin;
	}

	/**
	 * Sets the color of the axis lines
	 *  
	 * @param color The color of the axis lines
	 */
	public void setColor(Color color) {
		mAxisColor = color;
	}

	/**
	 * Sets the color of the grid
	 *  
	 * @param color The color of the grid
	 */
	public void setGridColor(Color color) {
		mGridColor = color;
	}
	
	/**
	 * Sets the status of the grid
	 *  
	 * @param grid The value (status) of the grid, grid is enabled if <i>grid</i> is set to <b>true</b>, otherwise it is disabled.
	 */
	public void setGrid(boolean grid) {
		mGrid = grid;
	}
	
	/**
	 * Sets the maximum allowed digits on the ticks of the axis (if they exceed this max, axis uses scientific notation for all ticks)
	 * 
	 * @param mAxisMaxTickDigits The number of maximum allowed digits.
	 */
	public void setmAxisMaxTickDigits(int mAxisMaxTickDigits) {
		this.mAxisMaxTickDigits = mAxisMaxTickDigits;
	}

	/**
	 * Sets the value of the flag indicating if tick values should be checked if they are too large (automatically uses scientific notation)
	 * 
	 * @param mAxisMaxTickDigitsCheck The value to which the tick check flag should be set
	 */
	public void setmAxisMaxTickDigitsCheck(boolean mAxisMaxTickDigitsCheck) {
		this.mAxisMaxTickDigitsCheck = mAxisMaxTickDigitsCheck;
	}

	/**
	 * Sets the label of the axis [Y-Axis] / [X-Axis]
	 * 
	 * @param label The text containing the label of the axis
	 */
	public void setLabel(String label) {
		// A null or empty label removes the axis label and restores the default offset.
		if (label != null && label.length() > 0) {
			if (mAxisOrientation == ORIENTATION_HORIZONTAL) { /* horizontal orientation */
				mAxisLabel = new MScanTextLabel(mPlotArea, label, 0, 0, false);
				
				updateLabel();
				
				// The horizontal label sits below the tick labels, so its height counts. The
				// vertical label is rotated, so its width counts instead (see the other branch).
				mAxisLabelSize = mAxisLabel.getRealHeight();
			} else { /* vertical orientation, OY */
				mAxisLabel = new MScanTextLabel(mPlotArea, label, 0, 0, false);
				mAxisLabel.setOrientation(1);
				
				updateLabel();
				
				mAxisLabelSize = mAxisLabel.getRealWidth();
			}
			
			// The offset is only ever raised here, never lowered. For example, a label size of 14
			// gives an offset of 35, up from the horizontal default of 20.
			if (mAxisOffset < 2.5 * mAxisLabelSize) {
				mAxisOffset = (int) (2.5 * mAxisLabelSize);
			}
			// The plot size depends on the axis offset, so it is recomputed after every label
			// change.
			mPlotArea.updatePlotSize();
		} else {
			mAxisLabelSize = 0;
			mAxisLabel = null;

			if (mAxisOrientation == ORIENTATION_HORIZONTAL) {
				mAxisOffset = 20;
			} else {
				mAxisOffset = 35;
			}
			mPlotArea.updatePlotSize();
		}
	}
	
	/**
	 * Updates the position of the label of the axis attached to this axis instance
	 */
	protected void updateLabel() {
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) { /* horizontal orientation */
			// The horizontal label sits 5 px above the bottom edge and is centred in the width
			// right of the offset. For example, width 400, offset 30 and label width 60 give x =
			// (400-30-60)/2+30 = 185.
			mAxisLabel.setPosY(mPlotArea.getHeight() - 5); /* positioning at the bottom of the plot area */
			mAxisLabel.setPosX((mPlotArea.getWidth() - mAxisOffset - mAxisLabel.getRealWidth()) / 2.0 + mAxisOffset);
		} else { /* vertical orientation, OY */			
			// For example, height 300, offset 35 and label height 60 give y = (300-35+60)/2 =
			// 162.5.
			mAxisLabel.setPosY((mPlotArea.getHeight() - mAxisOffset + mAxisLabel.getRealHeight()) / 2.0);
			mAxisLabel.setPosX(0);
		}
	}
	
	/**
	 * Sets the value of the box-axes flag 
	 * 
	 * @param boxAxes The value to which the box-axes flag should be set
	 */
	public void setBoxAxes(boolean boxAxes) {
		mBoxAxes = boxAxes;
	}
	
	/**
	 * Sets the value of the auto update flag of the axis. If auto update of the axis is enabled (true), the axis offset and the plot size are enlarged automatically to fit the tick labels
	 * 
	 * @param autoUpdate The auto update flag
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		mAutoUpdate = autoUpdate;
	}
	
	/**
	 * Generates the axis tick values. If numeric values are provided as coordinates, the ticks are generated based on the min and max range of the appropriate axis. If strings are provided as ticks, max. number of ticks are displayed.    
	 */
	protected void generateAxisTicks() {
		double exponentValue = -1.0,
			   maxValue = -1.0,
			   tickValue = -1.0,
			   tickPosition = -1.0;
		int exponent = -1,
			length = -1,
			posX = -1,
			posY = -1;
		String labelText = null;
		MScanTextLabel label = null;
		MScanAxisTick tick = null;
		
		mTickLabels.clear();
		
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) {
			/* horizontal orientation (Ox) */
			
			exponent = (int) Math.floor(Math.log((mPlotArea.getMaxX() - mPlotArea.getMinX()) / 2.0) / Math.log(10.0));
			exponentValue = Math.pow(10.0,  exponent);
			
			// The first tick is the smallest multiple of the step at or above min, and the last is
			// the largest at or below max. For example, min 3, max 47 and step 10 give ticks 10 to
			// 40.
			tickValue = Math.ceil(mPlotArea.getMinX() / exponentValue) * exponentValue;
			maxValue  = Math.floor(mPlotArea.getMaxX() / exponentValue) * exponentValue;

			while (tickValue <= maxValue) {
				tickPosition = mPlotArea.getX(tickValue);
				
				posX = (int) tickPosition;
				posY = (int)mPlotArea.getY(mPlotArea.getMinY()) + mAxisTickSize;
				
				tick = new MScanAxisTick();
				
				// With no text labels set, ticks are numeric and spaced by the step.
				if (mTickLabelValues.size() == 0) {
					/* no label values provided, so we generate them based on data boundaries */
					
					if (mAxisMaxTickDigitsCheck) { /* check tick digit lengths so that we avoid displaying too long digits */
						length = 1;

						// Ticks below 1 keep length 1 and a plain label: rounded to one decimal they may read 0.
						if (Math.abs(tickValue) >= 1) {
							// length is the digit count taken from the magnitude. For example, a
							// tick of 2500 gives length 4, which is over the default maximum of 3,
							// so that label is written with "E3".
							length = (int) (Math.abs(Math.log10(Math.abs(MathFun.toPrecision(tickValue, 1)))) + 1);
						}
						
						if (length > mAxisMaxTickDigits) {
							double man = MathFun.toPrecision(tickValue / Math.pow(10.0, length - 1), 1);
							labelText = man + "E" + (length - 1);
						} else {
							// A whole-number step prints whole numbers. A fractional step prints
							// -exponent decimals, for example 2 decimals for a step of 0.01.
							labelText = (exponent >= 0) ? String.valueOf((int) tickValue) : String.valueOf(MathFun.toPrecision(tickValue, -1 * exponent));
					 	}
					} else {
						labelText = (exponent >= 0) ? String.valueOf((int) tickValue) : String.valueOf(MathFun.toPrecision(tickValue, -1 * exponent));
					}
					
					label = new MScanTextLabel(mPlotArea, labelText, posX, posY, false);
					label.setTextFont(mAxisFont);
					
					/* center the label (horizontally) under the tick on the axis */
					posX = (int) (posX - label.getWidth() / 2.0);
					// Horizontal numeric labels go below the tick by the font size plus 5 px.
					posY = posY + (mAxisFontSize + 5);
					
					label.setPosX(posX);
					label.setPosY(posY);
					label.setAlpha(0.2f);
					
					tick.setLabel(label);
					tick.setTickPosition((int)tickPosition);
					
					mTickLabels.add(tick);
					
					tickValue += exponentValue;
				} else {
					/* displaying label values -> x coordinates have actual text labels instead of numeric values */
					
					maxValue = mPlotArea.getMaxX();
					
					// Rounding is needed because the map keys are int coordinates; for example,
					// 2.6 looks up key 3.
					tickValue = Math.rint(tickValue);
					tickPosition = mPlotArea.getX(tickValue);
					
					labelText = mTickLabelValues.get((int)tickValue);
					
					// Coordinates with no text are skipped one unit at a time.
					if (labelText == null) {
						tickValue += 1.0;
						continue;
					}
					
					/* create the new label */
					label = new MScanTextLabel(mPlotArea, labelText, posX, posY, false);
					label.setOrientation(2);
					label.setTextFont(mAxisFont);
					
					/**
					 * Center the label (horizontally) at (tick - 1 / 2 of the diagonal of the label's text rectangle) and move vetically (tick + 1 / 2 of the diagonal of the label text's rectangle)
					 * Assuming 45 deg angle of rotation (1/sqrt(2) = 0.7071)
					 */
					posX = (int) (tickPosition - label.getWidth() * 0.7071);
					posY = (int) (posY + (label.getWidth() * 0.7071 + 5.0));
					
					label.setPosX(posX);
					label.setPosY(posY);
					label.setAlpha(0.2f);
					
					tick.setLabel(label);
					tick.setTickPosition((int)tickPosition);
					
					mTickLabels.add(tick);
					
					/* keep a reasonable ammount of ticks, no less than 1 tick */
					if (exponentValue < 1.0) {
						// A step below 1 means the range is under 2 units, so only the first
						// labelled coordinate gets a tick.
						break;
					}
					
					// The next tick is at least one unit further on and clears the rotated label's
					// horizontal reach. For example, a label width of 40 reaches 28 px.
					tickValue = Math.max(tickValue + 1, mPlotArea.getValueX(tickPosition + label.getWidth() * 0.7071));
				}
			}			
		} else {
			/* vertical orientation (Oy) */
			

			exponent = (int) Math.floor(Math.log((mPlotArea.getMaxY() - mPlotArea.getMinY()) / 2.0) / Math.log(10.0));
			exponentValue = Math.pow(10.0,  exponent);
			
			tickValue = Math.ceil(mPlotArea.getMinY() / exponentValue) * exponentValue;
			maxValue  = Math.floor(mPlotArea.getMaxY() / exponentValue) * exponentValue;

			while (tickValue <= maxValue) {
				tickPosition = mPlotArea.getY(tickValue);
				
				// Vertical tick labels start at the outer end of the tick, left of the axis.
				posX = (int)mPlotArea.getX(mPlotArea.getMinX()) - mAxisTickSize;
				posY = (int) tickPosition;
				
				tick = new MScanAxisTick();
				
				if (mTickLabelValues.size() == 0) {
					if (mAxisMaxTickDigitsCheck) { /* check tick digit lengths so that we avoid displaying too long digits */
						length = 1;

						// Ticks below 1 keep length 1 and a plain label: rounded to one decimal they may read 0.
						if (Math.abs(tickValue) >= 1) {
							length = (int) (Math.abs(Math.log10(Math.abs(MathFun.toPrecision(tickValue, 1)))) + 1);
						}
						
						if (length > mAxisMaxTickDigits) {
							double man = MathFun.toPrecision(tickValue / Math.pow(10.0, length - 1), 1);
							labelText = man + "E" + (length - 1);
						} else {
							labelText = (exponent >= 0) ? String.valueOf((int) tickValue) : String.valueOf(MathFun.toPrecision(tickValue, -1 * exponent));
					 	}
					} else {
						labelText = (exponent >= 0) ? String.valueOf((int) tickValue) : String.valueOf(MathFun.toPrecision(tickValue, -1 * exponent));
					}
					
					label = new MScanTextLabel(mPlotArea, labelText, posX, posY, false);
					label.setTextFont(mAxisFont);
					
					/* position the label to the left of the tick on the axis */
					posX = (int) (posX - label.getWidth());
					posY = (int) (posY + label.getHeight() / 2.0);

					label.setPosX(posX);
					label.setPosY(posY);
					
					tick.setLabel(label);
					tick.setTickPosition((int)tickPosition);
					
					mTickLabels.add(tick);
					
					tickValue += exponentValue;
				} else {
					/* displaying label values -> y coordinates have actual text labels instead of numeric values */
					
					maxValue = mPlotArea.getMaxY();
					// Rounding is needed because the map keys are int coordinates.
					tickValue = Math.rint(tickValue);
					tickPosition = mPlotArea.getY(tickValue);
					
					labelText = mTickLabelValues.get((int)tickValue);
					
					if (labelText == null) {
						tickValue += 1.0;
						continue;
					}
					
					/* create the new label */
					label = new MScanTextLabel(mPlotArea, labelText, posX, posY, false);
					label.setTextFont(mAxisFont);
					
					/** 
					 * Position the label to the left of the tick and center it vertically on the tick (tick + half of the height)
					 */
					posX = (int) (posX - label.getWidth());
					posY = (int) (posY + (label.getHeight() / 2.0));
					
					label.setPosX(posX);
					label.setPosY(posY);
					
					tick.setLabel(label);
					tick.setTickPosition((int)tickPosition);
					
					mTickLabels.add(tick);
					
					/* keep a reasonable ammount of ticks, no less than 1 tick */
					if (exponentValue < 1.0) {
						break;
					}
					
					/* get the next tick's value, it must be at least 1 tick greater than current and last tick's label can't collide with this tick's label  */
					tickValue = Math.max(tickValue + 1, mPlotArea.getValueY(tickPosition - label.getHeight() * 0.7071));
				}
			}
		}
	}

	/**
	 * Plots the axis ticks using calculated axis tick positions, together with the attached labels
	 * 
	 * @param g2d Graphics class to use for plotting axis ticks and related labels
	 * @param axesLine Line used for plotting the axis
	 */
	protected void plotAxisTicks(Graphics2D g2d, Line2D.Double axesLine) {
		MScanTextLabel label = null;
		int position = 0;
		
		g2d.setFont(mAxisFont);
		
		// newOffset stays 0 when there are no ticks, so no resize is triggered.
		int newOffset = 0;
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) {
			for (int i = 0; i < mTickLabels.size(); i++) {
				label = mTickLabels.get(i).getLabel();
				position = mTickLabels.get(i).getTickPosition();
				
				// The room needed is label height + tick size + 10 px + axis label size, and never
				// less than the current offset. For example, 12 + 5 + 10 + 14 = 41.
				newOffset = (int) Math.max(label.getRealHeight() + mAxisTickSize + 10 + mAxisLabelSize, mAxisOffset);
				
				label.draw(g2d);
				
				axesLine.setLine(position, mPlotArea.getY(mPlotArea.getMinY()),
								 position, mPlotArea.getY(mPlotArea.getMinY()) + mAxisTickSize);
								
				g2d.draw(axesLine);
			}
		} else if (mAxisOrientation == ORIENTATION_VERTICAL){
			for (int i = 0; i < mTickLabels.size(); i++) {
				label = mTickLabels.get(i).getLabel();
				position = mTickLabels.get(i).getTickPosition();
					
				newOffset = (int) Math.max(label.getRealWidth() + mAxisTickSize + 10 + mAxisLabelSize, mAxisOffset);
				label.draw(g2d);
					
				// Ticks end 1 px left of the axis x position.
				axesLine.setLine(mPlotArea.getX(mPlotArea.getMinX()) - mAxisTickSize - 1, position,
								 mPlotArea.getX(mPlotArea.getMinX()) - 1, position);
				g2d.draw(axesLine);
			}
		}
		
		// The offset only ever grows here, so once labels fit, later draws no longer trigger the
		// size, range and plot updates.
		if (mAutoUpdate == true && newOffset > mAxisOffset) {
			mAxisOffset = newOffset;
			mPlotArea.updatePlotSize();
			mPlotArea.updateRanges();
			mPlotArea.updatePlot();
		}
	}
	
	/**
	 * Plots the grid of the plot. The grid matches the ticks of the respective axis, but it is drawn across the whole plot area 
	 * 
	 * @param g2d Graphics class to use for plotting the grid
	 * @param axesLine Line used for plotting the axis
	 */
	protected void plotGrid(Graphics2D g2d, Line2D.Double axesLine) {
		/* get the current stroke */
		BasicStroke s = (BasicStroke) g2d.getStroke();
		
		/* create a grid stroke based on the current stroke of the graphics, but dashed */
		BasicStroke ns = new BasicStroke(s.getLineWidth(), s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), new float[]{1, 5}, 0);
		// Dashes are 1 unit drawn and 5 skipped, keeping the width, cap and join of the current
		// stroke. The cast relies on draw having just set a BasicStroke.
		g2d.setStroke(ns);
		g2d.setColor(mGridColor);
		
		if (mAxisOrientation == ORIENTATION_HORIZONTAL) {		
			for (int i = 0; i < mTickLabels.size(); i++) {
				int position = mTickLabels.get(i).getTickPosition();
					
				axesLine.setLine(position, mPlotArea.getY(mPlotArea.getMinY()),
								 position, mPlotArea.getY(mPlotArea.getMaxY()));
				g2d.draw(axesLine);				
			}
		} else if (mAxisOrientation == ORIENTATION_VERTICAL){
			for (int i = 0; i < mTickLabels.size(); i++) {
				int position = mTickLabels.get(i).getTickPosition();
					
				// Grid lines span the full X range and take the same 1 px left shift as the ticks.
				axesLine.setLine(mPlotArea.getX(mPlotArea.getMinX()) - 1, position,
								 mPlotArea.getX(mPlotArea.getMaxX()) - 1, position);
				g2d.draw(axesLine);				
			}
		}
	}
}
