/*
 * Keylist renderer for string keys, where each token is used unchanged as the key.
 */
package xcnf.core.view.column.renderer;

import xcnf.core.keylist.Keylist;

/**
 * Keylist renderer whose keys are texts.
 */
public final class KeylistStringRenderer extends KeylistRenderer<String, Object> {

	@SuppressWarnings("unchecked")
	public KeylistStringRenderer(final Keylist<String, ?> keylist) {
		// The unchecked cast widens the value type so that any keylist with string keys can be
		// passed.
		init((Keylist<String, Object>) keylist);
	}

	private KeylistStringRenderer(final KeylistStringRenderer original) {
		super(original);
	}

	@Override
	public KeylistStringRenderer makeClone() {
		return new KeylistStringRenderer(this);
	}

	@Override
	protected String getKey(final String token) {
		return token;
	}
}
