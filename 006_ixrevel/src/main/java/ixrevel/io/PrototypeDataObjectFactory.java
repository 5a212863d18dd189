package ixrevel.io;

/**
 * The {@link PrototypeDataObjectFactory} is an implementation of the
 * {@link DataObjectFactory} interface. The factory method creates
 * {@link DataObject}s by calling {@link DataObject#cloneEmpty()} for a specific
 * {@link DataObject} instance specified as prototype to the constructor method.
 * 
 */
public final class PrototypeDataObjectFactory implements DataObjectFactory {

	/**
	 * Prototype of this factory (not null constraint is not necessary here)
	 */
	private final DataObject prototype;

	/**
	 * Creates a new factory instance for the specified entity instance.
	 *
	 * @param prototype
	 *            example of the objects instantiated by this factory.
	 */
	public PrototypeDataObjectFactory(DataObject prototype) {
		// A null prototype is accepted here and fails only on the first makeDataObject.
		this.prototype = prototype;
	}

	@Override
	public DataObject makeDataObject() {
		// cloneEmpty gives each row a new object, so rows never share state with the prototype.
		return (DataObject) prototype.cloneEmpty();
	}

}
