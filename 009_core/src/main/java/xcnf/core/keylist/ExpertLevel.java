/*
 * Fixed keylist of four expert levels, each defined by the Level enum with a single-bit mask, a
 * label and a StdFunc action type. The table rows use each level's mask as key and its label as
 * value, plus a sorting column.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.panel.StdFunc;

public final class ExpertLevel extends BuildinKeylist<Integer, String> {
  
  public enum Level {
    DEFAULT(1, "Default", StdFunc.ActionType.EXPERT_DEFAULT),
    SIMPLE(2, "Simple", StdFunc.ActionType.EXPERT_SIMPLE),
    STANDARD(4, "Standard", StdFunc.ActionType.EXPERT_STANDARD),
    EXPERT(8, "Expert", StdFunc.ActionType.EXPERT_EXPERT);
    
    private final int bitMask;
    
    private final StdFunc.ActionType actionType;
    
    private final String label;
    
    Level(int bitMask, String label, StdFunc.ActionType actionType) {
      this.bitMask = bitMask;
      this.label = label;
      this.actionType = actionType;
    }
    
    public int getBitMask() {
      return bitMask;
    }
    
    public String getLabel() {
      return label;
    }
    
    public StdFunc.ActionType getActionType() {
      return actionType;
    }
    
    /**
     * Matches only exact masks: forBitMask(4) gives STANDARD, while a combined mask such as 6, or
     * 0, gives null.
     */
    public static Level forBitMask(int bitMask) {
      for (Level level : values()) {
        if (level.getBitMask() == bitMask) {
          return level;
        }
      }
      return null;
    }
  }
  
  /**
   * The third cell fills the SORTIERUNG column, giving an order from 0 to 3 that does not depend
   * on the mask values.
   */
  private static final Object[][] DATA = {
      { Level.DEFAULT.getBitMask(), Level.DEFAULT.getLabel(), 0},
      { Level.SIMPLE.getBitMask(), Level.SIMPLE.getLabel(), 1},
      { Level.STANDARD.getBitMask(), Level.STANDARD.getLabel(), 2},
      { Level.EXPERT.getBitMask(), Level.EXPERT.getLabel(), 3}};

  ExpertLevel(String name) {
    // newCDs adds the third integer column so load reads all three cells of each row.
    super(name, DATA.clone(), newCDs());
  }

  private static final AbstractColumnDesc[] newCDs() {
    return new AbstractColumnDesc[] {
        new ColumnDescInteger("KEY"),
        new ColumnDescString("VALUE"),
        new ColumnDescInteger("SORTIERUNG")};
  }


}
