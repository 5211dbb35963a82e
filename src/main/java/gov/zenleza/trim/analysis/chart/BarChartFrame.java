package gov.zenleza.trim.analysis.chart;

import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import jclass.chart.EventTrigger;
import jclass.chart.SimpleChart;

/**
 * Frame that shows table rows as a bar chart, with Print and Close buttons.
 */
public class BarChartFrame extends IFrameAndProcessor {

  protected PrintableSimpleChart simpleChart = new PrintableSimpleChart(this);
  protected DefaultTableModel model = new DefaultTableModel();
  protected JButton btnPrint = new JButton("Print");
  protected JButton btnClose = new JButton("Close");

  /**
   * Shared by every bar chart frame and incremented once per construction, so the first title ends
   * in " 0".
   */
  static int nextNumber = 0;

  /**
   * Creates a Bar chart of the given data with one series per column name.
   * The title of this frame is the given title followed by " : Bar Chart "
   * and a running number.
   *
   * @param observable the observable this frame belongs to
   * @param driver the root object
   * @param title The parent/owner title
   * @param firstColumn the name of the column which holds the x axis labels
   * @param Vector the names of the columns shown in the chart
   * @param row the objects to be displayed in the chart.
   * @param labels the point labels for the bar chart
   */

  public BarChartFrame(GUIObservable observable, RootObject driver, String title,
                       String firstColumn,
                       String[] Vector, Object[][] row, String[] labels) {
    super(observable, driver);

    // For example, title "Run" gives "Run : Bar Chart 0" for the first frame.
    setTitle(title + " : Bar Chart " + nextNumber++);
    getContentPane().setLayout(new BorderLayout());
    // 9 selects the bar chart type
    simpleChart.setChartType(9);
    setData(Vector, row);
    simpleChart.setSwingDataModel(model);

    simpleChart.getHeader().setIsShowing(true);
    StringBuffer header = new StringBuffer();
    // For names {"A","B","C"} and firstColumn "Year", the header is "A, B and C by Year". Two
    // names give "A and B by Year". An empty array fails on Vector[0] or Vector[i + 1].
    if (Vector.length != 1) {
      int i = 0;
      // The loop stops two names before the end so the last pair is joined with " and " instead of
      // a comma.
      for (i = 0; i < Vector.length - 2; i++) {
        header.append(Vector[i] + ", ");
      }
      header.append(Vector[i] + " and " + Vector[i + 1]);
      header.append(" by " + firstColumn);
    }
    else {
      header.append(Vector[0]);
      header.append(" by " + firstColumn);
    }

    simpleChart.getHeader().getLabel().setText(header.toString() + " from " +
                                               title);

    simpleChart.getHeader().setFont(new Font("Arial", Font.BOLD, 18));
    simpleChart.getChartArea().getXAxis(0).setAnnotationMethod(3);

    simpleChart.setAllowUserChanges(true);
    simpleChart.getDataView(0).setIsShowingInLegend(true);
    simpleChart.setLegendIsShowing(true);
    simpleChart.getDataView(0).setPointLabels(labels);
    simpleChart.setTrigger(0, new EventTrigger(4, 6));

    btnPrint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doPrint();
      }
    });
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doClose();
      }
    });

    JPanel pnlButtons = new JPanel();
    pnlButtons.add(btnPrint);
    pnlButtons.add(btnClose);

    getContentPane().add(simpleChart, BorderLayout.CENTER);
    getContentPane().add(pnlButtons, BorderLayout.SOUTH);
    this.pack();

  }

  public void setColumnNames(String[] Vector) {
    model.setColumnIdentifiers(Vector);
  }

  public void setData(String[] vector, Object[][] row) {
    // Each entry of row is one table row, and vector supplies the column identifiers.
    model.setDataVector(row, vector);
  }

  public void doClose() {
    this.dispose();
  }

  /**
   * If the user cancels the print dialog, nothing is printed. Printer errors are shown in a
   * message box rather than thrown.
   */
  public void doPrint() {
    try {
      PrinterJob job = PrinterJob.getPrinterJob();
      // The chart itself supplies the page count, the landscape format and the Printable.
      job.setPageable(this.simpleChart);
      if (job.printDialog()) {
        job.print();
      }
    }
    catch (PrinterException pe) {
      JOptionPane.showMessageDialog(this, pe.getMessage(), "Printer Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Update is called when something  need to done
   * Must be implemented by the  Observer
   */
  public void update(int updateCode, Object obj) {
  }

  static class PrintableSimpleChart extends SimpleChart implements Pageable, Printable {

    final BarChartFrame owner;

    PrintableSimpleChart(BarChartFrame frame) {
      this.owner = frame;
    }

    //Implementation of the Pageable interface.
    public int getNumberOfPages() {
      return 1;
    }

    /**
     * Every page index gets a new default PageFormat turned to landscape.
     */
    public PageFormat getPageFormat(int pageIndex) {
      PageFormat pf = new PageFormat();
      pf.setOrientation(PageFormat.LANDSCAPE);
      return pf;
    }

    public Printable getPrintable(int pageIndex) {
      return this;
    }

    //Implementation of the Printable interface.
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws
        PrinterException {

      Graphics2D g2 = (Graphics2D) graphics;
      g2.setColor(Color.black);

      double pageHeight = pageFormat.getImageableHeight();
      double pageWidth = pageFormat.getImageableWidth();

      double chartWidth = getWidth();
      double chartHeight = getHeight();
      double scale = 1.0;

      // The chart is only ever shrunk, never enlarged. The smaller of the width and height ratios
      // wins. For example, a 1000x500 chart on a 720x540 area scales by 0.72.
      if (chartWidth > pageWidth) {
        scale = pageWidth / chartWidth;
      }
      if (chartHeight > pageHeight) {
        if (scale > (pageHeight / chartHeight)) {
          scale = pageHeight / chartHeight;
        }
      }

      double chartWidthOnPage = pageWidth * scale;
      double chartHeightOnPage = pageHeight * scale;

      if (pageIndex > 1) {
        return Printable.NO_SUCH_PAGE;
      }
      else {
        // The origin is moved to the imageable area before scaling, so the margins themselves are
        // not scaled.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.scale(scale, scale);
        this.paint(g2);
        // Multiplying by the inverse factor undoes the scaling applied before paint.
        g2.scale(1 / scale, 1 / scale);

        g2.setClip(0, (int) chartHeightOnPage,
                   (int) Math.ceil(chartWidthOnPage),
                   (int) Math.ceil(chartHeightOnPage));
        return Printable.PAGE_EXISTS;
      }
    }
  } //end PrintableSimpleChart
}
