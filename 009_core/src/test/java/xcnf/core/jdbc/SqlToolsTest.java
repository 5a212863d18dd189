package xcnf.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * SQL literals, IN conditions and the XCNF booleans of SqlTools, and the optional single values
 * of ExtendedJdbcTemplate, on an H2 in-memory database.
 */
class SqlToolsTest {

	private static ExtendedJdbcTemplate template;

	@BeforeAll
	static void createTable() {
		final JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:sqltools;DB_CLOSE_DELAY=-1");
		template = new ExtendedJdbcTemplate(dataSource);
		template.execute("create table XCNF_PROFILE (TYPE int, PROFILE_NR int, P_NAME varchar(40), VIEWABLE varchar(2))");
		template.update("insert into XCNF_PROFILE values (2, 1, 'Müller''s Layout', 'x'), (2, 2, null, '0'),"
				+ " (2, 3, 'dritte', null), (2, 3, 'doppelt', '1')");
	}

	@Test
	void quotesAValueWithAQuote() {
		assertEquals("'Müller''s Layout'", SqlTools.toSQLString("Müller's Layout"));
		assertEquals(1, template.queryForObject("select count(*) from XCNF_PROFILE where P_NAME="
				+ SqlTools.toSQLString("Müller's Layout"), Integer.class));
	}

	@Test
	void inConditionIsSplitIntoListsOfAThousand() {
		final List<Integer> numbers = IntStream.rangeClosed(1, 2001).boxed().collect(Collectors.toList());
		final String condition = SqlTools.appendInCondition(new StringBuilder(), "PROFILE_NR", numbers).toString();
		assertEquals(3, condition.split(" in \\(").length - 1);
		assertEquals(4, template.queryForObject("select count(*) from XCNF_PROFILE where " + condition, Integer.class));
		assertEquals(0, template.queryForObject("select count(*) from XCNF_PROFILE where "
				+ SqlTools.appendInCondition(new StringBuilder(), "PROFILE_NR", Collections.emptyList()), Integer.class));
		assertEquals(1, template.queryForObject("select count(*) from XCNF_PROFILE where "
				+ SqlTools.toAppendableInCondition("P_NAME", List.of("dritte", "x' or '1'='1")), Integer.class));
	}

	@Test
	void readsXcnfEncodedBooleans() {
		final List<Boolean> flags = template.query("select VIEWABLE from XCNF_PROFILE order by PROFILE_NR, P_NAME",
				(resultSet, row) -> SqlTools.getXcnfEncodedBooleanFrom(resultSet, 1));
		assertEquals(List.of(true, false, true, false), flags);
		assertThrows(DataAccessException.class, () -> template.query("select 'ja'",
				(resultSet, row) -> SqlTools.getXcnfEncodedBooleanFrom(resultSet, 1)));
	}

	@Test
	void optionalObjectIsEmptyWithoutRowAndFailsWithSeveral() {
		final String sql = "select P_NAME from XCNF_PROFILE where TYPE=? and PROFILE_NR=?";
		assertEquals(Optional.of("Müller's Layout"), template.queryForOptionalObject(sql, String.class, 2, 1));
		assertFalse(template.queryForOptionalObject(sql, String.class, 2, 2).isPresent());
		assertFalse(template.queryForOptionalObject(sql, String.class, 2, 9).isPresent());
		assertThrows(IncorrectResultSizeDataAccessException.class,
				() -> template.queryForOptionalObject(sql, String.class, 2, 3));
		assertTrue(template.queryForOptionalObject("select count(*) from XCNF_PROFILE", Integer.class).isPresent());
	}
}
