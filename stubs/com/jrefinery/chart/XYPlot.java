// Stand-in for the old JFreeChart class com.jrefinery.chart.XYPlot: the plot of an x-y chart,
// handing on to JFreeChart 1.0's XYPlot.
package com.jrefinery.chart;

public class XYPlot extends Plot
{
  private org.jfree.chart.plot.XYPlot plot;

  XYPlot(org.jfree.chart.plot.XYPlot plot)
  {
    this.plot = plot;
  }

  public void setXYItemRenderer(XYItemRenderer renderer)
  {
    plot.setRenderer(renderer.getRenderer());
  }
}
