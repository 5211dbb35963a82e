/*
 * Builds module parameter references whose values hold ${...} expressions and passes them to a
 * LegacyModule. Values are then read back by parameter type name. The tests cover val referring to
 * another parameter, getEnv, getYear and getDate on a date parameter, a string combining several
 * expressions, and a required-formula built with test. A date whose text includes an expression is
 * also checked.
 */
package gov.zenleza.mims.cse.parameter.evaluator;

import gov.zenleza.mims.cse.parameter.DateType;
import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.FileNameType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.StringRenderable;
import gov.zenleza.mims.cse.parameter.StringType;
import gov.zenleza.mims.module.LegacyModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * ${...} expressions in parameter values, evaluated with Jython in the context of a module.
 */
public class MimsParameterExpressionTest extends TestCase
{
  /**
   * JUnit 3 makes a new instance for each test method, so this list starts empty in every test.
   */
  private List references = new ArrayList();

  /**
   * The reference name is the type name with spaces as underscores; the value is made from the raw
   * text, expression included.
   */
  private ModuleParameterReference add(StringRenderable type, String text) throws Exception
  {
    ModuleParameterReference ref = new ModuleParameterReference(type, null, false,
        type.getName().replace(' ', '_'), true, false, false);
    ref.setLocalParameterValue(type.createParameterFromText(text), false);
    references.add(ref);
    return ref;
  }

  /**
   * Searches by type name, not reference name, and throws IllegalArgumentException when no
   * parameter has it.
   */
  private static ParameterValue valueOf(LegacyModule module, String name)
  {
    for (Iterator it = module.getParameterReferences().iterator(); it.hasNext();)
    {
      ParameterReference ref = (ParameterReference) it.next();
      if (ref.getParameterType().getName().equals(name))
        return ref.getParameterValue();
    }
    throw new IllegalArgumentException(name);
  }

  public void testExpressions() throws Exception
  {
    add(new DoubleType("float 1"), "500.0");
    // val uses the type name with its space: 500.0 / 2 gives 250.0.
    add(new DoubleType("float 2"), "${val(\"float 1\") / 2}");
    add(new FileNameType("input"), "${getEnv('HOME')}/data.txt");
    // The variable is expected to be unset; the test expects EvaluationException when the value is
    // read, not when the module is built.
    add(new FileNameType("missing"), "${getEnv('MIMS_TEST_UNSET_VARIABLE')}/data.txt");
    DateType date = new DateType("start");
    ModuleParameterReference start = new ModuleParameterReference(date, null, false, "start", true, false, false);
    start.setLocalParameterValue(new DateType.Value("07/14/1954", "MM/dd/yyyy"), false);
    references.add(start);
    // 14 July 1954 is day 181 + 14 = 195 of the year, so yyyyDDD gives "1954195" and the name
    // becomes "run_1954_1954195".
    add(new StringType("run name"), "run_${getYear(\"start\")}_${getDate(\"start\", \"yyyyDDD\")}");
    ModuleParameterReference optional = add(new StringType("optional"), "x");
    // "float 2" evaluates to 250, and 250 > 100, so this parameter is expected to be required.
    optional.setIsRequiredFormula("${test('val(\"float 2\") > 100')}");
    LegacyModule module = new LegacyModule("module", "type", references, "process", "", "");

    assertEquals(250.0, ((DoubleType.Value) valueOf(module, "float 2")).getValue(), 0.0);
    assertEquals(new File(System.getenv("HOME"), "data.txt"),
        new File(((FileNameType.Value) valueOf(module, "input")).getValue()));
    try
    {
      ((FileNameType.Value) valueOf(module, "missing")).getValue();
      fail("unset environment variable");
    }
    catch (EvaluationException expected)
    {
    }
    assertEquals("run_1954_1954195", ((StringType.Value) valueOf(module, "run name")).getValue());

    for (Iterator it = module.getParameterReferences().iterator(); it.hasNext();)
    {
      ParameterReference ref = (ParameterReference) it.next();
      ParameterType type = ref.getParameterType();
      if (type.getName().equals("optional"))
        assertTrue(((ModuleParameterReference) ref).isRequired());
    }
  }

  public void testDateExpression() throws Exception
  {
    ModuleParameterReference start = new ModuleParameterReference(new DateType("start"), null, false, "start", true, false, false);
    start.setLocalParameterValue(new DateType.Value("07/14/1954", "MM/dd/yyyy"), false);
    references.add(start);
    ModuleParameterReference end = new ModuleParameterReference(new DateType("end"), null, false, "end", true, false, false);
    // getDate with "MM/dd" gives "07/14", so the end text becomes "07/14/1960".
    end.setLocalParameterValue(new DateType.Value("${getDate(\"start\", \"MM/dd\")}/1960", "MM/dd/yyyy"), false);
    references.add(end);
    LegacyModule module = new LegacyModule("module", "type", references, "process", "", "");

    assertEquals("07/14/1960", ((DateType.Value) valueOf(module, "end")).getValue());
  }
}
