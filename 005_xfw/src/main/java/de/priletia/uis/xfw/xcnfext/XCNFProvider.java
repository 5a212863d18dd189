package de.priletia.uis.xfw.xcnfext;

import de.priletia.uis.xfw.Environment;

/**
 * Liefert eine {@link XCNFInterface}-Instanz, die über die {@link Environment} bestimmt wird.
 * 
 * @see XCNFInterface
 * @see XCNFAdapter
 */
public class XCNFProvider {
	private static XCNFInterface mInstance;
	
	// statischer Initializer
	static {
		// Resolved once when the class loads; XCNFAdapter is passed as the default, so get()
		// serves the same instance for the whole run.
		mInstance = Environment.getInstance().instantiate(XCNFInterface.class, XCNFAdapter.class);
	}
		
	/**
	 * Liefert die Instanz eines XCNFInterface.
	 * 
	 * @return XCNFInterface
	 */
	public static XCNFInterface get() {
		return mInstance;
	}

	/**
	 * Liefert die korrekt gecastete Instanz des gecachten XCNFInterface-Objekts.
	 * Konkrete Implementierungen von <code>XCNFInterface</code> sollten
	 * ihrerseits mit diesem Mechanismus in ihren eigenen {@code get()}-Methoden
	 * arbeiten.
	 * @param <T> Der Typ, welches das Interface erwartet wird
	 * @param implementationClass das erwartete Interface
	 * @return Instanz des erwartete Interface
	 * @throws UnsupportedOperationException falls die Instanz nicht vom erwarteten Typ ist
	 */
	@SuppressWarnings("unchecked")
	public static <T extends XCNFInterface> T get(Class<T> implementationClass) throws UnsupportedOperationException {
		T instance;
		// isInstance is false for null, so a null instance also ends in the exception rather than
		// a null result.
		if (implementationClass.isInstance(mInstance)) {
			instance = (T) implementationClass.cast(mInstance);
		} else {
			// The adapter fallback lands here for any concrete interface type, so callers needing
			// extended operations must handle this exception.
			throw new UnsupportedOperationException("XCNF-Operationen werden nicht unterstützt.");
		}
		return instance;
	}
}
