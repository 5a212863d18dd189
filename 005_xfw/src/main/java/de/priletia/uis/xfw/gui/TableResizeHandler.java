package de.priletia.uis.xfw.gui;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Überwacht den ResizeModus von JTable. Ist {@link JTable#AUTO_RESIZE_OFF} gesetzt, wird bei Größenänderung
 * auf {@link JTable#AUTO_RESIZE_LAST_COLUMN} umgeschaltet, sobald die bevorzugte Breite der Tabelle kleiner ist
 * als die des übergeordneten Containers, ansonsten auf {@link JTable#AUTO_RESIZE_OFF}.
 * 
 *
 */
public final class TableResizeHandler extends ComponentAdapter implements PropertyChangeListener
{
    private static final String PROP_NAME = "autoResizeMode";
    private JTable mTable;
    private Container mContainer;
    private boolean mResizing;
    private boolean mEnabled;

    
    /**
     * Registriere Tabelle mit zugehöriger Komponente, in dem Tabelle eingebettet ist.
     * 
     * @param table das anhängende JTable Objekt
     * @param container ggfs. unterliegender Container, in dem JTable verwaltet wird.
     */
    public void register(JTable table, Container container)
    {
        // Any earlier table or container is detached first, so one handler never listens to two
        // tables.
        unregister();
        
        mTable = table;
        mContainer = container;
        
        if (mTable != null) {
            // Resizing is managed only while the table was set to AUTO_RESIZE_OFF at registration
            // or by a later outside mode change.
            mEnabled = checkEnabled();
            mTable.addPropertyChangeListener(PROP_NAME, this);
        }
        
        if (mContainer != null) {
            mContainer.addComponentListener(this);
        }
    }

    /**
     * Lösche Tabelle und zugehörige Komponente
     */
    public void unregister()
    {
        if (mTable != null) {
            mTable.removePropertyChangeListener(PROP_NAME, this);
        }
        if (mContainer != null) {
            mContainer.removeComponentListener(this);
        }
        
        mTable = null;
        mContainer = null;
        mEnabled = false;
    }

    private boolean checkEnabled()
    {
        return mTable != null && mTable.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF;
    }
    
    // PropertyChangeListener -----------------------------------------------------------------------------------------

    /**
     * Ignoriere Mitteilung unless <code>autoResizeMode</code>
     * 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Mode changes made by handleResize itself are skipped by mResizing. Otherwise the switch
        // to LAST_COLUMN would turn mEnabled off and stop the handling.
        if (!mResizing && PROP_NAME.equals(evt.getPropertyName())) {
            boolean wasEnabled = mEnabled;
            mEnabled = checkEnabled();
            if (mEnabled && !wasEnabled) {
                handleResize();
            }
        }
    }

    // ComponentAdapter ---------------------------------------------------------------------------------------------
    
    @Override
    public void componentResized(ComponentEvent evt)
    {
        if (mEnabled) {
            handleResize();
        }
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    
    private void handleResize()
    {
        // Compared against the table's direct parent, e.g. a viewport, and not against the
        // registered container.
        Container tableParent = mTable == null ? null : mTable.getParent();
        
        if (tableParent == null) {
            return;
        }
        
        // eigene Moduswechsel werden in propertyChange ignoriert
        mResizing = true;
        try {
            // A table narrower than its parent stretches the last column to fill the gap;
            // otherwise it keeps its width and scrolls horizontally.
            if (mTable.getPreferredSize().width < tableParent.getWidth()) {
                mTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            }
            else {
                mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }            
        }
        finally {
            mResizing = false;
        }
    }
    
}
