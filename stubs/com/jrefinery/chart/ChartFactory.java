// Stand-in for the old JFreeChart class com.jrefinery.chart.ChartFactory: makes time series and
// x-y line charts through JFreeChart 1.0's ChartFactory.
package com.jrefinery.chart;

import com.jrefinery.data.XYDataset;
import com.jrefinery.data.XYDatasetAdapter;

import org.jfree.chart.plot.PlotOrientation;

public class ChartFactory
{
  /** A chart of the dataset with dates (milliseconds) along the x axis. */
  public static JFreeChart createTimeSeriesChart(String title, String timeAxisLabel,
      String valueAxisLabel, XYDataset data, boolean legend)
  {
    return new JFreeChart(org.jfree.chart.ChartFactory.createTimeSeriesChart(title, timeAxisLabel,
      valueAxisLabel, new XYDatasetAdapter(data), legend, false, false));
  }

  public static JFreeChart createXYChart(String title, String xAxisLabel, String yAxisLabel,
      XYDataset data, boolean legend)
  {
    return new JFreeChart(org.jfree.chart.ChartFactory.createXYLineChart(title, xAxisLabel,
      yAxisLabel, new XYDatasetAdapter(data), PlotOrientation.VERTICAL, legend, false, false));
  }
}
