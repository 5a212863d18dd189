package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.util.FWDouble;

import xcnf.core.view.column.ColumnDescDouble;

/**
 * Spalte, deren Wert in der Datenbank als ganze Zentimeter gespeichert und im Editor als Meterwert mit zwei Nachkommastellen
 * angezeigt wird.
 */
public class GwCM2MColumnDesc extends ColumnDescDouble {
	private static final long serialVersionUID = 3886143525339093553L;

	/**
	 * Setzt Nachkommastellenzahl auf 2.
	 */
	@Override
	public void parseParams() {
		super.parseParams();
		// Two decimals match the centimetre precision stored in the database.
		setDataScale(2);
	}

	@Override
	public Object loadValue(Object value) {
		Object result = super.loadValue(value);
		// Stored centimetres become metres, for example 1234 becomes 12.34. A non-numeric value
		// becomes null.
		result = (result instanceof Number) ? ((Number) result).doubleValue() / 100.0 : null;
		return result;
	}

	@Override
	public String storeValue(Object value) {
		// Metres are rounded to whole centimetres, for example 12.345 becomes 1235 or 1234
		// depending on roundToInt. A non-number is stored as null.
		Object newVal = (value instanceof Number) ? Integer.valueOf(FWDouble.roundToInt(((Number) value).doubleValue() * 100.0)) : null;
		String result = super.storeValue(newVal);
		return result;
	}
}
