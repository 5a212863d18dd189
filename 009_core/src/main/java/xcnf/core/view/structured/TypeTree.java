package xcnf.core.view.structured;

import xcnf.core.context.ViewContext;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

/**
 * The tree of types of a structured view: each type is a bit of the type code of a row and has
 * its own view; a row of a leaf type also belongs to the types above it.
 */
public interface TypeTree {

    /**
     * Called with the text after the colon of the model parameters, before build. E.g. a row coded
     * with leaf bit 4 below a parent with bit 1 expands to 5.
     */
    void parseParams(String params);

    /** Reads the types. */
    void build(ViewContext ctx);

    /** The code with the bits of all types above the types of the code added. */
    int expand(int code);

    /** The code reduced to its leaf types. */
    int reduce(int code);

    /** The master row the models of the types are linked to. */
    void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc);

    /** Condition added to the queries of the types. */
    void setWhere(String where);

    /** The types of the code, with their models. */
    TypeDesc[] getTypeDescs(int code);

    /** The leaf types among the given types. */
    TypeDesc[] getLeafDescs(TypeDesc[] typeDescs);

    /** The types whose rows are deleted when the code changes from old to new. */
    TypeDesc[] getDelete(int oldCode, int newCode);

    /** The types whose rows are inserted when the code changes from old to new. */
    TypeDesc[] getInsert(int oldCode, int newCode);
}
