package xcnf.core.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * Context menus of components.
 */
public final class ComponentPopupMenus {

	private ComponentPopupMenus() {
		// hidden
	}

	/**
	 * @param text a text component
	 * @return its context menu: cut, copy, paste and select all, enabled as the component's state
	 *         allows when the menu opens
	 */
	public static JPopupMenu createComponentPopupMenu(JTextComponent text) {
		final Action cut = action("Ausschneiden", text::cut);
		final Action copy = action("Kopieren", text::copy);
		final Action paste = action("Einfügen", text::paste);
		final Action selectAll = action("Alles auswählen", text::selectAll);
		final JPopupMenu menu = new JPopupMenu();
		menu.add(cut);
		menu.add(copy);
		menu.add(paste);
		menu.addSeparator();
		menu.add(selectAll);
		// The enabled states are worked out each time the menu opens, because selection,
		// editability and text change in between.
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				// There is a selection when its start and end differ.
				final boolean selection = text.getSelectionStart() != text.getSelectionEnd();
				// Cut and paste change the text, so they need the component both editable and
				// enabled. Copy needs only a selection.
				final boolean editable = text.isEditable() && text.isEnabled();
				cut.setEnabled(selection && editable);
				copy.setEnabled(selection);
				paste.setEnabled(editable);
				// Select all needs at least one character.
				selectAll.setEnabled(text.getDocument().getLength() > 0);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
				// the actions are checked again on the next opening
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent event) {
				// the actions are checked again on the next opening
			}
		});
		return menu;
	}

	/**
	 * Wraps a plain task as a named menu action. The labels are German.
	 */
	private static Action action(String name, Runnable work) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				work.run();
			}
		};
	}
}
