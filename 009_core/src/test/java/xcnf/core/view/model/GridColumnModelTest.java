package xcnf.core.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * The sort layout of two columns: NR sorted second, NAME first.
 */
class GridColumnModelTest {

	private ColumnDescInteger nr;
	private ColumnDescString name;
	private GridColumnModel grid;

	@BeforeEach
	void layOut() {
		nr = new ColumnDescInteger("NR");
		nr.sortPresent = true;
		nr.sortPosition = 1;
		name = new ColumnDescString("NAME");
		name.columnLabel = "Name";
		name.sortPresent = true;
		name.sortPosition = 0;
		name.columnPresent = false;
		grid = new GridColumnModel(null, new AbstractColumnDesc[] { nr, name }, GridColumnModel.Type.SORT);
		grid.init();
	}

	@Test
	void rowsShowTheSortLayoutOfTheColumns() {
		assertEquals(2, grid.getRowCount());
		assertEquals("NR", grid.getValueAt(0, GridColumnModel.NAME));
		assertEquals("Name", grid.getValueAt(1, GridColumnModel.LABEL));
		assertEquals(Boolean.TRUE, grid.getValueAt(1, GridColumnModel.PRESENT));
		assertEquals(1, grid.getValueAt(0, GridColumnModel.POSITION));
		assertEquals(Boolean.FALSE, grid.getValueAt(1, GridColumnModel.VIRTUAL));
		assertSame(name, grid.getColumnDescOfRow(1));
	}

	@Test
	void changesOfTheGridAreWrittenToTheColumns() {
		grid.setValueAt(Boolean.TRUE, 1, GridColumnModel.SORT_DESC);
		grid.setValueAt(Boolean.FALSE, 0, GridColumnModel.PRESENT);

		assertTrue(name.sortDesc);
		assertFalse(nr.sortPresent);
		assertFalse(name.columnPresent);
	}

	@Test
	void movingARowExchangesThePositionsOfTheColumns() {
		assertEquals(1, grid.downElement(0));

		assertSame(nr, grid.getColumnDescOfRow(1));
		assertEquals(0, nr.sortPosition);
		assertEquals(1, name.sortPosition);
	}
}
