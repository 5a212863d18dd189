/*
 * ViewType node; accept selects visit(VisitableView, Object) and returns its result.
 */
package alriren.build;

public final class VisitableView extends ViewType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
