package de.priletia.uis.xfw.gui.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.swing.tree.TreeNode;

/**
 * Interface describing the features of an _Item GUI element.
 * <p>
 * The container tree structure of the form is described by a set of objects implementing this
 * interface. (build in tree with childs):
 * <ul>
 * <li>_Filter - marker to denote a complex form element</li>
 * <li>_Group - Group of _Items</li>
 * <li>_Value - Value Item to be displayed in a GUI</li>
 * <li>_Group - filter element with Value Items</li>
 * </ul>
 * <p>
 * The interface defines all meta data needed to describe structure and user interaction of the
 * form. each object relevant for the form operations will implement this interface.
 * <p>
 * In old UISNet software the Filter Items are defined by this sub interfaces:
 * SelectionMarkerVisual<br>
 * SelectionMarkerKey<br>
 * SelectionMarkerReadOnly<br>
 * SelectionMarkerAllowsMultiplicity<br>
 * <p>
 * we only need FilterItem
 * <p>
 * AbstractFilterItem is a minimal default implementation of this interface.
 */
@SuppressWarnings({"squid:S00116","squid:S00117"})
public interface FilterItem
extends
Cloneable,
TreeNode,
Iterable<FilterItem> {

    /**
     * Returns an iterator over the child filter items.
     * 
     * @return an Iterator.
     */
    @Override
    public Iterator<FilterItem> iterator();

    /**
     * Returns the item name.
     * 
     * @return item name
     */
    public String getName();

    /**
     * Returns item display name.
     * 
     * @return item display name
     */
    public String getDisplayName();

    /**
     * Returns the access name - if inner name of object is different of item visual name.
     * 
     * @return accessname for object
     */
    public String getAccessName();

    // ====================================================================================================================
    // PART #2: InterfaceSelectionMarkerVisual
    // ====================================================================================================================

    /**
     * Set item selected.
     * 
     * @param present
     *            item is selected or not?
     */
    public void setPresent(boolean present);

    // True when the item is selected; unselected items and their subtrees count 0 in size and are
    // left out of name lists.
    public boolean isPresent();

    // ====================================================================================================================
    // PART #4: InterfaceSelectionMarkerKey
    // ====================================================================================================================

    public boolean isKey();

    // ====================================================================================================================
    // PART #6: InterfaceSelectionMarkerReadOnly
    // ====================================================================================================================

    public boolean isReadonly();

    // ====================================================================================================================
    // PART #8: InterfaceSelectionMarkerAllowsMultiplicity
    // ====================================================================================================================

    public boolean allowsMultiplicity();

    public boolean hasLongNumberID();

    // Card is the number of repetitions of this item; it multiplies size and countTotalNonLeafs.
    public void setCard(int card);

    public int getCard();

    public int getMaxCard();

    public boolean allowsCurrentOnly();

    public boolean getCurrentOnly();

    public void setCurrentOnly(boolean val);

    // ------------------------------------------------------------------------
    // Item Identity
    // ------------------------------------------------------------------------

    public String getIdentityString();

    // A null class clears the identity and sets the identity string to "".
    public void assignIdentityClass(Class<?> identityClass);

    public Class<?> getIdentityClass();

    /**
     * Returns a copy of the Filter Item to allow to work in a copy of the filter.<br>
     * All information must be copied deep.
     * 
     * @return a duplicated filter item to avoid aggregation issues
     */
    public FilterItem clone();

    // ------------------------------------------------------------------------
    // Etc for Tasks
    // ------------------------------------------------------------------------

    public void selectAll();

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    /**
     * Returns the filter property with the given name.
     * 
     * @param name
     *            name of property
     * @param defaultVal
     *            value returned if the property is not set
     * @return String stored for name property otherwise <b>defaultVal</b>
     */
    public String getProperty(String name, String defaultVal);

    /**
     * Returns the filter property with the given name.
     * <p>
     * This call is equivalent to <b>getProperty(name,null)</b>.
     * 
     * @param name
     *            name of property
     * @return String stored for name property otherwise <b>null</b>
     */
    public String getProperty(String name);

    public void setProperty(String name, String val);

    public Properties getProperties();

    public void setProperties(Properties props);

    /**
     * Create component to edit the filter properties. The created component must implement the edit
     * interface: XPropertiesView.
     * 
     * @return the created view for editing the properties or <b>null</b> if no view needed or
     *         supported.
     */
    public FilterItemPropertiesView createPropertiesView();

    // ------------------------------------------------------------------------
    // Access to value context
    // ------------------------------------------------------------------------

    /**
     * Note that the object <b>argument</b> should be an instance of the
     * class implementing the method; the method will be invoked
     * using the reflection API rather than by a direct call.<br>
     * 
     * @param container
     *            object implementing getter
     * @return value object of a getter operation
     * @throws Exception
     *             any exception thrown by getter
     */
    public Object getData(Object container) throws Exception;

    /**
     * Get datatype for assign by setData / getData methods.
     * 
     * @param container
     *            object implementing setter
     * @return the datatype of setter
     * @throws NoSuchMethodException
     *             if setter method can not be found
     */
    public Class<?> getDataType(Object container) throws NoSuchMethodException;

    /**
     * Sets an item value using the setter of the data-node.<br>
     * Note that the object argument <b>container</b> should be an instance of the
     * class implementing the method; the method will be invoked
     * using the reflection API rather than by a direct call.<br>
     * 
     * @param container
     *            object implementing setter
     * @param data
     *            object for set item named value
     * @throws Exception
     *             by any exception thrown by setter
     */
    public void setData(Object container, Object data) throws Exception;

    /**
     * Sets an item value using the setter of the data-node.<br>
     * Note that the object argument <b>container</b> should be an instance of the
     * class implementing the method; the method will be invoked
     * using the reflection API rather than by a direct call.<br>
     * 
     * @param container
     *            object implementing setter
     * @param data
     *            object for set item named value
     * @param index
     *            of element for setting, if setter is indexed
     * @throws Exception
     *             by any exception thrown by setter
     */
    public void setData(Object container, Object data, int index) throws Exception;

    // ------------------------------------------------------------------------
    // Etc
    // ------------------------------------------------------------------------

    public int elemsize();

    // Equal to elemsize times card.
    public int size();

    public int countNonLeafs();

    // Equal to countNonLeafs times card.
    public int countTotalNonLeafs();

    // Search subfilter with identity class
    public FilterItem findSubfilterFor(Class<?> identityClass);

    // Searches only direct children by name; returns null for leaves or when no child matches.
    public FilterItem getChildFor(String name);

    // ------------------------------------------------------------------------
    // settings am image item and assign item structure
    // ------------------------------------------------------------------------

    public List<String> getLeafDisplayNamesAsList(boolean wantMult);

    // Appends to the given list and returns it; a null list gets a new one.
    public List<String> getLeafDisplayNamesAsList(List<String> fields, boolean wantMult);

    public String[] getLeafDisplayNames(boolean wantMult);

    // ------------------------------------------------------------------------
    // Filter compare an structure
    // ------------------------------------------------------------------------

    public List<FilterItem> getSelectedElements();

    /**
     * Well, we need a name for this method...
     * By default, this method forms a union of key and selected elements.
     * 
     * @return list of key and selected items
     */
    public List<FilterItem> getKeyAndSelectedElements();

    public boolean hasEqualStructure(FilterItem otherFilterItem);

    // Same as fillWith with no handler.
    public default FilterItem fillWith(FilterItem otherFilterItem) {
        return fillWith(otherFilterItem, null);
    }

    public FilterItem fillWith(FilterItem otherFilterItem, BiConsumer<FilterItem, FilterItem> copyHandler);

    // ------------------------------------------------------------------------
    // Special
    // ------------------------------------------------------------------------

    /**
     * Find root filter item to which this filter item belongs.
     * The root filter item has size() == leaf size:
     * All child filters used for size computation of hierarchical filters, where this child belongs
     * to. Using all filter items for size computation, we get an size computed more than one times.
     * But root filter gives correct size for this item.
     * 
     * @return root filter item
     */
    public default FilterItem getRootFilterItem() {
        FilterItem result = this;
        TreeNode parent = getParent();
        // Climbs while the parent is a FilterItem, so a parent that is only a plain TreeNode ends
        // the walk and the last FilterItem is returned.
        while (parent instanceof FilterItem) {
            result = (FilterItem) parent;
            parent = result.getParent();
        }
        return result;
    }
}
