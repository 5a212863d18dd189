/*
 * DesktopType node; accept selects visit(VisitableDesktop, Object) and returns its result.
 */
package alriren.build;

public final class VisitableDesktop extends DesktopType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
