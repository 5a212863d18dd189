package xcnf.core.context;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import xcnf.core.ProfileType;
import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.jdbc.SqlExecutor;

/**
 * The checked login of a user to an application: the user is found in XCNF_USR with the encoded
 * password and holds at least one access profile of the application in XCNF_APP_USR.
 */
public final class Login implements ViewContextObject {

    /**
     * An access profile of the user (XCNF_PROFILE of type {@link ProfileType#ACCESS}).
     *
     * @param id the profile number.
     * @param name the profile name.
     */
    public record AccessProfile(int id, String name) {
    }

    private final int appId;
    private final int userId;
    private final String userName;
    private final List<AccessProfile> accessProfiles;
    private final int layoutProfile;

    /**
     * Only login creates instances, so every Login has passed the check.
     */
    private Login(final int appId, final int userId, final String userName, final List<AccessProfile> accessProfiles, final int layoutProfile) {
        this.appId = appId;
        this.userId = userId;
        this.userName = userName;
        this.accessProfiles = accessProfiles;
        this.layoutProfile = layoutProfile;
    }

    /**
     * Checks a login.
     *
     * @param dataSource the data source of the XCNF tables.
     * @param appId the application.
     * @param userName the user name.
     * @param password the password in plain text.
     * @return the login, empty when user, password or application do not match.
     * @throws SQLException if the tables cannot be read.
     */
    public static Optional<Login> login(final DataSource dataSource, final int appId, final String userName, final String password) throws SQLException {
        // The user is matched on name and encoded password.
        final Optional<Integer> userId = SqlExecutor.selectOptionalValue(dataSource,
                "select USR_ID from XCNF_USR where USR_NAME=? and PASSWORD=?",
                Integer.class, userName, XCNFPasswordEncoder.encode(password));
        // An unknown user and a wrong password give the same empty result.
        if (userId.isEmpty()) {
            return Optional.empty();
        }
        // The left join keeps assignments without a matching XCNF_PROFILE row; their name is then
        // null.
        final List<AccessProfile> accessProfiles = SqlExecutor.selectModelAsList(dataSource,
                "select a.PROFILE_NR,p.P_NAME from XCNF_APP_USR a left join XCNF_PROFILE p on p.PROFILE_NR=a.PROFILE_NR and p.TYPE=a.TYPE"
                        + " where a.USR_ID=? and a.APP_ID=? and a.TYPE=? order by a.PROFILE_NR",
                2, userId.get(), appId, ProfileType.ACCESS.getType())
                .stream()
                .map(row -> new AccessProfile(((Number) row[0]).intValue(), (String) row[1]))
                .toList();
        // A user without an access profile in this application can't log in.
        if (accessProfiles.isEmpty()) {
            return Optional.empty();
        }
        // When several layout profiles are assigned, the lowest number wins; with none assigned
        // the result is 0.
        final int layoutProfile = SqlExecutor.selectOptionalValue(dataSource,
                "select min(PROFILE_NR) from XCNF_APP_USR where USR_ID=? and APP_ID=? and TYPE=?",
                Integer.class, userId.get(), appId, ProfileType.LAYOUT.getType()).orElse(0);
        return Optional.of(new Login(appId, userId.get(), userName, accessProfiles, layoutProfile));
    }

    /**
     * Changes the password of a user.
     *
     * @param ctx the context of a login of that user.
     * @param userName the user name.
     * @param oldPasswd the current password in plain text.
     * @param newPasswd the new password in plain text.
     * @return {@code false} once the new password is stored, like a JDBC execute of an update;
     *         {@code true} if nothing was changed, as when the current password is wrong.
     * @throws SQLException if the change cannot be stored.
     */
    public static boolean changePasswd(final ViewContext ctx, final String userName, final String oldPasswd, final String newPasswd) throws SQLException {
        // The old encoded password in the where clause makes a wrong current password update no
        // row. Comparing the count with 1 inverts it, so the result is true when zero rows, or
        // more than one, were updated.
        return SqlExecutor.executeCmdInTransaction(ctx,
                "update XCNF_USR set PASSWORD=? where USR_NAME=? and PASSWORD=?",
                XCNFPasswordEncoder.encode(newPasswd), userName, XCNFPasswordEncoder.encode(oldPasswd)) != 1;
    }

    public int getAppId() {
        return appId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return the access profiles of the user in the application, ordered by number; never empty.
     */
    public List<AccessProfile> getAccessProfiles() {
        return accessProfiles;
    }

    /**
     * @return the layout profile of the user in the application, 0 if none is assigned.
     */
    public int getLayoutProfile() {
        return layoutProfile;
    }
}
