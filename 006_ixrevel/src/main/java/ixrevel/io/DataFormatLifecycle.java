package ixrevel.io;

import java.io.IOException;

/**
 * Data format interfaces should also be a closeable.
 * 
 */
public interface DataFormatLifecycle extends AutoCloseable {

	/**
	 * Narrows AutoCloseable.close to throw only IOException.
	 */
	@Override
	void close() throws IOException;
}
