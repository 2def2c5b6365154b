/*
 * Receives the chosen profile indices; -1 for both signals cancel.
 */
package gui;

interface DoubleProfileChooserInternalFrameListener {

	public void profilesChoosen(String ID, int profile1Index, int profile2Index, boolean logLog);

}
