/*
 * Wraps the standard list selection model with a flag that, while set, makes the overridden
 * selection setters, clearSelection and the index insert and remove hooks return without doing
 * anything, so the selection stays frozen. Clearing the flag resumes normal delegation but does
 * not replay the changes dropped in the meantime.
 */
package ixrevel.ui.swing;

import javax.swing.DefaultListSelectionModel;

public class DisableableListSelectionModel
    extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so code in this package can flip it without going through setDisabled.
     */
    boolean disabled;

    public void setDisabled(boolean disabled) {

        this.disabled = disabled;
    }

    public boolean isDisabled() {

        return disabled;
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {

        if (disabled) return;

        super.setSelectionInterval(index0, index1);
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {

        if (disabled) return;

        super.addSelectionInterval(index0, index1);
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {

        if (disabled) return;

        super.removeSelectionInterval(index0, index1);
    }

    @Override
    public void setAnchorSelectionIndex(int index) {

        if (disabled) return;

        super.setAnchorSelectionIndex(index);
    }

    @Override
    public void setLeadSelectionIndex(int index) {

        if (disabled) return;

        super.setLeadSelectionIndex(index);
    }

    @Override
    public void clearSelection() {

        if (disabled) return;

        super.clearSelection();
    }

    @Override
    public void insertIndexInterval(int index,
                                    int length,
                                    boolean before) {

        // Dropped while disabled: rows inserted or removed in the list no longer shift the stored
        // selection, so its indices can point at different rows afterwards.
        if (disabled) return;

        super.insertIndexInterval(index, length, before);
    }

    @Override
    public void removeIndexInterval(int index0,
                                    int index1) {

        if (disabled) return;

        super.removeIndexInterval(index0, index1);
    }
}
