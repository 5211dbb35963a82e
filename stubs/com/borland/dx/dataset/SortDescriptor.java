// Stand-in for Borland DataExpress com.borland.dx.dataset.SortDescriptor: the sort keys handed
// to DataSet.setSort.
package com.borland.dx.dataset;

public class SortDescriptor {
  String indexName;
  String[] keys;
  boolean[] descending;
  boolean caseSensitive;
  boolean unique;
  /**
   * This stub's sort ignores locale; DataExpress collates strings by it.
   */
  String locale;

  public SortDescriptor(String indexName, String[] keys, boolean[] descending,
                        boolean caseSensitive, boolean unique, String locale) {
    this.indexName = indexName;
    this.keys = keys;
    this.descending = descending;
    this.caseSensitive = caseSensitive;
    this.unique = unique;
    this.locale = locale;
  }
}
