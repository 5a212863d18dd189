package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;

import java.util.List;

/**
 * Ein {@link FWFachObjektViewProvider} weiß, welche {@link FWFachObjektView}
 * bzw. {@link FWFachObjektListView} für ein {@link FWFachObjekt} zu verwenden ist,
 * und kann diese erzeugen und zurückliefern.
 *
 */
public interface FWFachObjektViewProvider
{
    /**
     * Erzeugt eine neue View, ohne dass ein Model zugewiesen wird.
     * 
     * @return die erzeugte View.
     */
    public abstract FWFachObjektView createView();

    /**
     * Erzeugt eine View und weist gleich das resultierende Model zu.
     * 
     * @param model das zuzuweisende Model.
     * @return die erzeugte View.
     */
    public abstract FWFachObjektView createView(FWFachObjekt model);

    /**
     * Erzeugt eine ListView, ohne dass eine Liste zugewiesen wird.
     * 
     * @return die erzeugte View.
     */
    public abstract FWFachObjektListView createListView();

    /**
     * Erzeugt eine ListView und weist gleich die resultierende Liste der Models
     * zu.
     * 
     * @param model die zuzuweisende Liste von Models.
     * @return die erzeugte View.
     */
    public abstract FWFachObjektListView createListView(List<? extends FWFachObjekt> model);
}
