// Stand-in for Borland DataExpress com.borland.dx.dataset.DataSetView: a filtered and sorted view
// over the rows of a StorageDataSet, with its own row filter, sort and listeners.
package com.borland.dx.dataset;

public class DataSetView extends DataSet {
  StorageDataSet storage;
  boolean enableDelete;

  public DataSetView() {}

  public void setStorageDataSet(StorageDataSet storage) {
    if (this.storage != null)
      this.storage.views.remove(this);
    this.storage = storage;
    storage.addView(this);
    buildIndex();
  }

  public StorageDataSet getStorageDataSet() {
    return storage;
  }

  /**
   * The flag is only stored and nothing reads it in this stub, whereas in DataExpress it decides
   * whether rows may be deleted through the view.
   */
  public void setEnableDelete(boolean enable) {
    enableDelete = enable;
  }
}
