/*
 * Callback that reports the histogram choice made in the chooser frame.
 */
package gui;

import java.util.ArrayList;

interface HistogramChooserInternalFrameListener
{
	void histogramsChoosen(String id, ArrayList<Integer> selected, boolean scale, boolean setMinMax, int rangeMin, int rangeMax);
}
