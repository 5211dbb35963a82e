// Stand-in for the old JFreeChart class com.jrefinery.chart.JFreeChartPanel: a Swing panel
// showing a chart (JFreeChart 1.0's ChartPanel).
package com.jrefinery.chart;

import org.jfree.chart.ChartPanel;

public class JFreeChartPanel extends ChartPanel
{
  public JFreeChartPanel(JFreeChart chart)
  {
    super(chart.getChart());
  }
}
