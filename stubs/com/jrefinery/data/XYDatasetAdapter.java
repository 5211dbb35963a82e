// Part of the stand-in for the old JFreeChart packages com.jrefinery: shows a com.jrefinery
// XYDataset to JFreeChart 1.0 as an org.jfree XYDataset, and passes its change notices on.
package com.jrefinery.data;

import org.jfree.data.xy.AbstractXYDataset;

public class XYDatasetAdapter extends AbstractXYDataset
{
  private XYDataset dataset;

  public XYDatasetAdapter(XYDataset dataset)
  {
    this.dataset = dataset;
    if (dataset instanceof AbstractSeriesDataset)
      ((AbstractSeriesDataset) dataset).addAdapter(this);
  }

  void changed()
  {
    fireDatasetChanged();
  }

  public int getSeriesCount()
  {
    return dataset.getSeriesCount();
  }

  public Comparable getSeriesKey(int series)
  {
    return dataset.getSeriesName(series);
  }

  public int getItemCount(int series)
  {
    return dataset.getItemCount(series);
  }

  public Number getX(int series, int item)
  {
    return dataset.getXValue(series, item);
  }

  public Number getY(int series, int item)
  {
    return dataset.getYValue(series, item);
  }
}
