/*
 * Imports exported view data into the editor's view models by extending ViewModelFiller with view
 * renaming, a collector of imported view names and two ways of filling rows. startNewView picks
 * the target name before the base class takes over. buildDataMap turns each data element into a
 * map from column name to value. fillDataIntoModel writes that map into a freshly cleared model or
 * into the row found by a where term built from the same map. Links in the import are ignored.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.query.Condition;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.core.xml.XMLElementHandler;

public class EditorXDEImporter extends ViewModelFiller {
	private boolean mIgnoreMissingColumns;
	private boolean mOptimizeForEmptyData;
	private Set<String> handledViews;
	private Map<String, String> viewnameMapping;

	public EditorXDEImporter(ViewContext context) {
		super(context);
		setLinksDeferred(true); // Default, koennte spaeter noch von aussen geaendert werden
	}

	/**
	 * When set, each data element replaces the whole model content with one new row instead of
	 * looking up a matching row; returns this for chaining.
	 */
	public EditorXDEImporter optimizeForEmptyData(boolean optimize) {
		mOptimizeForEmptyData = optimize;
		return this;
	}

	public EditorXDEImporter setIgnoreMissingColumns(boolean ignore) {
		mIgnoreMissingColumns = ignore;
		return this;
	}

	public final void setViewnameMapping(Map<String, String> mapping) {
		viewnameMapping = mapping;
	}

	public void setHandledViewsCollector(Set<String> set) {
		handledViews = set;
	}

	@Override
	public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
		String mappedViewname;
		if (viewnameMapping == null) {
			mappedViewname = viewname;
		} else {
			// Names not in the mapping pass through unchanged; with the mapping {A=B}, view A is
			// filled into B.
			mappedViewname = viewnameMapping.get(viewname);
			if (mappedViewname == null)
				mappedViewname = viewname;
		}
		// The collector gets the name from the import, not the mapped name.
		if (handledViews != null)
			handledViews.add(viewname);
		super.startNewView(mappedViewname, viewMetadata, importData);
	}

	protected void handleLinks(LinksType links, Resource importData) {
		// Verweislisten werden beim Import nicht beachtet.
	}

	protected void fillDataIntoModel(Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException, IOException {
		int rowIndex;
		if (mOptimizeForEmptyData) {
			modelToFill.clear();
			rowIndex = modelToFill.insertRow();
			fillDataIntoRow(dataMap, rowIndex);

		} else {
			// Otherwise the model is reloaded with only the rows that match the where term, and
			// retrieveRowIndex supplies the row to write.
			modelToFill.refreshByTerm(Condition.of(buildWhereTerm(dataMap)));
			rowIndex = retrieveRowIndex();

			if (mIgnoreMissingColumns) {
				fillDataIntoRow(dataMap, rowIndex);

			} else {
				// Alle Spalten des Imports setzen, auch solche ohne Wert in dataMap.
				for (String columnName : getColumnNames()) {
					int columnIndex = getColumnIndex(columnName);
					if (columnIndex < 0)
						continue;
					// A column with no entry gets null, so a value that is missing from the import
					// clears the cell.
					Object value = dataMap.get(columnName);
					modelToFill.setValueAt(value, rowIndex, columnIndex);
				}
			}
		}
	}

	protected void fillDataIntoRow(Map<String, Object> dataMap, int rowIndex) throws XMLElementHandler.XMLHandlingException, IOException {
		for (Map.Entry<String, Object> data : dataMap.entrySet()) {
			String columnName = data.getKey();
			int columnIndex = getColumnIndex(columnName);
			if (columnIndex < 0)
				continue;
			modelToFill.setValueAt(data.getValue(), rowIndex, columnIndex);
		}
	}

	protected Map<String, Object> buildDataMap(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		for (DataColumnType column : element.getValue().getColumn()) {
			int columnIndex = getColumnIndex(column.getName());
			// Columns the model doesn't have are dropped. The stored value is the column
			// description's conversion of the raw import value.
			if (columnIndex == -1)
				continue;
			dataMap.put(column.getName(), modelToFill.getColumnDesc(columnIndex).readViewDataImportValue(column.getValue()));
		}

		return dataMap;
	}

}
