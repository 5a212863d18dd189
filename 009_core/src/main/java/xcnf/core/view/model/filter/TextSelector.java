/*
 * Matches rows by comparing their text with a wildcard template, which prepare translates once
 * into a whole-string regular expression. rowSelected(int) takes the text shown by a column's
 * renderer, or the raw cell value when the column has none, and can optionally try every present
 * column. Matching lowercases both pattern and text unless the selector is case-sensitive, and the
 * wildcard character follows the XCNFSettings wildcard setting.
 */
package xcnf.core.view.model.filter;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

public class TextSelector extends AbstractSelector {

  /**
   * These modes serve subclasses such as NumberSelector; TextSelector itself always matches by
   * pattern.
   */
  protected static final int TEXT = 0;
  protected static final int EQUAL = 1;
  protected static final int LESS = 2;
  protected static final int LESS_EQUAL = 3;
  protected static final int GREATER = 4;
  protected static final int GREATER_EQUAL = 5;
  protected Pattern pattern;
  /**
   * When set, a row passes if any column marked present matches, not just the filter's own column.
   */
  private boolean expandSelectionToAnyPresentColumn;
  private boolean caseSensetive;

  TextSelector() {

  }

  TextSelector(final ViewModel model, final int columnIndex) {
    this(model, columnIndex, false);
  }

  TextSelector(final ViewModel model, final int columnIndex, final boolean expandSelectionToAnyPresentColumn) {
    this(model, columnIndex, expandSelectionToAnyPresentColumn, false);
  }

  TextSelector(final ViewModel model, final int columnIndex, final boolean expandSelectionToAnyPresentColumn,
      final boolean caseSensetive) {
    super(model, columnIndex);
    this.expandSelectionToAnyPresentColumn = expandSelectionToAnyPresentColumn;
    this.caseSensetive = caseSensetive;
  }

  @Override
  public void prepare() {
    // A filter equal to the wildcard string alone leaves pattern null, which selects any non-null
    // value.
    if (((String) getVal()).equals(XCNFSettings.getInstance().getWildcardString())) {
      pattern = null;
    } else {
      final String tpl = translateTemplate((String) getVal());
      pattern = Pattern.compile(caseSensetive ? tpl : tpl.toLowerCase(), patternMatchFlags());
    }
  }

  /**
   * Subclasses may override this to change the regex flags; DOTALL lets a wildcard's .* also match
   * line terminators.
   */
  protected int patternMatchFlags() {
    return Pattern.DOTALL;
  }

  @Override
  public boolean rowSelected(final int row) {
    return expandSelectionToAnyPresentColumn ? Arrays.stream(getModel().getAllColumnDescs())
        .filter(colDesc -> colDesc.columnPresent).anyMatch(colDesc -> rowSelected(row, colDesc.columnIndex))
        : rowSelected(row, getColumnIndex());
  }

  private boolean rowSelected(final int row, final int column) {
    final CellRenderer tableCellRenderer = getModel().getColumnDesc(column).getRenderer();
    if (tableCellRenderer != null) {
      // Empty rendered text becomes null, so the all-values pattern does not select a cell that
      // renders empty.
      final String text = Strings.emptyToNull(tableCellRenderer.getText(getModel(), getModel().getValueAt(row, column), row, column));
      return rowSelected(text);
    }
    return rowSelected(getModel().getValueAt(row, column));
  }

  @Override
  public boolean rowSelected(final Object value) {
    if (pattern == null) {
      return value != null;
    } else {
      // Null becomes an empty string and newlines become spaces before matching, and matches()
      // needs the whole text to fit, so template ab does not match abc.
      final String resolvedValue = Objects.toString(value, "").replace('\n', ' ');
      return pattern.matcher(caseSensetive ? resolvedValue : resolvedValue.toLowerCase()).matches();
    }
  }

  /**
   * Translates a template with '%' as wildcard into a regular expression.
   */
  private static String translateTemplateForPercentWildcard(final String tpl) {
    final int length = tpl.length();
    final StringBuilder buf = new StringBuilder(length * 2);
    char currentChar;
    for (int i = 0; i < length; i++) {
      currentChar = tpl.charAt(i);
      switch (currentChar) {
      case ('('):
      case (')'):
      case ('$'):
      case ('*'):
      case ('+'):
      case ('-'):
      case ('.'):
      case ('?'):
      case ('['):
      case (']'):
      case ('{'):
      case ('|'):
      case ('}'):
      case ('^'):
      // Regex metacharacters, including '*', plus '_', '-' and ',' are escaped so they match
      // literally.
      case ('_'):
      case ('\\'):
      case (','):
        buf.append('\\').append(currentChar);
        break;
      case ('%'):
        // A doubled %% gives a literal %, and a single % gives .*; for example, 5%% matches only
        // 5%, and a%b matches axyzb.
        if (i + 1 < length && tpl.charAt(i + 1) == '%') {
          buf.append('%');
          i++;
        } else {
          buf.append(".*");
        }
        break;
      default:
        buf.append(currentChar);
        break;
      }
    }
    return buf.toString();
  }

  private static String translateTemplateForAsteriksWildcard(final String tpl) {
    final int length = tpl.length();
    final StringBuilder buf = new StringBuilder(length * 2);
    char currentChar;
    for (int i = 0; i < length; i++) {
      currentChar = tpl.charAt(i);
      switch (currentChar) {
      case ('('):
      case (')'):
      case ('$'):
      case ('+'):
      case ('-'):
      case ('.'):
      case ('?'):
      case ('['):
      case (']'):
      case ('{'):
      case ('|'):
      case ('}'):
      case ('^'):
      case ('_'):
      case ('\\'):
      case (','):
        buf.append('\\').append(currentChar);
        break;
      case ('*'):
        // A doubled ** becomes a literal asterisk, and a single * becomes .*; for example, a*b
        // matches axb, and 2**3 matches only 2*3.
        if (i + 1 < length && tpl.charAt(i + 1) == '*') {
          buf.append("\\*");
          i++;
        } else {
          buf.append(".*");
        }
        break;
      default:
        buf.append(currentChar);
        break;
      }
    }
    return buf.toString();
  }

  public static String translateTemplate(final String template) {
    switch (XCNFSettings.getInstance().getWildcard()) {
    case ASTERIKS:
      return translateTemplateForAsteriksWildcard(template);
    case PERCENT:
      return translateTemplateForPercentWildcard(template);
    }
    // Reached only if the wildcard setting is neither ASTERIKS nor PERCENT.
    throw new IncompatibleClassChangeError();
  }

  @Override
  protected TextSelector makeEmptyClone() {
    // The clone reuses the compiled pattern and both flags, so its rowSelected(Object) matches the
    // same way without a call to prepare.
    final TextSelector textSelector = new TextSelector();
    textSelector.pattern = pattern;
    textSelector.caseSensetive = caseSensetive;
    textSelector.expandSelectionToAnyPresentColumn = expandSelectionToAnyPresentColumn;
    return textSelector;
  }
}
