/*
 * Pairs a numeric map-sheet input with a combo box of map-sheet names and keeps both showing the
 * same sheet. A focus loss or action in the number field looks the sheet up by number, and a combo
 * action copies the chosen sheet's number back. Both handlers clear `listenerEnabled` while they
 * update the other control, so the events those updates fire are ignored instead of recursing.
 * After a change, `checkKartenblatt` may veto it and `setKartenblatt` rolls both controls back.
 * `mLoosingFocus` marks the time a focus-loss update runs, which `isInputTerminated` reports as
 * unfinished input.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.dienste.schluessel.Kartenblatt;
import de.priletia.uis.fw.dienste.schluessel.RWHWHerkunft;
import de.priletia.uis.fw.dienste.schluessel.RWHWHerkunftSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.TK25Schluesselliste;
import de.priletia.uis.fw.gui.IntegerInputField;
import de.priletia.uis.fw.gui.SchluessellisteComboBox;
import de.priletia.uis.fw.util.FWUtility;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TK25InputComponent extends JPanel implements InputControlling
{
    private static final long serialVersionUID = -1815714458055214147L;
    
    
    private final SchluessellisteComboBox tkComboBox = new SchluessellisteComboBox(TK25Schluesselliste.class);
    private final IntegerInputField tkNummerInputField = new IntegerInputField(4);
    
    /**
     * The last accepted sheet, or null. This is the value restored after an invalid number or a
     * veto.
     */
    private Kartenblatt mKartenblatt = null;

    /**
     * It starts false so that events fired while the constructor builds and wires the controls are
     * ignored. It is set true only after all listeners are added.
     */
    private boolean listenerEnabled = false;
    private boolean mDisplayOnly = false;
    
    private final RWHWHerkunft tk25 = new RWHWHerkunftSchluesselliste().getTK25Schluessel();
    /**
     * True only while a focus-loss update of the number field runs. It is reset in a finally block
     * so that a failing update cannot leave input marked as unfinished.
     */
    private boolean mLoosingFocus;

    public TK25InputComponent() 
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(BorderFactory.createTitledBorder("TK25-Nummer"));
        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(BorderFactory.createTitledBorder("Name"));
        p1.add(tkNummerInputField);
        p2.add(tkComboBox);
        this.add(p1);
        this.add(p2);
    
        // Temporary focus losses, such as when a popup opens, are skipped. Only a permanent loss
        // commits the typed number.
        tkNummerInputField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost (FocusEvent e) {
                // spezielle Handhabung bei verlorenem Focus
                if (e.isTemporary()) {
                    return;
                }
                mLoosingFocus = true;
                try {
                    handleNummerInputField();
                }
                finally {
                    mLoosingFocus = false;
                }
            }
        });
        
        tkNummerInputField.addActionListener(e -> {
                handleNummerInputField();
            });
        
        tkComboBox.addActionListener(e -> {
                handleNameInputField();
            });

        listenerEnabled = true;
    }

    
    public final IntegerInputField getNummerField()
    {
        return tkNummerInputField;
    }
    
    public final SchluessellisteComboBox getNameField()
    {
        return tkComboBox;
    }

    
    private void handleNummerInputField()
    {
        if (!listenerEnabled) {
            return;
        }
        listenerEnabled = false;
        try {
            // A null number clears the combo box. A number with no matching sheet also clears it
            // first and is then handled below.
            Integer nr = tkNummerInputField.getIntegerValue();
            Kartenblatt newSelection = nr == null ? null : Kartenblatt.fuerId(tk25, nr.intValue());
            tkComboBox.setSelectedItem(newSelection); // gegebenenfalls auf null
            // For an unknown number, the error dialog is shown and both controls are reset to
            // `mKartenblatt`, so `newSelection` then equals the stored sheet and no change is
            // reported.
            if (nr != null && newSelection == null) {
                handleInvalidKartenblatt();
                newSelection = mKartenblatt;
                tkComboBox.setSelectedItem(mKartenblatt); // restauriere
                nr = mKartenblatt == null ? null : mKartenblatt.getKartenblattNr();
                tkNummerInputField.setIntegerValue(nr);
            }
            
            if (!FWUtility.areEqual(newSelection, mKartenblatt)) {
                // `mKartenblatt` is updated before the check, as `checkKartenblatt` documents.
                // After a veto, `setKartenblatt` restores the previous sheet in both controls.
                Kartenblatt prevKarte = mKartenblatt;
                mKartenblatt = newSelection;
                if (!checkKartenblatt(newSelection, prevKarte)) {
                    // rollback auf original auswahl
                    setKartenblatt(prevKarte);
                }
            }
        }
        finally {
            listenerEnabled = true;
        }
    }
    
    private void handleNameInputField()
    {
        if (!listenerEnabled) {
            return;
        }
        listenerEnabled = false;
        try {
            SchluessellisteComboBox cb = tkComboBox;
            Kartenblatt newSelection = (Kartenblatt)cb.getSelectedItem();
            // A null selection clears the number field as well.
            Integer nr = newSelection == null ? null : newSelection.getKartenblattNr();
            tkNummerInputField.setIntegerValue(nr); // gegebenenfalls auf null
            if (!FWUtility.areEqual(newSelection, mKartenblatt)) {
                Kartenblatt prevKarte = mKartenblatt;
                mKartenblatt = newSelection;
                // The popup is closed before the check so that any dialog shown by
                // `checkKartenblatt` is not covered by the open list.
                tkComboBox.hidePopup();
                if (!checkKartenblatt(newSelection, prevKarte)) {
                    // rollback auf original auswahl
                    setKartenblatt(prevKarte);
                }
            }
        }
        finally {
            listenerEnabled = true;
        }
    }
    
    /**
     * Prüfe Benutzereingabe auf Erlaubtheit.
     * 
     * Hinweis: Beim Aufruf ist {@link #mKartenblatt} bereits auf den neuen Wert gesetzt.
     * 
     * @param newVal neuer Wert mit null für unbekannt
     * @param oldVal alter Wert mit null für ungesetzt
     * @return <code>true</code>, wenn neuer Wert akzeptabel, ansonsten <code>false</code>
     */
    protected boolean checkKartenblatt(Kartenblatt newVal, Kartenblatt oldVal)
    {
        // The default accepts every change. Subclasses return false to make the handlers roll back
        // to `oldVal`.
        return true;
    }
    
    /**
     * Zeige Message für ungültiges Kartenblatt. Hiernach wird die Anzeige auf {@link #mKartenblatt}, also das
     * zuletzt gültige Kartenblatt bzw. <code>null</code>, zurückgesetzt.
     */
    protected void handleInvalidKartenblatt()
    {
        Functions.showMessageDialogC( Functions.getWindow(tkNummerInputField)
                                    , "Das eingegebene Kartenblatt ist ungültig.\n"
                                    , JOptionPane.ERROR_MESSAGE
                                    );
    }

    
    /**
     * Liefere das selektierte Kartenblatt.
     * 
     * @return das selektierte Kartenblatt
     */
    public Kartenblatt getKartenblatt()
    {
        return (Kartenblatt)tkComboBox.getSelectedItem();
    }
    
    /**
     * Setzte das vorgegebene Kartenblatt.
     * 
     * @param k Vorgabe Kartenblatt
     */
    public void setKartenblatt(Kartenblatt k)
    {
        // Keeps the caller's listener state. Inside a handler, or in display-only mode,
        // `listenerEnabled` is already false and stays false here, so the combo and field events
        // fired by these updates are ignored.
        boolean wasEnabled = listenerEnabled;
        if (wasEnabled) {
            listenerEnabled = false;
        }
        try {
            tkComboBox.setSelectedItem(k);
            Integer nr = k == null ? null : k.getKartenblattNr();
            tkNummerInputField.setIntegerValue(nr);
            mKartenblatt = k;
        }
        finally {
            if (wasEnabled) {
                listenerEnabled = true;
            }
        }
    }
    
    /**
     * Setze default Kartenblatt
     */
    public void setDefaultKartenblatt()
    {
        // Picks the first combo entry, or null when the list is empty.
        Kartenblatt k = null;
        if (tkComboBox.getItemCount() > 0) {
            k = (Kartenblatt)tkComboBox.getItemAt(0);
        }
        
        setKartenblatt(k);
    }    


    public void setDisplayOnlyMode(boolean displayOnly)
    {
        tkComboBox.setDisplayOnlyMode(displayOnly);
        tkNummerInputField.setDisplayOnlyMode(displayOnly);
        mDisplayOnly = displayOnly;
        // In display-only mode the handlers are switched off. Leaving the mode switches them back
        // on.
        listenerEnabled = !displayOnly;
    }

    
    public final boolean isDisplayOnlyMode()
    {
        return mDisplayOnly;
    }


    /**
     * Prüfe ob Eingabe hinreichend ist.
     * 
     * @see de.priletia.uis.xfw.gui.InputControlling#isInputTerminated(java.lang.StringBuilder)
     */
    @Override public boolean isInputTerminated(StringBuilder input_candidate)
    {
        // While a focus-loss update runs, input counts as unfinished, and the field name is
        // appended to the given buffer for the caller's message.
        if (mLoosingFocus) {
            input_candidate.append("TK25-Nummer");
            return false;
        }
        return true;
    }


    /**
     * Dummy Implementierung auf Anwendung von {@link #isInputTerminated(StringBuilder)}.
     * 
     * @see de.priletia.uis.xfw.gui.InputControlling#stopEditing()
     */
    @Override public boolean stopEditing()
    {
        // The field name collected in the new buffer is discarded. Only the yes/no result is
        // returned.
        return isInputTerminated(new StringBuilder());
    }
    
}
