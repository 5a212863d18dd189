/*
 * Builds the SQL text used by the import wizard, and packs byte data into text chunks. The
 * statement builders read table and column names from a ViewModel. They emit templates in which
 * each importable column's value appears as a placeholder of the form %NAME%. The buffer table is
 * the view name plus _IMP, and its rows are tagged with a session number from the sequence
 * VIEW_IMP_SS and an import number from VIEW_IMP_S. The packing helpers gzip bytes, encode them
 * with the package's Base64 class and cut the text into fixed-size pieces, while unpack decodes
 * and inflates one whole string.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Strings;

import ixrevel.io.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.ArrayUtils;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

final class Utilities {
    /**
     * Holds only static helpers, so no instance is created.
     */
    private Utilities() {
    }

    /**
     * Example: view ORDERS gives ORDERS_IMP, the table that importBufferSQLStatementFor and
     * patientImportBufferSQLStatementFor insert into.
     */
    static String importBufferViewNameFor(final ViewModel viewModel) {
        final String baseTableName = viewModel.getViewDesc().getViewName();
        return baseTableName + "_IMP";
    }

    /**
     * Gives a WHERE term that picks one import session in the buffer; session 7 yields
     * X_SESSION_NR=7.
     */
    static String sessionSQLEqualTermFor(final int session) {
        return "X_SESSION_NR=" + session;
    }

    /**
     * Reads the session sequence named after the view: nextval draws a new number, and currval
     * repeats the last one drawn in the same database session.
     */
    private static String bufferViewImportSessionSQLStatementFor(final ViewModel viewModel, final boolean next) {
        final String baseTableName = viewModel.getViewDesc().getViewName();
        return "select " + baseTableName + "_IMP_SS." + (next ? "nextval" : "currval") + " from DUAL";
    }

    /**
     * Runs the sequence query on the view context's data source and returns the single value as an
     * int, with database errors surfacing as SQLException. The buffer inserts below use currval of
     * this sequence, which Oracle defines only after nextval has been read in the same database
     * session.
     */
    static int getBufferViewImportSessionFor(final ViewModel viewModel, final boolean next) throws SQLException {
        final String sql = bufferViewImportSessionSQLStatementFor(viewModel, next);
        return SqlExecutor.selectSingleValue(viewModel.getViewContext().getDataSource(), sql, Integer.class);
    }

    /**
     * Keeps only importable columns, in the order getAllColumnDescs returns them, so a column list
     * and a value list built from it line up.
     */
    private static String mapAndJoinImportableColumnNames(final ViewModel viewModel,
                                                          final Function<AbstractColumnDesc, String> mappingFunction) {
        return mapAndJoinColumnDescs(
            Stream
                .of(viewModel.getAllColumnDescs())
                .filter(AbstractColumnDesc::isImportable),
            mappingFunction);
    }

    /**
     * Joins with commas and no spaces; an empty stream gives an empty string.
     */
    private static String mapAndJoinColumnDescs(final Stream<AbstractColumnDesc> columnDescs,
                                                final Function<AbstractColumnDesc, String> mappingFunction) {
        return columnDescs
            .map(mappingFunction)
            .collect(Collectors.joining(","));
    }

    /**
     * Example: importable columns ID and NAME in view ORDERS give insert into
     * ORDERS(ID,NAME)values(%ID%,%NAME%).
     */
    static String importSQLStatementFor(final ViewModel viewModel) {
        final String baseTableName = viewModel.getViewDesc().getViewName();
        final StringBuilder stmt = new StringBuilder();
        stmt.append("insert into ").append(baseTableName).append('(');
        stmt.append(mapAndJoinImportableColumnNames(viewModel, EditDesc::getColumnName));
        stmt.append(")values(");
        stmt.append(mapAndJoinImportableColumnNames(viewModel, columnDesc -> "%" + columnDesc.getColumnName() + "%"));
        stmt.append(')');
        return stmt.toString();
    }

    /**
     * Builds a MERGE keyed on the view's key columns, into the given table rather than the view's
     * own name. Example with key ID and importable NAME: merge into T t USING (select %ID% from
     * dual)s ON(t.ID=s.ID) WHEN MATCHED THEN UPDATE SET t.NAME=%NAME% WHEN NOT MATCHED THEN
     * insert(ID,NAME)values(%ID%,%NAME%).
     */
    static String upsertSQLStatementFor(final ViewModel viewModel, final String databaseTableName) {
        final int columns = viewModel.getColumnCount();
        final int[] keyIndizes = viewModel.getKeyIndizes();
        final StringBuilder stmt = new StringBuilder();
        stmt.append("merge into ").append(databaseTableName).append(" t USING (select ");
        stmt.append(
            mapAndJoinColumnDescs(
                IntStream
                    .of(keyIndizes)
                    .mapToObj(viewModel::getColumnDesc),
                columnDesc -> "%" + columnDesc.getColumnName() + "%"
            )
        );
        stmt.append(" from dual)s\nON(");
        // Several key columns are joined with AND, so a row matches only when every key is equal.
        stmt.append(
            IntStream
                .of(keyIndizes)
                .mapToObj(viewModel::getColumnDesc)
                .map(columnDesc ->
                    "t." + columnDesc.getColumnName() + "=s." + columnDesc.getColumnName())
                .collect(Collectors.joining(" AND "))
        );
        // Only importable non-key columns are updated, matching the importable columns listed by
        // the insert branch below.
        stmt.append(")\nWHEN MATCHED THEN UPDATE SET ");
        // Walks all column indices and drops each one listed in keyIndizes, so key values are not
        // overwritten on a match.
        stmt.append(
            mapAndJoinColumnDescs(
                IntStream
                    .range(0, columns)
                    .filter(index -> IntStream.of(keyIndizes).noneMatch(keyIndex -> keyIndex == index))
                    .mapToObj(viewModel::getColumnDesc)
                    .filter(AbstractColumnDesc::isImportable),
                columnDesc -> "t." + columnDesc.getColumnName() + "=%" + columnDesc.getColumnName() + "%"
            )
        );
        stmt.append("\nWHEN NOT MATCHED THEN insert(");
        stmt.append(mapAndJoinImportableColumnNames(viewModel, EditDesc::getColumnName));
        stmt.append(")values(");
        stmt.append(mapAndJoinImportableColumnNames(viewModel, columnDesc -> "%" + columnDesc.getColumnName() + "%"));
        stmt.append(')');
        return stmt.toString();
    }

    /**
     * Unlike the other builders, this reads the importable and columnName fields directly and
     * walks columns by index. Each importable column is followed by a comma, so the two fixed
     * trailing columns can be appended without a separator check. Example: ORDERS with ID and NAME
     * gives insert into
     * ORDERS_IMP(ID,NAME,X_SESSION_NR,X_IMPORT_NR)values(%ID%,%NAME%,ORDERS_IMP_SS.currval,ORDERS_IMP_S.nextval).
     */
    static String importBufferSQLStatementFor(final ViewModel viewModel) {
        final String baseTableName = viewModel.getViewDesc().getViewName();
        final StringBuilder stmt = new StringBuilder();
        stmt.append("insert into ").append(baseTableName).append("_IMP(");
        final int columns = viewModel.getColumnCount();
        for (int i = 0; i < columns; i++) {
            final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable) {
                stmt.append(columnDesc.columnName).append(',');
            }
        }
        stmt.append("X_SESSION_NR,X_IMPORT_NR)values(");
        for (int i = 0; i < columns; i++) {
            final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.importable) {
                stmt.append('%').append(columnDesc.columnName).append("%,");
            }
        }
        stmt
            .append(baseTableName).append("_IMP_SS.currval,")
            .append(baseTableName).append("_IMP_S.nextval)");
        return stmt.toString();
    }

    /**
     * Writes a buffer row with no column values, only the session, a fresh import number and a
     * report on the failed record. The report holds the exception message, the cause's message (or
     * ... when there is no cause) and the record's dump, embedded as a string literal rather than
     * a placeholder.
     */
    static String patientImportBufferSQLStatementFor(final ViewModel viewModel,
                                                     final DataObject patient,
                                                     final Throwable exception) {
        final String baseTableName = viewModel.getViewDesc().getViewName();
        final String report = String
            .format(
                "Datensatz konnte nicht vollständig verarbeitet werden:%n%s%nUrsache: %s%nDatensatz: %s",
                exception.getMessage(),
                exception.getCause() == null ? "..." : exception.getCause().getMessage(),
                patient.dump());
        // The report is cut to its first 4000 characters before its quotes are doubled, so the
        // text stays a valid SQL literal.
        return
            "insert into " + baseTableName + "_IMP(X_SESSION_NR,X_IMPORT_NR,X_REPORTINFO)" +
                "values(" + baseTableName + "_IMP_SS.currval," + baseTableName + "_IMP_S.nextval,'" +
                escapeSQL(report.length() > 4000 ? report.substring(0, 4000) : report) +
                "')";
    }

    /**
     * Doubles every single quote, and a string without one is returned as is; for example, it's
     * becomes it''s. The buffer is sized with 10 characters of room for the added quotes.
     */
    private static String escapeSQL(final String s) {
        int pos = s.indexOf('\'');
        if (pos == -1) {
            return s;
        }
        final StringBuilder buf = new StringBuilder(s.length() + 10);
        int offset = 0;
        do {
            // Copies the text up to the quote, adds two quotes in its place, and resumes just
            // after it.
            buf.append(s.substring(offset, pos)).append("''");
            offset = pos + 1;
            pos = s.indexOf('\'', offset);
        }
        while (pos != -1);
        // Appends whatever follows the last quote, which may be empty.
        buf.append(s.substring(offset));
        return buf.toString();
    }

    /**
     * Returns null for null input.
     */
    private static String pack(final byte[] input) {
        if (input == null) {
            return null;
        }
        try {
            try (final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(input.length)) {
                // The gzip stream is closed by this inner try before the byte array is read, which
                // writes the gzip trailer; reading earlier would yield incomplete data.
                try (final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteStream, true)) {
                    gzipOutputStream.write(input);
                }
                final Base64 base64 = new Base64();
                base64.setLineLength(0);
                return base64.encode(byteStream.toByteArray());
            }
        } catch (final IOException failure) {
            // I/O failures are rethrown unchecked, so callers need no IOException handling.
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Example: chunk size 3 turns packed text abcdefg into abc, def and g. Null input gives an
     * empty array, since pack returns null and split treats it as empty.
     */
    static String[] pack(final byte[] input, final int chunkSize) {
        final String packed = pack(input);
        return split(packed, chunkSize);
    }

    /**
     * Decodes the text, then inflates it in 1024-byte reads into a buffer sized at first to twice
     * the decoded length. Data that is not valid gzip raises IllegalStateException.
     */
    static byte[] unpack(final String packed) {
        final Base64 base64 = new Base64();
        final byte[] decoded = base64.decode(packed);
        try (
            final ByteArrayInputStream inbuf = new ByteArrayInputStream(decoded);
            final GZIPInputStream gzipInput = new GZIPInputStream(inbuf);
            final ByteArrayOutputStream outbuf = new ByteArrayOutputStream(decoded.length * 2)) {

            final byte[] buf = new byte[1024];
            int len;
            while ((len = gzipInput.read(buf)) != -1) {
                outbuf.write(buf, 0, len);
            }
            return outbuf.toByteArray();
        } catch (final IOException unexpected) {
            throw new IllegalStateException("This should never happen.", unexpected);
        }
    }

    /**
     * Rejects chunk sizes below 1, since a size of 0 would never advance the loop. Each step moves
     * the end forward by chunkSize, capped at the length, so only the last piece can be shorter.
     */
    private static String[] split(final String str, final int chunkSize) {
        if (chunkSize < 1) {
            throw new IllegalArgumentException();
        }
        if (Strings.isNullOrEmpty(str)) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        final int len = str.length();
        final List<String> list = new ArrayList<>();
        int i = 0;
        int start = 0;
        while (i < len) {
            i = i + chunkSize;
            i = Math.min(i, len);
            list.add(str.substring(start, i));
            start = i;
        }
        return list.toArray(String[]::new);
    }
}
