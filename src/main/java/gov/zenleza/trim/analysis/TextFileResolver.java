/*
 * Writes a DataSetView out as a fixed-width text report: a header row of column names, one
 * right-justified line per data row, a dashed separator and a totals row. Columns come from the
 * grid's captions, and each width is the largest of the caption length, the longest formatted
 * value and the on-screen grid column width in characters, plus one. Cells are joined with the
 * delimiter from the FileAttributes. All cells are formatted into memory first, so widths are
 * known before anything is written.
 */
package gov.zenleza.trim.analysis;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.Resolver;
import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatter;
import com.borland.jbcl.control.GridControl;

import gov.zenleza.trim.analysis.report.ColumnScreenFormatGUI;
import gov.zenleza.trim.analysis.report.FileAttributes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class TextFileResolver
    extends Resolver {

  /**
   * Target path passed to FileWriter; must be non-empty when resolveData runs.
   */
  protected String fileName = null;
  /**
   * Supplies the delimiter written between columns.
   */
  protected FileAttributes fileAttr = null;
  /**
   * Supplies the column captions, the pixel widths and the fonts used to size each column.
   */
  protected GridControl grid = null;

  public TextFileResolver() {}

  /**
   * Rejects an empty name or null attributes at once, but accepts a null grid, which resolveData
   * later rejects.
   */
  public TextFileResolver(String fName, FileAttributes attr, GridControl grid) {
    if (fName == null || fName.length() == 0) {
      throw new IllegalArgumentException("Filename cannot be empty in TextFileResolver!");
    }
    else if (attr == null) {
      throw new IllegalArgumentException("File attributes cannot be null in TextFileResolver!");
    }

    fileName = fName;
    fileAttr = attr;
    this.grid = grid;
  }

  public String getFileName() {
    return fileName;
  }

  public FileAttributes getFileAttributes() {
    return fileAttr;
  }

  public void setFileName(String newName) {
    fileName = newName;
  }

  public void setFileAttributes(FileAttributes newAttr) {
    fileAttr = newAttr;
  }

  /**
   * All preconditions are checked before the file is opened, so a bad argument leaves any existing
   * file untouched.
   */
  public void resolveData(DataSet dataSet) {
    if (dataSet == null) {
      throw new IllegalArgumentException("dataSet cannot be null!");
    }
    else if (! (dataSet instanceof DataSetView)) {
      throw new IllegalArgumentException("dataSet must be a DataSetView!");
    }
    else if (fileName == null || fileName.length() == 0) {
      throw new IllegalArgumentException("fileName cannot be empty!");
    }
    else if (fileAttr == null) {
      throw new IllegalArgumentException("fileAttr cannot be null!");
    }
    else if (grid == null) {
      throw new IllegalArgumentException("grid cannot be null!");
    }

    PrintWriter writer = null;
    String delimiter = fileAttr.getDelimiter();
    // The grid's captions decide which columns are written and in what order; each caption is
    // looked up as a column name in the data set.
    String[] columnNames = grid.getColumnCaptions();

    int i = 0;
    int j = 0;
    int numRows = grid.getRowCount();
    int numCols = columnNames.length;
    Column[] columns = new Column[numCols];

    VariantFormatter[] formatters = null;
    int[] columnSizes = (int[])null;
    int[] columnTypes = (int[])null;
    String[][] dataArray = null;
    double[] totals = (double[])null;

    // Get the information needed to determine the column size based on type
    // and formatter if it exists as well as the length of the column caption.
    // Note: when reading from the columns, it is easier to use the column
    // index and not the caption name.
    try {
      // The row count is taken from the data set, not the grid, since the data set is what gets
      // read.
      numRows = dataSet.getRowCount();
      numCols = columnNames.length;
      formatters = new VariantFormatter[numCols];
      columnSizes = new int[numCols];
      columnTypes = new int[numCols];
      totals = new double[numCols];
      for (i = 0; i < numCols; i++) {
        columns[i] = dataSet.getColumn(columnNames[i]);
        columnTypes[i] = columns[i].getDataType();
        formatters[i] = columns[i].getFormatter();
        // Width starts at caption length, so an empty column is still wide enough for its caption.
        columnSizes[i] = columns[i].getCaption().length();
      }

      Variant variant = new Variant();
      int length = 0;
      dataArray = new String[numRows][numCols];
      DataRow dataRow = new DataRow(dataSet, columnNames);

      // Copy the raw data into a formatted array of strings.  Check the
      // column size and increase it if it is too small based on the formatted
      // data in addition to computing the totals for numeric columns.
      for (i = numRows - 1; i >= 0; i--) {
        dataSet.getDataRow(i, dataRow);
        for (j = numCols - 1; j >= 0; j--) {
          dataRow.getVariant(j, variant);

          // Formatted DOUBLE columns are still summed from the raw double, so the total is not
          // affected by rounding in the display format.
          if (formatters[j] != null) {
            dataArray[i][j] = formatters[j].format(variant);
            if (columnTypes[j] == Variant.DOUBLE) {
              totals[j] += dataRow.getDouble(j);
            }
          }
          else if (variant.isNull()) {
            // Null values become empty strings and add nothing to the totals.
            dataArray[i][j] = "";
          }
          else {
            switch (columnTypes[j]) {
              case Variant.DOUBLE:
                totals[j] += dataRow.getDouble(j);
                dataArray[i][j] = String.valueOf(dataRow.getDouble(j));
                break;

              case Variant.STRING:
                dataArray[i][j] = dataRow.getString(j);
                break;

              case Variant.DATE:
                dataArray[i][j] = dataRow.getDate(j).toString();
                break;

              default:
                dataArray[i][j] = variant.toString();
                break;
            }
          }

          // Widens the column to fit this cell, so each final width covers every formatted value.
          length = dataArray[i][j].length();
          if (length > columnSizes[j]) {
            columnSizes[j] = length;
          }
        }
      }

      // Ensure that the column size is large enough based on the font size
      // and current column width.  The column width divided by the width of
      // a "0", rounded up, gives the number of characters in the column.
      if (grid != null) {
        Font font;
        FontMetrics fm[] = new FontMetrics[numCols];
        int columnWidth[] = new int[numCols];
        int size = 0;
        for (i = numCols - 1; i >= 0; i--) {
          font = grid.getColumnView(i).getFont();
          if (font == null) {
            font = ColumnScreenFormatGUI.defaultFont;
          }
          fm[i] = grid.getGraphics().getFontMetrics(font);
          columnWidth[i] = grid.getColumnWidth(i);
          // For example, a 100-pixel column with a 7-pixel '0' gives ceil(14.29) = 15 characters.
          size = (int)Math.ceil( ( (double) columnWidth[i]) / ( (double) fm[i].
              charWidth('0')));
          if (size > columnSizes[i]) {
            columnSizes[i] = size;
          }
        }
      }

      // Prepare for right justification of data by adding an extra space
      for (i = numCols - 1; i >= 0; i--) {
        // Padding is added on the left, so this extra space keeps right-justified values in
        // adjacent columns from touching.
        columnSizes[i]++;
      }

      // Write the caption header
      writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      // Every column but the last is followed by a delimiter; the loop leaves i at numCols - 1 for
      // the last one, so at least one caption is needed.
      for (i = 0; i < numCols - 1; i++) {
        // The header prints the column name, which may differ from the caption used for sizing,
        // and is truncated if it is longer than the width.
        writer.print(getPaddedString(columns[i].getColumnName(), ' ',
                                     columnSizes[i]));
        writer.print(delimiter);
      }
      writer.println(getPaddedString(columns[i].getColumnName(), ' ',
                                     columnSizes[i]));

      // Write the data rows
      for (i = 0; i < numRows; i++) {
        for (j = 0; j < numCols - 1; j++) {
          writer.print(getPaddedString(dataArray[i][j], ' ', columnSizes[j]));
          writer.print(delimiter);
        }
        writer.println(getPaddedString(dataArray[i][j], ' ', columnSizes[j]));
      }

      // Write the separator line
      for (i = 0; i < numCols - 1; i++) {
        // A single dash padded with dashes fills the whole column width.
        writer.print(getPaddedString("-", '-', columnSizes[i]));
        writer.print(delimiter);
      }
      writer.println(getPaddedString("-", '-', columnSizes[i]));

      // Write the totals row
      for (i = 0; i < numCols - 1; i++) {
        // Only DOUBLE columns have totals; every other type shows n/a.
        if (columnTypes[i] == Variant.DOUBLE) {
          if (formatters[i] != null) {
            // The total is formatted with the column's own formatter, so it matches the data
            // cells.
            variant.setDouble(totals[i]);
            writer.print(getPaddedString(formatters[i].format(variant),
                                         ' ', columnSizes[i]));
          }
          else {
            writer.print(getPaddedString(String.valueOf(totals[i]), ' ',
                                         columnSizes[i]));
          }
        }
        else {
          writer.print(getPaddedString("n/a", ' ', columnSizes[i]));
        }
        writer.print(delimiter);
      }

      if (columnTypes[i] == Variant.DOUBLE) {
        if (formatters[i] != null) {
          variant.setDouble(totals[i]);
          writer.print(getPaddedString(formatters[i].format(variant),
                                       ' ', columnSizes[i]));
        }
        else {
          writer.print(getPaddedString(String.valueOf(totals[i]), ' ',
                                       columnSizes[i]));
        }
      }
      else {
        writer.print(getPaddedString("n/a", ' ', columnSizes[i]));
      }
    }
    catch (Exception e) {
      // Any failure, including I/O errors, is rethrown unchecked with its message, or its class
      // name when the message is empty; the original exception is not attached.
      String message = e.getMessage();
      if (message == null || message.length() == 0) {
        throw new RuntimeException(e.getClass().toString());
      }
      else {
        throw new RuntimeException(message);
      }
    }
    finally {
      // Closing flushes the buffered output, whether or not writing finished.
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Right-justifies s in a field of newLength characters by prefixing pad characters, for example
   * ("42", ' ', 5) gives "   42". A longer string is cut to its leftmost newLength characters, so
   * ("abcdef", ' ', 3) gives "abc".
   */
  public String getPaddedString(String s, char pad, int newLength) {
    String result;
    int sLength = s.length();

    if (sLength > newLength) {
      result = s.substring(0, newLength);
    }
    else {
      StringBuffer sb = new StringBuffer(newLength);
      for (int i = 0; i < newLength - sLength; i++) {
        sb.append(pad);
      }
      sb.append(s);
      result = sb.toString();
    }

    return result;
  }
}
