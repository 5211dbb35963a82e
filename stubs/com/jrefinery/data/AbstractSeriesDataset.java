// Stand-in for the old JFreeChart class com.jrefinery.data.AbstractSeriesDataset: a dataset that
// tells the charts drawing it when its data have changed.
package com.jrefinery.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSeriesDataset implements Serializable
{
  private transient List adapters;

  /**
   * In this stub only the XYDatasetAdapters built over the dataset hear of changes, unlike the
   * library's dataset, which notifies the listeners added through addChangeListener.
   */
  protected void fireDatasetChanged()
  {
    if (adapters == null)
      return;
    for (int i = 0; i < adapters.size(); i++)
      ((XYDatasetAdapter) adapters.get(i)).changed();
  }

  void addAdapter(XYDatasetAdapter adapter)
  {
    if (adapters == null)
      adapters = new ArrayList();
    adapters.add(adapter);
  }
}
