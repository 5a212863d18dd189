package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

class AccessDescTest {

    private static AbstractColumnDesc column(final AbstractColumnDesc columnDesc, final String tableSyn, final int keyNr, final int writeable) {
        columnDesc.dbColumn = columnDesc.columnName;
        columnDesc.tableSyn = tableSyn;
        columnDesc.apNr = keyNr;
        columnDesc.writeable = writeable;
        return columnDesc;
    }

    @Test
    void tablesOfTheOuterFromClauseWithWrittenColumnsAreWritten() {
        final AbstractColumnDesc[] columns = {
            column(new ColumnDescInteger("MST_NR"), "M", 1, 0),
            column(new ColumnDescString("NAME"), "M", 0, 1),
            column(new ColumnDescInteger("PARAM_NR"), "P", 2, 1),
            column(new ColumnDescInteger("MST_ID"), "P", 1, 1),
            column(new ColumnDescString("ORT"), "O", 0, 0),
        };
        final AccessDesc[] accessDescs = AccessDesc.of(
                "select M.MST_NR,M.NAME,P.PARAM_NR,P.MST_ID,O.ORT from GW.MST M join PARAM P on P.MST_ID=M.MST_NR"
                        + " left join ORT O on O.NR=(select max(NR) from ORT where X=1) where M.NAME like 'A,B'",
                columns);
        assertEquals(2, accessDescs.length);
        assertEquals("GW", accessDescs[0].getDbSchema());
        assertEquals("MST", accessDescs[0].getDbTable());
        assertArrayEquals(new int[] {0}, accessDescs[0].getPkIndex());
        assertArrayEquals(new int[] {1}, accessDescs[0].getIndex());
        assertNull(accessDescs[1].getDbSchema());
        assertEquals("PARAM", accessDescs[1].getDbTable());
        // key columns in the order of their key number
        assertArrayEquals(new int[] {3, 2}, accessDescs[1].getPkIndex());
    }

    @Test
    void columnsWithoutSynonymBelongToTheOnlyTable() {
        final AbstractColumnDesc[] columns = {
            column(new ColumnDescInteger("ID"), null, 1, 1),
            column(new ColumnDescString("NAME"), null, 0, 1),
        };
        final AccessDesc[] accessDescs = AccessDesc.of("select ID,NAME from T_ITEM order by ID", columns);
        assertEquals(1, accessDescs.length);
        assertEquals("T_ITEM", accessDescs[0].getDbTable());
        assertArrayEquals(new int[] {1}, accessDescs[0].getIndex());
        assertEquals(0, AccessDesc.of("select ID,NAME from A, B", columns).length);
    }
}
