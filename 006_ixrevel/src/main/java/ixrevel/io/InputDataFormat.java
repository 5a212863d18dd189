package ixrevel.io;

import java.io.IOException;

/**
 * {@link InputDataFormat} machine readable interchange formats for remote
 * locations. The I/O access is stateful and implicitly opens the resource when
 * instantiated. The resource must be finally closed which is realized by this
 * interface (see {@link #close()}).
 */
public interface InputDataFormat extends DataFormatLifecycle {

	/**
	 * {@code read()} does read the next available {@code DataObject} from the
	 * underlying data source.
	 * <p>
	 * Subclasses must implement this method thread-safe iff several threads are
	 * going to access an instance of this class. Otherwise calls to this method
	 * are not synchronized.
	 * </p>
	 * 
	 * @return the next entry in this data format queue. Must be
	 *         <code>null</code> if there are no further data objects in the
	 *         underlying data source.
	 * @throws IOException
	 *             if I/O access to the underlying data source fails.
	 */
	DataObject read() throws IOException;

	/**
	 * {@code size()} informs about the number of dataobjects available in this
	 * dataformat.
	 * 
	 * @return the number of data objects which can be read from the underlying
	 *         data source until the end of the resource is reached.
	 * @throws IOException
	 *             if an IO operation failed.
	 */
	int size() throws IOException;

	/**
	 * informs about the position in our rows/objects of the data source.
	 * 
	 * @return the current position in our data object/row/element.
	 * @throws IOException
	 *             if an IO operation failed.
	 */
	int position() throws IOException;
}
