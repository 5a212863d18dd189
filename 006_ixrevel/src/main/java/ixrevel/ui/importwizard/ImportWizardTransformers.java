/*
 * Turns the per-column settings in a Properties object into commons-collections transformers. Type
 * transformers parse cell text as dates or numbers. Value transformers apply a Groovy expression
 * or a dictionary lookup. Both kinds return null for an absent key and a pass-through transformer
 * for an unknown code. Each transformer's toString yields a short label (date pattern,
 * "Numerisch", expression or dictionary title); InfoTransformerTableModelDecorator shows that
 * label as the column name.
 */
package ixrevel.ui.importwizard;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.GroovyScriptTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.functors.TransformerDecorator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.functors.MapTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ImportWizardTransformers {
    private final static Logger logger = LoggerFactory.getLogger(ImportWizardTransformers.class);
    
	private ImportWizardTransformers() {
	}

	/**
	 * Reads "type<n>": for example "type2"="N" builds a number parser for column 2 from that
	 * column's separator settings.
	 */
	static Transformer<Object, ?> makeColumnTypeTransformer(Properties properties, final int inputColumnNo) {
		String type = properties.getProperty("type" + inputColumnNo);
		if (type == null) {
			return null;
		}
		else if ("D".equals(type)) {
			String datePattern = TypeWizardPanel.readDatePattern(properties, inputColumnNo);
			return ToDateTransformer.newToDateTransformer(datePattern);
		}
		else if ("N".equals(type)) {
			String groupingSeparator = TypeWizardPanel.readGroupingSeparator(properties, inputColumnNo);
			String decimalSeparator = TypeWizardPanel.readDecimalSeparator(properties, inputColumnNo);
			return ToNumberTransformer.newToNumberTransformer(groupingSeparator, decimalSeparator);
		}
		else {
			return TypeWizardPanel.PASS_THROUGH_TRANSFORMER;
		}
	}

	/**
	 * Each thread lazily gets its own SimpleDateFormat from the ThreadLocal, because
	 * SimpleDateFormat instances must not be shared across threads.
	 */
	private final static class ToDateTransformer extends DateTransformer {
		private ToDateTransformer(String datePattern) {
			super(makeDateFormatter(datePattern));
		}
		
		static ToDateTransformer newToDateTransformer(String datePattern) {
			return new ToDateTransformer(datePattern);
		}
		
		/* liefert das Datumsmuster als Beschreibung der Transformation. */
		@Override
		public String toString() {
			// The pattern can be shown only for a SimpleDateFormat; any other format falls back to
			// the fixed label "Datum".
			return this.getDateFormat() instanceof SimpleDateFormat ? 
					((SimpleDateFormat) this.getDateFormat()).toPattern() : "Datum";
		}

		private static ThreadLocal<DateFormat> makeDateFormatter(String pattern) {
			return ThreadLocal.<DateFormat>withInitial(() -> new SimpleDateFormat(pattern));
		}
	}

	private final static class ToNumberTransformer extends NumberTransformer {
	    private final static Logger logger = LoggerFactory.getLogger(ToNumberTransformer.class);
		
		private ToNumberTransformer(String groupingSeparator, String decimalSeparator, DecimalFormatSymbols symbols) {
			super(makeDecimalFormatter(groupingSeparator, decimalSeparator, symbols));
		}
		
		/**
		 * Both separator strings must be non-null, since length() is called on them.
		 */
		static ToNumberTransformer newToNumberTransformer(String groupingSeparator, String decimalSeparator) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			// A grouping separator of any length other than one leaves the default grouping symbol
			// of the default locale in place.
			if (groupingSeparator.length() == 1) {
				symbols.setGroupingSeparator(groupingSeparator.charAt(0));
			}
			// Ohne einzelnes Dezimaltrennzeichen wird das Standardtrennzeichen gesetzt.
			symbols.setDecimalSeparator(decimalSeparator.length() == 1 ?
					decimalSeparator.charAt(0) : TypeWizardPanel.DEFAULT_DECIMAL_SEPARATOR.charAt(0));
			return new ToNumberTransformer(groupingSeparator, decimalSeparator, symbols);
		}
		
		@Override
		/* nicht als Zahl lesbare Werte ergeben null statt eines Fehlers. */
		public Number transform(Object input) {
			try {
				// The caught exception is logged only at debug level.
				return super.transform(input);
			} catch(FunctorException ignored) {
				logger.debug("ignored exception by intention", ignored);
				return null;
			}
		}
		
		@Override
		public String toString() {
			return "Numerisch";
		}

		private static ThreadLocal<NumberFormat> makeDecimalFormatter(String groupingSeparator,
                String decimalSeparator, DecimalFormatSymbols symbols) {
			// The lambda captures the shared symbols object, and each thread builds its own
			// DecimalFormat from it on first use.
			return ThreadLocal.<NumberFormat>withInitial(() -> {
				DecimalFormat decimalFormat = new DecimalFormat();
				// Only an empty separator switches to integer-only parsing. With a two-character
				// separator such as "ab", fractions are still parsed, using the default decimal
				// symbol set earlier.
				if (decimalSeparator.isEmpty()) {
					/*
					 * kein parsen des Nachkommateils, sofern kein Dezimaltrennzeichen gesetzt ist.
					 */
					decimalFormat.setParseIntegerOnly(true);
				}
				decimalFormat.setDecimalFormatSymbols(symbols);
				// Grouping is enabled only when exactly one grouping character was given, matching
				// whether the symbol was set above.
				decimalFormat.setGroupingUsed(groupingSeparator.length() == 1);
				decimalFormat.setDecimalSeparatorAlwaysShown(decimalSeparator.length() == 1);
				return decimalFormat;
			});
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static Transformer<Object, Object> makeColumnValueTransformer(Properties props, final int columnIndex,
			DictionaryLoader dictionaryLoader) {
		// Reads "transform<n>": "E" builds a Groovy expression transformer, "D" builds a
		// dictionary lookup, any other value passes values through unchanged, and a missing key
		// gives null.
		String transformation = props.getProperty("transform" + columnIndex);
		if (transformation == null) {
			return null;
		}

		else if ("E".equals(transformation)) {
			String expression = TransformWizardPanel.readExpression(props, columnIndex);
			Transformer<Object, Object> transformResult;
			// Any exception while creating the script transformer or resetting it with the
			// expression becomes a pass-through labelled "(Formelfehler)", so a bad formula shows
			// raw values instead of breaking the preview.
			try {
				GroovyScriptTransformer groovyScriptTransformer = new GroovyScriptTransformer();
				groovyScriptTransformer.reset(expression);
				transformResult = ToStringTransformerDecorator.of(groovyScriptTransformer, expression);
			} catch (Exception failure)  {
				logger.debug("Formelfehler", failure);
				transformResult = ToStringTransformerDecorator.of(TransformWizardPanel.PASS_THROUGH_TRANSFORMER, "(Formelfehler)");
			}
			return transformResult;
		}
		else if ("D".equals(transformation)) {
			// A null dictionary from readDictionary throws a NullPointerException here.
			Dictionary dictionary = Objects.requireNonNull(
					TransformWizardPanel.readDictionary(props, columnIndex, dictionaryLoader));
			// MapTransformer returns map.get(input), so a value with no dictionary entry becomes
			// null.
			Transformer<Object, Object> transformer = MapTransformer.mapTransformer(dictionary.getMap());
			String dictionaryTitle = TransformWizardPanel.maskDictionaryTitle(dictionary.getTitle());
			transformer = ToStringTransformerDecorator.of(transformer, dictionaryTitle);
			return transformer;
		}
		else {
			return TransformWizardPanel.PASS_THROUGH_TRANSFORMER;
		}
	}

	/**
	 * Only toString is overridden here, supplying the label given at creation.
	 */
	private static final class ToStringTransformerDecorator extends TransformerDecorator {
		private final String toStringValue;

		private ToStringTransformerDecorator(Transformer<Object, ?> transformerToDecorate, String toStringValue) {
			super(transformerToDecorate);
			this.toStringValue = toStringValue;
		}

		static ToStringTransformerDecorator of(Transformer transformerToDecorate, String toStringValue) {
			return new ToStringTransformerDecorator(transformerToDecorate, toStringValue);
		}

		@Override
		public String toString() {
			return toStringValue;
		}
	}
}
