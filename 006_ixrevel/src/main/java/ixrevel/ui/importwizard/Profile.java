package ixrevel.ui.importwizard;

import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Attribut sammlung, von der eixistieren-de Konfiguration für den Importwizard.
 */
public interface Profile {
    /**
     * Replaces the whole parameter set of this profile; keys are the constants in Parameter.
     */
    void setProperties(Properties parameters);
    Properties getProperties();
    void setTitle(String title);
    String getTitle();
    void setComment(String comment);
    String getComment();
    /**
     * Contains common names for configuration parameters. 
     */
    static final class Parameter {
        /**
         * Property key for the name of the file to import.
         */
        public static final String FILE_NAME_PROPERTY = "file.name";
        /**
         * Default value for {@link #FILE_NAME_PROPERTY}.
         */
        public static final String FILE_NAME_DEFAULT = "";
        /**
         * Property key for the format of the input file.
         */
        public static final String FORMAT_PROPERTY = "format";
        /**
         * Values of FORMAT_PROPERTY, each a single-letter code stored as the property text.
         */
        public static final String FORMAT_NONE = "N";
        public static final String FORMAT_SEPARATED = "S";
        public static final String FORMAT_FIXED = "F";
        public static final String FORMAT_REGULAR = "R";
        /**
         * Default input file format.
         */
        public static final String FORMAT_DEFAULT = FORMAT_NONE;
        /**
         * Property key for the first line where data to be imported starts.
         */
        public static final String START_LINE = "start.line";
        /**
         * Default for {@link #START_LINE}.
         */
        public static final Number START_LINE_DEFAULT = 1;
        /**
         * Property key for the first character position of data within a line.
         */
        public static final String START_CHAR = "start.char";
        /**
         * Default for {@link #START_CHAR}.
         */
        public static final Number START_CHAR_DEFAULT = 1;
        /**
         * Property key for the character encoding of the input file.
         */
        public static final String CHARENC_PROPERTY = "charenc";
        /**
         * Default for{@link #CHARENC_PROPERTY}.
         */
        public static final String CHARENC_DEFAULT = Charset.defaultCharset().name();
        /**
         * Property key for whether the data set contains header-row.
         */
        public static final String HEADER_ROW_PROPERTY = "header";
        /**
         * Default for HEADER_ROW_PROPERTY: no header row unless the profile says so.
         */
        public static final Boolean HEADER_ROW_DEFAULT = Boolean.FALSE;
        /**
         * Property key for the comment indicators; the empty default sets none.
         */
        public static final String COMMENT_INDICATORS_PROPERTY = "comments";
        public static final String COMMENT_INDICATORS_DEFAULT = "";
        /**
         * Property keys and defaults for separated input: Excel mode off, tab as delimiter, double
         * quote as quote character.
         */
        public static final String CSV_PROPERTY = "csv";
        public static final String CSV_EXCEL_PROPERTY = "csv.excel";
        public static final Boolean CSV_EXCEL_DEFAULT = Boolean.FALSE;
        public static final String CSV_DELIMS_PROPERTY = "csv.delims";
        public static final String CSV_DELIMS_DEFAULT = "\t";
        public static final String CSV_QUOTES_PROPERTY = "csv.quotes";
        public static final String CSV_QUOTES_DEFAULT = "\"";
        /**
         * Property key for fixed-width column widths, and for the regular expression in
         * FORMAT_REGULAR mode.
         */
        public static final String WIDTHS_PROPERTY = "widths";
        public static final Number WIDTHS_DEFAULT = 1000;
        public static final String REGEX_PROPERTY = "regex";
        /**
         * Multiline mode so each whole line becomes one match with a single group.
         */
        public static final String REGEX_DEFAULT = "(?m)^(.*)$";
        
        
        /**
         * Property key for the expand setting of multi valued fields.
         */
        static final String EXPAND_PROPERTY = "expand";
        /**
         * Values of TYPE_PROPERTY and TRANSFORM_PROPERTY are single-letter codes; "N" and "D" mean
         * different things under each key.
         */
        static final String TYPE_PROPERTY = "type";
        static final String TYPE_STANDARD = "S";
        static final String TYPE_NUMERIC = "N";
        static final String TYPE_DATE = "D";
        static final String TYPE_DEFAULT = TYPE_STANDARD;
        static final String TRANSFORM_PROPERTY = "transform";
        static final String TRANSFORM_NONE = "N";
        static final String TRANSFORM_EXPRESSION = "E";
        static final String TRANSFORM_DICTIONARY = "D";
        static final String TRANSFORM_DEFAULT = TRANSFORM_NONE;
        public static final String MAPPINGS_PROPERTY = "mappings";
        /**
         * Whether the read preview shows transformed target values; the default is true, read back
         * from the text "true".
         */
        static final String TARGET_FORMAT_PROPERTY = "target";
        static final Boolean TARGET_FORMAT_DEFAULT = Boolean.TRUE;
        /**
         * Holds constants only and is never instantiated.
         */
        private Parameter() {
            super();
        }
    }
}
