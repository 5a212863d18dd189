/*
 * Column for floating-point database types. It converts values between database, display and
 * stored forms, checks typed text against the column's NUMBER(precision, scale), and builds WHERE
 * conditions from the selection text. Display and check use numberFormat, which parseParams may
 * replace with a renderer's format. Parsing typed values uses the fixed decimalFormat, and stored
 * values use a US format so the separator does not depend on the locale.
 */
package xcnf.core.view.column;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.parser.DoubleParser;
import xcnf.core.parser.DoubleTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SimpleSqlTermParser;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.editor.DoubleEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;
import xcnf.core.view.table.DataModel;

/**
 * Descriptor of double (NUMBER, FLOAT, DOUBLE PRECISION) column.
 */
public class ColumnDescDouble extends AbstractColumnDesc {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Fixed at construction and used only by parseValue.
	 */
	private final DecimalFormat decimalFormat;

	/**
	 * Used for display and for checkValue. parseParams replaces it so that formatting follows the
	 * renderer's pattern.
	 */
	private NumberFormat numberFormat;

	public ColumnDescDouble() {
		this(null);
	}

	public ColumnDescDouble(final String columnName) {
		super(columnName);
		decimalFormat = XCNFSettings.getInstance().createDecimalFormat();
		numberFormat = XCNFSettings.getInstance().createDoubleFormat();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Class<Double> getColumnClass() {
		return Double.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean check() {
		return JDBCTypes.isNumeric(sqlType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parseParams() {
		final String params = parseClasses();
		// The trimmed params text becomes the renderer's pattern. Without params, a
		// FormattingDoubleRenderer installed earlier, for example by parseSpecificClass, supplies
		// the format; otherwise the default format is used.
		if (params != null) {
			final FormattingDoubleRenderer formattingDoubleRenderer = new FormattingDoubleRenderer(params.trim());
			setCellRenderer(formattingDoubleRenderer);
			numberFormat = formattingDoubleRenderer.getNumberFormat();
		} else if (getCellRenderer() instanceof FormattingDoubleRenderer) {
			final FormattingDoubleRenderer formattingDoubleRenderer = (FormattingDoubleRenderer) getCellRenderer();
			numberFormat = formattingDoubleRenderer.getNumberFormat();
		} else {
			numberFormat = XCNFSettings.getInstance().createDoubleFormat();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void parseSpecificClass(final char tag, final String pattern) {
		// Only the 'f' tag is handled here; all other tags are ignored.
		if (tag == 'f') {
			setCellRenderer(new FormattingDoubleRenderer(pattern));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CellRenderer getRenderer() {
		if (getCellRenderer() == null) {
			// Lazily installs the default renderer, so a renderer set by parseParams or
			// parseSpecificClass is kept.
			setCellRenderer(new DoubleRenderer());
		}
		return getCellRenderer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String xmlType() {
		return "Double[" + getDataPrecision().orElse(-1) + "," + getDataScale().orElse(0) + "]";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String xmlValue(final DataModel dataModel, final int row, final Object value, final boolean rendering) {
		final String result = super.xmlValue(dataModel, row, value, rendering);
		// Exported XML always uses a dot, so "1,5" becomes "1.5".
		return result.replace(',', '.');
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Editor<?> newEditor() {
		return Editors.initalizeEditor(getViewContext(), new DoubleEditor(), null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Editor<?> newSelectEditor() {
		return newEditor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object loadValue(final Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof Double) {
			return value;
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else {
			try {
				return Double.valueOf(value.toString());
			} catch (final NumberFormatException failure) {
				throw new IllegalArgumentException("can't load value " + value + " into column " + columnName, failure);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String storeValue(final Object value) {
		// The US format gives the stored text a dot separator whatever the display locale.
		return value == null ? null : XCNFSettings.getInstance().createUsDoubleFormat().format(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object checkValue(final Object value) {
		if (value instanceof String) {
			final String stringValue = (String) value;
			// Text is checked only when it is not empty and a precision is known; otherwise it
			// passes unchanged.
			if (!stringValue.isEmpty() && !getDataPrecision().isEmpty()) {
				try {
					final Stream stream = new Stream("");
					// The text is parsed with the display format, and the parsed number's toString
					// is then tokenized, so the digits are checked in a form that no longer
					// depends on the locale.
					stream.parse(numberFormat.parse((String) value).toString());
					Symbol sym = stream.nextSymbol();
					// skip a leading sign
					if (sym.getType() == 25) {
						sym = stream.nextSymbol();
					}
					final int dataPrecision = getDataPrecision().get();
					final String errmsg = "Format entspricht nicht: NUMBER(" + dataPrecision + ','
							+ getDataScale().orElse(0) + ')';
					// The integer part may have at most precision minus scale digits. For
					// NUMBER(5,2), "123,45" passes with "123", while "1234,5" fails.
					if (sym.getValue().length() > dataPrecision - getDataScale().orElse(0)) {
						throw new NumberFormatException(errmsg);
					}
					sym = stream.nextSymbol();
					// 38 marks the end of input
					if (sym.getType() != 38) {
						sym = stream.nextSymbol();
						if (sym.getType() != 38 && sym.getValue().length() > getDataScale().orElse(0)) {
							throw new NumberFormatException(errmsg);
						}
					}
				} catch (final ParseException exc) {
					// The parse failure is rethrown as a NumberFormatException that keeps the
					// original as its cause.
					final NumberFormatException formatException = new NumberFormatException(exc.getMessage());
					formatException.initCause(exc);
					throw formatException;
				}
			}
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Double parseValue(final Object value) throws ParseException {
		// The input must be a String, or the cast fails.
		return decimalFormat.parse((String) value).doubleValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String formatValue(final Object value) {
		return value == null ? null : numberFormat.format(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object loadInitialValue(final Object value) throws NumberFormatException {
		// A comma is read as a dot, so "1,5" gives 1.5. Blank text and non-strings give null.
		return value instanceof String && !((String) value).isBlank()
				? Double.valueOf(((String) value).replace(',', '.')) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String storeAsInitialValue(final Object value) {
		// A null value gives an empty string, not null.
		return value == null ? "" : XCNFSettings.getInstance().createDoubleFormat().format(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getSql() throws LexException {
		final String sql = getSelectValue().toString();

		final SqlTermParser dtp = new DoubleParser();
		// Unlike the integer chain, the term parser receives decimalSeparatorSupplier.
		final SqlTermParser ntp = new DoubleTermParser(decimalSeparatorSupplier);
		final SqlTermParser stp = new SimpleSqlTermParser();
		stp.setAttribute(getColumnSQL());
		stp.setInner(ntp);
		ntp.setInner(dtp);

		return SimpleSqlTermParser.getSql(sql, stp);
	}

	/**
	 * get a number format.
	 *
	 * @return NumberFormat.
	 */
	public NumberFormat getNumberFormat() {
		return numberFormat;
	}
}
