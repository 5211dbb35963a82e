package gov.zenleza.mims.genericiterator;

import java.util.List;

/**
 * Interface adding convenience methods for tools that can perform iterations,
 * like the IterationManager, GenericIterator, and LHSIterator.
 */
public interface IsIterator {
  /**
   * Return a list of menu items that would be needed to edit an IteratorExecution.
   * The caller may append the menu items to any existing menu items it may have.
   * It is up to the caller to add a listener to the menu items, as well as to
   * make sure that the menu items are enabled only when an IteratorExecution is
   * the selected item.
   *  
   *  
   * @param specimen an IteratorExecution that needs to have menu items created for it.
   *        May be null.
   *  
   * @return a List with JMenuItems in it, one per menu item needed to handle the 
   *  features for that IteratorExecution.  Each menu item must have setName and
   *  other methods done to it.  Note that most items do NOT need to be enabled.
   *  This is because each tool recognizes which MODULE the item is over, which
   *  will be disabled for increments, for instance.  But an IteratorExecution is
   *  never disabled.  
   */
  List getAdditionalMenuItems(IteratorExecution specimen);
}
