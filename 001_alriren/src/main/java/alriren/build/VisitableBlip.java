/*
 * BlipType node; accept selects visit(VisitableBlip, Object) and returns its result.
 */
package alriren.build;

public final class VisitableBlip extends BlipType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
