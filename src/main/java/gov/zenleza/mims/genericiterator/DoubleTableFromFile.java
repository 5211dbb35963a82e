/*
 * Keeps a table of doubles with named rows and columns in memory and moves it to and from a
 * tab-delimited text file. open replaces the column names, row names and values with what the file
 * holds. appendRow and insertRow add rows, and close rewrites the whole file from memory. rowNames
 * and rows are parallel lists of the same length, so index r in both describes one row.
 */
package gov.zenleza.mims.genericiterator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A table of doubles with named columns and named rows, kept in a tab-delimited text file: a
 * first line "name" followed by the column names, then one line per row, its name followed by its
 * values. A new table is made with its column names; an existing one is read by open. close
 * writes the table to the file.
 */
public class DoubleTableFromFile {

  private String fileName;
  /**
   * Stays null for a table made from a file name alone until open runs, so getColumnCount,
   * insertRow and close need open first.
   */
  private String[] columnNames;
  private List rowNames = new ArrayList();
  private List rows = new ArrayList();

  /** A new, empty table with these columns. */
  public DoubleTableFromFile(String fileName, String[] columnNames) {
    this.fileName = fileName;
    this.columnNames = columnNames;
  }

  /** The table kept in the file; open reads it. */
  public DoubleTableFromFile(String fileName) {
    this.fileName = fileName;
  }

  public void open() throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    try {
      // The first header field labels the name column, so it is dropped and the rest become the
      // column names; "name\tA\tB" gives columns A and B.
      List header = split(in.readLine());
      header.remove(0);
      columnNames = (String[]) header.toArray(new String[header.size()]);
      // Clearing first makes open replace the rows already held instead of adding to them.
      rowNames.clear();
      rows.clear();
      String line;
      while ((line = in.readLine()) != null) {
        if (line.length() == 0)
          continue;
        List fields = split(line);
        // Each row takes exactly one value per column, read from fields 1 to n, since field 0 is
        // the row name. A line with fewer fields makes get throw, and a field that is not a number
        // makes parseDouble throw.
        double[] row = new double[columnNames.length];
        for (int i = 0; i < row.length; i++)
          row[i] = Double.parseDouble((String) fields.get(i + 1));
        rowNames.add(fields.get(0));
        rows.add(row);
      }
    }
    finally {
      in.close();
    }
  }

  public void close() throws IOException {
    // FileWriter replaces the file's contents. Values are written in Double's own string form,
    // which parseDouble in open reads back.
    PrintWriter out = new PrintWriter(new FileWriter(new File(fileName)));
    out.print("name");
    for (int i = 0; i < columnNames.length; i++)
      out.print("\t" + columnNames[i]);
    out.println();
    for (int r = 0; r < rows.size(); r++) {
      out.print(rowNames.get(r));
      double[] row = (double[]) rows.get(r);
      for (int i = 0; i < row.length; i++)
        out.print("\t" + row[i]);
      out.println();
    }
    out.close();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public void appendRow(String name, double[] row) {
    // Appending is inserting at the end, so it goes through the same width check.
    insertRow(rows.size(), name, row);
  }

  public void insertRow(int index, String name, double[] row) {
    // The check keeps every row exactly as wide as the column list, which getDoubleAt and close
    // rely on.
    if (row.length != columnNames.length)
      throw new IllegalArgumentException("Row " + name + " has " + row.length + " values for "
          + columnNames.length + " columns");
    rowNames.add(index, name);
    // Clones the caller's array so that later changes to it do not reach the table.
    rows.add(index, row.clone());
  }

  public double getDoubleAt(int row, int column) {
    return ((double[]) rows.get(row))[column];
  }

  private static List split(String line) {
    List fields = new ArrayList();
    // Tabs are the only separators. StringTokenizer returns no empty tokens, so two tabs in a row
    // count as one.
    StringTokenizer tokens = new StringTokenizer(line, "\t");
    while (tokens.hasMoreTokens())
      fields.add(tokens.nextToken());
    return fields;
  }
}
