/*
 * Provides an editable combo box over a key list, with type-ahead filtering. While edit help is
 * on, the inner listener watches the editor component: typed characters set a filter on a
 * SchluessellisteComboBoxModel and reopen the popup, and a permanent focus loss removes the filter
 * and may run input validation. setSelectedItem goes through the same listener, so moving through
 * the popup only changes the editor text until Enter or Tab. setSelectedItem casts the model to
 * SchluessellisteListModel, so any model used must be of that type.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellung;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.UnbekannterSchluessel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;

public class SchluessellisteComboBox extends FWComboBox<Object>
{
	private static final long serialVersionUID = -1298748822243691685L;

	private EditHelpSupport mEditHelpSupport;

	private boolean mInputValidationEnabled;

	public SchluessellisteComboBox()
	{
		this(new SchluessellisteComboBoxModel());
	}

	public SchluessellisteComboBox(SchluessellisteComboBoxModel model)
	{
		super(model);
		// Goes through the overridden setEditable, which turns edit help on unless the box is in
		// display-only mode.
		setEditable(true);
	}

	public SchluessellisteComboBox(Schluesselliste liste)
	{
		this(liste, false, null);
	}

	public SchluessellisteComboBox(Schluesselliste liste, boolean createNullEntry)
	{
		this(liste, createNullEntry, null);
	}

	public SchluessellisteComboBox(Schluesselliste liste, boolean createNullEntry, SchluesselDarstellungFactory sdf)
	{
		this(new SchluessellisteComboBoxModel(liste, createNullEntry, sdf));
	}

	public SchluessellisteComboBox(Schluessel[] x, boolean createNullEntry, SchluesselDarstellungFactory sdf)
	{
		this(new SchluessellisteComboBoxModel(x, createNullEntry, sdf));
	}

	public SchluessellisteComboBox(Schluessel[] x, boolean createNullEntry)
	{
		this(x, createNullEntry, null);
	}

	public SchluessellisteComboBox(Class<? extends Schluesselliste> clazz)
	{
		this(clazz, false, null);
	}

	public SchluessellisteComboBox(Class<? extends Schluesselliste> clazz, boolean createNullEntry)
	{
		this(clazz, createNullEntry, null);
	}

	public SchluessellisteComboBox(Class<? extends Schluesselliste> clazz, boolean createNullEntry, SchluesselDarstellungFactory sdf)
	{
		this(SchluessellisteProvider.getInstance().getSchluesselliste(clazz), createNullEntry, sdf);
	}

	/**
	 * Sets the model that the combo box uses to get the array of objects it needs to display.
	 * 
	 * @param model
	 *            the model that provides the displayed list of items
	 */
	public void setModel(SchluessellisteComboBoxModel model)
	{
		super.setModel(model);
	}

	@Override
	public void setSelectedItem(Object value)
	{
		// While a key other than Enter or Tab is held, the value is only written into the editor
		// and the model selection stays unchanged. For example, arrow down in the popup shows the
		// entry without choosing it.
		if (isEnabledEditHelp() && mEditHelpSupport != null)
		{
			if (mEditHelpSupport.handleSelection(value))
			{
				return;
			}
		}

		// An unknown key is added to the model as an extra element so that it can appear as the
		// selection. Any other value removes a previous extra element.
		if (value instanceof UnbekannterSchluessel)
		{
			((SchluessellisteListModel)getModel()).addExtraElement(value);
		}
		else
		{
			((SchluessellisteListModel)getModel()).deleteExtraElement();
		}

		super.setSelectedItem(value);
	}

	public Schluessel getSelectedSchluessel()
	{
		// Items that are neither a key nor a key display, such as the null entry or free text,
		// give null.
		Object item = getSelectedItem();
		if (item instanceof Schluessel)
		{
			return (Schluessel)item;
		}
		else if (item instanceof SchluesselDarstellung)
		{
			return ((SchluesselDarstellung)item).getSchluessel();
		}
		else
		{
			return null;
		}
	}

	@Override
	public void setEditable(boolean val)
	{
		super.setEditable(val);
		if (isEditable() && !isDisplayOnlyMode())
		{
			enableEditHelp();
		}
		else
		{
			disableEditHelp();
		}
	}

	public void enableEditHelp()
	{
		// Returns early so the listeners are never added twice to the editor component.
		if (mEditHelpSupport != null)
		{
			return;
		}

		mEditHelpSupport = new EditHelpSupport();

		Component comp = getEditor().getEditorComponent();
		comp.addKeyListener(mEditHelpSupport);
		comp.addFocusListener(mEditHelpSupport);
	}

	public void disableEditHelp()
	{
		if (mEditHelpSupport == null)
		{
			return;
		}

		// Listeners are removed from the editor component that is current now.
		Component comp = getEditor().getEditorComponent();
		comp.removeKeyListener(mEditHelpSupport);
		comp.removeFocusListener(mEditHelpSupport);

		mEditHelpSupport = null;
	}

	public boolean isEnabledEditHelp()
	{
		return mEditHelpSupport != null;
	}

	public void enableInputValidation(boolean val)
	{
		mInputValidationEnabled = val;
	}

	protected void inputValidation()
	{
		// Validation acts only when nothing is selected, the list is not empty and the model
		// offers no null entry. It then beeps and gives focus back to the editor so the user must
		// pick a key.
		Object item = getSelectedItem();
		if (item != null)
		{
			return;
		}

		ComboBoxModel<?> cbm = getModel();
		if (cbm.getSize() == 0)
		{
			return;
		}

		if (cbm instanceof SchluessellisteComboBoxModel)
		{
			SchluessellisteComboBoxModel model = (SchluessellisteComboBoxModel)cbm;
			if (model.hasNullelement())
			{
				return;
			}

			Toolkit.getDefaultToolkit().beep();

			Component editor = getEditor().getEditorComponent();
			editor.requestFocus();
		}
	}

	protected void prepareEdit()
	{
		// Selecting all text makes the first typed character replace the old value.
		getEditor().selectAll();
	}

	private class EditHelpSupport extends KeyAdapter implements FocusListener
	{
		private boolean mInputDone;
		private boolean mTemporaryLost;
		private KeyEvent keyTyped;
		private KeyEvent keyPressed;

		@Override
		public void keyPressed(KeyEvent e)
		{
			// Set by any key press, including cancel keys, so validation on focus loss runs only
			// after the user pressed something.
			mInputDone = true; // true for cancel too
			keyTyped = null;
			keyPressed = e;
			int keyCode = e.getKeyCode();
			// Enter and Tab do not open the popup, so they can commit the entry or move focus.
			if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB)
			{
				return;
			}
			showPopupIfPossible();
		}

		@Override
		public void keyTyped(KeyEvent e)
		{
			keyTyped = e;
		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			// Only keys that produced a keyTyped event between press and release refilter. Arrows
			// and modifiers produce none, so they leave the filter unchanged.
			boolean wasKeyTyped = keyTyped != null;
			keyTyped = null;
			keyPressed = null;
			if (!wasKeyTyped || e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				return;
			}
			ComboBoxModel<?> cbm = getModel();
			if (cbm instanceof SchluessellisteComboBoxModel)
			{
				Object item = getEditor().getItem();
				SchluessellisteComboBoxModel model = (SchluessellisteComboBoxModel)cbm;
				// Hiding before setFilter and showing again afterwards reopens the popup on the
				// filtered entries.
				hidePopup();
				String pattern = item == null ? "" : item.toString();
				model.setFilter(pattern);
				showPopup();
			}
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			// The gain that follows a temporary loss is skipped, so the popup and text selection
			// are not reset.
			if (mTemporaryLost)
			{
				mTemporaryLost = false;
				return;
			}
			keyTyped = null;
			keyPressed = null;

			showPopupIfPossible();
			prepareEdit();
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			if (e.isTemporary())
			{
				// A temporary loss keeps the filter and skips validation.
				mTemporaryLost = true;
				return;
			}
			keyTyped = null;
			keyPressed = null;

			ComboBoxModel<?> cbm = getModel();
			if (cbm instanceof SchluessellisteComboBoxModel)
			{
				((SchluessellisteComboBoxModel)cbm).removeFilter();
			}
			if (mInputDone && mInputValidationEnabled)
			{
				inputValidation();
			}
		}

		private boolean handleSelection(Object value)
		{
			if (keyPressed == null)
			{
				return false;
			}

			int keyCode = keyPressed.getKeyCode();
			if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB)
			{
				return false;
			}

			getEditor().setItem(value);
			return true;
		}

		private void showPopupIfPossible()
		{
			// Any Throwable from opening the popup is ignored, so key and focus handling continue.
			try
			{
				if (!isPopupVisible())
				{
					showPopup();
				}
			}
			catch (Throwable e)
			{
			}
		}
	}
}
