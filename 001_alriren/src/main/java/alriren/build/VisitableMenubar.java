/*
 * MenubarType node; accept selects visit(VisitableMenubar, Object) and returns its result.
 */
package alriren.build;

public final class VisitableMenubar extends MenubarType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
