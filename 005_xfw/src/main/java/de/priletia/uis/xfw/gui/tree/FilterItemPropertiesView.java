package de.priletia.uis.xfw.gui.tree;

import javax.swing.JComponent;

/**
 * Expected cycle: setModel, then load to fill the controls, then save to write edits back into the
 * model.
 */
public interface FilterItemPropertiesView {

   /**
    * Loads the {@link FilterItem} model into panel controls.
    */
   void load();

   /**
    * Saves the current controls data back to {@link FilterItem}.
    */
   void save();
   
   /**
    * @return swing components that allows any controling on model data.
    */
   JComponent[] getControlElements();
         
   /**
    * @return swing component that displays model data.
    */
   JComponent getDisplayComponent();
   
   /**
    * @return The current model. Can be +null+ if not model is present.
    */
   FilterItem getModel();
   
   /**
    * Sets the view model. After this {@link #load()} method must be called so that the model data is represented by the controls.
    */
   void setModel(FilterItem model);
   
}
