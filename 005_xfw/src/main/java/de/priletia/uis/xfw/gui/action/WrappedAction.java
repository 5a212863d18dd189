/*
 * Forwards actionPerformed to a wrapped ActionListener and does nothing if there is none. When the
 * listener is itself an Action, its name and small icon are copied once at construction, so later
 * changes on the wrapped action are not followed.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Umhüllt eine Action bzw. einen ActionListener; Name und Icon einer
 * umhüllten Action werden übernommen.
 *
 */
public class WrappedAction extends AbstractAction
{
	private static final long serialVersionUID = -2080704690215822228L;

	private final ActionListener	mActionListener;

	public WrappedAction(String name)
	{
		this(name, null);
	}

	public WrappedAction(String name, ActionListener actionListener)
	{
		super(name);
		mActionListener = actionListener;
		Action action = getWrappedAction();
		// The icon is copied only when the listener is an Action with a SMALL_ICON; the
		// constructor that takes an explicit icon skips this.
		Object icon = action == null ? null : action.getValue(SMALL_ICON);

		if (icon != null)
		{
			putValue(SMALL_ICON, icon);
		}
	}

	public WrappedAction(String name, Icon icon, ActionListener actionListener)
	{
		super(name, icon);
		mActionListener = actionListener;
	}

	public WrappedAction(Action action)
	{
		// A null action gives a null name and no listener.
		this((String) (action == null ? null : action.getValue(NAME)), action);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (mActionListener != null)
		{
			mActionListener.actionPerformed(event);
		}
	}

	public final Action getWrappedAction()
	{
		return mActionListener instanceof Action ? (Action)mActionListener : null;
	}

	public final ActionListener getWrappedActionListener()
	{
		return mActionListener;
	}
}
