/*
 * Loads five rows of animal, number and date into a TableDataSet, shows them through a
 * DataSetView, applies FilterOperation formulas and reads back which rows remain. One filter
 * object is reused, and each new formula is applied to all rows, not to what the previous formula
 * left.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import gov.zenleza.trim.analysis.report.FilterOperation;
import gov.zenleza.trim.analysis.report.ReportException;

import java.text.SimpleDateFormat;

import junit.framework.TestCase;

/**
 * Report filters applied to a small table, as the results viewer does.
 */
public class ReportFormulaFilterTest extends TestCase
{
  private DataSetView view;
  private FilterOperation filter;

  protected void setUp() throws Exception
  {
    TableDataSet table = new TableDataSet();
    table.setColumns(new Column[] {
        new Column("Animals", "Animals", Variant.STRING),
        new Column("Number", "Number", Variant.DOUBLE),
        new Column("Date", "Date", Variant.DATE) });
    table.open();
    String[][] rows = { { "hippo", "3", "01/15/2005" }, { "hippo", "7", "01/15/2005" },
        { "lion", "9", "02/15/2005" }, { "lion", "1", "01/01/2005" },
        { "zebra", "-2", "03/01/2006" } };
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    // startLoading gives one Variant per column, refilled for each row and appended by loadRow.
    Variant[] values = table.startLoading(null, 0, false, false, false);
    for (int i = 0; i < rows.length; i++) {
      values[0].setString(rows[i][0]);
      values[1].setDouble(Double.parseDouble(rows[i][1]));
      values[2].setDate(format.parse(rows[i][2]).getTime());
      table.loadRow();
    }
    table.endLoading();
    view = new DataSetView();
    view.setStorageDataSet(table);
    filter = new FilterOperation(view, null);
  }

  /** The rows left by the filter, as animal and number. */
  private String filter(String formula) throws Exception
  {
    filter.setFilterString(formula);
    filter.perform(view, null);
    StringBuffer shown = new StringBuffer();
    DataRow row = new DataRow(view);
    for (int i = 0; i < view.getRowCount(); i++) {
      view.getDataRow(i, row);
      // Numbers are cast to int, so the zebra row reads as "zebra-2".
      shown.append(row.getString("Animals")).append((int) row.getDouble("Number")).append(' ');
    }
    return shown.toString().trim();
  }

  public void testFilterKeepsExactlyTheMatchingRows() throws Exception
  {
    // & binds tighter than |: hippo7 passes the first half, lion9 and zebra-2 pass on a date on or
    // after 01/31/2005, and lion1's date fails.
    assertEquals("hippo7 lion9 zebra-2",
        filter("'Animals' = \"hippo\" & 'Number' > 5 | 'Date' >= 01/31/2005"));
    // 'Number' - 1 <= 2 keeps numbers up to 3, then the zebra row is dropped.
    assertEquals("hippo3 lion1",
        filter("'Number' - 1 <= -(1 - 3) & 'Animals' != \"zebra\""));
    // lion9 and lion1 have mod 1, so they give 1; the others test max(n, 3) < 0, which is false
    // because the max is at least 3.
    assertEquals("lion9 lion1", filter("mod('Number', 4) = 1 ? 1 : max('Number', 3) < 0"));
  }

  public void testPowerOfAColumn() throws Exception
  {
    // The squares are 9, 49, 81, 1 and 4, and only 49 and 81 exceed 10.
    assertEquals("hippo7 lion9", filter("'Number' ** 2 > 10"));
  }

  public void testUnknownColumnRefused() throws Exception
  {
    try {
      filter("'Legs' > 2");
      fail("an unknown column was accepted");
    } catch (ReportException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid Expression: Column 'Legs'"));
    }
  }
}
