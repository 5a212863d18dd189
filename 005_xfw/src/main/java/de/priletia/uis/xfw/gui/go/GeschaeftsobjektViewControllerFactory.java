package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Interface für die Fabriken von ViewControllern zu Geschaeftsobjekten
 *
 * @param <G> Geschäftsobjekt, das mit den ViewControllern angezeigt wird
 */
public interface GeschaeftsobjektViewControllerFactory<G extends Geschaeftsobjekt> {

	/**
	 * Liefert den ViewController zum übergebenen Objekt.
	 */
	public GeschaeftsobjektViewController<?> createGeschaeftsobjektViewController(
			G go, boolean wantEdit);
}
