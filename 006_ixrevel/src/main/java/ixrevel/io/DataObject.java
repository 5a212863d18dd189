package ixrevel.io;

import java.util.Iterator;

/**
 * Interface for generic container objects equipped with some data
 * attributes. Besides container capabilities, an object may be endued with
 * strictness which specifies whether obtaining non existing data attributes
 * fails with an {@link IndexOutOfBoundsException} or data attribute does not
 * exist.
 * <p>
 * Single data attributes are not required to use a specific type but must be
 * {@link Serializable} for serialization purposes.
 * <p>
 * A {@link DataObject} provides its {@link DataObjectMetaData} via
 * {@link #getMetaData()}.
 * 
 */
public interface DataObject {

	/**
	 * Changing the strictness specifies whether obtaining non existing data
	 * attributes fails with an {@link IndexOutOfBoundsException} or data attribute
	 * does not exist.
	 * 
	 * @param strict true if obtaining non existing data attributes fails with an
	 *               {@link IndexOutOfBoundsException}
	 * @see #isStrict()
	 */
	void setStrict(boolean strict);

	/**
	 * Determines strictness.
	 * 
	 * @return true if obtaining non existing data attributes fails with an
	 *         {@link IndexOutOfBoundsException}
	 * @see #setStrict(boolean)
	 */
	boolean isStrict();

	/**
	 * Adds a datum. Implementations typically append the provided data object to
	 * the container after the last data object.
	 * 
	 * @param datum the datum
	 * @throws {@link NullPointerException} if {@code datum} is null and
	 *               {@link #isStrict()} is {@code true}
	 */
	void add(Object datum);

	/**
	 * Searches for the datum by name and returns its index. Datum objects
	 * implementing the {@link Nameable} interface are compared via the
	 * {@link Nameable#name()} method.
	 * 
	 * @param name the datum name
	 * @return the datum index in the container or -1 if the datum is not existent
	 * @throws IllegalArgumentExceptions if parameter {@code name} is null and
	 *                                   {@link #isStrict()} is {@code true}
	 */
	int findObject(String name);

	/**
	 * Assigns an object to the data object at the given name as long as the data
	 * object name exists as meta data.
	 * 
	 * @param name   the datum name
	 * @param object the datum
	 * @throws {@link IllegalArgumentException} if parameter {@code name} does not
	 *                    reference an existing {@link DataObjectMetaData data object
	 *                    meta data}
	 * @throws {@link NullPointerException} if parameter {@code object} is null and
	 *               {@link #isStrict()} is {@code true}
	 * @throws {@link IndexOutOfBoundsException} if the datum is not existent
	 */
	void setObject(String name, Object object);

	/**
	 * Assigns an object to the data object at the given position as long as the
	 * data object index is within the range of meta data.
	 * 
	 * @param index  the datum position
	 * @param object the datum
	 * @throws {@link IndexOutOfBoundsException} if the datum is not existent
	 */
	void setObject(int index, Object object);

	/**
	 * Obtains the datum of the given data object name.
	 * 
	 * @param name the datum name
	 * @return the object
	 * @throws IndexOutOfBoundsException if {@code containsObject(name)} is false
	 * @see #containsObject(String)
	 */
	Object getObject(String name);

	/**
	 * Obtains the datum of the given data object position.
	 * 
	 * @param index the datum position
	 * @return the object
	 * @throws IndexOutOfBoundsException if {@code index < 0 || index >= size()}
	 * @see #containsObject(int)
	 */
	Object getObject(int index);

	/**
	 * Confirms whether the data object exists or not.
	 * 
	 * @param name the datum name
	 * @return true if and only if the datum exists
	 * @see #getObject(String)
	 */
	boolean containsObject(String name);

	/**
	 * Confirms whether the data object exists or not.
	 * 
	 * @param index the datum position
	 * @return true if and only if the datum exists
	 * @see #getObject(int)
	 */
	boolean containsObject(int index);

	/**
	 * Provides the actual number of attributes in this container.
	 * 
	 * @return the attribute count with zero or more attributes
	 */
	int size();

	/**
	 * Provides access the objects stored in this object.
	 * 
	 * @return an iterator
	 */
	Iterator<Object> iterator();

	/**
	 * Provides a text representation for monitoring reasons.
	 * 
	 * @return a text representation
	 */
	String dump();

	/**
	 * Provides a object instance of the same type with the same strictness without
	 * a deep copy of data objects is performed.
	 * 
	 * @return a object instance of the same type without a deep copy of data
	 *         objects is performed
	 */
	Object cloneEmpty();
	
	/**
	 * Provides the meta data of this data object.
	 * 
	 * @return the meta data
	 */
	DataObjectMetaData getMetaData();
}
