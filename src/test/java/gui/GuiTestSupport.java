package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the program as a user does: menus, tree clicks, dialogs and file choosers.
 */
public class GuiTestSupport {

	static final long TIMEOUT = 20000;

	/** Runs on the event thread and waits for the result. */
	static <T> T onEdt(final Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Runs on the event thread without waiting, for actions that open modal dialogs. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Waits until the condition holds on the event thread. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(onEdt(condition)))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type));
		}
		if (root instanceof JMenu)
			for (Component c : ((JMenu) root).getMenuComponents()) {
				if (type.isInstance(c))
					found.add(type.cast(c));
				if (c instanceof Container)
					found.addAll(findAll((Container) c, type));
			}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		List<T> all = findAll(root, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : findAll(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Clicks a button later on the event thread. */
	static void click(final AbstractButton b) {
		if (b == null)
			throw new AssertionError("no such button");
		later(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	/** Waits for a showing modal dialog and returns it. */
	static JDialog dialog() throws Exception {
		final AtomicReference<JDialog> d = new AtomicReference<JDialog>();
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						d.set((JDialog) w);
						return true;
					}
				return false;
			}
		});
		return d.get();
	}

	/** Returns the message of the dialog's option pane. */
	static String message(JDialog d) throws Exception {
		JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	/** Waits for a dialog, returns its message and presses the named button. */
	static String answer(String buttonText) throws Exception {
		JDialog d = dialog();
		String message = message(d);
		click(button(d.getContentPane(), buttonText));
		waitGone(d);
		return message;
	}

	/** Waits for an input dialog, types the text and presses OK. */
	static void input(final String text) throws Exception {
		final JDialog d = dialog();
		onEdt(new Callable<Void>() {
			public Void call() {
				find(d.getContentPane(), JTextField.class).setText(text);
				return null;
			}
		});
		click(button(d.getContentPane(), "OK"));
		waitGone(d);
	}

	/** Waits for a file chooser dialog and approves the given files. */
	static void choose(final File... files) throws Exception {
		final JDialog d = dialog();
		onEdt(new Callable<Void>() {
			public Void call() {
				JFileChooser chooser = find(d.getContentPane(), JFileChooser.class);
				if (chooser.isMultiSelectionEnabled())
					chooser.setSelectedFiles(files);
				chooser.setSelectedFile(files[0]);
				chooser.approveSelection();
				return null;
			}
		});
		waitGone(d);
	}

	static void waitGone(final Window w) throws Exception {
		waitFor("dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				return !w.isShowing();
			}
		});
	}

	/** Starts the program as gui.Main does, with the given home folder. */
	static MenuFrame start(File home) throws Exception {
		System.setProperty("user.home", home.getAbsolutePath());
		Main.main(new String[0]);
		if (!new File(home, ".chipseq_settings.xml").exists())
			answer("OK");
		final AtomicReference<MenuFrame> frame = new AtomicReference<MenuFrame>();
		waitFor("main window", new Callable<Boolean>() {
			public Boolean call() {
				for (Frame f : Frame.getFrames())
					if (f instanceof MenuFrame && f.isShowing()) {
						frame.set((MenuFrame) f);
						return true;
					}
				return false;
			}
		});
		return frame.get();
	}

	/** Closes every window, so the next test starts afresh. */
	static void closeAll() throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				for (Window w : Window.getWindows())
					w.dispose();
				return null;
			}
		});
	}

	/** Clicks a menu bar item by its menu and item texts. */
	static void menu(MenuFrame f, String menuText, String itemText) throws Exception {
		JMenuItem item = null;
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			if (m.getText().equals(menuText))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && itemText.equals(((JMenuItem) c).getText()))
						item = (JMenuItem) c;
		}
		click(item);
	}

	static JTree tree(MenuFrame f) {
		return find(f.getContentPane(), JTree.class);
	}

	/** Finds a tree node by the labels on its path below the hidden root. */
	static TreePath path(final JTree tree, final String... labels) throws Exception {
		return onEdt(new Callable<TreePath>() {
			public TreePath call() {
				TreeNode node = (TreeNode) tree.getModel().getRoot();
				for (String label : labels) {
					TreeNode next = null;
					for (int i = 0; i < node.getChildCount(); i++)
						if (node.getChildAt(i).toString().equals(label))
							next = node.getChildAt(i);
					if (next == null)
						return null;
					node = next;
				}
				return new TreePath(((DefaultMutableTreeNode) node).getPath());
			}
		});
	}

	/** Clicks a tree node with the left button, once or twice, or with the right button. */
	static void clickNode(final JTree tree, final boolean right, final int clicks, final String... labels) throws Exception {
		final TreePath p = path(tree, labels);
		if (p == null)
			throw new AssertionError("no node " + java.util.Arrays.toString(labels));
		java.awt.Rectangle r = onEdt(new Callable<java.awt.Rectangle>() {
			public java.awt.Rectangle call() {
				tree.expandPath(p.getParentPath());
				tree.scrollPathToVisible(p);
				return tree.getPathBounds(p);
			}
		});
		mouse(tree, r.x + 5, r.y + r.height / 2, right, clicks);
	}

	/** Presses, releases and clicks a mouse button on the component, once or more. */
	static void mouse(final Component c, final int x, final int y, final boolean right, final int clicks) {
		later(new Runnable() {
			public void run() {
				int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
				int mask = right ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
				for (int n = 1; n <= clicks; n++) {
					long t = System.currentTimeMillis();
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, mask, x, y, n, right, button));
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, n, false, button));
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, n, false, button));
				}
			}
		});
	}

	/** Returns the texts of the items of the popup menu now showing. */
	static List<String> popupItems() throws Exception {
		final List<String> items = new ArrayList<String>();
		waitFor("popup menu", new Callable<Boolean>() {
			public Boolean call() {
				items.clear();
				for (MenuElement e : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
					if (e instanceof JPopupMenu && ((JPopupMenu) e).isShowing())
						for (Component c : ((JPopupMenu) e).getComponents())
							if (c instanceof JMenuItem)
								items.add(((JMenuItem) c).getText());
				return !items.isEmpty();
			}
		});
		return items;
	}

	/** Closes the popup menu now showing. */
	static void closePopup() throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
				return null;
			}
		});
	}

	/** Clicks an item of the popup menu now showing. */
	static void popupClick(final String text) throws Exception {
		popupItems();
		onEdt(new Callable<Void>() {
			public Void call() {
				for (MenuElement e : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
					if (e instanceof JPopupMenu)
						for (JMenuItem c : findAll((JPopupMenu) e, JMenuItem.class))
							if (text.equals(c.getText())) {
								javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
								click(c);
								return null;
							}
				throw new AssertionError("no popup item " + text);
			}
		});
	}

	/** Waits for a showing internal frame with the given title. */
	static JInternalFrame internalFrame(final MenuFrame f, final String title) throws Exception {
		final AtomicReference<JInternalFrame> found = new AtomicReference<JInternalFrame>();
		waitFor("internal frame " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (JInternalFrame i : findAll(f.getRootPane(), JInternalFrame.class))
					if (i.isShowing() && title.equals(i.getTitle())) {
						found.set(i);
						return true;
					}
				return false;
			}
		});
		return found.get();
	}

	static String text(Container root) {
		JTextComponent t = find(root, JTextComponent.class);
		return t == null ? null : t.getText();
	}

	static File tempDir() throws IOException {
		return Files.createTempDirectory("chip").toFile();
	}
}
