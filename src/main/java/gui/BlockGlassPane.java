package gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;

/**
 * Transparent glass pane that blocks the mouse for the window below it while it is visible. The
 * internal frames added to it are centred and stay usable.
 */
@SuppressWarnings("serial")
public class BlockGlassPane extends JPanel {

	public BlockGlassPane() {
		setOpaque(false);
		setLayout(null);
		MouseAdapter blocker = new MouseAdapter() {};
		addMouseListener(blocker);
		addMouseMotionListener(blocker);
	}

	@Override
	public Component add(Component c) {
		if (c.getWidth() == 0)
			c.setSize(c.getPreferredSize());
		c.setLocation(Math.max(0, (getWidth() - c.getWidth()) / 2), Math.max(0, (getHeight() - c.getHeight()) / 2));
		return super.add(c);
	}
}
