package xcnf.core.view.query;

import java.util.List;

/**
 * A view query that passes every call to another view query; subclasses override what they
 * decorate.
 */
public class ForwardingViewQuery implements ViewQuery {

	private final ViewQuery delegate;

	public ForwardingViewQuery(ViewQuery delegate) {
		this.delegate = delegate;
	}

	/**
	 * Subclasses reach the wrapped query only through this method. A null delegate fails at the
	 * first call, not at construction.
	 */
	protected ViewQuery delegate() {
		return delegate;
	}

	@Override
	public String getSQL() {
		return delegate().getSQL();
	}

	@Override
	public List<Object> getBindings() {
		return delegate().getBindings();
	}

	@Override
	public String toString() {
		return delegate().toString();
	}
}
