/*
 * Writes the rows of a Swing TableModel as a dBase file. A first pass over all cells fixes each
 * column's width, and the decimal count for float columns. Then the header, one 32-byte descriptor
 * per column and the fixed-width records are written to the caller's stream. getColumnsSeqWidth
 * must run before writeHeader because it fills myScale, which the descriptors read. Column types
 * come from the model's column classes and decide how each cell is formatted; the stream is
 * flushed but not closed.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWFormatDouble;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.TableModel;

/**
 * Klasse zum Exportieren von einer DatenbankTabelle in eine Datei
 * die soviel kann wie ein DBaseDatenBlock
 */
public class DbfExport
{
    private static final byte     START_BYTE         = (byte) 0x03;
    private static final char     COLUMN_TYPE_CHAR   = 'C';
    private static final char     COLUMN_TYPE_DATE   = 'D';
    private static final char     COLUMN_TYPE_FLOAT  = 'F';
    private static final char     COLUMN_TYPE_NUMBER = 'N';

    /**
     * allCount counts rows handled in the current pass and count the rows since the last progress
     * message; both are reset between the width pass and the write pass.
     */
    private       int    allCount;
    private       int    count;
    private final int    limit                      = 1000;

    /**
     * Decimal count per column, filled by getColumnsSeqWidth and read by writeDescriptorArray for
     * float columns.
     */
    private       int[]  myScale;

    /* Allgemeine Hilfsmethode
     *
     */
    private void println(String text) {
    }

    /**
     * Returns false here, so both passes run over every row.
     */
    private boolean isCancelled() {
        return false;
    }


    /**
     * Schreibt einen Datenblock in einen uebergebenen Stream
     *
     * @param model Model
     * @param out   Stream in den gespeichert wird
     *
     * @throws IOException
     */
    public void writeDBaseFile(TableModel model, OutputStream out) throws IOException {
        // 32 fixed header bytes, 32 bytes per column descriptor and one 0x0D terminator; three
        // columns give 33 + 96 = 129.
        final int headerSize = 33 + 32 * model.getColumnCount();

        // Start
        allCount = 0;
        count    = 0;
        println("Ermittlung der Spaltenbreiten...");
        final int[] columnMaxWidth = getColumnsSeqWidth(model);

        if(isCancelled()) {
            println("Export-Abbruch");
            try{
            Thread.sleep(500L);}catch(Exception ex){}
            return;
        }
        // The width pass advanced the counters, so they are reset for the write pass.
        allCount = 0;
        count    = 0;
        println("Export-Start...");
        final char[] types   = writeHeader(out, model, headerSize, columnMaxWidth);
        writeRecords(model, out, columnMaxWidth, types);

        // Byte 26 (0x1A) ends the dBase file after the last record.
        out.write(26);
        out.flush();
        if(isCancelled()) {
            println("Export-Abbruch");
        } else {
            println("Export-Ende");
        }
    }

    private char[] writeHeader(OutputStream out, TableModel m, int headerSize, int[] columnMaxWidth) throws IOException {
        // The 32 bytes before the descriptors are: start byte, three date bytes, 4-byte row count,
        // 2-byte header size, 2-byte record length and 20 zero-filled reserved bytes.
        out.write(START_BYTE);
        writeDate(out);
        writeInt32Intel(out, m.getRowCount());
        writeInt16Intel(out, headerSize);
        writeNumberOfByteInRecord(out, columnMaxWidth);
        writeInt16Intel(out, 0);
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[12]);
        out.write(0x00);
        out.write(0x00);
        writeInt16Intel(out, 0);

        final char[] ret = writeDescriptorArray(out, m, columnMaxWidth);

        out.write(0x0D); // Kopfsatz-Zeilenende

        return ret;
    }

    private char[] writeDescriptorArray(OutputStream out, TableModel m, int[] columnWidth) throws IOException {
        // Each descriptor is 32 bytes: an 11-byte zero-padded name, the type letter, four zero
        // bytes, width, decimal count, and 14 further zero bytes.
        final int    count = m.getColumnCount();
        final char[] ret   = new char[count];

        for (int i = 0; i < count; i++) {
            out.write(getColumnName(m.getColumnName(i)));

            char type = getColumnType(m, i);

            // Beim Schreiben in den Stream bedeutet ein Cast zu byte das gleiche wie die %256 Operation
            ret[i] = type;
            out.write(type);
            writeInt32Intel(out, 0);
            out.write((byte) columnWidth[i]);
            // Only float columns carry a decimal count; 'N' columns get 0 even when their values
            // contain a separator.
            if (type == COLUMN_TYPE_FLOAT) {
                out.write((byte) myScale[i]);
            } else {
                out.write(0);
            }
            writeInt16Intel(out, 0);
            out.write(0);
            out.write(new byte[10]);
            out.write(0);
        }

        return ret;
    }

    private void writeRecords(TableModel model, OutputStream out, final int[] columnMaxWidth, final char[] types) throws IOException {
        // The default locale's decimal separator, replaced by '.' in N and F values; with ',' the
        // text "3,5" is written as "3.5".
        final char decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final int  rows             = model.getRowCount();

        // Each record starts with a blank status byte, which the +1 in the header's record length
        // accounts for, followed by every column padded or cut to its width.
        for (int row = 0; row < rows; row++) {
            int m;    // interner Zaehler
            int k;    // interner Zaehler

            // Startbyte
            out.write(0x20);
            // Daten
            String buffer = null;
            Object tableobj = null;

            for (int j = 0; j < model.getColumnCount(); j++) {
                tableobj = model.getValueAt(row, j);
                // A null cell becomes spaces over the whole column width.
                if (tableobj == null) {
                    for (m = 0; m < columnMaxWidth[j]; m++) {
                        out.write(0x20);
                    }
                } else {
                    // Date columns use yyyyMMdd, eight characters, matching the fixed width 8
                    // given to date columns; a cell in a date column must be a java.util.Date or
                    // the cast throws ClassCastException.
                    String tmp = types[j] == COLUMN_TYPE_DATE ? dateFormat.format((Date) tableobj) : tableobj.toString();
                    if (types[j] == COLUMN_TYPE_NUMBER || types[j] == COLUMN_TYPE_FLOAT) {
                        tmp = tmp.replace(decimalSeparator, '.');
                    }
                    // pad fills up and cuts, so every value takes exactly its column width.
                    buffer = pad(tmp, columnMaxWidth[j]);
                    for (k = 0; k < buffer.length(); k++) {
                        // Characters go through charToByte one by one, so each char yields exactly
                        // one byte and the record length stays as declared.
                        out.write(charToByte(buffer.charAt(k)));
                    }
                }
            }
            allCount++;
            count++;
            // Every limit rows a progress line is printed and cancellation is checked.
            if (count >= limit) {
                println("Zeile " + allCount + "...");
                count = 0;
                if (isCancelled()) {
                    return;
                }
            }
        }
    }

    /**
     * Returns one width per column: dates are 8, char and number columns take the longest toString
     * length, at least 1 and at most 255, and float columns take digits before plus digits after
     * the separator plus 1.
     */
    private int[] getColumnsSeqWidth(TableModel m) {
        final int columns = m.getColumnCount();

        final char[] type   = new char[columns];
        final int[]  result = new int[columns];
        final int[]  precision= new int[columns];
        final int[]  scale  = new int [columns];

        for (int k = 0; k < result.length; k++) {
           type[k] = getColumnType(m, k);
           if (type[k] == COLUMN_TYPE_FLOAT) {
              // Floats start with one digit on each side, so their width is never below 3 once a
              // row has been seen.
              precision[k] = 1;
              scale[k] = 1;
            } else {
               result[k] = type[k] == COLUMN_TYPE_DATE ? 8 : 1;
            }
            // Raises every width that is still 0, float columns included, to 1; with no rows this
            // is the float width that gets written.
            if (result[k] < 1) {
               result[k] = 1;
            }
        }

        int        index;
        int        buffer;
        final int  rows = m.getRowCount();
        // Datenstruktur, die die Tabellebreite zeilenweise enthaelt
        for (int row = 0; row < rows; row++) {
           for (int k = 0; k < columns; k++) {
              buffer = 0;
              // Inhalt einer Tabelle wird auf ihre Laenge geprueft
              final Object val = m.getValueAt(row, k);
              if (type[k] == COLUMN_TYPE_FLOAT) {
                 if (val != null) {
                    String v = val.toString();
                    int prec, scal;
                    // Float text is split at ',' or else at '.'; for "12,345" that gives 2 digits before and
                    // 3 after, so a width of 2 + 3 + 1 = 6.
                    index = v.indexOf(',') != -1 ? v.indexOf(',') : v.indexOf('.');
                    if (index == -1) {
                       prec = v.length();
                       scal= 0;
                    } else {
                       prec = index;
                       scal = v.length() - prec - 1;
                    }
                    if(prec>precision[k]) precision[k] = prec;
                    if(scal>scale[k]) scale[k] = scal;
                 }
              } else {
                 // Dates and nulls contribute 0, so date columns keep 8; other values use their
                 // toString length, e.g. "abcdefg" widens a column to 7.
                 buffer = val == null || type[k] == COLUMN_TYPE_DATE ? 0 : val.toString().length();
                 // Breite wird mit dem max. aktuellen Inhalt erhoeht
                 if (result[k] < buffer) {
                    // Longer text is cut to 255 later by pad, since the descriptor holds the width
                    // in one byte.
                    result[k] = Math.min(buffer, 255);
                 }
              }
           }
           for (int k = 0; k < columns; k++) {
               // Float widths are recomputed after every row from the running maxima of both
               // sides.
               if(type[k]==COLUMN_TYPE_FLOAT)
                  result[k] = precision[k]+scale[k]+1;
           }

           allCount++;
           count++;
           if (count >= limit) {
              println("Zeile " + allCount + "...");
              count = 0;
              if (isCancelled()) {
                 break;
              }
           }
           if (isCancelled()) {
              break;
           }
        }
        // Non-float entries of the stored array stay 0.
        myScale = scale;

        return result;
    }

    private static char getColumnType(TableModel m, int col) {
        // TODO: werden die speziellen Datentypn noch benoetigt?
        Class<?> colClass = m.getColumnClass(col);
        // Date is checked first, and Double, Float and FWFormatDouble before Number, because
        // Double and Float are Numbers and would otherwise become 'N'; Integer or Long columns
        // give 'N', all other classes 'C'.
        if (Date.class.isAssignableFrom(colClass)) {
            return COLUMN_TYPE_DATE;
        }
        if (Double.class.isAssignableFrom(colClass)) {
            return COLUMN_TYPE_FLOAT;
        }
        if (Float.class.isAssignableFrom(colClass)) {
            return COLUMN_TYPE_FLOAT;
        }
        if (FWFormatDouble.class.isAssignableFrom(colClass)) {
            return COLUMN_TYPE_FLOAT;
        }
        if (Number.class.isAssignableFrom(colClass)) {
            return COLUMN_TYPE_NUMBER;
        }
        return COLUMN_TYPE_CHAR;
    }

    //#####################################################################
    // Allgemeine Hilfsmethoden
    //#####################################################################

    /**
     * Konvertiert ein char in ein byte
     */
    private static byte charToByte(final char cPaValue)
    {
        // Other characters keep only their low eight bits; the umlauts and sharp s listed below
        // get fixed single-byte values instead.
        byte bTmp = (byte) cPaValue;
        if (cPaValue == 'Ä')
        {
            bTmp = (byte) 142;
        }
        else if (cPaValue == 'Ö')
        {
            bTmp = (byte) 153;
        }
        else if (cPaValue == 'Ü')
        {
            bTmp = (byte) 154;
        }
        else if (cPaValue == 'ä')
        {
            bTmp = (byte) 132;
        }
        else if (cPaValue == 'ö')
        {
            bTmp = (byte) 148;
        }
        else if (cPaValue == 'ü')
        {
            bTmp = (byte) 129;
        }
        else if (cPaValue == 'ß')
        {
            bTmp = (byte) 225;
        }
        return bTmp;
    }

    /**
     * Erzeugt einen String mit einer bestimmten Laenge
     */
    private static String pad(String s, int length) {
        StringBuffer sb = new StringBuffer(length);
        int          i;
        // Longer text is cut and shorter text filled with spaces: pad("abc", 5) gives "abc  " and
        // pad("abcdef", 4) gives "abcd"; for long input count is negative and the loop adds
        // nothing.
        sb.append(s.length() > length ? s.substring(0, length) : s);
        int count = length - s.length();
        for (i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }


    /**
     * Erzeugt ein um 0 gefuelltes Array mit dem Namen der Spalte
     */
    private static byte[] getColumnName(String s) {
        // The name field is 11 bytes: "Name" fills four and the rest are 0; longer names are cut
        // after 11 characters.
        byte[] result = new byte[11];
        int    len    = s.length();
        for (int i = 0; i < result.length; i++) {
            result[i] = i < len ? charToByte(s.charAt(i)) : (byte) 0;
        }
        return result;
    }

    /**
     * Berechnet die Gesamtzahl von byteInRecord
     */
    private static void writeNumberOfByteInRecord(OutputStream out, int[] columnWidth) throws IOException {
        int tmp = 0;
        for (int element : columnWidth) {
            tmp += element;
        }
        // One extra byte for the leading status byte of each record: widths 3 and 8 give 12.
        tmp++;
        writeInt16Intel(out, tmp);
    }

    /*
     * Schreibt das Datum
     */
    private static void writeDate(OutputStream out) throws IOException {
        Calendar cal = Calendar.getInstance();
        // The year byte is derived from the fractional part of year/100 scaled by 100, plus 100;
        // then comes the month, converted from Calendar's 0-based value to 1 to 12, and the day of
        // month.
        out.write((byte) (int) ((cal.get(Calendar.YEAR) / 100.0 - cal.get(Calendar.YEAR) / 100) * 100.0) + 100);
        out.write((byte) (cal.get(Calendar.MONTH) + 1));
        out.write((byte) cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Schreibt 4 byte ("32"Bit) im Intel-Format (also byteorder gedreht) ab der aktuellen Stream-Position
     */
    private static void writeInt32Intel(OutputStream out, int iPaValue) throws IOException {
        // Least significant byte first; after the first byte the unsigned shift keeps the value
        // non-negative, so % 256 yields 0 to 255 for the remaining bytes.
        out.write((byte) (iPaValue % 256));
        iPaValue >>>= 8;
        out.write((byte) (iPaValue % 256));
        iPaValue >>>= 8;
        out.write((byte) (iPaValue % 256));
        iPaValue >>>= 8;
        out.write((byte) (iPaValue % 256));
    }

    /**
     * Schreibt 2 byte ("16"Bit) im Intel-Format (also byteorder gedreht) ab der aktuellen Stream-Position
     */
    private static void writeInt16Intel(OutputStream out, int iPaValue) throws IOException {
        // Writes the low two bytes, low byte first: 129 gives 0x81 then 0x00.
        out.write((byte) (iPaValue % 256));
        iPaValue >>>= 8;
        out.write((byte) (iPaValue % 256));
    }

}
