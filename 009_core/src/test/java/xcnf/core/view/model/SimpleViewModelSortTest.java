/*
 * Fills a SimpleViewModel without context with four rows and checks its sort. It covers ordering
 * by a column, ties and nulls, numbers of mixed classes, a sort list and the return to the loaded
 * order. The listener collects every TableModelEvent, so a test can check what a sort told the
 * table.
 */
package xcnf.core.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * Sorting the rows of a model held in memory.
 */
class SimpleViewModelSortTest {

	private static final int NR = 0;
	private static final int NAME = 1;
	private static final int VALUE = 2;

	private SimpleViewModel model;
	private final List<TableModelEvent> events = new ArrayList<>();

	@BeforeEach
	void fill() {
		model = new SimpleViewModel(null);
		model.setColumnDesc(null, new AbstractColumnDesc[] { new ColumnDescInteger("NR"), new ColumnDescString("NAME"), new ColumnDescDouble("VALUE") });
		// Two rows share NR 2 and two share NAME a, to show that ties keep their order, and VALUE
		// mixes Long, BigDecimal, Integer and Double.
		model.setData(4, new Object[][] {
				{ 2, "b", 10L },
				{ null, "a", new BigDecimal("10.5") },
				{ 1, "c", 2 },
				{ 2, "a", 2.5d } });
		model.addTableModelListener(events::add);
	}

	private List<Object> column(int columnIndex) {
		return IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, columnIndex)).toList();
	}

	@Test
	void sortIsStableWithNullsFirstAndTellsTheListeners() {
		// Ascending puts null first and keeps b before a for the tied 2s, as loaded; a last row of
		// Integer.MAX_VALUE is how a TableModelEvent marks all rows as changed.
		assertFalse(model.sort(NR, true));
		assertEquals(Arrays.asList(null, 1, 2, 2), column(NR));
		assertEquals(List.of("a", "c", "b", "a"), column(NAME));
		assertEquals(TableModelEvent.UPDATE, events.get(events.size() - 1).getType());
		assertEquals(Integer.MAX_VALUE, events.get(events.size() - 1).getLastRow());

		model.sort(NR, false);
		// Descending puts null last and still keeps the tie in loaded order, b before a.
		assertEquals(Arrays.asList(2, 2, 1, null), column(NR));
		assertEquals(List.of("b", "a", "c", "a"), column(NAME));
	}

	@Test
	void numbersOfDifferentClassesAreSortedByTheirValue() {
		model.sort(VALUE, true);

		// Sorted by value, 2 < 2.5 < 10 < 10.5, whatever class holds each number.
		assertEquals(List.of("c", "a", "b", "a"), column(NAME));
		assertEquals(List.of(2, 2.5d, 10L, new BigDecimal("10.5")), column(VALUE));
	}

	@Test
	void aSortListGivesTheColumnItsSpecialOrder() {
		assertFalse(model.canCtrlSort(NAME));
		// Listed values come first in list order, and b, not listed, follows them.
		model.setSortList(NAME, new Object[] { "c", "a" });
		assertTrue(model.canCtrlSort(NAME));

		model.sort(NAME, true);
		assertEquals(List.of("c", "a", "a", "b"), column(NAME));
		// The two a rows keep their loaded order, null before 2.
		assertEquals(Arrays.asList(1, null, 2, 2), column(NR));

		model.sort(NAME, false);
		// Descending reverses only the listed values, and b stays last.
		assertEquals(List.of("a", "a", "c", "b"), column(NAME));
	}

	@Test
	void revertSortRestoresTheLoadedOrder() {
		model.sort(NAME, true);
		model.revertSort();

		assertEquals(List.of("b", "a", "c", "a"), column(NAME));
	}
}
