package fr.valbeza.metice.recorderapplet;

import javax.swing.JOptionPane;

/**
 *         Previent l'utilisateur quand l'acces au microphone est refuse.
 */

public class StartMagneto {
	/**
	 * Called by the capture thread when opening the line throws a SecurityException: an applet
	 * that is not trusted may not record.
	 */
	public static void showInfoDialog() {
		// A null parent centres the dialog on the screen, and the modal call blocks the capture
		// thread until the user closes it.
		JOptionPane.showMessageDialog(null,
				"L'accès au microphone a été refusé.\n"
						+ "Autorisez l'applet (acceptez son certificat) pour pouvoir enregistrer.",
				"Enregistrement impossible", JOptionPane.INFORMATION_MESSAGE);
	}
}
