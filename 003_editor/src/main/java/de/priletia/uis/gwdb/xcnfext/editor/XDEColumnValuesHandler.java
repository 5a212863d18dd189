/*
 * Adapts a row-import callback so that each imported data element hands its list of columns to a
 * consumer supplied by the caller, while the notice that a new view is starting is ignored. The
 * static factory builds a consumer that pulls one named column out of every element as a Long and
 * appends it to a list the caller owns.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.core.io.Resource;

import xcnf.core.view.xde.imports.RowImporter;

public class XDEColumnValuesHandler implements RowImporter {
	private final Consumer<List<DataColumnType>> mConsumer;

	public XDEColumnValuesHandler(Consumer<List<DataColumnType>> consumer) {
		mConsumer = consumer;
	}
	
	@Override
	public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) {
	}

	@Override
	public void handleElement(JAXBElement<DataType> element) {
		mConsumer.accept(element.getValue().getColumn());
	}

	public static XDEColumnValuesHandler createLongIDCollector(final String columnName, final List<Long> result) {
		Consumer<List<DataColumnType>> consumer = elements -> {
			for (DataColumnType dataColumn : elements) {
				// Rows that lack the named column add nothing, so the positions in the result need
				// not match row positions.
				if (columnName.equals(dataColumn.getName())) {
					result.add(Long.valueOf(dataColumn.getValue()));
					// Only the first column with a matching name in each element is collected.
					break;
				}
			}
		};
		return new XDEColumnValuesHandler(consumer);
	}
}
