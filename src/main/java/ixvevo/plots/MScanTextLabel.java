package ixvevo.plots;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.UIManager;

/**
 * A text drawn at pixel coordinates: the left end of its baseline, or for vertical text the
 * bottom end. Orientation 0 is horizontal, 1 reads bottom to top, 2 rises at 45 degrees.
 */
public class MScanTextLabel extends MScanPlottable {

	private String mText;

	private Font mFont;

	private Color mTextColor = Color.black;

	/**
	 * Opacity of the box in the background color behind the text
	 */
	private float mAlpha = 0;

	private int mOrientation = 0;

	private double mWidth, mHeight, mAscent;

	public MScanTextLabel(MScanPlotArea plotArea, String text, double x, double y, boolean b) {
		this(plotArea, text, x, y, b, Font.PLAIN);
	}

	/**
	 * @param plotArea The parent plot area to which the label belongs
	 * @param text The text of the label
	 * @param x The X pixel coordinate
	 * @param y The Y pixel coordinate
	 * @param b Whether the label has data bounds; labels are placed in pixels, so always false
	 * @param style The font style of the label
	 */
	public MScanTextLabel(MScanPlotArea plotArea, String text, double x, double y, boolean b, int style) {
		super(plotArea, 1, b);
		mText = text;
		mPosX = x;
		mPosY = y;
		setTextFont(new Font(UIManager.getFont("Panel.font").getName(), style, 12));
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public void setTextFont(Font font) {
		mFont = font;
		FontMetrics fm = mPlotArea.getFontMetrics(font);
		mWidth = fm.stringWidth(mText);
		mAscent = fm.getAscent();
		mHeight = fm.getAscent() + fm.getDescent();
	}

	public void setTextColor(Color color) {
		mTextColor = color;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public double getWidth() {
		return mWidth;
	}

	public double getHeight() {
		return mHeight;
	}

	/**
	 * Returns the width of the label on screen, after rotation
	 */
	public double getRealWidth() {
		return (mOrientation == 0) ? mWidth : (mOrientation == 1) ? mHeight : (mWidth + mHeight) * 0.7071;
	}

	/**
	 * Returns the height of the label on screen, after rotation
	 */
	public double getRealHeight() {
		return (mOrientation == 0) ? mHeight : (mOrientation == 1) ? mWidth : (mWidth + mHeight) * 0.7071;
	}

	@Override
	public void draw(Graphics2D g2d) {
		Graphics2D g = (Graphics2D) g2d.create();
		if (mOrientation == 1) {
			g.translate(mPosX + mAscent, mPosY);
			g.rotate(-Math.PI / 2);
		} else {
			g.translate(mPosX, mPosY);
			if (mOrientation == 2)
				g.rotate(-Math.PI / 4);
		}
		if (mAlpha > 0) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, mAlpha));
			g.setColor(mPlotArea.getBackground());
			g.fillRect(0, (int) -mAscent, (int) mWidth, (int) mHeight);
			g.setComposite(AlphaComposite.SrcOver);
		}
		g.setFont(mFont);
		g.setColor(mTextColor);
		g.drawString(mText, 0, 0);
		g.dispose();
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}
}
