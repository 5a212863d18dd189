package ixrevel.functors;

import java.util.Objects;

import org.apache.commons.collections4.Transformer;

/**
 * A decorator for {@link Transformer} objects.
 * 
 * @param <O> return type of the transformer
 */
public class TransformerDecorator<O> implements Transformer<Object, O> {

	/**
	 * This field is package-visible and may be null until setTransformer is called.
	 */
	Transformer<Object, O> transformer;

	/**
	 * Creates a new instance.
	 */
	public TransformerDecorator() {

		// The delegate starts out null, so transform throws a NullPointerException until
		// setTransformer is called.
		this(null);
	}

	/**
	 * Creates a new instance with the given delegate.
	 * <p>
	 * If parameter of {@link #TransformerDecorator(Transformer) transformer} is
	 * null NPEs must occur after initialization but before usage.
	 * 
	 * @param transformer transformer to delegate to
	 */
	public TransformerDecorator(final Transformer<Object, O> transformer) {

		this.transformer = transformer;
	}

	/**
	 * Sets the transformer.
	 * 
	 * @param transformer the transformer, may not be null
	 * @throws NullPointerException if the transformer is null
	 */
	final public void setTransformer(final Transformer<Object, O> transformer) {

		// Once the constructor has run, a null delegate is only possible through the constructor
		// or direct field access; this setter never stores null.
		this.transformer = Objects.requireNonNull(transformer);
	}

	/**
	 * Get the delegate, may be null.
	 * 
	 * @return the transformer a delegate
	 */
	final public Transformer<Object, O> getTransformer() {

		return transformer;
	}

	/**
	 * Delegates to the delegate. May cause NPEs.
	 */
	@Override
	public O transform(Object input) {

		// There is no null guard, so a missing delegate surfaces here as a NullPointerException.
		return transformer.transform(input);
	}
}
