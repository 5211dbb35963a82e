/*
 * Evaluates formula strings through FormulaProperty. Each case clones an empty template with new
 * text, stores it on an owner object and reads it back as a double at one fixed instant. A result
 * carries both the value and the last time it stays valid. The tests check operator precedence and
 * associativity, built-in functions and constants, time fields, and references to other objects'
 * properties and chemicals. They also check the errors raised when parsing or a validity check
 * refuses a formula.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.property.ConstDoubleProperty;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

import java.util.Calendar;

import junit.framework.TestCase;

/**
 * Property formulas parsed and evaluated as FormulaProperty does for the
 * simulation.
 */
public class FormulaLanguageTest extends TestCase
{
  private PropertyType formulaType;
  private FormulaProperty empty;
  /**
   * Fixed instant for every evaluation; time fields and validity ends are computed from it.
   */
  private ValueContext context;

  protected void setUp() throws Exception
  {
    formulaType = new PropertyType("formula", "An example formula", "Double",
        null, "N/A", null, null, false);
    // Template with empty text. cloneAndSetValue parses a copy with new text, so syntax and
    // argument-count errors surface at that call, before any owner is involved.
    empty = new FormulaProperty("", formulaType, "");
    Calendar calendar = Calendar.getInstance();
    // Clearing first zeroes the milliseconds, so the instant is exactly 13:45:10.000 and the
    // validity-end comparison can be exact.
    calendar.clear();
    calendar.set(2005, Calendar.MARCH, 15, 13, 45, 10);
    context = new ValueContext(calendar.getTime());
  }

  private ValueAndTime evaluate(PropertiedObject owner, String formula) throws Exception
  {
    // The newest property named formula is the one read back, so one chemical can be reused across
    // cases.
    owner.setProperty(empty.cloneAndSetValue(formula));
    ValueAndTime result = new ValueAndTime();
    owner.getDoubleProperty("formula", context, result);
    return result;
  }

  public void testOperatorLevelsAndFunctions() throws Exception
  {
    Chemical chemical = new Chemical("Hg");
    // Traces: 10-4-3 groups left to give 3. 4**2=16, then 3*16/8=6, plus 2 gives 8. 2**(3**2)=512
    // groups right. In the boolean case, 1<2 is 1, ==1 is 1, 3>=4 is 0, so && gives 0; !0 is 1, so
    // || gives 1 and picks 7. In the next case ?: binds loosest, so the false 5<=4 picks 2!=2,
    // which is 0. mod(-7,2) must be -1, since max*min is 10.
    Object[][] cases = {
      { "3 + 5.2", new Double(8.2) },
      { "10 - 4 - 3", new Double(3) },
      { "2 + 3 * 4 ** 2 / 8", new Double(8) },
      { "2 ** 3 ** 2", new Double(512) },
      { "-(2 + 1) * 2 + 2e3 + .5", new Double(1994.5) },
      { "1 < 2 == 1 && 3 >= 4 || !0 ? 7 : 9", new Double(7) },
      { "5 <= 4 ? 1 : 2 != 2", new Double(0) },
      { "sqrt(16) + ln(1) + log10(1000) + abs(-2) + exp(0) /* = 10 */", new Double(10) },
      { "mod(-7, 2) + max(1, 5, 3) * min(4, 2)", new Double(9) },
      { "constants.pi / 2 + constants.idealGasConstant", new Double(Math.PI / 2 + 8.314) },
    };
    for (int i = 0; i < cases.length; i++) {
      ValueAndTime result = evaluate(chemical, (String) cases[i][0]);
      assertEquals((String) cases[i][0], ((Double) cases[i][1]).doubleValue(), result.value, 1e-9);
      // None of these formulas reads a time field, so each result stays valid to Long.MAX_VALUE.
      assertEquals((String) cases[i][0], Long.MAX_VALUE, result.lastValidTime);
    }
  }

  public void testTimeFieldValidUntilItChanges() throws Exception
  {
    Chemical chemical = new Chemical("Hg");
    ValueAndTime result = evaluate(chemical, "time.hour + 100 * time.month");
    // time.month counts from 1 here: hour 13 + 100 * 3 for March gives 313.
    assertEquals(313.0, result.value, 0.0);
    Calendar nextHour = Calendar.getInstance();
    nextHour.clear();
    nextHour.set(2005, Calendar.MARCH, 15, 14, 0, 0);
    // The hour field changes at 14:00, so the value is valid until one millisecond before it.
    assertEquals(nextHour.getTime().getTime() - 1, result.lastValidTime);
    // Day of year: 31 + 28 + 15 = 74 for March 15 of a non-leap year.
    assertEquals(74.0, evaluate(chemical, "time.julianDate").value, 0.0);
  }

  public void testReferenceToAnotherObjectsProperty() throws Exception
  {
    Project project = new Project("formulas", "formulas");
    // The first scenario of a new project; its containing project is the one that holds x.
    Scenario scenario = (Scenario) project.getScenarios().at(0);
    PropertyType xType = new PropertyType("x", "A number", "Double",
        null, "N/A", null, null, false);
    project.setProperty(new ConstDoubleProperty("", xType, "", 4.0));
    FormulaProperty formula = (FormulaProperty) empty.cloneAndSetValue(
        "containingProject.x * 2 + containingProject.x");
    // checkValidity takes the object the formula will be set on.
    formula.checkValidity(scenario);
    scenario.setProperty(formula);
    // 4 * 2 + 4 = 12.
    assertEquals(12.0, scenario.getDoubleProperty("formula", context), 0.0);
  }

  /** A chemical's formula reads another chemical of its outdoor environment. */
  public void testCurrentChemicalFromAChemicalsFormula() throws Exception
  {
    Scenario scenario = (Scenario) new Project("formulas", "formulas").getScenarios().at(0);
    Chemical hg = new Chemical("Hg");
    Chemical hgo = new Chemical("HgO");
    // Clones the chemical's own molecular weight property with a new value, so the property type
    // is kept.
    hgo.setProperty(hgo.getProperty(Chemical.MOLECULAR_WEIGHT).cloneAndSetValue("216.6"));
    scenario.getOutdoorEnvironment().addChemicalCmd(hg, Boolean.FALSE, new Integer(0));
    scenario.getOutdoorEnvironment().addChemicalCmd(hgo, Boolean.FALSE, new Integer(1));
    // The property is created with the name HgO, and it is read back with that same name below, so
    // currentChemical gives HgO's weight: 216.6 * 2 = 433.2.
    hg.setProperty(new FormulaProperty("HgO", formulaType, "", "currentChemical.molecularWeight * 2"));
    assertEquals(433.2, hg.getDoubleProperty("formula", "HgO", context), 1e-9);
  }

  public void testInvalidFormulasRefused() throws Exception
  {
    try {
      empty.cloneAndSetValue("3 + * 2");
      fail("3 + * 2 was accepted");
    } catch (InvalidPropertyValueException e) {
      // Column 5 is the position of the '*' in "3 + * 2".
      assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \" \"*\" \"* \"\" at line 1, column 5."));
    }
    try {
      empty.cloneAndSetValue("advectiveTransport(1, 2)");
      fail("two arguments were accepted");
    } catch (InvalidPropertyValueException e) {
      // Refused while the text is set. indexOf > 0 only requires the phrase to appear somewhere
      // after the start of the message.
      assertTrue(e.getMessage(), e.getMessage().indexOf("requires four arguments") > 0);
    }
    try {
      // volume() parses, and is refused only when checked against a Chemical owner.
      empty.cloneAndSetValue("2 * volume()").checkValidity(new Chemical("Hg"));
      fail("volume() was accepted for a chemical");
    } catch (InvalidPropertyValueException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf("'volume()' function can only be used") > 0);
    }
  }
}
