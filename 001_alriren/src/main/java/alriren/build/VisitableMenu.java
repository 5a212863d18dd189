/*
 * MenuType node; accept selects visit(VisitableMenu, Object) and returns its result.
 */
package alriren.build;

public final class VisitableMenu extends MenuType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
