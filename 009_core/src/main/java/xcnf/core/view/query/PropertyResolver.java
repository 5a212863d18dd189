package xcnf.core.view.query;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import xcnf.core.context.XCNFProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * A {@link java.util.Map Map} implementation which resolves the defined view context properties
 * or special hardcoded variables escaped by a leading colon character. All non-matching property
 * expressions are delegated to {@link xcnf.core.context.XCNFProperties XCNFProperties}.
 */
final class PropertyResolver extends ForwardingMap<Object, Object> {

	/**
	 * Keys starting with this prefix are answered here instead of by the delegate, e.g. ":col T1
	 * COL_X".
	 */
	private static final String SPECIAL_PREFIX = ":";

	private final ViewModel viewModel;
	private final XCNFProperties properties;

	private PropertyResolver(ViewModel viewModel, XCNFProperties properties) {
		this.viewModel = viewModel;
		this.properties = Objects.requireNonNull(properties);
	}

	/**
	 * Returns a property map relative to the specified view model and its associated view
	 * context.
	 *
	 * @param viewModel the view model
	 * @return see description
	 */
	static Map<Object, Object> of(ViewModel viewModel) {
		return mapOf(viewModel, viewModel.getViewContext().getInstance(XCNFProperties.class));
	}

	/**
	 * Returns a property map relative to the specified properties set.
	 *
	 * @param properties the properties
	 * @return see description
	 */
	static Map<Object, Object> of(XCNFProperties properties) {
		return mapOf(null, properties);
	}

	private static Map<Object, Object> mapOf(ViewModel viewModel, XCNFProperties properties) {
		return new PropertyResolver(viewModel, properties);
	}

	@Override
	protected Map<Object, Object> delegate() {
		return properties;
	}

	@Override
	public boolean containsKey(Object key) {
		// Every prefixed key counts as present, even when its value would fail to resolve on
		// lookup.
		if (isSpecialKey(key)) {
			return true;
		}
		return super.containsKey(key);
	}

	@Override
	public Object get(Object key) {
		if (!(key instanceof String)) {
			return null;
		}
		return isSpecialKey(key) ? getSpecial(specialKeyOf((String)key)) : super.get(key);
	}

	private static boolean isSpecialKey(Object key) {
		return key instanceof String && ((String)key).startsWith(SPECIAL_PREFIX);
	}

	private String getSpecial(String specialKey) {
		// Without a view model no column can be looked up, so a special key resolves to the
		// always-true term.
		return viewModel == null ? "1=1" : getWhereTerm(specialKey);
	}

	/**
	 * Expects "column [tableSyn [dbColumn]]" separated by whitespace; missing parts fall back to
	 * the column descriptor's own values and further tokens are ignored.
	 */
	private String getWhereTerm(String whitespaceSeparatedParameters) {

		/*
		 * Extract the column name and the optional table syn and db column, and return
		 * the parametrized where term as specified by the view descriptor.
		 */
		Iterator<String> parameterIterator =
				Splitter.on(CharMatcher.whitespace())
						.omitEmptyStrings()
						.split(whitespaceSeparatedParameters).iterator();
		if (!parameterIterator.hasNext()) {
			throw new IllegalArgumentException("Invalid special XCNF query property specification encountered.");
		}
		String columnName = parameterIterator.next();
		// The column is found by its view name and must exist, else the lookup fails with an
		// IllegalArgumentException.
		int columnIndex = viewModel.findColumn(columnName);
		if (columnIndex == -1) {
			throw new IllegalArgumentException("Special XCNF query property column not found: " + columnName);
		}
		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(columnIndex);

		/*
		 * Fill column syn and db column temporarily.
		 */
		String tableSyn = parameterIterator.hasNext() ? parameterIterator.next() : columnDesc.tableSyn;
		String dbColumn = parameterIterator.hasNext() ? parameterIterator.next() : columnDesc.dbColumn;
		// The descriptor is shared, so its fields are overwritten only for this call and always
		// restored, even when building the where term throws.
		String savedTableSyn = columnDesc.tableSyn;
		String savedDbColumn = columnDesc.dbColumn;
		try {
			columnDesc.tableSyn = tableSyn;
			columnDesc.dbColumn = dbColumn;
			// A column with selection disabled contributes the always-true term, so it never
			// restricts the query.
			return columnDesc.selectEnabled ? columnDesc.getWhereTerm() : "1=1";
		} finally {
			// Restore table syn and db column.
			columnDesc.tableSyn = savedTableSyn;
			columnDesc.dbColumn = savedDbColumn;
		}
	}

	private static String specialKeyOf(String key) {
		return key.substring(SPECIAL_PREFIX.length());
	}

	// Only instances of this class compare equal, based upon their delegates.

	@Override
	public int hashCode() {
		// Hash code follows the delegate so it stays consistent with equals.
		return delegate().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null || obj.getClass() != getClass()) {
			return false;
		} else {
			final PropertyResolver that = (PropertyResolver)obj;
			return this.delegate().equals(that.delegate());
		}
	}

}
