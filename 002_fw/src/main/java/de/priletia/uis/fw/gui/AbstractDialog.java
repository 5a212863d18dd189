package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWErrorHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractDialog
    extends JDialog
    implements DialogButtonEventListener {

  private static final long serialVersionUID = -5486543632511680380L;

  /**
   * Button flags are single bits so they can be combined with bitwise OR, as in the masks below.
   */
  public static final byte OK_BUTTON = 1;
  public static final byte CANCEL_BUTTON = 2;
  public static final byte CLOSE_BUTTON = 4;
  public static final byte HELP_BUTTON = 8;
  public static final byte ACCEPT_BUTTON = 16;
  /**
   * Combined masks: CLOSE_HELP is 4 | 8 = 12, OK_CANCEL is 1 | 2 = 3, OK_CANCEL_ACCEPT is 1 | 2 |
   * 16 = 19.
   */
  public static final byte CLOSE_HELP_BUTTON = CLOSE_BUTTON | HELP_BUTTON;
  public static final byte OK_CANCEL_BUTTON = OK_BUTTON | CANCEL_BUTTON;
  public static final byte OK_CANCEL_ACCEPT_BUTTON = OK_BUTTON | CANCEL_BUTTON | ACCEPT_BUTTON;
  public static final byte OK_CANCEL_CLOSE_BUTTON = OK_BUTTON | CANCEL_BUTTON | CLOSE_BUTTON;
  public static final byte OK_CANCEL_HELP_BUTTON = OK_BUTTON | CANCEL_BUTTON | HELP_BUTTON;

  private static final String OK_COMMAND = "ok";
  private static final String CANCEL_COMMAND = "cancel";
  private static final String CLOSE_COMMAND = "close";
  private static final String HELP_COMMAND = "help";
  private static final String ACCEPT_COMMAND = "accept";

  private JPanel myContentPane;
  private ButtonPane buttonPane;

  private JButton okButton;
  private JButton cancelButton;
  private JButton closeButton;
  private JButton helpButton;
  private JButton acceptButton;

  /**
   * Every built-in button uses this listener, which defers handling to a later turn of the event
   * dispatch thread.
   */
  protected ActionListener buttonActionListener = this::buttonClicked;



  /**
  * @param owner the owner
  * @param requiredButtons bit-map indicating which dialog buttons
  * should be created and displayed
  * @param defaultOrder if true this class uses a default button order,
  * else subclasses must add the buttons theirselves
  * @see #addButton(JButton)
  */
  public AbstractDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal);
    internalInit(requiredButtons, defaultOrder);
  }

  /**
  * @param owner the owner
  * @param requiredButtons bit-map indicating which dialog buttons
  * should be created and displayed
  * @param defaultOrder if true this class uses a default button order,
  * else subclasses must add the buttons theirselves
  * @see #addButton(JButton)
  */
  public AbstractDialog(Dialog owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    super(owner, title, modal);
    internalInit(requiredButtons, defaultOrder);
  }

  /**
  * @param owner the owner
  * @param requiredButtons bit-map indicating which dialog buttons
  * should be created and displayed
  * @param defaultOrder if true this class uses a default button order,
  * else subclasses must add the buttons theirselves
  * @see #addButton(JButton)
  */
  public AbstractDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
    // A true modal flag maps to the default modality type; false maps to a modeless dialog.
    super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    internalInit(requiredButtons, defaultOrder);
  }

  /**
   * Called from every constructor; buttons whose bit is not set in requiredButtons stay null, and
   * so do their getters.
   */
  protected void internalInit(byte requiredButtons, boolean defaultOrder) {
    // Configure dialog settings:
    this.setResizable(false);
    // Closing the window does nothing by itself; the listener below routes it to closeClicked,
    // which must dispose the dialog.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    // Prevent window close action and call the same function as if the close
    // button is clicked
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // The window-closing event is turned into a close action event so closing the window and
        // clicking Close take one path.
        AbstractDialog.this.closeClicked(createActionEvent(e.getComponent(), CLOSE_COMMAND));
      }
    });

    myContentPane = new JPanel();
    myContentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

    myContentPane.setLayout(new BorderLayout());


    List<JButton> buttons = new LinkedList<JButton>();

    // Creation order OK, Cancel, Close, Accept, Help sets the default order in the button pane,
    // whatever the bit values are.
    if ((requiredButtons & OK_BUTTON) == OK_BUTTON) {
      okButton = new JButton("OK");
      okButton.setMnemonic('O');
      okButton.setActionCommand(OK_COMMAND);
      okButton.addActionListener(buttonActionListener);
      buttons.add(okButton);
    }

    if ((requiredButtons & CANCEL_BUTTON) == CANCEL_BUTTON) {
      cancelButton = new JButton("Abbrechen");
      cancelButton.setMnemonic('A');
      cancelButton.setActionCommand(CANCEL_COMMAND);
      cancelButton.addActionListener(buttonActionListener);
      buttons.add(cancelButton);
    }

    if ((requiredButtons & CLOSE_BUTTON) == CLOSE_BUTTON) {
      closeButton = new JButton("Schließen");
      closeButton.setMnemonic('S');
      closeButton.setActionCommand(CLOSE_COMMAND);
      closeButton.addActionListener(buttonActionListener);
      buttons.add(closeButton);
    }

    if ((requiredButtons & ACCEPT_BUTTON) == ACCEPT_BUTTON) {
      acceptButton = new JButton("Übernehmen");
      acceptButton.setMnemonic('b');
      acceptButton.setActionCommand(ACCEPT_COMMAND);
      acceptButton.addActionListener(buttonActionListener);
      buttons.add(acceptButton);
    }

    if ((requiredButtons & HELP_BUTTON) == HELP_BUTTON) {
      helpButton = new JButton("Hilfe");
      helpButton.setMnemonic('H');
      helpButton.setActionCommand(HELP_COMMAND);
      helpButton.addActionListener(buttonActionListener);
      buttons.add(helpButton);
    }

    buttonPane = new ButtonPane(0);

    // Without the default order the buttons are created and wired but not shown until a subclass
    // passes them to addButton.
    if (defaultOrder) {
      // Default order adds the included buttons to buttonPane
      // in the order they were created above
      for (JButton button : buttons) {
        buttonPane.addButton(button);
      }
    }

    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(myContentPane, BorderLayout.CENTER);
    c.add(buttonPane, BorderLayout.SOUTH);
  }

  /**
  * Adds the given button to the list of available buttons in the dialog's
  * ButtonPane.
  *
  * @param button the button to be added
  * @see #getButtonPane()
  */
  protected void addButton(JButton button) {
    buttonPane.addButton(button);
  }

  /**
  * @return the buttonPane
  */
  protected ButtonPane getButtonPane() {
    return buttonPane;
  }

  protected JButton getOkButton() {
    return okButton;
  }

  protected JButton getCancelButton() {
    return cancelButton;
  }

  protected JButton getCloseButton() {
    return closeButton;
  }

  protected JButton getHelpButton() {
    return helpButton;
  }

  /**
   * @return the acceptButton
   */
  protected JButton getAcceptButton() {
    return acceptButton;
  }

  /**
   * Throws NullPointerException when the dialog was built without an OK button; the same goes for
   * Close and Cancel below.
   */
  protected void setOkEnabled(boolean enabled) {
    this.okButton.setEnabled(enabled);
  }

  protected void setCloseEnabled(boolean enabled) {
    this.closeButton.setEnabled(enabled);
  }

  protected void setCancelEnabled(boolean enabled) {
    this.cancelButton.setEnabled(enabled);
  }

  public void setContent(JComponent component) {
    myContentPane.add(component, BorderLayout.CENTER);
  }

  public void mouseWait() {
    Functions.setWaitCursor(this);
  }

  public void mouseDefault() {
    Functions.setDefaultCursor(this);
  }

  /**
   * @deprecated Use {@link #performAction(ActionEvent)} instead.
   */
  @Deprecated
  public void actionPerformed(ActionEvent event) {
    // Any Throwable from the handler is shown in an error dialog, so it does not propagate out of
    // the event dispatch thread.
    try {
      performAction(event);
    } catch (Throwable error) {
      Component comp = Functions.getComponent(event);
      FWErrorHandler eh = new FWErrorHandler();
      eh.doShowError(null, error, Functions.getWindow(comp));
    }
  }

  /**
   * Method that forwards button actions to button implementations
   */
  protected void performAction(ActionEvent event) {
    // Unknown commands are ignored, so subclasses with extra buttons override this and delegate to
    // super.
    String command = event.getActionCommand();

    if (OK_COMMAND.equals(command)) {
      okClicked(event);
    } else if (CANCEL_COMMAND.equals(command)) {
      cancelClicked(event);
    } else if (CLOSE_COMMAND.equals(command)) {
      closeClicked(event);
    } else if (HELP_COMMAND.equals(command)) {
      helpClicked(event);
    } else if (ACCEPT_COMMAND.equals(command)) {
      acceptClicked(event);
    }
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getOkEvent() {
    return createActionEvent(getOkButton(), OK_COMMAND);
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getCancelEvent() {
    return createActionEvent(getCancelButton(), CANCEL_COMMAND);
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getCloseEvent() {
    return createActionEvent(getCloseButton(), CLOSE_COMMAND);
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getHelpEvent() {
    return createActionEvent(getHelpButton(), HELP_COMMAND);
  }

  /**
  * Creates an ActionEvent with default button command.
  *
  * @see #createActionEvent(Component, String)
  */
  protected ActionEvent getAcceptEvent() {
    return createActionEvent(getAcceptButton(), ACCEPT_COMMAND);
  }

  /**
  * Helper method to create an ActionEvent. If the given source is {@code null}, the
  * {@linkplain #getButtonPane() ButtonPane} will be used. If this is also null,
  * the dialog itself will be used as source.
  *
  * @param source the source of the generated ActionEvent
  * @param command the command member for the ActionEvent
  * @return the ActionEvent object
  * @see #actionPerformed(ActionEvent)
  */
  protected ActionEvent createActionEvent(Component source, String command) {
    // The source falls back from the given component to the button pane and then to the dialog, so
    // the event never gets a null source.
    Component eventSource = source;
    if (eventSource == null) {
      eventSource = getButtonPane();
      if (eventSource == null) {
        eventSource = this;
      }
    }
    return new ActionEvent(eventSource, ActionEvent.ACTION_PERFORMED, command);
  }

  /**
   * Handles the button action later on the event dispatch thread.
   */
  private void buttonClicked(final ActionEvent event) {
    // invokeLater lets the button finish its own event handling before the dialog reacts.
    SwingUtilities.invokeLater(() -> actionPerformed(event));
  }

}
