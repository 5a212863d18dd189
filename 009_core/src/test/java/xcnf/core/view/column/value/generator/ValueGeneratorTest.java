package xcnf.core.view.column.value.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.NoSuchElementException;

import com.google.gson.JsonObject;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DelegatingDataSource;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFContentDataSource;
import xcnf.core.context.XCNFDataSource;

/**
 * The value generators give the current time, the next number of a sequence and the result of a
 * Groovy script.
 */
class ValueGeneratorTest {

	private static ViewContext ctx;

	@BeforeAll
	static void createSequences() throws SQLException {
		final JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:valuegenerators;DB_CLOSE_DELAY=-1");
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			statement.execute("create sequence NR_SEQ start with 1");
			statement.execute("create sequence ID_SEQ start with 5000000000");
		}
		final XCNFContentDataSource content = new ContentDataSource(dataSource);
		ctx = new ViewContext() {

			@Override
			public <T> T getInstance(final Class<T> type) {
				if (type.isInstance(content)) {
					return type.cast(content);
				}
				throw new NoSuchElementException(type.getName());
			}

			@Override
			public XCNFDataSource getDataSource() {
				throw new NoSuchElementException("no view data source");
			}

			@Override
			public String getName() {
				return "test";
			}

			@Override
			public void destroy() {
				// nothing is held
			}
		};
	}

	@Test
	void currentTimeIsGenerated() {
		final long before = System.currentTimeMillis();
		final Date time = new CurrentTimeGenerator().makeValue(null, -1, -1, null);
		final long after = System.currentTimeMillis();

		assertTrue(before <= time.getTime() && time.getTime() <= after);
	}

	@Test
	void sequenceNumbersFollowEachOther() throws Exception {
		final SequenceNumber numbers = new SequenceNumber(ctx, "NR_SEQ", false);

		final Number first = numbers.generateValue();
		assertEquals(Integer.class, first.getClass());
		assertEquals(first.intValue() + 1, numbers.generateValue().intValue());
	}

	@Test
	void factoryParametersNameSequenceAndLongValues() throws Exception {
		final ValueGenerator generator = new SequenceNumber().newGenerator(ctx, "ID_SEQ Long");

		final Object value = generator.makeValue(null, 0, 0, null);
		assertEquals(Long.class, value.getClass());
		assertTrue((Long) value >= 5_000_000_000L);
		assertThrows(IllegalArgumentException.class, () -> new SequenceNumber().newGenerator(ctx, " "));
	}

	@Test
	void groovyScriptResultIsTheValue() throws Exception {
		final GroovyValueGenerator generator = new GroovyValueGenerator();
		final JsonObject config = new JsonObject();
		config.addProperty("script", "[1, 2, 3].sum() * 7");
		generator.configure(config, ctx, null, null);

		assertEquals(42, generator.makeValue(null, 0, 0, null));
		assertFalse(generator.makeValue(null, 0, 0, null) instanceof String);
	}

	/**
	 * The content data source of the test context.
	 */
	private static final class ContentDataSource extends DelegatingDataSource implements XCNFContentDataSource {

		ContentDataSource(final JdbcDataSource target) {
			super(target);
		}
	}
}
