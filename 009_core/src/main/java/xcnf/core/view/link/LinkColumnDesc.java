package xcnf.core.view.link;

import java.sql.ResultSet;
import java.sql.SQLException;

import xcnf.core.jdbc.SqlTools;

/**
 * One column pair of a link (table XCNF_LINK_COLUMN): the master column whose value the detail
 * column must have.
 */
public final class LinkColumnDesc {

    /** Column of the master view. */
    public String masterColumn;

    /** Column of the detail view. */
    public String detailColumn;

    /** true: the pair belongs to the key that joins master and detail rows. */
    public boolean keyLink;

    /**
     * Reads MASTER_COLUMN, DETAIL_COLUMN and KEY_LINK from the result set, starting at the given
     * column index.
     */
    public void load(int start, ResultSet resultSet) throws SQLException {
        // Three consecutive columns from start, e.g. start 2 reads columns 2, 3 and 4.
        masterColumn = resultSet.getString(start++);
        detailColumn = resultSet.getString(start++);
        // KEY_LINK is read in the coding of SqlTools, not as a plain boolean.
        keyLink = SqlTools.getXcnfEncodedBooleanFrom(resultSet, start);
    }

    public boolean isKeyLink() {
        return keyLink;
    }

    @Override
    public String toString() {
        // E.g. "ORDER_ID->ID (key)" for a key pair.
        return masterColumn + "->" + detailColumn + (keyLink ? " (key)" : "");
    }
}
