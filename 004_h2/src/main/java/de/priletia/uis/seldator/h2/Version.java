package de.priletia.uis.seldator.h2;

/**
 * Stellt die Version der SELDATOR-Bibliothek bereit.
 *
 */
final class Version {

	/**
	 * Null when the JAR manifest has no Implementation-Version entry.
	 */
	public static final String IMPLEMENTATION_VERSION = Version.class.getPackage().getImplementationVersion();

	private Version() {
		// Hidden constructor
	}

}
