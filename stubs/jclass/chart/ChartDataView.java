// Stand-in for a data view of the JClass Chart bean (SimpleChart.getDataView(n)): the point labels
// and whether the series appear in the legend.
package jclass.chart;

public class ChartDataView {
  boolean showingInLegend = true;
  String[] pointLabels;

  public void setIsShowingInLegend(boolean showing) { showingInLegend = showing; }
  public void setPointLabels(String[] labels) { pointLabels = labels; }
}
