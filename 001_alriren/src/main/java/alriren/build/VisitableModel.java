/*
 * ModelType node; accept selects visit(VisitableModel, Object) and returns its result.
 */
package alriren.build;

public final class VisitableModel extends ModelType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
