/*
 * One visit overload per Visitable node class; each node's accept chooses the overload through its
 * own static type. Adding a node class therefore means adding an overload here and in every
 * implementing class. The model argument and the return value are untyped Objects passed along the
 * traversal.
 */
package alriren.build;

public interface Visitor {
    /**
     * The root returned by Util.loadUI arrives here; accept never visits children itself, so any
     * descent happens inside these methods.
     */
    public abstract Object visit(VisitableUi v, Object model) throws Exception;

    public abstract Object visit(VisitableProperty v, Object model) throws Exception;

    public abstract Object visit(VisitableAction v, Object model) throws Exception;

    public abstract Object visit(VisitableModel v, Object model) throws Exception;

    public abstract Object visit(VisitableView v, Object model) throws Exception;

    public abstract Object visit(VisitableConstraints v, Object model) throws Exception;

    public abstract Object visit(VisitableBorder v, Object model) throws Exception;

    public abstract Object visit(VisitableLayout v, Object model) throws Exception;

    public abstract Object visit(VisitableMenubar v, Object model) throws Exception;

    public abstract Object visit(VisitableMenu v, Object model) throws Exception;

    public abstract Object visit(VisitableItem v, Object model) throws Exception;

    public abstract Object visit(VisitableSeparator v, Object model) throws Exception;

    public abstract Object visit(VisitableToolbar v, Object model) throws Exception;

    public abstract Object visit(VisitableDesktop v, Object model) throws Exception;

    public abstract Object visit(VisitableBlip v, Object model) throws Exception;

    public abstract Object visit(VisitableButton v, Object model) throws Exception;

    /**
     * Exceptions from any overload pass unchanged through accept to its caller.
     */
    public abstract Object visit(VisitableLabel v, Object model) throws Exception;
}
