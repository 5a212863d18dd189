/*
 * Wraps a check box, combo box or text field as a table cell editor. The editor ends editing when
 * its component loses focus, and for an editable combo box it first copies the typed editor text
 * into the selection before committing. Each constructor turns the focus handling on, which
 * registers one shared FocusAdapter on the editing component. stopCellEditing is guarded so that a
 * call made while it is already running does not start over.
 */
package de.priletia.uis.fw.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Cell-Editor, der die Bearbeitung bei Fokusverlust beendet und bei editierbaren
 * Combo-Boxen den Inhalt des Editors als Auswahl übernimmt.
 */
public class FWDefaultCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 4617886989418896118L;

    /**
     * One border instance is set on whatever component getTableCellEditorComponent returns, so the
     * edited cell is outlined in black.
     */
    private final Border mTableCellBorder = BorderFactory.createLineBorder(Color.black, 1);

    private boolean mTerminateEditOnFocusLost;

    /**
     * True only while stopCellEditing runs, which lets a nested call return at once.
     */
    private transient boolean mStopping;

    /**
     * Registered at most once per editor, because terminateEditOnFocusLost returns early when the
     * flag already has the requested value.
     */
    private final FocusAdapter mFocusAdapter = new FocusAdapter()
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            stopCellEditing();
        }
    };

    public FWDefaultCellEditor(final JCheckBox comp)
    {
        super(comp);
        terminateEditOnFocusLost(true);
    }

    public FWDefaultCellEditor(final JComboBox<?> comp)
    {
        super(comp);

        if (comp instanceof SchluessellisteComboBox)
        {
            if (((SchluessellisteComboBox)comp).isEnabledEditHelp())
            {
                // Bei aktivierter Eingabehilfe wird die Combo-Box nicht als
                // Tabellen-Editor behandelt.
                comp.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
            }
        }

        // Die Bearbeitung startet erst nach einem Doppelklick.
        setClickCountToStart(2);

        terminateEditOnFocusLost(true);
    }

    public FWDefaultCellEditor(final JTextField comp)
    {
        super(comp);
        terminateEditOnFocusLost(true);
    }

    public void terminateEditOnFocusLost(boolean enable)
    {
        if (mTerminateEditOnFocusLost == enable)
        {
            return;
        }

        mTerminateEditOnFocusLost = enable;

        // For a combo box the focus lies on the component inside its editor, so the listener is
        // added there rather than on the combo box itself.
        Component comp = getComponent();
        if (comp instanceof JComboBox)
        {
            comp = ((JComboBox<?>)comp).getEditor().getEditorComponent();
        }

        if (comp != null)
        {
            if (enable)
            {
                comp.addFocusListener(mFocusAdapter);
            }
            else
            {
                comp.removeFocusListener(mFocusAdapter);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column)
    {
        // Der Editor wird mit einem einfachen Rahmen versehen, damit die
        // bearbeitete Zelle erkennbar ist.
        final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row,
                column);

        if (comp instanceof JComponent)
        {
            ((JComponent)comp).setBorder(mTableCellBorder);
        }

        return comp;
    }

    /* (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#stopCellEditing()
     */
    @Override
    public boolean stopCellEditing()
    {
        // Selecting the editor item can fire the combo box's action event, which DefaultCellEditor
        // answers with another stopCellEditing call; that nested call reports success without
        // committing a second time.
        if (mStopping)
        {
            return true;
        }

        mStopping = true;
        try
        {
            final Component comp = getComponent();
            if (comp instanceof JComboBox<?>)
            {
                final JComboBox<?> cb = (JComboBox<?>)comp;
                if (cb.isEditable())
                {
                    // Den Inhalt des Editors als Auswahl der Combo-Box übernehmen.
                    cb.setSelectedItem(cb.getEditor().getItem());
                }
            }

            return super.stopCellEditing();
        }
        finally
        {
            // Reset in finally so that an exception from the commit does not leave the guard set,
            // which would make every later call return true without stopping.
            mStopping = false;
        }
    }
}
