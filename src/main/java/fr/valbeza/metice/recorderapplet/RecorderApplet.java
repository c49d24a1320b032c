package fr.valbeza.metice.recorderapplet;

import javax.swing.JApplet;
import javax.swing.JPanel;

/**
 *         L'applet pour la creation/jouage de sons
 */

public class RecorderApplet extends JApplet {
	private MagnetoGUI jContentPane = null;
	public void init(){
		this.setSize(300, 200);

     	this.setContentPane(this.getJContentPane());
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Created only once, so init always reuses the same panel and its Recorder.
		if (jContentPane == null) {
			jContentPane = new MagnetoGUI(100,40);
			jContentPane.setRecorder(new Recorder());
		}
		return jContentPane;
	}

}
