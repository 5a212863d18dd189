/*
 * Eagerly created singleton factory that hands out the generic single-object view and the generic
 * list view; callers reach it through getInstance because the constructor is private.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;

import java.util.List;

/**
 * Implementierung des Factories für GUI-Komponenten, die generische
 * Fachobjekte darstellen können.
 */
public class FWGenericFachObjektViewProvider
    implements
        FWFachObjektViewProvider
{
    /**
     * Built once in the static initializer when the class loads, so getInstance never returns
     * null.
     */
    private static FWGenericFachObjektViewProvider mInstance;

    static {
        mInstance = new FWGenericFachObjektViewProvider();
    }

    /**
     * Liefert die FWGenericFachObjektViewProvider-Instanz.
     */
    public static FWGenericFachObjektViewProvider getInstance() {
        return mInstance;
    }


    private FWGenericFachObjektViewProvider() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FWFachObjektView createView() {
        return new FWGenericFachObjektView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FWFachObjektView createView( FWFachObjekt obj ) {
        // An object that is not an FWGenericFachObjekt fails the cast with a ClassCastException.
        return new FWGenericFachObjektView((FWGenericFachObjekt)obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FWFachObjektListView createListView() {
        return new FWGenericFachObjektListView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FWFachObjektListView createListView( List<? extends FWFachObjekt> objects ) {
        return new FWGenericFachObjektListView(objects);
    }
}
