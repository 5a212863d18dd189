package ixrevel.ui.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that keeps its most recent items first, up to memsize entries.
 */
public class JMemoryComboBox<E>
    extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Default max memory size.
     */
    public static final int DEFAULT_MAX_MEM_SIZE = 16;

    /**
     * The max combobox memory size.
     */
    protected int memsize = DEFAULT_MAX_MEM_SIZE;

    /**
     * Create an empty combo box.
     * 
     * @see JComboBox#JComboBox()
     */
    public JMemoryComboBox() {

        super();
    }

    /**
     * 
     * @see JComboBox#JComboBox(ComboBoxModel)
     */
    public JMemoryComboBox(ComboBoxModel<E> model) {

        super(model);
    }

    /**
     * 
     * @see JComboBox#JComboBox(Object[])
     */
    public JMemoryComboBox(E[] items) {

        super(items);
    }

    /**
     * Set max memory size.
     * 
     * @param memsize
     *            a memory size
     */
    public final void setMemsize(int memsize) {

        this.memsize = memsize;
    }

    /**
     * Get combo box max memory size.
     * 
     * @return the memory size
     */
    public final int getMemsize() {

        return memsize;
    }

    /**
     * A duplicate is removed first so it moves to the top rather than appearing twice.
     */
    @Override
    public void addItem(E item) {

        removeItem(item);
        // Only an exact count triggers eviction, so one add drops at most the last item; a list
        // already over memsize is not shrunk.
        if (getItemCount() == memsize) removeItemAt(getItemCount() - 1);
        insertItemAt(item, 0);
        setSelectedItem(getItemAt(0));
    }
}
