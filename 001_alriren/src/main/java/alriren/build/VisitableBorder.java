/*
 * BorderType node; accept selects visit(VisitableBorder, Object) and returns its result.
 */
package alriren.build;

public final class VisitableBorder extends BorderType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
