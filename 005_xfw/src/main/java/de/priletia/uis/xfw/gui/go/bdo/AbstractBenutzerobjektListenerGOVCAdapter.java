/*
 * Adapts a user object to a business-object view controller and reloads the view when the object
 * reports a change. getGeschaeftsobjekt delegates to the subclass's getBenutzerobjekt.
 * benutzerobjektChanged calls load only while two flags are both true: an internal one that
 * setGeaendert clears around its own change call, and an external one set through
 * setLoadOnEventActivated.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektListener;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektViewController;

import javax.swing.JComponent;

public abstract class AbstractBenutzerobjektListenerGOVCAdapter<B extends Benutzerobjekt> extends AbstractGeschaeftsobjektViewController<B> implements
        BenutzerobjektListener {
    private boolean isEnabled = true;
    private boolean externEnabled = true;

    public AbstractBenutzerobjektListenerGOVCAdapter() {
        super();
    }

    public abstract B getBenutzerobjekt();

    @Override
    public final B getGeschaeftsobjekt() {
        return getBenutzerobjekt();
    }

    @Override
    public abstract void load();

    @Override
    public abstract void save();

    @Override
    public abstract JComponent getDisplayComponent();

    /**
     * Markiert das Benutzerobjekt als 'geaendert', ohne dass das dabei
     * ausgeloeste Ereignis ein erneutes Laden bewirkt.
     */
    public void setGeaendert() {
        isEnabled = false;
        try {
            getBenutzerobjekt().setGeaendert();
        } finally {
            // Restoring the flag in finally keeps later events reloading even if the object's
            // setGeaendert throws.
            isEnabled = true;
        }
    }

    public void setLoadOnEventActivated(final boolean t) {
        externEnabled = t;
    }

    @Override
    public void benutzerobjektChanged(final BenutzerobjektEvent e) {
        if (isEnabled && externEnabled) {
            load();
        }
    }
}
