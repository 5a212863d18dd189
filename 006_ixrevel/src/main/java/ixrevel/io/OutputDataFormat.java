package ixrevel.io;

/**
 * {@link OutputDataFormat} machine readable interchange formats for remote
 * locations. The I/O access is stateful and implicitly opens the resource when
 * instantiated. The resource must be finally closed which is realized by this
 * interface (see {@link #close()}).
 */
public interface OutputDataFormat extends DataFormatLifecycle {

	/**
	 * Writes data spooled in the specified {@link DataObject} instance.
	 * 
	 * @param dataobject
	 *            data object to be written.
	 * @throws DataFormatException
	 *             if the operation fails.
	 * @throws InterruptedException
	 *             if the calling thread is interrupted while writing data.
	 */
	void write(DataObject dataobject) throws DataFormatException, InterruptedException;

	/**
	 * Commits the changes to the underlying data source. If this method is
	 * executed successful then previous I/O operations called by
	 * {@link #write(DataObject)} and appended to the same data source since
	 * calling {@link #commit()} during writing rowwise, must be finally
	 * persisted beginning new I/O operations must not affect the I/O operations
	 * preceding this step.
	 * 
	 * @throws DataFormatException
	 *             if the operation fails fault.
	 */
	void commit() throws DataFormatException;

	/**
	 * Rolls the changes back which are made I/O operations called by
	 * {@link #write(DataObject)} and appended to the same data source since
	 * calling {@link #commit()} (so only since last commit). When rolling back
	 * changes to the persisted data format then I/O operations preceding this
	 * step must not undone.
	 * 
	 * @throws DataFormatException
	 *             if the operation fails fault.
	 */
	void rollback() throws DataFormatException;
}
