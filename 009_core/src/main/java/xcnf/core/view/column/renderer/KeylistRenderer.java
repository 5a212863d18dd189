/*
 * Turns cell values into keylist descriptions. Rendering first reloads the keylist if it asks for
 * it. In select models, a parenthesised string is shown in red as an "or" list, and a keylist
 * configuration error is shown as the cell text. After that, null, space-separated key strings,
 * sets of keys and single keys are each mapped to descriptions. The keylist comes from setParams
 * by name through the view context, from init, or from the copied original. Subclasses change the
 * key type through getKey.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.SelectModel;
import xcnf.core.view.select.StructSelectModel;
import xcnf.core.view.table.DataModel;

@SuppressWarnings("unchecked")
public class KeylistRenderer<K, V> extends XcnfDefaultRenderer {

  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Must be set before rendering; isInit reports whether it is.
   */
  protected Keylist<K, V> keylist;

  public KeylistRenderer() {}

  public KeylistRenderer(ViewContext context) {
    super(context);
  }

  protected KeylistRenderer(KeylistRenderer<K, V> original) {
    super(original);
    this.keylist = original.keylist;
  }

  @Override
  public CellRenderer makeClone() {
    return new KeylistRenderer<>(this);
  }

  public boolean isInit() {
    return keylist != null;
  }

  @Override
  public void setParams(String keyListName) {
    if (Strings.isNullOrEmpty(keyListName))
      throw new IllegalArgumentException("argument keylistName must not be null or empty");
    // The name is resolved against this renderer's view context.
    this.keylist = ViewContexts.getKeylist(getViewContext(),  keyListName);
  }

  public void init(Keylist<K, V> keyList) {
    this.keylist = keyList;
  }

  private static boolean isSelectModel(DataModel table) {
    return table instanceof SelectModel || table instanceof StructSelectModel;
  }

  @Override
  public Component getModelCellRendererComponent(
      DataModel table,
      Object value,
      int row,
      int column) {

    // Keylist neu laden
    if (keylist.mustReload()) {
      // A failed reload is rethrown unchecked, which aborts rendering of the cell.
      try {
        keylist.reload();
      } catch (Exception exc) {
        throw new IllegalStateException(exc);
      }
    }

    if (value instanceof String) {
      String str = (String) value;
      // Only in select models does a leading "(" mean a multi-key expression; the label is
      // coloured red for it.
      if (str.startsWith("(") && isSelectModel(table)) {
        getLabel().setForeground(Color.RED);
        setText(parseMultiple(str));
        return getLabel();
      }
    }

    // Konfigurationsfehler der Keylist als Text anzeigen
    try {
      // Called only to bring out a NoSuchElementException, whose message then becomes the cell
      // text.
      keylist.getModel();
    } catch (NoSuchElementException keylistConfigurationError) {
      Loggers.logIgnoredThrowable(logger, keylistConfigurationError);
      setText(keylistConfigurationError.getMessage());
      return getLabel();
    }

    String valStr;
    if (value == null) {
      valStr = "";
    } else if (value instanceof String) {
      valStr = parseStringValue((String) value);
    } else if (value instanceof Set<?>) {
      // Each key in the set becomes its description, a missing one becomes "null", and the results
      // are joined with "|": for example {1, 2} becomes "A|B". The order follows the set's
      // iteration.
      valStr =
          ((Set<K>) value)
              .stream()
                  .map(keylist::getValue)
                  .map(Objects::toString)
                  .collect(Collectors.joining("|"));
    } else {
      Object keyValue = keylist.getValue(value);
      // Keys without a description get a marker prefix instead of an empty cell.
      valStr = keyValue == null ? invalidKeyMessageFor(value) : keyValue.toString();
    }
    setText(valStr);
    return getLabel();
  }

  private String invalidKeyMessageFor(Object value) {
    // "Schlüssel: " is used when the keylist has a row for the key (getRow not -1), otherwise
    // "ungültig: ".
    return (keylist.getRow(value) != -1 ? "Schlüssel: " : "ungültig: ") + value;
  }

  /**
   * Tokens alternate between a key and a separator copied with spaces around it. With 1→"Red" and
   * 2→"Dark blue", "1 and 2" gives "Red and 'Dark blue'". Descriptions containing a space are
   * quoted, and a key with no description is left out while its separator stays.
   */
  private String parseStringValue(String valueString) {
    String valStr = "";
    StringBuilder buf = new StringBuilder();
    for (StringTokenizer st = new StringTokenizer(valueString); st.hasMoreTokens(); ) {
      String TOKEN = st.nextToken();
      // A token that getKey cannot parse throws out of rendering; nothing here catches it.
      K key = getKey(TOKEN);
      Object descr = keylist.getValue(key);
      if (descr != null) {
        String descrstr = descr.toString();
        if (descrstr.indexOf(' ') != -1) {
          buf.append('\'').append(descrstr).append('\'');
        } else {
          buf.append(descrstr);
        }
      }
      if (st.hasMoreTokens()) {
        buf.append(' ').append(st.nextToken()).append(' ');
      }
      valStr = buf.toString();
    }
    return valStr;
  }

  protected String parseMultiple(String value) {
    // Accepts only the sequence: a type-12 symbol, type-4 key symbols separated by type-16
    // symbols, then a type-13 symbol. Any other sequence returns null.
    Stream stream = new Stream("");
    stream.parse(value);

    Symbol sym = stream.nextSymbol();
    if (sym.getType() != 12) return null;

    ViewModel model = keylist.getBaseModel();
    // The key column's descriptor decides whether keys are converted to Long or Integer or kept as
    // strings, so lookups match the keylist's key type.
    AbstractColumnDesc colKey = model.getColumnDesc(keylist.getKeyIndex());

    boolean first = true;
    StringBuilder res = new StringBuilder();

    do {
      sym = stream.nextSymbol();
      // A symbol that is not type 4 ends the loop early; the closing check below then decides the
      // result.
      if (sym.getType() != 4) break;

      // Schlüssel passend zum Spaltentyp
      Object key;
      if (colKey instanceof ColumnDescLong) {
        key = Long.valueOf(sym.getValue());
      } else if (colKey instanceof ColumnDescInteger) {
        key = Integer.valueOf(sym.getValue());
      } else {
        key = sym.getValue();
      }

      // Beschreibung
      Object descr = keylist.getValue(key);
      // Descriptions are joined with " or " and quoted when they contain a space, for example "Red
      // or 'Dark blue'".
      if (first) first = false;
      else res.append(" or ");
      // A key without a description shows as "null".
      if (descr != null && descr.toString().indexOf(' ') != -1)
        res.append('\'').append(descr).append('\'');
      else
        res.append(descr);

      sym = stream.nextSymbol();
    } while (sym.getType() == 16);

    if (sym.getType() != 13) return null;

    return res.toString();
  }

  protected K getKey(String TOKEN) {
    // Default key type is Integer through an unchecked cast; subclasses with other key types
    // override this.
    return (K) Integer.valueOf(TOKEN);
  }
}
