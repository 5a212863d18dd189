package ixrevel.io;

/**
 * {@link DataObjectFactory} creating empty {@link SimpleDataObject}s.
 */
public final class SimpleDataObjectFactory implements DataObjectFactory {

	@Override
	public DataObject makeDataObject() {
		// Each call returns a new instance, so callers never share one data object.
		return new SimpleDataObject();
	}

}
