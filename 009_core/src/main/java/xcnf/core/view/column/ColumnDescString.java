package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SimpleSqlTermParser;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.StringTermParser;
import xcnf.core.parser.StringTermParser2;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.OverlayableTextAreaEditor;
import xcnf.core.view.column.editor.OverlayableTextEditor;
import xcnf.core.view.column.editor.TextAreaEditor;
import xcnf.core.view.column.editor.TextEditor;
import xcnf.core.view.column.renderer.StringRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.NotCondition;

/**
 * Column format for a string input. Equal loaded strings share a single
 * cached instance.
 *
 */
public class ColumnDescString extends AbstractColumnDesc {
  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(ColumnDescString.class);
  /**
   * Shared across all instances and bounded to 1024 entries, so equal strings loaded repeatedly
   * map to one instance while memory stays capped.
   */
  private static final Cache<Object, Object> STRING_CACHE = CacheBuilder.newBuilder().maximumSize(1024).build();

  private boolean isTextArea;
  private int myLines;
  private boolean myWrap;


  public ColumnDescString() {
    this(null);
  }

  public ColumnDescString(final String name) {
    super(name);
  }

  @Override
  public final Class<String> getColumnClass() {
    return String.class;
  }

  /**
   * Reduces memory usage by shared available strings.
   *
   * @param value The object that as a {@link String} representation.
   * @return The cached instance of the value, or the instance
   *         created from the value.
   */
  @Override
  public Object loadValue(final Object value) {
    if (value == null) {
      return null;
    }

    String string = value.toString();
    try {
      // The loader returns the key itself, so the first instance stored for a given text is the
      // one handed out afterwards.
      return STRING_CACHE.get(string, () -> string);
    } catch (ExecutionException failure) {
      String msg = "This should not happen, since we don't explicitly throw an exception.";
      throw new IllegalStateException(msg, failure);
    }
  }

  @Override
  public boolean check() {
    return true;
  }

  @Override
  public void parseParams() {
    String params = parseClasses();
    if (params == null) {
      return;
    }

    StringTokenizer st = new StringTokenizer(params);
    while (st.hasMoreTokens()) {
      parseNextTokens(st);
    }
  }

  /**
   * Consumes "TextArea <lines> [wrap|nowrap]" or "RegExp <pattern>"; unknown tokens are skipped
   * one at a time.
   */
  private void parseNextTokens(StringTokenizer st) {
    String token = st.nextToken();
    if ("TextArea".equals(token)) {
      if (Strings.isNullOrEmpty(editorType)) {
        logger.warn("{}: Use of TextArea parameter without defining an editor type (EDITOR_TYPE) is deprecated, e.g. configure {}.", this, TextAreaEditor.class.getName());
      }
      isTextArea = true;

      // The line count must follow TextArea; a missing token throws NoSuchElementException and a
      // non-number throws NumberFormatException.
      token = st.nextToken();
      myLines = Integer.parseInt(token);
      // The token after the line count is always consumed; if it is neither wrap nor nowrap it is
      // dropped and the wrap setting stays as it was.
      if (st.hasMoreTokens()) {
        token = st.nextToken();
        if ("wrap".equals(token)) {
          myWrap = true;
        } else if ("nowrap".equals(token)) {
          myWrap = false;
        }
      }

    } else if ("RegExp".equals(token)) {
      token = st.nextToken();
      setCellRenderer(new StringRenderer(token));
    }
  }

  @Override
  protected Editor<?> newEditor() {
    try {
      return (typeParams == null)
          ? Editors.initalizeDefaultConfigurable(getViewContext(), new OverlayableTextEditor()).getEditor(getViewContext(), this)
          : Editors.initalizeEditor(getViewContext(), new TextEditor<>(), editorParams);
    } catch (ConfigurationException exc) {
      throw new IllegalStateException(exc);
    }
  }

  @Override
  public String xmlType() {
    // Without a data size the type reads "String[-1]".
    return "String[" + getDataSize().orElse(-1) + "]";
  }

  @Override
  public String storeValue(final Object value) {
    if (value == null) {
      return "null";
    }
    String valueString = value.toString();
    // The literal null is unquoted, while any other value becomes a quoted SQL literal.
    return escapeValueToStore(new StringBuilder(valueString.length()), valueString).toString();
  }

  /**
   * Escape the value to store. The code added is "'" + escaped string + "'".
   * The base implementation escapes single quotes with a single quote.
   *
   * @param sb The StringBuilder to put the escaped value in.
   * @param valueToStore The value to escape.
   * @return The StringBuilder given as parameter.
   */
  protected StringBuilder escapeValueToStore(StringBuilder sb, String valueToStore) {
    sb.append('\'');
    int offset = 0;

    int pos = valueToStore.indexOf('\'');
    if (pos != -1) {
      do {
        sb.append(valueToStore.substring(offset, pos));
        sb.append("''");
        offset = pos + 1;

        pos = valueToStore.indexOf('\'', offset);
      } while (pos != -1);
      sb.append(valueToStore.substring(offset));
    } else {
      sb.append(valueToStore);
    }

    sb.append('\'');
    return sb;
  }

  @Override
  public Object checkValue(final Object value) {
    if (value == null) {
      return null;
    }

    String val = value.toString();
    // The length limit is enforced only when the column is writeable; read-only values may be
    // longer.
    if (getDataSize().isPresent() && (val.length() > getDataSize().get()) && (writeable != 0)) { throw new IllegalArgumentException(
      "Maximale Länge von " + getDataSize().get() + " überschritten!"); }

    if (val.isEmpty() && (isNotNull() || isUsrNotNull())) { throw new IllegalArgumentException(
      "Wert darf nicht leer sein!"); }
    return value;
  }

  @Override
  public String formatValue(final Object value) {
    return Objects.toString(value, "");
  }

  @Override
  public String csvValue(final Object value) {
    if (value instanceof String val) { return Utilities.stringToCsv(val); }
    return super.csvValue(value);
  }

  @Override
  public MaskField createDataField() {
    if (isTextArea) {
      return new EditArea(myLines, myWrap);
    }
    return super.createDataField();
  }

  @Override
  public Condition getCondition() {
    Object selectValue = getSelectValue();
    if ((selectValue != null) && !"".equals(selectValue)) {
      // The wildcard means "has a value", so its IS NOT NULL is the opposite of the empty-select
      // branch; negation swaps both.
      if (XCNFSettings.getInstance().getWildcardString().equals(selectValue)) {
        // null/Wildcard entry from select field => use "is null"/"is not null"
        return Condition.of(getColumnSQL() + " IS" + (selectNegated ? "" : " NOT") + " NULL");
      } else {
        try {
          // condition from value from select field
          return (selectNegated) ? new NotCondition(getSqlCondition()) : getSqlCondition();
        } catch (LexException ignored) {
          Loggers.logIgnoredThrowable(logger, ignored);
          return Condition.of();
        }
      }
    } else {
      // no value entered in select field => use "is null"/"is not null" to search for
      return Condition.of(getColumnSQL() + " IS" + (selectNegated ? " NOT" : "") + " NULL");
    }
  }

  /**
   * @return The condition for the current select value.
   * @throws LexException If the select value can not be parsed.
   */
  private Condition getSqlCondition() throws LexException {
    boolean fallbackToInlined = false;

    String selectValueAsString = getSelectValue().toString();

    // check if value only consists of white space characters
    if (xcnf.core.util.Strings.isWhitespaceOnly(selectValueAsString)) { return Condition.of(SqlTools.appendEqualsCondition(new StringBuilder(), getColumnSQL(), SqlTools.toSQLString(selectValueAsString)).toString()); }

    boolean ignoreCase = !ViewModels.getOutermostViewModel(getViewModel()).isCaseSensitive();

    try {
      return StringTermParser2.parseCondition(getColumnSQL(), selectValueAsString, ignoreCase);
    } catch (LexException masked) {
      logger.debug("", masked);
      fallbackToInlined = true;
    }

    // Always true when reached, because a successful parse has already returned; the final throw
    // is unreachable.
    if (fallbackToInlined) {
      /**
       * try again with current value as a string.
       */
      return StringTermParser2.parseCondition(getColumnSQL(), "'" + selectValueAsString + "'", ignoreCase);
    }

    throw new IllegalStateException();
  }

  @Override
  @Deprecated(since = "11.2", forRemoval = true)
  protected String getSql() throws LexException {
    String selectValueAsString = getSelectValue().toString();

    // check if value only consists of white space characters
    if (xcnf.core.util.Strings.isWhitespaceOnly(selectValueAsString)) { return SqlTools.appendEqualsCondition(new StringBuilder(), getColumnSQL(), SqlTools.toSQLString(selectValueAsString)).toString(); }

    boolean lowerCase = !ViewModels.getOutermostViewModel(getViewModel()).isCaseSensitive();
    SqlTermParser sttp = new StringTermParser(lowerCase);

    SqlTermParser stp = new SimpleSqlTermParser();
    stp.setAttribute(getColumnSQL());
    stp.setInner(sttp);
    try {
      return SimpleSqlTermParser.getSql(selectValueAsString, stp);
    } catch (LexException exc) {
      logger.debug("", exc);
      // Same quoted retry as in getSqlCondition.
      return SimpleSqlTermParser.getSql("'" + selectValueAsString + "'", stp);
    }
  }

  @Override
  public String genVal(final Object value) {
    if (value == null) {
      return "null";
    }
    String val = value.toString();
    // Produces a Java string literal: quotes are backslash-escaped, then each newline ends the
    // literal and continues it with " + on the next line.
    val = Utilities.replaceCharWithString('"', val, "\\\"");
    val = Utilities.replaceCharWithString('\n', val, "\" +\n            \"");
    return "\"" + val + "\"";
  }

  @Override
  public MaskField createSelectField() {
    // allow multiple choice for TextField and TextAreaField
    Editor<?> selectEditor = getSelectEditor();
    // Only the overlayable text editors get a multiple-choice select field; other editors keep the
    // inherited one.
    if (!(selectEditor instanceof OverlayableTextEditor.Editor) && !(selectEditor instanceof OverlayableTextAreaEditor.Editor)) { return super.createSelectField(); }

    MaskField selectField = getSelectEditor().newDataField();
    selectField.setMultipleEdit(true);
    selectField.setSelectMode(true);
    return selectField;
  }

  protected final boolean isTextArea() {
    return isTextArea;
  }

  protected final int getLines() {
    return myLines;
  }

  protected final boolean isWrap() {
    return myWrap;
  }
}
