/*
 * Copies a data set view into a read-only Swing table and prints it page by page. The constructor
 * maps each grid caption to a column, formats every cell once into strings and takes the column
 * widths from the grid. Printing works out the page count and each page's slice of rows from two
 * values: the scale that fits the total width, and the number of rows a page holds below the
 * header.
 */
package gov.zenleza.trim.util;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatter;
import com.borland.jbcl.control.GridControl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * A table of the rows of a data set view, with the columns, captions and widths the grid shows
 * and the values as the grid formats them, that prints itself on as many pages as its rows need.
 * Each page repeats the column headers; a table wider than the page is scaled down to fit.
 */
public class PrintableJTable extends JTable implements Pageable, Printable {

    public PrintableJTable(DataSetView dataSet, GridControl grid) {
        String[] captions = grid.getColumnCaptions();
        int numRows = dataSet.getRowCount();
        int numCols = captions.length;
        String[] names = new String[numCols];
        for (int c = 0; c < numCols; c++)
            names[c] = getColumnName(dataSet, captions[c]);
        VariantFormatter[] formatters = new VariantFormatter[numCols];
        for (int c = 0; c < numCols; c++)
            formatters[c] = dataSet.getColumn(names[c]).getFormatter();
        Object[][] cells = new Object[numRows][numCols];
        // The row holds only the named columns, in caption order, so getVariant(c) reads the c-th
        // shown column; the same row and Variant are reused for every record.
        DataRow row = new DataRow(dataSet, names);
        Variant value = new Variant();
        for (int r = 0; r < numRows; r++) {
            dataSet.getDataRow(r, row);
            for (int c = 0; c < numCols; c++) {
                row.getVariant(c, value);
                cells[r][c] = formatters[c] == null ? value.toString() : formatters[c].format(value);
            }
        }
        setModel(new DefaultTableModel(cells, captions));
        // Auto-resize off keeps the grid's widths instead of squeezing the columns to the table's
        // width.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int c = 0; c < numCols; c++)
            getColumnModel().getColumn(c).setPreferredWidth(grid.getColumnWidth(c));
        // The table is never laid out on screen, so it is given its preferred size here, before
        // any printing.
        setSize(getPreferredSize());
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** Name of the data set column shown under the given caption; the caption itself if none matches. */
    private static String getColumnName(DataSetView dataSet, String caption) {
        Column[] columns = dataSet.getColumns();
        for (int i = 0; i < columns.length; i++)
            if (caption.equals(columns[i].getCaption()))
                return columns[i].getColumnName();
        return caption;
    }

    /** Scale that fits the table's width on the page; never enlarges. */
    private double getScale(PageFormat pageFormat) {
        double width = getColumnModel().getTotalColumnWidth();
        return width > pageFormat.getImageableWidth() ? pageFormat.getImageableWidth() / width : 1.0;
    }

    private int getHeaderHeight() {
        return getTableHeader().getPreferredSize().height;
    }

    private int getRowsPerPage(PageFormat pageFormat) {
        // Page height is converted to unscaled table units before the header is subtracted; for
        // instance 648 / 0.5 - 20 = 1276, which fits 79 rows of height 16.
        double height = pageFormat.getImageableHeight() / getScale(pageFormat) - getHeaderHeight();
        return Math.max(1, (int) (height / getRowHeight()));
    }

    public int getNumberOfPages() {
        int rowsPerPage = getRowsPerPage(new PageFormat());
        // Ceiling division with a floor of one page: 100 rows at 40 per page give (100 + 39) / 40
        // = 3, and an empty table still gives 1.
        return Math.max(1, (getRowCount() + rowsPerPage - 1) / rowsPerPage);
    }

    public PageFormat getPageFormat(int pageIndex) {
        return new PageFormat();
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        int rowsPerPage = getRowsPerPage(pageFormat);
        // Page 0 is always printed, even for an empty table, which matches the page count of at
        // least one.
        if (pageIndex > 0 && pageIndex * rowsPerPage >= getRowCount())
            return Printable.NO_SUCH_PAGE;
        double scale = getScale(pageFormat);
        int width = getColumnModel().getTotalColumnWidth();
        int headerHeight = getHeaderHeight();
        // Works on a copy of the graphics so the translations, scale and clip do not reach the
        // caller's graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.scale(scale, scale);

        JTableHeader header = getTableHeader();
        header.setSize(width, headerHeight);
        header.print(g2);

        g2.translate(0, headerHeight);
        // The clip is set while the origin is still at the top of this page's rows, before the
        // shift below moves the rows of earlier pages above it.
        g2.clipRect(0, 0, width, rowsPerPage * getRowHeight());
        g2.translate(0, -pageIndex * rowsPerPage * getRowHeight());
        // The table is sized to hold all rows so that any row can be painted; the clip keeps only
        // this page's rows visible.
        setSize(width, getRowCount() * getRowHeight());
        print(g2);
        g2.dispose();
        return Printable.PAGE_EXISTS;
    }
}
