package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * AU-Ansichten. Zeilen mit gleicher AU_NR werden synchron gehalten: Ein gesetzter Wert wird in alle Zeilen mit derselben AU_NR
 * übernommen, und eine Zelle ist nur editierbar, wenn sie es in allen diesen Zeilen ist.
 */
public class GwAuModel extends GwTopologieControlledModel {
	private static final long serialVersionUID = -3067112476654152668L;

	private HashMap<Object, List<Integer>> map;
	private int idColumn;
	/**
	 * Until data is loaded, edits and editability ignore the AU_NR sync.
	 */
	private boolean syncActivated; // Wird nur auf true geschaltet, wenn Daten geladen sind.

	@ConfigurableConstructor
	public GwAuModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	protected void handleModelLoaded() {
		syncActivated = true;
		// Dropping the map forces a rebuild from the newly loaded rows.
		map = null;
	}

	/**
	 * @return AU_NR -> Liste der Zeilenindizes mit dieser AU_NR, lazy initialisiert
	 */
	private HashMap<Object, List<Integer>> getMap() {
		ensureMapInit();
		return map;
	}

	/**
	 * Builds the AU_NR-to-row index from the base model. It also sets idColumn. A null AU_NR is
	 * grouped like any other key.
	 */
	private void ensureMapInit() {
		if (map != null)
			return;
		map = new HashMap<>();
		ViewModel model = getBaseModel();
		int rowCount = model.getRowCount();
		idColumn = model.findColumn("AU_NR");
		for (int i = 0; i < rowCount; i++) {
			Object id = model.getValueAt(i, idColumn);
			List<Integer> indices = map.get(id);
			if (indices == null) {
				indices = new ArrayList<Integer>();
				map.put(id, indices);
			}
			indices.add(i);
		}
	}

	@Override
	public boolean isEditableAllowedForTopologie(int topologie) {
		// Rows with topology value 1 are never editable.
		return (topologie != 1);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// getMap() is evaluated before getValueAt, so idColumn is already set. Rows with a unique
		// AU_NR follow the normal rules.
		List<Integer> indices = (syncActivated) ? getMap().get(getValueAt(rowIndex, idColumn)) : null;
		if (indices == null || indices.size() < 2) {
			return super.isCellEditable(rowIndex, columnIndex);
		}
		// Nur editierbar, wenn alle Zeilen mit gleicher AU_NR editierbar sind.
		for (Integer index : indices) {
			if (!super.isCellEditable(index, columnIndex))
				return false;
		}
		return true;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);
		List<Integer> indices = (syncActivated) ? getMap().get(getValueAt(rowIndex, idColumn)) : null;
		if (indices == null || indices.size() < 2) {
			return;
		}
		// Wert in die übrigen Zeilen mit gleicher AU_NR übernehmen:
		ViewModel model = getBaseModel();
		// The map holds base-model rows, so the edited row is converted before it is compared.
		int myRow = getBaseRow(rowIndex);
		for (Integer index : indices) {
			int row = index.intValue();
			if (row == myRow)
				continue;
			// Writes directly to the base model, so the other rows do not start another sync
			// round.
			model.setValue(value, row, columnIndex);
		}
	}
}
