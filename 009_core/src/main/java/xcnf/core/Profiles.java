package xcnf.core;

import java.sql.SQLException;

import javax.sql.DataSource;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.jdbc.SqlExecutor;

/** Helper for Profiles */
public final class Profiles {

	private Profiles() {
		super();
	}
	
	/**
	 * Query access profile name
	 * @param dataSource data source
	 * @param accessProfile profile number of the access profile
	 * @return name of the access profile (may be <code>null</code>)
	 */
	public static String queryAccessProfileName(DataSource dataSource, int accessProfile) {
		return queryProfileName(dataSource, ProfileType.ACCESS, accessProfile);
	}

	/**
	 * Query layout profile name
	 * @param dataSource data source
	 * @param layoutProfile profile number of the layout profile
	 * @return name of the layout profile (may be <code>null</code>)
	 */
	public static String queryLayoutProfileName(DataSource dataSource, int layoutProfile) {
		return queryProfileName(dataSource, ProfileType.LAYOUT, layoutProfile);
	}
	
	private static String queryProfileName(DataSource dataSource, ProfileType type, int profile) {
		final String sql = "SELECT p_name FROM xcnf_profile WHERE type=? and profile_nr=?";
		// An absent row gives null rather than an exception, so callers see null both for an
		// unknown profile number and for a profile whose name is null.
		return new ExtendedJdbcTemplate(dataSource).queryForOptionalObject(sql, String.class, type.getType(), profile).orElse(null);
	}	

	/** 
	 * Sets the name of the user's layout profile in the current application to "&lt;user name&gt;-Layout"
	 */
	public static void updateProfileName(ViewContext ctx, Integer userId) throws SQLException {
		// If the user has no layout profile in this application, the subquery yields no row and
		// nothing is updated; if the user id is unknown, P_NAME becomes null. The update also
		// filters on TYPE, so an access profile that shares the number stays untouched.
		final String updateLayoutProfileName = "update XCNF_PROFILE_V set P_NAME=(select USR_NAME || '-Layout' from XCNF_USR where USR_ID=?)"
				+ "where PROFILE_NR=(select PROFILE_NR from XCNF_APP_USR where USR_ID=? and APP_ID=? and TYPE=?) and TYPE=?";
		SqlExecutor.executeCmd(ctx, updateLayoutProfileName, userId, userId, ViewContexts.getAppIdFor(ctx), ProfileType.LAYOUT.getType(), ProfileType.LAYOUT.getType());
	}

	/** 
	 * Sets the name of the given layout profile to "&lt;user name&gt;-Layout"
	 */
	public static void updateProfileName(ViewContext ctx, Integer profileNr, String userName) throws SQLException {
		// The TYPE filter keeps an access profile that shares the number untouched. If userName is
		// null, the concatenation result depends on the database's null handling.
		final String updateLayoutProfileName = "update XCNF_PROFILE_V set P_NAME=(? || '-Layout') where PROFILE_NR=? and TYPE=?";
		SqlExecutor.executeCmd(ctx, updateLayoutProfileName, userName, profileNr, ProfileType.LAYOUT.getType());
	}

	/** 
	 * Deletes layout profiles no longer assigned to any user (except profile 0) and their view layouts
	 */
	public static void cleanupLayoutProfile(ViewContext ctx) throws SQLException {
		// The order matters: layout profiles are deleted first, so the view layout cleanup below
		// also removes layouts of the profiles just dropped. Profile 0 is always kept, even when
		// no user refers to it.
		final String deleteLayoutProfile = "delete from XCNF_PROFILE_V where PROFILE_NR not in (select PROFILE_NR from XCNF_APP_USR where TYPE=?) and TYPE=? and PROFILE_NR!=0";
		SqlExecutor.executeCmd(ctx, deleteLayoutProfile, ProfileType.LAYOUT.getType(), ProfileType.LAYOUT.getType());
		// Removes every view layout whose profile number has no remaining layout profile,
		// including layouts orphaned earlier.
		final String deleteViewLayouts = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR not in (select PROFILE_NR from XCNF_PROFILE_V where TYPE=?)";
		SqlExecutor.executeCmd(ctx, deleteViewLayouts, ProfileType.LAYOUT.getType());
	}

}
