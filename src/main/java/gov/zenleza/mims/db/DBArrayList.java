/*
 * Adds only a serialVersionUID and ArrayList's three constructors, so it behaves exactly like
 * ArrayList.
 */
package gov.zenleza.mims.db;

import java.util.ArrayList;
import java.util.Collection;

/** An ArrayList kept in stored objects. */
public class DBArrayList extends ArrayList {
  static final long serialVersionUID = 1L;

  public DBArrayList() {
  }

  public DBArrayList(int initialCapacity) {
    super(initialCapacity);
  }

  public DBArrayList(Collection c) {
    super(c);
  }
}
