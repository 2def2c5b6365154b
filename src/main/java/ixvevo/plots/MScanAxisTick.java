package ixvevo.plots;

/**
 * One tick of an axis: its label and its pixel position along the axis.
 */
public class MScanAxisTick {

	private MScanTextLabel mLabel = null;

	private int mTickPosition = 0;

	public MScanTextLabel getLabel() {
		return mLabel;
	}

	public void setLabel(MScanTextLabel label) {
		mLabel = label;
	}

	public int getTickPosition() {
		return mTickPosition;
	}

	public void setTickPosition(int tickPosition) {
		mTickPosition = tickPosition;
	}
}
