package de.priletia.uis.fw.gui;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * A JPanel widget which displays a number of items using RadioButtons with a ButtonGroup.
 * The widget can optionally be provided with a title.
 *
 */
public class SimpleRadioButtonGroup extends JPanel {

	private static final long serialVersionUID = 697329955273387869L;
	/**
      * The used button group.
      */
     protected ButtonGroup group = null;
     /**
      * To hold the individual items.
      */
     protected String[] myItems;
     /**
      * Collection of individual buttons with their corresponding models.
      */
     protected JRadioButton[] allButtons;
     /**
      * The number of items.
      */
     protected int size = 0;
     /**
      * Informs if the panel has been already installed.
      */
     protected boolean installed = false;
     //
     // Inner classes
     //
     class SimpleButtonModel extends DefaultButtonModel {
	/**
	 * Each button gets its own model that carries its index, so the group's selection can be
	 * mapped back to an item.
	 */
	private static final long serialVersionUID = 5831208673121041337L;
		/**
       * The index of the model.
       */
      int myIndex;
      /**
       * Simple constructor saving the index of the model.
       */
      SimpleButtonModel(int anIndex) {
          myIndex = anIndex;
      }
      /**
       * Returns the index to identify the model.
       */
      int getIndex() {
          return myIndex;
      }
     }
     class SimpleActionListener implements ActionListener {
      /**
       * Selects the clicked button in the ButtonGroup.
       * @param anEvent The Event the Listener reacts upon.
       */
      @Override
      public void actionPerformed(ActionEvent anEvent ) {
          // A listener that is not attached through insertButtons would fail this cast or the
          // model cast below.
          JRadioButton current_button = (JRadioButton) anEvent.getSource();
          current_button.setSelected(true);
          SimpleButtonModel current_model = (SimpleButtonModel) current_button.getModel();
          // The group itself deselects the other buttons once this model is set.
          group.setSelected(current_model, true);
      }
     }
     /**
      * Constructor without any additional layout manager.
      */
     public SimpleRadioButtonGroup() {
      super();
     }
     /**
      * Construtor with a layout manager.
      * @param layout The manager used to display the buttons/items.
      */
     public SimpleRadioButtonGroup(LayoutManager layout) {
         super(layout);
     }
     /**
      * Constructor without any additional layout manager, but flag to use double buffering (determines the strategy of the Swing).
      * @param isDoubleBuffered Determines weather to use double buffering or not.
      */
     public SimpleRadioButtonGroup(boolean isDoubleBuffered) {
         super(isDoubleBuffered);
     }
     /**
      * Construtor with a layout manager, and a flag on how to do Swing.
      * @param layout The manager used to display the buttons/items.
      * @param isDoubleBuffered Determines weather to use double buffering or not.
      */
     public SimpleRadioButtonGroup(LayoutManager layout, boolean isDoubleBuffered) {
         super(layout, isDoubleBuffered);
     }
     /**
      * The central method of the group. It installs all necessary components, buttons, etc.
      * @param someItems The titles of the RadionButtons.
      * @param aTitle The title of the panel, may be null.
      */
     public void installButtonGroup(String[] someItems, String aTitle) {
      // Calling this again replaces the group and the arrays, but the old buttons stay on the
      // panel.
      insertButtons(someItems);
      insertTitle(aTitle);
      installed = true;
     }
     /**
      * Since we work with a ButtonGroup with objects of our own model,
      * this is the way to find out, which item was selected.
      * @return The index of the selected item, or -1 if none is selected.
      */
     public int getSelectedIndex(){
        int result = -1;
        // Throws NullPointerException before installButtonGroup has been called, because group is
        // still null.
        SimpleButtonModel model = (SimpleButtonModel) group.getSelection();
        if (model != null) {
            result = model.getIndex();
        }
        return result;
     }
     /**
      * Retrieves the name of the item identified by the index anIndex.
      * @param anIndex The integer identifying the item.
      * @return The name of the item.
      */
     public String getItemName(int anIndex){
      String result = null;
      if (anIndex < size && anIndex >= 0) {
          result = myItems[anIndex];
          return result;
      }
      return result;  
     }
     /**
      * @return true if installed, false if not.
      */
     public boolean isInstalled() {
      return installed;
     }
     public void setItemSelected(int anIndex) {
   // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException. Unlike getItemName, there
   // is no range check here.
   JRadioButton current_button = allButtons[anIndex];
   current_button.setSelected(true);
   SimpleButtonModel current_model = (SimpleButtonModel) current_button.getModel();
   group.setSelected(current_model,true);
     }
     /**
      * Transfers the title into an TitledBorder of the panel.
      * @param aTitle The title.
      */
     protected void createBorder(String aTitle) {
         // if a title was provided -> create border
         if (aTitle != null) {
             Border border = BorderFactory.createTitledBorder(aTitle);
             setBorder(border);
         }
     }
     /**
      * Creates one radio button with its own indexed model per item and adds it
      * to the panel and the button group.
      */
     protected void insertButtons(String[] someItems) {
         // A null item array throws. An empty array creates a group with nothing to select, so
         // getSelectedIndex returns -1.
         JRadioButton aRadioButton = null;
         group=new ButtonGroup();
         myItems = someItems;
         size = someItems.length;
         allButtons = new JRadioButton[size];
         for (int run=0; run<size; run++) {
             aRadioButton = new JRadioButton(myItems[run]);
             SimpleButtonModel current_model = new SimpleButtonModel(run);
             aRadioButton.setModel(current_model);
             // Add an action listener to the button
             aRadioButton.addActionListener(new SimpleActionListener());
             // To get an access to the button outside this method
             allButtons[run] = aRadioButton;
             // Add the button to the panel
             add(aRadioButton);
             // Add button to group
             group.add(aRadioButton);
             // Initially deselect the button
             group.setSelected(current_model, false);
         }
     }
     /**
      * Just to fill in an eventual title.
      * @param aTitle The title.
      */
     protected void insertTitle(String aTitle) {
         // if a title was provided -> create border
         if (aTitle != null) {
             // With a null title the existing border is kept.
             Border border = BorderFactory.createTitledBorder(aTitle);
             setBorder(border);
         }
     }

 }
