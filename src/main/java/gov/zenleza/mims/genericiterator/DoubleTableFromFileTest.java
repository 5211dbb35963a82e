/*
 * JUnit 3 tests that build a DoubleTableFromFile on disk and then read it back. The suite runs
 * GenerateTableTest before TableFromFileTest because the second test opens the table.dat file the
 * first one produced and expects its 11 rows. The second test then deletes the file. Neither
 * method name starts with "test", so both run only through suite().
 */
package gov.zenleza.mims.genericiterator;

import java.io.File;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DoubleTableFromFileTest extends TestCase {
  /**
   * Test harness
   * 
   * @param name
   *          test name
   */
  public DoubleTableFromFileTest(String name) {
    super(name);
  }

  private static String[] colNames = new String[] { "column 1", "column 2", "column 3", "column 4" };

  /**
   * A relative path, so both tests resolve it against the same working directory.
   */
  private static String filename = "table.dat";

  public void GenerateTableTest() throws Exception {
    DoubleTableFromFile dt = new DoubleTableFromFile(filename, colNames);
    Assert.assertEquals("column count", dt.getColumnCount(), colNames.length);

    // add 10 rows of data
    for (int i = 0; i < 10; i++) {
      double[] newRow = new double[dt.getColumnCount()];
      // Row i holds 100*i+j, so row 4 is 400, 401, 402, 403.
      for (int j = 0; j < newRow.length; j++)
        newRow[j] = 100 * i + j;
      String rowName = "row " + i;

      dt.appendRow(rowName, newRow);
    }
    Assert.assertEquals("row count", dt.getRowCount(), 10);

    double[] newRow = new double[dt.getColumnCount()];
    for (int i = 0; i < newRow.length; i++)
      newRow[i] = (350 + i);
    String rowName = "row 3b";
    // Inserting at index 4 shifts the old row 4 to index 5, which is why index 5 must still hold
    // 400+i after the insert.
    dt.insertRow(4, rowName, newRow);
    Assert.assertEquals("row count", dt.getRowCount(), 11);

    for (int i = 0; i < dt.getColumnCount(); i++)
      Assert.assertEquals("values of row 5", dt.getDoubleAt(5, i), (400 + i), 0.001);
    dt.close();
  }

  public void TableFromFileTest() throws Exception {
    DoubleTableFromFile dt = new DoubleTableFromFile(filename);
    dt.open();
    Assert.assertEquals("column count", dt.getColumnCount(), colNames.length);
    Assert.assertEquals("row count", dt.getRowCount(), 11);
    for (int i = 0; i < dt.getColumnCount(); i++)
      Assert.assertEquals("values of row 5", dt.getDoubleAt(5, i), (400 + i), 0.001);
    dt.close();
    // Deletes the file that GenerateTableTest created.
    new File(filename).delete();
  }

  public static Test suite() {
    TestSuite suite = new TestSuite();
    suite.addTest(new DoubleTableFromFileTest("GenerateTableTest"));
    suite.addTest(new DoubleTableFromFileTest("TableFromFileTest"));

    return suite;
  }

  /**
   * Execute the test
   * 
   * @param args
   *          command line arguments
   */
  public static void main(String[] args) {
    TestRunner.run(suite());
    // Exits explicitly once the text runner has reported its results.
    System.exit(0);
  }
}
