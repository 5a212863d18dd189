/*
 * ActionType node whose accept calls the matching Visitor overload, returning its result.
 */
package alriren.build;

public final class VisitableAction extends ActionType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
