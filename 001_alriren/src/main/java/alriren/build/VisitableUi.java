/*
 * Root UiType node; accept selects visit(VisitableUi, Object) and returns its result.
 */
package alriren.build;

public final class VisitableUi extends UiType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
