/*
 * Holds the shared state and the tree walks for items of a tree whose nodes carry a name, a
 * display name, present, key and read-only flags, a repetition count (card) and string properties.
 * Subclasses supply the child structure through TreeNode methods such as children, getChildAt and
 * isLeaf. Every recursive operation here walks the tree through iterator, which wraps children:
 * size counting, search, selection, name listing, structure comparison and filling from a peer.
 * Items are configured with fluent methods after construction and are written and read via
 * Externalizable in one fixed field order that readExternal mirrors. Values in a container object
 * are read and written through a FilterItemDataAccess cached for the last container seen.
 */
package de.priletia.uis.xfw.gui.tree;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.swing.tree.TreeNode;

/**
 * FilterItem abstract class.
 * <p>
 * This class implements the FilterItem mechanism.
 * <p>
 * The interface defines all meta data needed to describe structure and user interaction of the
 * form. each object relevant for the form operations will implement this interface.
 * <p>
 * This class is a minimal default implementation of a FilterItem.
 */
public abstract class AbstractFilterItem
implements
FilterItem,
Externalizable {

	/**
	 * Still checked on deserialization of an Externalizable class, while the field layout on the
	 * stream is defined by writeExternal and readExternal.
	 */
	static final long serialVersionUID = 1412661407851309672L;
    private String name;
    private String displayName;
    private String accessName;
    private boolean present;
    private boolean key;
    private boolean readonly;
    /**
     * Set only by multiplicity(); while it is false, fillWith leaves card untouched.
     */
    private boolean allowsMultiplicity = false;
    private boolean mLongNumberID = false;
    /**
     * Number of repetitions of this item; it multiplies elemsize in size() and countNonLeafs in
     * countTotalNonLeafs, and it drives the numbered names in copyLeafDisplayNamesInto.
     */
    private int card;
    /**
     * In this class it is only stored, serialized and compared in hasEqualStructure; nothing here
     * bounds card by it.
     */
    private int maxCard;
    /**
     * Set only through currentOnly(boolean); it gates the copying of currentOnly in fillWith.
     */
    private boolean allowsCurrentOnly = false;
    private boolean currentOnly = false;
    /**
     * Kept non-null: it is the empty string when no identity class is assigned, and it is the only
     * identity data that survives readExternal.
     */
    private String mIdentityString = ""; // class name of the identity class
    private TreeNode parent;
    /**
     * Null means no properties; setProperty and removeProperty keep it null rather than empty,
     * though setProperties may store an empty copy.
     */
    private Properties mProperties;
    /**
     * Transient and never set by readExternal, so after deserialization it is null while
     * mIdentityString still holds the class name.
     */
    private transient Class<?> mIdentityClass;
    /**
     * Cache pair used by getAccess: mAccess was built for mContainer and is rebuilt when a
     * different container is passed.
     */
    private transient Object mContainer;
    private transient FilterItemDataAccess mAccess;

    // ------------------------------------------------------------------------
    // Constructs
    // ------------------------------------------------------------------------

    public AbstractFilterItem() {
        setCard(1); // per default a single leaf has a card of 1
    }

    public AbstractFilterItem(String name) {
        this();
        setName(name);
    }

    public AbstractFilterItem(String name, String displayName) {
        this(name);
        setDisplayName(displayName);
    }

    // ------------------------------------------------------------------------
    // Construction with fluent chain methods
    // ------------------------------------------------------------------------

    public AbstractFilterItem accessName(String accessName) {
        this.accessName = accessName;
        return this;
    }

    public AbstractFilterItem key() {
        setKey(true);
        return this;
    }

    /**
     * Activate Multiplicity of item.<br>
     * Default Card is set to 1
     * 
     * @param card
     *            allowed multiplicity of an item
     * @return the item itself (for method chaining)
     */
    public AbstractFilterItem multiplicity(final int card) {
        // Card becomes the given count; maxCard is left as it is.
        setCard(card);
        allowsMultiplicity = true;
        return this;
    }

    /**
     * Activate CurrentOnly of item.
     * 
     * @param val
     *            default value for initialize the filter GUI
     * @return the item itself (for method chaining)
     */
    public AbstractFilterItem currentOnly(final boolean val) {
        // Only the current value is set here; allowsCurrentOnly marks that fillWith may later
        // overwrite it from a peer.
        setCurrentOnly(val);
        allowsCurrentOnly = true;
        return this;
    }

    @Override
    public boolean allowsMultiplicity() {
        return allowsMultiplicity;
    }

    @Override
    public boolean allowsCurrentOnly() {
        return allowsCurrentOnly;
    }

    public final AbstractFilterItem identity(final Class<?> clazz) {
        // Stores both the class and its name, as assignIdentityClass does.
        assignIdentityClass(clazz);
        return this;
    }

    public AbstractFilterItem readonly() {
        setReadonly(true);
        return this;
    }

    /**
     * Allow that a item get a long number as ID.
     * 
     * @return the item itself (for method chaining)
     */
    public AbstractFilterItem longNumberID() {
        setLongNumberID(true);
        return this;
    }

    @Override
    public String getAccessName() {
        // Without an explicit access name the item name is used, e.g. an item named price with no
        // accessName reports price.
        if (accessName == null) {
            return getName();
        } else {
            return accessName;
        }
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        // Falls back to the name, so toString and the leaf name lists show the name when no
        // display name is set.
        if (displayName == null) {
            return getName();
        } else {
            return displayName;
        }
    }

    /**
     * Hook for naming the i-th repetition of a repeated leaf; this default returns the plain
     * display name, which makes copyLeafDisplayNamesInto append the 1-based index instead.
     */
    protected String getSubDisplayName(final int index) {
        return getDisplayName();
    }

    @Override
    public void setPresent(final boolean present) {
        this.present = present;
    }

    @Override
    public boolean isPresent() {
        return present;
    }

    public void setKey(final boolean key) {
        this.key = key;
    }

    @Override
    public boolean isKey() {
        return key;
    }

    public void setReadonly(final boolean value) {
        readonly = value;
    }

    @Override
    public boolean isReadonly() {
        return readonly;
    }

    public void setLongNumberID(final boolean value) {
        mLongNumberID = value;
    }

    @Override
    public boolean hasLongNumberID() {
        return mLongNumberID;
    }

    @Override
    public void setCard(final int card) {
        this.card = card;
    }

    @Override
    public int getCard() {
        return card;
    }

    public void setMaxCard(final int maxCard) {
        this.maxCard = maxCard;
    }

    @Override
    public int getMaxCard() {
        return maxCard;
    }

    @Override
    public boolean getCurrentOnly() {
        return currentOnly;
    }

    @Override
    public void setCurrentOnly(final boolean val) {
        currentOnly = val;
    }

    /*
     * ------------------------------------------------------------------------
     * Properties
     * ------------------------------------------------------------------------
     */

    @Override
    public final void setProperties(final Properties props) {
        // Stores a copy, so later changes to the caller's Properties do not reach this item; null
        // clears all properties.
        mProperties = props == null ? null : (Properties) props.clone();
    }

    @Override
    public final Properties getProperties() {
        // Returns a copy, so callers must use setProperty or setProperties to change the stored
        // set.
        return mProperties == null ? null : (Properties) mProperties.clone();
    }

    @Override
    public final String getProperty(final String name) {
        return getProperty(name, null);
    }

    @Override
    public final String getProperty(final String name, final String defaultVal) {
        // With no properties stored, every lookup yields the default.
        if (mProperties == null) return defaultVal;
        return mProperties.getProperty(name, defaultVal);
    }

    @Override
    public final void setProperty(final String name, final String val) {
        // A null value removes the key, since Properties cannot hold null values.
        if (val == null) {
            removeProperty(name);
        } else {
            if (mProperties == null) {
                // Created lazily on the first non-null value.
                mProperties = new Properties();
            }
            mProperties.setProperty(name, val);
        }
    }

    /**
     * remove Property.
     * If Properties set is empty, reset properties set to null.
     * 
     * @param name
     *            name of property to remove
     */
    private void removeProperty(final String name) {
        if (mProperties != null) {
            mProperties.remove(name);
            if (mProperties.isEmpty()) {
                // Dropping the emptied set restores the null state, which getProperties then
                // reports as null.
                mProperties = null;
            }
        }
    }

    @Override
    public FilterItemPropertiesView createPropertiesView() {
        // Default is no editor view; subclasses with editable properties override this.
        return null;
    }

    /*
     * ------------------------------------------------------------------------
     * Access to value context
     * ------------------------------------------------------------------------
     */

    @Override
    public Object getData(final Object container) throws Exception {
        // Every data call goes through the access object cached for this container.
        return getAccess(container).getData();
    }

    @Override
    public Class<?> getDataType(final Object container) throws NoSuchMethodException {
        return getAccess(container).getDataType();
    }

    @Override
    public void setData(final Object container, final Object data) throws Exception {
        getAccess(container).setData(data);
    }

    @Override
    public void setData(final Object container, final Object data, final int index)
            throws Exception {
        getAccess(container).setData(data, index);
    }

    /**
     * Synchronized so the container/access pair is swapped as one step. The match is by identity:
     * an equal but distinct container creates a new FilterItemDataAccess, and alternating between
     * two containers rebuilds it on every call.
     */
    private synchronized FilterItemDataAccess getAccess(final Object container) {

        // is owner container object changes?
        if (container == mContainer)
            // owner container object still the same -> with same access object
            return mAccess;

        // assign new access object
        mContainer = container;
        mAccess = new FilterItemDataAccess(this, mContainer);
        return mAccess;
    }

    /*
     * ------------------------------------------------------------------------
     * Method for TreeNode
     * ------------------------------------------------------------------------
     */

    public void setParent(final TreeNode parent) {
        this.parent = parent;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public String toString() {
        // JTree's default rendering labels nodes with toString, so the display name appears in the
        // tree.
        return getDisplayName();
    }

    @Override
    public abstract boolean isLeaf();

    // ------------------------------------------------------------------------
    // Item Identity
    // ------------------------------------------------------------------------

    @Override
    public final String getIdentityString() {
        return mIdentityString;
    }

    @Override
    public final void assignIdentityClass(final Class<?> identityClass) {

        // A null class resets the identity to the empty string, so getIdentityString does not
        // return null.
        if (identityClass == null) {

            mIdentityClass = null;
            mIdentityString = "";

        } else {

            mIdentityClass = identityClass;
            mIdentityString = identityClass.getName();
        }
    }

    @Override
    public final Class<?> getIdentityClass() {
        return mIdentityClass;
    }

    /**
     * clone this filter item.
     * 
     * @return clone of this filter item
     */
    @Override
    public synchronized FilterItem clone() {
        try {
            // super.clone copies all fields shallowly, including parent, so the clone reports the
            // same parent until a caller resets it, as ConstructedFilterItem.clone does through
            // addChild.
            final AbstractFilterItem result = (AbstractFilterItem) super.clone();
            if (mProperties != null) {
                // Properties get their own copy, so edits on the clone do not affect this item.
                result.mProperties = (Properties) mProperties.clone();
            }
            return result;
        } catch (final CloneNotSupportedException e) {

            // Not reached, because the class is Cloneable through FilterItem.
            throw new InternalError(); // should never happen
        }
    }

    // ------------------------------------------------------------------------
    // Serialization using Externalizable
    // ------------------------------------------------------------------------

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        // Field order here is the stream format: readExternal reads in exactly this order, and
        // subclasses append their own data after it.
        out.writeObject(name);
        out.writeObject(displayName);
        out.writeBoolean(present);
        out.writeBoolean(key);
        out.writeBoolean(readonly);
        out.writeBoolean(allowsMultiplicity);
        out.writeInt(card);
        out.writeInt(maxCard);
        out.writeObject(mIdentityString);
        out.writeObject(parent);

        out.writeBoolean(allowsCurrentOnly);
        out.writeBoolean(currentOnly);

        out.writeBoolean(mLongNumberID);

        // First write the number of items in the set.
        // zero means no properties are defined
        final int propCount = mProperties == null ? 0 : mProperties.size();
        // Count first, then key/value pairs, so the reader knows how many pairs follow.
        out.writeInt(propCount);
        if (mProperties != null) {
            for (final Map.Entry<Object, Object> entry : mProperties.entrySet()) {
                out.writeObject(entry.getKey());
                out.writeObject(entry.getValue());
            }
        }

        // constant marker field, checked on read
        out.writeBoolean(true);

        // access name for data access
        out.writeObject(accessName);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {

        // Defaults for the trailing fields, applied in finally when the stream ends before them.
        boolean readAllowsCurrentOnly = false;
        boolean readCurrentOnly = false;
        boolean readLongNumberID = false;
        Properties properties = null;

        String readAccessName = null;

        name = (String) in.readObject();
        displayName = (String) in.readObject();
        present = in.readBoolean();
        key = in.readBoolean();
        readonly = in.readBoolean();
        allowsMultiplicity = in.readBoolean();
        card = in.readInt();
        maxCard = in.readInt();
        final String identityString = (String) in.readObject();
        // Null is mapped to the empty string to keep mIdentityString non-null; mIdentityClass is
        // not restored.
        mIdentityString = (identityString == null) ? "" : identityString;
        parent = (TreeNode) in.readObject();

        try {
            // Reading stops at the first IOException. A stream that ends after the currentOnly
            // flag keeps that value but leaves the long number flag false and the properties and
            // access name null.
            readAllowsCurrentOnly = in.readBoolean();
            readCurrentOnly = in.readBoolean();

            readLongNumberID = in.readBoolean();

            // expect some FilterItemProperties?
            final int propCount = in.readInt();
            // A count of zero or less leaves properties null, matching the zero that writeExternal
            // writes for no properties.
            if (propCount > 0) {
                properties = new Properties();
                for (int i = 0; i < propCount; i++) {
                    final String key = (String) in.readObject();
                    final String value = (String) in.readObject();
                    // Null values are skipped because Properties rejects them.
                    if (value != null) {
                        properties.setProperty(key, value);
                    }
                }
            }

            // constant marker field written by writeExternal
            if (!in.readBoolean())
                throw new IOException("unexpected");

            // access name for data access
            readAccessName = (String) in.readObject();

        } catch (final IOException e) {
            // shorter streams are accepted; the remaining fields keep their defaults
        } finally {
            // assign the values read so far, or the defaults
            allowsCurrentOnly = readAllowsCurrentOnly;
            currentOnly = readCurrentOnly;
            mLongNumberID = readLongNumberID;
            mProperties = properties;
            accessName = readAccessName;
        }
    }

    // ------------------------------------------------------------------------
    // Etc for Tasks
    // ------------------------------------------------------------------------

    @Override
    public int elemsize() {
        // Counts present leaves weighted by card: a present group holding present leaves a (card
        // 1) and b (card 3) gives 1 + 3 = 4. An absent item, or a subtree of absent leaves, gives
        // 0.
        int res = 0;
        if (isPresent()) {
            if (isLeaf()) {
                res = 1;
            } else {
                for (final FilterItem item : this) {
                    res += item.size();
                }
            }
        }
        return res;
    }

    @Override
    public int size() {
        // Scales by this item's own card: the group above with card 2 has size 8 while its
        // elemsize stays 4.
        return elemsize() * card;
    }

    @Override
    public int countNonLeafs() {
        // Counts this non-leaf plus each child's count times that child's card; a present group
        // with one present child group of card 2 gives 1 + 1*2 = 3, and leaves give 0.
        if (isPresent() && !isLeaf()) {
            int res = 1;
            for (final FilterItem item : this) {
                res += item.countTotalNonLeafs();
            }
            return res;
        }
        return 0;
    }

    @Override
    public int countTotalNonLeafs() {
        return countNonLeafs() * card;
    }

    @Override
    public FilterItem findSubfilterFor(final Class<?> identityClass) {

        // Compared by reference in preorder: this item is checked before its children and the
        // first depth-first match wins, so null matches the first item without an identity class.
        if (getIdentityClass() == identityClass)
            return this;

        if (!isLeaf()) {

            for (final FilterItem item : this) {

                final FilterItem subfilter = item.findSubfilterFor(identityClass);
                if (subfilter != null)
                    return subfilter;
            }
        }
        return null;
    }

    @Override
    public FilterItem getChildFor(final String name) {

        // Only direct children are searched, and the test calls getName on each child, so each
        // child needs a non-null name.
        if (isLeaf())
            return null;

        for (final FilterItem subfilter : this) {

            if (subfilter.getName().equals(name))
                return subfilter;
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Iteration
    // ------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    @Override
    public final Iterator<FilterItem> iterator() {

        // Adapts the subclass's children enumeration; a null enumeration gives an empty iterator,
        // and remove is not supported.
        final Enumeration<? extends TreeNode> elements = children();
        if (elements == null) return Collections.emptyIterator();
        return new Iterator<FilterItem>() {

            @Override
            public boolean hasNext() {
                return elements.hasMoreElements();
            }

            @Override
            public FilterItem next() {
                // The cast requires every child to be a FilterItem.
                return (FilterItem) elements.nextElement();
            }
        };
    }

    // ------------------------------------------------------------------------
    // etc
    // ------------------------------------------------------------------------

    @Override
    public void selectAll() {

        // Marks this item and its whole subtree present.
        setPresent(true);
        if (!isLeaf()) {

            for (final FilterItem item : this) {
                item.selectAll();
            }
        }
    }

    /**
     * copy the display names of the selected leafs into the given list.
     * 
     * @param fields
     *            list in which leafs are copied - may not be null!
     * @param prefix
     *            prefix of display name
     * @param wantMult
     *            the wantMult
     */
    protected void copyLeafDisplayNamesInto(final List<String> fields, final String prefix,
            final boolean wantMult) {
        if (isPresent()) {
            if (isLeaf()) {

                // Add leaf content to list
                final String displayName = getDisplayName();
                // Repeated leaf, one entry per repetition: with display name Price, card 3 and
                // prefix "", the default getSubDisplayName yields Price1, Price2, Price3. A sub
                // name that differs from the display name is used as is, with the prefix appended.
                if (card != 1) {

                    for (int i = 0; i < card; i++) {

                        final String subName = getSubDisplayName(i);
                        if (subName.equals(displayName)) {
                            fields.add(displayName + prefix + (i + 1));
                        } else {
                            fields.add(subName + prefix);
                        }
                    }
                } else {
                    fields.add(displayName + prefix);
                }

            } else {

                // A repeated group passes its 1-based index down as a suffix, group by group: a
                // group of card 2 with leaves A and B gives A1, B1, A2, B2. Without wantMult the
                // group is listed once and its card is ignored.
                if (card != 1 && wantMult) {

                    for (int i = 0; i < card; i++) {
                        for (final FilterItem item : this) {
                            final AbstractFilterItem node = (AbstractFilterItem) item;
                            // Children always get wantMult true, so nested repeated groups extend
                            // the suffix, e.g. leaf A under an inner group of card 2 inside
                            // repetition 1 gives A11 and A12.
                            node.copyLeafDisplayNamesInto(fields, prefix + (i + 1), true);
                        }
                    }

                } else {

                    for (final FilterItem item : this) {
                        final AbstractFilterItem node = (AbstractFilterItem) item;
                        node.copyLeafDisplayNamesInto(fields, prefix, true);
                    }
                }
            }
        }
    }

    @Override
    public final List<String> getLeafDisplayNamesAsList(final boolean wantMult) {
        final List<String> fields = new ArrayList<String>();
        copyLeafDisplayNamesInto(fields, "", wantMult);
        return fields;
    }

    @Override
    public final List<String> getLeafDisplayNamesAsList(final List<String> fields,
            final boolean wantMult) {
        // A null list falls back to a fresh one; otherwise the names are appended after the
        // existing entries.
        if (fields == null) {
            return getLeafDisplayNamesAsList(wantMult);
        }
        copyLeafDisplayNamesInto(fields, "", wantMult);
        return fields;
    }

    @Override
    public final String[] getLeafDisplayNames(final boolean wantMult) {
        final List<String> fields = getLeafDisplayNamesAsList(wantMult);
        final String[] names = new String[fields.size()];
        int i = 0;
        for (final String s : fields) {
            names[i++] = s;
        }
        return names;
    }

    @Override
    public List<FilterItem> getSelectedElements() {
        final List<FilterItem> res = new ArrayList<FilterItem>();
        // Only direct present children are returned, not deeper descendants; a present leaf
        // returns itself and an absent item returns an empty list.
        if (isPresent()) {

            if (isLeaf()) {

                res.add(this);

            } else {
                for (final FilterItem node : this) {
                    if (node.isPresent()) {
                        res.add(node);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public List<FilterItem> getKeyAndSelectedElements() {
        final List<FilterItem> res = new ArrayList<FilterItem>();
        // Same walk as getSelectedElements, but key items count too, so a key child is listed even
        // when it is not present.
        if (isPresent() || isKey()) {

            if (isLeaf()) {

                res.add(this);

            } else {
                for (final FilterItem node : this) {
                    if (node.isPresent() || node.isKey()) {
                        res.add(node);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public boolean hasEqualStructure(final FilterItem peer) {
        if (peer == null)
            return false;
        // Structure only: the present flag, card, currentOnly value and properties are not
        // compared, so a filled copy still matches its template.
        if (getClass().equals(peer.getClass()) == false)
            return false;

        // Name, display name and access name are compared with equals called on this item's
        // values, so this item's name must be non-null.
        if (getName().equals(peer.getName()) == false)
            return false;
        if (getDisplayName().equals(peer.getDisplayName()) == false)
            return false;
        if (getAccessName().equals(peer.getAccessName()) == false)
            return false;
        if (isKey() != peer.isKey())
            return false;
        if (isReadonly() != peer.isReadonly())
            return false;
        if (allowsMultiplicity() != peer.allowsMultiplicity())
            return false;
        if (getMaxCard() != peer.getMaxCard())
            return false;
        if (allowsCurrentOnly() != peer.allowsCurrentOnly())
            return false;
        if (hasLongNumberID() != peer.hasLongNumberID())
            return false;

        final Class<?> peerIdentity = peer.getIdentityClass();
        final Class<?> thisIdentity = getIdentityClass();
        // Identity classes match when both are null or they are equal.
        if (thisIdentity != peerIdentity) {
            if (thisIdentity == null || thisIdentity.equals(peerIdentity) == false)
                return false;
        }

        if (isLeaf() != peer.isLeaf())
            return false;
        if (isLeaf())
            return true;

        final Iterator<FilterItem> ePeer = peer.iterator();
        final Iterator<FilterItem> eThis = iterator();
        // Children are compared pairwise in iteration order, so order matters.
        while (eThis.hasNext() && ePeer.hasNext()) {

            final FilterItem thisChild = eThis.next();
            final FilterItem peerChild = ePeer.next();
            if (thisChild.hasEqualStructure(peerChild) == false)
                return false;
        }

        // Different child counts fail the comparison.
        if (eThis.hasNext() || ePeer.hasNext())
            return false;

        return true;
    }

    @Override
    public FilterItem fillWith(final FilterItem peer, final BiConsumer<FilterItem, FilterItem> handler) {

        // A null peer leaves this item unchanged and skips the handler.
        if (peer == null)
            return this;

        setPresent(peer.isPresent());
        if (allowsMultiplicity()) {
            // Card and currentOnly are copied only where this item allows them. Properties are
            // always taken, so a peer without properties clears this item's properties.
            setCard(peer.getCard());
        }
        if (allowsCurrentOnly()) {
            setCurrentOnly(peer.getCurrentOnly());
        }

        setProperties(peer.getProperties());
        // Children are matched only when both sides allow children.
        if (peer.getAllowsChildren() && getAllowsChildren()) {

            final int childCount = getChildCount(); // image default children count
            // With no children of its own, nothing can be matched; this return also skips the
            // handler below.
            if (childCount == 0)
                return this; // nothing to do

            int pos = 0; // assume that order of children preserved

            for (final FilterItem peerChild : peer) {

                // search own children for child with same name
                // or with same display name
                final String peerChildName = peerChild.getName();
                final String peerChildDispName = peerChild.getDisplayName();
                // Each peer child is first tried against the own child at pos, the slot after the
                // previous match, so children in the same order match in one pass.
                FilterItem thisChild = (FilterItem) getChildAt(pos);

                if (!peerChildName.equals(thisChild.getName())
                        && !peerChildDispName.equals(thisChild.getDisplayName())) {

                    // On a mismatch, all own children are scanned from the start for an equal name
                    // or display name; if none matches, pos ends at childCount.
                    pos = 0;
                    for (final FilterItem child : this) {
                        thisChild = child;
                        if (peerChildName.equals(thisChild.getName())
                                || peerChildDispName.equals(thisChild.getDisplayName())) {
                            break;
                        }

                        pos++;
                    }
                }

                // Example: own children a, b, c and peer children b, c. b misses at pos 0, the
                // scan finds it at 1 and pos becomes 2; c matches at 2 and pos wraps to 0. Peer
                // children without a match are skipped, and unmatched own children keep their
                // values.
                if (pos < childCount) {
                    thisChild.fillWith(peerChild, handler);
                    if (++pos >= childCount) {
                        pos = 0; // rotate order
                    }
                } else {
                    pos = 0; // not found	
                }
            }
        }

        // The handler runs after all children are filled, so it sees the updated subtree; it
        // receives this item and the peer.
        if (handler != null) {
            handler.accept(this, peer);
        }

        return this;
    }

}
