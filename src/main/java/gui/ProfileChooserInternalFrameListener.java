/*
 * Callback through which the profile chooser reports the user's choice or a cancel.
 */
package gui;

import java.util.ArrayList;

interface ProfileChooserInternalFrameListener {
	
	public void profilesChoosen(String ID, ArrayList<Integer> selected,
			int selectedSample);

	public void profilesSumChoosen(String ID,
			ArrayList<Integer> selected);
	
}
