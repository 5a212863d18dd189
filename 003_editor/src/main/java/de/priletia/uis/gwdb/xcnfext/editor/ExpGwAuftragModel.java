/*
 * Changes what four columns of a SeldatorModel report: the input columns MO_NR and ANLASS_IN read
 * as null, and each output column falls back to its input column when empty. The column indices
 * are looked up on the first getValueAt and then cached.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * Die Spalten MO_NR_AUS und ANLASS_AUS liefern ersatzweise die Werte von MO_NR bzw. ANLASS_IN, wenn sie leer sind. MO_NR und
 * ANLASS_IN selbst liefern immer null.
 */
public class ExpGwAuftragModel extends SeldatorModel implements MWConstants {
	private static final long serialVersionUID = 1L;

	private ColIndices mColIndices;

	private class ColIndices {
		public final int moNrEin, moNrAus;
		public final int anlassEin, anlassAus;

		public ColIndices() {
			moNrEin = findColumn("MO_NR");
			moNrAus = findColumn("MO_NR_AUS");
			anlassEin = findColumn("ANLASS_IN");
			anlassAus = findColumn("ANLASS_AUS");
		}
	}

	@ConfigurableConstructor
	public ExpGwAuftragModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * Synchronized so that concurrent first reads build the index holder only once; the indices
	 * stay fixed after that first lookup.
	 */
	private synchronized ColIndices getColIndices() {
		if (mColIndices == null)
			mColIndices = new ColIndices();
		return mColIndices;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ColIndices indices = getColIndices();

		if (columnIndex == indices.moNrEin || columnIndex == indices.anlassEin) {
			return null; // Eingangsspalten liefern keinen Wert
		}

		if (columnIndex == indices.moNrAus) {
			// Ersatzweise den Eingangswert verwenden.
			Object result = super.getValueAt(rowIndex, indices.moNrAus);
			if (result == null)
				result = super.getValueAt(rowIndex, indices.moNrEin);
			return result;
		}

		if (columnIndex == indices.anlassAus) {
			// Ersatzweise den Eingangswert verwenden.
			Object result = super.getValueAt(rowIndex, indices.anlassAus);
			if (result == null)
				result = super.getValueAt(rowIndex, indices.anlassEin);
			return result;
		}

		return super.getValueAt(rowIndex, columnIndex);
	}
}
