package xcnf.core.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which field of a PDF form shows which column of a view (see {@link OpenPdfUtils}).
 */
public final class PdfFormConfiguration {

	private final Map<String, String> columnsByField;

	/**
	 * @param columnsByField the column name for each form field name
	 */
	public PdfFormConfiguration(Map<String, String> columnsByField) {
		// The map is copied, so later changes to the caller's map don't show. The copy keeps the
		// caller's order, in which fields are filled.
		this.columnsByField = Collections.unmodifiableMap(new LinkedHashMap<>(columnsByField));
	}

	/**
	 * @return the column name for each form field name
	 */
	public Map<String, String> getColumnsByField() {
		return columnsByField;
	}
}
