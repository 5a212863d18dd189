package ixrevel.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decorator for adding dynamically an arbitrary number of virtual attributes to
 * a data object.
 */
public final class ExpandDataObjectDecorator extends DataObjectDecorator {

	private static final long serialVersionUID = 1L;

	static final class Attribute {

		Object name;

		Object value;

	}

	private final List<Attribute> attributes = new ArrayList<Attribute>();

	/**
	 * -1 means the added attributes start right after the wrapped object, so the start point
	 * follows that object's size.
	 */
	private int offset = -1;

	/**
	 * Creates a new decorator for the specified data object.
	 *
	 * @param dob
	 *            wraps this data object.
	 */
	public ExpandDataObjectDecorator(DataObject dob) {
		super(dob);
	}

	/**
	 * Tells this decorator the effective beginning position of the added
	 * attributes.
	 *
	 * @param offset
	 *            attribute index of the first added attribute or -1 in order to
	 *            indicate that the added attributes begin immediately after the
	 *            wrapped data object.
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns the index of the first added attribute.
	 *
	 * @return index of the first added attribute or -1 if the attributes follow
	 *         "behind" the wrapped data object.
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * Returns the index of the first added attribute. If no offset is set then
	 * this method always returns the number of attributes of the raw data
	 * object (see {@link #setOffset(int)}).
	 * 
	 * @return index of the first added attribute.
	 */
	public int offset() {
		// With no explicit offset the wrapped object's size is read on every call, so after reset
		// with an object of another size all added indices move.
		return offset == -1 ? super.size() : offset;
	}

	/**
	 * Adds attributes of a new data object. This similar to reset the data
	 * object held by this dynamic data object.
	 * 
	 * @param dob
	 *            the new wrapped data object.
	 */
	public void reset(DataObject dob) {
		// Added attributes and their values stay in place; only the wrapped object is swapped.
		setDataObject(dob);
	}

	/**
	 * Returns the number of added attributes.
	 *
	 * @return number of added attributes.
	 */
	public final int getAddedAttributeCount() {
		return attributes.size();
	}

	/**
	 * Tells whether the specified attribute index is the index of an added
	 * attribute.
	 * 
	 * @see #setOffset(int)
	 * @param attributeIndex
	 *            index of an attribute.
	 * @return <code>true</code> if the specified attribute is an added
	 *         attribute.
	 */
	public boolean isAddedAttribute(int attributeIndex) {
		// No upper bound is checked, so an index past size() also counts as added.
		return attributeIndex >= offset();
	}

	/**
	 * Returns the indices of all added attributes.
	 *
	 * @return indices of all added attributes. This method always returns a new
	 *         array (so modifications of the returned array have no effect on
	 *         the internal state of this instance).
	 */
	public int[] getAddedAttributes() {
		int[] added = new int[attributes.size()];
		// Example: offset 5 and three added attributes give {5, 6, 7}.
		for (int i = 0, offset = offset(); i < added.length;) {
			added[i++] = offset++;
		}
		return added;
	}

	private static String buildAttributeName(int attributeIndex) {

		StringBuilder result = new StringBuilder();

		/*
		 * Translates the index into an Excel-like column name (0 is 'A', 25 is
		 * 'Z', 26 is 'AA' and so on).
		 */

		for (int i = attributeIndex; i >= 0; i = (i / 26) - 1) {
			result.append((char) ('A' + i % 26));
		}

		return result.reverse().toString();
	}

	@Override
	public void add(Object datum) {
		// Values go only into slots made by addAttribute, so a plain append is refused.
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds an attribute. The attribute gets an auto-generated, Excel-like
	 * column name.
	 */
	public void addAttribute() {
		// The name comes from the new attribute's own index, so with a wrapped size of 3 it is
		// "D".
		addAttribute(buildAttributeName(size()));
	}

	/**
	 * Adds the specified attribute with the specified name appropriate to the
	 * attributeName parameters of the respective set and get methods. The
	 * attribute value is initially <code>null</code>.
	 *
	 * @param attributeName
	 *            the name of the added attribute.
	 * @return index of the added attribute.
	 */
	public int addAttribute(Object attributeName) {
		// The new attribute's index is offset plus the old added count, so it always equals size()
		// before the add.
		int columnIndex = size();
		Attribute column = new Attribute();
		column.name = attributeName;
		attributes.add(column);
		return columnIndex;
	}

	/**
	 * Removes an added attribute.
	 * 
	 * @param attributeIndex
	 *            index of an added attribute to be removed.
	 * @see #isAddedAttribute(int)
	 * @throws IllegalArgumentException
	 *             if the specified attribute is not an added attribute.
	 */
	public void removeAttribute(int attributeIndex) {
		int offset = offset();
		if (attributeIndex < offset) {
			throw new IllegalArgumentException();
		}
		// Later added attributes move down by one, so indices handed out earlier no longer point
		// to the same attribute.
		attributes.remove(attributeIndex - offset);
	}

	/**
	 * Removes all added attributes.
	 */
	public void removeAllAttributes() {
		attributes.clear();
	}

	/**
	 * Changes the name of an added attribute.
	 * <p>
	 * Note, there is no corresponding <code>getter</code> there is just the
	 * {@link #getObject(String)} method.
	 * </p>
	 * 
	 * @param attributeIndex
	 *            index of an added attribute. If an original attribute is
	 *            specified then this method throws and
	 *            {@link IllegalArgumentException}.
	 * @param name
	 *            new name of the attribute (may be <code>null</code>).
	 */
	public void setAttributeName(int attributeIndex, Object name) {
		int offset = offset();
		if (attributeIndex < offset) {
			throw new IllegalArgumentException();
		}
		attributes.get(attributeIndex - offset).name = name;
	}

	/**
	 * Sets the attribute specified by {@code attributeIndex} to the specified
	 * {@code datum}.
	 * 
	 * @param datum
	 *            value of the attribute.
	 * @param attributeIndex
	 *            index of the attribute.
	 * @see DataObject#setObject(int, Object)
	 */
	@Override
	public void setObject(int attributeIndex, Object datum) {
		int offset = offset();
		if (attributeIndex < offset) {
			super.setObject(attributeIndex, datum);
		} else {
			// An index at or past offset plus the added count throws IndexOutOfBoundsException.
			attributes.get(attributeIndex - offset).value = datum;
		}
	}

	@Override
	public void setObject(String attributeName, Object datum) {
		int count = attributes.size();
		// Added names win over wrapped names on a clash; the first added match is the one used. A
		// null attributeName throws NullPointerException.
		for (int i = 0; i < count; i++) {
			Attribute column = attributes.get(i);
			if (attributeName.equals(column.name)) {
				column.value = datum;
				return;
			}
		}
		super.setObject(attributeName, datum);
	}

	/**
	 * Returns the value of an attribute.
	 * 
	 * @param attributeIndex
	 *            index of an (added) attribute.
	 * @see DataObject#getObject(int)
	 */
	@Override
	public Object getObject(int attributeIndex) {
		int offset = offset();
		if (attributeIndex < offset) {
			return super.getObject(attributeIndex);
		}
		return attributes.get(attributeIndex - offset).value;
	}

	/**
	 * Returns the value of the specified added attribute. This method is passed
	 * along to {@link DataObject#getObject(String)} if it is not an added
	 * attribute.
	 */
	@Override
	public Object getObject(String attributeName) {
		int count = attributes.size();
		for (int i = 0; i < count; i++) {
			Attribute column = attributes.get(i);
			if (attributeName.equals(column.name))
				return column.value;
		}
		return super.getObject(attributeName);
	}

	@Override
	public int size() {
		// A set offset bigger than the wrapped size makes the indices between them reach past the
		// wrapped object.
		return offset() + getAddedAttributeCount();
	}

	@Override
	public Iterator<Object> iterator() {
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}

	@Override
	public DataObjectMetaData getMetaData() {
		throw new UnsupportedOperationException("This operation is not implemented yet.");
	}

}
