/*
 * Abstract wrapper that forwards DataObject calls to a delegate that can be swapped but is never
 * null, since both the constructor and setDataObject reject null with a NullPointerException.
 * cloneEmpty is unsupported, and toString lists the delegate's values itself rather than
 * forwarding.
 */
package ixrevel.io;

import com.google.common.collect.ForwardingObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataObjectDecorator extends ForwardingObject implements DataObject, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(DataObjectDecorator.class);

	private DataObject dob;

	protected DataObjectDecorator(final DataObject dob) {
		
		setDataObject(dob);
	}

	/**
	 * Final so overriding subclasses still reach the same delegate that getDataObject returns.
	 */
	@Override
	protected final DataObject delegate() {
		
		return dob;
	}

	public final void setDataObject(DataObject dob) {

		this.dob = Objects.requireNonNull(dob, "Data object must not be null.");		
	}
	
	public final DataObject getDataObject() {

		return delegate();
	}
	
	@Override
	public void setStrict(boolean strict) {

		delegate().setStrict(strict);
	}

	@Override
	public boolean isStrict() {

		return delegate().isStrict();
	}

	@Override
	public void add(Object datum) {
		
		delegate().add(datum);
	}

	@Override
	public int findObject(String attributeName) {
		
		return delegate().findObject(attributeName);
	}

	@Override
	public void setObject(int attributeIndex, Object datum) {
		
		delegate().setObject(attributeIndex, datum);
	}
	
	@Override
	public void setObject(String attributeName, Object datum) {

		delegate().setObject(attributeName, datum);
	}

	@Override
	public Object getObject(int attributeIndex) {
		
		return delegate().getObject(attributeIndex);
	}
	
	@Override
	public Object getObject(String attributeName) {

		return delegate().getObject(attributeName);
	}

	@Override
	public boolean containsObject(int attributeIndex) {
		
		return delegate().containsObject(attributeIndex);
	}
	
	@Override
	public boolean containsObject(String attributeName) {

		return delegate().containsObject(attributeName);
	}

	@Override
	public int size() {
		
		return delegate().size();
	}

	@Override
	public Iterator<Object> iterator() {
		
		return delegate().iterator();
	}

	/**
	 * Throws for every decorator, whatever the delegate supports.
	 */
	@Override
	public Object cloneEmpty() {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public String dump() {
		
		return delegate().dump();
	}
	
	@Override
	public String toString() {
	
		final String name = getClass().getSimpleName();		
		final StringBuilder buf = new StringBuilder().append('[').append(name).append("] ");

		// Iterates through this object's iterator(), so a subclass override of iterator also
		// shapes the text.
		for (Iterator<Object> i = iterator(); i.hasNext();) {
			Object object = null;

			// An exception from next() is logged at debug level and shown as <?> so one bad value
			// does not abort the whole text; a null value prints as ''.
			try {
				object = i.next();
			} catch (final Exception exception) {
				logger.atDebug().setCause(exception).log();
				object = "<?>";
			}

			buf.append('\'').append(object == null ? "" : object.toString()).append("',");
		}

		// Drops the last character: the trailing comma, so values a and null give [Name] 'a','',
		// or with no values the space after the prefix, giving [Name].
		buf.setLength(buf.length() - 1);

		return buf.toString();
	}

	@Override
	public DataObjectMetaData getMetaData() {
		
		return delegate().getMetaData();
	}
}
