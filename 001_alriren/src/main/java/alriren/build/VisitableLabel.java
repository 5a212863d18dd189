/*
 * LabelType node; accept selects visit(VisitableLabel, Object) and returns its result.
 */
package alriren.build;

public final class VisitableLabel extends LabelType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
