/*
 * ConstraintsType node; accept selects visit(VisitableConstraints, Object) and returns its result.
 */
package alriren.build;

public final class VisitableConstraints extends ConstraintsType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
