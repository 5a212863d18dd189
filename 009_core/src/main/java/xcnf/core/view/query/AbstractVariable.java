/*
 * Keeps the name, type and default of a variable in final fields and rejects null for each of them
 * when constructed. The getters are final, so subclasses cannot change these three. toString shows
 * the name and default but not the type.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * Base of variables with a fixed name, type and default.
 */
public abstract class AbstractVariable implements Variable {

	private final String name;
	private final Class<?> type;
	private final String defaultValue;

	/**
	 * A variable of type String.
	 */
	protected AbstractVariable(String name, String defaultValue) {
		this(name, String.class, defaultValue);
	}

	protected AbstractVariable(String name, Class<?> type, String defaultValue) {
		this.name = Objects.requireNonNull(name);
		this.type = Objects.requireNonNull(type);
		// A non-null default is required, so a subclass must pass a concrete fallback, such as the
		// "1=1" of the where-conditions variable.
		this.defaultValue = Objects.requireNonNull(defaultValue);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final Class<?> getType() {
		return type;
	}

	@Override
	public final String getDefault() {
		return defaultValue;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", name).add("default", defaultValue).toString();
	}
}
