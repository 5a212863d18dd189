package xcnf.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertyUtilsTest {

	@Test
	void replacesEveryPlaceholderByItsTrimmedName() {
		final Properties defaults = new Properties();
		defaults.setProperty("schema", "GWDB");
		final Properties properties = new Properties(defaults);
		properties.setProperty("dstid", "7");

		assertEquals("select * from GWDB.MST where DST_ID = 7 and NAME like 'A$%'",
				PropertyUtils.replaceProperties("select * from ${schema}.MST where DST_ID = ${ dstid } and NAME like 'A$%'",
						properties));
		assertEquals("3 + 4", PropertyUtils.replaceProperties("${a} + ${b}", Map.of("a", 3, "b", 4)));
	}

	@Test
	void anUnresolvablePlaceholderIsRefused() {
		final IllegalArgumentException failure = assertThrows(IllegalArgumentException.class,
				() -> PropertyUtils.replaceProperties("where X = ${known} and Y = ${unknown}",
						name -> "known".equals(name) ? "1" : null));

		assertEquals("Could not resolve placeholder 'unknown'.", failure.getMessage());
	}

	@Test
	void anUnclosedPlaceholderIsRefused() {
		final IllegalArgumentException failure = assertThrows(IllegalArgumentException.class,
				() -> PropertyUtils.replaceProperties("jdbc:h2:${db.dir/gwdb", Map.of("db.dir", "/tmp")));

		assertEquals("Unclosed placeholder at position 8.", failure.getMessage());
	}

}
