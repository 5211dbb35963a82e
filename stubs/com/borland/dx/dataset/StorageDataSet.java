// Stand-in for Borland DataExpress com.borland.dx.dataset.StorageDataSet: holds the columns and
// rows in memory; a Provider fills it on open(), a Resolver writes it on saveChanges(). Views
// (DataSetView) over it are refreshed when its rows change.
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.Vector;

public class StorageDataSet extends DataSet {
  Column[] columns = new Column[0];
  ArrayList rows = new ArrayList();
  Provider provider;
  Resolver resolver;
  boolean open;
  Variant[] loadValues;
  Vector views = new Vector();

  public StorageDataSet getStorageDataSet() {
    return this;
  }

  /** Replaces the columns; rows stored so far are dropped. */
  public void setColumns(Column[] columns) {
    this.columns = columns.clone();
    rows.clear();
    refresh(-1);
  }

  public Column[] getColumns() {
    return columns.clone();
  }

  public void setProvider(Provider provider) { this.provider = provider; }
  public void setResolver(Resolver resolver) { this.resolver = resolver; }

  public boolean isOpen() { return open; }

  /** Loads the rows through the provider (if any) and tells every view. */
  public void open() {
    if (open)
      return;
    refresh(0);
    if (provider != null)
      provider.provideData(this, true);
    open = true;
    refresh(1);
  }

  /** Drops the rows; opening again reloads them through the provider. */
  public void close() {
    if (!open)
      return;
    refresh(2);
    rows.clear();
    open = false;
    refresh(3);
  }

  /**
   * Starts a load: the returned values, one per column, are filled by the caller and appended
   * as a row by each loadRow().
   */
  public Variant[] startLoading(LoadCancel loadCancel, int rowStatus, boolean getRowId,
                                boolean loadAsInserted, boolean loadUncached) {
    loadValues = new Variant[columns.length];
    for (int i = 0; i < loadValues.length; i++)
      loadValues[i] = new Variant();
    return loadValues;
  }

  public void loadRow() {
    Variant[] row = new Variant[loadValues.length];
    for (int i = 0; i < row.length; i++) {
      row[i] = new Variant();
      row[i].setVariant(loadValues[i]);
    }
    rows.add(row);
  }

  public void endLoading() {
    loadValues = null;
    refresh(-1);
  }

  /** Writes dataSet out through the resolver. */
  public void saveChanges(DataSet dataSet) {
    if (resolver == null)
      throw new DataSetException("No resolver set to save the data.");
    resolver.resolveData(dataSet);
  }

  void addView(DataSet view) {
    if (!views.contains(view))
      views.add(view);
  }

  /**
   * Rebuilds the shown rows of this storage and of its views, then tells their listeners: the
   * rows changed (-1), or opening (0), opened (1), closing (2), closed (3).
   */
  void refresh(int openEvent) {
    Vector all = new Vector(views);
    all.add(0, this);
    for (int i = 0; i < all.size(); i++) {
      DataSet ds = (DataSet) all.get(i);
      if (openEvent != 0 && openEvent != 2)
        ds.buildIndex();
      if (openEvent >= 0)
        ds.fireOpen(openEvent);
      if (openEvent == -1 || openEvent == 1)
        ds.fireDataChanged();
    }
  }
}
