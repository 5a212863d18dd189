package ixrevel.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link DataObject} holding its data in a list, in the order they were added. The attributes
 * have Excel-like names after their position: the first is "A", the 27th "AA".
 * <p>
 * A new instance is not strict: reading an attribute that does not exist yields null.
 */
public class SimpleDataObject implements DataObject, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> data = new ArrayList<>();

	private boolean strict;

	public SimpleDataObject() {
		super();
	}

	@Override
	public void setStrict(boolean strict) {

		this.strict = strict;
	}

	@Override
	public boolean isStrict() {

		return strict;
	}

	@Override
	public void add(Object datum) {

		// Checked only when adding; turning strict on later leaves earlier nulls in place.
		if (datum == null && strict)
			throw new NullPointerException("Datum must not be null.");

		data.add(datum);
	}

	@Override
	public int findObject(String name) {

		// Without strictness a null name is simply unknown.
		if (name == null) {
			if (strict)
				throw new IllegalArgumentException("Name must not be null.");
			return -1;
		}

		final int size = data.size();
		for (int i = 0; i < size; i++) {
			// Only names of existing positions match, so an unknown name gives -1; each lookup
			// builds the names anew.
			if (name.equals(buildAttributeName(i)))
				return i;
		}
		return -1;
	}

	@Override
	public void setObject(String name, Object object) {

		final int index = findObject(name);
		// Only existing attributes can be set; this never adds one.
		if (index == -1)
			throw new IllegalArgumentException("Unknown attribute: " + name);
		if (object == null && strict)
			throw new NullPointerException("Datum must not be null.");

		setObject(index, object);
	}

	@Override
	public void setObject(int index, Object object) {

		// List.set throws IndexOutOfBoundsException for an index outside the data.
		data.set(index, object);
	}

	@Override
	public Object getObject(String name) {

		// An unknown name gives -1, which reads as null when not strict and throws when strict.
		return getObject(findObject(name));
	}

	@Override
	public Object getObject(int index) {

		if (containsObject(index))
			return data.get(index);

		if (strict)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + data.size());

		// Not strict: a missing attribute reads as null, so shorter rows can be read like longer ones.
		return null;
	}

	@Override
	public boolean containsObject(String name) {

		return findObject(name) != -1;
	}

	@Override
	public boolean containsObject(int index) {

		return index >= 0 && index < data.size();
	}

	@Override
	public int size() {

		return data.size();
	}

	@Override
	public Iterator<Object> iterator() {

		// Read-only view, so remove on the iterator throws UnsupportedOperationException.
		return Collections.unmodifiableList(data).iterator();
	}

	/**
	 * Lists the attributes with name and value, for example {@code A='1', B='x', C=null}.
	 */
	@Override
	public String dump() {

		final StringBuilder buf = new StringBuilder();
		final int size = data.size();
		for (int i = 0; i < size; i++) {
			if (i > 0)
				buf.append(", ");
			final Object datum = data.get(i);
			buf.append(buildAttributeName(i)).append('=');
			// Null is written without quotes to tell it from the string "null".
			if (datum == null)
				buf.append("null");
			else
				buf.append('\'').append(datum).append('\'');
		}
		return buf.toString();
	}

	@Override
	public Object cloneEmpty() {

		final SimpleDataObject clone = new SimpleDataObject();
		// Copies only the strictness, no data.
		clone.strict = strict;
		return clone;
	}

	/**
	 * Describes the current attributes: each is named and labelled after its position and typed
	 * {@link Object}, since the values of one attribute may differ in type from row to row.
	 */
	@Override
	public DataObjectMetaData getMetaData() {

		final SimpleDataObjectMetaData metaData = new SimpleDataObjectMetaData();
		final int size = data.size();
		for (int i = 0; i < size; i++) {
			final String name = buildAttributeName(i);
			// The metadata reflect the size at the time of the call.
			metaData.addAttributeMetaData(name, name, Object.class);
		}
		return metaData;
	}

	@Override
	public String toString() {

		return dump();
	}

	/**
	 * Translates the index into an Excel-like column name (0 is 'A', 25 is 'Z', 26 is 'AA' and so
	 * on).
	 */
	private static String buildAttributeName(int attributeIndex) {

		StringBuilder result = new StringBuilder();

		// Bijective base 26, hence the -1: 27 gives 'B' then 0 gives 'A', reversed "AB"; 702 gives
		// "AAA".
		for (int i = attributeIndex; i >= 0; i = (i / 26) - 1) {
			result.append((char) ('A' + i % 26));
		}

		return result.reverse().toString();
	}
}
