/*
 * Checks that launching the standalone entry point shows a frame whose first content component is
 * the recorder panel, idle, with play disabled, record enabled and both tooltips in their idle
 * wording.
 */
package fr.valbeza.metice.recorderapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

public class MagnetoGUITest {
	@Test
	public void mainShowsThePanelReadyToRecord() {
		MagnetoGUI.main(new String[0]);
		JFrame frame = null;
		for (Frame shown : Frame.getFrames())
			if (shown.isVisible() && shown instanceof JFrame)
				frame = (JFrame) shown;
		assertNotNull("no frame shown", frame);
		MagnetoGUI gui = (MagnetoGUI) frame.getContentPane().getComponent(0);
		JButton play = RecorderTest.button(gui, 0);
		JButton record = RecorderTest.button(gui, 1);
		assertFalse(play.isEnabled());
		assertTrue(record.isEnabled());
		assertEquals("Jouer", play.getToolTipText());
		assertEquals("Enregistrer", record.getToolTipText());
		// Disposing the frame keeps it from counting as visible in later scans of Frame.getFrames.
		frame.dispose();
	}
}
