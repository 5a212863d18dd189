/*
 * Checkbox filter comparing two columns: parseParams reads both column names from entries 0 and 1
 * and the checked and enabled flags from entries 2 and 3, then addSelector appends both column
 * indexes and registers the selector.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;

/**
 * Checkbox comparing two columns.
 * 
 * @see CheckFilter
 *
 */
public final class EqualFilter extends CurrentDateFilter {
  private static final long serialVersionUID = 1L;

  public EqualFilter(String label) {
    super(label);
  }
  
  
  
  @Override
  public void parseParams(List<Object> params) {
    String checkStatus = (String)params.get(2);
    myIsChecked = "1".equals(checkStatus);
    String enabledStatus = (String)params.get(3);
    myEnabled = "1".equals(enabledStatus);
    myParams = params;
    initControl(myEnabled);
  }

  @Override
  protected AbstractSelector addSelector() {
    // append the indexes of both compared columns
    int colIndex = filterModel.findColumn((String)myParams.get(0));
    // E.g. ["a","b","1","0"] becomes ["a","b","1","0",idxA,idxB]; each call appends two more, and
    // a -1 index is appended unchanged.
    myParams.add(Integer.valueOf(colIndex));
    colIndex = filterModel.findColumn((String)myParams.get(1));
    myParams.add(Integer.valueOf(colIndex));
    return filterModel.addSelector(-1, 11, myParams);
  }
  
}
