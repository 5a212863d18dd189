package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * SqlSplitter gives the parts of a view query that ModUpdater and LinkSelectorDesc put into new
 * statements.
 */
class SqlSplitterTest {

	@Test
	void splitsSelectFromAndWhereAtTheTopLevelOnly() {
		final SqlSplitter splitter = new SqlSplitter();
		splitter.parseSql("select M.NR, (select count(*) from PN P where P.NR = M.NR) ANZ from MST M, ORT O"
				+ " where M.NAME like 'x where y from z' and M.ORT = O.ORT order by M.NR");
		assertEquals("M.NR, (select count(*) from PN P where P.NR = M.NR) ANZ", splitter.getSelect(false));
		assertEquals("select M.NR, (select count(*) from PN P where P.NR = M.NR) ANZ", splitter.getSelect(true));
		assertEquals("MST M, ORT O", splitter.getFrom(false));
		assertEquals("M.NAME like 'x where y from z' and M.ORT = O.ORT", splitter.getWhere(false));
		assertTrue(splitter.getWith().isEmpty());
	}

	@Test
	void withoutWhereGivesAnEmptyConditionAndKeepsTheWithClause() {
		final SqlSplitter splitter = new SqlSplitter();
		splitter.parseSql("with T as (select NR from MST where NR > 0)\nselect NR from T group by NR");
		assertEquals("with T as (select NR from MST where NR > 0)", splitter.getWith().orElseThrow());
		assertEquals("T", splitter.getFrom(false));
		assertEquals("", splitter.getWhere(false));
	}
}
