package fr.valbeza.metice.recorderapplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *         Le panneau contenant toutes les GUI necessaires a l'enregistrement
 *         d'un son.
 */

public class MagnetoGUI extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
	private JButton jBtnPlay = null;
	private JButton jBtnRecord = null;
	private Recorder mRecorder = null;
	/**
	 * Button state is read back from the tooltip text, so these labels must stay distinct from
	 * each other ignoring case, and should not change once the buttons exist.
	 */
	public static String sLblStartPlaying = "Jouer";
	public static String sLblStop = "Stop";
	public static String sLblResume = "Reprendre";
	public static String sLblStartRecording = "Enregistrer";
	private ImageIcon mIconPlay = null;
	private ImageIcon mIconStop = null;
	private ImageIcon mIconRecord = null;

	/**
	 * This method initializes
	 *
	 */
	public MagnetoGUI(int aWidth, int aHeight) {
		super();
		initialize(aWidth, aHeight); // appel a la methode initialize()
	}

	/**
	 * This method initializes this
	 */
	private void initialize(int aWidth, int aHeight) {
		mIconPlay = new ImageIcon(this.getClass().getResource("/images/play.png"));
		mIconStop = new ImageIcon(this.getClass().getResource("/images/stop.png"));
		mIconRecord = new ImageIcon(this.getClass().getResource("/images/record.png"));
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(1);
		this.setLayout(gridLayout);
		this.setSize(new Dimension(aWidth, aHeight));
		// Creates both buttons, so it must come before jBtnPlay is disabled below. Play starts
		// disabled because nothing has been recorded yet.
		this.add(getJPanel(), null);
		
		// desactive le bouton play
		jBtnPlay.setEnabled(false);
	}

	/**
	 * Must be called before any button is clicked, since the handlers use mRecorder without a null
	 * check. It also hands this panel to the recorder so playback can reset the buttons when it
	 * ends.
	 */
	public final void setRecorder(Recorder aRecorder){
		mRecorder = aRecorder;
		mRecorder.SetGUI(this);
	}
	
	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJBtnPlay(), gridBagConstraints);
			jPanel.add(getJBtnRecord(), gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * Restores the idle state after playback. It is called by the play button and also from the
	 * Playback thread when the stream ends or fails.
	 */
	public final void guiStopPlaying(){
		jBtnRecord.setEnabled(true);
		
		// remet le bouton de lecture dans son etat initial
		jBtnPlay.setToolTipText(sLblStartPlaying);
		jBtnPlay.setIcon(mIconPlay);
	}

	/**
	 * Puts the record button back in its idle state. It is called by the record button on Stop and
	 * also from the Capture thread when a capture fails to start; Play then stays disabled, as
	 * nothing was recorded.
	 */
	public final void guiStopRecording(){
		jBtnRecord.setToolTipText(sLblStartRecording);
		jBtnRecord.setIcon(mIconRecord);
	}
	/**
	 * This method initializes jBtnPlay
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnPlay() {
		if (jBtnPlay == null) {
			jBtnPlay = new JButton();
			jBtnPlay.setIcon(mIconPlay);
			jBtnPlay.setToolTipText(sLblStartPlaying);
			jBtnPlay.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed() Play");
					// The tooltip doubles as state: the start label means idle, and anything else
					// means playing.
					if (jBtnPlay.getToolTipText()
							.equalsIgnoreCase(sLblStartPlaying)) // lance la
																	// lecture
					{
						// Recording is blocked while playback runs.
						jBtnRecord.setEnabled(false);
						
						// change le bouton de lecture
						jBtnPlay.setToolTipText(sLblStop);
						jBtnPlay.setIcon(mIconStop);
						// Started last, so a Playback thread that ends at once resets the
						// panel after it is set to playing, not before.
						mRecorder.StartPlaying();
					} else {
						
						mRecorder.StopPlaying();
						guiStopPlaying();
					}
				}
			});
		}
		return jBtnPlay;
	}

	/**
	 * This method initializes jBtnRecord
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnRecord() {
		if (jBtnRecord == null) {
			jBtnRecord = new JButton();
			jBtnRecord.setIcon(mIconRecord);
			jBtnRecord.setToolTipText(sLblStartRecording);
			jBtnRecord.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed() Record");
					// Same tooltip-as-state scheme as the play button.
					if (jBtnRecord.getToolTipText()
							.equalsIgnoreCase(sLblStartRecording)) // lance
																	// l'enregistrement
					{
						// desactive le bouton de lecture
						jBtnPlay.setEnabled(false);

						// change le bouton d'enregistrement
						jBtnRecord.setToolTipText(sLblStop);
						jBtnRecord.setIcon(mIconStop);
						// Started last, as for playback, so a capture that fails at once puts the
						// button back after it is set to Stop, not before.
						mRecorder.StartRecording();
					} else {
						// This only signals the capture thread; the recorded stream is built after
						// its loop exits, and playback waits for that.
						mRecorder.StopRecording();
						
						// active le bouton de lecture
						jBtnPlay.setEnabled(true);

						// remet le bouton d'enregistrement dans son etat
						// initial
						guiStopRecording();

					}
				}
			});
		}
		return jBtnRecord;
	}

	/**
	 * @param argv
	 */
	public static void main(String[] argv) {
		// Standalone entry point that shows the panel in a frame with its own Recorder.
		JFrame frame = new JFrame();

		MagnetoGUI pan = new MagnetoGUI(100, 40);
		pan.setRecorder(new Recorder());
		
		frame.getContentPane().add(pan);
		frame.pack();
		frame.setVisible(true);
	}
}
