package xcnf.core.view.structured;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

/**
 * One type of a {@link TypeTree}.
 */
public final class TypeDesc {
    /** The bit of the type in the type code. */
    public int type;
    /** The view of the type's own columns, null if it has none. */
    public String viewName;
    /**
     * True for a type with no types below it. reduce and getLeafDescs keep only such types.
     */
    public boolean isLeaf;
    public boolean valid;
    /** Table synonym the conditions of the type are qualified with. */
    public String tableSyn;
    public boolean skipFrom;
    /** Type bit of the parent, -1 if none. */
    public int parentType = -1;
    public TypeDesc parent;
    /** Bits of the leaf types below this type. */
    public int leafTypes;
    /** The description of the type's view, null until it is read. */
    public ViewDesc vd;
    /** The model of the type's view, null until it is read. */
    public ViewModel model;
    /** Position among the types last handed out. */
    public int index;
    /** Holds data a user of the type keeps with it (e.g. its links). */
    public Object slot;
}
