package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javax.swing.Action;

import xcnf.core.view.model.ViewModel;

/**
 * Abhängig von den Daten des Management-Elementes werden die Buttons gesetzt/verarbeitet.
 */
public final class ActionHandler {

  /**
   * Lock flags for add(); most are single bits and are combined with OR. A lock of 0 matches any
   * state.
   */
  public final static int  UNRESTRICTED        =   0;
  public final static int  FILLED              =   1;
  public final static int  EMPTY               =   2;
  public final static int  SELECTED            =   4;
  public final static int  UNSELECTED          =   8;
  public final static int  SAVED               =  16;
  public final static int  MODIFIED            =  32;
  public final static int  MSELECTED           =  64;
  /**
   * 132 is 128|4 and 260 is 256|4, so both contain SELECTED; isApplicable treats these two values
   * specially and tests them for any shared bit, not for all bits.
   */
  public final static int  NEW_SELECTED        = 132;
  public final static int  OLD_SELECTED        = 260;
  public final static int  SCROLLABLE          = 512;
  public final static int  NOT_MSELECTED       =1024;

  public final static int  MORE_THAN_ONE_SELECTED  = 2048;

  public static enum Access { UNRESTRICTED, EDITABLE, INSERTABLE, EXPORTABLE, IMPORTABLE, ADMIN, PRIVILEGED }

  //===================================================================================================================
  //== Instanzdaten
  //===================================================================================================================

  /** auf das Konfigurationsobjekt. */
  final ViewPanel viewPanel;

  /** Kombination aus Flags. */
  private int key;

  private final List <ActionInfo> actions = new ArrayList <> ();

  /** Selektionsart. */
  private int type = -1;

  /** Ist der ausgewählte Datensatz neu? */
  private boolean novel;

  /**
   * Konstruktor.
   * @param vp  View-Panel.
   */
  ActionHandler (ViewPanel vp) {
    viewPanel = vp;
  }
  final int getKey () {
    return key;
  }
  final int getType () {
    return type;
  }
  final boolean isNew () {
    return novel;
  }
  //===================================================================================================================
  //== Registriert Buttons/Actions mit 'locks'
  //===================================================================================================================

  /**
   * Registriere JMenu/JMenuItem/JButton mit entsprechenden 'locks'.
   * @param a           Objekt.
   * @param flags       'locks'.
   */
  public void add (final Action a, final int flags) {
    add (a, flags, Access.UNRESTRICTED);
  }
  public void add (final Action a, Access access) {
    add (a, UNRESTRICTED, access);
  }
  public void add (final Action a, int locks, Access access) {
    // A type of -1 has all bits set, so the action matches any selection type.
    add (a, locks, access, -1);
  }
  /**
   * Registriere JMenu/JMenuItem/JButton mit entsprechenden 'locks'.
   * @param a           Objekt.
   * @param locks       'locks bei denen das Objekt gelockt wird'.
   * @param type        der entsprechende Typ der Selektion.
   */
  void add (final Action a, final int locks, final Access access, final int type) {
    add (a, locks, access, (model, rows) -> true, type);
  }
  public void add (final Action a, final int locks, final Access access, final BiPredicate <ViewModel, int[]> accessCheck) {
    add (a, locks, access, accessCheck, -1);
  }
  public void add (final Action a, final BiPredicate <ViewModel, int[]> accessCheck) {
    add (a, 0, accessCheck);
  }
  public void add (final Action a, final int locks, final BiPredicate <ViewModel, int[]> accessCheck) {
    add (a, locks, Access.UNRESTRICTED, accessCheck);
  }
  void add (final Action a, final int locks, final Access access, final BiPredicate <ViewModel, int[]> accessCheck, final int type) {
    actions.add (new ActionInfo (a, locks, access, accessCheck, type));
  }

  /**
   * FILLED and EMPTY are always kept mutually exclusive.
   */
  void setFilled (int recordCount) {
    if (recordCount > 0) {
      key |=  FILLED;
      key &= ~EMPTY;
    } else {
      key &= ~FILLED;
      key |=  EMPTY;
    }
    update ();
  }

  /**
   * Setze Status für den ausgewählten Datensatz.
   * @param isSelected  Ist er selektiert?
   * @param type        Selektionsart.
   * @param novel       Ist es ein neuer Datensatz?
   */
  public void setSelected (boolean isSelected, int type, boolean novel) {
    this.type = type;
    setSelected (isSelected,novel);
  }

  /**
   * Setze Status für den ausgewählten Datensatz.
   * @param isSelected  Ist er selektiert?
   * @param novel <code>true</code>, wenn ein neuer Datensatz. <code>false</code>, wenn in der Datenbank gespeichert.
   */
  void setSelected (boolean isSelected, boolean novel) {
    // Nur EIN Element selektiert.
    if (isSelected) {
      // A single selection also sets MSELECTED and NOT_MSELECTED, so actions locked on either of
      // them stay enabled for one selected row.
      key |=  MSELECTED;
      key |=  SELECTED;
      key |=  NOT_MSELECTED;
      key &= ~UNSELECTED;
    } else {
      // Without a selection, NOT_MSELECTED stays set, so it only means that multiple rows are not
      // selected.
      key &= ~MSELECTED;
      key &= ~SELECTED;
      key |=  UNSELECTED;
      key |=  NOT_MSELECTED;
    }
    // MORE_THAN_ONE_SELECTED is cleared whenever a single or empty selection is reported.
    key &= ~MORE_THAN_ONE_SELECTED;
    this.novel = novel;
    update ();
  }

  /**
   * Mehr als ein Element selektiert.
   */
  void setMSelected () {
    // With several rows, SELECTED and UNSELECTED are both cleared, so single-row actions are
    // disabled.
    key |=  MSELECTED;
    key &= ~SELECTED;
    key &= ~UNSELECTED;
    key &= ~NOT_MSELECTED;
    key |=  MORE_THAN_ONE_SELECTED;
    update ();
  }
  void setSaved (boolean saved) {
    if (saved) {
      key |=  SAVED;
      key &= ~MODIFIED;
    } else {
      key &= ~SAVED;
      key |=  MODIFIED;
    }
    update ();
  }
  void setScrollable (boolean scrollable) {
    if (scrollable) {
      key |=  SCROLLABLE;
    } else {
      key &= ~SCROLLABLE;
    }
    update ();
  }

  private void update () {
    // Every registered action is re-evaluated on each flag change before the panel refreshes its
    // buttons.
    actions.forEach (ActionInfo::updateActionEnabledState);
    viewPanel.updateButtonAndActionStatus();
  }

  /**
   * Eine Status-Änderung wird immer innerhalb eines ViewPanel erkannt und führt
   * update() aus.
   */
  private final class ActionInfo {

    private final Action action;
    private final int lock;
    private final Access access;
    private final int type;
    private final BiPredicate <ViewModel, int[]> accessCheck;

    // Sind locks und Selektionstyp gesetzt, wird die Aktion aktiviert.
    ActionInfo (Action action, int lock, Access access, BiPredicate <ViewModel, int[]> accessCheck, int type) {
      this.action = action;
      this.lock = lock;
      this.access = access;
      this.type = type;
      this.accessCheck = accessCheck;
    }

    void updateActionEnabledState () {
      // All three checks must pass; the access check gets the model and the selected model rows.
      action.setEnabled(isApplicable() // Passen die UI-Element zu den aktuellen Einstellungen.
                        && isAccessGranted()
                        && accessCheck.test(viewPanel.getViewModel(), ViewPanels.selectedModelRowsOf(viewPanel)));
    }

    private boolean isApplicable() {
      return switch (lock) {
        // For NEW_SELECTED, any shared bit with the key (e.g. SELECTED, 4) is enough, and the
        // selected record must be new.
        case NEW_SELECTED -> (key & lock) != 0 && (getType() & type) != 0 && isNew();
        case OLD_SELECTED -> (key & lock) != 0 && (getType() & type) != 0 && !isNew();
        // All lock bits must be set in the key; e.g. lock 5 (FILLED|SELECTED) needs both bits. The
        // action type and the current type must share a bit.
        default -> (key & lock) == lock && (getType() & type) != 0;
      };
    }

    private boolean isAccessGranted() {
      return switch (access) {
        case UNRESTRICTED -> true;
        case EDITABLE -> viewPanel.getViewDesc().isEditable();
        case INSERTABLE -> viewPanel.getViewModel().canInsert(true);
        case EXPORTABLE -> viewPanel.getViewDesc().hasExportRight();
        case IMPORTABLE -> viewPanel.getViewDesc().hasImportRight();
        case ADMIN -> viewPanel.getViewDesc().hasAdminRight();
        case PRIVILEGED -> viewPanel.getViewDesc().hasPrivilegedRight();
        default -> false;
      };
    }
  }
}
