package gui;

import java.util.ArrayList;

/**
 * Listens for the tables chosen in the table chooser.
 * @see TableChooserInternalFrame.
 */
interface TableChooserInternalFrameListener {

    /**
     * Notifies that the choice of tables has been made.
     * @param ID table id.
     * @param selected selected table ids.
     * @param common true if common table should be created, false if the sum table should be created.
     */
    public void tablesChoosen(String ID, ArrayList<Integer> selected, boolean common);
}
