package de.priletia.uis.fw.gui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class represents a framework for wizzard dialogs.
 * The use of this class is very simple: you just derive your dialog class from AbstractWizzardDialog,
 * populate your pane(s) with components (use ,for example Binders), instantiate your pane
 * and add it to your dialog usind the AbstractWizzardDialog.addPane() method.
 * The rest of magic is handled automatically.
 * The changes of forward and backward button labels can be fired by WizzardPanelStateChangeEvents.
 * These events should be defined by the individual panes.
 */
public abstract class AbstractWizzardDialog extends DefaultDialog{

  private static final long serialVersionUID = -4905168426725457529L;

  // Button command constants
  private static final String forwardCommand = "forward";
  private static final String backCommand = "back";

  // local text fields, labels, etc:
  protected JButton forwardButton;
  protected JButton backwardButton;
  protected JPanel cardStack;
  protected CardLayout cardLayout = new CardLayout();

  // remember for each container (wizzard pane) if forward and backward button
  // should be enabled or disabled
  protected Map<Container, DefaultWizzardPanelStateModel> stateModels =
    new Hashtable<Container, DefaultWizzardPanelStateModel>();

  /**
   * Indexed by pane number from 1; index 0 holds a null placeholder, so panes count from 1 and 0
   * means none.
   */
  protected List<DefaultWizzardPanelStateModel> vStateModels =
    new Vector<DefaultWizzardPanelStateModel>(10, 10);

  protected DefaultWizzardPanelStateModel actualModel;

  /**
   * 0 until the first pane is added, then 1 through numberOfPanes.
   */
  protected int visiblePane = 0;
  protected int numberOfPanes = 0;



  /**
   * @deprecated Use {@link #AbstractWizzardDialog(Frame, String, boolean, byte, boolean)} instead.
   */
  @Deprecated
  public AbstractWizzardDialog(String title) {
    this(title, false);
  }

  /**
   * @deprecated Use {@link #AbstractWizzardDialog(Frame, String, boolean, byte, boolean)} instead.
   */
  @Deprecated
  public AbstractWizzardDialog(String title, boolean modal) {
    this(Functions.getFrame(), title, modal, OK_CANCEL_BUTTON, true);
  }

  public AbstractWizzardDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
    myInternalInit(requiredButtons, defaultOrder);
  }

  public AbstractWizzardDialog(Dialog owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
    myInternalInit(requiredButtons, defaultOrder);
  }

  public AbstractWizzardDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal, requiredButtons, defaultOrder);
    myInternalInit(requiredButtons, defaultOrder);
  }

  private void myInternalInit(byte requiredButtons, boolean defaultOrder) {
    // Must run before any addPane call, or vStateModels.add(numberOfPanes, ...) would put models
    // at the wrong indices.
    vStateModels.add(0, null);// Dummy to enable indexing by naturally numbers (=panel number)

    backwardButton = new JButton("< Zurück");
    backwardButton.setVerticalTextPosition(SwingConstants.CENTER);
    backwardButton.setHorizontalTextPosition(SwingConstants.CENTER);
    backwardButton.setMnemonic('Z');
    backwardButton.setActionCommand(backCommand);

    forwardButton = new JButton("Weiter >");
    forwardButton.setVerticalTextPosition(SwingConstants.CENTER);
    forwardButton.setHorizontalTextPosition(SwingConstants.CENTER);
    forwardButton.setMnemonic('W');
    forwardButton.setActionCommand(forwardCommand);

    if (defaultOrder) {
      addButton(backwardButton);
      addButton(forwardButton);
    }

    // Back starts disabled; setButtons recomputes both buttons once panes are added.
    backwardButton.setEnabled(false);
    forwardButton.setEnabled(true);

    backwardButton.addActionListener(buttonActionListener);
    forwardButton.addActionListener(buttonActionListener);
  }

  public void enableOk() {
    setOkEnabled(true);
  }

  public void disableOk() {
    setOkEnabled(false);
  }

  /**
   * Returns the state model for a given component.
   * @param c the component (panel) for which the model should be returned
   * @return the state model that will be used to store the buttons states
   */
  public DefaultWizzardPanelStateModel getStateModel(Component c) {
    return stateModels.get(c);
  }

  /**
   * Returns the state model for a given panel. The model is used internally
   * by {@link AbstractWizzardDialog}.
   * @param panelNr the number of a panel
   * @return the state model that will be used to store the buttons states
   */
  public DefaultWizzardPanelStateModel getStateModel(int panelNr) {
    return vStateModels.get(panelNr);
  }

  /**
   * numberOfPanes is taken from the panel's current child count, so a fresh empty panel starts at
   * 0.
   */
  private void setCardStack(JPanel panel) {
    this.cardStack = panel;
    this.cardStack.setLayout(cardLayout);
    setContent(this.cardStack);
    this.numberOfPanes = this.cardStack.getComponentCount();
    this.visiblePane = 0;
  }

  private void updateActualModelSetting() {
    actualModel = vStateModels.get(visiblePane);
  }

  /**
   * Updates the forward and backward buttons from the state model of the visible pane.
   */
  protected void setButtons() {
    // Needs actualModel to be set, so it only works after the first pane has been added.
    boolean fState = true;
    boolean bState = true;
    // Forward is enabled only before the last pane, and back only after pane 1, whatever the model
    // says.
    fState = actualModel.getForwardEnabled() && visiblePane < numberOfPanes;
    bState = actualModel.getBackwardEnabled() && visiblePane > 1;

    forwardButton.setEnabled(fState);
    forwardButton.setText(actualModel.getForwardButtonLabel());
    backwardButton.setEnabled(bState);
    backwardButton.setText(actualModel.getBackwardButtonLabel());
  }

  /**
   * Is called by the buttonActionListener.
   * The buttonActionListener delegates the action here.
   * If any of the button texts were overriden, please override this method
   * to process your custom action command text.
   */
  protected void forwardClicked() {
    // Listeners are told first, so they can forbid leaving by changing the allowed flag before it
    // is read.
    actualModel.fireWillLeaveForward();
    if (!actualModel.getForwardAllowed()) {
      return;
    }

    // Here comes the core functionality of this dialog
    // first we show the desired view
    int lastNonSuspended = numberOfPanes;
    while (lastNonSuspended > 0 && isSuspended(lastNonSuspended)) {
      lastNonSuspended--;
    }
    // Steps one card at a time so CardLayout stays in step with visiblePane, skipping suspended
    // panes; for panes 1..4 with 3 suspended, moving forward from 2 lands on 4.
    while (visiblePane < lastNonSuspended) {
      actualModel.setActive(false);
      visiblePane++;
      cardLayout.next(cardStack);
      updateActualModelSetting();
      actualModel.setActive(true);
      setButtons();
      if (!isSuspended(visiblePane)) {
        break;
      }
    }
  }

  /**
   * Is called by the buttonActionListener.
   * The buttonActionListener delegates the action here.
   * If any of the button texts were overriden, please override this method
   * to process your custom action command text.
   */
  protected void backClicked() {
    actualModel.fireWillLeaveBackward();
    if (!actualModel.getBackwardAllowed()) {
      return;
    }

    // Here comes the core functionality of this dialog
    // first we show the desired view
    int firstNonSuspended = 1;
    while (firstNonSuspended <= numberOfPanes && isSuspended(firstNonSuspended)) {
      firstNonSuspended++;
    }
    // Decrements after cardLayout.previous, matching the order used in forwardClicked.
    while (visiblePane > firstNonSuspended) {
      actualModel.setActive(false);
      cardLayout.previous(cardStack);
      visiblePane--;
      updateActualModelSetting();
      actualModel.setActive(true);
      setButtons();
      if (!isSuspended(visiblePane)) {
        break;
      }
    }
  }

  /**
   * Use this method to add a pane to this dialog.
   * This method will automatically create an unique id (for identification by the cardLayout)
   * for the added pane and it will create a separate state model for each pane.
   * Each pane has a floor below/over/in front of it where it can deny the waizzard to do what
   * it might want to do.
   * A waizzard for visa-applications might for example refuse the page-swap from the
   * "personal data" view to the "application details" view (only) as long as the
   * user didn't enter valid data (which we wouldn't want to accept).
   * Another waizzard might refuse to show pane x as long as it didn't process other panes
   * so far and influence pane x gaps by doing so.
   *
   * @param pane the pane to be added
   */
  protected void addPane(Container pane) {
    // The card panel is created lazily on the first pane, so it is only placed in the content area
    // once.
    if (cardStack == null) {
      setCardStack(new JPanel());
    }
    numberOfPanes++;
    // The card name is the pane's 1-based number, which matches its index in vStateModels.
    String help = Integer.toString(numberOfPanes);
    cardStack.add(pane, help);

    DefaultWizzardPanelStateModel newModel = new DefaultWizzardPanelStateModel();
    stateModels.put(pane, newModel);
    vStateModels.add(numberOfPanes, newModel);
    newModel.addWizzardPanelStateChangeListener(new WizzardPanelStateChangeAdapter() {

      @Override
      public void stateChanged(WizzardPanelStateChangeEvent e) {
        DefaultWizzardPanelStateModel model = (DefaultWizzardPanelStateModel) e.getSource();
        // Only changes on the visible pane's model update the buttons; other panes' changes wait
        // until they are shown.
        if (model.equals(actualModel)) {
          setButtons();
        }
      }
    });

    // The first pane added becomes visible and active at once; later panes stay hidden.
    if (visiblePane == 0) {
      // First pane added, is now visible:
      visiblePane = 1;
      updateActualModelSetting();
      actualModel.setActive(true);
    }
    setButtons();
  }

  /**
   * See doc string for AbstractDialog.actionPerformed.
   */
  @Override
  protected void performAction(ActionEvent event) {
    // Wizard commands are handled before the dialog's own, so forward and back never reach the
    // superclass.
    if (forwardCommand.equals(event.getActionCommand())) {
      forwardClicked();
    } else if (backCommand.equals(event.getActionCommand())) {
      backClicked();
    } else {
      super.performAction(event);
    }
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getForwardEvent() {
    return createActionEvent(forwardButton, forwardCommand);
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getBackwardEvent() {
    return createActionEvent(backwardButton, backCommand);
  }

  /**
   * Check if a wizzard pane is suspended
   * @param panelNr number of the tested pane
   * @return true if the pane of the given panelNr is in suspended state,
   * else it returns false;
   */
  public boolean isSuspended(int panelNr) {
    // Throws NullPointerException for panel 0 or an index with no pane, since the model at index 0
    // is null.
    return getStateModel(panelNr).isSuspended();
  }

  /**
   * Sets whether a wizzard pane is suspended
   * @param panelNr number of the pane
   * @param suspended true if the pane of the given panelNr should be in suspended state
   */
  protected void setSuspended(int panelNr, boolean suspended) {
    getStateModel(panelNr).setSuspended(suspended);
  }

  /**
   * Set the label of the forward button for each wizzard pane
   * @param panelNr the number of the pane for which the forward button label should be set
   * @param label the string for the forward button label
   */
  protected void setForwardButtonLabel(int panelNr, String label) {
    getStateModel(panelNr).setForwardButtonLabel(label);
  }

  /**
  * Set the label of the backward button for each wizzard pane
  * @param panelNr the number of the pane for which the backward button label should be set
  * @param label the string for the backward button label
  */
  protected void setBackwardButtonLabel(int panelNr, String label) {
    getStateModel(panelNr).setBackwardButtonLabel(label);
  }

}
