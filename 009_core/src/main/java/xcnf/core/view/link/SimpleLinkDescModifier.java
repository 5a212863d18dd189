/*
 * Edits loaded link descriptions according to a parameter text made of triples: link name,
 * attribute, value. modifyLinkDescs tokenizes the text with whitespace kept as tokens, so quoted
 * values keep their inner spaces. modifyValue looks up the named LinkDesc and sets its public
 * field of that name by reflection. It converts the text with a column description that matches
 * the field's current value type. The attribute "-" renames the link to MARK_DELETED_LINK_NAME.
 * The value "$null" sets the field to null. A leading "+" appends to a string field.
 */
package xcnf.core.view.link;

import com.google.common.base.MoreObjects;

import java.lang.reflect.Field;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class SimpleLinkDescModifier implements LinkDescModifier {
	private static final Logger logger = LoggerFactory.getLogger(SimpleLinkDescModifier.class);

	/**
	 * Shared converters, chosen by the type of a field's current value.
	 */
	private static final AbstractColumnDesc CD_BOOLEAN = new ColumnDescBoolean();
	private static final AbstractColumnDesc CD_INTEGER = new ColumnDescInteger();
	private static final AbstractColumnDesc CD_STRING = new ColumnDescString();

	private final String params;

	public SimpleLinkDescModifier(String params) {
		if (logger.isTraceEnabled()) {
			logger.trace("Parameters: '{}'", params);
		}
		this.params = params;
	}

	@Override
	public void modifyLinkDescs(String viewName, LinkDesc[] linkDescs) {
		// With returnDelims set to true, each whitespace character comes back as its own token.
		// The switches below skip those tokens, and joinStringValueFrom puts them back inside
		// quoted values.
		StringTokenizer tokenizer = new StringTokenizer(this.params, " \t\n\r\f", true);
		while (tokenizer.hasMoreTokens()) {
			String linkName = null;
			boolean linkNameFound = false;
			// Whitespace tokens are skipped here, and the first other token becomes the link name.
			while ((tokenizer.hasMoreTokens()) && (!linkNameFound)) {
				linkName = tokenizer.nextToken();
				switch (linkName.charAt(0)) {
					case ' ':
					case '\f':
					case '\n':
					case '\r':
					case '\t':
						break;
					default:
						linkNameFound = true;
				}
			}
			String attribute = null;
			boolean attributeFound = false;
			while ((tokenizer.hasMoreTokens()) && (!attributeFound)) {
				attribute = tokenizer.nextToken();
				switch (attribute.charAt(0)) {
					case ' ':
					case '\f':
					case '\n':
					case '\r':
					case '\t':
						break;
					default:
						attributeFound = true;
				}
			}
			String value = null;
			boolean valueFound = false;
			boolean add = false;
			// A "+" prefix sets append mode. "+x" gives x and "+\"a b\"" gives a b. A lone "+"
			// followed by whitespace keeps scanning with add already set, so "+ x" also appends x.
			while ((tokenizer.hasMoreTokens()) && (!valueFound)) {
				value = tokenizer.nextToken();
				switch (value.charAt(0)) {
					case ' ':
					case '\f':
					case '\n':
					case '\r':
					case '\t':
						break;
					case '+':
						add = true;
						if (value.length() > 1) {
							value = value.substring(1);
							if (value.charAt(0) == '"') {
								value = joinStringValueFrom(tokenizer, value);
							}
							valueFound = true;
						}
						break;
					case '"':
						value = joinStringValueFrom(tokenizer, value);
						valueFound = true;
						break;
					default:
						valueFound = true;
				}
			}
			// Running out of tokens before a link name or attribute ends parsing without error,
			// which also covers trailing whitespace.
			if ((!linkNameFound) || (!attributeFound)) {
				return;
			}
			// Every triple needs a value, even for the "-" attribute. "L1 hasButton" at the end of
			// the text throws.
			if (!valueFound) {
				throw new IllegalArgumentException("can't modify with " + this.params + "  attribute: '" + attribute + '\'');
			}
			modifyValue(linkName, linkDescs, attribute, value, add);
		}
	}

	/**
	 * Strips the quotes and rebuilds the value from tokens up to the one ending in a quote. The
	 * tokens "\"a", " ", "b\"" give "a b". Throws if no closing quote follows.
	 */
	private static String joinStringValueFrom(StringTokenizer tokenizer, String startOfStringValue) {
		// a quoted value without whitespace arrives as one token
		if (startOfStringValue.length() > 1 && startOfStringValue.endsWith("\"")) {
			return startOfStringValue.substring(1, startOfStringValue.length() - 1);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(startOfStringValue.substring(1));
		while (tokenizer.hasMoreTokens()) {
			final var token = tokenizer.nextToken();
			buf.append(token);
			if (token.endsWith("\"")) {
				buf.setLength(buf.length() - 1);
				return buf.toString();
			}
		}
		throw new IllegalArgumentException("missing end-of-string");
	}

	private void modifyValue(String linkName, LinkDesc[] linkDescs, String attribute, String value, boolean append) {
		LinkDesc linkDesc = LinkDescs.getlLinkDesc(linkDescs, linkName);
		if ("-".equals(attribute)) {
			linkDesc.linkName = MARK_DELETED_LINK_NAME;
			return;
		}
		try {
			// getField finds only public fields, so the private linkParams cannot be set. An
			// unknown name becomes IllegalStateException.
			Field field = linkDesc.getClass().getField(attribute);
			Object oldValue = field.get(linkDesc);
			// The literal "$null" clears the field and skips any conversion.
			Object newValue = "$null".equals(value) ? null : value;
			if (newValue != null) {
				AbstractColumnDesc columnDesc;
				// Primitive fields come back boxed, so the boolean and int fields select the
				// Boolean and Integer converters. A null current value is treated as a String. For
				// any other type, such as the linkColumn array, the raw text is passed to
				// field.set.
				if ((oldValue instanceof Boolean))
					columnDesc = CD_BOOLEAN;
				else if ((oldValue instanceof Integer))
					columnDesc = CD_INTEGER;
				else if ((oldValue == null) || ((oldValue instanceof String)))
					columnDesc = CD_STRING;
				else {
					columnDesc = null;
				}
				if (columnDesc != null) {
					// Appending happens only when the current value is a non-null String. With old
					// "a" and "+b", the result is "a b". With an old null, the "+" has no effect.
					if ((oldValue instanceof String) && append) {
						newValue = oldValue + " " + newValue;
					}
					newValue = columnDesc.loadInitialValue(newValue);
				}
			}
			if (logger.isDebugEnabled())
				logger.debug("{}: set attribute {} to {}", this, attribute, newValue);
			field.set(linkDesc, newValue);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// The identity hash code lets debug lines tell apart instances that have the same params.
		return MoreObjects.toStringHelper(this) //
				.add("params", this.params) //
				.addValue('@') //
				.addValue(Integer.toHexString(hashCode())) //
				.toString();
	}
}
