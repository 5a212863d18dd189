package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * Eine <code>GeschaeftsobjektRowAdapterFactory</code> ist eine
 * {@link GeschaeftsobjektViewControllerFactory} fuer eine
 * {@link GeschaeftsobjektTable}, wobei sie
 * {@link GeschaeftsobjektRowAdapter}-Objekte erzeugt, die eine
 * Zeile in der Tabelle repraesentieren.
 */
public final class GeschaeftsobjektRowAdapterFactory<G extends Geschaeftsobjekt>
		implements GeschaeftsobjektViewControllerFactory<G> {

	/**
	 * Never null; the constructor rejects null before anything else is set.
	 */
	private final Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass;

	private final Object initParameter;

	private final Constructor<? extends de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapter<? super G>> mConstructor;

	/**
	 * Erzeugt eine neue <code>GeschaeftsobjektRowAdapterFactory</code> fuer
	 * Abkoemmlinge von <code>rowAdapterClass</code>.
	 * 
	 * 
	 * @param rowAdapterClass
	 *            der <code>Class</code>-Object fuer die Row-Adapter, die von
	 *            <code>GeschaeftsobjektRowAdapter</code> erben. Mit ihr wird ein
	 *            Konstruktor mit den Parametern <code>(Geschaeftsobjekt,
	 * Object)</code> gesucht, der bei
	 *            Bedarf aufgerufen wird.
	 * 
	 * @throws IllegalArgumentException
	 *             wenn <code>rowAdapterClass==null</code>
	 * 
	 * @throws FWError
	 *             sofern kein Konstruktor mit den Parametern <code>(Geschaeftsobjekt,
	 * Object)</code> gefunden werden kann.
	 */
	public GeschaeftsobjektRowAdapterFactory(
			Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass) {
		this(rowAdapterClass, null);
	}

	/**
	 * Erzeugt eine neue <code>GeschaeftsobjektRowAdapterFactory</code> fuer
	 * Abkoemmlinge von <code>rowAdapterClass</code>.
	 * 
	 * @param rowAdapterClass
	 *            der <code>Class</code>-Object fuer die Row-Adapter, die von
	 *            <code>GeschaeftsobjektRowAdapter</code> erben. Mit ihr wird ein
	 *            Konstruktor mit den Parametern <code>(Geschaeftsobjekt,
	 * Object)</code> gesucht, der bei
	 *            Bedarf aufgerufen wird.
	 * 
	 * @param initParameter
	 *            passender Wert fuer den zweiten Parameter des zu
	 *            suchenden Konstruktors.<br>
	 *            Es darf <code>null</code> sein.
	 * 
	 * @throws IllegalArgumentException
	 *             wenn <code>rowAdapterClass==null</code>
	 * 
	 * @throws FWError
	 *             sofern kein Konstruktor mit den Parametern <code>(Geschaeftsobjekt,
	 * Object)</code> gefunden werden kann.
	 */
	public GeschaeftsobjektRowAdapterFactory(
			Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapterClass,
			Object initParameter) {
		if (null == rowAdapterClass)
			throw new IllegalArgumentException();
		this.rowAdapterClass = rowAdapterClass;
		this.initParameter = initParameter;
		Class<?>[] parameterTypes = { Geschaeftsobjekt.class, Object.class };
		try {
			// The constructor is resolved once here, so a row adapter class without a public
			// (Geschaeftsobjekt, Object) constructor fails when the factory is built, not when the
			// first row is created. getConstructor finds only public constructors with exactly
			// these declared parameter types.
			mConstructor = this.rowAdapterClass
					.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			throw new FWError(e);
		}
	}

	/**
	 * Liefert die Klasse der zu erzeugenden
	 * {@link GeschaeftsobjektRowAdapter}-Objekte.
	 * 
	 * @return eine Klasse, die von {@link GeschaeftsobjektRowAdapter}
	 *         erbt.
	 */
	public Class<? extends GeschaeftsobjektRowAdapter<? super G>> getRowAdapterClass() {
		return rowAdapterClass;
	}

	@Override
	public GeschaeftsobjektRowAdapter<? super G> createGeschaeftsobjektViewController(
			G go, boolean editable) {
		try {
			// The editable flag is not passed on; every adapter gets the same initParameter, which
			// may be null.
			Object[] initargs = { go, initParameter };
			return mConstructor.newInstance(initargs);

		} catch (InvocationTargetException ex) {
			// Unchecked causes thrown inside the adapter constructor are rethrown unchanged so
			// callers see the real failure; only checked exceptions are wrapped in FWError.
			Throwable cause = ex.getCause();
			if (cause instanceof Error)
				throw (Error) cause;
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Exception)
				throw new FWError(cause);
			// Reached only when the cause is null or a Throwable that is neither Error nor
			// Exception.
			throw new FWError(ex);
		} catch (Throwable t) {
			throw new FWError(t);
		}
	}
}
