package xcnf.core.view.column;

import java.awt.Color;
import java.text.ParseException;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.LexException;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.SqlSave;
import xcnf.core.view.column.checker.LegacyEditChecker;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.style.Styler;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

/**
 * Common description of an editable field: a view column ({@link AbstractColumnDesc}) or a
 * selection criterion ({@link SelectorDesc}). It holds the labels, the editor and renderer
 * configuration, the checkers and the state of the field's search criterion (value, enabled,
 * negated, modifier).
 */
public abstract class EditDesc extends SqlSave implements Selector, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(EditDesc.class);

	/**
	 * Editability levels; the ordinal is the value of {@link #editable}.
	 */
	public enum Editable {
		/** 0: never editable */
		NEVER,
		/** 1: editable in new rows only */
		NEW_ROWS,
		/** 2: editable in all rows */
		ALWAYS
	}

	public String viewName;
	public String columnName;
	public String columnLabel;
	public String maskLabel;
	public String dbColumn;
	public String editorType;
	public String editorParams;
	/**
	 * the search criterion of this field is active
	 */
	public boolean selectEnabled;
	/**
	 * the search criterion of this field is negated
	 */
	public boolean selectNegated;
	/**
	 * the field may be used as search criterion
	 */
	public boolean selectable;
	/**
	 * editability level, see {@link Editable}
	 */
	public int editable;
	/**
	 * the field may be changed in the multiple edit dialog
	 */
	public boolean meditable;
	/**
	 * Any non-zero value counts as writeable.
	 */
	public int writeable;
	public boolean notNull;
	public boolean usrNotNull;
	/**
	 * The column index handed to the checkers and the renderer.
	 */
	public int columnIndex;
	/**
	 * alignment flags as configured (column, mask and user alignment)
	 */
	public int align;
	/**
	 * the Swing alignment of the column
	 */
	public int alignment = ColumnDescs.alignToSwing(0);
	/**
	 * Colour numbers: 0 means no colour; any other number is looked up as a colour.
	 */
	public int tableColourNr;
	public int maskColourNr;

	/**
	 * The setter turns null into NONE, so this is never null when set through it.
	 */
	protected Modifier modifier = Modifier.NONE;
	protected LegacyEditChecker editChecker;
	protected LegacyNotNullChecker notNullChecker;
	protected LegacyValueChecker valueChecker;
	/**
	 * the editor built for this field; it is built once and reused
	 */
	protected transient Editor<?> editor;

	private Object selectValue;
	private String initSelect;
	private String columnExpression;
	private Integer dataSize;
	private Integer dataPrecision;
	private Integer dataScale;
	private Object lastValue;
	private CellRenderer cellRenderer;
	private Styler styler;
	/**
	 * Transient: after deserialisation it is null, and getViewContext falls back to the view
	 * model's context.
	 */
	private transient ViewContext viewContext;
	private transient ViewModel viewModel;

	/**
	 * Finds the index of the description with the given column name.
	 *
	 * @param editDescs the descriptions to search
	 * @param name      the column name
	 * @return the index or -1 if there is none with the name
	 */
	public static int getIndexByName(final EditDesc[] editDescs, final String name) {
		// Null entries are skipped. A null name matches a description whose column name is null,
		// and with duplicates the first match wins.
		for (int i = 0; i < editDescs.length; i++) {
			if (editDescs[i] != null && Objects.equals(editDescs[i].columnName, name)) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * context and model
	 */

	public final void setViewContext(final ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/**
	 * @return the view context set on this description or else the one of its view model
	 */
	public ViewContext getViewContext() {
		// A context set directly wins over the model's; the result is null when neither is there.
		if (viewContext == null && viewModel != null) {
			return viewModel.getViewContext();
		}
		return viewContext;
	}

	public void setViewModel(final ViewModel viewModel) {
		this.viewModel = viewModel;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	/*
	 * names and labels
	 */

	public final String getColumnName() {
		return columnName;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public String getMaskLabel() {
		return maskLabel;
	}

	public final void setColumnExpression(final String columnExpression) {
		this.columnExpression = columnExpression;
	}

	final String getColumnExpression() {
		return columnExpression;
	}

	public abstract Class<?> getColumnClass();

	/*
	 * size, precision and scale of the database column
	 */

	public final Optional<Integer> getDataSize() {
		return Optional.ofNullable(dataSize);
	}

	public final void setDataSize(final Integer dataSize) {
		this.dataSize = dataSize;
	}

	public final Optional<Integer> getDataPrecision() {
		return Optional.ofNullable(dataPrecision);
	}

	public final void setDataPrecision(final Integer dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	public final Optional<Integer> getDataScale() {
		return Optional.ofNullable(dataScale);
	}

	public final void setDataScale(final Integer dataScale) {
		this.dataScale = dataScale;
	}

	/*
	 * editability and null checks
	 */

	public final boolean isMeditable() {
		return meditable;
	}

	public final boolean isWriteable() {
		return writeable != 0;
	}

	public final boolean isNotNull() {
		return notNull;
	}

	public final void setNotNull(final boolean notNull) {
		this.notNull = notNull;
	}

	public final boolean isUsrNotNull() {
		return usrNotNull;
	}

	public final boolean isSelectEnabled() {
		return selectEnabled;
	}

	/**
	 * The editability of a cell: the edit checker decides when one is configured, otherwise the
	 * configured level.
	 *
	 * @return 0: not editable, 1: only in new rows, 2: editable
	 */
	public int getEditable(final DataModel model, final int row) {
		// A configured checker replaces the configured level entirely, for every row.
		if (editChecker != null) {
			return editChecker.getEditable(getViewContext(), model, row, columnIndex);
		}
		// The raw int level, matching Editable by ordinal.
		return editable;
	}

	/**
	 * A cell requires a value if the column is configured not null (by the system or the user)
	 * or if the not-null checker demands one for this row.
	 */
	public boolean isNotNull(final DataModel model, final int row) {
		// The configured flags decide first; the checker is only asked when neither is set.
		if (notNull || usrNotNull) {
			return true;
		}
		return notNullChecker != null && notNullChecker.isNotNull(getViewContext(), model, row, columnIndex);
	}

	public final LegacyValueChecker getValueChecker() {
		return valueChecker;
	}

	/**
	 * Runs the configured value checker on a value entered in a cell.
	 *
	 * @return the value to take, possibly changed by the checker
	 * @throws Exception if the checker refuses the value
	 */
	public Object checkValue(final Object value, final DataModel model, final int row) throws Exception {
		// Without a checker the value is taken unchanged.
		if (valueChecker == null) {
			return value;
		}
		return valueChecker.checkValue(getViewContext(), value, model, row, columnIndex);
	}

	/**
	 * Checks an edited value in the context of its row; subclasses may fill other cells of the row.
	 *
	 * @return the value to take
	 * @throws ParseException if the value is not valid
	 */
	public Object checkValue(final Object value, final DataModel model, final int row, final int column)
			throws ParseException {
		return value;
	}

	/**
	 * Checks an edited value on its own.
	 *
	 * @return the value to take
	 * @throws ParseException if the value is not valid
	 */
	public Object checkValue(final Object value) throws ParseException {
		return value;
	}

	/**
	 * Checks a value entered as search criterion.
	 *
	 * @return the value to take
	 * @throws LexException if the criterion can't be parsed
	 */
	public Object checkSelectValue(final Object value) throws LexException {
		return value;
	}

	/**
	 * Converts an entered text into a value of this field.
	 *
	 * @throws ParseException if the text can't be converted
	 */
	public Object parseValue(final Object value) throws ParseException {
		return value;
	}

	/**
	 * Converts a text entered as search criterion; criteria are kept as text.
	 */
	public Object parseSelectValue(final String value) {
		return value;
	}

	/**
	 * @return true if the next enter key is not to move on to the next field
	 */
	public boolean ignoreEnter() {
		return false;
	}

	public final void setLastValue(final Object lastValue) {
		this.lastValue = lastValue;
	}

	/*
	 * editors and fields
	 */

	/**
	 * The editor of this field: the one built by the factory named in {@link #editorType} or else
	 * the one of {@link #newEditor()}. It is built once.
	 */
	public Editor<?> getEditor() {
		// Built once and cached. If building throws, the field stays null and the next call tries
		// again.
		if (editor == null) {
			if (hasEditorType()) {
				final EditorFactoryLegacy<?, ?> factory = createEditorFactory();
				// A factory of the newer kind gets this whole description; a legacy factory only
				// gets the editor params text.
				editor = factory instanceof EditorFactory<?, ?> editorFactory
						? editorFactory.getEditor(getViewContext(), this)
						: factory.getEditor(getViewContext(), editorParams);
			} else {
				editor = newEditor();
			}
		}
		return editor;
	}

	/**
	 * The editor of this field's search criterion: the one built by the factory named in
	 * {@link #editorType} or else the one of {@link #newSelectEditor()}.
	 */
	public Editor<?> getSelectEditor() {
		// Unlike the data editor, the select editor is not cached: each call builds a new one.
		if (hasEditorType()) {
			final EditorFactoryLegacy<?, ?> factory = createEditorFactory();
			return factory instanceof EditorFactory<?, ?> editorFactory
					? editorFactory.getSelectEditor(getViewContext(), this)
					: factory.getSelectEditor(getViewContext(), editorParams);
		}
		return newSelectEditor();
	}

	private boolean hasEditorType() {
		// A type of only whitespace counts as none; the name is trimmed before it is instantiated.
		return editorType != null && !editorType.isBlank();
	}

	/**
	 * @return a new instance of the editor factory named in {@link #editorType}
	 * @throws IllegalArgumentException if there is no editor type or it can't be instantiated
	 */
	protected final EditorFactoryLegacy<?, ?> createEditorFactory() {
		if (!hasEditorType()) {
			throw new IllegalArgumentException("no editor type for " + columnName + " of view " + viewName);
		}
		try {
			return ViewContexts.newInstanceOf(getViewContext(), editorType.trim(), EditorFactoryLegacy.class);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
			throw new IllegalArgumentException("can't create editor " + editorType + " for " + columnName + " of view "
					+ viewName, failure);
		}
	}

	/**
	 * The editor used when no editor type is configured: a text editor with the editor params.
	 */
	protected Editor<?> newEditor() {
		return Editors.createTextEditor(getViewContext(), editorParams);
	}

	/**
	 * The search criterion editor used when no editor type is configured: a text editor, since
	 * criteria are entered as text.
	 */
	protected Editor<?> newSelectEditor() {
		return Editors.createTextEditor(getViewContext(), editorParams);
	}

	/**
	 * @return a new mask field of the kind the editor handles
	 */
	public MaskField createDataField() {
		return getEditor().newDataField();
	}

	/**
	 * @return a new mask field for entering the search criterion as text
	 */
	public MaskField createSelectField() {
		final EditField selectField = new EditField();
		selectField.setMultipleEdit(true);
		selectField.setSelectMode(true);
		return selectField;
	}

	/*
	 * rendering and styling
	 */

	public final CellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public final void setCellRenderer(final CellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	/**
	 * @return the renderer of this field; subclasses provide a default one
	 */
	public CellRenderer getRenderer() {
		return getCellRenderer();
	}

	/**
	 * @return the text the renderer shows for the value, or the value's text without renderer
	 */
	public String getRenderedValue(final DataModel model, final int row, final Object value) {
		final CellRenderer renderer = getRenderer();
		if (renderer == null) {
			// A null value renders as empty text.
			return Objects.toString(value, "");
		}
		return renderer.getText(model, value, row, columnIndex);
	}

	public final void setStyler(final Styler styler) {
		this.styler = styler;
	}

	/**
	 * @return the Swing alignment in a mask: the mask alignment if one is set, else the column's
	 */
	public final int maskAlignToSwing() {
		// The mask alignment is held in bits 6 to 8 of align. For example, align 0x80 gives (0x80
		// >> 6) & 7 = 2. A value of 0 means no mask alignment is set, so the column's alignment is
		// used.
		final int maskAlign = (align >> 6) & 0x07;
		return maskAlign == 0 ? alignment : ColumnDescs.alignToSwing(maskAlign);
	}

	/**
	 * @return the background of the row's cell in a table
	 */
	public Color getTableColor(final int row) {
		// The styler's background wins, but it is only asked when both a styler and a view model
		// are set.
		return styledBackground(row).orElseGet(() -> colourOf(tableColourNr));
	}

	/**
	 * @return the background of the row's field in a mask
	 */
	public Color getMaskColor(final int row) {
		return styledBackground(row).orElseGet(() -> colourOf(maskColourNr));
	}

	/**
	 * @return the foreground of the row's cell, if the styler sets one
	 */
	public Optional<Color> getForegroundColor(final int row) {
		if (styler == null || viewModel == null) {
			return Optional.empty();
		}
		return styler.foregroundOf(viewModel, row);
	}

	private Optional<Color> styledBackground(final int row) {
		if (styler == null || viewModel == null) {
			return Optional.empty();
		}
		return styler.backgroundOf(viewModel, row);
	}

	private static Color colourOf(final int colourNr) {
		// 0 maps to the renderer's no-colour value rather than a lookup.
		return colourNr == 0 ? XcnfRenderer.NONE_COLOR : XColourUtils.getColor(colourNr);
	}

	/*
	 * search criterion
	 */

	public Object getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(final Object selectValue) {
		this.selectValue = selectValue;
	}

	public boolean isEnabled() {
		return selectEnabled;
	}

	public void setEnabled(final boolean enabled) {
		selectEnabled = enabled;
	}

	public boolean isNegated() {
		return selectNegated;
	}

	public void setNegated(final boolean negated) {
		selectNegated = negated;
	}

	public Modifier getModifier() {
		return modifier;
	}

	public void setModifier(final Modifier modifier) {
		// Null is stored as NONE, so getModifier never returns null through this setter.
		this.modifier = modifier == null ? Modifier.NONE : modifier;
	}

	/**
	 * Takes the search criterion from its saved text.
	 *
	 * @return true if the text could not be used
	 */
	public boolean loadSelectValue(final String value) {
		// The base keeps any text and never reports failure; only subclasses that parse the text
		// can return true.
		setSelectValue(value);
		return false;
	}

	public abstract boolean loadSelectValue(CriteriaSaveModel csm);

	public abstract void storeSelectValue(CriteriaSaveModel csm, long context);

	public abstract Condition getCondition();

	public abstract boolean isOr();

	/**
	 * @return the SQL term of the current search criterion
	 * @throws LexException if the criterion can't be parsed
	 */
	protected abstract String getSql() throws LexException;

	/**
	 * @return the configured initial search criterion
	 */
	public final String getInitSelect() {
		return initSelect;
	}

	/**
	 * Sets the initial search criterion and takes it as the current one.
	 */
	public final void setInitSelect(final String initSelect) {
		// The text must be stored before it is taken, since postProcessInitSelect reads the field.
		setInitSelectUnprocessed(initSelect);
		postProcessInitSelect();
	}

	/**
	 * Keeps the initial search criterion without taking it yet, since the parameters it depends
	 * on may not be parsed.
	 */
	protected final void setInitSelectUnprocessed(final String initSelect) {
		this.initSelect = initSelect;
	}

	/**
	 * Takes the kept initial search criterion as the current one.
	 */
	protected final void postProcessInitSelect() {
		// An unusable initial criterion is only logged. The current criterion is whatever
		// loadSelectValue left behind.
		if (initSelect != null && loadSelectValue(initSelect)) {
			LOGGER.warn("initial select value '{}' of {} of view {} can't be used", initSelect, columnName, viewName);
		}
	}

	@Override
	public EditDesc clone() {
		try {
			// A shallow copy: the checkers, renderer, styler, view context and view model are
			// shared with the original.
			final EditDesc clone = (EditDesc) super.clone();
			// the editor is bound to the table and model it edits, so the clone builds its own
			clone.editor = null;
			return clone;
		} catch (CloneNotSupportedException failure) {
			throw new IllegalStateException(failure);
		}
	}
}
