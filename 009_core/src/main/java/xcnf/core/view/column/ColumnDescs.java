package xcnf.core.view.column;

import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.swing.SwingConstants;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.LovOrEditor;
import xcnf.core.view.model.ViewModel;

/**
 * Static helpers for column descriptions: creation from the data dictionary, alignment flags,
 * SQL expressions and the layout strings stored with a view.
 * <p>
 * The column and export layouts are sequences of "NAME position width", the filter layout of
 * "NAME position" and the sort layout of "NAME position flags" (flag 1: descending, flag 2:
 * sorted with control key).
 */
public final class ColumnDescs {

	/**
	 * In this package, ColumnDesc<Type> classes are named by <Type> alone; dataTypeFrom and
	 * makeColumnDesc both rely on this.
	 */
	private static final String COLUMN_DESC_PREFIX = "ColumnDesc";
	private static final String COLUMN_DESC_PACKAGE = ColumnDescs.class.getPackageName();

	/**
	 * Alignment flags: 1 left, 2 center, 4 right. The column alignment is kept in bits 0..2, the
	 * mask alignment in bits 6..8 and the alignment chosen by the user in bits 9..11.
	 */
	private static final int ALIGN_MASK = 0x07;
	/**
	 * E.g. 0x204 is the column alignment 4 (right) plus the user alignment 1 (left) shifted into
	 * bits 9..11.
	 */
	private static final int USR_ALIGN_SHIFT = 9;

	private ColumnDescs() {
	}

	/**
	 * @return the data type name of a column description class, e.g. "Integer" for
	 *         ColumnDescInteger; classes outside this package are named in full
	 */
	public static String dataTypeFrom(final Class<? extends AbstractColumnDesc> columnDescClass) {
		final String simpleName = columnDescClass.getSimpleName();
		// Round trip with makeColumnDesc: ColumnDescInteger gives "Integer", which gives the same
		// class back. Other classes keep their full name, which makeColumnDesc recognises by the
		// dot.
		if (columnDescClass.getPackageName().equals(COLUMN_DESC_PACKAGE) && simpleName.startsWith(COLUMN_DESC_PREFIX)) {
			return simpleName.substring(COLUMN_DESC_PREFIX.length());
		}
		return columnDescClass.getName();
	}

	/**
	 * Creates a column description for a data type as named by {@link #dataTypeFrom(Class)} (or
	 * a full class name); without a data type it is chosen by the SQL type. The parameters are
	 * parsed.
	 */
	public static AbstractColumnDesc makeColumnDesc(final ViewContext ctx, final String columnName,
			final String dataType, final String typeParams, final int sqlType) {
		// A dot marks a full class name; otherwise "Integer" becomes
		// xcnf.core.view.column.ColumnDescInteger. A blank data type is chosen by the SQL type.
		final String className = (dataType == null || dataType.isBlank()) ? defaultClassNameOf(sqlType)
				: dataType.indexOf('.') != -1 ? dataType.trim() : COLUMN_DESC_PACKAGE + '.' + COLUMN_DESC_PREFIX + dataType.trim();
		final AbstractColumnDesc columnDesc;
		try {
			columnDesc = ViewContexts.newInstanceOf(ctx, className, AbstractColumnDesc.class);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
			throw new IllegalArgumentException("unknown data type '" + dataType + "' of column " + columnName, failure);
		}
		// These fields are set before parseParams, which reads them; e.g. ColumnDescDoubleFormat
		// fills typeParams there. Both labels start as the column name.
		columnDesc.setViewContext(ctx);
		columnDesc.columnName = columnName;
		columnDesc.columnLabel = columnName;
		columnDesc.maskLabel = columnName;
		columnDesc.dataType = dataType;
		columnDesc.typeParams = typeParams;
		columnDesc.sqlType = sqlType;
		columnDesc.parseParams();
		return columnDesc;
	}

	private static String defaultClassNameOf(final int sqlType) {
		final Class<? extends AbstractColumnDesc> columnDescClass = switch (sqlType) {
		case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> ColumnDescInteger.class;
		case Types.BIGINT -> ColumnDescLong.class;
		case Types.NUMERIC, Types.DECIMAL, Types.FLOAT, Types.REAL, Types.DOUBLE -> ColumnDescDouble.class;
		case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> ColumnDescDate.class;
		case Types.BIT, Types.BOOLEAN -> ColumnDescBoolean.class;
		case Types.CLOB, Types.NCLOB -> ColumnDescClob.class;
		// SQL types not listed, e.g. VARCHAR, get a text column.
		default -> ColumnDescString.class;
		};
		return columnDescClass.getName();
	}

	/**
	 * @return the index of the column with the name, or -1
	 */
	public static int findColumnIndexByName(final AbstractColumnDesc[] columnDescs, final String columnName) {
		return EditDesc.getIndexByName(columnDescs, columnName);
	}

	/**
	 * @return the SQL expression of the column: its configured expression, else its database
	 *         column (qualified by the table synonym), else its name
	 */
	public static String columnSqlOf(final AbstractColumnDesc columnDesc) {
		final String expression = columnDesc.getColumnExpression();
		if (expression != null && !expression.isBlank()) {
			return expression;
		}
		if (columnDesc.dbColumn != null && !columnDesc.dbColumn.isBlank()) {
			// A dbColumn with a dot is taken as qualified already: synonym "t" and "NAME" give
			// "t.NAME", while "x.NAME" stays.
			if (columnDesc.tableSyn != null && !columnDesc.tableSyn.isBlank() && columnDesc.dbColumn.indexOf('.') == -1) {
				return columnDesc.tableSyn + '.' + columnDesc.dbColumn;
			}
			return columnDesc.dbColumn;
		}
		return columnDesc.columnName;
	}

	/**
	 * The condition of a multiple choice column, whose values are sums of bit keys: with
	 * {@link Modifier#EQ} the value must be equal, with {@link Modifier#AND} all chosen keys must
	 * be set, otherwise any of them. No key chosen selects the rows without any.
	 */
	public static String buildMultipleChoiceSql(final String columnSql, final Object selectValue,
			final Modifier modifier) {
		// Takes a number or its text; null or blank means no key, and non-numeric text throws
		// NumberFormatException.
		final long keys = selectValue instanceof Number number ? number.longValue()
				: selectValue == null || selectValue.toString().isBlank() ? 0 : Long.parseLong(selectValue.toString().trim());
		// NULL counts as 0, i.e. no key set.
		final String value = "COALESCE(" + columnSql + ",0)";
		if (keys == 0) {
			return value + " = 0";
		}
		if (modifier == Modifier.EQ) {
			return value + " = " + keys;
		}
		if (modifier == Modifier.AND) {
			// E.g. keys 5 (1 and 4): AND gives "BITAND(COALESCE(c,0),5) = 5", EQ gives "... = 5",
			// and otherwise "... != 0".
			return "BITAND(" + value + "," + keys + ") = " + keys;
		}
		return "BITAND(" + value + "," + keys + ") != 0";
	}

	/**
	 * Reads one column of a select list from the stream: all symbols up to the next comma or end
	 * outside of parentheses, and the word "from".
	 *
	 * @param stream      the stream positioned at the column
	 * @param dropAlias   whether a trailing alias is left out
	 * @return the column's SQL expression
	 * @throws LexException if the parentheses don't match
	 */
	public static String parseColumn(final Stream stream, final boolean dropAlias) throws LexException {
		final StringJoiner expression = new StringJoiner(" ");
		String last = null;
		String beforeLast = null;
		int depth = 0;
		int count = 0;
		Symbol sym = stream.nextSymbol();
		// Stops at the first comma or "from" outside parentheses, and that symbol has already been
		// read from the stream. A comma inside parentheses, as in "f(a, b)", belongs to the
		// column.
		while (sym.getType() != Symbol.END && !(depth == 0 && (sym.getType() == Symbol.COMMA || "from".equalsIgnoreCase(sym.getValue())))) {
			if (sym.getType() == Symbol.LPAREN) {
				depth++;
			} else if (sym.getType() == Symbol.RPAREN) {
				depth--;
				// A closing parenthesis without an opening one fails at once.
				if (depth < 0) {
					throw new LexException("unbalanced parentheses");
				}
			}
			// The symbols are joined with single spaces, so "f(a)" comes back as "f ( a )".
			expression.add(sym.getValue());
			beforeLast = last;
			last = sym.getValue();
			count++;
			sym = stream.nextSymbol();
		}
		if (depth != 0) {
			throw new LexException("unbalanced parentheses");
		}
		final String result = expression.toString();
		// "expr alias" or "expr as alias": the alias is the last word after a complete expression
		if (dropAlias && count > 1 && isWord(last) && (beforeLast != null && !".".equals(beforeLast))) {
			String withoutAlias = result.substring(0, result.length() - last.length()).trim();
			if (withoutAlias.toLowerCase().endsWith(" as")) {
				withoutAlias = withoutAlias.substring(0, withoutAlias.length() - 3).trim();
			}
			return withoutAlias;
		}
		return result;
	}

	private static boolean isWord(final String value) {
		// Only Java identifiers count as words, so a number is never taken as an alias.
		return value != null && !value.isEmpty() && Character.isJavaIdentifierStart(value.charAt(0))
				&& value.chars().allMatch(Character::isJavaIdentifierPart);
	}

	/*
	 * alignment
	 */

	/**
	 * @param align alignment flags; a user alignment wins over the column alignment
	 * @return the Swing alignment
	 */
	public static int alignToSwing(final int align) {
		// E.g. 0x204 carries the user flag 1, so it gives LEFT although the column says right.
		final int usrAlign = getUsrAlign(align);
		final int flag = usrAlign != 0 ? usrAlign : align & ALIGN_MASK;
		return switch (flag) {
		case 1 -> SwingConstants.LEFT;
		case 2 -> SwingConstants.CENTER;
		case 4 -> SwingConstants.RIGHT;
		// Zero or combined flags, e.g. 3, give LEADING.
		default -> SwingConstants.LEADING;
		};
	}

	/**
	 * @return the alignment flag chosen by the user, 0 if there is none
	 */
	public static int getUsrAlign(final int align) {
		// E.g. 0x204 gives 1.
		return (align >> USR_ALIGN_SHIFT) & ALIGN_MASK;
	}

	/**
	 * @return the alignment flags with the user's alignment replaced (0 removes it)
	 */
	public static int calcUsrAlign(final int align, final int usrAlign) {
		// Clears bits 9..11 and sets the new flag; all other bits stay. calcUsrAlign(4, 1) =
		// 0x204, and calcUsrAlign(0x204, 0) = 4.
		return (align & ~(ALIGN_MASK << USR_ALIGN_SHIFT)) | ((usrAlign & ALIGN_MASK) << USR_ALIGN_SHIFT);
	}

	/*
	 * copies
	 */

	/**
	 * @return clones of the column descriptions
	 */
	public static AbstractColumnDesc[] deepCopy(final AbstractColumnDesc[] columnDescs) {
		// Every element is cloned into a new array; a null element throws a NullPointerException.
		return Arrays.stream(columnDescs).map(AbstractColumnDesc::makeClone).toArray(AbstractColumnDesc[]::new);
	}

	/**
	 * @return clones of the column descriptions with the layout of the view description
	 */
	public static AbstractColumnDesc[] getClones(final AbstractColumnDesc[] columnDescs, final ViewDesc viewDesc) {
		final AbstractColumnDesc[] clones = deepCopy(columnDescs);
		// The layout goes to the clones only; the given descriptions stay as they were.
		loadLayout(clones, viewDesc, null);
		return clones;
	}

	/*
	 * layouts
	 */

	/**
	 * Applies the column, filter, sort and export layouts of the view description to the column
	 * descriptions; a column named in a layout is present there, one not named keeps its state
	 * unless the layout is set. Without a column layout the present and the viewable columns are
	 * shown in their order.
	 */
	public static void loadLayout(final AbstractColumnDesc[] columnDescs, final ViewDesc viewDesc,
			final ViewModel viewModel) {
		final String columnLayout = viewDesc.getColumnLayout();
		if (columnLayout != null && !columnLayout.isBlank()) {
			applyLayout(columnDescs, columnLayout, 3, (cd, present) -> cd.columnPresent = present, (cd, values) -> {
				cd.setColumnPosition(values[0]);
				cd.setColumnWidth(values[1]);
			});
		} else {
			int position = 0;
			for (AbstractColumnDesc columnDesc : columnDescs) {
				// The |= keeps columns that are present already and adds the viewable ones.
				// Positions count from 0 in array order over the present columns only.
				columnDesc.columnPresent |= columnDesc.viewable;
				if (columnDesc.columnPresent) {
					columnDesc.setColumnPosition(position++);
				}
			}
		}
		final String filterLayout = viewDesc.getFilterLayout();
		// Without a filter, sort or export layout the columns keep their flags and positions
		// there.
		if (filterLayout != null && !filterLayout.isBlank()) {
			applyLayout(columnDescs, filterLayout, 2, AbstractColumnDesc::setFilterPresent,
					(cd, values) -> cd.setFilterPosition(values[0]));
		}
		final String sortLayout = viewDesc.getSortLayout();
		if (sortLayout != null && !sortLayout.isBlank()) {
			applyLayout(columnDescs, sortLayout, 3, AbstractColumnDesc::setSortPresent, (cd, values) -> {
				cd.setSortPosition(values[0]);
				// 3 means descending and sorted with the control key.
				cd.sortDesc = (values[1] & 1) != 0;
				cd.sortCtrl = (values[1] & 2) != 0;
			});
		}
		final String exportLayout = viewDesc.getExportLayout();
		if (exportLayout != null && !exportLayout.isBlank()) {
			applyLayout(columnDescs, exportLayout, 3, (cd, present) -> cd.exportPresent = present, (cd, values) -> {
				cd.setExportPosition(values[0]);
				cd.setColumnExportWidth(values[1]);
			});
		}
	}

	private interface PresenceSetter {
		void set(AbstractColumnDesc columnDesc, boolean present);
	}

	private interface ValuesSetter {
		void set(AbstractColumnDesc columnDesc, int[] values);
	}

	private static void applyLayout(final AbstractColumnDesc[] columnDescs, final String layout, final int entrySize,
			final PresenceSetter presence, final ValuesSetter values) {
		for (AbstractColumnDesc columnDesc : columnDescs) {
			// Every column is first marked absent, so a column the layout doesn't name ends up
			// absent in it.
			presence.set(columnDesc, false);
		}
		final StringTokenizer tokenizer = new StringTokenizer(layout);
		while (tokenizer.hasMoreTokens()) {
			final String name = tokenizer.nextToken();
			// entrySize counts the name, so "NAME 2 120" with size 3 gives the values {2, 120}.
			final int[] entryValues = new int[entrySize - 1];
			for (int i = 0; i < entryValues.length; i++) {
				if (!tokenizer.hasMoreTokens()) {
					// A name without all of its numbers fails; a non-numeric number throws
					// NumberFormatException.
					throw new IllegalArgumentException("incomplete layout entry for " + name + " in '" + layout + "'");
				}
				entryValues[i] = Integer.parseInt(tokenizer.nextToken());
			}
			// The values of an unknown name are read all the same, which keeps the following
			// entries in step.
			final int index = findColumnIndexByName(columnDescs, name);
			// columns no longer in the view are left out
			if (index != -1) {
				presence.set(columnDescs[index], true);
				values.set(columnDescs[index], entryValues);
			}
		}
	}

	/**
	 * @return the column layout of the columns saved with the layout, in position order
	 */
	public static String getColumnLayout(final AbstractColumnDesc[] columnDescs, final ViewModel viewModel) {
		return layoutOf(columnDescs, AbstractColumnDesc::saveLayout, cd -> cd.columnPosition,
				(joiner, cd) -> joiner.add(cd.columnName).add(Integer.toString(cd.columnPosition))
						.add(Integer.toString(cd.columnWidth)));
	}

	/**
	 * @return the filter layout of the columns present in the filter panel
	 */
	public static String getFilterLayout(final AbstractColumnDesc[] columnDescs) {
		// Dependent columns are never written to the filter layout.
		return layoutOf(columnDescs, cd -> cd.filterPresent && !cd.dependent, cd -> cd.filterPosition,
				(joiner, cd) -> joiner.add(cd.columnName).add(Integer.toString(cd.filterPosition)));
	}

	/**
	 * @return the sort layout of the sorted columns
	 */
	public static String getSortLayout(final AbstractColumnDesc[] columnDescs) {
		// The flags use the bits loadLayout reads: 1 descending, 2 sorted with the control key.
		return layoutOf(columnDescs, cd -> cd.sortPresent, cd -> cd.sortPosition,
				(joiner, cd) -> joiner.add(cd.columnName).add(Integer.toString(cd.sortPosition))
						.add(Integer.toString((cd.sortDesc ? 1 : 0) | (cd.sortCtrl ? 2 : 0))));
	}

	private interface EntryWriter {
		void write(StringJoiner joiner, AbstractColumnDesc columnDesc);
	}

	private static String layoutOf(final AbstractColumnDesc[] columnDescs, final Predicate<AbstractColumnDesc> included,
			final ToIntFunction<AbstractColumnDesc> position, final EntryWriter writer) {
		final StringJoiner joiner = new StringJoiner(" ");
		// The stream sort is stable, so equal positions keep their array order; with no column
		// included the layout is "".
		Arrays.stream(columnDescs).filter(included).sorted(Comparator.comparingInt(position))
				.forEach(cd -> writer.write(joiner, cd));
		return joiner.toString();
	}

	/*
	 * editors
	 */

	/**
	 * Creates the select editor of a list-of-values column that may be searched either by
	 * choosing from the list or by an entered criterion.
	 */
	public static Editor<?> createLovOrSelectEditor(final ViewModel viewModel, final String editorParams,
			final int columnIndex) {
		final LovOrEditor<?> editor = Editors.initalizeEditor(viewModel.getViewContext(), new LovOrEditor<>(), editorParams);
		editor.setViewModel(viewModel);
		return editor;
	}
}
