package xcnf.core.view.export.dialog;

import xcnf.core.view.model.ViewModel;

/**
 * Arranges the rows of a model in a tree: each row is a node, placed below a group node; group
 * nodes may have parent groups. A parent id of null stands for the root.
 */
public interface IHierarchyProvider {

    /**
     * Reads what the hierarchy needs from the model; called before the other methods.
     */
    void initWithModel(ViewModel model);

    /**
     * @return the id of the row's node
     */
    Object getNodeId(int row);

    /**
     * @return the id of the group the row belongs to, null for the root
     */
    Object getParentNodeId(int row);

    /**
     * @return the id of the parent group of a group, null for the root
     */
    Object getParentNodeId(Object groupId);

    /**
     * @return the text shown for a group
     */
    String getNodeDisplayName(Object groupId);
}
