/*
 * Adds integer parameters A to D to a fresh domain object, moves one, and reads the names back in
 * order.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/** Moving a parameter of a domain object to another position. */
public class MObjectParameterOrderTest extends TestCase {

  public void testMoveToLaterPosition() throws Exception {
    BasicExtensibleMObject obj = new BasicExtensibleMObject("D");
    List refs = new ArrayList();
    String[] names = {"A", "B", "C", "D"};
    for (int i = 0; i < names.length; i++)
      refs.add(new ParameterReference(new IntegerType(names[i]), null));
    obj.addParameterReferences(refs);

    // B moves from index 1 to index 3 while C and D shift down, so ABCD becomes ACDB. The indices
    // are absolute, so the object must start with no parameters of its own.
    obj.reorderParameterReference(1, 3);

    String order = "";
    List moved = obj.getParameterReferences();
    for (int i = 0; i < moved.size(); i++)
      order += ((ParameterReference) moved.get(i)).getParameterType().getName();
    assertEquals("ACDB", order);
  }
}
