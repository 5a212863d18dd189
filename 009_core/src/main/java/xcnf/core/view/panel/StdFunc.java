/*
 * Decides, for a view descriptor, whether each kind of view action is available and whether it
 * shows as a panel button or a menu entry. hasAction checks a descriptor setting, usually that it
 * is nonzero, together with the matching right. Actions that change data also need the view to be
 * editable. hasButton and hasMenu call hasAction first and return false at once when it fails.
 * Otherwise they pass the same setting to the ViewDescs location checks. The class keeps no state,
 * so calls may come in any order.
 */
package xcnf.core.view.panel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties;

/**
 * statical method to know available functions for the supplied view descriptor
 */
public final class StdFunc {
  /**
   * enumeration for action
   */
  public static enum ActionType {
    /**
     * Several constants share one descriptor setting: EXPORT and XLSX_EXPORT, the three layout
     * actions, UP and DOWN, and VALIDATE and VALIDATE_FULL.
     */
    CONFIG_TABLE,
    CONFIG_FILTER,
    CONFIG_MASK,
    CONFIG_SELECT,
    SELECT,
    EXPORT,
    SAVE_LAYOUT,
    SORT,
    EXPAND_REDUCE,
    INSERT,
    INSERT_COPY,
    DELETE,
    REFRESH,
    COPY,
    PASTE,
    SAVE,
    NEW_EXPORT,
    MULTIPLE_EDIT,
    HISTORY,
    COLUMNS_OPTIMAL,
    LOAD_LAYOUT,
    XLSX_EXPORT,
    EXPERT_DEFAULT,
    EXPERT_SIMPLE,
    EXPERT_STANDARD,
    EXPERT_EXPERT,
    CROSS_TABLE,
    IMPORT,
    UP,
    DOWN,
    OPEN,
    HELP,
    VALIDATE,
    VALIDATE_FULL,
    RENAME,
    CLOSE,
    CANCEL,
    DELETE_LAYOUT
  }

  /**
   * private constructor, the class has only static methods
   */
  private StdFunc() {}
  /**
   * has object an action for the specified type
   * @param pViewDesc   view descriptor
   * @param pType       type from ActionType
   * @return            <code>true</code> - identified action is available
   */
  public static boolean hasAction(ViewDesc pViewDesc, ActionType pType) {
    // Starts false, so CLOSE, NEW_EXPORT, CANCEL and any case that sets nothing report the action
    // as unavailable.
    boolean hasAct = false;
    switch (pType) {
      case CONFIG_TABLE:
        // A zero setting switches the action off. A nonzero value is later passed to the ViewDescs
        // location checks to place the button or menu entry.
        hasAct = pViewDesc.getConfigTable() != 0 && pViewDesc.hasCTableRight();
        break;
      case CONFIG_FILTER:
        hasAct = pViewDesc.getConfigFilter() != 0 && pViewDesc.hasCFilterRight();
        break;
      case CONFIG_MASK:
        hasAct = pViewDesc.isConfigMask() && pViewDesc.hasCMaskRight();
        break;
      case CONFIG_SELECT:
        hasAct = pViewDesc.isConfigSelect();
        break;
      case SELECT:
        hasAct = pViewDesc.getSelectButton() != 0 && pViewDesc.hasSelectRight();
        break;
      case EXPORT:
      // The XLSX export shares the export button setting and right, so both appear or vanish
      // together.
      case XLSX_EXPORT:
        hasAct = pViewDesc.getExportButton() != 0 && pViewDesc.hasExportRight();
        break;
      case SAVE_LAYOUT:
      case LOAD_LAYOUT:
      case DELETE_LAYOUT:
        // Loading and deleting a layout are allowed only where saving a layout is configured, and
        // all three need the layout right.
        hasAct = pViewDesc.getSaveLayout() != 0 && pViewDesc.hasLayoutRight();
        break;
      case SORT:
        hasAct = pViewDesc.getSortButton() != 0;
        break;
      case UP:
      case DOWN:
        // Moving rows changes data, so it needs the update right and an editable view on top of
        // the nonzero up/down setting.
        hasAct = pViewDesc.getUpDown() != 0 && pViewDesc.hasUpdateRight() && pViewDesc.isEditable();
        break;
      case EXPAND_REDUCE:
        hasAct = pViewDesc.isExpandReduce();
        break;
      case INSERT:
        hasAct = pViewDesc.getInsertButton() != 0 && pViewDesc.hasInsertRight() && pViewDesc.isEditable();
        break;
      case INSERT_COPY:
        hasAct = pViewDesc.getInsertCopy() != 0 && pViewDesc.hasInsertRight() && pViewDesc.isEditable();
        break;
      case DELETE:
        hasAct = pViewDesc.getDeleteButton() != 0 && pViewDesc.hasDeleteRight() && pViewDesc.isEditable();
        break;
      case REFRESH:
        hasAct = pViewDesc.getRefreshButton() != 0;
        break;
      case OPEN:
        // there is no right in the moment
        hasAct = true;
        break;
      case COPY:
        // there is no right in the moment
        hasAct = true;
        break;
      case PASTE:
        // Pasting is treated as inserting, so it needs the insert right rather than a right of its
        // own.
        hasAct = pViewDesc.getPasteButton() != 0 && pViewDesc.hasInsertRight() && pViewDesc.isEditable();
        break;
      case RENAME:
        // there is no right in the moment
        hasAct = true;
        break;
      case SAVE:
        // Saving is offered when the view is editable and the user holds at least one of the
        // update, insert or delete rights.
        hasAct = pViewDesc.isSaveAction() && (pViewDesc.hasUpdateRight() || pViewDesc.hasInsertRight() || pViewDesc.hasDeleteRight()) && pViewDesc.isEditable();
        break;
      case VALIDATE:
        // Availability depends only on a validator being set; VALIDATE_FULL below uses the same
        // test.
        hasAct = pViewDesc.getValidator() != null;
        break;
      case MULTIPLE_EDIT:
        // Even with the update right on an editable view, the DISABLE_MULTIPLE_EDIT property turns
        // this action off for that view.
        hasAct = pViewDesc.hasUpdateRight() && pViewDesc.isEditable() && !pViewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT);
        break;
      case HISTORY:
        // there is no right in the moment
        hasAct = true;
        break;
      case IMPORT:
        hasAct = pViewDesc.getImportButton() != 0 && pViewDesc.hasImportRight() && pViewDesc.isEditable();
        break;
      case COLUMNS_OPTIMAL:
        hasAct = pViewDesc.getColumnsOptimal() != 0;
        break;
      case EXPERT_DEFAULT:
        hasAct = hasExpertAction(pViewDesc, ExpertLevel.Level.DEFAULT);
        break;
      case EXPERT_SIMPLE:
        hasAct = hasExpertAction(pViewDesc, ExpertLevel.Level.SIMPLE);
        break;
      case EXPERT_STANDARD:
        hasAct = hasExpertAction(pViewDesc, ExpertLevel.Level.STANDARD);
        break;
      case EXPERT_EXPERT:
        hasAct = hasExpertAction(pViewDesc, ExpertLevel.Level.EXPERT);
        break;
      case CROSS_TABLE:
        // Besides a nonzero cross-table setting, either the view's PIVOT property or the global
        // cross-table flag from the XCNFSettings singleton must be on.
        hasAct = pViewDesc.getCrossTable() != 0 && (pViewDesc.hasProperty(ViewProperties.ViewPropertyKey.PIVOT) || XCNFSettings.getInstance().isCrossTable());
        break;
      case VALIDATE_FULL:
        hasAct = pViewDesc.getValidator() != null;
        break;
      case HELP:
        hasAct = pViewDesc.hasProperty(ViewProperties.ViewPropertyKey.HELP);
        break;
      case CLOSE:
        break;
      default:
        break;
    }
    return hasAct;
  }
  /**
   * has view descriptor an expert level action
   * @param pViewDesc     view descriptor to test for expert level action
   * @param pExpertLevel  expert level to test
   * @return              <code>true</code> - tested expert level is available
   */
  private static boolean hasExpertAction(ViewDesc pViewDesc, ExpertLevel.Level pExpertLevel) {
    // Tests one level's bit against the view's expert-level mask. For example, if a level's mask
    // were 2, a view value of 6 (binary 110) gives 6 & 2 = 2 and returns true, while a value of 4
    // gives 0 and returns false.
    return (pViewDesc.getMExpertLevel() & pExpertLevel.getBitMask()) != 0;
  }
  /**
   * has object a button for the specified type
   * @param pViewDesc   view descriptor
   * @param pType       type from ActionType
   * @return            <code>true</code> - identified button has a location
   */
  static boolean hasButton(ViewDesc pViewDesc, ActionType pType) {
    // A button can exist only for an available action, so an unavailable one skips the location
    // lookup.
    boolean hasButton = hasAction(pViewDesc, pType);
    if (!hasButton) {
      return hasButton;
    }
    switch (pType) {
      case CONFIG_TABLE:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getConfigTable());
        break;
      case CONFIG_FILTER:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getConfigFilter());
        break;
      case CONFIG_MASK:
        // Same flag that hasAction already required, so an available mask configuration always
        // gets a panel button.
        hasButton = pViewDesc.isConfigMask();
        break;
      case CONFIG_SELECT:
        hasButton = pViewDesc.isConfigSelect();
        break;
      case SELECT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getSelectButton());
        break;
      case EXPORT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getExportButton());
        break;
      case SAVE_LAYOUT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getSaveLayout());
        break;
      case SORT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getSortButton());
        break;
      case UP:
      case DOWN:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getUpDown());
        break;
      case EXPAND_REDUCE:
        hasButton = pViewDesc.isExpandReduce();
        break;
      case INSERT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getInsertButton());
        break;
      case INSERT_COPY:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getInsertCopy());
        break;
      case DELETE:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getDeleteButton());
        break;
      case REFRESH:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getRefreshButton());
        break;
      case PASTE:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getPasteButton());
        break;
      case SAVE:
        // Placement reads the save button setting, while availability came from the separate
        // save-action flag.
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getSaveButton());
        break;
      case IMPORT:
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getImportButton());
        break;
      case COPY:
        // COPY is always available, so only this location setting decides whether it gets a panel
        // button.
        hasButton = ViewDescs.isPanelButtonLocation(pViewDesc.getCopyButton());
        break;
      // This also covers XLSX_EXPORT, LOAD_LAYOUT and DELETE_LAYOUT, even though they share their
      // settings with EXPORT and SAVE_LAYOUT.
      default:
        // the remaining actions have no panel button
        hasButton = false;
        break;
    }
    return hasButton;
  }
  /**
   * has object a menu location for the specified type
   * @param pViewDesc   view descriptor
   * @param pType       type from ActionType
   * @return            <code>true</code> - identified button has a location
   */
  public static boolean hasMenu(ViewDesc pViewDesc, ActionType pType) {
    // Same order as hasButton: availability first, then the menu location of the same setting.
    boolean hasMenu = hasAction(pViewDesc, pType);
    if (!hasMenu) {
      return hasMenu;
    }
    // the remaining actions are always in the menu
    switch (pType) {
      case CONFIG_TABLE:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getConfigTable());
        break;
      case CONFIG_FILTER:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getConfigFilter());
        break;
      case CONFIG_SELECT:
        hasMenu = pViewDesc.isConfigSelect();
        break;
      case CONFIG_MASK:
        hasMenu = pViewDesc.isConfigMask();
        break;
      case SELECT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getSelectButton());
        break;
      case EXPORT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getExportButton());
        break;
      case SAVE_LAYOUT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getSaveLayout());
        break;
      case SORT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getSortButton());
        break;
      case UP:
      case DOWN:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getUpDown());
        break;
      case EXPAND_REDUCE:
        hasMenu = pViewDesc.isExpandReduce();
        break;
      case INSERT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getInsertButton());
        break;
      case INSERT_COPY:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getInsertCopy());
        break;
      case DELETE:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getDeleteButton());
        break;
      case REFRESH:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getRefreshButton());
        break;
      case PASTE:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getPasteButton());
        break;
      case SAVE:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getSaveButton());
        break;
      case IMPORT:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getImportButton());
        break;
      case COPY:
        hasMenu = ViewDescs.isMenuButtonLocation(pViewDesc.getCopyButton());
        break;
      case LOAD_LAYOUT:
      case XLSX_EXPORT:
      case HISTORY:
      case RENAME:
      case OPEN:
      case COLUMNS_OPTIMAL:
      case EXPERT_DEFAULT:
      case EXPERT_SIMPLE:
      case EXPERT_STANDARD:
      case EXPERT_EXPERT:
      case CROSS_TABLE:
      case HELP:
      case VALIDATE_FULL:
      case VALIDATE:
      case NEW_EXPORT:
      case CLOSE:
      case CANCEL:
      case DELETE_LAYOUT:
      case MULTIPLE_EDIT:
        // These cases keep the true from hasAction, so availability alone puts them in the menu.
        // NEW_EXPORT, CLOSE and CANCEL never get here, because hasAction returns false for them.
        break;
    }
    return hasMenu;
  }
}
