/*
 * Composite pane handle that forwards load, save, setEditable and detach to each contained handle
 * in list order. Its own makePane is the inherited empty one, so it builds no content itself.
 */
package de.priletia.uis.xfw.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombinedPaneHandle extends DefaultPaneHandle {
    private final List<DefaultPaneHandle> mHandles= new ArrayList<>();

    public CombinedPaneHandle() {}
    public CombinedPaneHandle(DefaultPaneHandle... handles) {setHandles(handles);}

    public final void setHandles(DefaultPaneHandle... handles) {
        mHandles.clear();
        mHandles.addAll(Arrays.asList(handles));
    }
    public void remove(DefaultPaneHandle handle) {mHandles.remove(handle);}
    public void add(DefaultPaneHandle handle) {mHandles.add(handle);}
    /**
     * Returns a copy, so changing the returned list leaves the contained handles untouched.
     */
    public final List<DefaultPaneHandle> getHandles() {return new ArrayList<>(mHandles);}
    
    @Override
    public void load(boolean modelChanged) {
        for (DefaultPaneHandle handle: mHandles) {
            handle.load(modelChanged);
        }
    }

    @Override
    public void save() {
        for (DefaultPaneHandle handle: mHandles) {
            handle.save();
        }
    }
    
    @Override
    public void setEditable(boolean t) {
        for (DefaultPaneHandle handle: mHandles) {
            handle.setEditable(t);
        }
    }

    @Override
    public boolean isInputTerminated(StringBuilder input_candidate) {
        for (DefaultPaneHandle handle: mHandles) {
            // Stops at the first handle that reports unfinished input, and later handles are not
            // asked; with no handles the result is true.
            if (!handle.isInputTerminated(input_candidate)) return false;
        }
        return true;
    }

    @Override
    public void detach() {
        for (DefaultPaneHandle handle: mHandles) {
            handle.detach();
        }
    }
}
