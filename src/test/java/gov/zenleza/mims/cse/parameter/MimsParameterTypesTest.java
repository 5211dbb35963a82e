/*
 * Checks the parameter types of the cse.parameter package by behaviour: text read into a value and
 * written back, whether a type accepts a value, and which texts and values are refused.
 * isSatisfiedBy returns null for an accepted value and a non-null result for a refused one, and
 * every assertNull and assertNotNull on it tests exactly that. Two tests drive a real edit dialog:
 * typeAndPressOk starts a Swing timer before edit is called, and the timer uses find to reach the
 * dialog's text field and OK button, so these tests need a display. The grid, list and refusal
 * tests build their inputs directly, without any dialog.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.distribution.DistributionType;
import gov.zenleza.mims.cse.parameter.distribution.Normal;
import gov.zenleza.mims.units.StringUnits;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

/**
 * The parameter types: text form both ways, satisfaction checks and refused values.
 */
public class MimsParameterTypesTest extends TestCase
{
  /** Text read into a value (which the type accepts) and written back gives the same text. */
  private static void assertRoundTrip(ParameterType type, String text) throws Exception
  {
    // The cast throws ClassCastException for a type that is not TextRepresentable, so only such
    // types may be passed; the type name is the assertion message, so a failure names the type.
    TextRepresentable tr = (TextRepresentable) type;
    ParameterValue value = tr.string2Value(text);
    // A null result means the type accepts the value just parsed from the text.
    assertNull(type.getName(), type.isSatisfiedBy(value));
    assertEquals(type.getName(), text, tr.value2String(value));
  }

  public void testTextBothWays() throws Exception
  {
    assertRoundTrip(new BooleanType("boolean"), "true");
    assertRoundTrip(new IntegerType("integer"), "-12345");
    assertRoundTrip(new LongType("long"), "12345678901");
    assertRoundTrip(new DoubleType("double", "kg"), "2.5");
    // Commas, quotes and braces must all survive the plain string form unchanged.
    assertRoundTrip(new StringType("string"), "a, \"quoted\" {text}");
    StringChoiceType choice = new StringChoiceType("choice");
    choice.setAvailableChoices(new String[] { "one", "two" });
    assertRoundTrip(choice, "two");
    assertRoundTrip(new FileNameType("file"), "/tmp/in put.txt");
    assertRoundTrip(new DirectoryType("directory"), "/tmp");
    DurationType duration = new DurationType("duration");
    // With the hours format chosen, 1.5 stands for an hour and a half and must read back as 1.5.
    duration.setChoosenFormat("hours");
    assertRoundTrip(duration, "1.5");
    // Parsing 90 in minutes and formatting in hours gives 90 / 60 = 1.5.
    assertEquals("1.5", DurationType.formatDuration(DurationType.parseDuration("90", "minutes"), "hours"));
    // 1 h 2 min 3 s in the standard form, with three or two hour digits
    assertEquals("0010203", DurationType.formatDuration(DurationType.parseDuration("0010203", "HHHMMSS"), "HHHMMSS"));
    // Two hour digits parse too: 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms.
    assertEquals(3723000L, DurationType.parseDuration("010203", "HHHMMSS"));
    DateType date = new DateType("date");
    date.getToolTipText(); // takes the MIMS date format as the chosen one
    ParameterValue dateValue = date.createParameterFromText("07/20/2003 12:30:00");
    assertNull(date.isSatisfiedBy(dateValue));
    // The written form is parsed and written a second time, and both writings must match.
    assertEquals(date.value2String(dateValue), date.value2String(date.string2Value(date.value2String(dateValue))));

    ListParameterType doubles = new ListParameterType("doubles");
    doubles.setMemberType(new DoubleType("member"));
    // A list is written in braces with | between members; -2 comes back as written, so the double
    // type writes it without a decimal part.
    assertRoundTrip(doubles, "{1.5|-2}");
    ListParameterType strings = new ListParameterType("strings");
    strings.setMemberType(new StringType("member"));
    ListParameterType.Value texts = new ListParameterType.Value();
    // This member holds the list separator | inside its own text.
    texts.append(new StringType.Value("a|b"));
    texts.append(new StringType.Value("c, \"d\"\n{e}"));
    ListParameterType.Value back = (ListParameterType.Value) strings.string2Value(strings.value2String(texts));
    // A size of 2 shows the | inside a|b did not split a member, and the quotes, newline and
    // braces of the second member come back intact.
    assertEquals(2, back.getValue().size());
    assertEquals("c, \"d\"\n{e}", ((StringType.Value) back.getValueAt(1)).getValue());
  }

  /** A date typed before any format was chosen is written back as text. */
  public void testDateWithoutChosenFormat() throws Exception
  {
    DateType date = new DateType("date");
    // No getToolTipText call here, so no format is chosen, yet the value must still write back to
    // the text it came from.
    assertEquals("07/20/2003 12:30:00", date.value2String(date.createParameterFromText("07/20/2003 12:30:00")));
  }

  /** The visible component of the given class showing text, or null. */
  private static Component find(Container container, Class type, String text)
  {
    // Depth-first in component order: each child is tested before its own children are searched,
    // and the first match is returned.
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++)
    {
      Component c = children[i];
      // The cast to JTextComponent is reached only for a component of the requested type that is
      // not a button, so type must be a button or a text component class.
      if (type.isInstance(c) && text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText()
          : ((JTextComponent) c).getText()))
        return c;
      // c is reused to hold the result of the nested search.
      if (c instanceof Container && (c = find((Container) c, type, text)) != null)
        return c;
    }
    return null;
  }

  /** Once the edit dialog shows, types text into the field that shows shown and presses OK. */
  private static void typeAndPressOk(final String shown, final String text)
  {
    // A Swing timer fires every 100 ms on the event thread and keeps firing until a matching field
    // is found; it is started before edit is called, so it is already polling when the dialog
    // appears.
    Timer timer = new Timer(100, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
          // Windows are searched whether or not they show; only a visible one that holds the field
          // is used.
          JTextField field = (JTextField) find(windows[i], JTextField.class, shown);
          // The timer is stopped first so a later tick does not type into the same dialog again;
          // the new text then replaces the shown value before OK is clicked.
          if (windows[i].isVisible() && field != null)
          {
            ((Timer) e.getSource()).stop();
            field.setText(text);
            ((AbstractButton) find(windows[i], AbstractButton.class, "OK")).doClick();
          }
        }
      }
    });
    timer.start();
  }

  /** A start date that does not parse when OK is pressed keeps the last valid date (needs a display). */
  public void testComputedSeriesKeepsDateOnBadText() throws Exception
  {
    DoubleTimeSeriesComputedValue series = new DoubleTimeSeriesComputedValue("series");
    Date start = new Date(1000000000000L);
    series.setStartDate(start);
    // Start and end are one day apart (86400000 ms); the field is found by the start date
    // formatted in the series' own date format.
    series.setEndDate(new Date(start.getTime() + 86400000L));
    typeAndPressOk(new SimpleDateFormat(series.getDateFormat()).format(start), "not a date");
    // edit returns the value as the dialog left it; its start must still equal the date set
    // before, not a parse of the bad text.
    DoubleTimeSeriesComputedValue edited = (DoubleTimeSeriesComputedValue) series.edit(null, true);
    assertEquals(start, edited.getStartDate());
  }

  /** A time step that is not a number when OK is pressed keeps the last step instead of ending the edit. */
  public void testComputedSeriesKeepsStepOnBadText() throws Exception
  {
    DoubleTimeSeriesComputedValue series = new DoubleTimeSeriesComputedValue("series");
    // The step field shows 7 as plain text, which is how typeAndPressOk finds it.
    series.setStepLength(7);
    typeAndPressOk("7", "x");
    DoubleTimeSeriesComputedValue edited = (DoubleTimeSeriesComputedValue) series.edit(null, true);
    assertEquals(7, edited.getStepLength());
  }

  /** A grid row without a value is not edited, even after a row with a value was rendered last. */
  public void testGridEditorRefusesEmptyRow() throws Exception
  {
    RegularGridType type = new RegularGridType("grid");
    RegularGridType.Value value = new RegularGridType.Value("family", "grid");
    // Both rows have the same grid type; only row 1 gets a value.
    final ParameterReference[] refs = { new ParameterReference(type, null), new ParameterReference(type, null) };
    refs[1].setLocalParameterValue(value, false);
    // The anonymous model serves rows straight from refs, ignores replacements and reports two
    // rows.
    PRDataModel model = new PRDataModel(new int[] { PRDataModel.PARAMETER_SPEC, PRDataModel.PARAMETER }, true, false, null)
    {
      public ParameterReference getParameterReference(int row)
      {
        return refs[row];
      }

      public void replaceParameterReference(int row, ParameterReference newRef)
      {
      }

      public int getRowCount()
      {
        return refs.length;
      }
    };
    Table table = new Table(null, new CommandProcessor(), model);
    // Rendering row 1 leaves the renderer last used for a row that has a value.
    type.getValueTableCellRendererComponent(table, value, false, false, 1, 1);
    // Row 0, which has no value, must still be refused for editing.
    assertFalse(table.editCellAt(0, 1));
  }

  /** A named value inserted into a list keeps its name, and the names after it move along. */
  public void testListInsertWithName() throws Exception
  {
    ListParameterType.Value list = new ListParameterType.Value();
    list.append(new StringType.Value("a"), "first");
    // Inserting at 0 shifts the member named first to index 1, and its name moves with it.
    list.insert(0, new StringType.Value("b"), "second");
    assertEquals("second", list.getName(0));
    assertEquals("first", list.getName(1));
  }

  /** A list is shown in the data set viewer through this view. */
  public void testListAsDataSet() throws Exception
  {
    ListParameterType doubles = new ListParameterType("doubles");
    doubles.setMemberType(new DoubleType("member"));
    // The data set view of {1.5|2.5} has two elements, and element 1 is 2.5.
    LabeledDataSetIfc data = doubles.createParameterListIfc((ListParameterType.Value) doubles.string2Value("{1.5|2.5}"));
    data.open();
    assertEquals(2, data.getNumElements());
    assertEquals(2.5, data.getElement(1), 0.0);
    data.close();
    // A second close must throw.
    try
    {
      data.close();
      fail("closed twice");
    }
    catch (Exception expected)
    {
    }
  }

  public void testRefusedValues() throws Exception
  {
    // Each pair is a type key and a text that type must refuse; NaN is refused even though it
    // parses as a double.
    String[][] bad = { { "integer", "1.5" }, { "long", "12x" }, { "double", "NaN" }, { "double", "abc" } };
    for (int i = 0; i < bad.length; i++)
    {
      // The chained conditional picks IntegerType or LongType by key, and DoubleType for anything
      // else.
      StringRenderable type = bad[i][0].equals("integer") ? (StringRenderable) new IntegerType("i")
          : bad[i][0].equals("long") ? (StringRenderable) new LongType("l") : new DoubleType("d");
      try
      {
        type.createParameterFromText(bad[i][1]);
        fail(bad[i][0] + " took " + bad[i][1]);
      }
      catch (Exception expected)
      {
      }
    }
    // an expression is kept for later evaluation
    assertNotNull(new IntegerType("i").createParameterFromText("${val('x')}"));

    StringChoiceType choice = new StringChoiceType("choice");
    choice.setAvailableChoices(new String[] { "one", "two" });
    // While not editable, a value outside the choices is refused; once editable, the same value is
    // accepted.
    assertNotNull(choice.isSatisfiedBy(choice.createParameterFromText("three")));
    choice.setEditable(true);
    assertNull(choice.isSatisfiedBy(choice.createParameterFromText("three")));

    ListParameterType list = new ListParameterType("list");
    list.setMemberType(new IntegerType("member"));
    try
    {
      // The same members without the enclosing braces must throw.
      list.string2Value("1|2");
      fail("list without braces");
    }
    catch (Exception expected)
    {
    }
    // A boolean type refuses an integer value, and the date type refuses null.
    assertNotNull(new BooleanType("b").isSatisfiedBy(new IntegerType.Value(1)));
    assertNotNull(new DateType("d").isSatisfiedBy(null));

    // units of series: "*" takes any, otherwise they must match (plain values: MimsUnitsTest)
    DoubleSeriesInMemoryValue series = new DoubleSeriesInMemoryValue("series");
    // Series units m against a type in kg are refused; m against m are accepted.
    series.setUnits(StringUnits.create("m"));
    assertNotNull(new DoubleSeriesGenericType("s", StringUnits.create("kg")).isSatisfiedBy(series));
    assertNull(new DoubleSeriesGenericType("s", StringUnits.create("m")).isSatisfiedBy(series));
    DoubleTimeSeriesInMemoryType.Value timeSeries = new DoubleTimeSeriesInMemoryType.Value();
    // The * time-series type accepts any time series, but refuses the plain series.
    assertNull(new DoubleTimeSeriesGenericType("t", StringUnits.create("*")).isSatisfiedBy(timeSeries));
    assertNotNull(new DoubleTimeSeriesGenericType("t", StringUnits.create("*")).isSatisfiedBy(series));

    DistributionType distribution = new DistributionType("dist", "kg");
    // A distribution type accepts a Normal distribution but not a plain double.
    assertNull(distribution.isSatisfiedBy(new Normal("n")));
    assertNotNull(distribution.isSatisfiedBy(new DoubleType.Value(1.0)));
    // The execution method type takes a LocalExecutionValue, not a string naming it.
    assertNotNull(new ExecutionMethodType("exec").isSatisfiedBy(new StringType.Value("local")));
    assertNull(new ExecutionMethodType("exec").isSatisfiedBy(new LocalExecutionValue("local")));
    // A grid value satisfies the grid type but not the grid family type.
    assertNull(new RegularGridType("grid").isSatisfiedBy(new RegularGridType.Value("family", "grid")));
    assertNotNull(new GridFamilyType("family").isSatisfiedBy(new RegularGridType.Value("family", "grid")));
    // The mechanism type refuses null.
    assertNotNull(new ChemicalMechanismType("mech").isSatisfiedBy(null));
  }
}
