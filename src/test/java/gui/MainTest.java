/*
 * Starts the program with a fresh temporary folder as its home and checks the main window it
 * opens: the title, a close operation that does nothing by default, a size above 100 pixels each
 * way, and the exact item texts of the first three menus.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

public class MainTest {

	@After
	public void tearDown() throws Exception {
		GuiTestSupport.closeAll();
	}

	@Test
	public void startShowsMainWindowWithMenus() throws Exception {
		MenuFrame f = GuiTestSupport.start(GuiTestSupport.tempDir());
		assertEquals(MenuFrame.APP_NAME, f.getTitle());
		assertEquals(JFrame.DO_NOTHING_ON_CLOSE, f.getDefaultCloseOperation());
		assertTrue(f.getWidth() > 100 && f.getHeight() > 100);
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			StringBuilder s = new StringBuilder(m.getText() + ":");
			// JMenu.getItem returns null for separators, so they are skipped, and each kept text
			// is followed by a comma, as in the expected strings below.
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j) != null)
					s.append(m.getItem(j).getText()).append(",");
			menus.add(s.toString());
		}
		assertEquals("File:Add new working set,Open working set,Create new assignments file,Exit,", menus.get(0));
		assertEquals("Tools:Show common loci profile,Show common loci table,Show common loci histogram,"
				+ "Show common positions histogram,Show XY loci plot,", menus.get(1));
		assertEquals("Help:About,", menus.get(2));
	}
}
