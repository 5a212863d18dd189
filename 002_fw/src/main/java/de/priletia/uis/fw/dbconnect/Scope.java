package de.priletia.uis.fw.dbconnect;

public class Scope {
	Context context;
	Context recent;

	/**
	 * Entering happens at construction, so each Scope must be paired with leave().
	 */
	public Scope(Context context) {
		this.context = context;
		enter();
	}

	/**
	 * Associates the context with the current thread, remembering the previous association.
	 */
	public void enter() {
		recent = Context.associatedWith(Thread.currentThread());
		if (context != recent) {
			context.associateWith(Thread.currentThread());
		}
	}

	/**
	 * Restores the thread association that existed when enter() was called.
	 * If no context was associated at that time, the thread is released.
	 */
	public void leave() {
		if (recent == null) {
			Context.releaseThread(Thread.currentThread());
		}
		// Restores the earlier context only if it is still different from the one now current.
		if (recent != null && recent != context && recent != Context.current()) {
			recent.associateWith(Thread.currentThread());
		}
	}

}
