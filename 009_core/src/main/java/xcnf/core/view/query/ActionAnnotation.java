/*
 * Holds the optional before and after SQL of an ACTION annotation. The factory reads both string
 * attributes from the parsed attribute map. It rejects the annotation only when both are missing.
 * ActionExecutor later runs whichever statement is present.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.Optional;

/**
 * Represents an annotation of type {@link Annotation.Type#ACTION ACTION}: SQL statements run
 * before and after the query of the view, see {@link ActionExecutor}.
 */
final class ActionAnnotation extends Annotation {

	private final Optional<String> before;
	private final Optional<String> after;

	ActionAnnotation(String before, String after) {
		super(Annotation.Type.ACTION);
		// A missing attribute becomes an empty Optional. An annotation with only after="..."
		// therefore runs nothing before the query.
		this.before = Optional.ofNullable(before);
		this.after = Optional.ofNullable(after);
	}

	static ActionAnnotation newActionAnnotationFrom(Map<String, Object> attributeDefinitions) {
		// The cast throws ClassCastException when an attribute was written as a braced list, such
		// as before={"x"}, because the parser stores that as a List.
		String before = (String)attributeDefinitions.get("before");
		String after = (String)attributeDefinitions.get("after");
		if (before == null && after == null) {
			throw new IllegalArgumentException("Annotation of type '" + Annotation.Type.ACTION + "' needs attribute 'before' or 'after'.");
		}
		return new ActionAnnotation(before, after);
	}

	Optional<String> getBefore() {
		return before;
	}

	Optional<String> getAfter() {
		return after;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("type", getType()).add("before", before).add("after", after).toString();
	}
}
