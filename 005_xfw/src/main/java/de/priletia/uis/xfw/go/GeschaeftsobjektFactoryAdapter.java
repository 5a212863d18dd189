/*
 * Factory that passes each creation request to the given set's createObj, so the set decides the
 * concrete type of the new object.
 */
package de.priletia.uis.xfw.go;

/**
 * Implementierung der GeschaeftsobjektFactory, welche delegiert.
 */
public class GeschaeftsobjektFactoryAdapter<G extends Geschaeftsobjekt> implements GeschaeftsobjektFactory<G> {

	private final GeschaeftsobjektSet<? extends G> delegate;

	public GeschaeftsobjektFactoryAdapter(GeschaeftsobjektSet<? extends G> set) {
		delegate = set;
	}

	@Override
	public G createGeschaeftsobjekt() {
		return delegate.createObj();
	}

}
