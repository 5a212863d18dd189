package xcnf.core;

/**
 * Common settings of the configuration builders.
 */
public interface Configuration {

	/** The application id used when none is configured. */
	int DEFAULT_APPLICATION = 0;
}
