/*
 * ToolbarType node; accept selects visit(VisitableToolbar, Object) and returns its result.
 */
package alriren.build;

public final class VisitableToolbar extends ToolbarType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
