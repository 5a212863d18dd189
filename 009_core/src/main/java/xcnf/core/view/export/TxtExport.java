package xcnf.core.view.export;

import java.io.IOException;
import java.io.Writer;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Export of TXT and XCNF via Writer.
 */
final class TxtExport {
    private static final String NEWLINE = System.lineSeparator();
    /**
     * Number of rows between progress messages.
     */
    private static final int LIMIT = 1000;
    private final ProgressTracker tracker;
    private final Writer myWriter;
    private ViewModel myParameter;
    private ExportModel myModel;
    private int myColumns;
    private final String mySeparator;
    private final boolean myCsv;
    private boolean myXcnf;

    /**
     * Creates the exporter
     *
     * @param writer Writer
     * @param tracker progress tracker
     * @param separator Separator
     * @param csv TRUE for CSV export
     */
    public TxtExport(Writer writer, ProgressTracker tracker, String separator, boolean csv) {
        myWriter = writer;
        this.tracker = tracker;

        mySeparator = separator;
        myCsv = csv;
    }

    private boolean isCancelled() {
        return tracker.isCancelled();
    }

    void setParameter(ViewModel model) {
        myParameter = model;
    }

    void setModel(ExportModel model) {
        myModel = model;
        myColumns = myModel.getColumnCount();
    }

    /**
     * Exports data of the model
     *
     * @exception IOException
     */
    @SuppressWarnings("java:S3776")
    void export() throws IOException {
        // Must be read before the header is written, because printColumnNames depends on this
        // flag.
        myXcnf = ViewModels.getValueAt(myParameter, 0, "TXT_XCNF", Boolean.class);
        printColumnNames();

        int allCount = 0;
        int count = 0;

        println("Export-Start...");

        // With a semicolon separator, separators inside values become commas; otherwise they
        // become spaces.
        boolean comma = ";".equals(mySeparator);

        for (myModel.rewind(tracker); myModel.hasMore(); myModel.next()) {
            // User CANCEL via ProgressMonitor?
            if (isCancelled()) {
                throw new IOException("Cancelled");
            }

            for (int k = 0; k < myColumns; k++) {
                if (k > 0) {
                    myWriter.write(mySeparator);
                }
                Object value = myModel.getValueAt(k);
                if (null != value) {
                    String vtextValue = value.toString();
                    // CSV values are written unchanged, so line breaks or separators inside them
                    // are left as they are.
                    if (!myCsv) {
                        if (myXcnf) {
                            // Line breaks are written as "&nbsp;"
                            vtextValue = vtextValue.replace("\n", "&nbsp;");
                        } else {
                            // Removing carriage returns first keeps a CRLF pair from turning into
                            // two spaces.
                            vtextValue = vtextValue.replace("\r", "");
                            vtextValue = vtextValue.replace('\n', ' ');
                            // Keeps each value within its own column, so a value cannot add extra
                            // fields to the line.
                            vtextValue = vtextValue.replace(mySeparator, comma ? "," : " ");
                        }
                    }
                    myWriter.write(vtextValue);
                }
            }
            myWriter.write(NEWLINE);
            allCount++;
            // Report progress every LIMIT rows
            if (++count >= LIMIT) {
                println("Zeile " + allCount + "...");
                count = 0;
            }
        } // for alle Zeilen
        println("Export-Ende");
    }
    /**
     * Exports the column names as first line
     *
     * @exception IOException
     */
    @SuppressWarnings("java:S135")
    private void printColumnNames() throws IOException {
        // The largest number of label lines over all columns; this decides how many header lines
        // are written.
        int lines = 1;

        for (int column = 0; column < myColumns; column++) {
            if (column > 0) {
                myWriter.write(mySeparator);
            }

            AbstractColumnDesc columnDesc = myModel.getColumnDesc(column);
            if (myXcnf) {
                // Use columnName instead of columnLabel
                myWriter.write(columnDesc.columnName);
                // The XCNF format has a single header line of technical names.
                continue;
            }
            // Trick for readable header of columns by further Header lines
            String columnLabel = myModel.getColumnHeader(column);
            columnLabel = Utilities.convertLabel(columnLabel, true);
            // Get all Labels an count verticle layers
            if (columnLabel.indexOf('\n') != -1) {
                int labelLines = getLines(columnLabel);
                if (labelLines > lines) {
                    lines = labelLines;
                }
                int pos = columnLabel.indexOf('\n');
                // Only the first part of the label goes in the first header line; a label that
                // begins with a line break gives an empty cell.
                columnLabel = pos != 0 ? columnLabel.substring(0, pos) : "";
            }
            myWriter.write(columnLabel);
        }
        myWriter.write(NEWLINE);
        if (lines <= 1) {
            return;
        }
        // Output the rest of all lines
        for (int line = 1; line < lines; line++) {
            for (int column = 0; column < myColumns; column++) {
                if (column > 0) {
                    myWriter.write(mySeparator);
                }
                // Each line is rebuilt from the header so that the columns stay aligned; labels
                // with fewer parts get a blank cell.
                String columnLabel = myModel.getColumnHeader(column);
                columnLabel = Utilities.convertLabel(columnLabel, true);
                columnLabel = getTerm(columnLabel, line);
                myWriter.write(columnLabel);
            }
            myWriter.write(NEWLINE);
        }
    }
    /**
     * GET count rows of a multi-headed column label
     *
     * @param name Label
     * @return count rows
     */
    private static int getLines(String name) {
        int lines = 1;
        // One more than the number of line breaks, for example "a\nb\nc" gives 3.
        for (int pos = name.indexOf('\n'); pos != -1; pos = name.indexOf('\n', pos + 1)) {
            lines++;
        }
        return lines;
    }

    /**
     * Finds string of a multi-headed column label
     *
     * @param name Label
     * @param index count rows starting with 1.
     * @return single term; blank String if Term with a lower number is unknown
     */
    private static String getTerm(String name, int index) {
        int pos = name.indexOf('\n');
        int start = 0;
        for (int ind = 0; ind < index; ind++) {
            if (pos == -1) {
                // A single space is returned instead of an empty string, so a label with fewer
                // parts still fills its cell.
                return " ";
            }
            start = pos + 1;
            pos = name.indexOf('\n', start);
        }
        pos = name.indexOf('\n', start);
        // With index 1, "a\nb\nc" gives "b"; the last part runs to the end of the string.
        return pos == -1 ? name.substring(start ) : name.substring(start, pos);
    }

    private void println(String text) {
        tracker.info(text);
    }
}
