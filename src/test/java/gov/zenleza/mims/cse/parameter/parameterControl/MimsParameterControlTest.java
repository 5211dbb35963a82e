/*
 * A ParameterControlGenerator built on a CommandProcessor gives one control per parameter
 * reference. The first test checks that many types get a control and that a parameter set gets
 * none. The second edits an integer text field, a choice combo box and a duration format box, and
 * checks the value on the reference after each.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.ChemicalMechanismType;
import gov.zenleza.mims.cse.parameter.DirectoryType;
import gov.zenleza.mims.cse.parameter.DoubleSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DoubleTimeSeriesGenericType;
import gov.zenleza.mims.cse.parameter.DurationType;
import gov.zenleza.mims.cse.parameter.ExecutionMethodType;
import gov.zenleza.mims.cse.parameter.GridFamilyType;
import gov.zenleza.mims.cse.parameter.IntegerType;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.LongType;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.StringChoiceType;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;

import javax.swing.JTextField;

import junit.framework.TestCase;

/**
 * The custom input panels' controls: one per parameter, and edits in a control reach the
 * parameter through the command processor.
 */
public class MimsParameterControlTest extends TestCase
{
  private ParameterControlGenerator generator = new ParameterControlGenerator(new CommandProcessor());

  /**
   * Null text leaves the reference without a local value; otherwise the type must implement
   * StringRenderable for the cast.
   */
  private ParameterReference ref(ParameterType type, String text) throws Exception
  {
    ParameterReference ref = new ParameterReference(type, null);
    if (text != null)
      ref.setLocalParameterValue(((gov.zenleza.mims.cse.parameter.StringRenderable) type).createParameterFromText(text), false);
    return ref;
  }

  public void testOneControlPerParameter() throws Exception
  {
    ListParameterType list = new ListParameterType("list");
    list.setMemberType(new IntegerType("member"));
    ParameterType[] types = { new LongType("long"), new DirectoryType("dir"), list,
        new DistributionType("dist"), new DoubleSeriesGenericType("series"),
        new DoubleTimeSeriesGenericType("time series"), new ExecutionMethodType("exec"),
        new ChemicalMechanismType("mech"), new GridFamilyType("family"), new RegularGridType("grid") };
    for (int i = 0; i < types.length; i++)
    {
      ParameterControl control = generator.getParameterControl(new ParameterReference(types[i], null));
      assertNotNull(types[i].getName(), control.getControl());
    }
    // A parameter set gets no control.
    assertNull(generator.getParameterControl(new ParameterReference(new ParameterSetType("set"), null)));
  }

  public void testEditsReachTheParameter() throws Exception
  {
    ParameterReference integer = ref(new IntegerType("integer"), "3");
    ParameterControl control = generator.getParameterControl(integer);
    JTextField field = (JTextField) control.getControl();
    field.setText("7");
    // updateParameter copies the field's text into the parameter, so 3 becomes 7.
    control.updateParameter();
    assertEquals(7, ((IntegerType.Value) integer.getParameterValue()).getValue());
    field.setText("seven");
    // "seven" cannot be parsed, and the parameter keeps 7.
    control.updateParameter();
    assertEquals(7, ((IntegerType.Value) integer.getParameterValue()).getValue());

    StringChoiceType choiceType = new StringChoiceType("choice");
    choiceType.setAvailableChoices(new String[] { "one", "two" });
    ParameterReference choice = ref(choiceType, "one");
    StringChoiceControl choiceControl = (StringChoiceControl) generator.getParameterControl(choice);
    // No updateParameter call follows, so the change is expected to reach the parameter on
    // selection alone.
    choiceControl.comboBox.setSelectedItem("two");
    assertEquals("two", choiceType.getValueAsText(choice.getParameterValue()));

    DurationType durationType = new DurationType("duration");
    durationType.setChoosenFormat("hours");
    ParameterReference duration = ref(durationType, "1.5");
    DurationControl durationControl = (DurationControl) generator.getParameterControl(duration);
    // Switching the format to minutes shows 1.5 hours as "90" while the stored duration stays 90 *
    // 60 * 1000 = 5,400,000 ms.
    durationControl.formatField.setSelectedItem("minutes");
    assertEquals("90", durationControl.textField.getText());
    assertEquals(90 * 60 * 1000L, ((DurationType.Value) duration.getParameterValue()).getMillis());
  }
}
