package ixrevel.io;

/**
 * Creates new instances of {@link DataObject}.
 * 
 */
public interface DataObjectFactory {

	/**
	 * Returns a new instance of {@link DataObject}.
	 *
	 * @return a new instance of {@link DataObject}
	 */
	DataObject makeDataObject();
}
