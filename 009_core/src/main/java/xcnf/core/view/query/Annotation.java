package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * An annotation of a view query, as read by {@link Annotations#annotationsOf(String)}.
 */
public class Annotation {

	/**
	 * The kinds of annotation.
	 */
	public enum Type {

		/** Declares a function called as {@code $name(args)} within the query, see {@link FunctionResolver}. */
		FUNCTION,
		/** Declares a parameter of the query, used as {@code ${xcnf.<name>}}. */
		PARAMETER,
		/** SQL run before and after the query, attributes {@code before} and {@code after}. */
		ACTION,
		/** The where conditions of the model are not appended, but placed at {@code ${xcnf.ADDITIONAL_WHERE_CONDITIONS}}. */
		NO_ADDITIONAL_WHERE_CONDITIONS,
		/** The link condition is not appended, but placed at {@code ${xcnf.LINK_CONDITION}}. */
		NO_LINK_CONDITION,
		/** The row limit is not appended, but placed at {@code ${xcnf.ROWNUM_LIMIT}}. */
		NO_ROWNUM_LIMIT;
	}

	private final Type type;

	/**
	 * The type is mandatory. Types without attributes, such as the NO_ ones, are created directly
	 * with this class by Annotations.newAnnotation.
	 */
	protected Annotation(Type type) {
		this.type = Objects.requireNonNull(type);
	}

	public final Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("type", type).toString();
	}
}
