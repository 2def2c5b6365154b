/*
 * Shows text in a modal, read-only dialog centred on its parent. Because setVisible is called
 * inside the constructor, construction blocks until the user closes the dialog. The height is
 * doubled after packing.
 */
package gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class ExceptionDialog extends JDialog {
	public ExceptionDialog(JFrame parent, String text) {
		super(parent, true);
		setTitle("Something went wrong!");

		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setText("\n" + text + "\n");

		getContentPane().add(textArea);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setSize(getWidth(), getHeight() * 2);
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
