package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

/**
 * Operations to perform manually added modifications to attributes of column desc model.
 */
public final class SimpleColumnDescModifier implements ColumnDescModifier, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	
	private static final Logger logger = LoggerFactory.getLogger(SimpleColumnDescModifier.class);

	/**
	 * Used with returnDelims=true, so each whitespace character comes back as its own token. This
	 * lets quoted values keep their inner blanks.
	 */
	private static final String DELIMITING_WHITESPACE = " \t\n\r\f";

	/**
	 * Shared instances used only to convert value strings via loadInitialValue.
	 */
	private static final AbstractColumnDesc CD_BOOLEAN = new ColumnDescBoolean();
	private static final AbstractColumnDesc CD_INTEGER = new ColumnDescInteger();
	private static final AbstractColumnDesc CD_STRING = new ColumnDescString();
	
	private static final String INIT_SELECT = "initSelect";

	@ConfigurableField(editor = EditorString.class)
	@EditorString.EdOptsString
	private String params;

	public SimpleColumnDescModifier() {
	}

	public SimpleColumnDescModifier(final String params) {
		logger.trace("Parameters: '{}'", params);
		this.params = params;
	}
	
	/**
	 * Default implementation to apply manually added modifications to attributes of column desc model.
	 * 
	 * @param viewName not used
	 * @param columnDescs array of original column desc model
	 */
	@Override
	public void modifyColumnDescs(final String viewName, final AbstractColumnDesc[] columnDescs) {
		// Null params means no modification at all.
		if (params == null) {
			return;
		}

		boolean cancelModification = false;
		final StringTokenizer tokenizer = new StringTokenizer(params, DELIMITING_WHITESPACE, true);

		// Each pass consumes one "column attribute value" triple, for example NAME columnLabel
		// "Full name" AGE visible true. The loop stops once a column or attribute is missing.
		do {
			cancelModification = doModification(tokenizer, columnDescs);
		} while (! cancelModification && tokenizer.hasMoreTokens());
	}

	private boolean doModification(final StringTokenizer tokenizer, final AbstractColumnDesc[] columnDescs) {
		/*
		 * Attribute values can be String, Integer, Boolean (types of AbstractColumnDesc fields)
		 */
		// Start Parsing parameter string
		final String column = readParameter(tokenizer);
		final String attribute = readParameter(tokenizer);
		// A trailing column without an attribute ends parsing silently.
		if (column == null || attribute == null) {
			return true;
		} else {
			/*
			 * - Any string with blanks or tabs has to be set inside "".
			 * - Any string starting with '"' has to end with '"'.
			 * - A leading '+' appends the value to the current string value.
			 */
			// extract rest
			String value = null;
			boolean add = false;
			{
				boolean valueFound = false;

				while (! valueFound && tokenizer.hasMoreTokens()) {
					value = tokenizer.nextToken();
					if (isDelimitingWhitespace(value)) {
						continue;
					}
					switch (value.charAt(0)) {
					case '"': {
						value = joinStringValueFrom(tokenizer, value);
						// delimiting whitespace is now part of the value
						valueFound = true;
						break;
					}
					// Tokens like $null are kept verbatim and turned into null in modifyValue.
					case '$':
						valueFound = true;
						break;
					// A lone '+' sets the append flag and takes the next token as the value, while
					// "+x" strips the plus sign.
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
					default:
						valueFound = true;
					}
				}
				// An attribute with no value after it is rejected.
				if (! valueFound) {
					// No valid parameter could be parsed. Cancel loop.
					throw new IllegalArgumentException(
							"Can't modify with '%s' attribute: '%s'".formatted(params, attribute));
				}
			}
			// End Parsing parameter string

			try {
				// Must run before modifyType. For dataType, the new value is written into the old
				// desc first, and makeColumnDesc then reads it from there.
				modifyValue(column, columnDescs, attribute, value, add);
				modifyType(column, columnDescs, attribute, value);
			} catch (IllegalAccessException | NoSuchFieldException exc) {
				throw new IllegalStateException(exc);
			}
			return false;
		}
	}

	private static void modifyType(final String column, final AbstractColumnDesc[] columnDescs,
			final String attribute, final String value)
			throws IllegalAccessException {
		if ("typeParams".equals(attribute)) {
			final int columnIndex = findColumnIndex(columnDescs, column);
			final AbstractColumnDesc columnDesc = columnDescs[columnIndex]; 
			// "$null" clears typeParams. parseParams then re-applies the parameters.
			columnDesc.typeParams = "$null".equals(value) ? null : value;
			columnDesc.parseParams();
		} else if ("dataType".equals(attribute)) {
			final int columnIndex = findColumnIndex(columnDescs, column);
			final AbstractColumnDesc columnDesc = columnDescs[columnIndex]; 
			// Replaces the array element with a desc built for the new dataType, then copies the
			// public fields of the old desc onto it.
			columnDescs[columnIndex] = ColumnDescs.makeColumnDesc(
				columnDesc.getViewContext(), columnDesc.columnName,
				columnDesc.dataType, columnDesc.typeParams,
				columnDesc.sqlType);
			copyAttr(columnDesc, columnDescs[columnIndex]);
		}
	}

	/**
	 * Checks if charToCheck is one of the delimiting whitespace characters of this class.
	 * 
	 * @param charToCheck single char string to check
	 * @return true, if charToCheck is a delimiting char in this class, false otherwise
	 */
	private static boolean isDelimitingWhitespace(final String charToCheck) {
		return DELIMITING_WHITESPACE.contains(charToCheck);
	}
	
	/**
	 * 
	 * @param tokenizer
	 * @return next token of tokenizer, which is not a delimiting whitespace.
	 *         Null if there are no more such tokens.
	 */
	private static String readParameter(final StringTokenizer tokenizer) {
		while (tokenizer.hasMoreTokens()) {
			String value = tokenizer.nextToken();
			if (! isDelimitingWhitespace(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Finds first column in column desc model that matches given columnName.
	 * 
	 * @param columnDescs  column desc model to search in
	 * @param columnName  name of column to get index for
	 * @return index of columnName in columnDescs
	 * @throws NoSuchElementException if columnName is not found
	 */
	private static int findColumnIndex(final AbstractColumnDesc[] columnDescs, final String columnName) {
		int columnIndex;
		columnIndex = ColumnDescs.findColumnIndexByName(columnDescs, columnName);
		if (columnIndex == - 1) {
			throw newColumnNotFoundNoSuchElementException(columnName);
		}
		return columnIndex;
	}

	private static void copyAttr(final AbstractColumnDesc src, final AbstractColumnDesc dst) throws IllegalAccessException {
		// getFields returns only public fields, including inherited ones. Fields are matched by
		// name, and static destination fields are skipped.
		final Field[] srcFields = src.getClass().getFields();
		final Field[] dstFields = dst.getClass().getFields();
		for (Field dstField: dstFields) {
			if ((dstField.getModifiers() & Modifier.STATIC) != 0) continue;
			final String name = dstField.getName();
			for (Field srcField: srcFields) {
				if (name.equals(srcField.getName())) {
					final Object value = srcField.get(src);
					dstField.set(dst, value);
				}
			}
		}
	}

	private static String joinStringValueFrom(final StringTokenizer tokenizer, final String startOfStringValue) {
		final StringBuilder valueStringBuilder = new StringBuilder();

		// A single token such as "abc" in quotes yields abc. A lone '"' of length 1 goes on to
		// join the following tokens.
		if (startOfStringValue.length() > 1 && startOfStringValue.endsWith("\"")) {
			return startOfStringValue.substring(1, startOfStringValue.length() - 1);
		}
		valueStringBuilder.append(startOfStringValue.substring(1));
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			valueStringBuilder.append(token);
			// The string closes only at a token ending with '"'. Whitespace tokens in between are
			// kept, so "Full, ' ', name" with the quotes yields Full name.
			if (token.endsWith("\"")) {
				valueStringBuilder.setLength(valueStringBuilder.length()-1);
				return valueStringBuilder.toString();
			}
		}
		// An unterminated quoted value fails the whole parse.
		throw new IllegalArgumentException("missing end-of-string");
	}
	
	private void modifyValue(final String columnName, final AbstractColumnDesc[] columnDescs,
			final String attribute, final String value, final boolean append)
			throws NoSuchFieldException, IllegalAccessException {
		final int columnIndex = ColumnDescs.findColumnIndexByName(columnDescs, columnName);
		if (columnIndex == - 1) {
			throw newColumnNotFoundNoSuchElementException(columnName);
		}
		final AbstractColumnDesc columnDesc = columnDescs[columnIndex];

		final Field field;
		final Class<?> fieldType;
		final Object oldValue;
		switch (attribute) {
		// initSelect is reached through its getter and setter rather than a public field.
		case INIT_SELECT: {
			field = null;
			fieldType = String.class;
			oldValue = columnDesc.getInitSelect();
			break;
		}
		default: {
			// Any other attribute must be a public field of the runtime class; otherwise
			// NoSuchFieldException is wrapped in IllegalStateException.
			field = columnDesc.getClass().getField(attribute);
			fieldType = field.getType();
			oldValue = field.get(columnDesc);
			break;
		}}
		// "$null" sets null and skips conversion.
		Object newValue = "$null".equals(value) ? null : value;
		if (newValue != null) {
			AbstractColumnDesc columnDescToInitalize;
			// The conversion is chosen by field type. Other non-String field types receive the raw
			// string.
			if (boolean.class.equals(fieldType) || Boolean.class.equals(fieldType)) {
				columnDescToInitalize = CD_BOOLEAN;
			} else if (int.class.equals(fieldType) || Integer.class.equals(fieldType)) {
				columnDescToInitalize = CD_INTEGER;
			} else if (oldValue == null || oldValue instanceof String) {
				columnDescToInitalize = CD_STRING;
			} else {
				// can't initialize value
				columnDescToInitalize = null;
			}

			if (columnDescToInitalize != null) {
				// Appending only applies to an old String value and joins with one space, so old
				// "a" with "+b" gives "a b".
				if (oldValue instanceof String oldString && append) {
					newValue = columnDescToInitalize.loadInitialValue(oldString + " " + newValue);
				} else {
					newValue = columnDescToInitalize.loadInitialValue(newValue);
				}				
			}
		}
		logger.debug("{}: set attribute {} to {}", this, attribute, newValue);
		switch (attribute) {
		case INIT_SELECT:
			columnDesc.setInitSelect((String)newValue);
			break;
		default:
			field.set(columnDesc, newValue);
			break;
		}
	}
	
	private static final NoSuchElementException newColumnNotFoundNoSuchElementException(String columnName) {
		return new NoSuchElementException("Can't find column '%s'.".formatted(columnName));
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("params", params)
				.addValue('@').addValue(Integer.toHexString(hashCode()))
				.toString();
	}
}
