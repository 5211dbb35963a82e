/*
 * Adds only a serialVersionUID; keys sort naturally or by the given Comparator, as in TreeMap.
 */
package gov.zenleza.mims.db;

import java.util.Comparator;
import java.util.TreeMap;

/** A TreeMap kept in stored objects. */
public class DBTreeMap extends TreeMap {
  static final long serialVersionUID = 1L;

  public DBTreeMap() {
  }

  public DBTreeMap(Comparator comparator) {
    super(comparator);
  }
}
