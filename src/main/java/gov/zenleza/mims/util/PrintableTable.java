/*
 * JTable that prints itself through Printable: each page gets as many whole rows as fit below a
 * scaled copy of the header, plus a page number when there is more than one page. print works out
 * one scale from the page width and derives the row count per page from it. It then paints the
 * table shifted and clipped so only this page's rows show, and paints the header in the strip
 * above them.
 */
package gov.zenleza.mims.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table that can be printed, scaled to the page width, with its header on every page.
 */
public class PrintableTable extends JTable implements Printable
{
  public PrintableTable(TableModel model)
  {
    super(model);
  }

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setColor(Color.black);
    // The font metrics come from the printer graphics, so the strip reserved for the page number
    // matches the text drawn later.
    int fontHeight = g2d.getFontMetrics().getHeight();
    int fontDescent = g2d.getFontMetrics().getDescent();

    //leave room for page number
    double pageHeight = pageFormat.getImageableHeight() - fontHeight;
    double pageWidth = pageFormat.getImageableWidth();
    double tableWidth = (double) getColumnModel().getTotalColumnWidth();
    double scale = 1;
    // Only shrinks to fit the page width; a narrower table prints at full size.
    if (tableWidth >= pageWidth) {
      scale = pageWidth / tableWidth;
    }

    double headerHeightOnPage = getTableHeader().getHeight() * scale;
    double tableWidthOnPage = tableWidth * scale;

    double oneRowHeight = getRowHeight() * scale;
    // Example: imageable height 700 and font height 14 give pageHeight 686; at scale 0.5 a 20
    // pixel header takes 10 and a 16 pixel row takes 8, so (686 - 10) / 8 truncates to 84 rows;
    // 200 rows then need ceil(200 / 84) = 3 pages.
    int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
    double pageHeightForTable = oneRowHeight * numRowsOnAPage;
    int totalNumPages = (int) Math.ceil((double) getRowCount() / numRowsOnAPage);
    // An empty table yields zero pages, so even page 0 reports NO_SUCH_PAGE.
    if (pageIndex >= totalNumPages) {
      return NO_SUCH_PAGE;
    }

    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    if (totalNumPages > 1) {
      // The page number goes in the strip below the table, shifted 35 units left of the middle,
      // with its baseline fontDescent above the strip's bottom edge.
      g2d.drawString("Page: " + (pageIndex + 1), (int) pageWidth / 2 - 35, (int) (pageHeight + fontHeight - fontDescent));
    }

    // Moves below the header strip, then shifts up by the rows of earlier pages, so this page's
    // first row lands just under the header.
    g2d.translate(0, headerHeightOnPage);
    g2d.translate(0f, -pageIndex * pageHeightForTable);

    //clip to the area available for this page
    g2d.setClip(0, (int) (pageHeightForTable * pageIndex), (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(pageHeightForTable));

    // The scale is applied only after the clip, so the clip stays in page units; it is undone
    // after painting so the header translations below are in page units too.
    g2d.scale(scale, scale);
    paint(g2d);
    g2d.scale(1 / scale, 1 / scale);

    //print table header
    g2d.translate(0f, pageIndex * pageHeightForTable);
    g2d.translate(0f, -headerHeightOnPage);
    // The header clip is also in page units, since the scale was undone above.
    g2d.setClip(0, 0, (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(headerHeightOnPage));
    g2d.scale(scale, scale);
    getTableHeader().paint(g2d);

    return Printable.PAGE_EXISTS;
  }
}
