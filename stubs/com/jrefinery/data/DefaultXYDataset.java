// Stand-in for the old JFreeChart class com.jrefinery.data.DefaultXYDataset: series of (x, y)
// items given as data[series][item] = {x, y}.
package com.jrefinery.data;

public class DefaultXYDataset extends AbstractSeriesDataset implements XYDataset
{
  private Object[][][] data;
  private String[] seriesNames;

  public DefaultXYDataset(Object[][][] data)
  {
    this.data = data;
    this.seriesNames = new String[data.length];
    for (int i = 0; i < data.length; i++)
      seriesNames[i] = "Series " + (i + 1);
  }

  public void setSeriesNames(String[] names)
  {
    this.seriesNames = names;
    fireDatasetChanged();
  }

  public int getSeriesCount()
  {
    return data.length;
  }

  public String getSeriesName(int series)
  {
    return seriesNames[series];
  }

  public int getItemCount(int series)
  {
    return data[series].length;
  }

  public Number getXValue(int series, int item)
  {
    return (Number) data[series][item][0];
  }

  public Number getYValue(int series, int item)
  {
    return (Number) data[series][item][1];
  }
}
