package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.gui.InputControlling;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Interface für die Verbindung View mit Model.
 *
 * @param <G> das Geschäftsobjekt, das vom ViewController bearbeitet werden kann
 */
public interface GeschaeftsobjektViewController<G extends Geschaeftsobjekt> 
		extends InputControlling {

	/**
	 * Liefert einen Titel zurück, wenn vorhanden, ansonsten null.
	 */
	public String getTitle();

	/**
	 * Lädt das GO in die View-Repräsentation.
	 */
	public void load();

	/**
	 * Speichert den View-Inhalt in das GO-Model.
	 */
	public void save();

	/**
	 * Liefert das Element, das die View darstellt.
	 */
	public JComponent getDisplayComponent();

	/**
	 * Liefert das aktuelle GO.
	 */
	public G getGeschaeftsobjekt();

	/**
	 * Setzt das übergebene GO als Modell.
	 */
	public void setModel(G go);

	/**
	 * Löst den Komponenten-Baum vom GO-Baum.
	 */
	public void detach();

	/**
	 * Liefert true, wenn die View zur Veränderung angezeigt wird, d.h. der
	 * enthaltene Komponentenbaum Eingabemöglichkeiten hat.
	 */
	public boolean isEditable();

	/**
	 * Schaltet Eingabemöglichkeit ein oder aus. Es kann sein, dass das Ändern
	 * weder im ViewController noch in der darstellenden Komponente vorgesehen
	 * ist.
	 * 
	 * @param wantEdit
	 *            true, wenn Eingabemöglichkeiten gewünscht sind
	 * @throws UnsupportedOperationException
	 *             kann geworfen werden, wenn die Option nicht sinnvoll bzw.
	 *             technisch möglich ist
	 */
	public void setEditable(boolean wantEdit) 
			throws UnsupportedOperationException;
	
	/**
	 * Dies gibt für die Fälle, in denen ein GO zur Bearbeitung außerhalb der 
	 * Tabelle angezeigt wird, die Bevorzugte Größe für den Detail-Dialog an.
	 * 
	 * @param size Dimension als Vorschlag für die Größe des Editing-Containers.
	 */
	default public void setPreferredContainerSize(Dimension size) {}
	
	/**
	 * Speichert die Eingaben und liefert true, wenn das Objekt danach 
	 * verändert wurde. Das passiert nur in einem ViewController mit übergebenem
	 * GOM.
	 * 
	 * @return true, wenn das Objekt verändert wurde oder die Eingabe nicht
	 * 					abgeschlossen ist, false sonst (oder wenn das Editieren
	 * 					gar nicht möglich ist)
	 */
	default public boolean saveAndCheckChanges() {
		// Returns false without saving when the view is read-only or the model cannot report
		// changes. Unfinished input counts as changed, so the caller does not discard the edit.
		final G model = getGeschaeftsobjekt();
		if (!isEditable() || (!(model instanceof GeschaeftsobjektModell))) {
			return false; // nicht änderbar
		}
		// The error messages are collected into a throw-away builder and never shown here.
		if (!isInputTerminated(new StringBuilder())) {
			return true;
		}
		save();
		return ((GeschaeftsobjektModell)model).hasChanged();
	}

}
