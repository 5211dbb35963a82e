// Stand-in for the old JFreeChart class com.jrefinery.chart.JFreeChart: a chart, handing on to
// JFreeChart 1.0's chart of the same name.
package com.jrefinery.chart;

public class JFreeChart
{
  private org.jfree.chart.JFreeChart chart;
  private XYPlot plot;

  JFreeChart(org.jfree.chart.JFreeChart chart)
  {
    this.chart = chart;
    this.plot = new XYPlot(chart.getXYPlot());
  }

  public Plot getPlot()
  {
    return plot;
  }

  org.jfree.chart.JFreeChart getChart()
  {
    return chart;
  }
}
