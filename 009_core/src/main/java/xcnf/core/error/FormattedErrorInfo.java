package xcnf.core.error;

import com.ctc.wstx.api.InvalidCharHandler;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdesktop.swingx.error.ErrorInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;

/**
 * The {@code FormattedErrorInfo} formats messages of throwables.
 *
 */
public final class FormattedErrorInfo extends ErrorInfo {

    /** The {@code Logger} for this class. */
    private static final Logger LOGGER = LoggerFactory
        .getLogger(FormattedErrorInfo.class);

    /** The ID of no more data from socket error-code. */
    private static final int NO_MORE_DATA_FROM_SOCKET_ERROR_CODE = 17410;

    /** The pattern used to mask password-values. */
    private static final Pattern PASSWORD_PATTERN = Pattern
        .compile("(pass.{0,4}=)(.*?)(\\s|$)", Pattern.UNICODE_CHARACTER_CLASS);

    /** The default replacement-character used if content does not match {@code Charset}. */
    private static final char DEFAULT_INVALID_CHARACTER_REPLACEMENT = ' ';

    /** The HTML-tag. */
    private static final String HTML_TAG = "html";
    /** The HTML-start-tag. */
    private static final String HTML_START_TAG = '<' + HTML_TAG + '>';
    /** The HTML-end-tag. */
    private static final String HTML_END_TAG = "</" + HTML_TAG + '>';

    /**
     * Constructs a {@code FormattedErrorInfo} object.
     *
     * @param basicErrorMessage the basic error message.
     * @param detailErrorMessage optional detail message.
     * @param throwable data used to format {@code detailErrorMessage}.
     * @param title the title for this error.
     */
    private FormattedErrorInfo(final String title, final String basicErrorMessage, final String detailErrorMessage,
            final Throwable throwable) {
        // The category, error level and state map are passed as null; level and state are written
        // only into the HTML detail text.
        super(title, basicErrorMessage, detailErrorMessage, null, throwable, null, null);
    }

    /**
     * Return a new {@code ErrorInfo}.
     *
     * @param title the short-message.
     * @param message the HTML-message to be formatted.
     * @param throwable the data used to format HTML-message.
     * @param state additional key-value-pairs.
     * @return a new {@code ErrorInfo} for given data.
     */
    public static FormattedErrorInfo of(final String title, final String message, final Throwable throwable,
                                        final Map<Object, Object> state) {
        // The title is used both as the short message and as the heading of the detail message.
        return of(title, title, message, throwable, state);
    }

    /**
     * Return a new {@code ErrorInfo}.
     *
     * @param title the short-message.
     * @param detailTitle the title of detail-message.
     * @param message the plain-message to be formatted.
     * @param throwable the data used to format HTML-message.
     * @param state additional key-value-pairs.
     * @return a new {@code ErrorInfo} for given data.
     */
    public static FormattedErrorInfo of(final String title, final String detailTitle, final String message,
            final Throwable throwable, final Map<Object, Object> state) {
        // The basic message comes from the throwable alone; the caller's message appears only in
        // the detail HTML.
        return new FormattedErrorInfo(title, humanReadableMessageOf(throwable),
                htmlDetailMessageOf(detailTitle, message, throwable, Level.ERROR, state), throwable);
    }

    /**
     * Returns an HTML-message.
     *
     * @see #of(String, String, Throwable, Map)
     *
     * @param title the title.
     * @param message the plain-message.
     * @param throwable the throwable.
     * @param level the level.
     * @param state additional key-value-pairs.
     * @return the HTML-message or {@code null} in case of failure.
     */
    public static String htmlDetailMessageOf(final String title, final String message, final Throwable throwable,
            final Level level, final Map<Object, Object> state) {
        try (StringWriter stringWriter = new StringWriter()) {

            // Invalid XML characters in messages or stack traces are replaced by a blank so the
            // writer does not fail partway through.
            XMLOutputFactory factory = new WstxOutputFactory();
            // use custom handler to replace invalid xml-characters
            factory.setProperty("com.ctc.wstx.outputInvalidCharHandler",
                new InvalidCharHandler
                    .ReplacingHandler(DEFAULT_INVALID_CHARACTER_REPLACEMENT));

            XMLStreamWriter xmlWriter = factory
                .createXMLStreamWriter(stringWriter);

            xmlWriter
                .writeStartElement(HTML_TAG);

            xmlWriter
                .writeStartElement("h2");
            xmlWriter
                .writeCharacters(title);
            xmlWriter
                .writeEndElement();

            // This is appended directly to the underlying writer and bypasses the XML writer, so
            // the HTML rule stays unescaped. The XML writer is flushed first, so its buffered
            // characters, such as the closing tag of h2, land before it.
            xmlWriter
                .flush();
            stringWriter
                .append("<HR size='1' noshade>");

            xmlWriter
                .writeEmptyElement("div");

            // message.
            xmlWriter
                .writeStartElement("b");
            xmlWriter
                .writeCharacters("Message:");
            xmlWriter
                .writeEndElement();

            xmlWriter
                .writeStartElement("pre");
            xmlWriter
                .writeCharacters("\t" + plainMessageOf(message, throwable));
            xmlWriter
                .writeEndElement();

            // level.
            xmlWriter
                .writeStartElement("b");
            xmlWriter
                .writeCharacters("Level:");
            xmlWriter
                .writeEndElement();

            xmlWriter
                .writeStartElement("pre");
            xmlWriter
                .writeCharacters("\t" + level);
            xmlWriter
                .writeEndElement();

            // stack-trace.
            xmlWriter
                .writeStartElement("b");
            xmlWriter
                .writeCharacters("Stacktrace:");
            xmlWriter
                .writeEndElement();

            printStackTrace(xmlWriter, throwable);

            // state.
            xmlWriter
                .writeStartElement("b");
            xmlWriter
                .writeCharacters("State:");
            xmlWriter
                .writeEndElement();

            xmlWriter
                .writeStartElement("pre");

            xmlWriter
                .writeCharacters("\tLocalDateTime.now: " + LocalDateTime.now() + "\n");
            xmlWriter
                .writeCharacters(
                    "\tSwingUtilities.isEventDispatchThread(): " + SwingUtilities.isEventDispatchThread() + "\n");
            xmlWriter
                .writeCharacters(
                    "\tRuntime.getRuntime().freeMemory(): " + Runtime.getRuntime().freeMemory() + "\n");
            xmlWriter
                .writeCharacters(
                    "\tRuntime.getRuntime().totalMemory(): " + Runtime.getRuntime().totalMemory() + "\n");
            xmlWriter
                .writeCharacters(
                    "\tRuntime.getRuntime().maxMemory(): " + Runtime.getRuntime().maxMemory() + "\n");
            xmlWriter
                .writeCharacters("\t...\n");

            // The state map must not be null, or iterating it throws a NullPointerException that
            // the catch below does not handle.
            for (Map.Entry<Object, Object> entry : state.entrySet()) {
                // mask passwords, e.g. -password=...
                String value = PASSWORD_PATTERN
                    .matcher(Objects
                        .toString(entry
                            .getValue()))
                    .replaceAll("$1********$3");
                // mask keys with password too, e.g. connection-password:
                xmlWriter
                    .writeCharacters("\t" + entry.getKey() + "=" + (String
                        .valueOf(entry
                            .getKey())
                        .contains("pass")
                            ? "********"
                            : value) + "\n");
            }
            // Only "pre" is closed here. The "html" element is left open in the flushed output,
            // because the writer is never ended or closed.
            xmlWriter
                .writeEndElement();

            xmlWriter
                .flush();

            return stringWriter
                .toString();
        } catch (XMLStreamException | IOException failure) {
            // Any write failure is logged and null is returned, so callers and the ErrorInfo may
            // receive a null detail message.
            Loggers
                .logMaskedThrowable(LOGGER, failure);

            return null;
        }
    }

    /**
     * Print the stack trace into {@code xmlWriter}.
     *
     * @param xmlWriter the {@code XMLStreamWriter} for output.
     * @param throwable the throwable.
     * @throws XMLStreamException in case of failure while printing the stack-trace to {@code xmlWriter}.
     */
    private static void printStackTrace(final XMLStreamWriter xmlWriter, final Throwable throwable)
            throws XMLStreamException {
        if (throwable == null) {
            return;
        }

        // The Writer adapter streams the stack trace through the XML writer so it gets escaped.
        // Its close() does nothing, so closing the PrintWriter leaves xmlWriter usable.
        try (PrintWriter throwableWriter = new PrintWriter(new Writer() {

            /* (non-Javadoc)
             * @see java.io.Writer#write(char[], int, int)
             */
            @Override
            public void write(final char[] text, final int start, final int length) throws IOException {
                try {
                    xmlWriter
                        .writeCharacters(text, start, length);
                } catch (XMLStreamException failure) {
                    throw new IOException(failure);
                }
            }

            /* (non-Javadoc)
             * @see java.io.Writer#flush()
             */
            @Override
            public void flush() {
                // do nothing.
            }

            /* (non-Javadoc)
             * @see java.io.Writer#close()
             */
            @Override
            public void close() {
                // do nothing.
            }
        })) {
            xmlWriter
                .writeStartElement("pre");
            throwable
                .printStackTrace(throwableWriter);
            xmlWriter
                .writeEndElement();
        }
    }

    /**
     * Remove enclosing <code>&lt;html&gt;</code>-tags (if any) from <code>message</code>.
     *
     * @param message the HTML-message.
     * @param throwable maybe the source of the HTML-message.
     * @return remove enclosing <code>&lt;html&gt;</code>-tags if any.
     */
    private static String plainMessageOf(final String message, final Throwable throwable) {
        if (message == null) {
            return throwable == null
                ? null
                : throwable
                    .getMessage();
        }

        // An html wrapper is stripped only when it is present at both ends, exactly and in lower
        // case.
        return message
            .startsWith(HTML_START_TAG) && message.endsWith(HTML_END_TAG)
                ? message
                    .substring(HTML_START_TAG.length(), message.length() - HTML_END_TAG.length())
                : message;
    }

    /**
     * Returns a human-readable error message for throwable.
     *
     * @param throwable the throwable.
     * @return a human-readable error message for throwable.
     */
    public static String humanReadableMessageOf(final Throwable throwable) {
        final String defaultMessage = "Es ist ein Problem aufgetreten.";
        String message = defaultMessage;

        if (throwable == null) {
            return message;
        }

        if (Throwables
            .isCausedBy(throwable, OutOfMemoryError.class)) {
            Runtime runtime = Runtime
                .getRuntime();
            // Below 5% of the maximum heap free, the message also recommends quitting. For
            // example, 40 MB free of 1000 MB gives 0.04, so the advice is added.
            final double minFactor = 0.05;
            boolean inadequate = ((double) runtime
                .freeMemory() / (double) runtime
                .maxMemory()) < minFactor;
            message = "Zu wenig Speicherplatz!" + (inadequate
                ? "\n\nEs wird empfohlen die Anwendung zu beenden."
                : "");

        } else {
            Optional<SQLException> cause = Throwables
                .getCausalCause(throwable, SQLException.class);
            if (cause
                .isPresent()) {
                SQLException sqle = cause
                    .get();
                final int code = sqle
                    .getErrorCode();
                // Only this specific SQL error code changes the message; other SQL errors keep the
                // default text.
                if (code == NO_MORE_DATA_FROM_SOCKET_ERROR_CODE) {
                    message = "Die Verbindung wurde abgebrochen.\nMöglicherweise war eine Abfrage (Datenselektion) zu komplex.\nWarscheinlich wurden zu viele Master-Datensätze markiert?";
                }
            }
        }

        return message;
    }

}
