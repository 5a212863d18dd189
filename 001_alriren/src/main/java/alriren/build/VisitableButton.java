/*
 * ButtonType node; accept selects visit(VisitableButton, Object) and returns its result.
 */
package alriren.build;

public final class VisitableButton extends ButtonType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
