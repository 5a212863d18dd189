/*
 * Keeps the constructor's format context and reports size from its SIZE property; position throws
 * UnsupportedOperationException unless overridden.
 */
package ixrevel.io;

/**
 * Base class for {@link InputDataFormat} implementations backed by a
 * {@link DataFormatContext}.
 */
public abstract class AbstractInputDataFormat<T extends DataFormatContext> implements InputDataFormat {

	private final T ctx;
	
	protected AbstractInputDataFormat(final T ctx) {
	
		this.ctx = ctx;
	}
	
	public final T getDataFormatContext() {
	
		return ctx;
	}

	@Override
	public int size() {

		Object size = getDataFormatContext().getDataFormatProperty(DataFormatContext.SIZE);
		
		// A SIZE of 12L yields 12; a missing or non-numeric value ends in the exception below.
		if (size instanceof Number)
			return ((Number) size).intValue();
		
		throw new UnsupportedOperationException();
	}

	@Override
	public int position() {
	
		throw new UnsupportedOperationException();
	}
}
