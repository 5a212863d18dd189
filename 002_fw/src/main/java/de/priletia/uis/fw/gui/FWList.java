package de.priletia.uis.fw.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Ableitung von JList, die zusätzlich Edit- und DisplayOnly-Status kennt.
 * 
 */
public class FWList<E>
    extends
        JList<E>
{
    private static final long serialVersionUID = -7442692545500777809L;

    private boolean mDisplayOnly;

    public FWList() {
        myInit();
    }

    public FWList( final ListModel<E> dataModel ) {
        super(dataModel);
        myInit();
    }

    public FWList( final E[] listData ) {
        super(listData);
        myInit();
    }

    protected void myInit() {
        // Must run after the superclass constructor, because install wraps whatever renderer JList
        // set up there.
        new MyListCellRenderer().install();
    }

    /**
     * Setzt den Only-Display-Status. Dazu wird setEnabled() mit der
     * invertierten Angabe angesprochen, jedoch der übergebene Status intern
     * gespeichert.
     * <p>
     * Um zuverlässig alle enabled-Status richtig anzuzeigen ist noch ein
     * spezieller, wiederverwendbarer ListCellRenderer notwendig.
     */
    public void setDisplayOnlyMode( boolean displayOnly ) {
        // A disabled list blocks selection and interaction. The flag kept here lets the renderer
        // still paint the cells as enabled.
        setEnabled(!displayOnly);
        mDisplayOnly = displayOnly;
    }

    /**
     * Status Nur Anzeige- oder Funktionsmodus anfragen.
     * 
     * @return true -> Nur Anzeigen.
     */
    public boolean isDisplayOnlyMode() {
        return mDisplayOnly;
    }


    private class MyListCellRenderer
        implements
            ListCellRenderer<E>
    {
        private ListCellRenderer<? super E> mRenderer;

        public void install() {
            // The previous renderer is kept as a delegate, and its look is preserved. Installing a
            // different renderer later on the list replaces this wrapper and drops the
            // display-only appearance.
            mRenderer = FWList.this.getCellRenderer();
            FWList.this.setCellRenderer(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent( JList<? extends E> list,
                                                       E value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus ) {
            boolean displayOnly = FWList.this.isDisplayOnlyMode();
            Component comp = mRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // In display-only mode the list itself is disabled, so the delegate would grey out the
            // cell. Re-enabling the cell component makes read-only content look normal.
            if (displayOnly) {
                comp.setEnabled(true);
            }
            return comp;
        }
    }
}
