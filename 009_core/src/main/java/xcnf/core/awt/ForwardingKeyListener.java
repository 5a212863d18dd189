package xcnf.core.awt;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A {@link KeyListener} that hands every key event on to the listener given by
 * {@link #delegate()}; subclasses override single event methods to act before handing on.
 */
public abstract class ForwardingKeyListener implements KeyListener {

	/**
	 * @return the listener the events are handed on to, {@code null} for none
	 */
	protected abstract KeyListener delegate();

	@Override
	public void keyTyped(KeyEvent event) {
		// delegate() is asked on every event, so the target can change between events. With null
		// the event is dropped.
		final KeyListener delegate = delegate();
		if (delegate != null) {
			delegate.keyTyped(event);
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
		final KeyListener delegate = delegate();
		if (delegate != null) {
			delegate.keyPressed(event);
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
		final KeyListener delegate = delegate();
		if (delegate != null) {
			delegate.keyReleased(event);
		}
	}
}
