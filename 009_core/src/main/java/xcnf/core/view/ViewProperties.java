/*
 * Defines view property flags as distinct single bits of an int mask stored on a ViewDesc, and
 * reads property text from the XCNF_PROPERTY table. Constants built with the option argument set
 * form OPTIONS_MASK. The two loadProperty overloads share one query that joins five text columns
 * and filter by view name plus either NAME or TYPE. hasProperty and addProperty test and set bits
 * on the descriptor's mask.
 */
package xcnf.core.view;

import java.sql.SQLException;
import java.util.Arrays;

import javax.sql.DataSource;

import xcnf.core.jdbc.SqlExecutor;

public final class ViewProperties
{
	/**
	 * Each constant owns one bit, so any set of them fits in one int; the boolean marks the upper
	 * eight bits as options.
	 */
	public static enum ViewPropertyKey
	{
		// @formatter:off
		GENERAL(0b0000_0000_0001), QUERY(0b0000_0000_0010), HISTORY(0b0000_0000_0100), HELP(0b0000_0000_1000),
		FONTMAP(0b0000_0001_0000), LOCKER(0b0000_0010_0000), PIVOT(0b0000_0100_0000), MENU(0b0000_1000_0000),

		CMD_LEFT(0b0001_0000_0000, true), AUTOINSERT(0b0010_0000_0000, true),
		VIEW_ONLY_TABLE(0b0100_0000_0000, true), DISABLE_MULTIPLE_EDIT(0b1000_0000_0000, true),
		OMIT_MULTIPLE_EDIT_TABLE(0b0001_0000_0000_0000, true),
		ONE_ROW_FOR_EACH_SELECTED_MASTER(0b0010_0000_0000_0000, true),
		FORCE_SAVE_ON_ROW_CHANGE(0b0100_0000_0000_0000, true), EAGER_LOADING_ON_START(0b1000_0000_0000_0000, true);
		// @formatter:on

		private final int key;

		private final boolean option;

		ViewPropertyKey(int key)
		{
			this(key, false);
		}

		ViewPropertyKey(int key, boolean option)
		{
			this.key = key;
			this.option = option;
		}

		int getKey()
		{
			return key;
		}

		boolean isOption()
		{
			return option;
		}

	}

	/**
	 * Because the option bits are distinct, their sum equals their bitwise OR: 0x100 through
	 * 0x8000 give 0xFF00.
	 */
	public static final Integer OPTIONS_MASK = Arrays.stream(ViewPropertyKey.values())
			.filter(ViewPropertyKey::isOption).mapToInt(ViewPropertyKey::getKey).sum();

	/**
	 * Joins the text split over V1 to V5 into one CLOB; callers append a second filter.
	 */
	private final static String BASE_QUERY = "select to_clob(V1)||to_clob(V2)||to_clob(V3)||to_clob(V4)||to_clob(V5) from XCNF_PROPERTY where VIEW_NAME=?";

	public static String loadProperty(DataSource dataSource, String viewName, String propertyName) throws SQLException
	{
		final String sql = BASE_QUERY + " and NAME=?";
		// Yields null when no row matches.
		return SqlExecutor.selectOptionalValue(dataSource, sql, String.class, viewName, propertyName).orElse(null);
	}

	public static String loadProperty(DataSource dataSource, String viewName, ViewPropertyKey propertyType)
			throws SQLException
	{
		final String sql = BASE_QUERY + " and TYPE=?";
		// TYPE is matched against the constant's bit value, so QUERY looks up TYPE=2.
		return SqlExecutor.selectOptionalValue(dataSource, sql, String.class, viewName, propertyType.getKey())
				.orElse(null);
	}

	public static boolean hasProperty(ViewDesc viewDesc, ViewPropertyKey key)
	{
		// With a mask of 0b0101, HISTORY (0b0100) gives true and QUERY (0b0010) gives false.
		return (viewDesc.getProperties() & key.getKey()) != 0;
	}

	public static void addProperty(ViewDesc viewDesc, ViewPropertyKey property)
	{
		// OR makes this idempotent, so adding a flag already present leaves the mask unchanged.
		viewDesc.setProperties(viewDesc.getProperties() | property.getKey());
	}

	private ViewProperties()
	{
		// Throwing here stops instantiation even through reflection.
		throw new NoSuchMethodError("XcnfProperties cannot be instantiated.");
	}

}
