/*
 * Checks that init installs the recorder panel as the content pane, that a record-then-stop round
 * enables play, and that a second init keeps the same panel.
 */
package fr.valbeza.metice.recorderapplet;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.Test;

public class RecorderAppletTest {
	@Test
	public void initSetsTheRecorderPanelOnce() throws Exception {
		RecorderApplet applet = new RecorderApplet();
		applet.init();
		MagnetoGUI gui = (MagnetoGUI) applet.getContentPane();
		JButton record = RecorderTest.button(gui, 1);
		record.doClick();
		record.doClick();
		assertTrue(RecorderTest.button(gui, 0).isEnabled());
		// Waits for the capture thread to end before the second init.
		RecorderTest.joinThreads("Capture");
		applet.init();
		assertSame(gui, applet.getContentPane());
	}
}
