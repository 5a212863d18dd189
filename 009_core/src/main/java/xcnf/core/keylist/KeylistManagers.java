package xcnf.core.keylist;

import xcnf.core.context.ViewContext;

/**
 * Creates the keylist manager of a view context.
 */
public final class KeylistManagers {

	private KeylistManagers() {
	}

	/**
	 * @return a keylist manager holding the built-in keylists and the ones to load at start
	 */
	public static KeylistManager newKeylistManager(final ViewContext ctx) {
		// init runs before the built-in and preloaded keylists are added.
		final KeylistManager keylistManager = KeylistManager.newKeyListManager(ctx);
		keylistManager.init();
		keylistManager.addBuildinKeylists();
		// Throws IllegalStateException if the descriptions can't be read.
		keylistManager.preload(KeylistDescription.queryPreloadedKeylistDescriptions(ctx));
		return keylistManager;
	}
}
