/*
 * Shows one checkbox per result in the settings and a "common"/"sum" radio pair, then reports the
 * user's choice to the listener. Show collects the indices of the checked boxes in list order,
 * reads the radio group's action command and calls tablesChoosen with the table ID. Cancel calls
 * tablesChoosen with a null selection and false. Both buttons then hide and dispose the frame.
 * Toggling any checkbox enables or disables the radio buttons to match that box's new state.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import settings.ExperimentSettings;

/**
 * Dialog that allows the user to choose which profile should be shown on the displayed table.
 */
public class TableChooserInternalFrame extends JInternalFrame implements ActionListener {

    private ExperimentSettings settings;
    private String ID;
    private ArrayList<JCheckBox> checkBoxes;
    private ButtonGroup radioGroup;
    private TableChooserInternalFrameListener listener;

    /**
     * Creates new table chooser dialog.
     * @param parent the parent frame (ExperimentDesktop).
     * @param title the title of the dialog.
     * @param _settings the experiment for which results are to be displayed.
     * @param _ID the table id.
     * @param _listener the listener that will be notified when the choosing is done.
     */
    public TableChooserInternalFrame(ExperimentDesktop parent, String title, ExperimentSettings _settings, String _ID, TableChooserInternalFrameListener _listener) {
        // The frame is not resizable, closable, maximizable or iconifiable, so Show and Cancel are
        // its only built-in ways to close.
        super(title, false, false, false, false);
        settings = _settings;
        ID = _ID;
        listener = _listener;
        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        // Box i stands for settings.getResults().get(i), so the indices passed to the listener are
        // positions in that results list.
        checkBoxes = new ArrayList<JCheckBox>(settings.getResults().size());
        c.gridx = 0;
        selectionPanel.add(new JLabel("Profiles:"), c);
        c.gridy++;
        for (int i = 0; i < settings.getResults().size(); i++) {
            c.gridx = 0;
            JCheckBox cb = new JCheckBox(settings.getResults().get(i).getName());
            cb.addActionListener(this);
            checkBoxes.add(cb);
            selectionPanel.add(cb, c);
            c.gridy++;
        }


        // The same constraints object is reused for the content pane, so gridx, gridy and insets
        // are reset before the first component is added there.
        getContentPane().setLayout(new GridBagLayout());
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(new JLabel("Select profiles:"), c);
        c.gridy++;
        c.gridwidth = 3;
        getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);
        c.gridy++;
        JScrollPane scrollPane = new JScrollPane(selectionPanel);
        // The height is the smaller of two thirds of the parent's height and the list's preferred
        // height. For example, a 900-pixel parent caps it at 600, so a 400-pixel list is shown
        // whole while a 1000-pixel list scrolls.
        scrollPane.setPreferredSize(new Dimension(0, Math.min(parent.getHeight() * 2 / 3, (int) selectionPanel.getPreferredSize().getHeight())));
        getContentPane().add(scrollPane, c);
        c.gridy++;
        getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);
        c.gridy++;

        JPanel panel = new JPanel();
        radioGroup = new ButtonGroup();
        JRadioButton commonButton = new JRadioButton("common");
        commonButton.setActionCommand("common");
        // With one button preselected, the group always has a selection, so the Show handler can
        // read its action command.
        commonButton.setSelected(true);
        radioGroup.add(commonButton);
        panel.add(commonButton, c);

        JRadioButton sumButton = new JRadioButton("sum");
        sumButton.setActionCommand("sum");
        radioGroup.add(sumButton);
        panel.add(sumButton, c);
        getContentPane().add(panel, c);

        c.gridy++;
        getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), c);


        JButton okButton = new JButton("Show");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ArrayList<Integer> selected = new ArrayList<Integer>();
                // Indices are added in ascending order, and the list is empty if no box is
                // checked.
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isSelected()) {
                        selected.add(i);
                    }
                }
                boolean common = false;
                // Any selection other than "common" (here only "sum") leaves common false.
                if (radioGroup.getSelection().getActionCommand().equals("common")) {
                    common = true;
                }
                listener.tablesChoosen(ID, selected, common);
                hide();
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                listener.tablesChoosen(ID, null, false);
                hide();
                dispose();
            }
        });
        c.gridy++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Show takes Cancel's preferred size so both buttons look the same size.
        okButton.setPreferredSize(cancelButton.getPreferredSize());
        getContentPane().add(okButton, c);
        // Show sits in column 0 and Cancel in column 2, so the two buttons appear at opposite ends
        // of the row.
        c.gridx = 2;
        getContentPane().add(cancelButton, c);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This cast holds because the constructor registers this listener only on the profile
        // checkboxes.
        JCheckBox cb = (JCheckBox) e.getSource();
        Enumeration<AbstractButton> en = radioGroup.getElements();
        // Only the box just clicked is consulted, not the others. For example, checking two boxes
        // and then unchecking one disables the radio buttons even though one box is still checked.
        if (cb.isSelected()) {

            while (en.hasMoreElements()) {
                en.nextElement().setEnabled(true);
            }
        } else {
            while (en.hasMoreElements()) {
                en.nextElement().setEnabled(false);
            }
        }
    }
}
