package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

import xcnf.core.Icons;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeException;
import xcnf.core.configurable.ConfigTypeSelectorDesc;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.Selector;

/**
 * Selector description loaded from table XCNF_SELECT.
 * Builds the 'where' condition of a selection from an SQL template.
 */
public class SelectorDesc extends EditDesc {

	private static final Logger LOGGER = LoggerFactory.getLogger(SelectorDesc.class);
	private static final long serialVersionUID = 1L;

	/**
	 * The column order is fixed: mapRow reads columns 1 and 2 (type and params), and loadType
	 * reads columns 3 to 13 in exactly this order. Inserting or moving a column shifts every later
	 * index.
	 */
	private static final String SELECTOR_DESC_QUERY = "select SELECTOR_TYPE,SELECTOR_PARAMS,CRITERIA_NAME,CRITERIA_LABEL,SQL_TEMPLATE,EDITOR_TYPE,"
		+ "EDITOR_PARAMS,INIT_SELECT,SELECT_ENABLED,PANE_TYPE,PANE_PARAMS,MASK_PANE,MASK_POSITION from XCNF_SELECT where ";

	/**
	 * Icon of the selector.
	 */
	protected ImageIcon mySelectIcon;
	
	/**
	 * Template of SQL expression, which contains '@' instead of substituting value.
	 */
	private String sqlTemplate;
	/**
	 * type of the pane
	 */
	private String paneType;
	/**
	 * parameter string for paneType
	 */
	private String paneParams;
	/**
	 * name of the mask pane
	 */
	private String maskPane;
	/**
	 * position of maskPane
	 */
	private int maskPosition;
	private boolean maskPaneChanged;
	private boolean maskPositionChanged;
	
	/**
	 * Memoized, so the key tuple is built from the view model on the first get() only and never
	 * refreshed. With key columns ID and NAME it yields "(ID,NAME)".
	 */
	protected final Supplier<String> primaryKeyTupleSupplier = Suppliers.memoize(()->
		ViewModels.keyColumnNameStreamOf(getViewModel()).collect( Collectors.joining( ",", "(", ")")));

	/**
	 * Gets current search value.
	 * @return 
	 */
	@Override
	public final Object getSelectValue() {
		return super.getSelectValue();
	}
	/**
	 * Sets new search value.
	 * @param selectValue 
	 */
	@Override
	public final void setSelectValue(final Object selectValue) {
		super.setSelectValue(selectValue);
	}
	
	public final String getSqlTemplate() {
		return sqlTemplate;
	}
	private final void setSqlTemplate(final String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}
	public final String getPaneType() {
		return paneType;
	}
	private final void setPaneType(final String paneType) {
		this.paneType = paneType;
	}
	public final String getPaneParams() {
		return paneParams;
	}
	private final void setPaneParams(final String paneParams) {
		this.paneParams = paneParams;
	}
	public final String getMaskPane() {
		return maskPane;
	}

	public final void setMaskPane(String value) {
		// Marks the field changed only when the value really differs, with null on either side
		// handled. Only changed fields are written by save(ctx).
		if (value != null && !value.equals(maskPane) || value == null && maskPane != null) {
			maskPane = value;
			maskPaneChanged = true;
		}
	}

	public final int getMaskPosition() {
		return maskPosition;
	}

	public final void setMaskPosition(int value) {
		if (maskPosition != value) {
			maskPosition = value;
			maskPositionChanged = true;
		}
	}
	
	/**
	 * Unsupported.
	 */
	@Deprecated(forRemoval = false)
	@Override
	public Class<?> getColumnClass() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Not used for selectors.
	 * @return null
	 */
	@Override
	protected String getSql() {
		return null;
	}
	
	/**
	 * Factory method to create selectors from database row entries. Selector definitions are stored in table XCNF_SELECT.
	 * 
	 * @param viewContext 
	 * @param viewName 
	 * @return an array of SelectorDesc instances representing the selection of this view (record).
	 */
	public static SelectorDesc[] makeSelectorDesc(final ViewContext viewContext, final String viewName) {
		// Sorting by CRITERIA_NAME fixes the order of the returned array. The single '?' is bound
		// to viewName.
		final var sql = SELECTOR_DESC_QUERY + "VIEW_NAME=? order by CRITERIA_NAME";
		final MappingSqlQuery<SelectorDesc> selectorQuery = new MappingSqlQuery<>(viewContext.getDataSource(), sql) {
			{
				declareParameter(new SqlParameter(Types.VARCHAR));
			}
			@Override
			protected SelectorDesc mapRow(final ResultSet resultSet, final int rowNum) throws SQLException {
				final String descType = resultSet.getString(1);
				final String descParams = resultSet.getString(2);
				// rowNum only serves the warning about ignored parameters.
				SelectorDesc selectorDesc = newSelectorDesc(viewContext, viewName, descType, descParams, rowNum);
				// The instance may come from reflection or configuration, so the view name is set
				// here rather than in a constructor.
				selectorDesc.viewName = viewName;

				selectorDesc.load(resultSet);
				selectorDesc.selectable = true;

				return selectorDesc;
			}
		};
		final List<SelectorDesc> selectorDesc = selectorQuery.execute(viewName);
		return selectorDesc.toArray(SelectorDesc[]::new);
	}

	private static SelectorDesc newSelectorDesc(final ViewContext viewContext, String viewName, final String descType, final String descParams, int rowNum) {
		// A configurable descriptor built from descParams takes precedence. When present, descType
		// is ignored and parseParams is not called.
		Optional<SelectorDesc> selectorDesc = tryToInstantiateConfigurableSelectorDesc(viewContext, descParams);

		if (selectorDesc.isPresent()) {
			return selectorDesc.get();
		}
		// Without a type, a plain SelectorDesc is used and any params are dropped after a warning.
		if (Strings.isNullOrEmpty(descType)) {
			if (!Strings.isNullOrEmpty(descParams)) {
				LOGGER.warn("Ignored non empty descriptor parameters '{}' for unspecified type of view {} row {}.", descParams, viewName, rowNum);
			}
			// unspecified selector type: plain selector
			return new SelectorDesc();
		} else {
			// one of the classes specialized for descType
			return tryToInstantiateSelectorDesc(viewContext, descType, descParams);
		}
	}

	private static Optional<SelectorDesc> tryToInstantiateConfigurableSelectorDesc(final ViewContext viewContext, final String descParams) {
		Optional<SelectorDesc> selectorDesc;

		try {
			selectorDesc = AbstractConfigType.initFrom(new ConfigTypeSelectorDesc(), viewContext, descParams);
		} catch (ConfigTypeException failure) {
			throw new ViewGeneratorException("can't instantiate selector desc class from configuration: "+descParams, failure);
		}
		return selectorDesc;
	}

	private static SelectorDesc tryToInstantiateSelectorDesc(ViewContext viewContext, String descType, String descParams) {
		SelectorDesc selectorDesc;

		try {
			selectorDesc = ViewContexts.<SelectorDesc>newInstanceOf(viewContext, descType, SelectorDesc.class);
			// parseParams is called only for non-empty params.
			if (!Strings.isNullOrEmpty(descParams)) {
				selectorDesc.parseParams(descParams);
			}
			return selectorDesc;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
			throw new IllegalStateException("can't load class '"+descType+"'", failure);
		}
	}

	/**
	 * Static method to get a selection field by a named column description.
	 * 
	 * @param selectorDescs an array of column descriptions
	 * @param name name attribute of required selector
	 * @return a selectorDesc if there is one with given name, otherwise null
	 */
	public static SelectorDesc getByName(final SelectorDesc[] selectorDescs, final String name) {
		// Returns the first match only. Every selector needs a non-null columnName, because equals
		// is called on it.
		return Stream.of(selectorDescs)
				.filter(selectroDesc->selectroDesc.columnName.equals(name))
				.findFirst()
				.orElse(null);
	}
	/**
	 * @see xcnf.core.view.column.AbstractColumnDesc#getColumnLabel()
	 * @return 
	 */
	@Override
	public String getColumnLabel() {
		return columnLabel;
	}
	/**
	 * @see xcnf.core.view.column.EditDesc#getMaskLabel()
	 * @return 
	 */
	@Override
	public String getMaskLabel() {
		return columnLabel;
	}
	/**
	 * Logical conjunction of the conditions of all enabled, non-special and
	 * non-disjunctive selectors.
	 * @param selectorDescs
	 * @return 
	 */
	public static Condition getAllSQL(final Selector[] selectorDescs) {
		if (selectorDescs == null || selectorDescs.length == 0) {
			return Condition.of();
		}
		return getAllSQL(Arrays.stream(selectorDescs));
	}
	/**
	 * Logical conjunction of the conditions of all enabled, non-special and
	 * non-disjunctive selectors.
	 * @param selectorDescs
	 * @return 
	 */
	public static Condition getAllSQL(final List<? extends Selector> selectorDescs) {
		if (selectorDescs == null || selectorDescs.isEmpty()) {
			return Condition.of();
		}
		return getAllSQL(selectorDescs.stream());
	}
	/**
	 * Logical disjunction of the conditions of all enabled, non-special and
	 * disjunctive selectors.
	 * @param selectorDescs
	 * @return 
	 */
	public static Condition getAllOrSQL(final Selector[] selectorDescs) {
		if (selectorDescs == null || selectorDescs.length == 0) {
			return Condition.of();
		}
		return buildSQL(
			Arrays.stream(selectorDescs),
			((Predicate<Selector>)Selector::isEnabled).and(SelectorDesc::nonSpecial).and(Selector::isOr),
			Condition.Operator.OR);
	}
	private static Condition getAllSQL(final Stream<? extends Selector> selectors) {
		return buildSQL(
			selectors,
			((Predicate<Selector>)Selector::isEnabled).and(SelectorDesc::nonSpecial).and(SelectorDesc::nonOr),
			Condition.Operator.AND);
	}
	private static Condition buildSQL(final Stream<? extends Selector> selectors, final Predicate<Selector> filter, final Condition.Operator operator) {
		// Null and empty conditions are dropped, so disabled or valueless selectors add nothing to
		// the composite.
		return CompositeCondition.of( operator, selectors.filter(filter).map( Selector::getCondition).filter( Objects::nonNull).filter( Predicate.not( Condition.of()::equals)).toList());
	}
	private static boolean nonOr( final Selector desc) {
		return ! desc.isOr();
	}
	/**
	 * Takes Object so it can be chained into a Predicate<Selector>.
	 */
	private static boolean nonSpecial(final Object desc) {
		return ! (desc instanceof SpecialSelectorDesc);
	}
	protected void parseParams(String params) {
		//Do nothing and continue: Override if params are retrieved successfully
	}
	private void load(final ResultSet resultSet) throws SQLException {
		loadType(resultSet);
	}
	private void loadType(final ResultSet resultSet) throws SQLException {
		// Starts at 3 because columns 1 and 2 are consumed in mapRow.
		int start = 3;

		columnName = resultSet.getString(start++);
		columnLabel = resultSet.getString(start++);
		// A missing label falls back to the criteria name.
		if (columnLabel == null) {
			columnLabel = columnName;
		}
		setSqlTemplate(resultSet.getString(start++));
		editorType = resultSet.getString(start++);
		editorParams = resultSet.getString(start++);
		setInitSelect(resultSet.getString(start++));
		selectEnabled = SqlTools.getXcnfEncodedBooleanFrom(resultSet, start++);
		setPaneType(resultSet.getString(start++));
		setPaneParams(resultSet.getString(start++));
		// Assigned directly instead of through the setters, so loading does not mark the mask
		// fields as changed.
		maskPane = resultSet.getString(start++);
		// Column 13 is the last one, so start is not incremented.
		maskPosition = JdbcUtils.getInt(resultSet, 0, start);
	}
	
	public static void save(final ViewContext ctx, final SelectorDesc[] selectorDescs) throws SQLException {
		for (SelectorDesc element : selectorDescs) {
			element.save(ctx);
		}
	}
	private void save(final ViewContext ctx) throws SQLException {
		boolean modified = false;
		final StringBuilder updateTypeStmt = new StringBuilder("update xcnf_select set ");

		// Reset before building each statement, since the flag is instance state used by
		// saveTypeString and saveTypeInt.
		firstTypeValue = true;
		if (maskPaneChanged) {
			saveTypeString(updateTypeStmt, "MASK_PANE", getMaskPane());
			modified = true;
		}
		if (maskPositionChanged) {
			saveTypeInt(updateTypeStmt, "MASK_POSITION", maskPosition);
			modified = true;
		}
		// If neither mask field changed, no statement is executed.
		if (modified) {
			updateTypeStmt.append(" where view_name=? and criteria_name=?");
			SqlExecutor.executeCmdInTransaction(ctx, updateTypeStmt.toString(), viewName, columnName);
		}
	}
	/**
	 * @param csm 
	 * @return 
	 */
	@Override
	public boolean loadSelectValue(final CriteriaSaveModel csm) {
		final String name = columnName;
		final int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", name);
		// With no saved criterion of this name, neither the value nor the enabled state is
		// touched.
		if (index == -1) {
			return false;
		}
		final boolean res = loadSelectValue(ViewModels.getValueAt(csm, index, "CRITERIA_VALUE", String.class));
		final Boolean enabled = ViewModels.getValueAt(csm, index, "IS_ENABLED", Boolean.class);
		setEnabled(enabled);
		
		return res;
	}
	/**
	 * @param csm 
	 * @param context 
	 */
	@Override
	public void storeSelectValue(final CriteriaSaveModel csm, final long context) {
		final Object selectValue = getSelectValue();
		// A null select value is stored as null, and any other value as its toString().
		final String value = (selectValue == null) ? null : selectValue.toString();

		// find selected condition in save model
		final String name = columnName;
		final int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", name);
		// Inserts a row for a criterion not yet saved; otherwise updates the found row.
		if (index == -1) {
			csm.insertRow(viewName, columnName, context, value, isEnabled(), isNegated(), getModifier());
		} else {
			csm.updateRow(index, value, isEnabled(), isNegated(), getModifier());
		}
	}
	@Override
	public CellRenderer getRenderer() {
		return null;
	}
	@Override
	public MaskField createSelectField() {
		final EditField selectField = new EditField();
		selectField.setMultipleEdit(true);
		selectField.setSelectMode(true);
		return selectField;
	}
	/**
	 * @return 
	 */
	@Override
	public Condition getCondition() {
		return Condition.of( getWhereTerm());
	}
	private String getWhereTerm() {
		final Object selectValue = getSelectValue();
		// A term exists only when selection is enabled, a value is set and a template exists.
		// Otherwise the result is null.
		if (selectEnabled && selectValue != null && (sqlTemplate != null)) {
			// substitute value if placeholder is present and return selection string
			final int index = sqlTemplate.indexOf('@');
			if (index == -1) {
				// return sqlTemplate, if it can't contain a value
				return sqlTemplate;
			}
			// return concatenation of values and sqlTemplate, if it contains value placeholder
			return sqlTemplate.substring(0, index) + getValueSQL() + sqlTemplate.substring(index+1);
		}
		return null;
	}
	@Override
	public boolean isOr() {
		// Plain selectors always belong to the AND group in getAllSQL.
		return false;
	}
	/**
	 * @return 
	 */
	protected String getValueSQL() {
		// The value is concatenated through its toString(), so 5 gives "=5".
		return "=" + getSelectValue();
	}
	/**
	 * Determine icon from token.
	 * @param iconToken
	 * @return 
	 */
	protected static ImageIcon getIcon(final String iconToken) {
		// Only the first character counts. An empty token throws StringIndexOutOfBoundsException,
		// and '-' or any unknown character gives no icon.
		switch (iconToken.charAt(0)) {
		case 'l': // list
			return Icons.detailsViewIcon();
		case 'c': // combo box
			return Icons.defaultScrollDownArrowIcon();
		case '-': // no icon
		default:
			return null;
		}
	}
}
