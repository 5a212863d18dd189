package de.priletia.uis.xfw.gui.tree;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.util.Enumeration;

/**
 * This items has many elements and reflects the item model.<br>
 * It allows to add corresponding childrens nodes as well.
 */
public class FilterItemCheckableTreeNode extends AbstractCheckableTreeNode {
   private static final long serialVersionUID = -5139208937301970520L;
   private final Object mOwner;
   private FilterItem filterItem;

   /**
    * Builds the whole subtree at once: one child node per non-key item, in iteration order. Key
    * items get no node.
    */
   public FilterItemCheckableTreeNode(Object owner, FilterItem filterItem) {
      super(filterItem, filterItem.getAllowsChildren());
      mOwner = owner;
      this.filterItem = filterItem;
      if (filterItem.getAllowsChildren()) {
         // Counts inserted nodes only, so skipped key items leave no gaps in the child indices.
         int i = 0;
         for (FilterItem item : filterItem) {
            if (!item.isKey()) {
               FilterItemCheckableTreeNode newNode = new FilterItemCheckableTreeNode(owner, item);
               insert(newNode, i++);
            }
         }
      }
   }

   /**
    * Updates internal model with given FilterItem.<br>
    * Further updates it's children if they exists.
    * 
    * @param filterItem
    */
   public void update(FilterItem filterItem) {
      // updates model
      setUserObject(filterItem);
      this.filterItem = filterItem;
      // Children are matched to non-key items by position, in the same order the constructor used.
      // Items beyond the existing children are ignored, and children beyond the items keep their
      // old model.
      if (getAllowsChildren() && filterItem.getAllowsChildren()) {
         Enumeration<?> nodes = children();
         for (FilterItem item : filterItem) {
            if (!item.isKey()) {
               if (!nodes.hasMoreElements()) {
                  return;
               }
               FilterItemCheckableTreeNode node = (FilterItemCheckableTreeNode) nodes.nextElement();
               node.update(item);
            }
         }
      }
   }

   /* methods for model access */

   /**
    * sets this item as present or not.
    * 
    * @see #isSelected()
    */
   @Override
   public void setSelected(boolean isSelected) {
      // Only a real change reaches the model and marks the owner as changed. Repeating the current
      // state leaves the owner untouched.
      if (isSelected() != isSelected) {
         ((FilterItem) getUserObject()).setPresent(isSelected);
         notifyChanged();
      }
   }

   @Override
   public boolean isSelected() {
      // Reads the user object, while the other accessors use filterItem. Constructor and update
      // keep both on the same item.
      return ((FilterItem) getUserObject()).isPresent();
   }

   /**
    * Sets the card count of the item.<br>
    * 
    * @see #getMaxCard()
    * @see FilterItem#setCard(int)
    * @see #getCard()
    */
   public void setCard(int card) {
      // Same rule as setSelected: nothing is notified when the value is unchanged.
      if (filterItem.getCard() != card) {
         filterItem.setCard(card);
         notifyChanged();
      }
   }

   /**
    * @see #setCard(int)
    */
   public int getCard() {
      return filterItem.getCard();
   }

   /**
    * Returns the maximum card count.
    * 
    * @see #setCard(int)
    * @see #getCard()
    * @see FilterItem#getMaxCard()
    */
   public int getMaxCard() {
      return filterItem.getMaxCard();
   }

   /**
    * @see FilterItem#allowsMultiplicity()
    */
   public boolean allowCard() {
      return filterItem.allowsMultiplicity();
   }

   public void setCurrentOnly(boolean val) {
      if (filterItem.getCurrentOnly() != val) {
         filterItem.setCurrentOnly(val);
         notifyChanged();
      }
   }

   /**
    * @return +true+ only current assignments, otherwise all will be taken.
    * @see FilterItem#getCurrentOnly()
    */
   public boolean getCurrentOnly() {
      return filterItem.getCurrentOnly();
   }

   /**
    * @see FilterItem#allowsCurrentOnly()
    */
   public boolean allowsCurrentOnly() {
      return filterItem.allowsCurrentOnly();
   }

   /**
    * Marks the owner as changed if it is a {@link Benutzerobjekt}.
    */
   private void notifyChanged() {
      // Owners of any other type get no notification.
      if (mOwner instanceof Benutzerobjekt) {
         ((Benutzerobjekt) mOwner).setGeaendert();
      }
   }

}
