// Stand-in for the chart area of the JClass Chart bean (SimpleChart.getChartArea()).
package jclass.chart;

public class JCChartArea {
  JCAxis xAxis = new JCAxis();

  public JCAxis getXAxis(int index) { return xAxis; }
}
