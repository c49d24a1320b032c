package fr.valbeza.metice.recorderapplet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Records from a capture line into memory and plays the result back, each on its own thread.
 * Stopping a thread only clears its thread field; the run loop notices on its next pass and cleans
 * up. A run starts only once the previous run of its kind has ended, and playback also waits for
 * a capture that is still finishing.
 */
public class Recorder {
	private static final long serialVersionUID = 1L;
	/**
	 * Bytes requested for the playback line buffer when it is opened.
	 */
	final int bufSize = 16384; // buffer
	Capture mCapture = null;
	Playback mPlayback = null;
	AudioInputStream audioInputStream; // le flux d'entree sonore
	String errStr; // gestion des erreurs
	double duration; // duree de la piste en secondes
	double seconds; // duree ecoulee de la lecture
	Vector lines = new Vector(); // une liste de lignes audio
	// Parametres par defaut --------------------- //
	float mRate = 44100.0f;
	/**
	 * With these defaults a frame is (16 / 8) * 2 = 4 bytes, and 44100 frames make one second.
	 */
	int mSampleSize = 16;
	boolean mBigEndian = true;
	int mChannels = 2;

	// ------------------------------------------- //
	
	MagnetoGUI mGUI = null;

	
	public Recorder() {
		mCapture = new Capture();
		mPlayback = new Playback();
	}

	public void SetGUI(MagnetoGUI aGUI)
	{
		mGUI = aGUI;
	}
	
	public void open() {
	}

	// Ferme la session
	public void close() {
		if (mPlayback.thread != null)
			mPlayback.stop();
		if (mCapture.thread != null)
			mCapture.stop();
	}

	public void StartPlaying() {
		mPlayback.start();
	}

	public void StopPlaying() {
		mPlayback.stop();
	}

	public void StartRecording() {
		mCapture.start();
	}

	public void StopRecording() {
		lines.removeAllElements();
		mCapture.stop();
	}

	/**
	 * Acts on capture if it is running, otherwise on playback. Only the line is stopped; the
	 * thread stays alive, so Resume restarts the same line.
	 */
	public void Pause() {
		if (mCapture.thread != null)
			mCapture.line.stop();
		else if (mPlayback.thread != null)
			mPlayback.line.stop();
	}

	public void Resume() {
		if (mCapture.thread != null)
			mCapture.line.start();
		else if (mPlayback.thread != null)
			mPlayback.line.start();
	}

	// ------------------------------------------
	// ------------ CLASSES INTERNES ------------ //
	// ------------------------------------------

	public class Playback implements Runnable {
		SourceDataLine line; // la ligne audio sur laquelle s'execute la lecture
		Thread thread;

		public void start() {
			errStr = null;
			thread = new Thread(this);
			thread.setName("Playback");
			thread.start();
		}

		public void stop() {
			thread = null;
		}

		/**
		 * Clearing thread before notifying the GUI means the GUI is reset only once: the final
		 * shutDown(null) then finds thread null and skips it, as does a run the user has stopped.
		 */
		private void shutDown(String message) {
			errStr = message; // msg d'erreur
			if (message != null)
				System.err.println(errStr);
			if (thread == Thread.currentThread()) {
				thread = null;
				mGUI.guiStopPlaying();
			}
		}

		public synchronized void run() {
			synchronized (mCapture) { // waits for a capture that is still building its stream
			}
			// Pointeur sur le stream audio
			if (audioInputStream == null) {
				shutDown("Pas de son \u00e0 jouer"); // renseigne le message d'erreur
				return; // fin de la fonction run
			}
			// Initialisation du pointeur sur 0
			try {
				// Rewinds the in-memory recording so each play starts from the beginning.
				audioInputStream.reset();
			} catch (Exception e) {
				shutDown("Impossible de réinitialiser le son" + "\n" + e);
				return;
			}

			// Creation normalisee du format audio
			AudioFormat lAudioFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, mRate, mSampleSize, mChannels,
					((mSampleSize / 8) * mChannels), mRate, mBigEndian);

			// Creation de la reference sur le flux audio 'normalise'
			AudioInputStream playbackInputStream = AudioSystem
					.getAudioInputStream(lAudioFormat, audioInputStream);
			if (playbackInputStream == null) {
				shutDown("Impossible de convertir le son au format "
						+ audioInputStream + " to format " + lAudioFormat);
				return;
			}

			// Creation des informations sur la ligne audio
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, lAudioFormat);

			if (!AudioSystem.isLineSupported(info)) // Format non supporté ?
			{
				shutDown("Format audio non supporté");
				return;
			}

			// Récupération de la ligne audio
			try {
				line = (SourceDataLine) AudioSystem.getLine(info);
			} catch (LineUnavailableException e) {
				shutDown("Impossible de recupérer la ligne : " + e);
				return;
			}

			// Ouverture de la ligne audio
			try {
				line.open(lAudioFormat, bufSize);
			} catch (LineUnavailableException e) {
				shutDown("Impossible d'ouvrir la ligne :" + e);
				return;
			}

			int frameSizeInBytes = lAudioFormat.getFrameSize();
			// With the 16384 bytes requested at open: 16384 / 8 = 2048 frames, times 4 bytes,
			// gives 8192-byte chunks.
			int bufferLengthInFrames = line.getBufferSize() / 8;
			int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
			byte[] data = new byte[bufferLengthInBytes];
			int numBytesRead = 0;

			line.start(); // lecture

			while (thread == Thread.currentThread()) {
				try {
					if ((numBytesRead = playbackInputStream.read(data)) == -1)
						break;
					int numBytesRemaining = numBytesRead;
					while (numBytesRemaining > 0 && thread == Thread.currentThread()) {
						numBytesRemaining -= line.write(data,
								numBytesRead - numBytesRemaining, numBytesRemaining);
					}
				} catch (Exception e) {
					shutDown("Error during playback: " + e);
					break;
				}
			}

			// Only on a natural end of stream, drain lets queued audio finish. After a user stop
			// it is skipped, so playback halts at once.
			if (thread == Thread.currentThread())
				line.drain();

			line.stop();
			line.close();
			line = null;
			// At end of stream thread is still set, so this clears it and resets the GUI. After a
			// user stop or an error it does nothing further.
			shutDown(null);
		} // run
	}

	// ------------------------------------------------- //

	class Capture implements Runnable {
		TargetDataLine line;
		Thread thread;

		public void start() {
			errStr = null;
			thread = new Thread(this);
			thread.setName("Capture");
			thread.start();
		}

		public void stop() {
			thread = null;
		}

		/**
		 * Unlike Playback, thread is cleared only when there is a message, and only then is the
		 * GUI notified.
		 */
		private void shutDown(String message) {
			errStr = message;
			if ((message != null) && (thread == Thread.currentThread())) {
				thread = null;
				System.err.println(errStr);
				mGUI.guiStopRecording();
			}
		}

		public synchronized void run() {
			duration = 0;
			// Cleared so no earlier recording can be played while capture runs.
			audioInputStream = null;

			// Creation normalisee du format audio
			AudioFormat lAudioFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, mRate, mSampleSize, mChannels,
					((mSampleSize / 8) * mChannels), mRate, mBigEndian);

			// Creation des informations sur la ligne audio
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, lAudioFormat);
			if (!AudioSystem.isLineSupported(info)) {
				shutDown("Format audio " + info + " non supportée.");
				return;
			}

			try {
				line = (TargetDataLine) AudioSystem.getLine(info);
				line.open(lAudioFormat, line.getBufferSize());
			} catch (LineUnavailableException ex) {
				shutDown("Impossible d'ouvrir la ligne: " + ex);
				return;
			} catch (SecurityException ex) {
				shutDown(ex.toString());
				StartMagneto.showInfoDialog();
				return;
			} catch (Exception ex) {
				shutDown(ex.toString());
				return;
			}

			// Creation du buffer
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int frameSizeInBytes = lAudioFormat.getFrameSize();
			// Same chunk arithmetic as playback, applied to the line's default buffer size.
			int bufferLengthInFrames = line.getBufferSize() / 8;
			int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
			byte[] data = new byte[bufferLengthInBytes];
			int numBytesRead;

			line.start(); // capture

			// --------------------( Boucle principale )------------------ //
			while (thread == Thread.currentThread()) {
				// thread is checked only between reads, so a stop takes effect after the current
				// chunk.
				if ((numBytesRead = line.read(data, 0, bufferLengthInBytes)) == -1) {
					break;
				}
				out.write(data, 0, numBytesRead);
			}
			// ---------------------------------------------------------- //

			line.stop();
			line.close();
			line = null;

			try {
				out.flush();
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			byte audioBytes[] = out.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(audioBytes);
			// The frame count is bytes / frame size, e.g. 352800 / 4 = 88200 frames.
			audioInputStream = new AudioInputStream(bais, lAudioFormat,
					audioBytes.length / frameSizeInBytes);

			// Multiplying before dividing keeps millisecond precision: 88200 * 1000 / 44100 = 2000
			// ms, so duration is 2.0 s.
			long milliseconds = (long) ((audioInputStream.getFrameLength() * 1000) / lAudioFormat
					.getFrameRate());
			duration = milliseconds / 1000.0;

			try {
				// Leaves the new stream at its start, ready for Playback.
				audioInputStream.reset();
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
	}

}
