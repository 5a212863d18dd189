/*
 * SeparatorType node; accept selects visit(VisitableSeparator, Object) and returns its result.
 */
package alriren.build;

public final class VisitableSeparator extends SeparatorType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
