/*
 * Stand-in for the annotation-driven configuration library de.fraunhofer.iosb.ilt.configurable
 * (configuring objects from JSON, with Swing editors), written from what the project calls.
 */
package de.fraunhofer.iosb.ilt.configurable;

/**
 * A configuration can't be applied (unknown class, failing constructor, wrong value).
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
