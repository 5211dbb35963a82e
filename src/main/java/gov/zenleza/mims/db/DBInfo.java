/*
 * Holds one object's database state; MimsDatabase sets the bind name through the package-private
 * setter, and isInDB derives membership from it.
 */
package gov.zenleza.mims.db;

import java.io.Serializable;

/**
 * The database bookkeeping of a stored object: its bind name (null until it is added to a
 * database) and the keys the database indexes it by.
 */
public class DBInfo implements Serializable {
  static final long serialVersionUID = 1L;

  private String bindName = null;

  /**
   * Starts as five null entries; setKeys replaces the array reference and getKeys returns the same
   * array, so callers share it.
   */
  private String[] keys = new String[5];

  public DBInfo() {
  }

  public String getBindName() {
    return bindName;
  }

  void setBindName(String bindName) {
    this.bindName = bindName;
  }

  /** True once the object has been added to a database. */
  public boolean isInDB() {
    return bindName != null;
  }

  public String[] getKeys() {
    return keys;
  }

  public void setKeys(String[] keys) {
    this.keys = keys;
  }
}
