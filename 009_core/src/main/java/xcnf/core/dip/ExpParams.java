package xcnf.core.dip;

/**
 * Parameters of an export renderer's expression: {@code @x} is the value being exported, and
 * {@code $name} a query parameter of the exported model. Column values aren't available.
 */
public final class ExpParams extends XcnfParams {

    private Object x;

    public ExpParams() {
        // Without a model, $ parameters read as null.
        super(null);
    }

    public void setX(final Object x) {
        this.x = x;
    }

    @Override
    public int resolveHandle(final char escape, final int src, final String name) throws DipException {
        if (escape == ' ') {
            // Plain names are rejected here, before the base class would look for a column in the
            // absent model.
            throw new DipException("invalid variable name: " + name + ", only @x and $parameters are known");
        }
        return super.resolveHandle(escape, src, name);
    }

    @Override
    public DipValue resolveVariable(final char escape, final int src, final int handle, final DipValue res)
            throws DipException {
        if (escape != '@') {
            return super.resolveVariable(escape, src, handle, res);
        }
        // Only @x gets here, because the base class accepts no other @ name.
        res.setType(DipParser.getDipType(x));
        res.setValue(x);
        return res;
    }
}
