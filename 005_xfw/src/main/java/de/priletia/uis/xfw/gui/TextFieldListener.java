package de.priletia.uis.xfw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listener for text fields that acts on FocusEvent, ActionEvent and DocumentEvent.
 *
 * This is a convenient class supplying just one method handle() to override. It
 * combines FocusListener, ActionListener and DocumentListener to perform an action after text
 * editing (permanent loss of focus, confirmed input or document change).
 *
 * Focus and action events are guarded against re-entrant calls; document events
 * call handle() directly.
 */
public abstract class TextFieldListener extends FocusAdapter implements ActionListener, DocumentListener
{
    /**
     * Guards perform() against re-entry, for example when handle() causes another focus or action
     * event.
     */
    private boolean mActive;

    /**
     * Factory method for inline declaration.
     *
     * @param handler   lambda expression or other construction implementing interface Runnable.
     * @return          instance of this listener that implements method handle with the given handler.
     */
    public static TextFieldListener of(Runnable handler)
    {
        return new TextFieldListener()
        {
            @Override
            public void handle()
            {
                handler.run();
            }
        };
    }

    @Override
	public void focusLost(FocusEvent e)
	{
		// Temporary focus loss, such as switching windows or opening a popup, does not count as
		// the end of editing.
		if (!e.isTemporary())
		{
			perform();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		perform();
	}

    protected void perform()
    {
        if (!mActive)
        {
            try
            {
                mActive = true;
                handle();
            }
            finally
            {
                mActive = false;
            }
        }
    }

	public abstract void handle();

    /**
     * Document events bypass the guard, so handle() runs on every single edit and can nest inside
     * a guarded call.
     */
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        handle();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        handle();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        handle();
    }
}
