/*
 * Callback that receives each newly binned profile matrix, one row per profile.
 */
package gui;

interface ProfileScatterPlotListener {
	public void profileChanged(double[][] profiles);
}
