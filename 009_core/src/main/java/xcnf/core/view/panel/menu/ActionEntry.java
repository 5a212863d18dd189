package xcnf.core.view.panel.menu;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;

/**
 * An entry that renders a {@link StdFunc.ActionType} into either
 * a menu entry or a button bar entry, depending on the context it is 
 * added to.
 * 
 */
public final class ActionEntry implements ContextMenuEntry, ButtonBarEntry {
	private final StdFunc.ActionType typeToAdd;
	private ActionEntry(StdFunc.ActionType typeToAdd) {
		this.typeToAdd = typeToAdd;
	}
	
	/** 
	 * Creates a new action entry for the given type.
	 */
	public static ActionEntry of(StdFunc.ActionType typeToAdd) {
		return new ActionEntry(typeToAdd);
	}
	
	/**
	 * The icon size follows the menu item's font size and its colour follows the item's
	 * foreground, so icons match the menu text.
	 */
	private void configureMenuItem(Action action, JMenuItem menuItem, ActionProvider actionProvider) {
		// Retrieve the icon and set it for the menu item
		actionProvider.getActionIcon(typeToAdd, menuItem.getFont().getSize(), menuItem.getForeground()).ifPresent(menuItem::setIcon);
		
		// Check if the action has a keyboard accelerator defined
		Object accelerator = action.getValue(Action.ACCELERATOR_KEY);
		if (accelerator instanceof KeyStroke keyStroke) {
			// If so, set it as the accelerator key for the menu item
			menuItem.setAccelerator(keyStroke);
		}
	}
	
	@Override
	public Optional<Component> createButtonBarEntryComponent(ActionProvider actionProvider, ButtonRegistry buttonRegistry) {
		// When the provider has no button action for this type, no button is created or
		// registered.
		Optional<Action> optionalAction = actionProvider.getButtonAction(typeToAdd);
		if (optionalAction.isEmpty()) {
			return Optional.empty();
		}
		JButton button = new XJButton(true);
		button.setHorizontalAlignment(JButton.LEFT);
		button.setAction(optionalAction.get());
		button.setToolTipText(Objects.toString(optionalAction.get().getValue(Action.NAME), ""));
		// The registry then maps this action type to this button instance.
		buttonRegistry.registerButtonForActionType(typeToAdd, button);
		return Optional.of(button);
	}

	@Override
	public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
		actionProvider.getAction(typeToAdd).ifPresent(action -> {
			configureMenuItem(action, menuToAddTo.add(action), actionProvider);
		});

	}

	@Override
	public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
		actionProvider.getAction(typeToAdd).ifPresent(action -> { 
			configureMenuItem(action, menuToAddTo.add(action), actionProvider);
		});
		// The count is returned unchanged because this entry is never counted as a recent entry.
		return recentEntryCount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(typeToAdd);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the action type, so two entries for the same type are
		// interchangeable in sets and maps, matching hashCode.
		return (this == obj) || (obj != null && getClass() == obj.getClass() && typeToAdd == ((ActionEntry)obj).typeToAdd);
		
	}


}
