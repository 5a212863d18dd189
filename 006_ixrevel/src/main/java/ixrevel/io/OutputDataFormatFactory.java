package ixrevel.io;

import java.io.IOException;

/**
 * Factory method pattern for instantiating I/O sources or destinations.
 * 
 */
public interface OutputDataFormatFactory {

	/**
	 * Factory method for instantiating I/O sources or destinations.
	 * 
	 * @return new instance of an output data format.
	 * @throws IOException
	 *             if the operation failed.
	 */
	OutputDataFormat makeOutputDataFormat() throws IOException;

}
