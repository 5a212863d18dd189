package ixrevel.ui.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import ixrevel.functors.IntegerTransformer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.FunctorException;
import org.junit.jupiter.api.Test;

/**
 * The read preview chain of the import wizard: input columns redirected onto the target fields,
 * converted by the target transformers, failures collected by a hospital decorator as error flags
 * in front of each row.
 */
class HospitalTableModelDecoratorTest {

	@Test
	void failingCellsAreFlaggedPerRowWhileGoodValuesAreTransformed() {
		DefaultTableModel input = new DefaultTableModel(new Object[][] { { "Nord", " 12" }, { "S\u00fcd", "zw\u00f6lf" } },
				new Object[] { "A", "B" });
		RedirectorTableModelDecorator<TableModel> mapped = new RedirectorTableModelDecorator<>();
		TransformerTableModelDecorator<TableModel> target = new TransformerTableModelDecorator<>(mapped);
		target.setTransformer(0, IntegerTransformer.instance());
		mapped.setColumnNames(new Object[] { "NR", "NAME" });
		// Target field NR is filled from column B, NAME from column A.
		mapped.setRedirections(new int[][] { { 1, 0 } });
		mapped.setTableModel(input);

		List<Exception> failures = new ArrayList<>();
		HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> hospital = new HospitalTableModelDecorator<>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object processPatient(int rowIndex, int columnIndex, Exception failure) {
				failures.add(failure);
				getTableModel().setErrorflagAt(failure, rowIndex);
				return "Fehler";
			}
		};
		hospital.setTableModel(new ErrorflagDecoratedTableModel<TableModel>(target));

		assertEquals(List.of("", "NR", "NAME"), List.of(TableModelUtils.getColumnNamesFor(hospital)));
		assertEquals(12, hospital.getValueAt(0, 1));
		assertEquals("Nord", hospital.getValueAt(0, 2));
		assertEquals("Fehler", hospital.getValueAt(1, 1));
		assertEquals("S\u00fcd", hospital.getValueAt(1, 2));

		assertNull(hospital.getValueAt(0, 0));
		assertEquals("!", hospital.getValueAt(1, 0));
		assertEquals(1, failures.size());
		assertInstanceOf(FunctorException.class, hospital.getTableModel().getErrorflagAt(1));
	}
}
