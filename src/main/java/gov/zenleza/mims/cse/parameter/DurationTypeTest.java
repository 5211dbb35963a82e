package gov.zenleza.mims.cse.parameter;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DurationTypeTest extends TestCase {
  private DurationType dType;
  private DurationType.Value value1, value2;

  public DurationTypeTest(String name) {
    super(name);
  } //end constructor

  protected void setUp() {
    dType = new DurationType("Duration");
    value1 = new DurationType.Value("2.3", "hours");
    try {
      // 237,989,809 ms / 3,600,000 = 66.10828027777778 hours.
      value2 = new DurationType.Value(237989809L, "hours");
    }
    catch (Exception e) {}
  } //end setUp

  /** testFormatDuration method.  Test the conversions between stored values
    * and all the available display formats.
  */
  public void testFormatDuration() {
    String s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, s6 = null,
    s7 = null;
    try {
      // 3.1536e10 ms is exactly 365 days, so the long cast loses nothing.
      s1 = dType.formatDuration( (long) 3.1536e10, "milliseconds");
      s2 = dType.formatDuration( (long) 3.1536e10, "seconds");
      s3 = dType.formatDuration( (long) 3.1536e10, "minutes");
      s4 = dType.formatDuration( (long) 3.1536e10, "hours");
      s5 = dType.formatDuration( (long) 3.1536e10, "days");
      s6 = dType.formatDuration( (long) 3.1536e10, "months");
      s7 = dType.formatDuration( (long) 3.1536e10, "years");
    }
    catch (Exception e) {}
    // Double.toString gives "3.1536E10", which matches 3.1536e10 + "" and is not trimmed.
    assertEquals(s1, 3.1536e10 + "");
    assertEquals(s2, 3.1536e7 + "");
    assertEquals(s3, 525600 + "");
    assertEquals(s4, 8760 + "");
    assertEquals(s5, 365 + "");
    // 365 days / 30 = 12.1666...
    assertEquals(s6, 12.166666666666666 + "");
    assertEquals(s7, "1");
  } //end testFormatDuration

  /** testParseDuration method.  Test that all of the available input formats
    * are correctly converted to and stored as milliseconds (longs) in the
    * system.
   */
  public void testParseDuration() {
    long yearsTest = -1, monthsTest = -1, daysTest = -1, hoursTest = -1,
      minTest = -1, secTest = -1, milTest = -1;
    try {
      yearsTest = dType.parseDuration("1.0", "years");
      // 13 × 30 days = 390 days = 33,696,000,000 ms.
      monthsTest = dType.parseDuration("13.0", "months");
      daysTest = dType.parseDuration("365", "days");
      hoursTest = dType.parseDuration("34.6", "hours");
      minTest = dType.parseDuration("45.01", "minutes");
      // 2,345,000.99 ms truncated to 2,345,000.
      secTest = dType.parseDuration("2345.00099", "seconds");
      milTest = dType.parseDuration("10.99", "milliseconds");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    assertEquals(yearsTest, 31536000000L);
    assertEquals(monthsTest, 33696000000L);
    assertEquals(daysTest, 31536000000L);
    assertEquals(hoursTest, 124560000L);
    // 45.01 × 60,000 = 2,700,600.
    assertEquals(minTest, 2700600L);
    assertEquals(secTest, 2345000L);
    // test that millisecond conversions truncate fractions
    assertEquals(milTest, 10L);
    try {
      dType.parseDuration("3", "lightyears");
      // Reaching this line means no exception was thrown for the unknown unit.
      assertTrue("Test failed", false);
    }
    catch (Exception e) {
      assertTrue("Test passed", true);
    }
  } //end testParseDuration

  /** testGetFormat  method.  Make sure we properly take
    * an input format string, and emit it.
   */
  public void testGetFormat() {
    assertEquals(value1.getFormat(), "hours");
    assertEquals(value2.getFormat(), "hours");
  } //end testGetFormat

  /** testGetMillis method.  Make sure we don't lose any more
    * than we have to in conversion.  Millis being our lowest
    * common denominator here, we don't support less than a millis.
   */
  public void testGetMillis() {
    // A tolerance of 1 allows for the product truncating to 8,279,999.
    assertEquals(value1.getMillis(), 8.28e6f, 1f);
    assertEquals(value2.getMillis(), 237989809L);
  } //end testGetMillis

  /** testGetValue method.  Test that we can retrieve
    * our set value from within the value, in its current format.
   */
  public void testGetValue() {
    try {
      String test1 = value1.getValue();
      assertEquals( (new Double(test1).doubleValue()),
                   (new Double("2.3").doubleValue()), .00001);
      String test2 = value2.getValue();
      // getValue returns the string that the long constructor formatted.
      assertEquals(test2, "66.10828027777778"); // is in hours as set
    }
    catch (Exception e) {}
  } //end testGetValue

  /** testSetFormat method.  Test that we can
    * change our display format.
    */
  public void testSetFormat() {
    String test1 = "", test2 = "";
    try {
      value1.setFormat("minutes");
      value2.setFormat("minutes");
      test1 = value1.getValue();
      test2 = value2.getValue();
    }
    catch (Exception e) {}
    assertEquals(value1.getFormat(), "minutes");
    assertEquals( (new Double(test1).doubleValue()),
                 (new Double("138.0").doubleValue()), .0001); //2.3 hr = 138 min
    assertEquals(value2.getFormat(), "minutes");
    assertEquals( (new Double(test2).doubleValue()),
                 (new Double("3966.4968167").doubleValue()), .00001);
  } //end testSetFormat

  /** testGetValueAsText method.  Make sure that getValueAsText is giving us
    * the exact value we're expecting back.
   */
  public void testGetValueAsText() {
    String valueAsText1 = dType.getValueAsText(value1);
    assertEquals( (new Double(valueAsText1).doubleValue()),
                 (new Double("2.3").doubleValue()), .00001);
    String valueAsText2 = dType.getValueAsText(value2);
    assertEquals( (new Double(valueAsText2).doubleValue()),
                 (new Double("66.10828").doubleValue()), .00001);
  } //end testGetValueAsText

  /** testCreateParameter
   */
  public void testCreateParameter() {
    String value = "";
    try {
      value = dType.
               createParameter(237989809L, "hours").getValue();
    }
    catch (Exception e) {}
    assertEquals(value, "66.10828027777778"); // is in hours as set
  } //end testCreateParameter

  public static Test suite() {
    TestSuite s = new TestSuite();
    s.addTestSuite(DurationTypeTest.class);
    return s;
  } //end suite

  public static void main(String[] args) {
    TestRunner.run(suite());
    System.exit(0);
  } //end main
} //end class DurationTypeTest
