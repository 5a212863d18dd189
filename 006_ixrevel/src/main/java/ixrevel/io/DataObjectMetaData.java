package ixrevel.io;

import java.io.Serializable;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * Provides access to a data object's name, and attributes names, labels and
 * classes. In addition this interface specifies whether an attribute is
 * mandatory and whether the attribute's data type has a default value.
 *
 */
public interface DataObjectMetaData extends Serializable {

	/**
	 * Returns the data type reference.
	 * 
	 * @return the data type reference
	 */
	Object getType();

	/**
	 * Returns the number of attributes.
	 * 
	 * @return the number of attributes
	 */
	int getAttributeCount();

	/**
	 * Returns the indexed attribute's name. If attribute index is out of bounds an
	 * {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return the attribute name
	 */
	String getAttributeName(int attributeIndex);

	/**
	 * Returns the indexed attribute's label. If attribute index is out of bounds
	 * an {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return the attribute label
	 */
	String getAttributeLabel(int attributeIndex);

	/**
	 * Returns the indexed attribute's class. If attribute index is out of bounds an
	 * {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return the attribute class
	 */
	Class<?> getAttributeClass(int attributeIndex);

	/**
	 * Returns true if the indexed attribute is mandatory. If attribute index is out
	 * of bounds an {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return true if the indexed attribute is mandatory, false otherwise
	 */
	boolean isMandatory(int attributeIndex);
	
	/**
	 * Returns the indexed attribute's default value. If attribute index is out of
	 * bounds an {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return the attribute default value, empty by default
	 */
	default Optional<Object> getDefaultValue(int attributeIndex) {
	
		// Implementations without defaults report empty for every index and skip the bounds check
		// described above.
		return Optional.empty();
	}
	
	/**
	 * Returns the indexed attribute's transformer. If attribute index is out of
	 * bounds an {@link IndexOutOfBoundsException} is thrown.
	 * 
	 * @param attributeIndex the attribute index
	 * @return the attribute transformer
	 */
	default Transformer<Object, Object> getTransformer(int attributeIndex) {
	
		// Null means no transformer is configured; callers must handle null here.
		return null;
	}
}
