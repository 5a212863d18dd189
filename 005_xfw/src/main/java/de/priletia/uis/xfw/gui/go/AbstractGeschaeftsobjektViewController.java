package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.awt.Dimension;
import java.util.Objects;

/**
 * Standard-Implementierung eines {@link GeschaeftsobjektViewController}.
 *
 * @param <G> Typ des Models
 */
public abstract class AbstractGeschaeftsobjektViewController<G extends Geschaeftsobjekt> implements GeschaeftsobjektViewController<G> {
	
	private Dimension mPreferredContainerSize;
	
   /**
    * {@inheritDoc}
    * <br/>
    * Diese Implementierung liefert einen leeren {@link String}!
    */
   @Override
   public String getTitle() {
      return "";
   }
   
   /**
    * {@inheritDoc}
    * <br/>Es wird immer der zurückgegebene {@link String} von {@link #getTitle()} als
    * Stringrepräsantation für dieses Objekt benutzt.
    */
   @Override
   public final String toString() {
      // Guards against a subclass whose getTitle returns null, so toString never gives null.
      return Objects.toString(getTitle(), "");
   }

   /**
    * {@inheritDoc}
    * <br/>Diese Implementierung macht nichts!
    */
   @Override
   public void detach() {
      // Es werden gar keine Listener aufgebaut,
      // daher kann hier auch nichts wiederentfernt werden!
   }

	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public void setEditable(boolean wantEdit) throws UnsupportedOperationException {
		// This default supports only editable mode; asking for read-only throws, while asking for
		// the current mode is allowed.
		if (wantEdit != isEditable())
			throw new UnsupportedOperationException();
	}

   @Override
   public void setPreferredContainerSize(Dimension size) {
      mPreferredContainerSize = size;
   }
	
	public Dimension getPreferredContainerSize() {
		return mPreferredContainerSize;
	}

	@Override
	public boolean isInputTerminated(StringBuilder input_candidate) {
		return true;
	}

   @Override
   public boolean stopEditing() {
      return true;
   }

	/**
	 * Erzeuge eine Fehlernachricht für den übergebenen Attributnamen.
	 *
	 * @param attributeName übersetzter Spaltenname
	 * @return übersetzte Nachricht (Deutsch)
	 */
	protected static String messageMissingValue(String attributeName) {
		// Example: for "Name" the result is "Name: fehlende Angabe".
		return attributeName + ": fehlende Angabe";
   }
}
