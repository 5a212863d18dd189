/*
 * Wraps JOptionPane and JXErrorPane for error reports, yes/no style questions, confirmations and
 * input choices. The Option enum supplies the button labels, and each question method maps the
 * user's pick back to an Option, falling back to a default when the dialog is closed. The error
 * variant of ask uses CtrlButton buttons with a shared listener. That listener either records the
 * pressed button as the pane's value, which closes the dialog, or, on a Ctrl-click or the Details
 * button, opens an error pane for the cause while the question stays open.
 */
package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXErrorPane;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.error.FormattedErrorInfo;
import xcnf.core.swing.CtrlButton;

public final class JOptionPanes {
	
	/**
	 * toString returns the label, so JOptionPane shows these texts on its buttons, and ask matches
	 * pressed buttons back to options by the same text.
	 */
	public static enum Option {
		//@formatter:off
		YES("Ja"),
		YES_ALL("Ja, alle"),
		NO("Nein"), 
		CANCEL(Labels.cancelLabel());
		//@formatter:on
		
		
		String label;
		
		private Option(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	};
	
	private static final class CtrlButtonErrorHandler implements ActionListener {
		private final Throwable cause;
		private final JOptionPane pane;
		final Predicate<ActionEvent> showErrorDialogOn;
		
		CtrlButtonErrorHandler(JOptionPane pane, Throwable cause) {
			// By default the error pane opens only when the source is a CtrlButton pressed while
			// Ctrl is held.
			this(pane, cause, event -> event.getSource() instanceof CtrlButton && CtrlButton.class.cast(event.getSource()).isControlDown());
		}
		
		CtrlButtonErrorHandler(JOptionPane pane, Throwable cause, Predicate<ActionEvent> showErrorDialogOn) {
			this.cause = cause;
			this.pane = pane;
			this.showErrorDialogOn = showErrorDialogOn;
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// The source is cast before the test, so this listener must be attached only to
			// CtrlButton instances.
			CtrlButton eventSource = (CtrlButton) event.getSource();
			if (showErrorDialogOn.test(event)) {
				showErrorDialog();
			} else {
				// Setting the pane's value ends the dialog made by createDialog, which listens for
				// that property.
				setSelectedValue(eventSource);
			}
		}
		
		private void showErrorDialog() {
			JOptionPanes.showErrorDialog(pane, FormattedErrorInfo.humanReadableMessageOf(cause), "Achtung", cause);
		}
		
		private void setSelectedValue(Object value) {
			pane.setValue(value);
		}
	}
	
	private JOptionPanes() {
		// hidden
	}

	public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause) {
		// An empty state map adds no extra entries to the error info.
		showErrorDialog(parentComponent, message, title, cause, Collections.emptyMap());
	}

	public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause, ViewContext ctx) {
		// The XCNFProperties instance obtained from the context serves as the state map.
		showErrorDialog(parentComponent, message, title, cause, ctx.getInstance(XCNFProperties.class));
	}

	public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause, Map<Object, Object> state) {
		JXErrorPane.showDialog(parentComponent, FormattedErrorInfo.of(title, message, cause, state));
	}

	public static void showErrorDialog(Component parentComponent, FormattedErrorInfo errorInfo) {
		JXErrorPane.showDialog(parentComponent, errorInfo);
	}

	public static Option ask(Component parentComponent, Object message, String title) {
		return ask(parentComponent, message, title, Option.YES, Option.values());
	}
		
	public static Option ask(Component parentComponent, Object message, String title, Option defaultOption, Option... options) {
		int choice = JOptionPane.showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, defaultOption);
		// A closed dialog gives CLOSED_OPTION (-1), which maps to defaultOption. Any other result
		// indexes options; for example, choice 2 with all four options is NO.
		return choice == JOptionPane.CLOSED_OPTION ? defaultOption : options[choice];
	}

	public static Option ask(Component parentComponent, Object message, String title, Throwable cause) {

		final JOptionPane pane = new JOptionPane(message);
		pane.setMessageType(JOptionPane.ERROR_MESSAGE);


		// Buttons are listed in enum order, so index Option.YES.ordinal() (0) below is the Yes
		// button.
		List<CtrlButton> buttons = Arrays.asList(new CtrlButton(Option.YES.toString()), new CtrlButton(Option.YES_ALL.toString()),
				new CtrlButton(Option.NO.toString()), new CtrlButton(Option.CANCEL.toString()));
		final ActionListener userChoiceHandler = new CtrlButtonErrorHandler(pane, cause);
		for (CtrlButton button : buttons) {
			button.addActionListener(userChoiceHandler);
		}
		// A Details button is added only when a cause exists. It always opens the error pane and
		// never sets a value.
		if (cause != null) {
			CtrlButton errorDetailsButton = new CtrlButton("Details");
			errorDetailsButton.addActionListener(new CtrlButtonErrorHandler(pane, cause, event -> true));
			buttons = new ArrayList<>(buttons);
			buttons.add(errorDetailsButton);
		}

		pane.setOptions(buttons.toArray());
		pane.setInitialSelectionValue(buttons.toArray()[Option.YES.ordinal()]);
		applyOrientation(pane, parentComponent);

		JDialog dialog = pane.createDialog(parentComponent, title);
		
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();

		final Object selectedValue = pane.getValue();
		// A null value, as after closing the window, yields YES. So does a button whose text
		// matches no option.
		if (selectedValue == null) {
			return Option.YES;
		} else if (selectedValue instanceof CtrlButton) {
			CtrlButton ctrlButton = (CtrlButton) selectedValue;
			String text = ctrlButton.getText();
			for (Option option : Option.values()) {
				if (text.equals(option.toString())) {
					return option;
				}
			}
		}
		return Option.YES;
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
		return showOptionDialog(parentComponent, message, title, optionType, JOptionPane.PLAIN_MESSAGE, null, null);
	}

	public static <T> T showInputDialog(Component parentComponent, Object message, String title, T[] selectionValues, Object initialSelectionValue) {
		// The result is cast unchecked, and null comes back when the user cancels.
		return (T) JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelectionValue);
	}

	/**
	 * Without a parent the main frame supplies the orientation, if there is one.
	 */
	private static void applyOrientation(JOptionPane pane, Component parentComponent) {
		final Component orientationSource = (parentComponent == null ? Global.getMainFrame() : parentComponent);
		if (orientationSource != null) {
			pane.setComponentOrientation(orientationSource.getComponentOrientation());
		}
	}

	private static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Object[] options, Object initialValue) {
		final JOptionPane pane = new JOptionPane(message, messageType, optionType);

		applyOrientation(pane, parentComponent);

		pane.setOptions(options);
		pane.setInitialSelectionValue(initialValue);
		// Without a parent the pane creates a dialog with no owner component. Either way the
		// dialog is forced to be application-modal.
		final JDialog dialog = (parentComponent != null) ? pane.createDialog(parentComponent, title) : pane.createDialog(title);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		pane.selectInitialValue();
		dialog.setVisible(true);
		dialog.dispose();
		
		
		final Object selectedValue = pane.getValue();
		if (selectedValue == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		if (options == null) {
			// With no custom options, the pane's standard buttons store Integer results such as
			// YES_OPTION, which are returned as they are.
			if (selectedValue instanceof Integer slectedInt) {
				return slectedInt.intValue();
			}
			return JOptionPane.CLOSED_OPTION;
		}
		// With custom options, the index of the equal option is returned, so the result lines up
		// with the caller's array. No match gives CLOSED_OPTION.
		int maxCounter = options.length;
		for (int counter = 0; counter < maxCounter; counter++) {
			if (options[counter].equals(selectedValue)) {
				return counter;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}
}
