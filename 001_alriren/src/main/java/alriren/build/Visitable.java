package alriren.build;

/**
 * Double-dispatch hook: accept hands this node and model to a Visitor.
 */
public interface Visitable {
	public Object accept(Visitor v, Object model) throws Exception;
}
