/*
 * Defines the storage contract the program works with and picks its engine at start-up.
 * openDatabase reads the system properties, builds the SerialDB engine or one loaded by class
 * name, opens it at the location and registers it with MIMSProperties. Subclasses implement the
 * abstract operations; setBindName lets a subclass outside this package mark an object as stored,
 * since DBInfo's setter is package-private.
 */
package gov.zenleza.mims.db;

import gov.zenleza.mims.db.Serial.SerialDB;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.LabeledPair;

/**
 * The object store of the mims program. Objects are added, opened with a lock
 * (1 = read/write, 2 = read only), saved, released and deleted by bind name.
 */
public abstract class MimsDatabase
{
  /**
   * Opens the database named by the system properties DB_TYPE (default "Serial")
   * and DB_LOCATION, and makes it the program's database.
   */
  public static void openDatabase() throws Exception
  {
    String type = System.getProperty("DB_TYPE", "Serial");
    String location = System.getProperty("DB_LOCATION");
    // Checked before any engine is built, so a missing location fails without loading a class.
    if(location == null)
      throw new DatabaseAccessException("Property [DB_LOCATION] not defined.");
    // Any other type name, for example DB_TYPE=Foo, goes to getOptionalDatabase, which loads
    // gov.zenleza.mims.db.Foo.ODMG.
    MimsDatabase db = type.equals("Serial") ? new SerialDB() : getOptionalDatabase(type);
    // If open throws, setDatabase is never reached and MIMSProperties is left as it was.
    db.open(location);
    MIMSProperties.setDatabase(db);
  }

  /**
   * Loads the database engine gov.zenleza.mims.db.[type].ODMG by name.
   */
  public static MimsDatabase getOptionalDatabase(String type) throws DatabaseAccessException
  {
    try
    {
      // The engine class needs a public no-argument constructor; both newInstance and the cast run
      // inside the try.
      return (MimsDatabase) Class.forName("gov.zenleza.mims.db." + type + ".ODMG").newInstance();
    }
    catch(Throwable t)
    {
      // Catching Throwable turns a missing class, a linkage or instantiation failure and a failed
      // cast alike into a DatabaseAccessException whose message includes the cause.
      throw new DatabaseAccessException("Database type [" + type + "] is not available: " + t);
    }
  }

  /** Gives a newly added object its bind name. */
  protected void setBindName(DatabaseObject obj, String bindName)
  {
    // Writes through the object's own DBInfo, so for a non-null name isInDB returns true from here
    // on.
    obj.getDBInfo().setBindName(bindName);
  }

  public abstract void create(String location) throws DatabaseAccessException;

  public abstract void open(String location) throws DatabaseAccessException;

  public abstract void close() throws DatabaseAccessException;

  public abstract LabeledPair[] directory(Class classType) throws DatabaseAccessException;

  public abstract LabeledPair[] directory(Class classType, String library)
    throws DatabaseAccessException;

  public abstract LabeledPair[] directory(Class classType, String library, String[] keys)
    throws DatabaseAccessException;

  public abstract LabeledPair[] getProjects() throws DatabaseAccessException;

  public abstract LabeledPair[] getLibraries() throws DatabaseAccessException;

  public abstract void addObject(DatabaseObject obj)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract void addObject(DatabaseObject obj, Library lib)
    throws DatabaseAccessException, ObjectAccessException;

  /**
   * lockAccess takes the lock codes given in the class comment, 1 or 2.
   */
  public abstract DatabaseObject getObject(String bindName, int lockAccess)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract int getNumberOfOpens(String bindName);

  public abstract void deleteObject(String bindName)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract boolean canSaveObject(DatabaseObject obj)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract void saveObject(DatabaseObject obj)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract void releaseObject(DatabaseObject obj)
    throws DatabaseAccessException, ObjectAccessException;

  public abstract boolean canLock(String bindName, int lockType)
    throws DatabaseAccessException, ObjectAccessException;
}
