package ixrevel.io;

import com.google.common.collect.ForwardingObject;

import java.io.IOException;
import java.util.Objects;

/**
 * Hospital pattern for processing failures ids data format.
 * 
 * @see OutputDataFormat
 */
public abstract class HospitalOutputDataFormat<T extends OutputDataFormat> extends ForwardingObject
		implements OutputDataFormat {

	protected final T decorated;

	protected HospitalOutputDataFormat(T toBeDecorated) {
		// Guava's ForwardingObject only supplies toString; the calls below forward by hand.
		decorated = Objects.requireNonNull(toBeDecorated);
	}

	@Override
	protected final T delegate() {
		return decorated;
	}

	/**
	 * {@code processPatient} manages invalid {@code DataObject}s and allows to
	 * log errors or process them further.
	 * 
	 * @param dataobject
	 *            invalid data object
	 * @param cause
	 *            the cause of the exception which contains the error message
	 * @throws InterruptedException
	 *             if the calling thread is interrupted.
	 * @throws DataFormatException
	 *             if processing the invalid data object fails.
	 */
	protected abstract void processPatient(DataObject dataobject, Exception cause)
			throws DataFormatException, InterruptedException;

	/**
	 * Returns datum format which actually writes the business data.
	 * 
	 * @return base data format which performs the real I/O.
	 */
	public final T getOutputDataFormat() {
		return delegate();
	}

	@Override
	public void write(DataObject dataobject) throws DataFormatException, InterruptedException {
		try {
			delegate().write(dataobject);
		} catch (Exception cause) {
			// InterruptedException from the delegate is caught here too and goes to processPatient
			// rather than being passed on.
			processPatient(dataobject, cause);
		}
	}

	@Override
	public void commit() throws DataFormatException {
		delegate().commit();
	}

	@Override
	public void rollback() throws DataFormatException {
		delegate().rollback();
	}

	@Override
	public void close() throws IOException {
		delegate().close();
	}

}
