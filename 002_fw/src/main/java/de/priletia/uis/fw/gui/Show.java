package de.priletia.uis.fw.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Zeigt eine Komponente allein in einem Fenster, z.B. fuer Beispielprogramme.
 */
public abstract class Show {

	/**
	 * Zeigt die Komponente in einem Fenster der angegebenen Groesse;
	 * das Schliessen des Fensters beendet das Programm.
	 */
	public static void inFrame(final JComponent component, final int width, final int height) {
		// Built on the event thread; this method returns before the window is shown.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(component.getClass().getSimpleName());
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.getContentPane().add(component, BorderLayout.CENTER);
			frame.setSize(width, height);
			// null centres the window on the screen.
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
