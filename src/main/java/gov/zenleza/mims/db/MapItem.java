/*
 * A plain holder with no logic. The count starts at 1 for the first open, and callers change
 * access and count through the setters; the object is set only by the constructor.
 */
package gov.zenleza.mims.db;

/**
 * An entry of a database's cache of open objects: the object, its lock access
 * (1 = read/write, 2 = read only) and how often it has been opened.
 */
public class MapItem {

  private DatabaseObject obj;

  private int access;

  private int count = 1;

  public MapItem(DatabaseObject obj, int access) {
    this.obj = obj;
    this.access = access;
  }

  public DatabaseObject getObject() {
    return obj;
  }

  public int getAccess() {
    return access;
  }

  public void setAccess(int access) {
    this.access = access;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
