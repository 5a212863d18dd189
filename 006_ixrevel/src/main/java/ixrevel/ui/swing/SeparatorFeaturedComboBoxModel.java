/*
 * Combo box model that wraps each stored object in a ComboBoxItem and treats items wrapping null
 * as separators, which the companion renderer draws as a JSeparator. The selection holds the
 * wrapper itself. setSelectedItem steps past separators in the direction of movement, and removing
 * the selected item moves the selection to a neighbour first. The addComoBoxEntry methods only
 * change the list, while the MutableComboBoxModel methods also fire the list events.
 */
package ixrevel.ui.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;

public class SeparatorFeaturedComboBoxModel
    extends AbstractListModel<Object>
    implements MutableComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Wrappers in display order; a wrapper's index is its position here, looked up on each call.
     */
    protected final transient List<ComboBoxItem> entries = new ArrayList<>();

    protected transient Object selectedItem;

    /**
     * Useful method for fast ComboBox component creating, like:<br />
     * <code>
     * JComboBox&lt;Object&gt; combobox = new JComboBox&lt;Object&gt;(new SeparatorFeaturedComboBoxModel());<br />
     * combobox.setRenderer(SeparatorFeaturedComboBoxModel.createSeparatorFeaturedListCellRenderer());
     * </code>
     */
    public static ListCellRenderer createSeparatorFeaturedListCellRenderer() {

        return new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            private final JSeparator SEPARATOR = new JSeparator();

            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {

                // Only a wrapper with a null delegate becomes the separator, and the same
                // JSeparator instance is returned for every separator row.
                return value instanceof ComboBoxItem && ((ComboBoxItem) value).getDelegate() == null ? SEPARATOR
                    : super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        };
    }

    public SeparatorFeaturedComboBoxModel() {

        this(new Object[0]);
    }

    /**
     * Entries are added without firing events, as no listener can be attached yet; the first entry
     * is then selected, which does nothing if it is a separator.
     */
    public SeparatorFeaturedComboBoxModel(Object[] items) {

        for (Object item : items) {
            addComoBoxEntry(item);
        }

        if (getSize() > 0) {
            setSelectedItem(getElementAt(0));
        }
    }

    /**
     * Fires no list event; callers adding after listeners are attached must fire one themselves.
     */
    public final void addComoBoxEntry(Object anObject) {

        ComboBoxItem item = makeItem(anObject);

        entries.add(item);
    }

    public final void addComoBoxEntryAt(int index, Object anObject) {

        ComboBoxItem item = makeItem(anObject);

        entries.add(index, item);
    }

    protected ComboBoxItem makeItem(Object anObject) {

        return new ComboBoxItem(anObject);
    }

    /**
     * Only ComboBoxItem values are taken; any other object, including null, is ignored.
     */
    @Override
    public final void setSelectedItem(Object selectedItem) {

        if (selectedItem instanceof ComboBoxItem) {

            // separators cannot be selected: skip to the neighbour in the direction of movement
            if (((ComboBoxItem) selectedItem).getDelegate() == null) {
                // With nothing selected yet, a separator request leaves the selection empty.
                // Example: moving from index 2 to a separator at 3 retries at 4, and if 4 is also
                // a separator, at 5, since the old index is still 2; at either end of the list the
                // selection stays put.
                if (this.selectedItem != null) {
                    int oldIndex = ((ComboBoxItem) this.selectedItem).getIndex();
                    int newIndex = ((ComboBoxItem) selectedItem).getIndex();

                    if (newIndex < oldIndex) {
                        if (newIndex - 1 >= 0) {
                            setSelectedItem(getElementAt(newIndex - 1));
                        }
                    } else if (newIndex > oldIndex) {
                        if (newIndex + 1 < getSize()) {
                            setSelectedItem(getElementAt(newIndex + 1));
                        }
                    }
                }
            } else {
                this.selectedItem = selectedItem;
            }

            super.fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {

        return selectedItem;
    }

    @Override
    public int getSize() {

        return entries.size();
    }

    @Override
    public ComboBoxItem getElementAt(int index) {

        return entries.get(index);
    }

    @Override
    public void addElement(Object anObject) {

        addComoBoxEntry(anObject);

        int newIntervalBound = getSize() - 1;

        fireIntervalAdded(this, newIntervalBound, newIntervalBound);

        // Auto-selects only when the model just went from empty to one non-null element and
        // nothing is selected.
        if (anObject != null && getSize() == 1) {
            if (getSelectedItem() == null) {
                setSelectedItem(getElementAt(0));
            }
        }
    }

    @Override
    public void removeElement(Object anObject) {

        int count = getSize();

        for (int index = 0; index < count; index++) {

            ComboBoxItem item = entries.get(index);

            // Matches on the delegate with equals, so callers pass the raw object rather than its
            // wrapper; only the first match is removed.
            if (anObject.equals(item.getDelegate())) {

                removeElementAt(index);

                return;
            }
        }
    }

    @Override
    public void insertElementAt(Object anObject,
                                int index) {

        addComoBoxEntryAt(index, anObject);

        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElementAt(int index) {

        // Identity check against the selected wrapper. The selection moves before the entry leaves
        // the list, so getIndex still finds both items. Example: removing the selected index 0 of
        // three selects index 1.
        if (getElementAt(index) == getSelectedItem()) {
            if (index == 0) {
                if (getSize() == 1) {
                    selectedItem = null;
                    // Removing the only item clears the selection and notifies listeners directly,
                    // since setSelectedItem ignores null.
                    super.fireContentsChanged(this, -1, -1);
                } else {
                    setSelectedItem(getElementAt(index + 1));
                }
            } else {
                setSelectedItem(getElementAt(index - 1));
            }
        }

        entries.remove(index);

        fireIntervalRemoved(this, index, index);
    }

    public final class ComboBoxItem {

        private final Object delegate;

        ComboBoxItem(Object delegate) {

            this.delegate = delegate;
        }

        public Object getDelegate() {
            return delegate;
        }

        public int getIndex() {

            // Returns -1 once the wrapper has been removed from the list.
            return entries.indexOf(this);
        }

        @Override
        public String toString() {

            return delegate == null ? "null" : delegate.toString();
        }
    }
}
