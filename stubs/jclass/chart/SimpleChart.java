// Stand-in for the JClass Chart bean jclass.chart.SimpleChart, only as far as the project's
// BarChartFrame uses it: a component that draws the rows of a Swing TableModel as a bar chart
// (one series per table column, one category per row), with a header and a legend. The drawing
// is handed on to JFreeChart.
package jclass.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;

public class SimpleChart extends JComponent {
  /** Chart type code of a bar chart, the only type drawn here. */
  public static final int BAR = 9;

  int chartType = BAR;
  TableModel model;
  boolean allowUserChanges;
  boolean legendIsShowing;
  JCTitle header = new JCTitle();
  JCChartArea chartArea = new JCChartArea();
  ChartDataView dataView = new ChartDataView();
  EventTrigger[] triggers = new EventTrigger[8];

  public SimpleChart() {
    setPreferredSize(new Dimension(600, 400));
  }

  /**
   * The type is stored but never read: paintComponent always draws bars, unlike the JClass bean,
   * which draws other chart types too.
   */
  public void setChartType(int type) { chartType = type; }
  public void setSwingDataModel(TableModel model) { this.model = model; repaint(); }
  /**
   * Stored only; no user interaction with the chart is handled here.
   */
  public void setAllowUserChanges(boolean allow) { allowUserChanges = allow; }
  public void setLegendIsShowing(boolean showing) { legendIsShowing = showing; }
  /**
   * Triggers are stored but never acted on.
   */
  public void setTrigger(int index, EventTrigger trigger) { triggers[index] = trigger; }

  public JCTitle getHeader() { return header; }
  public JCChartArea getChartArea() { return chartArea; }
  /**
   * The index is ignored; every index gives the same single view.
   */
  public ChartDataView getDataView(int index) { return dataView; }

  protected void paintComponent(Graphics g) {
    JFreeChart chart = ChartFactory.createBarChart(null, null, null, dataset(),
        PlotOrientation.VERTICAL, legendIsShowing && dataView.showingInLegend, false, false);
    if (header.showing) {
      TextTitle title = new TextTitle(header.label.getText());
      if (header.font != null)
        title.setFont(header.font);
      chart.setTitle(title);
    }
    chart.draw((Graphics2D) g, new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
  }

  /** Numbers of the table model; the categories are the point labels when the axis uses them. */
  DefaultCategoryDataset dataset() {
    DefaultCategoryDataset data = new DefaultCategoryDataset();
    if (model == null)
      return data;
    boolean labels = chartArea.xAxis.annotationMethod == JCAxis.POINT_LABELS
        && dataView.pointLabels != null;
    for (int r = 0; r < model.getRowCount(); r++) {
      Category category = new Category(r, labels && r < dataView.pointLabels.length
          ? dataView.pointLabels[r] : String.valueOf(r + 1));
      for (int c = 0; c < model.getColumnCount(); c++) {
        Object v = model.getValueAt(r, c);
        data.addValue(v instanceof Number ? (Number) v : null, model.getColumnName(c), category);
      }
    }
    return data;
  }

  /** A category key: rows stay apart even when their labels are the same. */
  static class Category implements Comparable {
    int row;
    String label;
    Category(int row, String label) { this.row = row; this.label = label; }
    public int compareTo(Object o) { return row - ((Category) o).row; }
    public boolean equals(Object o) { return o instanceof Category && ((Category) o).row == row; }
    public int hashCode() { return row; }
    public String toString() { return label; }
  }
}
