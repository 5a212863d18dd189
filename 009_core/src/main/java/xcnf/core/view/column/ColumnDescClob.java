/*
 * Column description for large text columns, read as strings and written as parenthesised SQL
 * literal expressions. Text over 4000 characters is cut into 4000-character pieces, each wrapped
 * in to_clob and joined with ||. Columns whose sqlType equals ORACLE_XML_TYPE get the expression
 * wrapped in XMLType.createXML.
 */
package xcnf.core.view.column;

import com.google.common.base.Splitter;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class ColumnDescClob extends ColumnDescString {

    private static final long serialVersionUID = 1L;

    private static final int ORACLE_XML_TYPE = 2007;

    @Override
    public Object getResultSetValue(final ResultSet resultSet, final int columnIndex) throws SQLException {
        return this.loadValue(resultSet.getString(columnIndex));
    }

    @Override
    public String storeValue(final Object value) {
        // Null is written as the unquoted SQL keyword null.
        return value == null ? "null" : this.prefixValueToStore(value);
    }

    private String prefixValueToStore(final Object value) {
        final String valueToStore = value.toString();
        // The capacity is only a starting size; escaping and the wrappers grow the buffer.
        final StringBuilder buf = new StringBuilder(valueToStore.length());
        if (this.sqlType == ORACLE_XML_TYPE) {
            buf.append("XMLType.createXML");
        }
        buf.append('(');
        this.buildValueToStore(buf, valueToStore);
        buf.append(')');
        return buf.toString();
    }

    private StringBuilder buildValueToStore(final StringBuilder buf, final String valueToStore) {
        // A value of up to exactly 4000 characters is escaped as one literal, without to_clob.
        if (valueToStore.length() <= 4000) {
            return this.escapeValueToStore(buf, valueToStore);
        }
        for (final String valueChunk : Splitter.fixedLength(4000).split(valueToStore)) {
            buf.append("to_clob(");
            this.escapeValueToStore(buf, valueChunk);
            buf.append(")||");
        }
        // Removes the "||" left after the last chunk. Example: 9000 characters give chunks of
        // 4000, 4000 and 1000, producing to_clob(a)||to_clob(b)||to_clob(c).
        buf.setLength(buf.length() - "||".length());
        return buf;
    }
}
