package xcnf.core.view.column.editor;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

///////////////////////////////////////////////////////////////////////////////
///
///           /// xcnf.core.view.column.editor.KeylistChoiceModel ///
///
///////////////////////////////////////////////////////////////////////////////

/**
 * The KeylistChoiceModel is used for the KeylistChoiceDialog.
 * It extends the SimpleViewModel by a boolean column named "SEL", which
 * indicates the user selection on the keys and values of the keylist.
 */
public final class KeylistChoiceModel
  extends SimpleViewModel
{
  private static final long serialVersionUID = 1L;

  /** Index of column "select" in the KeylistChoiceModel. */
  static final int SEL = 0;
  /** Index of column "key" in the KeylistChoiceModel. */
  static final int KEY = 1;
  /** Index of column "value" in the KeylistChoiceModel. */
  static final int VALUE = 2;


  /** The keylist on which the column filter is based. */
  private Keylist keylist;
  /** The keylist's base model. */
  private ViewModel keylistViewModel;
  /** The data column index of the KEY column. */
  private int keyIndex;
  /** The data column index of the VALUE column. */
  private int valueIndex;
  /** A cache for the "selected" column. */
  private Object[] mySel;


  //-------------------------------------------------------------------------
  // KEYLISTCHOICE MODEL
  //-------------------------------------------------------------------------

  public KeylistChoiceModel(ViewContext VC)
  {
    super(VC);
  }//________________________________________________________________________


  void setKeylist(Keylist keylist)
  {
    this.keylist = keylist;

    // Rows are read live from the keylist base model; only the SEL column is held here.
    keylistViewModel = keylist.getBaseModel();
    keyIndex = keylist.getKeyIndex();
    valueIndex = keylist.getValueIndex();

    AbstractColumnDesc[] colDescs = new AbstractColumnDesc[3];

    colDescs[SEL] = new ColumnDescBoolean();
    colDescs[SEL].columnName = "SEL";
    colDescs[SEL].columnLabel = "Auswahl";
    colDescs[SEL].maskLabel = "ausgewählt";
    colDescs[SEL].editable = 2;
    colDescs[SEL].columnPosition = SEL;
    colDescs[SEL].columnIndex = SEL;
    colDescs[SEL].initParams = "false";
    colDescs[SEL].editorType = BooleanEditor.class.getName();

    colDescs[KEY] = keylistViewModel.getColumnDesc(keyIndex).makeClone();
    colDescs[KEY].columnName = "KEY";
    colDescs[KEY].columnLabel = colDescs[KEY].columnName;
    colDescs[KEY].maskLabel = colDescs[KEY].columnName;
    colDescs[KEY].columnIndex = KEY;

    colDescs[VALUE] = keylistViewModel.getColumnDesc(valueIndex).makeClone();
    // The name SYMBOL is required by the column layout and the distinct filter of the dialog.
    colDescs[VALUE].columnName = "SYMBOL"; // Für Distinct Filter
    colDescs[VALUE].columnLabel = "Schlüssel";
    colDescs[VALUE].maskLabel = "Symbol";
    colDescs[VALUE].columnIndex = VALUE;

    setColumnDesc(getViewContext(),colDescs);

    init(0);

    // Row count is fixed here; rows added to the keylist later are not shown. Before this call
    // getRowCount fails.
    mySel = new Object[keylistViewModel.getRowCount()];
    setKeys(new int[]{KEY});
  }//________________________________________________________________________


  public Keylist getKeylist()
  {
    return keylist;
  }//________________________________________________________________________


  @Override
  public int getRowCount()
  {
    return mySel.length;
  }//________________________________________________________________________


  @Override
  public boolean isCellEditable(int rowIndex,int columnIndex)
  {
    boolean editable = false;
    switch (columnIndex) {
      case SEL:
        editable = true;
        break;

      case KEY:
      case VALUE:
        editable = false;
        break;
    }
    return editable;
  }//________________________________________________________________________


  @Override
  public Object getValueAt(int rowIndex,int columnIndex)
  {
    Object value = null;
    switch (columnIndex) {
      case SEL:
        value = mySel[rowIndex];
        break;

      case KEY:
        value = keylistViewModel.getValueAt(rowIndex,keyIndex);
        break;

      case VALUE:
        value = keylistViewModel.getValueAt(rowIndex,valueIndex);
        break;
    }
    return value;
  }//________________________________________________________________________


  @Override
  public void setValueAt(Object value, int rowIndex,int columnIndex)
  {
    if (columnIndex == SEL) {
      mySel[rowIndex] = value;
    }
  }//________________________________________________________________________


  /**
   * Load and prepare the key values.
   *
   * @param value The value to load the keys from. Might be null.
   */
  private static List<String> loadKeysFromValue(String value)
  {
    List<String> keys = new ArrayList<>();
    if (value == null)
      return keys;

    // A leading quote means a list of quoted strings separated by "or"; anything else is treated
    // as bare tokens.
    if ((value.length() > 0) && (value.charAt(0) == '\'')) {
      Stream stream = new Stream("");
      stream.parse(value);
      Symbol s = stream.nextSymbol();

      // Symbol type 5 is taken as a quoted string whose outer quotes are cut off.
      while (s.getType() == 5) {
        String str = s.getValue();
        str = str.substring(1,str.length() - 1); // skip quotes
        keys.add(str);
        s = stream.nextSymbol();
        // If the token after a string is of type 38 it is reused as the next string; otherwise it
        // is skipped as a separator.
        if (s.getType() == 38) {
          continue;
        }
        s = stream.nextSymbol();
      }
    }else {
      StringTokenizer tokens = new StringTokenizer(value);
      // load keys, every second token is skipped as separator
      if (tokens.hasMoreTokens()) {
        keys.add(tokens.nextToken());
        while (tokens.hasMoreTokens()) {
          tokens.nextToken();
          keys.add(tokens.nextToken());
        }
      }
    }

    return keys;
  }//____________________________________________________________________________


  /**
   * Checks all keys from the given value.
   *
   * @param value A string representation of the selected values in a ValueList
   * structure.
   */
  final void loadFromString(String value,boolean distinct)
  {
    if (distinct) {
      loadFromStringDistinct(value);
      return;
    }

    List<String> keys =
      loadKeysFromValue(value);
    boolean isDoubleKey = getColumnDesc(KEY) instanceof ColumnDescDouble;
    int size = keys.size(); // size of buffer used
    String nextValue;
    int row,rows = getRowCount();
    for (row = 0; row < rows; row++) {
      Object keylistValue = Objects.requireNonNull(getValueAt(row,KEY),"keylist key value must not be null");
      if (isDoubleKey) {
        // Double keys are compared as whole numbers, e.g. 3.0 matches "3".
        keylistValue =
          Long.valueOf(((Number)keylistValue).longValue());
      }
      int found = -1;
      for (int k = 0; k < size; k++) {
        nextValue = keys.get(k);
        if (nextValue.equals(Objects.toString(keylistValue))) {
          found = k;
          break;
        }
      }

      if (found != -1) {
        setValueAt(Boolean.TRUE,row,SEL);
        // Each matched key is used up, so a key listed twice in the value selects at most two rows
        // with that key.
        keys.remove(found);
        size--;
      }else {
        setValueAt(Boolean.FALSE,row,SEL);
      }
    }
  }//____________________________________________________________________________


  private void loadFromStringDistinct(String value)
  {
    resetAll();

    if (value == null) {
      return;
    }

    // Every word other than "or" must be an integer key; anything else throws
    // NumberFormatException.
    for (String s:Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(value)) {
      if ("or".equals(s)) {
        continue;
      }

      Integer key = Integer.valueOf(s);
      Object symbol = keylist.getValue(key);
      if (symbol == null) {
        symbol = "";
      }

      int rows = getRowCount();
      for (int i = 0; i < rows; i++) {
        Object keyValue = getValueAt(i,KEY);
        Object symValue = keylist.getValue(keyValue);
        symValue = Objects.requireNonNullElse(symValue,"");

        // Only the first row with the same symbol is selected; keys with no symbol all match the
        // empty string.
        if (symbol.equals(symValue)) {
          setValueAt(Boolean.TRUE,i,SEL);
          break;
        }
      }
    }
  }//____________________________________________________________________________


  private void resetAll()
  {
    int rows = getRowCount();
    for (int i = 0; i < rows; i++) {
      setValueAt(Boolean.FALSE,i,SEL);
    }
  }//____________________________________________________________________________


  /**
   * Returns a String representation of all values checked in the KeylistChoiceModel.
   *
   * @return A String representation of all check-marked values of the KeylistChoiceModel
   * delimited by " or " as a CnfList of KEY attributes.
   */
  final String storeToString()
  {
    StringBuilder buf = new StringBuilder();

    Object key;
    boolean first = true;
    Boolean sel;
    int rows = getRowCount();

    for (int i = 0; i < rows; i++) {
      sel = (Boolean)getValueAt(i,SEL);
      // Unset (null) SEL cells count as not selected.
      if ((sel != null) && sel) {

        if (first) {
          first = false;
        }else {
          buf.append(" or ");
        }

        key = getValueAt(i,KEY);
        // Double keys are written as integers; string keys are quoted so loadKeysFromValue parses
        // them as quoted strings.
        if (key instanceof Double) {
          key = ((Number) key).intValue();
        } else if (key instanceof String) {
          key = "'" + key + "'";
        }
        buf.append(key);
      }
    }

    return buf.toString();
  }//____________________________________________________________________________


  /**
   * Returns the ViewDesc.
   *
   * @overrides
   */
  @Override
  public ViewDesc getViewDesc()
  {
    if( myViewDesc == null ){
      // Built lazily on first request and reused afterwards.
      myViewDesc = ViewDesc.builder().tabbedPane(false).detailType(1).build();
      myViewDesc.setEditable(true);
      myViewDesc.setColumnDescs(myColumnDescs);
    }
    return myViewDesc;
  }//__________________________________________________________________________

}//class KeylistChoiceModel
