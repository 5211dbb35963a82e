/*
 * Writes small text files to a temporary location and reads values back through the parameter
 * value classes. These cover a keyword file, a delimited table searched by a key column, a single
 * column read as a series, and a time series. In the time series, two columns are joined into the
 * date and a marker value stands for missing data. Each series is opened before it is read and
 * closed in a finally block.
 */
package gov.zenleza.mims.cse.parameter;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

import junit.framework.TestCase;

/**
 * Values read at run time from keyword files, delimited text files and time series files.
 */
public class MimsParameterFileValuesTest extends TestCase
{
  /**
   * The file is marked deleteOnExit, so the tests never delete it themselves.
   */
  private File write(String name, String text) throws Exception
  {
    File f = File.createTempFile("mims-" + name, ".txt");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  public void testKeywordFile() throws Exception
  {
    // The file has two comment styles, a keyword with a trailing unit, and a keyword whose value
    // is not a number.
    File f = write("keys", "# rates\n// more\nother = 1\nrate = 2.5 kg\nbad = x\n");
    DoubleFromFileValue v = new DoubleFromFileValue(0.0);
    v.setKeyWordFile(f.getPath());
    v.setKeyWord("rate");
    assertEquals(2.5, v.getValue(), 0.0);
    // The unit argument kg matches the unit written after the value, so the read succeeds.
    assertEquals(2.5, DoubleFromFileValue.getVariableFromFile(f, "rate", "kg"), 0.0);
    // Each row must throw: rate with the wrong unit m, bad whose value is not a number, and a
    // keyword absent from the file.
    String[][] refused = { { "rate", "m" }, { "bad", null }, { "absent", null } };
    for (int i = 0; i < refused.length; i++)
    {
      try
      {
        DoubleFromFileValue.getVariableFromFile(f, refused[i][0], refused[i][1]);
        // fail throws an Error, which catch (Exception) does not catch, so a call that returns
        // normally still fails the test.
        fail(refused[i][0]);
      }
      catch (Exception expected)
      {
      }
    }
  }

  public void testDelimitedTextFile() throws Exception
  {
    File f = write("table", "site,ozone,pm\nA,1.5,3\nB,2.5,4\n");
    DoubleFromDelimitedTextFileValue v = new DoubleFromDelimitedTextFileValue(0.0);
    v.setdelTextFile(f.getPath());
    // The row whose site column equals B is found, and its pm column is read: 4.0.
    v.setKeyName("site");
    v.setKeyValue("B");
    v.setValueName("pm");
    assertEquals(4.0, v.getValue(), 0.0);

    DoubleSeriesFromDelimitedTextFileValue series = new DoubleSeriesFromDelimitedTextFileValue("ozone");
    series.setFileName(f.getPath());
    series.setDelimiter(",");
    series.setValueLabel("ozone");
    // open comes before size and getValue, which read the opened series.
    series.open();
    try
    {
      assertEquals(2, series.size());
      assertEquals(1.5, series.getValue(0), 0.0);
      assertEquals(2.5, series.getValue(1), 0.0);
    }
    finally
    {
      series.close();
    }
  }

  public void testTimeSeriesFile() throws Exception
  {
    // The file is tab-delimited with a header line; the second data row holds -99, the
    // missing-value marker set below.
    File f = write("ts", "date\thour\ttemp1\n01/01/99\t0100\t12.5\n01/01/99\t0200\t-99\n01/01/99\t0300\t14\n");
    DoubleTimeSeriesFromDelimitedTextFileValue v = new DoubleTimeSeriesFromDelimitedTextFileValue("temp");
    v.setFileName(f.getPath());
    v.setDelimiter("\t");
    v.setTreatMultipleDelimiterAsOne(false);
    // The two columns are joined before parsing: "01/01/99" plus "0200" gives "01/01/990200",
    // which in GMT is 1999-01-01 02:00.
    v.setDateLabel("date+hour");
    v.setDateFormat("MM/dd/yyHHmm"); // the two columns joined
    v.setTimeZone("GMT");
    v.setValueLabel("temp1");
    v.setRecognizeMissingValue(true);
    v.setMissingValue(-99);
    v.open();
    try
    {
      assertEquals(3, v.size());
      SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
      assertEquals("1999-01-01 02:00", gmt.format(v.getDate(1)));
      assertEquals(12.5, v.getValue(0), 0.0);
      // With missing values recognized, the -99 row reads as NaN rather than -99.
      assertTrue(Double.isNaN(v.getValue(1)));
      // 01:30 falls between the first date (01:00) and the second (02:00), so the value at or
      // before it is the first row's 12.5.
      assertEquals(12.5, v.getValueAtOrBefore(gmt.parse("1999-01-01 01:30")), 0.0);
      try
      {
        v.getValueAtOrBefore(gmt.parse("1999-01-01 03:30"));
        fail("after the last date");
      }
      catch (java.util.NoSuchElementException expected)
      {
      }
      // The time after the second row's date is the third row's date.
      assertEquals(v.getDate(2), v.getNextTime(v.getDate(1)));
    }
    finally
    {
      v.close();
    }
  }
}
