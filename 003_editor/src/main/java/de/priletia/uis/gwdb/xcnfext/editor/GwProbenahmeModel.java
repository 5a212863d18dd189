/*
 * Extends the sampling table model with derived and default values. Each edit to the hours or
 * minutes of pumping time rewrites the combined PUMPDAUER column in HHMM form. The reference point
 * becomes mandatory as soon as any water-level or depth value is filled in. New rows take
 * identifier, lab, occasion and client from the linked order rows of the master record, but only
 * when all order rows agree on that value. Column indices and the order sub-model are resolved
 * lazily and cached in fields for later calls.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * Ergänzungen für das Viewmodel der Probenahmen Tabelle
 */
public class GwProbenahmeModel extends SeldatorModel implements MWConstants {
	private static final long serialVersionUID = 1L;

	// Variablen
	private ColIndices mColIndices;
	/**
	 * Stays null when the master view has no GW_AUFTRAG link; auftragModelInit records that the
	 * lookup has already been done, so a missing link is not searched for again.
	 */
	private ViewModel auftragModel;
	private boolean auftragModelInit;

	// Instanzdaten: Indizes der Spalten
	private class ColIndices {
		/**
		 * The indices are resolved when ColIndices is first created, so the columns must already
		 * be known by then.
		 */
		public final int pumpdauerHH = findColumn("PUMPDAUER_HH");
		public final int pumpdauerMM = findColumn("PUMPDAUER_MM");
		public final int pumpdauer = findColumn("PUMPDAUER");
		public final int colPnKennung = findColumn("BEPROBUNGSRUNDE");
		public final int colPnLabor = findColumn("UNTERS_LABOR_NR");
		public final int colPnAnlass = findColumn("ANLASS_NR");
		public final int colPnAuftraggeber = findColumn("AUFTRAGGEBER_NR");
		public final int colPnBezugspunkt = findColumn("BEZUGSPUNKT");
		public final int colPnRuhewasserspiegel = findColumn("RUHEWASSERSPIEGEL");
		public final int colPnSohltiefe = findColumn("SOHLTIEFE");
		public final int colPnWspBeiEntnahme = findColumn("WSP_BEI_ENTNAHME");
		public final int colPnEntnahmetiefe = findColumn("ENTNAHMETIEFE");
	}

	/**
	 * Konstruktor für dieses SELDATOR ViewModel.
	 * @param viewContext Der {@link ViewContext} des Models
	 */
	@ConfigurableConstructor
	public GwProbenahmeModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * Created on first use rather than in the constructor, so findColumn only runs once the
	 * model's columns exist.
	 */
	private synchronized ColIndices getColIndices() {
		if (mColIndices == null) {
			mColIndices = new ColIndices();
		}
		return mColIndices;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);

		var colIndices = getColIndices();

		// Example: 1 hour and 75 minutes give 135 minutes, which is stored as 2*100+15 = 215. If
		// only one part is set, the other counts as 0. If both are null, PUMPDAUER is cleared.
		if (columnIndex == colIndices.pumpdauerHH || columnIndex == colIndices.pumpdauerMM) {
			// Setze Wert für Spalte Pumpdauer (Format HHMM)
			Number hh = (Number) getValueAt(rowIndex, colIndices.pumpdauerHH);
			Number mm = (Number) getValueAt(rowIndex, colIndices.pumpdauerMM);
			Integer pumpdauer;
			if (hh == null && mm == null) {
				pumpdauer = null;
			} else {
				int min = 0;
				if (hh != null) {
					min += hh.intValue() * 60;
				}
				if (mm != null) {
					min += mm.intValue();
				}
				int hhmm = (min / 60) * 100 + min % 60;
				pumpdauer = Integer.valueOf(hhmm);
			}
			// The write goes through super, so the derived column does not pass through this
			// override again.
			super.setValueAt(pumpdauer, rowIndex, colIndices.pumpdauer);
		}
	}

	@Override
	public boolean isNotNull(int row, int columnIndex) {
		var colIndices = getColIndices();
		// For every other column, and for the reference point when all four values are null, the
		// decision is left to the superclass.
		if (columnIndex == colIndices.colPnBezugspunkt) {
			// Bezugspunkt ist Pflicht, sobald ein Wasserspiegel- oder Tiefenwert angegeben ist.
			Object obj;
			obj = getValueAt(row, colIndices.colPnRuhewasserspiegel);
			if (obj != null) return true;
			obj = getValueAt(row, colIndices.colPnSohltiefe);
			if (obj != null) return true;
			obj = getValueAt(row, colIndices.colPnWspBeiEntnahme);
			if (obj != null) return true;
			obj = getValueAt(row, colIndices.colPnEntnahmetiefe);
			if (obj != null) return true;
		}

		return super.isNotNull(row, columnIndex);
	}

	@Override
	protected void initRow(int rowIndex, int linkRowIndex) {
		super.initRow(rowIndex, linkRowIndex);

		// If there is no satellite or the master row cannot be resolved (below 0), the row keeps
		// the superclass defaults only.
		int masterBaseRow = getSatellite() == null ? -1 : getSatellite().resolveBaseRowIndex(getBaseRow(rowIndex));
		if (masterBaseRow < 0) {
			return;
		}

		ViewModel auftragModel = refreshAuftragModel(masterBaseRow);
		int rows = auftragModel == null ? 0 : auftragModel.getRowCount();
		if (rows == 0) {
			return;
		}
		final int colKennung = TableModels.findColumn(auftragModel, "KENNUNG");
		final int colLabor = TableModels.findColumn(auftragModel, "LABOR_NR");
		final int colAnlass = TableModels.findColumn(auftragModel, "ANLASS_AUS");
		final int colAuftraggeber = TableModels.findColumn(auftragModel, "AUFTRAGGEBER_NR");

		// Setze Default-Einträge
		Object initKennung = auftragModel.getValueAt(0, colKennung);
		Object initLabor = auftragModel.getValueAt(0, colLabor);
		Object initAnlass = auftragModel.getValueAt(0, colAnlass);
		Object initAuftraggeber = auftragModel.getValueAt(0, colAuftraggeber);
		// Sind alle Daten gleich, werden sie übernommen
		// sobald mind. ein Unterschied, wird auf null gesetzt
		for (int i = 1; i < rows; i++) {
			if (!Objects.equals(initKennung, auftragModel.getValueAt(i, colKennung))) {
				initKennung = null;
			}
			if (!Objects.equals(initLabor, auftragModel.getValueAt(i, colLabor))) {
				initLabor = null;
			}
			if (!Objects.equals(initAnlass, auftragModel.getValueAt(i, colAnlass))) {
				initAnlass = null;
			}
			if (!Objects.equals(initAuftraggeber, auftragModel.getValueAt(i, colAuftraggeber))) {
				initAuftraggeber = null;
			}
		}
		var colIndices = getColIndices();
		// Only empty cells are filled, so values already set by the superclass init stay as they
		// are.
		if (getValueAt(rowIndex, colIndices.colPnKennung) == null) {
			setValueAt(initKennung, rowIndex, colIndices.colPnKennung);
		}
		if (getValueAt(rowIndex, colIndices.colPnLabor) == null) {
			// Values that are not numbers become null. Numbers are narrowed to int, so a Long 7 is
			// stored as Integer 7.
			setValueAt(toInteger(initLabor), rowIndex, colIndices.colPnLabor);
		}
		if (getValueAt(rowIndex, colIndices.colPnAnlass) == null) {
			setValueAt(toInteger(initAnlass), rowIndex, colIndices.colPnAnlass);
		}
		if (getValueAt(rowIndex, colIndices.colPnAuftraggeber) == null) {
			setValueAt(toInteger(initAuftraggeber), rowIndex, colIndices.colPnAuftraggeber);
		}
	}

	private static Integer toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else {
			return null;
		}
	}

	/**
	 * Only the first call builds the sub-model. Every call then points it at the given master row
	 * and reloads it. Load errors are ignored, so the returned model can be empty or still hold
	 * earlier rows.
	 */
	private ViewModel refreshAuftragModel(int masterBaseRow) {
		if (!auftragModelInit) {
			// Suche View für Aufträge.
			var masterModel = getMasterModel();
			final var ld = masterModel.getViewDesc().getLinkDescs(masterModel.getViewContext());
			LinkDesc linkDesc = LinkDescs.getOptionalLinkDesc(ld, "GW_AUFTRAG").orElse(null);
			auftragModel = linkDesc == null ? null : ViewModelGenerators.generateViewModel(masterModel.getViewContext(), masterModel, linkDesc);
			auftragModelInit = true;
		}
		if (auftragModel != null) {
			// Viewmodel laden.
			auftragModel.setMasterRow(masterBaseRow);
			try {
				auftragModel.refresh();
			} catch (Exception e) {
				// Fehler beim Laden werden ignoriert.
			}
		}
		return auftragModel;
	}

}
