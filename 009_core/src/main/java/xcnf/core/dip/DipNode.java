package xcnf.core.dip;

/**
 * A node of a parsed expression, see {@link DipParser#parseExpr(String, XcnfParams)}. A node is
 * evaluated against the parameters it was parsed with; the parameters give the current row.
 */
public interface DipNode {

    /**
     * @param params the parameters that resolve the variables of the expression
     * @return the value of the expression
     * @throws DipException if an operand has the wrong type or a variable can't be resolved
     */
    DipValue evaluate(XcnfParams params) throws DipException;
}
