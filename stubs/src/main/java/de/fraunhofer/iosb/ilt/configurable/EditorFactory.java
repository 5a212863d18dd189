/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

/**
 * Creates editors, e.g. one for each item of a list.
 *
 * @param <E> the type of the editors
 */
@FunctionalInterface
public interface EditorFactory<E> {

	/**
	 * @return a new editor
	 */
	E createEditor();
}
