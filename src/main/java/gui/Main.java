package gui;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program: opens the main window on the Swing event thread.
 */
public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MenuFrame frame = new MenuFrame();
				// The close box asks first (CloseAppListener); answered No, the window stays.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				// Where no window manager maximises the frame, it still fills the screen.
				frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
				frame.setVisible(true);
			}
		});
	}
}
