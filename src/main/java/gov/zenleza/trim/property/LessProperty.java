/*
 * Orders Property objects for JGL ordered containers, first by name and then by qualifier, both
 * ignoring case. It returns true only when the first sorts strictly before the second.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.BinaryPredicate;

public class LessProperty implements BinaryPredicate {
  static final long serialVersionUID = 1;

  public boolean execute(Object first, Object second) {
    // 'true' if first precedes second
    int nameCompare =
        ((Property) first).getName().compareToIgnoreCase(
            ((Property) second).getName());
    // When names match, the qualifier decides. If qualifiers also match, both directions give
    // false, so "Depth"/"q" and "DEPTH"/"Q" count as equivalent.
    if (nameCompare == 0) {
      // same name, check qualifier.
      if (((Property) first).getQualifier().compareToIgnoreCase(
          ((Property) second).getQualifier()) < 0) {
        return true;
      } else {
        return false;
      }
    } else if (nameCompare < 0) {
      return true;
    } else {
      return false;
    }
  }
}
