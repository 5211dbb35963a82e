// Stand-in for the old JFreeChart interface com.jrefinery.data.XYDataset: series of (x, y) items.
package com.jrefinery.data;

public interface XYDataset
{
  public int getSeriesCount();

  public String getSeriesName(int series);

  public int getItemCount(int series);

  public Number getXValue(int series, int item);

  public Number getYValue(int series, int item);
}
