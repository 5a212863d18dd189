package xcnf.core.swing.dialog;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Helpers for showing dialogs.
 */
public final class JDialogUtilities {

	private static final int FADE_STEP_MILLIS = 20;
	private static final float FADE_STEP = 0.1f;

	private JDialogUtilities() {
		// hidden
	}

	/**
	 * Shows a dialog fading in (where the screen supports translucent undecorated windows, else
	 * at once). Like {@link JDialog#setVisible(boolean)} this blocks for a modal dialog.
	 *
	 * @param dialog the dialog
	 * @param delayMillis how long to wait before the fading starts
	 */
	public static void fadeIn(JDialog dialog, int delayMillis) {
		// setOpacity is allowed only on undecorated dialogs on a screen that supports
		// translucency. Any other dialog is simply shown.
		final boolean translucent = dialog.isUndecorated() && GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
		if (!translucent) {
			dialog.setVisible(true);
			return;
		}
		// The dialog starts fully transparent before it becomes visible.
		dialog.setOpacity(0f);
		final Timer timer = new Timer(FADE_STEP_MILLIS, null);
		// A negative delay counts as zero.
		timer.setInitialDelay(Math.max(0, delayMillis));
		timer.addActionListener(event -> {
			// A step of 0.1 every 20 ms takes about ten ticks, roughly 200 ms after the delay.
			// Float sums may need one more tick to reach 1.
			final float opacity = Math.min(1f, dialog.getOpacity() + FADE_STEP);
			dialog.setOpacity(opacity);
			// The timer also stops once the dialog is disposed.
			if (opacity >= 1f || !dialog.isDisplayable()) {
				timer.stop();
			}
		});
		// The timer is started before setVisible, which blocks for a modal dialog. The ticks still
		// run on the event thread while the dialog is open.
		timer.start();
		dialog.setVisible(true);
	}
}
