/*
 * isAssignableFrom returns null to allow an assignment and non-null to refuse it; a "*" target
 * takes any unit, while a concrete unit takes only its own unit and refuses both "*" and other
 * units.
 */
package gov.zenleza.mims.units;

import gov.zenleza.mims.cse.parameter.DoubleType;

import junit.framework.TestCase;

/** Units decide whether one parameter may stand for another. */
public class MimsUnitsTest extends TestCase {

  public void testWildcardAndEqualUnits() {
    DoubleType any = new DoubleType("a", "*");
    DoubleType feet = new DoubleType("b", "feet");
    assertNull(any.isAssignableFrom(feet));
    assertNotNull(feet.isAssignableFrom(any));
    assertNull(feet.isAssignableFrom(new DoubleType("c", "feet")));
    assertNotNull(feet.isAssignableFrom(new DoubleType("d", "m")));
  }
}
