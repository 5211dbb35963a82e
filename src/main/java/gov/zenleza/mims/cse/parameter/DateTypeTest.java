/*
 * JUnit 3 tests for DateType's formatting and parsing and for its nested Value class. Before each
 * test, setUp builds a fresh DateType and two Values. value1 is parsed from text in the MIMS date
 * format. value2 is built from the shared calendar, fixed at midnight on 18 March 1980, with the
 * pattern yyyyMMdd. Several tests compare results against that calendar's time. Most try blocks
 * swallow exceptions and leave results null or empty, so a failed call shows up as an assertion
 * mismatch instead of an error.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.session.MIMSProperties;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DateTypeTest extends TestCase {
  /**
   * Shared fixture in the default time zone, reset by setUp before every test; tests read its time
   * as the expected date.
   */
  Calendar cal = new GregorianCalendar();
  private DateType dType;
  private DateType.Value value1;
  private DateType.Value value2;

  public DateTypeTest( String name) {
    super( name);
  }

  protected void setUp() {
    this.dType = new DateType( "Date");
    this.value1 = new DateType.Value( "09/15/1977 00:00:00", 
        MIMSProperties.getMimsDateFormat());
    // This gives the 1980/03/18 that every format
    // assertion expects.
    this.cal.set( 1980, Calendar.MARCH, 18, 0, 0, 0);
    // Clearing milliseconds matters because a new GregorianCalendar keeps the current time's
    // milliseconds, and Date equality compares them, so parsed midnight dates would otherwise not
    // match.
    this.cal.set( Calendar.MILLISECOND, 0);
    // If construction throws, value2 stays null and the tests that use it fail with a
    // NullPointerException.
    try {
      this.value2 = new DateType.Value( this.cal.getTime(), 
          "yyyyMMdd");
    } catch ( Exception ex) {
    }
  } 

  public void testFormatDate() {
    String result1 = null;
    String result2 = null;
    String result3 = null;
    String result4 = null;
    String result5 = null;
    String result6 = null;
    Date date = null;
    try {
      date = this.cal.getTime();
      // The default zone matches the calendar's own zone, so the formatted fields are the
      // calendar's fields unchanged.
      result1 = this.dType.formatDate( date, "yyyy/MM/dd", TimeZone.getDefault());
      result2 = this.dType.formatDate( date, "yyyyMMdd", TimeZone.getDefault());
      result3 = this.dType.formatDate( date, "MM/dd/yyyy", TimeZone.getDefault());
      result4 = this.dType.formatDate( date, "MMddyyyy", TimeZone.getDefault());
      // Day-of-year in 1980, a leap year: 31 (January) + 29 (February) + 18 = 78, padded to three
      // digits as 078.
      result5 = this.dType.formatDate( date, "yyyyDDD", TimeZone.getDefault());
      result6 = this.dType.formatDate( date, MIMSProperties.getMimsDateFormat(), 
          TimeZone.getDefault());
    }  catch ( Exception ex) {}
    assertEquals( result1, "1980/03/18");
    assertEquals( result2, "19800318");
    assertEquals( result3, "03/18/1980");
    assertEquals( result4, "03181980");
    assertEquals( result5, "1980078");
    // The expected text assumes the MIMS format renders month/day/year followed by a time of day.
    assertEquals( result6, "03/18/1980 00:00:00");
  } 

  public void testParseDate() {
    Date result1 = null;
    Date result2 = null;
    Date result3 = null;
    Date result4 = null;
    Date result5 = null;
    Date expectedResult = null;
    Date result6 = null;
    try {
      result1 = this.dType.parseDate( "1980/03/18", "yyyy/MM/dd", TimeZone.getDefault());
      result2 = this.dType.parseDate( "19800318", "yyyyMMdd", TimeZone.getDefault());
      result3 = this.dType.parseDate( "03/18/1980", "MM/dd/yyyy", TimeZone.getDefault());
      result4 = this.dType.parseDate( "03181980", "MMddyyyy", TimeZone.getDefault());
      result5 = this.dType.parseDate( "1980078", "yyyyDDD", TimeZone.getDefault());
    } catch ( Exception ex) {}
    // Parsed dates are midnight in the default zone, so they equal the calendar's time only
    // because setUp zeroed every time field.
    expectedResult = this.cal.getTime();
    assertEquals( result1, expectedResult);
    assertEquals( result2, expectedResult);
    assertEquals( result3, expectedResult);
    assertEquals( result4, expectedResult);
    assertEquals( result5, expectedResult);
    // an unsupported format is expected to throw
    try {
      result6 = this.dType.parseDate( "180380", "ddmmyy", TimeZone.getDefault());
      // Reached only if parsing returns normally; the failure it raises is an Error, so the catch
      // below does not swallow it.
      assertTrue( "Test failed", false);
    } catch ( Exception ex) {
      assertTrue( "Test passed", true);
    }
     
  }

  public void testGetFormat() {
    assertEquals( this.value1.getFormat(), MIMSProperties.getMimsDateFormat());
    assertEquals( this.value2.getFormat(), "yyyyMMdd");
  }

  public void testGetDate() {
    Date result1 = this.value1.getDate(); 
    Calendar hold = new GregorianCalendar();
    // The date matches value1's "09/15/1977 00:00:00".
    hold.set( 1977, Calendar.SEPTEMBER, 15, 0, 0, 0);
    hold.set( Calendar.MILLISECOND, 0);
    // Passes only if value1's text was read as midnight in the default zone.
    assertEquals( result1, hold.getTime());
    Date result2 = this.value2.getDate();
    assertEquals( result2, this.cal.getTime());
  }

  public void testGetValue() {
    try {
      assertEquals( this.value1.getValue(), "09/15/1977 00:00:00");
      assertEquals( this.value2.getValue(), "19800318");
    } catch ( Exception ex) {}
  }

  public void testSetFormat() {
    String result1 = "";
    String result2 = "";
    try {
      // Changing the pattern re-renders the stored date: value1's 09/15/1977 becomes 19770915,
      // while value2 already uses this pattern and stays 19800318.
      this.value1.setFormat( "yyyyMMdd");
      this.value2.setFormat( "yyyyMMdd");
      result1 = this.value1.getValue();
      result2 = this.value2.getValue();
    } catch ( Exception ex) {}
    assertEquals( this.value1.getFormat(), "yyyyMMdd");
    assertEquals( result1, "19770915");
    assertEquals( this.value2.getFormat(), "yyyyMMdd");
    assertEquals( result2, "19800318");
  }

  public void testGetValueAsText() {
    // Expects each Value's text in that Value's own pattern.
    assertEquals( this.dType.getValueAsText( this.value1), "09/15/1977 00:00:00");
    assertEquals( this.dType.getValueAsText( this.value2), "19800318");
  }

  public void testCreateParameter() {
    String result ="";
    try {
      // With MMddyyyy, 18 March 1980 renders as 03181980.
      result = this.dType.createParameter( this.cal.getTime(), "MMddyyyy").getValue();
    } catch ( Exception ex) {}
    assertEquals( result, "03181980");
  }

  public static Test suite() {
    TestSuite suite = new TestSuite();
    // Adds every public test method of this class as a separate test.
    suite.addTestSuite( DateTypeTest.class);
    return suite;
  }

  public static void main ( String argv[]) {
    TestRunner.run( suite());
    // Exits with status 0 whatever the test outcome.
    System.exit( 0);
  }
}
