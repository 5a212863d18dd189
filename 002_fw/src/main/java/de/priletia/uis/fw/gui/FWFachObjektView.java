package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;

import javax.swing.JComponent;

/**
 * Schnittstelle für die grafische Repräsentation eines FWFachObjekte. Das
 * FWFachObjekt, das zu repräsentieren ist, wird mittels {@link #setModel(FWFachObjekt)}
 * gesetzt. Die Swing-Komponente, die die GUI realisiert, soll mittels {@link #getComponent()}
 * erfragt werden können.
 * <p>
 * Mittels {@link #updateView()} kann die View angewiesen werden, die View zu
 * aktualisieren. Mittels {@link #updateModel()} können Swing-Komponenten der
 * View den Inhalt der View in das FWFachObjekt zurückschreiben.
 *
 */
public interface FWFachObjektView
{
    /**
     * @return die Swing-Komponente, die die GUI realisiert, wenn es sich um
     * eine Swing-GUI handelt.
     */
    public abstract JComponent getComponent();

    /**
     * Dient dazu, der View beizubringen, den Inhalt der Komponenten aus dem
     * dargestellten FWFachObjekt nachzuladen; Benutzereingaben in den View
     * werden verworfen.
     */
    public abstract void updateView();

    /**
     * Liefert das Model dieser View.
     *
     * @return das Model der View.
     */
    public abstract FWFachObjekt getModel();

    /**
     * Speichert eine Referenz auf das FWFachObjekt. Beim Anhängen eines FWFachOjekt-Models sollte die View
     * sich unbedingt {@link #updateView() updaten}. Hierzu sollte dann
     * die Methode {@link #updateView()} intern aufgerufen werden. Siehe
     * auch {@link #detachModel()} und {@link #updateView()}.
     * @param model Das darzustellende FWFachObjekt.
     */
    public abstract void setModel(FWFachObjekt model);
    
    /**
     * Entfernt das Model von dieser View. Beim Entfernen des Models sollte die
     * View sich unbedingt {@link #updateView() updaten}. Hierzu sollte
     * dann die Methode {@link #updateView()} aufgerufen werden.
     * Siehe auch {@link #setModel(FWFachObjekt)} und {@link #updateView()}.
     */
    public abstract void detachModel();

    /**
     * Dient dazu, dem dargestellten FWFachObjekt Änderungen beizubringen, die im GUI
     * vorgenommen wurden von der View-Seite aus.
     */
    public abstract void updateModel();
}
