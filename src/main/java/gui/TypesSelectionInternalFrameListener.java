package gui;

import java.util.ArrayList;

/**
 * Listener notified of the selected types
 */
interface TypesSelectionInternalFrameListener 
{
	/**
	 * Receives the ticked attribute names in sorted display order. The list may be empty.
	 */
	void attributeSelected(ArrayList<String> selected);	
}
