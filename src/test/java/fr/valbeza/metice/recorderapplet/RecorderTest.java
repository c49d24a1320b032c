/*
 * Drives a Recorder through the panel's play and record buttons, as a user would, and checks both
 * the button states and the recorder's own fields. Each test starts from a fresh panel joined to a
 * fresh recorder, and recordASecond makes the recording that several tests need. Capture and
 * playback run on threads named Capture and Playback, so the tests poll with waitFor or wait with
 * joinThreads before checking results.
 */
package fr.valbeza.metice.recorderapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.sound.sampled.DataLine;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

/**
 * Records from and plays to the sound-card stand-in (stubs/sound-card) through the panel's own
 * buttons, with the panel and the recorder joined as MagnetoGUI.main joins them.
 */
public class RecorderTest {
	private Recorder recorder;
	private JButton play;
	private JButton record;

	@Before
	public void joinPanelAndRecorder() {
		MagnetoGUI gui = new MagnetoGUI(100, 40);
		recorder = new Recorder();
		gui.setRecorder(recorder);
		play = button(gui, 0);
		record = button(gui, 1);
	}

	/**
	 * The buttons sit in the panel's first child component: index 0 is play, index 1 is record.
	 */
	static JButton button(MagnetoGUI aGUI, int index) {
		return (JButton) ((JPanel) aGUI.getComponent(0)).getComponent(index);
	}

	/**
	 * Polls the condition every 10 ms and fails the test once 10 seconds pass without it holding.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Waits until no thread of that name is left. */
	static void joinThreads(String name) throws InterruptedException {
		// Joins each live thread with that name for up to 10 seconds; if none exists it returns at
		// once, so it also passes when the thread has already ended.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name)) {
				thread.join(10000);
				assertFalse(name + " thread still runs", thread.isAlive());
			}
		}
	}

	private void recordASecond() throws InterruptedException {
		record.doClick();
		assertEquals("Stop", record.getToolTipText());
		assertFalse(play.isEnabled());
		Thread.sleep(1000);
		record.doClick();
		assertEquals("Enregistrer", record.getToolTipText());
		assertTrue(play.isEnabled());
		joinThreads("Capture");
	}

	@Test
	public void recordBuildsTheStreamOfWhatTheMicrophoneGave() throws Exception {
		recordASecond();
		long frames = recorder.audioInputStream.getFrameLength();
		byte[] bytes = recorder.audioInputStream.readAllBytes();
		// Each frame is 4 bytes, so the byte count divided by 4 must equal the reported frame
		// length.
		assertEquals(bytes.length / 4, frames);
		// At 44100 frames per second one second gives about 44100 frames; only more than half of
		// that is demanded, to allow for thread start-up.
		assertTrue("about a second recorded: " + frames, frames > 22050);
		// Duration is in seconds: 44100 frames gives 1.0.
		assertEquals(frames / 44100.0, recorder.duration, 0.001);
		// The recording counts as silent only if every byte is zero.
		boolean silent = true;
		for (byte b : bytes)
			silent &= b == 0;
		assertFalse("recording is silent", silent);
	}

	@Test
	public void playToTheEndResetsThePanelAndPlaysAgainFromTheStart() throws Exception {
		recordASecond();
		// The second run checks that playback starts again from the beginning rather than from
		// where the first run ended.
		for (int i = 0; i < 2; i++) {
			long start = System.currentTimeMillis();
			play.doClick();
			assertEquals("Stop", play.getToolTipText());
			assertFalse(record.isEnabled());
			waitFor("the end of playback", () -> play.getToolTipText().equals("Jouer"));
			assertTrue(record.isEnabled());
			long elapsed = System.currentTimeMillis() - start;
			// Duration is in seconds, so duration times 500 is half of it in milliseconds, e.g.
			// 500 ms for a 1.0 s recording.
			assertTrue("played for " + elapsed + " ms", elapsed > recorder.duration * 500);
		}
		assertEquals(null, recorder.errStr);
	}

	@Test
	public void stopPlaybackMakesThePanelIdleAtOnce() throws Exception {
		recordASecond();
		play.doClick();
		// Stop is clicked only once the playback line exists, so it stops a running playback
		// rather than one still opening.
		waitFor("playback", () -> recorder.mPlayback.line != null);
		play.doClick();
		assertEquals("Jouer", play.getToolTipText());
		assertTrue(record.isEnabled());
		joinThreads("Playback");
	}

	private void pauseAndResume(Supplier<DataLine> line) throws InterruptedException {
		// The line is read through a supplier because the worker thread sets the recorder's field
		// after the click returns.
		waitFor("the line to run", () -> line.get() != null && line.get().isRunning());
		recorder.Pause();
		assertFalse(line.get().isRunning());
		recorder.Resume();
		waitFor("the line to run again", () -> line.get().isRunning());
	}

	@Test
	public void pauseAndResumeStopAndRestartTheRunningLine() throws Exception {
		record.doClick();
		pauseAndResume(() -> recorder.mCapture.line);
		record.doClick();
		joinThreads("Capture");

		play.doClick();
		pauseAndResume(() -> recorder.mPlayback.line);
		play.doClick();
		joinThreads("Playback");
	}

	@Test
	public void playWithNothingRecordedGoesBackToIdle() throws Exception {
		// Play is disabled until something has been recorded, so it is enabled by hand to reach
		// the nothing-to-play path.
		play.setEnabled(true);
		play.doClick();
		joinThreads("Playback");
		assertEquals("Jouer", play.getToolTipText());
		assertTrue(record.isEnabled());
		assertEquals("Pas de son à jouer", recorder.errStr);
	}
}
