/*
 * Receives the Stop button press from the progress frame.
 */
package gui;

interface ProgressInternalFrameListener {
	public void stopButtonPressed();
}
