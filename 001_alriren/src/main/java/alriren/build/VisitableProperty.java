/*
 * PropertyType node; accept selects visit(VisitableProperty, Object) and returns its result.
 */
package alriren.build;

public final class VisitableProperty extends PropertyType implements Visitable {
	public Object accept(Visitor v, Object model) throws Exception {
		return v.visit(this, model);
	}
}
