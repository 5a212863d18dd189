/*
 * Renders integers and also parses typed values. setParams chooses an IntegerList or IntegerBounds
 * parser from the XML start tag and keeps that element's contents. On the first String value,
 * parseValue passes those contents to the parser and then delegates every String to it.
 */
package xcnf.core.view.column.renderer;

import java.text.ParseException;

import xcnf.core.parser.XmlIn;
import xcnf.core.view.column.IntegerBounds;
import xcnf.core.view.column.IntegerList;
import xcnf.core.view.column.ValueParser;
import xcnf.core.view.table.DataModel;

public final class IntegerRenderer extends XcnfDefaultRenderer implements ValueParser {

  private String myParams;
  private ValueParser myValueParser;

  public IntegerRenderer() {}

  /** Copy constructor used by {@link #makeClone()}. */
  private IntegerRenderer(IntegerRenderer original) {
    super(original);
    this.myParams = original.myParams;
    // The copy shares the parser instance and any params not yet applied.
    this.myValueParser = original.myValueParser;
  }

  @Override
  public CellRenderer makeClone() {
    return new IntegerRenderer(this);
  }

  @Override
  public void setParams(String xmlParams) {
    XmlIn xml = new XmlIn(xmlParams);
    // If neither tag matches, nothing is set and parseValue returns input unchanged.
    if (xml.checkStartTag("list")) {
      myValueParser = new IntegerList();
      myParams = xml.readXmlContents("list");
    } else if (xml.checkStartTag("bounds")) {
      myValueParser = new IntegerBounds();
      myParams = xml.readXmlContents("bounds");
    }
  }

  @Override
  public Object parseValue(Object obj, DataModel model, int row, int column) throws ParseException {
    // Values that are not strings, or any value when no parser is set, are returned as given.
    if (obj instanceof String && myValueParser != null) {
      // parameters are passed to the parser lazily on first use
      if (myParams != null) {
        myValueParser.setParams(myParams);
        // Cleared so the parser receives its params only once per renderer.
        myParams = null;
      }
      obj = myValueParser.parseValue(obj, model, row, column);
    }
    return obj;
  }
}
