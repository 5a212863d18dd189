package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;

import java.util.List;

import javax.swing.JComponent;

/**
 * Schnittstelle für die grafische Repräsentation einer Liste von
 * FWFachObjekten. Die Liste der zu repräsentierenden FWFachObjekten wird mittels
 * {@link #setModel(List)} gesetzt. Die Swing-Komponente, die die GUI realisiert,
 * soll mittels {@link #getComponent()} erfragt werden können.
 * <p>
 * Mittels {@link #updateView()} kann die View angewiesen werden, die View zu
 * aktualisieren. Mittels {@link #updateModel()} können Swing-Komponenten der
 * View den Inhalt der View in die Liste der FWFachObjekte zurückschreiben.
 *
 */
public interface FWFachObjektListView
{
    /**
     * @return die Swing-Komponente, die die GUI realisiert, wenn es sich um
     * eine Swing-GUI handelt.
     */
    public abstract JComponent getComponent();

    /**
     * Dient dazu, der View beizubringen, den Inhalt der Komponenten aus der
     * Liste der dargestellten FWFachObjekten nachzuladen; Benutzereingaben in
     * den View werden verworfen.
     */
    public abstract void updateView();

    /**
     * Liefert das Model dieser View.
     *
     * @return das Model der View.
     */
    public abstract List<? extends FWFachObjekt> getModel();

    /**
     * Speichert eine Referenz auf die FWFachObjekte. Beim Anhängen eines
     * FWFachObjekt-Models sollte die View sich unbedingt
     * {@link #updateView() updaten}. Hierzu sollte dann die Methode
     * {@link #updateView()} intern aufgerufen werden. Siehe auch:
     * {@link #detachModel()} und {@link #updateView()}.
     * @param model Die darzustellenden FWFachObjekte
     */
    public abstract void setModel(List<? extends FWFachObjekt> model);
    
    /**
     * Entfernt das Model von dieser View. Beim Entfernen des Models sollte die
     * View sich unbedingt {@link #updateView() updaten}. Hierzu sollte
     * dann die Methode {@link #updateView()} aufgerufen werden.
     * Siehe auch {@link #setModel(List)} und {@link #updateView()}.
     */
    public abstract void detachModel();

    /**
     * Dient dazu, den zu repräsentierenden FWFachObjekten Änderungen beizubringen,
     * die im GUI vorgenommen wurden von der View-Seite aus.
     */
    public abstract void updateModel();
}
