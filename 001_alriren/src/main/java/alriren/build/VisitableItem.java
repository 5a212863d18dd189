/*
 * ItemType node; accept selects visit(VisitableItem, Object) and returns its result.
 */
package alriren.build;

public final class VisitableItem extends ItemType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
