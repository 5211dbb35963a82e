package gov.zenleza.trim.util;

import com.objectspace.jgl.BinaryPredicate;

import java.text.Collator;

public class LessNamedObject implements BinaryPredicate {
    static final long serialVersionUID = 1L;

  private static Collator collator = 
     Collator.getInstance();
  
  /**
   * Weak ordering on two {@link GUIObservable}s that uses their name.
   * @return <tt>true</tt> iff the collator compares the name of the first
   *         object to the name of the second as -1.
   */
  public boolean execute(Object obj1, Object obj2) {
    // Both arguments must be GUIObservable; names are ordered by the default locale's collation.
    if ( collator.compare(((GUIObservable)obj1).getName(), 
                                     ((GUIObservable)obj2).getName()) == -1)
      return true;
    return false;
  }
}
