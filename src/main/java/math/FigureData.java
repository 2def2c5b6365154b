package math;

import java.util.ArrayList;

/**
 * The profile figure of one result: the histogram read from its figure file, kept once read.
 */
public class FigureData {
	private ArrayList<Double> histogram = null;

	/**
	 * Returns the histogram, or null until it is set.
	 */
	public ArrayList<Double> getHistogram() {
		return histogram;
	}

	public void setHistogram(ArrayList<Double> histogram) {
		this.histogram = histogram;
	}

	@Override
	public String toString() {
		return "profile";
	}
}
