package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.gui.InputControlling;

import java.util.List;

import javax.swing.JPanel;

/**
 * 
 * Eine <code>GeschaeftsobjektSetView</code> ist eine graphische Darstellung
 * eines {@link GeschaeftsobjektSet}.
 * 
 * 
 */
public interface GeschaeftsobjektSetView<G extends Geschaeftsobjekt> extends
		InputControlling, GeschaeftsobjektSetChangeListener {

	/**
	 * Liefert den Titel.
	 * <p>
	 * 
	 * @return der Title
	 */
	String getTitle();

	/**
	 * Laed das GeschaeftsobjektSet-Objekt neu.
	 */
	void load();

	/**
	 * Saves the displayed GeschaeftsobjektSet; implementations may leave this empty.
	 */
	void save();

	/**
	 * Setzt das <code>GeschaeftsobjektSet</code>.
	 * 
	 * @param model
	 *            das darzustellende GeschaeftsobjektSet
	 */
	void setModel(GeschaeftsobjektSet<G> model);

	/**
	 * Liefert das <code>GeschaeftsobjektSet</code>.
	 * 
	 * @return das dargestellte GeschaeftsobjektSet
	 */
	GeschaeftsobjektSet<G> getGeschaeftsobjektSet();

	/**
	 * Gives access to the view controllers behind the current selection, not only the business
	 * objects.
	 */
	GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewSelectionModel();

	/**
	 * Liefert das Geschaeftsobjekt, das gerade selektiert ist.
	 * 
	 * @return ausgewaehltes Geschaeftsobjekt
	 */
	G getSelectedGeschaeftsobjekt();

	/**
	 * Liefert eine Liste mit allen selektierten Geschaeftsobjekten.
	 * 
	 * @return Liste mit Geschaeftsobjekten
	 */
	java.util.List<G> getSelectedGeschaeftsobjekte();

	/**
	 * Markiert das Geschaeftsobjekt, das gerade ausgewaehlt ist.
	 * 
	 * @param obj
	 *            ausgewaehltes Geschaeftsobjekt. Wenn <code>null</code>, dann
	 *            wird die selektion entfernt.
	 */
	void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj);

	/**
	 * Setzt die selektion auf eine Liste mit Geschaeftsobjekten.
	 * 
	 * @param geschaeftsobjekte
	 *            Liste mit Geschaeftsobjekten
	 */
	void setSelectedGeschaeftsobjekte(
			java.util.List<? extends Geschaeftsobjekt> geschaeftsobjekte);

	/**
	 * Liefert die Komponente, die alles graphisch darstellt.
	 * 
	 * @return graphische Darstellung
	 */
	JPanel getDisplayComponent();

	/**
	 * Unterbrechen der gegenseitigen Verpointerung von Modell und
	 * Model-Controller.
	 */
	void detach();

	/**
	 * Reports whether the view currently allows editing.
	 */
	boolean isEditable();

	/**
	 * Switches editing on or off; implementations that cannot change this at runtime may throw
	 * UnsupportedOperationException.
	 */
	void setEditable(boolean editable) throws UnsupportedOperationException;

	/**
	 * Starts editing the given object, if it is shown in the view.
	 */
	void startEditing(Geschaeftsobjekt obj);
}
