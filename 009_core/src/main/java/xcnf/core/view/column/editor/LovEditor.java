/*
 * Implements a cell editor for tables and masks that lets the user pick a row from a
 * list-of-values view shown in a modal dialog. In select mode (outside the LovOrEditor subtype) it
 * instead hands off to an inner editor chosen by the type of the matching column of that view. The
 * raw parameter string stored by parseParams is parsed once by initParams into three parts: the
 * view name, optional leading brace blocks (select, filter, dialog, view, starter and updater
 * specs), and the remaining column mapping with bracketed where terms. startCellEditing ties these
 * together: it builds or reuses the LOV panel and applies select modifiers. It also computes the
 * where clause that modifyWhere later injects into the panel's query, opens the dialog, and then
 * stops or cancels editing according to the command panel. setSingleValue and setNull reuse the
 * same panel to fill the edited row without a dialog, relying on model, row and column fields set
 * before the panel is built.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipNode;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.XcnfParams;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Utilities;
import xcnf.core.view.ColumnMapper;
import xcnf.core.view.WhereModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.SelectModel;
import xcnf.core.view.table.DataModel;

/**
 * ref mask editor.
 */
public class LovEditor<T extends LovField> extends AbstractBasicTextEditorFactory<T> implements WhereModifier {
	private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(LovEditor.class);
	private static final Class<LovCmdPanel> LOV_CMD_PANEL_CLASS = LovCmdPanel.class;
	
	/**
	 * First word of the parameters; names the view listed both in the dialog panel and in the
	 * select-mode panel.
	 */
	private String lovViewName;
	/**
	 * Remainder of the parameters after the view name and the leading brace blocks; a non-null
	 * value marks initParams as done, and the text is passed to the command panel and scanned for
	 * where terms and column pairs.
	 */
	protected String lovParams;
	/**
	 * Text of a leading "{{ ... }}" block, handed to the panel generator in makeLovPanel.
	 */
	protected String viewModifier;
	
	/**
	 * Raw specs cut from "{s ...}" and "{f ...}" or "{ff ...}" blocks; each is set to null once
	 * parsed into the arrays below, and those arrays stay null when nothing was parsed.
	 */
	private String selectModifierSpec;
	private String filterModifierSpec;
	private FilterModifier[] filterModifiers;
	private SelectModifier[] selectModifiers;
	
	/**
	 * Texts of "{/ ... /}" and "{: ... :}" blocks, passed to the command panel as updater and
	 * starter.
	 */
	private String updaterSpec;
	private String starterSpec;
	protected boolean lovEditable;
	/**
	 * Table of the edited view, taken in getMaskCellEditorComponent and used to convert column
	 * indexes and to restart editing.
	 */
	private JTable edTable;
	/**
	 * Where clause built from the bracketed terms of lovParams, and whether any term was kept;
	 * modifyWhere adds the clause only when hasTerm is set.
	 */
	private String whereClause;
	private boolean hasTerm;
	/**
	 * Set by $reset so that setupLovPanel builds a new panel on every call instead of reusing
	 * lovViewPanel.
	 */
	private boolean resetLovViewPanel;
	private ViewPanel lovViewPanel;
	private LovCmdPanel lovCmdPanel;
	/**
	 * Value of the edited cell read after the dialog closes (null in select mode); returned by
	 * getNewValue.
	 */
	protected Object result;
	/**
	 * Inner editor for select mode, created once in getSelectCellEditorComponent; the listener,
	 * value and selection methods forward to it, so they need that method to have run first.
	 */
	private Editor editor;
	protected String editorParams;
	/**
	 * Expression from a "{d ...}" block and its parsed form; evaluateDip parses it on first use
	 * and reuses the node for later rows.
	 */
	private String dipSpec;
	private DipNode dipNode;
	/**
	 * Set when the filter block starts with "{ff", so handleFilterModifiers resets every existing
	 * filter before applying the modifiers.
	 */
	private boolean resetFilter;

	/**
	 * Leaves keyListener null so the first getTableCellEditorComponent call creates the key
	 * handler and adds the mouse listener; later calls find keyListener set and add nothing.
	 */
	public LovEditor() {
		this.keyListener = null;
	}

  @Override
  public T newDataField() {
    return (T) new LovField();
  }

	private void makeKeyListener() {
		keyListener = new KeyPressHandler();
	}

	/**
	 * Ends the current edit, then on a later event-queue turn asks for the editor component at the
	 * same cell again, which opens the list anew.
	 */
	void reopen() {
		stopCellEditing();
		SwingUtilities.invokeLater(this::reop);
	}

	private void reop() {
		// myColumn holds a model index, while the table call needs the view index.
		int column = edTable.convertColumnIndexToView(myColumn);
		getTableCellEditorComponent(edTable, myValue, true, myRow, column);
		shouldSelectCell(null);
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
		// add records whether this call created the key handler, so the mouse listener is attached
		// only together with it.
		boolean add = false;
		if (keyListener == null) {
			makeKeyListener();
			add = true;
		}
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// In table mode the text cannot be typed; a click reopens the list instead.
		if (isTableModus) {
			this.textField.setEditable(false);
			if (add) {
				this.textField.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent event) {
						reopen();
					}
				});
			}
		}
		return component;
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		// In select mode (except for the LovOrEditor subtype) the inner editor owns the editing
		// lifecycle, so listeners are attached to it; editor must already exist.
		if (isSelectMode && !(this instanceof LovOrEditor)) {
			editor.addCellEditorListener(listener);
		} else {
			super.addCellEditorListener(listener);
		}
	}

	@Override
	public void removeCellEditorListener(CellEditorListener listener) {
		if (isSelectMode && !(this instanceof LovOrEditor)) {
			editor.removeCellEditorListener(listener);
		} else {
			super.removeCellEditorListener(listener);
		}
	}

	/**
	 * Cells are edited on click only outside of select mode.
	 * @param selectMode true if in select mode.
	 */
	@Override
	public boolean editOnClick(boolean selectMode) {
		return !selectMode;
	}

	@Override
	public Component getMaskCellEditorComponent(DataModel model, Object value, boolean selectMode, int row, int column) {
		// Select mode hands off to the inner editor; otherwise the edited view's table is
		// remembered for index conversion and re-editing before the default component is built.
		if (selectMode) {
			return getSelectCellEditorComponent(model, value, row, column);
		} else {
			ViewPanel viewPanel = null;
			if (model instanceof ViewModel) {
				viewPanel = ((ViewModel) model).getViewPanel();
			} else if (model instanceof SelectModel) {
				viewPanel = ((SelectModel) model).getViewModel().getViewPanel();
			}
			if (viewPanel != null) {
				this.edTable = viewPanel.getOptionalJTable().orElse(null);
			}
			return super.getMaskCellEditorComponent(model, value, selectMode, row, column);
		}
	}

	private Component getSelectCellEditorComponent(DataModel model, Object value, int row, int column) {
		// initParams must run first because lovViewName and lovParams feed both the panel
		// generator and the column search in createLovEditor.
		initParams();
		myModel = model;
		myValue = value;
		isSelectMode = true;
		myRow = row;
		myColumn = column;
		// The inner editor is built once from a read-only panel on the LOV view with no data
		// loaded; its type follows the LOV column mapped to the edited column.
		if (editor == null) {
			ViewPanel lovEditorViewPanel = generateLovEditorViewPanel(getEditDesc().getViewModel().getViewContext());
			setSelectionMode(lovEditorViewPanel);
			ViewModel lovEditorViewModel = lovEditorViewPanel.getViewModel();
			editor = createLovEditor(lovEditorViewModel);
		}
		return editor.getMaskCellEditorComponent(model, value, true, row, column, getMaskField());
	}

	private ViewPanel generateLovEditorViewPanel(ViewContext viewContext) {
		return ViewPanelGenerator.generator(viewContext)
				.viewName(this.lovViewName)
				.cmdPanel(LOV_CMD_PANEL_CLASS, this.lovParams)
				.readOnly()
				.noData()
				.generateViewPanel();
	}
	
	/**
	 * Protected so subclasses can change the selection mode; it is applied both to the select-mode
	 * panel and to the dialog panel.
	 */
	protected void setSelectionMode(ViewPanel lovEditorPanel) {
		lovEditorPanel.getOptionalJTable().ifPresent(table -> {
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		});
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		if (isSelectMode && !(this instanceof LovOrEditor)) {
			return editor.shouldSelectCell(anEvent);
		} else {
			return super.shouldSelectCell(anEvent);
		}
	}

	@Override
	public boolean skipNotification() {
		return true;
	}

	/**
	 * Sets the editing attribute of the CellEditor object
	 * 
	 * @param editing
	 *          The new editing value
	 */
	@Override
	public void setEditing(boolean editing) {
		// Outside select mode the flag is ignored.
		if (isSelectMode) {
			editor.setEditing(editing);
		}
	}

	@Override
	public void parseParams(String params) {
		// Only stores the string; parsing is deferred to initParams, which runs on first use.
		this.editorParams = params;
	}

	/**
	 * Runs once, because a non-null lovParams marks parsing as done. Parameters starting with '{'
	 * are first replaced by another column's editor parameters via getParams. The first
	 * whitespace-delimited word becomes lovViewName, and the trimmed text after it becomes
	 * lovParams. Example: "CUST {d expr} ID ID" gives view CUST and lovParams "{d expr} ID ID";
	 * the loop then cuts the {d block, leaving "ID ID".
	 */
	protected final void initParams() {
		if (lovParams != null) {
			return;
		}
		String params = editorParams.startsWith("{") ? getParams(editorParams) : editorParams;
		final String delim = " \t\n\r\f";
		int start = Utilities.skipDelimiters(delim, params, 0);
		int end = Utilities.skipNonDelimiters(delim, params, start);
		this.lovViewName = params.substring(start, end);
		this.lovParams = params.substring(end + 1).trim();

		char firstChar = this.lovParams.charAt(0);
		// Each leading brace block is dispatched on its second character and removed by its
		// initializer, after which charAt(0) is read again; an unknown letter leaves the rest
		// untouched and ends the loop.
		blocks:
		while (firstChar == '{') {
			char nextChar = this.lovParams.charAt(1);
			switch (nextChar) {
			case 's':
				initializeSelectModifier();
				break;
			case 'f':
				initializeFilterModifier();
				break;
			case 'd':
				initializeSelectDialogModifier();
				break;
			case '{':
				initializeViewModifier();
				break;
			case ':':
				initializeStarterSpec();
				break;
			case '/':
				initalizeUpdaterSpec();
				break;
			default:
				break blocks;
			}
			firstChar = this.lovParams.charAt(0);
		}
		// These flags are searched as substrings anywhere in the remaining text.
		if (lovParams.contains("$e")) {
			lovEditable = true;
		}
		if (lovParams.contains("$reset")) {
			this.resetLovViewPanel = true;
		}
	}

	/**
	 * Expects the form "{{ text }}": the text starts at index 3 and stops one character before the
	 * closing "}}", and the two characters after that are skipped. Example: in "{{ abc }} rest"
	 * the "}}" is found at 7, so viewModifier is "abc" and lovParams becomes "rest".
	 */
	protected void initializeViewModifier() {
		if (this.lovParams.charAt(1) != '{') {
			return;
		}
		int length = lovParams.length() - 1;
		for (int pos = 2; pos < length; pos++) {
			if (lovParams.charAt(pos) == '}' && lovParams.charAt(pos + 1) == '}') {
				viewModifier = lovParams.substring(3, pos - 1);
				lovParams = lovParams.substring(pos + 3).trim();
				break;
			}
		}
	}

	/**
	 * The spec starts after "{s " and ends at the brace closing the block, found by
	 * findClosingBrace so that nested blocks stay inside the spec; the brace and the character
	 * after it are dropped.
	 */
	private void initializeSelectModifier() {
		if (this.lovParams.charAt(1) != 's') {
			return;
		}
		int endPos = findClosingBrace(lovParams, 1);
		selectModifierSpec = this.lovParams.substring(3, endPos);
		lovParams = this.lovParams.substring(endPos + 2).trim();
	}

	/**
	 * The search starts one character after startPos. If an opening brace comes before the next
	 * closing one, the recursion first finds the brace closing that inner block and then searches
	 * again from two characters past it. Example: for "{s X {v a} } rest" with startPos 1, the
	 * inner '{' at 5 closes at 9, and the next search from 11 returns 11. Without an inner block,
	 * "{d expr} x" yields 7.
	 */
	private static int findClosingBrace(String params, int startPos ) {
		// check if there is a opening bracket before the closing bracket.
		int beginPos = params.indexOf('{', startPos + 1);
		int endPos = params.indexOf('}', startPos + 1);

		if ((beginPos != -1) && /* beginPos found a position */
				( (endPos == -1) || /* endPos has NOT found position */
					(endPos >= beginPos) /* endPos is greater or equal than beginPos */ )) {
      /* we have a {{}} pattern and not a {} pattern */
			endPos = findClosingBrace(params, beginPos + 1);
			return findClosingBrace(params, endPos + 1);
		}
		return endPos;
	}

	private void initializeFilterModifier() {
		if (this.lovParams.charAt(1) != 'f') {
			return;
		}
		int endPos = findClosingBrace(lovParams, 1);
		// A second 'f' (the {ff form) requests a filter reset and moves the spec start one
		// character further.
		resetFilter = this.lovParams.charAt(2) == 'f';
		this.filterModifierSpec = this.lovParams.substring(resetFilter ? "{ff ".length() : "{f ".length(), endPos);
		lovParams = this.lovParams.substring(endPos + 2).trim();
	}

	private void initializeSelectDialogModifier() {
		if (this.lovParams.charAt(1) != 'd') {
			return;
		}
		int endPos = findClosingBrace(lovParams, 1);
		this.dipSpec = this.lovParams.substring(3, endPos);
		lovParams = this.lovParams.substring(endPos + 2).trim();
	}

	private void parseFilterModifiers(ViewModel lovModel, DataModel editModel) {
		// Consumes filterModifierSpec one modifier at a time until parseFilterModifier returns
		// null, either because the spec is used up or because an error was reported; modifiers
		// parsed before an error are kept.
		List<FilterModifier> parsedFilterModifiers = new ArrayList<>();
		FilterModifier filterModifier = parseFilterModifier(lovModel, editModel);
		while (filterModifier != null) {
			parsedFilterModifiers.add(filterModifier);
			filterModifier = parseFilterModifier(lovModel, editModel);
		}
		this.filterModifiers = parsedFilterModifiers.isEmpty() ? null : parsedFilterModifiers.toArray(FilterModifier[]::new) ;
		// Cleared even after an error, so startCellEditing does not parse again.
		filterModifierSpec = null;
	}

	private FilterModifier parseFilterModifier (ViewModel lovModel, DataModel editModel) {
		if (this.filterModifierSpec == null) {
			return null;
		}
		FilterModifier filterModifier = new FilterModifier();
		int startPos = 0;
		try {
      int pos = this.filterModifierSpec.indexOf('{'); // position of "{i" in "column {i foo}"
      int atPos = this.filterModifierSpec.indexOf('@'); // position of '@' in "column @foo"
      if (pos == -1 && atPos == -1) {
				throw new ParseException(this.filterModifierSpec, 0);
			}
			if (atPos != -1 && (pos == -1 || atPos < pos)) {
        String columnName = this.filterModifierSpec.substring(0, atPos).trim();
        filterModifier.lovColumn = lovModel.findColumn(columnName);

        // The first '0' or '1' after '@' ends the source column name and is the on/off digit.
        // Example: "CODE @PARENT 1 NAME {i x} 0" gives source column PARENT with on true, and
        // leaves "NAME {i x} 0".
        int zeroPos = this.filterModifierSpec.indexOf('0', atPos);
        int onePos = this.filterModifierSpec.indexOf('1', atPos);
        int onPos = -1; /* position of on / off in "column @foo 1" */
        if (zeroPos != -1 && onePos != -1) {
					onPos = zeroPos < onePos ? zeroPos : onePos;
				} else if (zeroPos != -1) {
					onPos = zeroPos;
				} else if (onePos != -1) {
					onPos = onePos;
				}
        if (onPos == -1)
					throw new ParseException(this.filterModifierSpec, -1);
        columnName = this.filterModifierSpec.substring(atPos + 1, onPos).trim();
        filterModifier.srcColumn = editModel.findColumn(columnName);
        if (filterModifier.srcColumn == -1) {
          throw new ParseException("unknown lov column: " + columnName, atPos + 1);
				}
        filterModifier.on = "1".equals(this.filterModifierSpec.substring(onPos, onPos + 1));
        filterModifierSpec = this.filterModifierSpec.substring(onPos + 1).trim();
        if (filterModifierSpec.isEmpty()) {
					filterModifierSpec = null;
				}
        return filterModifier;
			}
      String columnName = this.filterModifierSpec.substring(0, pos).trim();
      filterModifier.lovColumn = lovModel.findColumn(columnName);

			if (filterModifier.lovColumn == -1) {
				throw new ParseException("unknown lov column: " + columnName, 0);
			}
			// Only the {i form is accepted inside braces; the expression runs from three
			// characters after '{' to the first '}', so it cannot contain one. Example: "NAME {i
			// x} 0" gives spec "x" with on false.
			if (this.filterModifierSpec.charAt(pos+1) != 'i') { // {i} expected after column
				throw new ParseException(this.filterModifierSpec, pos+1);
			}
      int endPos = this.filterModifierSpec.indexOf('}', pos); // position of "}" in "column {i foo}"
      if (endPos == -1)
				throw new ParseException(this.filterModifierSpec, pos);
      filterModifier.spec = this.filterModifierSpec.substring(pos + 3, endPos);
			// The node is parsed later, in handleFilterModifiers, against the edited model.
			filterModifier.node = null;

			boolean on = this.filterModifierSpec.substring(endPos + 2).trim().startsWith("1");
			filterModifier.on = on;
			// Moves to the on/off digit; startPos is advanced past it below, so the remaining spec
			// starts after the digit.
			startPos = endPos + 2;
			while (this.filterModifierSpec.charAt(startPos) != '1' && this.filterModifierSpec.charAt(startPos) != '0') {
				startPos++;
			}
		} catch (ParseException exc) {
			Global.err(getViewContext(), "can't parse FilterModifier: " + this.filterModifierSpec, exc);
			return null;
		}
		startPos++;
		filterModifierSpec = filterModifierSpec.substring(startPos).trim();
		if (filterModifierSpec.isEmpty()) {
			filterModifierSpec = null;
		}
		return filterModifier;
	}

	/**
	 * <pre>
	 * selectModifier { ... }
	 * 
	 * selectModifierList = selectModifier {* selectModifier } ;
	 * selectModifier = col_name value_spec enabled_spec negated_spec modifier_spec ;
	 * value_spec = "{v" spec "}" ;
	 * enabled_spec = "{e" spec "}" ;
	 * negated_spec = "{n" spec "}" ;
	 * modifier_spec = "{m" spec "}" ;
	 * </pre>
	 */
	private void parseSelectModifiers(ViewModel lovModel) {
		// Works like parseFilterModifiers, except that a parse error is thrown as
		// IllegalStateException instead of ending the list.
		List<SelectModifier> modifiers = new ArrayList<>();
		SelectModifier mod = parseSelectModifier(lovModel);
		while (mod != null) {
			modifiers.add(mod);
			mod = parseSelectModifier(lovModel);
		}
		this.selectModifiers = modifiers.isEmpty() ? null : modifiers.toArray(SelectModifier[]::new);
		this.selectModifierSpec = null;
	}

	/**
	 * parses {@link #selectModifierSpec}.
	 * 
	 * @return a <Code>SelectModifier</Code> initialized from {@link #selectModifierSpec}
	 */
	private SelectModifier parseSelectModifier(ViewModel lovModel) {
		if (this.selectModifierSpec == null)
			return null;
		SelectModifier mod = new SelectModifier();
		int startPos = 0;
		int endPos = 0;
		try {
			// The column name ends at the first '{'; a missing brace or an unknown LOV column is a
			// parse error.
			int pos = this.selectModifierSpec.indexOf('{');
			if (pos == -1)
				throw new IllegalArgumentException();
			
			// 1st param before spec {...} is column_name
			String columnName = this.selectModifierSpec.substring(0, pos).trim();
			mod.lovColumn = lovModel.findColumn(columnName);
			if (mod.lovColumn == -1) {
				throw new IllegalArgumentException("unknown lov column: " + columnName);
			}
			
			// parse {v<value_expr> {e<enabled_expr}}
			while (this.selectModifierSpec.charAt(pos) == '{') {
				endPos = this.selectModifierSpec.indexOf('}', pos);
				if (endPos == -1)
					throw new IllegalArgumentException();
				
				char type = this.selectModifierSpec.charAt(pos+1);
				String spec = this.selectModifierSpec.substring(pos + 3, endPos);
				switch ( type ) {
				case 'e':
					mod.enabledSpec = spec;
          mod.enabledNode = null;
					break;
				case 'n':
					mod.negatedSpec = spec;
          mod.negatedNode = null;
					break;
				case 'm':
					mod.modifierSpec = spec;
          mod.modifierNode = null;
					break;
				case 'v':
					mod.valueSpec = spec;
          mod.valueNode = null;
					break;
				default:
					throw new IllegalArgumentException("invalid option: " + type);
				}
				// now if we are on a "{x" position
				pos = this.selectModifierSpec.indexOf('{', endPos);
				if (pos == -1 || !StringUtils.isBlank(this.selectModifierSpec.substring(endPos+1, pos))) {
					break;
				}
			}
		} catch (IllegalArgumentException exc) {
			String msg = String.format("can't parse %s specification: %s",
					SelectModifier.class.getSimpleName(), this.selectModifierSpec);
			throw new IllegalStateException(msg, exc);
		}
		startPos = endPos + 1;
		selectModifierSpec = this.selectModifierSpec.substring(startPos).trim();
		if (this.selectModifierSpec.isEmpty()) {
			this.selectModifierSpec = null;
		}
		return mod;
	}

	/**
	 * Expects "{/ text /}": the text runs from index 3 to one character before "/}", and the three
	 * characters from "/}" on are dropped. Example: "{/ up /} rest" gives updater "up" and
	 * lovParams "rest".
	 */
	private void initalizeUpdaterSpec() {
		if (this.lovParams.charAt(1) != '/') {
			return;
		}
		int length = this.lovParams.length() - 1;
		for (int pos = 2; pos < length; pos++) {
			if (this.lovParams.charAt(pos) == '/' && this.lovParams.charAt(pos + 1) == '}') {
				this.updaterSpec = this.lovParams.substring(3, pos - 1);
				this.lovParams = this.lovParams.substring(pos + 3);
				break;
			}
		}
	}

	/**
	 * Same layout as the updater block, but with ':' as the marker: "{: text :}".
	 */
	private void initializeStarterSpec() {
		if (this.lovParams.charAt(1) != ':') {
			return;
		}
		int length = this.lovParams.length() - 1;
		for (int pos = 2; pos < length; pos++) {
			if (this.lovParams.charAt(pos) == ':' && this.lovParams.charAt(pos + 1) == '}') {
				this.starterSpec = this.lovParams.substring(3, pos - 1);
				this.lovParams = this.lovParams.substring(pos + 3);
				break;
			}
		}
	}

	/**
	 * Used when the parameters start with '{'. The second whitespace token names another column as
	 * view.column, split at the first '.', so "X CUST.NAME" looks up view CUST and column NAME.
	 * That column's editor_params are read from the xcnf_column table; a missing row yields an
	 * empty string, and database errors become IllegalStateException.
	 */
	private String getParams(String spec) {
		final StringTokenizer tokenizer = new StringTokenizer(spec);
		tokenizer.nextToken();
		String token = tokenizer.nextToken();
		int pos = token.indexOf('.');
		if (pos == -1) {
			throw new IllegalArgumentException("can't find character '.' in " + token);
		}
		String viewName = token.substring(0, pos);
		String columnName = token.substring(pos + 1);
		try {
			String cmd = "select editor_params from xcnf_column where view_name=? and column_name=?";
			return SqlExecutor.selectOptionalValue(getViewContext().getDataSource(), cmd, String.class, viewName, columnName).orElse("");
		} catch (SQLException failure) {
			throw new IllegalStateException(failure);
		}
	}

	/**
	 * Builds the LOV panel on first use, or on every call when $reset was given, and returns
	 * whether a new panel was built; initParams must have run because the panel is generated from
	 * lovViewName, lovParams and viewModifier.
	 */
	protected final boolean setupLovPanel() {
		if (!resetLovViewPanel && lovViewPanel != null) {
			return false;
		}
		lovViewPanel = makeLovPanel();
		return true;
	}

	private ViewPanel makeLovPanel() {
		// The panel is generated without data, and is editable only when $e was given.
		ViewPanel lovEditorViewPanel = ViewPanelGenerator.generator(getViewContext())
				.viewName(getLovViewName())
				.readOnly(!lovEditable)
				.noData()
				.viewModifier(viewModifier)
				.cmdPanel(LOV_CMD_PANEL_CLASS, lovParams)
				.generateViewPanel();
		lovEditorViewPanel.preventDefaultLink();
		// Registering this editor as the Dbi's where modifier makes the panel's own queries
		// include the where clause through modifyWhere; when there is no Dbi, callers pass the
		// clause as a refresh condition instead.
		Dbi dbi = lovEditorViewPanel.getViewModel().getDbi();
		if (dbi != null) {
			dbi.setWhereModifier(this);
		}
		// Tells the command panel whether the edited cell is not-null, using the row and column
		// set before this call.
		if (myModel != null && lovEditorViewPanel.getCmdPanel() instanceof LovCmdPanel lovEditorCmdPanel) {
			lovEditorCmdPanel.setNotNull(myModel.isNotNull(myRow, myColumn));
		}
		// init runs after the where modifier and the not-null flag are set.
		lovEditorViewPanel.init();
		setSelectionMode(lovEditorViewPanel);
		return lovEditorViewPanel;
	}

	/**
	 * checks if LovPanel returns a single value only.
	 * 
	 * @return true if LovEditor returns exactly one row.
	 */
	public boolean setSingleValue(DataModel model, int row, int column) {
		try {
			initParams();
			this.myModel = model;
			this.myRow = row;
			this.myColumn = column;
			setupLovPanel();
			// The clause is computed for the current row before the refresh, so that modifyWhere
			// sees the new terms.
			this.whereClause = getWhereClause();
			Dbi dbi = lovViewPanel.getViewModel().getDbi();
			// With a Dbi the condition is null because the clause reaches the query through
			// modifyWhere; otherwise it is passed directly.
			lovViewPanel.getViewModel()
					.refresh(Condition.of(dbi != null ? null : this.whereClause));

		} catch (IOException exc) {
			throw new IllegalStateException(exc);
		}
		// With exactly one matching row, the command panel's update runs for the edited cell, with
		// the updater spec if any, and no dialog is shown; zero or several rows return false
		// without an update.
		if (lovViewPanel.getViewModel().getRowCount() == 1) {
			LovCmdPanel cmd = (LovCmdPanel) lovViewPanel.getCmdPanel();
			cmd.setEditingTable(edTable, myModel, myRow, myColumn);
			if (updaterSpec != null) {
				cmd.setUpdater(updaterSpec);
			}
			cmd.doUpdate(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs the command panel's update with nothing selected. The panel is refreshed with "1=0",
	 * which matches no row, and the selection is cleared. With a Dbi the clause is not passed as a
	 * condition, so the query gets only what modifyWhere adds, which depends on hasTerm from the
	 * last getWhereClause call.
	 */
	public void setNull(DataModel model, int row, int column) {
		initParams();
		this.myModel = model;
		this.myRow = row;
		this.myColumn = column;
		setupLovPanel();
		this.whereClause = "1=0";
		try {
			Dbi dbi = lovViewPanel.getViewModel().getDbi();
			lovViewPanel.getViewModel().refresh(Condition.of(dbi != null ? null : this.whereClause));
		} catch (IOException exc) {
			throw new IllegalStateException(exc);
		}
		lovViewPanel.getOptionalJTable().ifPresent(JTable::clearSelection);
		LovCmdPanel cmd = (LovCmdPanel) lovViewPanel.getCmdPanel();
		cmd.setEditingTable(edTable, myModel, myRow, myColumn);
		if (updaterSpec != null) {
			cmd.setUpdater(updaterSpec);
		}
		cmd.doUpdate(true);
	}

	/**
	 * opens LovEditorPanel.
	 */
	@Override
	public void startCellEditing() {
		initParams();
		boolean cancelled = false;
		try {
			// EditorControl.push and pop bracket the dialog; the error path pops as well.
			EditorControl.push();
			setupLovPanel();
			this.lovCmdPanel = (LovCmdPanel) lovViewPanel.getCmdPanel();
			this.lovCmdPanel.setEnvironment(edTable, myModel, myRow);
			// Select modifiers are parsed once, which clears the spec, but they are evaluated on
			// every opening against the current row.
			if (selectModifierSpec != null)
				parseSelectModifiers(lovViewPanel.getViewModel());
			if (selectModifiers != null)
				handleSelectModifiers();
			
			// parse whereClause
			whereClause = getWhereClause();
			// The panel opens in select mode when the {d expression is true for this row, or when
			// the view asks to select first and no where term was kept; otherwise its data is
			// loaded directly.
			boolean showSelectDialog = dipSpec != null && evaluateDip(myModel, myRow);
			Window owner = getLovEditorOwner();
			if (showSelectDialog || (lovViewPanel.getViewDesc().isSelectFirst() && !hasTerm)) {
				if (owner instanceof JDialog dialog) {
					lovViewPanel.setParentDialog(dialog);
				}
				lovViewPanel.showSelectDialog();
			} else {
				lovViewPanel.getViewModel().refresh();
			}
			// In select mode the panel is only started; otherwise the command panel is given the
			// target cell, the starter and the updater.
			if (isSelectMode && !(this instanceof LovOrEditor)) {
				lovViewPanel.start();
			} else {
				if (starterSpec != null) {
					lovCmdPanel.setStarter(starterSpec);
				}
				lovCmdPanel.setEditingTable(edTable, myModel, myRow, myColumn);
				if (updaterSpec != null) {
					lovCmdPanel.setUpdater(updaterSpec);
				}
			}
			final JDialog dialog = createLovEditorDialog(owner);
			// Centres on the text field, or on the owning mask field when there is no text field.
			Utilities.centerDialogToReference(dialog, (textField != null) ? textField : getOwnField());
			// Filter modifiers read the edited row through myModel and myRow, and they restart the
			// panel after setting its filters.
			if(filterModifierSpec != null) {
				parseFilterModifiers(lovViewPanel.getViewModel(), myModel);
			}
			if (filterModifiers != null) {
				handleFilterModifiers();
			}
			lovViewPanel.getOptionalJTable().ifPresent(JComponent::requestFocus);
			Cursors.setDefaultCursor();
			// The dialog is modal, so this call returns only after the user closes it.
			showLovEditorDialog(dialog);
			EditorControl.pop();
			// Outside select mode the new cell value is read back from the model and later
			// returned by getNewValue.
			this.result = isSelectMode ? null : myModel.getValueAt(myRow, myColumn);
			cancelled = lovCmdPanel.isCancelled();
			Component editorComponent = getEditorComponent();
			if (editorComponent != null) {
				editorComponent.requestFocus();
			}
			// The command panel's cancel state decides whether editing is cancelled or stopped.
			if (cancelled) {
				cancelCellEditing();
			} else {
				stopCellEditing();
			}
		} catch (IOException | DipException | ViewGeneratorException e) {
			EditorControl.pop();
			cancelCellEditing();
			throw new IllegalStateException(e);
		} finally {
			Cursors.setDefaultCursor();
			// In table mode, editing restarts on the same cell with a synthetic two-click mouse
			// event, unless the user cancelled or the column is not shown (view index -1).
			if (isTableModus) {
				int tableIndex = edTable.convertColumnIndexToView(this.myColumn);
				MouseEvent evt = new MouseEvent(edTable, 0, 0L, 0, 0, 0, 2, false);
				if (tableIndex != -1 && !cancelled) {
					edTable.editCellAt(myRow, tableIndex, evt);
					adjustField();
				}
			}
		}
	}

	/**
	 * Prefers the owner set on the mask field, then the window containing the mask field, then the
	 * main frame.
	 */
	private final Window getLovEditorOwner() {
		T lovField = getMaskField();
		if(lovField != null && lovField.getOwner() != null) {
			return lovField.getOwner();
		}
		Window maskFieldWindow = xcnf.core.swing.SwingUtilities.getWindow(getMaskField());
		return maskFieldWindow != null ? maskFieldWindow : Global.getMainFrame();
	}

	/**
	 * Focuses the text field and leaves the caret at the start with nothing selected.
	 */
	final void adjustField() {
		textField.requestFocus();
		textField.select(0,0);
	}

	/**
	 * Evaluates each select modifier against the current row of the edited model and applies the
	 * results to the matching LOV column. Expressions are parsed only while their node is still
	 * null. Each call creates new XcnfParams on the current row for evaluation, so myModel must be
	 * a ViewModel.
	 */
	private void handleSelectModifiers() throws DipException {
		ViewModel dst = lovViewPanel.getViewModel();
		for (SelectModifier selectModifier : selectModifiers) {
			selectModifier.xcnfParams = new XcnfParams((ViewModel) myModel);
			selectModifier.xcnfParams.setRow(myRow);
			if (selectModifier.valueSpec != null && selectModifier.valueNode == null) {
				selectModifier.valueNode = DipParser.parseExpr(selectModifier.valueSpec, selectModifier.xcnfParams);
			}
			if (selectModifier.enabledSpec != null && selectModifier.enabledNode == null) {
				selectModifier.enabledNode = DipParser.parseExpr(selectModifier.enabledSpec, selectModifier.xcnfParams);
			}
			if (selectModifier.negatedSpec != null && selectModifier.negatedNode == null) {
				selectModifier.negatedNode = DipParser.parseExpr(selectModifier.negatedSpec, selectModifier.xcnfParams);
			}
			if (selectModifier.modifierSpec != null && selectModifier.modifierNode == null) {
				selectModifier.modifierNode = DipParser.parseExpr(selectModifier.modifierSpec, selectModifier.xcnfParams);
			}
			AbstractColumnDesc lovColumnDesc = dst.getColumnDesc(selectModifier.lovColumn);
			if (selectModifier.valueNode != null) {
				DipValue res = selectModifier.valueNode.evaluate(selectModifier.xcnfParams);
				// Results of type 100 leave the setting unchanged; a null value is passed on as
				// null rather than as the text "null".
				if (res.getType() != 100) {
					lovColumnDesc.loadSelectValue(res.getValue() == null ? null : String.valueOf(res.getValue()));
				}
			}
			if (selectModifier.enabledNode != null) {
				DipValue res = selectModifier.enabledNode.evaluate(selectModifier.xcnfParams);
				// Results of type 2 are cast to Boolean; other types except 100 go through
				// toBoolean.
				if (res.getType() == 2) {
					lovColumnDesc.setEnabled((Boolean) res.getValue());
				} else if (res.getType() != 100) {
					lovColumnDesc.setEnabled(toBoolean(res.getValue()));
				}
			}
			if (selectModifier.negatedNode != null) {
				DipValue res = selectModifier.negatedNode.evaluate(selectModifier.xcnfParams);
				if (res.getType() == 2) {
					lovColumnDesc.setNegated((Boolean) res.getValue());
				} else if (res.getType() != 100) {
					lovColumnDesc.setNegated(toBoolean(res.getValue()));
				}
			}
			if (selectModifier.modifierNode != null) {
				DipValue res = selectModifier.modifierNode.evaluate(selectModifier.xcnfParams);
				if (res.getType() != 100) {
					lovColumnDesc.setModifier(Modifier.of(res.getValue() == null ? null : String.valueOf(res.getValue())));
				}
			}
		}
		lovViewPanel.showSelectOn();
	}

	/**
	 * Numbers count as true when their int value is 1, so 1.7 is true and 2 is false; strings
	 * count when they are "1" or "true" in any case; everything else, null included, is false.
	 */
	private static boolean toBoolean(Object value) {
		if (value instanceof Number decimalValue) {
			return decimalValue.intValue() == 1;
		}
		if (value instanceof String stringValue) { // accepts "true" and "1"
			return "true".equalsIgnoreCase(stringValue) || "1".equals(stringValue);
		}
		return false;
	}

	/**
	 * handles filter modifiers for Lov view panel.
	 * 
	 * @throws DipException if a filter expression can't be parsed or evaluated
	 * @see #parseFilterModifiers(ViewModel, DataModel)
	 */
	private void handleFilterModifiers() throws DipException {
		// Assumes the LOV panel's filter panel is a SimpleFilterPanel and its model a
		// SimpleFilterModel.
		SimpleFilterPanel filterPanel = (SimpleFilterPanel) lovViewPanel.getFilterPanel();
		if (resetFilter) {
			final List<AbstractFilter> filters = filterPanel.getAllFilter();
			filters.forEach(AbstractFilter::reset);
			SimpleFilterPanel.clearStatus(filters);
		}
		for (FilterModifier filterModifier : filterModifiers) {
			// A source column copies the edited row's value into the filter; otherwise the {i
			// expression is parsed on first use and evaluated for the current row on every call.
			if (filterModifier.srcColumn != -1) {
				Object value = myModel.getValueAt(myRow, filterModifier.srcColumn);
				filterPanel.setFilter(filterModifier.lovColumn, value, filterModifier.on);
			} else {
				if (filterModifier.node == null) {
					filterModifier.xcnfParams = new XcnfParams((ViewModel) myModel);
					filterModifier.node = DipParser.parseExpr(filterModifier.spec, filterModifier.xcnfParams);
				}
				filterModifier.xcnfParams.setRow(myRow);
				DipValue res = filterModifier.node.evaluate(filterModifier.xcnfParams);
				filterPanel.setFilter(filterModifier.lovColumn, res.getValue(), filterModifier.on);
			}
		}
		((SimpleFilterModel) lovViewPanel.getViewModel()).remap(true);
		lovViewPanel.start();
	}

	/**
	 * Creates a dialog that blocks its owner while shown; the panel records it as its parent
	 * dialog, and the title comes from the view description.
	 */
	protected final JDialog createLovEditorDialog(Window owner) {
		JDialog dialog = new JDialog(owner, Dialog.DEFAULT_MODALITY_TYPE);
		lovViewPanel.setParentDialog(dialog);
		dialog.setTitle(lovViewPanel.getViewDesc().getViewTitle());
		dialog.getContentPane().add((JPanel) lovViewPanel);
		dialog.pack();
		return dialog;
	}

	/**
	 * setVisible blocks until the modal dialog closes, after which dispose frees it; subclasses
	 * may override how the dialog is shown.
	 */
	protected void showLovEditorDialog(JDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
	}

	@Override
	public boolean modifyWhere(StringBuilder query, boolean containsWhere) {
		if (hasTerm) {
			query.append(containsWhere ? "\n  and " : " where ");
			query.append(whereClause);
			return true;
		}
		return containsWhere;
	}

	/**
	 * Collects the terms between "[" and "]" tokens of lovParams and converts each with
	 * Utilities.buildWhere for the current row, using '@' as marker. Converted terms are joined
	 * with " and ", and a term converted to null is dropped. Terms opened with "[s" are left out
	 * for superusers. Nothing is collected unless myModel is a ViewModel, and brackets must be
	 * separate whitespace-delimited tokens.
	 */
	public final String getWhereClause() {	
		StringBuilder whereClauseBuilder = new StringBuilder();
		StringBuilder term = new StringBuilder();
		hasTerm = false;
		if (myModel instanceof ViewModel) {
			boolean opened = false;
			boolean sFlag = false;
			boolean isSuperUser = ViewContexts.isSuperUser(((ViewModel)myModel).getViewContext());
            if (isSuperUser) {
                logger.trace("I am superuser.");
            }
			for (String token : Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(lovParams)) {
				// The closing bracket is handled before the append below so "]" never enters the
				// term, and "[" is checked after it so the opener is not appended either.
				if (opened && "]".equals(token)) {
          logger.trace("end of term encountered: {}", term);
					opened = false;
					if (sFlag && isSuperUser) {
            logger.trace("skipped term: {}", term);
					} else {
						String whereTerm = Utilities.buildWhere(term.toString(), '@', (ViewModel) myModel, myRow, true);
						term.setLength(0);
						if (whereTerm != null) { // if whereTerm is evaluated to null term is erased.
							if (whereClauseBuilder.length() > 0) {
								whereClauseBuilder.append(" and ");
							}
							whereClauseBuilder.append(whereTerm);
							hasTerm = true;
						} else {
              logger.trace("term erased");
						}
					}
				}
				// Tokens are rejoined with single leading spaces, so "[ a = @b ]" yields the term
				// " a = @b".
				if (opened) {
					term.append(' ').append(token);
				}
				if ("[".equals(token)) {
					opened = true;
					sFlag = false;
					term.setLength(0);
				} else if ("[s".equals(token)) {
					opened = true;
					sFlag = true;
					term.setLength(0);
				}
			}
		}
		return whereClauseBuilder.toString();
	}

	/**
	 * no check.
	 */
	@Override
	protected String checkValue() {
		return null;
	}

	@Override
	protected Object getNewValue() {
		return this.result;
	}

	@Override
	protected void updateValue() {
		myValue = result;
	}

	@Override
	public Object getCellEditorValue() {
		// In select mode the inner editor supplies the value.
		if (isSelectMode && !(this instanceof LovOrEditor)) {
			return editor.getCellEditorValue();
		} else {
			return super.getCellEditorValue();
		}
	}

	/**
	 * Finds the LOV column that feeds the edited column and builds an editor for it. The column's
	 * own editor type is used if set; otherwise a TIMESTAMP column gets a date editor, a NUMERIC
	 * column a long editor, and any other column a text editor.
	 */
	private Editor<?> createLovEditor(ViewModel lovEditorViewModel) {
		String srcColumn = StringUtils.EMPTY;
		// With "$all $except" the column mapper pairs the columns; the source is the one whose
		// destination index equals the edited column's index, or "<unknown>", which makes the
		// lookup below fail.
		if (this.lovParams.startsWith("$all $except")) {
			ColumnMapper.ColumnMap columnMap = ColumnMapper.map(lovEditorViewModel, myModel, this.lovParams);
			int[] srcIndex = columnMap.getSrcIndex();
			int[] dstIndex = columnMap.getDstIndex();
			srcColumn = "<unknown>";
			for (int k = 0; k < dstIndex.length; k++) {
				if (dstIndex[k] == getEditDesc().columnIndex) {
					srcColumn = lovEditorViewModel.getColumnName(srcIndex[k]);
					break;
				}
			}
		} else {
			// Otherwise lovParams is read as source and destination pairs, and the scan stops at
			// the pair whose destination is the edited column. '$' tokens other than $null are
			// skipped, as are bracketed where terms, and "." as destination means the same name.
			// Example: "ID CUST_ID NAME ." for column NAME maps ID to CUST_ID, then NAME to NAME,
			// which is chosen.
			Iterator<String> splittedLovEditorParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(lovParams).iterator();
			while (splittedLovEditorParams.hasNext()) {
				srcColumn = splittedLovEditorParams.next();
				if (srcColumn.charAt(0) == '$') {
					if (!"$null".equals(srcColumn)) {
						continue;
					}
				} else {
					while ("[".equals(srcColumn) || "[s".equals(srcColumn)) {
						while (!"]".equals(srcColumn)) {
							srcColumn = splittedLovEditorParams.next();
						}
						srcColumn = splittedLovEditorParams.next();
					}
				}
				String dstColumn = splittedLovEditorParams.next();
				if (".".equals(dstColumn)) {
					dstColumn = srcColumn;
				}
				if (dstColumn.equals(getEditDesc().columnName)) {
					break;
				}
			}
		}
		// A source column that the LOV view does not have ends editing with an exception.
		int index = lovEditorViewModel.findColumn(srcColumn);
		if (index == -1) {
			throw new IllegalStateException("can't find srcColumn " + srcColumn);
		}
		AbstractColumnDesc columnDesc = lovEditorViewModel.getColumnDesc(index);
		if (columnDesc.editorType != null) {
			try {
				ViewContext viewContext = getViewContext();
				// Factories that implement EditorFactory get the whole column description; the
				// others get only its editor parameters.
				EditorFactoryLegacy editorFactoryLegacy = ViewContexts.newInstanceOf(viewContext, columnDesc.editorType, EditorFactoryLegacy.class);
				Editor<?> newEditor = ((editorFactoryLegacy instanceof EditorFactory) ? ((EditorFactory<?, ?>) editorFactoryLegacy).getEditor(viewContext, columnDesc) : editorFactoryLegacy.getEditor(viewContext, columnDesc.editorParams));
				newEditor.setViewModel(lovEditorViewModel);
				return newEditor;
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
				throw new IllegalStateException("can't create Editor " + columnDesc.editorType, failure);
			}
		}
		Editor editor = null;
		switch (columnDesc.sqlType) {
		case Types.TIMESTAMP:
			editor = Editors.initalizeEditor(getViewContext(), new DateEditor(), null);
			break;
		case Types.NUMERIC:
			editor = Editors.initalizeEditor(getViewContext(), new LongEditor(), columnDesc.editorParams);
			break;
		default:
			editor = Editors.createTextEditor(getViewContext(), null);
		}
		editor.setViewModel(lovEditorViewModel);
		return editor;
	}

	public final String getLovViewName() {
		return lovViewName;
	}

	public final ViewPanel getLovPanel() {
		return lovViewPanel;
	}

	public LovCmdPanel getLovCmdPanel() {
		// Builds a new panel only while no command panel is known. The listener enables the OK
		// action only while the panel's "modified" property is false.
		if (this.lovCmdPanel == null) {
			initParams();
			this.lovViewPanel = makeLovPanel();
			this.lovCmdPanel = (LovCmdPanel) lovViewPanel.getCmdPanel();
			this.lovViewPanel.addPropertyChangeListener("modified", evt -> lovCmdPanel.setOkButtonActionEnabled(Boolean.FALSE.equals(evt.getNewValue())));
		}
		return lovCmdPanel;
	}

	/**
	 * Parses the {d expression on first use and evaluates it for the given row; only a Boolean
	 * true opens the select dialog, and errors are reported and count as false.
	 */
	private boolean evaluateDip(DataModel model, int row) {
		try {
			XcnfParams dipParams = new XcnfParams((ViewModel) model);
			dipParams.setRow(row);
			if (dipNode == null) {
				dipNode = DipParser.parseExpr(this.dipSpec, dipParams);
			}
			DipValue dipResult = dipNode.evaluate(dipParams);
			Object resultValue = dipResult.getValue();
			return resultValue instanceof Boolean boolResult && boolResult;
		} catch (DipException exc) {
			Global.err(getViewContext(), "can't enable/disable mask", exc);
			return false;
		}
	}

	/**
	 * Stores a filter modifier specification.
	 * 
	 * @see #initializeFilterModifier()
	 */
	private static final class FilterModifier {
		/**
		 * Both indexes stay -1 until set; a srcColumn of -1 means the {i expression form is used.
		 */
		int lovColumn = -1;
		int srcColumn = -1;
		String spec;
		XcnfParams xcnfParams;
		DipNode node;
		boolean on;
		
		FilterModifier() {}
	}

	/**
	 * Stores a select modifier specification.
	 * 
	 * @see #initializeSelectModifier()
	 */
	private static final class SelectModifier {
		/**
		 * Each spec has a node that is parsed from it on first use; modifiers with a null spec
		 * skip that setting.
		 */
		int lovColumn = -1;
		XcnfParams xcnfParams;
		String valueSpec;
		String enabledSpec;
		String negatedSpec;
		String modifierSpec;
		DipNode valueNode;
		DipNode enabledNode;
		DipNode negatedNode;
		DipNode modifierNode;

		SelectModifier() {}
	}

	/**
	 * Handles keys in the text field. Enter ends editing. In table mode on a ViewModel, Down
	 * reopens the list, while Tab, Up and Alt combined with Down, Left or Right go to editNext.
	 */
	private class KeyPressHandler extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent keyEvent) {
			if (keyEvent.isConsumed()) {
				return;
			}
			// Listeners are notified only when stopping succeeded, with the inverse of
			// ignoreEnter, which is then reset.
			if (keyEvent.getKeyChar() == '\n' && !keyEvent.isConsumed()) {
				keyEvent.consume();
				boolean stopped = stopCellEditing();
				selectCell();
				if (stopped) {
					EditorControl.notifyListeners(!ignoreEnter);
				}
				ignoreEnter = false;
			} else if (isTableModus && myModel instanceof ViewModel) {
				int code = keyEvent.getKeyCode();
				switch (code) {
				case KeyEvent.VK_TAB:
				case KeyEvent.VK_UP:
					break;
				// Without Alt, Down stores the current value and reopens the list; with Alt it
				// falls through to the Left/Right case and breaks out of the switch.
				case KeyEvent.VK_DOWN:
					if (!keyEvent.isAltDown()) {
						result = myModel.getValueAt(myRow, myColumn);
						reopen();
						return;
					}
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_LEFT:
					if (!keyEvent.isAltDown()) {
						return;
					}
					break;
				default:
					return;
				}
				// Keys that break out of the switch store the current cell value, consume the
				// event and pass it to editNext.
				result = myModel.getValueAt(myRow, myColumn);
				keyEvent.consume();
				editNext(keyEvent);
			}
		}
	}

}
