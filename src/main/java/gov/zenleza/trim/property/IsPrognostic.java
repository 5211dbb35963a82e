/*
 * JGL predicate that keeps Property objects whose isPrognostic() returns true.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.UnaryPredicate;

class IsPrognostic implements UnaryPredicate {
  public boolean execute(Object object) {
    Property prop = (Property) object;
    return prop.isPrognostic();
  }
}
