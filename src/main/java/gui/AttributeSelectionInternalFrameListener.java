/*
 * Callback that receives the id of the attribute chosen with OK.
 */
package gui;

interface AttributeSelectionInternalFrameListener {

	public void attributeSelected(String attributeId);

}
