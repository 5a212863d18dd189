/*
 * Modal dialog in which the user ticks keys of a Keylist in a table and which returns the ticked
 * keys as a string. init must run first: it either reuses a given ViewPanel whose base model is a
 * KeylistChoiceModel, or builds a KeylistChoiceModel wrapped in a SimpleFilterModel and generates
 * a panel for it. It then sizes the panel from the row count and adds the OK/Cancel panel. Callers
 * then preset a value with loadFromValue, show the dialog (which blocks while it is modal), and
 * afterwards read isCancelled and storeToValue. While the dialog is shown it is pushed onto
 * EditorControl as a listener, and it is popped again when the dialog is hidden.
 */
package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.Labels;
import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

///////////////////////////////////////////////////////////////////////////////
///
///           /// xcnf.core.view.column.editor.KeylistChoiceDialog ///
///
///////////////////////////////////////////////////////////////////////////////

/**
 * The KeylistChoiceDialog implements the dialog of the KeylistChoiceEditor
 * and the KeylistChoiceEditorComponent.
 */
public final class KeylistChoiceDialog
  extends JDialog
  implements EditorListener
{
  private static final long serialVersionUID = 1L;

  private ViewPanel myViewPanel;
  private KeylistChoiceModel myChoiceModel;
  /**
   * Fixed at construction; loadFromValue passes it to the model, which then matches the given keys
   * by their symbol rather than by key equality.
   */
  private final boolean myDistinct;
  /**
   * Set by selectDistinct; deselectDistinct removes this same instance, so it only has an effect
   * after selectDistinct has run.
   */
  private AbstractSelector myDistinctSelector;


  private XJButton myOkButton;
  private Component myField;
  /**
   * Set to true each time the dialog is shown; only a click on the OK button sets it to false, so
   * closing the window any other way counts as a cancel.
   */
  private boolean myCancelled; // false


  /////////////////
  ///           ///
  ///  LIFECYCLE  ///
  ///           ///
  /////////////////


  /**
   * Creates a new KeylistChoiceDialog.
   * The new dialog remains invisible until setVisible(true) was called.
   *
   * @param owner The parent frame for the new dialog, i.e., the frame
   *      preferring to become blocked while the dialog is showing. Might be NULL.
   */
  public KeylistChoiceDialog(Frame owner, boolean distinct)
  {
    // The dialog is modal, so super.setVisible(true) in setVisible does not return until the
    // dialog is hidden again.
    super(owner,true);
    myDistinct = distinct;
  }//__________________________________________________________________________


  /**
   * Initializes the KeylistChoiceDialog.
   *
   * @param field The GUI field to edit possibly including other components.
   */
  public void init
  (
    ViewContext ctx,
    final Keylist keylist,
    ViewPanel vp,
    JComponent field
  )
  {
    // Stored first because both the view modifier below and the size computation read its width;
    // the field must not be null.
    myField = field;
    ViewPanel viewPanel;

    // A supplied panel is reused as it is; its base model must be a KeylistChoiceModel, or the
    // cast throws ClassCastException. The table tweaks and the Enter key listener are only
    // installed on a panel built here.
    if (vp != null) {
      viewPanel = vp;
      myChoiceModel = (KeylistChoiceModel)viewPanel.getViewModel().getBaseModel();
    }else {
      myChoiceModel = new KeylistChoiceModel(ctx);
      myChoiceModel.setKeylist(keylist);

      SimpleFilterModel fm = new SimpleFilterModel(myChoiceModel);

      ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(ctx);
      // The modifier shapes the generated view: a simple filter model and panel over SEL and
      // SYMBOL, table view, only the table configuration action, an empty view name and a layout
      // fitted to the field width.
      vpg.viewModifier((VC,vdesc) -> {
        final int width = myField.getWidth();
        vdesc.setModelType(SimpleFilterModel.class.getName());
        vdesc.setSelPanelType(SimpleFilterPanel.class.getName());
        vdesc.setSelPanelParams("SEL 2 SYMBOL 1");
        vdesc.setViewTable(true);
        vdesc.setViewable(true);
        ViewDescs.enableActionsForView(vdesc,new StdFunc.ActionType[]{StdFunc.ActionType.CONFIG_TABLE});
        vdesc.setViewName("");

        // The SYMBOL column gets the field width minus the 34 given to SEL; for a field 200 wide
        // the layout becomes "SEL 0 34 SYMBOL 2 166".
        int symW = width - 34;
        vdesc.setColumnLayout("SEL 0 34 SYMBOL 2 " + symW);
        vdesc.setYBottom(0);
      });
      fm.setViewDesc(myChoiceModel.getViewDesc());
      vpg.setViewModel(fm);
      viewPanel = vpg.generateViewPanel();
      viewPanel.ignoreLayout();
      viewPanel.setModifiedLabelEnabled(false);
      viewPanel.init();

      Optional<JTable> optJTable = viewPanel.getOptionalJTable();
      optJTable.ifPresent(table -> {
        // Without a header only the rows show, and with a click count of 1 a single click starts
        // editing a SEL cell.
        table.setTableHeader(null);

        ViewPanel vpTemp = viewPanel;
        vpTemp
          .getCnfTable()
          .setEditingClickCount(1);
        // Keeps keystrokes in the table instead of handing them to a cell editor, so this key
        // listener receives Enter.
        table.setSurrendersFocusOnKeystroke(false);
        table.addKeyListener(new KeyAdapter(){
          @Override
          public void keyPressed(KeyEvent evt)
          {
            // Consuming Enter stops the table's own Enter handling; passing true to
            // notifyListeners is the same flag that editingStopped treats as a request to click
            // OK.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
              evt.consume();
              // invoke OK
              EditorControl.notifyListeners(true);
            }
          }
        });
      });
    }


    // Compute the appropriate dialog size,
    // explicitly set desired size for the ViewPanel
    int jtHeight = 0;
    // Height is row height × row count + 6, capped at half the screen height; for example, 20 rows
    // of 16 pixels give 326, which stays under the cap of 540 on a screen 1080 high. Without a
    // table the height is 0.
    int h = viewPanel.getOptionalJTable().map(
        jtable -> jtable.getRowHeight() * myChoiceModel.getRowCount() + 6)
        .orElse(0);
    int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height / 2;
    if(h > maxHeight){
      h = maxHeight;
    }
    jtHeight = h;
    viewPanel.setDesiredSize(myField.getWidth(),jtHeight);

    this.setTitle("Mehrfach-Auswahl");

    myViewPanel = viewPanel;
    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    // The ViewPanel must be a JPanel at runtime for this cast to succeed.
    c.add((JPanel)myViewPanel,BorderLayout.CENTER);
    c.add(new CmdPanel(),BorderLayout.SOUTH);

    // pack sizes the dialog from the desired panel size set above plus the button panel.
    pack();
  }//__________________________________________________________________________


  /////////////////////
  ///               ///
  ///  KEYLIST DATA  ///
  ///               ///
  /////////////////////


  /**
   * Select distinct option for the dialog.
   */
  void selectDistinct()
  {
    // The panel's view model must be a FilterModel, which holds for panels built in init. The
    // distinct selector works on the VALUE column of the base model, and evaluate reapplies the
    // filters so that the table shows the reduced rows.
    FilterModel fm = (FilterModel)myViewPanel.getViewModel();
    myDistinctSelector = fm.addSelector(
        new DistinctSelector(fm.getBaseModel(),KeylistChoiceModel.VALUE));
    fm.enableSelector(myDistinctSelector,null);
    fm.evaluate();
  }//__________________________________________________________________________


  /** Resets the "distinct" option for the dialog. */
  void deselectDistinct()
  {
    FilterModel fm = (FilterModel)myViewPanel.getViewModel();
    fm.removeSelector(myDistinctSelector);
    fm.evaluate();
  }//__________________________________________________________________________


  /**
   * Preset new ValueList from the given value into the dialog.
   *
   * @param value String or CharSequence
   */
  void loadFromValue(Object value)
  {
    // A null value unchecks every row, because an empty string yields no keys to match.
    if( value == null ){
      myChoiceModel.loadFromString("",false);
    }else {
      myChoiceModel.loadFromString(value.toString(),myDistinct);
    }
  }//__________________________________________________________________________


  /** Returns a new ValueList according to the settings in the dialog. */
  Object storeToValue()
  {
    // Yields the keys of the checked rows joined by " or " in row order, or an empty string when
    // none are checked.
    return myChoiceModel.storeToString();
  }//__________________________________________________________________________


  /////////////////////
  ///               ///
  ///  USER ACTIONS  ///
  ///               ///
  /////////////////////


  /**
   * Shows or Hides the Dialog.
   *
   * @overrides
   */
  @Override
  public void setVisible(boolean visible)
  {
    if (visible) {
      // Centering happens before showing, and myCancelled is reset before the modal
      // super.setVisible(true) blocks, so only an OK click during this showing can clear it.
      Utilities.centerDialogToReference(this,myField);

      Cursors.setDefaultCursor();
      EditorControl.pushListener(this);
      myCancelled = true;
      super.setVisible(true);
      myOkButton.requestFocus();
    }else {
      // Pairs with the pushListener call on show; hiding through a button click also comes through
      // here, because CmdPanel calls setVisible(false).
      EditorControl.popListener();
      super.setVisible(false);
    }
  }//__________________________________________________________________________


  @Override
  public void editingStopped(boolean invokeOkAction)
  {
    // myOkButton exists only after init has created the CmdPanel; before that, calls to this
    // method are ignored. doClick runs CmdPanel.actionPerformed, which closes the dialog as not
    // cancelled.
    if (myOkButton != null) {
      myOkButton.requestFocus();

      if (invokeOkAction) {
        myOkButton.doClick();
      }
    }
  }//__________________________________________________________________________


  /** Returns TRUE, if this dialog was cancelled instead of closed by OK. */
  boolean isCancelled()
  {
    // Meaningful only after the modal setVisible(true) call has returned.
    return myCancelled;
  }//__________________________________________________________________________


  ViewPanel getViewPanel()
  {
    return myViewPanel;
  }//__________________________________________________________________________


  /////////////////////////////////////////////////////////////////////////////
  /// CmdPanel ///
  ///////////////

  private class CmdPanel
    extends JPanel
    implements ActionListener
  {
    private static final long serialVersionUID = 1L;

    //-------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------

    public CmdPanel()
    {
      init();
    }//________________________________________________________________________

    public final void init()
    {
      // Assigns the outer dialog's field, so setVisible and editingStopped depend on this panel
      // having been created in init.
      myOkButton = new XJButton(Labels.okLabel());
      myOkButton.addActionListener(this);

      XJButton cancelButton = new XJButton(Labels.cancelLabel());
      cancelButton.addActionListener(this);

      JDialogs.addOkCancelOption(this,myOkButton,cancelButton);
    }//________________________________________________________________________


    /**
     * Invoked when an action occurs.
     *
     * @overrides
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      // Any source other than the OK button counts as a cancel. Hiding the parent dialog goes
      // through the overridden setVisible, which pops the listener and ends the modal wait.
      myCancelled = evt.getSource() != myOkButton;
      JDialog dlg = Utilities.getParentJDialog(this);
      dlg.setVisible(false);
    }//________________________________________________________________________

  }//class CmdPanel
  /////////////////

}//class KeylistChoiceDialog
