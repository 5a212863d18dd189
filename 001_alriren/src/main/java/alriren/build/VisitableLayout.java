/*
 * LayoutType node; accept selects visit(VisitableLayout, Object) and returns its result.
 */
package alriren.build;

public final class VisitableLayout extends LayoutType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
