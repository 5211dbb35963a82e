/*
 * Adds integer parameters a, b and c to the execution of a custom GUI module and moves a to the
 * end of the table. The module may already have rows of its own, so every position is counted back
 * from the last index.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.module.CtrlFileCustomGUIModule;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The parameter table of a module instance keeps the order the user gives its rows.
 */
public class MimsParameterOrderTest extends TestCase {

  public void testReorderMovesRowToALaterPosition() throws Exception {
    BasicExecution execution = (BasicExecution) new CtrlFileCustomGUIModule("custom").getExecution();
    List added = new ArrayList();
    String[] names = {"a", "b", "c"};
    for (int i = 0; i < names.length; i++)
      added.add(new ModuleParameterReference(new IntegerType(names[i]), null, false, names[i],
          true, false, false));
    execution.addParameterReferences(added);
    // last indexes c, so a sits at last - 2 whatever rows come before it.
    int last = execution.getParameterReferences().size() - 1;

    // Moving index last - 2 to last shifts b and c down one place: a, b, c becomes b, c, a.
    execution.reorderParameterReference(last - 2, last);

    List refs = execution.getParameterReferences();
    assertEquals("b", ((ParameterReference) refs.get(last - 2)).getParameterType().getName());
    assertEquals("c", ((ParameterReference) refs.get(last - 1)).getParameterType().getName());
    assertEquals("a", ((ParameterReference) refs.get(last)).getParameterType().getName());
  }
}
