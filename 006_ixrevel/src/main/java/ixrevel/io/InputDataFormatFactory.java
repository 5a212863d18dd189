package ixrevel.io;

import java.io.IOException;

/**
 * Factory method pattern for instantiating {@link InputDataFormat I/O} sources
 * or destinations.
 * 
 */
public interface InputDataFormatFactory {

	/**
	 * Factory method for instantiating I/O sources or destinations.
	 * 
	 * @return new instance of an input data format.
	 * @throws IOException
	 *             if the operation failed.
	 */
	InputDataFormat makeInputDataFormat() throws IOException;

}
