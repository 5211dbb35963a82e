package gov.zenleza.mims.db;

/**
 * An object that can be stored in a MimsDatabase.
 */
public interface DatabaseObject extends DBObject {

  /** The name shown in database directories. */
  public String getName();

  /** The database bookkeeping of this object. */
  public DBInfo getDBInfo();

  /** The class under which the object is listed in the database. */
  public Class getExtentType();
}
