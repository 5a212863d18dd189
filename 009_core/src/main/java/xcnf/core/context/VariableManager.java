package xcnf.core.context;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xcnf.core.jdbc.SqlExecutor;

/**
 * The variables of a user in an application and access profile, kept in table XCNF_VARIABLE: named
 * string values that last from one program run to the next (last directory, recent files, the
 * chosen access profile, ...). A variable has to be created before a value is set; reading an
 * unknown variable gives {@code null}. The values are read once when the manager is built, see
 * {@link VariableManagerBuilder}.
 */
public final class VariableManager implements ViewContextObject {

    /** Format of the values stored by {@link #setDate(String, Date)}. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final ViewContext viewContext;
    private final int appId;
    private final int userId;
    private final int accessProfile;

    /** Variable name to value; an empty string stands for a variable without value. */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    VariableManager(final ViewContext viewContext, final int appId, final int userId, final int accessProfile) throws SQLException {
        this.viewContext = viewContext;
        this.appId = appId;
        this.userId = userId;
        this.accessProfile = accessProfile;
        // All variables of this app, user and profile are read once here. Later changes by other
        // program runs are not seen.
        for (Object[] variable : SqlExecutor.selectModelAsList(viewContext.getDataSource(),
                "select NAME,VAR_VALUE from XCNF_VARIABLE where APP_ID=? and USR_ID=? and PROFILE_NR=?", 2,
                appId, userId, accessProfile)) {
            // A null value is kept as "" because ConcurrentHashMap rejects null values; the
            // variable then still counts as existing.
            values.put((String) variable[0], variable[1] == null ? "" : (String) variable[1]);
        }
    }

    /**
     * @param name the name of the variable.
     * @return whether the variable exists.
     */
    public boolean containsVariable(final String name) {
        return values.containsKey(name);
    }

    /**
     * Creates a variable without value.
     *
     * @param name the name of the variable.
     * @throws SQLException if the variable exists already or cannot be stored.
     */
    public void createVariable(final String name) throws SQLException {
        // The insert comes first: if it fails, for example on an existing name, the cache stays
        // unchanged.
        SqlExecutor.executeCmd(viewContext.getDataSource(),
                "insert into XCNF_VARIABLE(APP_ID,USR_ID,PROFILE_NR,NAME)values(?,?,?,?)",
                appId, userId, accessProfile, name);
        values.put(name, "");
    }

    /**
     * @param name the name of the variable.
     * @return the value of the variable, {@code null} if it does not exist or has no value.
     */
    public String getValue(final String name) {
        final String value = values.get(name);
        // A missing variable and an empty value both give null; use containsVariable to tell them
        // apart.
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * @param name the name of the variable.
     * @param defaultValue the value returned for a missing variable or value.
     * @return the value of the variable or the default value.
     */
    public String getValue(final String name, final String defaultValue) {
        final String value = getValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Stores the value of an existing variable.
     *
     * @param name the name of the variable.
     * @param value the new value; {@code null} and the empty string clear it.
     * @throws SQLException if the variable does not exist or cannot be stored.
     */
    public void setValue(final String name, final String value) throws SQLException {
        // An empty value is stored as SQL NULL, matching what the constructor reads back as "".
        final String storedValue = value == null || value.isEmpty() ? null : value;
        final int updated = SqlExecutor.executeCmd(viewContext.getDataSource(),
                "update XCNF_VARIABLE set VAR_VALUE=? where APP_ID=? and USR_ID=? and PROFILE_NR=? and NAME=?",
                storedValue, appId, userId, accessProfile, name);
        // No updated row means the variable was never created; the cache is left untouched.
        if (updated == 0) {
            throw new SQLException("variable " + name + " does not exist");
        }
        values.put(name, storedValue == null ? "" : storedValue);
    }

    /**
     * Stores a point in time as value of an existing variable, formatted "yyyy-MM-dd HH:mm:ss".
     *
     * @param name the name of the variable.
     * @param date the point in time.
     * @throws SQLException if the variable does not exist or cannot be stored.
     */
    public void setDate(final String name, final Date date) throws SQLException {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; it uses the
        // JVM's default time zone. A null date clears the value.
        setValue(name, date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date));
    }
}
