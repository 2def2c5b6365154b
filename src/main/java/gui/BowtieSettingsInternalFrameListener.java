/*
 * Callback called when the Bowtie frame is hidden, by Cancel or after a run.
 */
package gui;

interface BowtieSettingsInternalFrameListener {

	public void frameClosed();
}
