package xcnf.core.keylist;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.XJComboBox;
import xcnf.core.view.SingleValueModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.SimpleComboBoxEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractDynamicSelector;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DipSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

public abstract class AbstractKeylistEditor<T extends KeylistField> extends AbstractComboBoxEditor<T>
		implements
			EditorFactoryLegacy<T, T> {

	private static final long serialVersionUID = 1L;

	protected abstract void reOpen();
	
	/**
	 * Proxy auf die belegte Keyliste.
	 */
	private final transient AbstractKeylistProxy<?, ?> keylistProxy = new KeylistProxy<>();

	/**
	 * im erhaltenen object steht der alte wert (für den fall,
	 * daß der nutzer abbricht)
	 */
	protected Object myOldValue;

	/**
	 * Die Startbindungen.
	 */
	protected List<String> mySrcColumn;

	/**
	 * Die Zielbindungen.
	 */
	private List<String> myDstColumn;

	private int[] dependentIndex;

	private boolean filtered;

	/**
	 * Der Name der vorgegebenen Select-Keyliste; <code>null</code> wenn nicht vorgegeben.
	 */
	protected String selectKeylistName;

	/**
	 * der keylist mode, NORMAL | TEMPORARY | WHERE_TERM
	 */
	protected int keylistMode;

	/**
	 * Modus: Distinct in der Select.
	 */
	protected boolean distinctModus;

	protected boolean isFilterModus;

	protected AbstractDynamicSelector myDs;

	/**
	 * Der Name der besetzten Keyliste.
	 */
	protected String keylistName;

	/**
	 * Index der Keylist-Spalte, deren Wert übernommen wird.
	 */
	protected int myValueIndex;

	final static private int NORMAL = 1;
	final static private int TEMPORARY = 2;
	final static private int WHERE_TERM = 3;

	/* Filter für dynamische keylists */

	/**
	 * Anfangsgröße und Erweiterungsschritt der Filterarrays.
	 */
	final static private int MAX_FILTER_COUNT = 2;

	/**
	 * Anzahl der Filterknoten.
	 */
	private int myFilterCount;

	/**
	 * Spezifikation der Filter.
	 */
	private Object[] myFilterSpec;

	/**
	 * Die einzelnen Filter, oder <code>null</code>, wenn das Array
	 * nicht genutzt wird.
	 */
	private AbstractSelector[] klFilter;

	/**
	 * Keylist-Spalten für die Filter.
	 */
	private String[] myKlFilterColumn;

	/**
	 * Operatoren für die Filter.
	 */
	private char[] myFilterType;

	@Override
	public AbstractKeylistEditor<T> getEditor(ViewContext ctx, String params) {
		setViewContext(ctx);
		parseParams(params);
		return this;
	}

	@Override
	public AbstractKeylistEditor<T> getSelectEditor(
			ViewContext ctx,
			String params) {
		setSelectMode();
		return getEditor(ctx, params);
	}

	@Override
	protected boolean editOnNull() {
		return false;
	}

	/**
	 * Die Parameter haben die folgende Form:
	 * 
	 * <pre><code>
	 * name[ {selectkeylist[ * | {where}]} : startbinding zielbinding [ , ...]]
	 * 
	 * name
	 *    Name der Keyliste
	 * selectKeylist
	 *    Überlagere die Keliste mit einer anderen.
	 *    Als Original-Keylist reicht der Name an die Select-Keyliste weiter.
	 * *
	 *    Eliminiere Duplikate aus der Keyliste 
	 * {where}
	 *    Verwende direkt WHERE aus der Keyliste 
	 * startbinding zielbinding
	 *    Spaltenname in der Keyliste und der KeylistEigenschaft
	 * </code></pre>
	 */
	@Override
	public void parseParams(String _params) {
		Objects.requireNonNull(_params, "params must not be null, at least the name of a keylist is expected");
		
		String klName = _params;
		int pos = _params.indexOf(':');
		if (pos != -1) {
			klName = _params.substring(0, pos).trim();
		}
		
		// The brace part of the name is stripped here; parseModus returns the base name.
		keylistName = parseModus(klName);
		if (pos == -1) {
			return;
		}

		String token;
		StringTokenizer tokenizer = new StringTokenizer(_params.substring(pos + 1));
		if (!tokenizer.hasMoreTokens()) {
			return;
		}
		
		token = tokenizer.nextToken();
		// "[" opens one or more filter specs; a token starting with "{" opens a single dynamic
		// selector. Any other token is already the first start binding.
		if ("[".equals(token)) {
			try {
				token = parseFilterSpec(tokenizer);
			}
			catch (NoSuchElementException invalidColumn) {
				throw new IllegalArgumentException("Illegal KeylistEditor parameterization encountered: " + _params, invalidColumn);
			}
		}
		else if (token.startsWith("{")) {
			token = parseDynamicSelector(tokenizer, token);
		}

		// A lone "]" after a filter or selector block means no bindings follow; any other token is
		// the first start binding.
		if (!"]".equals(token)) {
			parseDepending(tokenizer, token);
		}
	}

	/**
	 * Each filter reads spec, operator and keylist column, then one closing token and, if present,
	 * the next token. Another "[" loops for the next filter; anything else is returned to
	 * parseParams. A missing token throws NoSuchElementException.
	 */
	private String parseFilterSpec(StringTokenizer tokenizer) throws NoSuchElementException {
		String token;
		myFilterSpec = new Object[MAX_FILTER_COUNT];
		klFilter = new AbstractSelector[MAX_FILTER_COUNT];
		myKlFilterColumn = new String[MAX_FILTER_COUNT];
		myFilterType = new char[MAX_FILTER_COUNT];

		myFilterCount = 0;
		do {
			if (myFilterCount >= myFilterSpec.length) {
				extendFilter();
			}

			token = tokenizer.nextToken();
			// A spec starting with "{" is a tab spec that consumes its own tokens; otherwise the
			// raw token is kept and later resolved as a field name.
			myFilterSpec[myFilterCount] = (token.charAt(0) == '{'
					? new TabSpec(tokenizer)
					: token);
			myFilterType[myFilterCount] = tokenizer.nextToken().charAt(0);

			myKlFilterColumn[myFilterCount] = tokenizer.nextToken();
			// Only checks that the column exists in the keylist; the returned index is not kept.
			ViewModels.findColumn(getKeylist().getModel(), myKlFilterColumn[myFilterCount]);

			token = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
			}
			myFilterCount++;
		}
		while ("[".equals(token));
		return token;
	}

	/**
	 * Joins tokens up to the one ending in "}" into "type params", e.g. "{i a b}" gives type "i"
	 * and params "a b". Without a closing brace nextToken throws NoSuchElementException, which is
	 * not caught here.
	 */
	private String parseDynamicSelector(StringTokenizer tokenizer, String token) {
		StringBuilder buffer = new StringBuilder();
		token = token.substring(1);
		while (!token.endsWith("}")) {
			buffer.append(token.trim()).append(' ');
			token = tokenizer.nextToken();
		}
		buffer.append(token, 0, token.length() - 1);
  
		String configuration = buffer.toString().trim();
		String type;
		String params = null;
		int pos = configuration.indexOf(' ');
		if (pos != -1) {
			type = configuration.substring(0, pos);
			params = configuration.substring(pos + 1);
		}
		else {
			type = configuration;
		}
		
		try {
			if ("i".equals(type)) {
				myDs = new DipSelector();
			}
			else {
				myDs = ViewContexts.newInstanceOf(getViewContext(), type, AbstractDynamicSelector.class);
			}
			if (params != null) {
				myDs.parseParams(params);
			}
			myDs.setModel(getKeylist().getModel(), getKeylist().getKeyIndex());
  
			// A dynamic selector replaces any filter arrays with exactly one entry of type 'd',
			// which setFilter handles via configureDynamicSelector.
			myFilterCount = 1;
			myFilterSpec = new Object[]{myDs};
			klFilter = new AbstractSelector[1];
			myKlFilterColumn = new String[]{myDs.getFilterColumn()};
			myFilterType = new char[]{'d'};
		}
		catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
			// On a failed instantiation the filter arrays are left unset, so setFilter does
			// nothing.
			Global.err(getViewContext(), "can't make class " + type, exc);
		}
		// only a single filter may be defined
		if (tokenizer.hasMoreTokens()) {
			return tokenizer.nextToken();
		}
		else {
			return "]";
		}
	}

	/**
	 * Grows all four parallel arrays by MAX_FILTER_COUNT together, e.g. 2 to 4, so they always
	 * share one length and index.
	 */
	private void extendFilter() {
		Object[] filterSpec = myFilterSpec;
		AbstractSelector[] klFilterIndex = klFilter;
		String[] klFilterColumn = myKlFilterColumn;
		char[] filterType = myFilterType;
  
		int newCount = myFilterSpec.length + MAX_FILTER_COUNT;
  
		myFilterSpec = new Object[newCount];
		klFilter = new AbstractSelector[newCount];
		myKlFilterColumn = new String[newCount];
		myFilterType = new char[newCount];
  
		for (int i = 0; i < filterSpec.length; i++) {
			myFilterSpec[i] = filterSpec[i];
			klFilter[i] = klFilterIndex[i];
			myKlFilterColumn[i] = klFilterColumn[i];
			myFilterType[i] = filterType[i];
		}
	}

	/**
	 * ' NAME { ALTNAME [ * | {where.sql } ] } ' wobei das mittlere geschweifte
	 * Klammernpaar optional ist. Und falls ALTNAME mit + beginnt, wird ein
	 * temporäres Select-Keylist der Datenbank aufgebaut, statt die Keylist NAME
	 * mit ALTNAME zu überlagern.
	 * 
	 * @param _params
	 *            Params from the column definition,
	 *            e.g. 'fbpersonen { _einrichtungen[*] EIRID EIRID }'.
	 */
	private String parseModus(String _params) {
		// Editor, renderer and similar brace directives are removed first so their braces are not
		// read as the select keylist part.
		_params = stripClasses(_params);
		int pos = _params.indexOf('{');
		if (pos == -1) {
			return _params.trim();
		}
		
		// A second "{" after the first marks the WHERE form; the text between it and the next "}"
		// is stored in selectKeylistName as the where term and the base name is kept.
		int sqlPos = _params.indexOf('{', pos + 1);
		if (sqlPos != -1) {
			int	sqlEndPos = _params.indexOf('}', sqlPos);
			selectKeylistName = _params.substring(sqlPos + 1, sqlEndPos).trim();
			keylistMode = WHERE_TERM;
			// A "*" after the where term switches on distinct mode.
			int stPos = _params.indexOf('*', sqlEndPos);
			if (stPos != -1) {
				distinctModus = true;
			}
			return _params.substring(0, pos).trim();
		}
		
		/* Es muss ein {SELECTKEYLIST} bestimmt werden. */
		int stPos = _params.indexOf('*', pos);
		if (stPos != -1) {
			distinctModus = true;
			selectKeylistName = _params.substring(pos + 1, stPos).trim();
		}
		else {
			int endPos = _params.indexOf('}', pos);
			selectKeylistName = _params.substring(pos + 1, endPos).trim();
		}
		// An empty select name leaves keylistMode unchanged and keeps the base name.
		if (selectKeylistName.isEmpty()) {
			return _params.substring(0, pos).trim();
		}
		
		// A leading "+" is removed and marks a temporary keylist built from that name.
		if (selectKeylistName.startsWith("+")) {
			selectKeylistName = selectKeylistName.substring(1);
			keylistMode = TEMPORARY;
		}
		else {
			keylistMode = NORMAL;
		}
		return _params.substring(0, pos).trim();
	}
	
	/**
	 * Fixture for <code>{@link #parseModus(String)}</code>: This implementation does
	 * not support renderer, editor and available directives. Writing to available
	 * is rare, but usage for renderers or editors would be burdensome. They must
	 * be ignored.
	 * 
	 * @param _params Params from the column definition,
	 *            e.g. 'fbpersonen { _einrichtungen[*] EIRID EIRID }'.
	 * @return The params without renderer, editor and available directives,
	 *            trimmed unless an unclosed brace is found.
	 */
	private static String stripClasses(String _params) {
		// After each removal endPos is set back to pos, so the search restarts where the removed
		// block began.
		int endPos;
		for (   int pos = _params.indexOf('{'); 
		        pos != -1; pos = _params.indexOf('{', endPos)) {
			
			endPos = _params.indexOf('}', pos);
			if (endPos == -1) {
				// With an unclosed brace the string is returned as is, untrimmed.
				return _params;
			}
			// Directives are recognised only by the first character after "{"; other braces stay.
			// A "{" as the last character makes charAt throw.
			switch (_params.charAt(pos + 1)) {
				case 'e':
				case 'n':
				case 'r':
				case 'v':
					_params = _params.substring(0, pos).trim()
					               + _params.substring(endPos + 1);
					endPos = pos;
					break;
				default:
					break;
			}
		}
		return _params.trim();
	}

	/**
	 * Parse and prepare the dependend fields.
	 */
	private void parseDepending(StringTokenizer tokenizer, String token) {
		mySrcColumn = new ArrayList<>();
		myDstColumn = new ArrayList<>();
		String src;
		String dst;
  
		do {
			// The first source column arrives as the token already read by parseParams; later ones
			// come from the tokenizer.
			if (token != null) {
				src = token;
				token = null;
			}
			else {
				src = tokenizer.nextToken();
			}
			mySrcColumn.add(src);
			// Every source needs a target; an odd token count throws NoSuchElementException.
			dst = tokenizer.nextToken();
			// "." as target means the same column name as the source.
			if (".".equals(dst)) {
				dst = src;
			}
			myDstColumn.add(dst);
		}
		while (tokenizer.hasMoreTokens());
	}

	@Override
	protected void makeCBoxEditor() {
		myCBoxEditor = new SimpleComboBoxEditor();
		myCBoxEditor.setContext(myComboBox, getKeylist());
	}

	@Override
	protected void makeComboBoxModel(boolean selectModus) {
		ComboFilterModel filterModel = new ComboFilterModel();
		EditDesc editDesc =  getEditDesc(); 
		filterModel.setContext(
				getKeylist().getModel(), 
				myValueIndex,
				(!editDesc.isNotNull() && ! editDesc.isUsrNotNull()));
		if (selectModus) {
			mySelectComboBoxModel = filterModel;
		}
		else {
			myComboBoxModel = filterModel;
		}
	}

	@Override
	protected XJComboBox makeOwnBox() {
		Keylist<?, ?> keylist = getKeylist();
		ComboFilterModel filterModel = new ComboFilterModel();
		EditDesc editDesc =  getEditDesc(); 
		filterModel.setContext(
				keylist.getModel(), 
				myValueIndex,  
				(!editDesc.isNotNull() && ! editDesc.isUsrNotNull()));
		XJComboBox ownBox = new XJComboBox<>(filterModel);
		ownBox.setEditable(true);
		myCBoxEditor = new SimpleComboBoxEditor();
		myCBoxEditor.setContext(ownBox, keylist);
		ownBox.setEditor(myCBoxEditor);
		return ownBox;
	}
	
	/**
	 * Returns the filter value for the specified filter specification, or
	 * <code>null</code> if the field value can not be evaluated to a value.
	 * 
	 * @param i           Index in {@linkplain #myFilterSpec}.
	 * @param columnDesc  The column description to determine the field value.
	 * @return The filter value for the specified filter specification.
	 */
	private Object getFilterValue(int i, AbstractColumnDesc columnDesc) {
		if (myFilterSpec[i] instanceof String) {
			return getFilterValueForSpec(i, columnDesc, (String) myFilterSpec[i]);
		}
		else if (myFilterSpec[i] instanceof TabSpec) {
			return getFilterValueForTabSpec(columnDesc, (TabSpec) myFilterSpec[i]);
		}
		else if (myFilterSpec[i] instanceof AbstractDynamicSelector) {
			return ((AbstractDynamicSelector) myFilterSpec[i]).getFilterValue();
		}
		return null;
	}

	/**
	 * Returns the filter value for the specified simple filter specification, or
	 * <code>null</code> if the field value can not be evaluated to a value.
	 * 
	 * @param i           Index in {@linkplain #myFilterSpec}.
	 * @param columnDesc  The column description to determine the field value.
	 * @param spec        The simple filter specification, either a single name
	 *                    for the field to expand a special keylist to, or an
	 *                    at-sign followed by a field name to filter against the
	 *                    field of name at-sign removed.
	 * @return The filter value for the specified simple filter specification.
	 */
	private Object getFilterValueForSpec(int i, AbstractColumnDesc columnDesc, String spec) {
		// A field name prefixed with "@" yields no filter value in filter mode.
		if (spec.charAt(0) == '@') {
			if (isFilterModus) {
				return null;
			}
			spec = spec.substring(1);
		}
		int column = myModel.findColumn(spec);
		if (column != -1) {
			return myModel.getValueAt(myRow, column);
		}
		// Falls back to the column's initial value when the name is not a field of the edited
		// model.
		return columnDesc.loadInitialValue(myFilterSpec[i]);
	}

	/**
	 * Returns the filter value for the specified tabsheet filter specification,
	 * or <code>null</code> if the field value can not be evaluated to a value.
	 * 
	 * @param columnDesc  The column description to determine the field value.
	 * @param tabSpec     The tab filter specification.
	 * @return The filter value for the specified tabsheet filter specification.
	 */
	private Object getFilterValueForTabSpec(AbstractColumnDesc columnDesc, TabSpec tabSpec) {
		if (!(myModel instanceof ViewModel)) {
			return null;
		}
		ViewModel model = (ViewModel) myModel;
		ViewPanel viewPanel = model.getViewPanel();
		if (viewPanel == null || viewPanel.getHorizontalTabbedPane() == null) {
			return null;
		}
		if (viewPanel.getHorizontalTabbedPane().hasTabs()) {
			XTabbedPane tabbedPane = viewPanel.getHorizontalTabbedPane();
			int tabIndex = tabbedPane.getSelectedIndex();
			if (tabIndex == -1) {
				return null;
			}
			String value = tabSpec.getValue(tabIndex);
			if (value == null) {
				return null;
			}
			return columnDesc.loadInitialValue(value);
		}
		return null;
	}

	/**
	 * Applies the filter specifications to the keylist model. If the filter
	 * spec. refers to a value in a field of the current dataset, the actual
	 * value is filtered, otherwise the initial value is retrieved from the
	 * column description. Filters without a value are skipped.
	 */
	protected void setFilter() {
		// Select mode shows the keylist unfiltered.
		if (myFilterSpec == null || isSelectMode) {
			return;
		}
		FilterModel filterModel = getKeylist().getModel();
		for (int i = 0; i < myFilterCount; i++) {
			int index = ViewModels.findColumn(filterModel, myKlFilterColumn[i]);
			AbstractColumnDesc columnDesc = filterModel.getColumnDesc(index);
			Object filterValue = getFilterValue(i, columnDesc);
			if (filterValue == null) {
				// A null entry tells removeFilter that no selector was added for this slot.
				klFilter[i] = null;
			}
			else {
				// The numbers are selector kinds passed to FilterModel.addSelector; each operator
				// character maps to one of them.
				switch (myFilterType[i]) {
					case '=' :
						klFilter[i] = filterModel.addSelector(index, 6);
						break;
					case '!' :
						klFilter[i] = filterModel.addSelector(index, 9);
						break;
					case '*' :
						klFilter[i] = filterModel.addSelector(index, 10);
						break;
					case '&' :
						klFilter[i] = filterModel.addSelector(index, 8);
						break;
					case 'd' :
						myDs = configureDynamicSelector(
								(AbstractDynamicSelector) myFilterSpec[i],
								index);
						klFilter[i] = filterModel.addSelector(myDs);
						break;
					default :
						throw new NoSuchElementException(String.valueOf(myFilterType[i]));
				}
				filterModel.enableSelector(klFilter[i], filterValue);
			}
		}
		filterModel.evaluate();
		filtered = true;
	}

	private AbstractDynamicSelector configureDynamicSelector(
			AbstractDynamicSelector dynamicSelector,
			int index) {
		dynamicSelector.setModel(getKeylist().getBaseModel(), index);
		if (dynamicSelector.getEditModel() == null) {
			dynamicSelector.setEditModel((ViewModel)myModel);
			dynamicSelector.setEditColumn(myColumn);
		}
		dynamicSelector.setEditRow(myRow);
		return dynamicSelector;
	}

	protected final void removeFilter() {
		if (klFilter == null || !filtered) {
			return;
		}
		FilterModel filterModel = getKeylist().getModel();
		// Selectors are removed in reverse order of adding.
		for (int i = myFilterCount - 1; i >= 0; i--) {
			if (klFilter[i] != null) {
				filterModel.removeSelector(klFilter[i]);
			}
		}
		filterModel.evaluate();
		filtered = false;
	}

	/**
	 * Setzt bei Bedarf die neu geladene Keyliste im ComboBoxModel und im
	 * Editor.
	 */
	@Override
	public void refresh() {
		// On reload the combo model and editor are rebound to the proxy so they use the new
		// keylist.
		if (keylistProxy.mustReload()) {
			keylistProxy.clearProxiedKeyList();
			ComboFilterModel filterModel = (ComboFilterModel) myComboBox.getModel();
			EditDesc editDesc =  getEditDesc(); 
			filterModel.setContext(
					keylistProxy.getModel(), 
					myValueIndex,
					(!editDesc.isNotNull() && ! editDesc.isUsrNotNull()));
			myCBoxEditor.setContext(myComboBox, keylistProxy);
		}
	}

	@Override
	protected void updateValue() {
		if (!isSelectMode) {

			setDependingValues(myValue, getKeylist().getKeyIndex());
		}
		// in select mode the value is kept as a plain string
		else if(myValue != null){
			myValue = myValue.toString();
		}
	}

	/**
	 * Setzt die Startbindungen in das Zielobjekt, falls noch nicht selektiert
	 * ist. Jeder Wert wird vorher über den Editor geprüft (Validation).
	 *
	 * <p>Wenn keine abhängigen Felder gesetzt sind, wird nichts überprüft.
	 *
	 * @param value Das ausgewählte Keylist-Item.
	 */
	protected final void setDependingValues(Object value, int valueIndex) {
		/*
		 * Nothing to do without dependent columns or if the value did not change.
		 */
		if ((myModel instanceof SingleValueModel) ||
		    mySrcColumn == null ||
		    Objects.equals(value, myModel.getValueAt(myRow, myColumn))) {
			return;
		}
		int srcRow = -1;
		Object val;
		int size = mySrcColumn.size();
		ViewModel keylistModel = getKeylist().getModel();

		// A null value clears all targets; otherwise a value missing from the keylist leaves every
		// target untouched.
		if (size > 0 && value != null) {

			srcRow = findSrcRow(keylistModel, value, valueIndex);
			if(srcRow == -1){
				return; // no value for key in Keylist
			}
		}
		/*
		 * save old values to restore them on error
		 */
		Object[] valuesToSet = new Object[size];

		for (int k = 0; k < size; k++) {
			String srcName = mySrcColumn.get(k);
			String dstName = myDstColumn.get(k);
			int srcColumn = keylistModel.findColumn(srcName);
			if (srcColumn == -1) {
				continue;
			}
			int dstColumn = myModel.findColumn(dstName);
			if (dstColumn == -1) {
				continue;
			}
			val = value != null ? keylistModel.getValueAt(srcRow, srcColumn) : null;

			// Each target value is validated before it is written. On error, targets 0 to k-1 are
			// restored from valuesToSet and the edit is cancelled or reopened.
			val = Editors.checkValue(val, myModel, myRow, dstColumn, myComponent);
			switch (Editors.resultType(val)) {
				case ERR_CANCEL :
					resetValues(k, valuesToSet);
					EditorControl.cancelEditing();
					selectCell();
					return;
				case ERR_OK :
					resetValues(k, valuesToSet);
					reOpen();
					return;
				case ERR_NONE :
					// Only the ERR_NONE branch records the old value, so resetValues restores only
					// columns already written.
					valuesToSet[k] = myModel.getValueAt(myRow, dstColumn);
			}
			myModel.setValueAt(val, myRow, dstColumn);
		}
	}
	
	/**
	 * Linear search for the first keylist row whose value column equals the value; returns -1 if
	 * none.
	 */
	private static int findSrcRow(ViewModel keylistModel, Object value, int valueIndex) {
		int rows = keylistModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			Object sValue = keylistModel.getValueAt(i, valueIndex);
			if (value.equals(sValue)) {
				return i;
			}
		}
		return -1;
	}

	private void resetValues(int endColumnIndex, Object[] valuesToSet) {
		myValue = myOldValue;
		for (int column = 0; column < endColumnIndex; column++) {
			int dstColumn = myModel.findColumn(myDstColumn.get(column));
			if (dstColumn == -1) {
				continue;
			}
			myModel.setValueAt(valuesToSet[column], myRow, dstColumn);
		}
	}

	/**
	 * The index array is built once from the first model passed in and cached. Later calls ignore
	 * the model argument and get a copy.
	 */
	public int[] getDependentIndex(ViewModel model) {
		/*
		 * Die einmal ermittelten Daten werden beibehalten.
		 */
		if (dependentIndex == null) {
			if (myDstColumn == null) {
				return new int[0];
			}
			dependentIndex = new int[myDstColumn.size()];
			for (int k = 0; k < dependentIndex.length; k++) {
				String dstName = myDstColumn.get(k);
				dependentIndex[k] = model.findColumn(dstName);
				if (dependentIndex[k] == -1) {
					// An unresolved target stays -1 in the array.
					Global.err(getViewContext(), "can't resolve '" + dstName);
				}
			}
		}
		return dependentIndex.clone();
	}

	@SuppressWarnings("unchecked")
	public <K,V> Keylist<K,V> getKeylist() {
		return (Keylist<K,V>) keylistProxy;
	}

	public void setFilterModus(boolean isFilter) {
		this.isFilterModus = isFilter;
	}

	public AbstractDynamicSelector getDynamicSelector() {
		return myDs;
	}

	/**
	 * The binding and filter arrays are shared with the clone, not copied.
	 */
	protected void cloneCopy(AbstractKeylistEditor<T> clone) {
		clone.keylistName = keylistName;
		clone.myValueIndex = myValueIndex;
		clone.mySrcColumn = mySrcColumn;
		clone.myDstColumn = myDstColumn;
		clone.myFilterCount = myFilterCount;
		clone.myFilterSpec = myFilterSpec;
		clone.klFilter = klFilter;
		clone.myKlFilterColumn = myKlFilterColumn;
		clone.myFilterType = myFilterType;
		clone.setViewContext(getViewContext());
	}
	
	private static final class TabSpec {
		
		private final int[] myTabIndex;
		private final String[] myTabValue;
		
		/**
		 * Format: count, then count pairs of tab index and value, then one closing token. A
		 * non-numeric count or index throws NumberFormatException.
		 */
		TabSpec(StringTokenizer tokenizer) {
			int count = Integer.parseInt(tokenizer.nextToken());
			myTabIndex = new int[count];
			myTabValue = new String[count];
			for (int i = 0; i < count; i++) {
				myTabIndex[i] = Integer.parseInt(tokenizer.nextToken());
				myTabValue[i] = tokenizer.nextToken();
			}
			tokenizer.nextToken();
		}

		String getValue(int index) {
			for (int i = 0; i < myTabIndex.length; i++) {
				if (index == myTabIndex[i]) {
					return myTabValue[i];
				}
			}
			return null;
		}
	}
	
	private final class KeylistProxy<K, V> extends AbstractKeylistProxy<K, V> {
		@Override
		public final ViewContext getViewContext() {
			return AbstractKeylistEditor.this.getViewContext();
		}

		@Override
		public String getKeylistName() {
			// The select keylist only applies in select or filter mode; in WHERE mode the base
			// name is reported because the where term is applied to the base keylist.
			if ((isSelectMode || isFilterModus)  &&
			    selectKeylistName != null) {
				switch (keylistMode) {
					case NORMAL :
					case TEMPORARY :
						return selectKeylistName;
					case WHERE_TERM :
						return keylistName; // original keylist passed to select keylist
					default :
						return selectKeylistName;
				}
			}
			return keylistName;
		}

		@Override
		public Keylist<K, V> createProxiedKeylist() {
			ViewContext ctx = getViewContext();
			KeylistManager keylistManager = ctx.getInstance(KeylistManager.class);
			Keylist<K, V> keylist;
			if (!(isSelectMode || isFilterModus) ||
					StringUtils.isBlank(selectKeylistName)) {
				return keylistManager.getKeylist(keylistName);
			}

			switch (keylistMode) {
				case NORMAL :
					keylist = keylistManager.getKeylist(selectKeylistName);
					break;
				case TEMPORARY :
					// TEMPORARY and WHERE modes create unmanaged keylists; WHERE passes the base
					// name with the where term.
					keylist = keylistManager.newUnmanagedKeylist(
							selectKeylistName,
							null);
					break;
				case WHERE_TERM :
					keylist = keylistManager.newUnmanagedKeylist(
							keylistName,
							selectKeylistName);
					break;
				default :
					keylist = keylistManager.getKeylist(selectKeylistName);
			}
			return keylist;
		}
	}
}
