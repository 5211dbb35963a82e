package gov.zenleza.mims.db.Serial;

import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.db.MapItem;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.ObjectAccessException;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.LabeledPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stores each object as a gzip-compressed serialized file under the database directory, with a
 * separate serialized index. objStore caches the objects that are currently open, keyed by bind
 * name.
 */
public class SerialDB extends MimsDatabase {

	protected java.io.File indexFile;

	protected java.io.File dirFile;

	protected ObjectIndex index = null;

	protected TreeMap objStore;
	private static Class projectClass = null;
	private static Class libraryClass = null;

	public SerialDB() {
	}

	/** creates a new database with location as defined by dbPath
	 */
	public void create(String dbPath) throws DatabaseAccessException {
		dirFile = new File(dbPath);

		// create refuses an existing path. open is the call that accepts one.
		if (dirFile.exists()) {
			throw new DatabaseAccessException
				("Database file " + dbPath + " already exists");
		}

		try {
			dirFile.mkdir();
			indexFile =
				new File(dbPath + File.separator + "index");
			index = new ObjectIndex();
			writeIndex();
			objStore = new TreeMap();
		} catch (Exception ioEx) {
			index = null;
			throw new DatabaseAccessException(
				"IO error while creating database file "
					+ dbPath
					+ ": "
					+ ioEx.getMessage());
		}
	}

	/**
	 * open an existing database if it exists, otherwise create new
	 * @param dbPath location of the database
	 */
	public void open(String dbPath) throws DatabaseAccessException {
		try {
			dirFile = new File(dbPath);
			indexFile =
				new File(dbPath + File.separator + "index");

			// A missing directory and index are created, so open also works on a new path.
			if (!dirFile.isDirectory()) {
				dirFile.mkdir();
			}

			if (indexFile.isFile()) {
				readIndex();
			} else {
				index = new ObjectIndex();
				writeIndex();
			}
		} catch (Exception ioEx) {
			index = null;
			throw new DatabaseAccessException(
				"IO error while opening database file "
					+ dbPath
					+ ": "
					+ ioEx.getMessage());
		}

		// The cache starts empty on every open.
		objStore = new TreeMap();
	}

	/**
	 * close the database
	 */
	public void close() throws DatabaseAccessException {
		// Open objects are dropped from the cache without being saved.
		objStore.clear();
		writeIndex();
	}

	/**
	 * The new index is written to index.tmp first, and the old file is deleted only once that
	 * write has finished. On failure index becomes null, so every later call reports the database
	 * as not open.
	 */
	synchronized protected void writeIndex() throws DatabaseAccessException {

		try {
			File tmpFile = new File(indexFile.getAbsolutePath() + ".tmp");

			FileOutputStream fOut = new FileOutputStream(tmpFile);
			ObjectOutputStream oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(index);
			oOut.flush();
			oOut.close();
			replaceFile(tmpFile, indexFile, "index file");
		} catch (Exception e) {
			index = null;
			throw new DatabaseAccessException(
				"DatabaseAccessException: Cannot create or write Index file");
		}
	}

	/** Moves tmpFile onto target, deleting target first if a plain rename fails. */
	private static void replaceFile(File tmpFile, File target, String what)
			throws java.io.IOException {
		if (!tmpFile.renameTo(target)) {
			target.delete();
			if (!tmpFile.renameTo(target)) {
				throw new java.io.IOException("Cannot replace " + what);
			}
		}
	}

	/**
	 * The index file is plain serialization, not gzip-compressed like the object files.
	 */
	protected void readIndex() throws DatabaseAccessException {

		try {
			FileInputStream in = new FileInputStream(indexFile);
			ObjectInputStream oOut = new ObjectInputStream(in);
			index = (ObjectIndex) oOut.readObject();
			oOut.close();
		} catch (Exception e) {
			index = null;
			throw new DatabaseAccessException(
				"DatabaseAccessException: Cannot read Index file for Database: "
					+ e.getMessage());
		}
	}

	/**
	 * returns a directory for all objects with this class
	 * including classType subclasses
	 * @param classType class to include in directory
	 * @return an array of ids and class names
	 */
	public LabeledPair[] directory(Class classType) throws DatabaseAccessException {
		return directory(classType, (String) null, (String[]) null);
	}

	/**
	 * returns a directory for all objects with this class
	 * including class subclasses
	 * @param classType class to include in directory
	 * @param library name for a library in this database.  If null, the
	 *   library is ignored. 
	 * @return an array of ids and class names
	 */
	public LabeledPair[] directory(Class classType, String library)
		throws DatabaseAccessException {
		return directory(classType, library, (String[]) null);
	}

	/**
	 * returns a directory for all objects with this class
	 * including class subclasses
	 * @param classType class to include in directory
	 * @param library bind name for a library in this database.  If null, the
	 *   library is ignored. 
	 * @param keys names of DBInfo keys that must also be true.  If 
	 *   the key is not found, it is searched for Boolean.TRUE.toString()
	 * @return an array of ids and class names
	 */
	public LabeledPair[] directory(Class classType, String library, String[] keys)
		throws DatabaseAccessException {
		if (index == null) {
			throw new DatabaseAccessException(
				"Database is not open, index not defined");
		}
		return index.directory(classType, library, keys);
	}

	/**
	 * returns a directory for all project objects
	 */
	public LabeledPair[] getProjects() throws DatabaseAccessException {
		// The Class is looked up on first use and then kept. loadClass turns
		// ClassNotFoundException into NoClassDefFoundError.
		return directory(projectClass == null
				? (projectClass = loadClass("gov.zenleza.mims.library.Project")) : projectClass);
	}

	public LabeledPair[] getLibraries() throws DatabaseAccessException {
		return directory(libraryClass == null
				? (libraryClass = loadClass("gov.zenleza.mims.library.Library")) : libraryClass);
	}

	/**
	 * adds an object to this database
	 */
	public void addObject(DatabaseObject obj)
		throws DatabaseAccessException, ObjectAccessException {
		addObject(obj, (Library) null);
	}

	/**
	 * adds an object to this database and add it to a library
	 */
	public void addObject(DatabaseObject obj, Library lib)
		throws DatabaseAccessException, ObjectAccessException {

		if (index == null) {
			throw new DatabaseAccessException(
				"Database is not open, index not defined");
		}

		// The next sequence number becomes the object's bind name before anything is written.
		setBindName(obj, index.getNextBindId());

		try {

			String objFile = genFileName(obj.getDBInfo().getBindName());
			File f = new File(objFile);
			File d = new File(f.getParent());

			// if directory does not exist, create it
			if (!d.exists()) {
			  // mkdir creates only the innermost directory. For bind name 12345 it makes dir5/dir2
			  // only if dir5 already exists.
			  d.mkdir();
			}
			if (d.isDirectory()) {
				FileOutputStream out = new FileOutputStream(f);
				GZIPOutputStream zipOut = new GZIPOutputStream(out);
				ObjectOutputStream h = new ObjectOutputStream(zipOut);
				h.writeObject(obj);
				h.flush();
				h.close();
			} else {
				throw new DatabaseAccessException(
					" IO-Exception directory " + d.getName() + " not found");
			}
		} catch (java.io.IOException e) {
			throw new ObjectAccessException(
				" IO-Exception while writing object:"
					+ obj.getName()
					+ ": "
					+ e.toString());
		}

		// The index entry is added only after the object file has been written.
		IndexItem iventry =
			new IndexItem(
				obj.getDBInfo().getBindName(),
				((lib != null) ? lib.getDBInfo().getBindName() : null),
				obj.getExtentType(),
				obj.getName());
		iventry.setKeys(obj.getDBInfo().getKeys());
		index.addItem(iventry);
		writeIndex();
		// 1 = read/write access
		objStore.put(obj.getDBInfo().getBindName(), new MapItem(obj, 1));
	}
	
	/**
	 * An object that is already cached is returned as it is, with its open count raised; it keeps
	 * read/write access (1) if it had it, so a read-only open does not take it from its other users.
	 * Otherwise it is read from its file and cached with lockAccess.
	 */
	public DatabaseObject getObject(
		String aBndNm,
		int lockAccess)
		throws DatabaseAccessException, ObjectAccessException {
			String bindName = null;
		bindName = aBndNm;
		DatabaseObject obj = null;

		if (index == null) {
			throw new DatabaseAccessException(
				"DatabaseAccessException: Database is not open, index not defined");
		}

		if (!index.exists(bindName)) {
			throw new ObjectAccessException(
				"ObjectAccessException: Object not found for bind name:" + bindName);
		} else if (objStore.containsKey(bindName)) {
			MapItem mi = (MapItem) objStore.get(bindName);
			// A cache entry holding null falls through to a fresh read from disk.
			if ((obj = mi.getObject()) != null) {
				mi.setCount(mi.getCount() + 1);
				mi.setAccess(Math.min(mi.getAccess(), lockAccess));
				return obj;
			}
		}

		try {
			String fName = genFileName(bindName);
			File f = new File(fName);

			// create an input stream and read serialized object
			FileInputStream in = new FileInputStream(f);
			GZIPInputStream zipIn = new GZIPInputStream(in);
			ObjectInputStream objOut = new ObjectInputStream(zipIn);
			obj = (DatabaseObject) objOut.readObject();
			objOut.close();

			objStore.put(bindName, new MapItem(obj, lockAccess));
			String clsName = "";
			for (Iterator it = index.index.iterator(); it.hasNext();) {
				IndexItem ii = (IndexItem) it.next();
				if (bindName.trim().equals(ii.getBindName().trim())) {
					Class cls = ii.getClassType();
					clsName = cls.getName();
					break;
				}
			}
		} catch (Exception e) {
			throw new ObjectAccessException(
				"ObjectAccessException: Could not read object for bind name:"
					+ bindName
					+ " from file "
					+ genFileName(bindName)
					+ " ("
					+ e.getMessage()
					+ ").");
		}
		return obj;
	}
	
	/**
	 * Reports how many times a cached object has been opened. Returns 0 when the object is not
	 * cached or the database is not open.
	 */
	public int getNumberOfOpens(String bindName) {
		if (index == null)	return 0;
		if (objStore.containsKey(bindName)) {
			return ((MapItem)objStore.get(bindName)).getCount();
		} else {
			return 0;
    }
  }
          
  public void deleteObject(String aBndNm) throws DatabaseAccessException, ObjectAccessException {
    if (index == null)  throw new DatabaseAccessException("Database is not open, index not defined");  
    if (!index.exists(aBndNm)) {
      throw new ObjectAccessException("Object has an invalid bind name:"+aBndNm);
    }
    // Any open object blocks deletion until it has been released down to zero.
    if (objStore.containsKey(aBndNm)) {
      throw new ObjectAccessException("ObjectAccessException: Object is currently in use");
    }
      
   // The index entry is removed and saved before the file is deleted. A failed file delete
   // therefore leaves the file behind with no index entry.
   index.delItem(aBndNm);
   writeIndex();
    try {
      String fName = genFileName(aBndNm);
      File f = new File(fName);
      if (!f.delete()) {
	throw new ObjectAccessException("ObjectAccessException: Object file:"+fName+" cannot be deleted");
      }
    } catch (Exception e) {
	throw new ObjectAccessException("ObjectAccessException: Object cannot be deleted");  
    }
  }
   
  /**
   * Saving requires the object to be open with access 1. Returns false only when its file is
   * missing, and every other failed condition throws.
   */
  public boolean canSaveObject(DatabaseObject obj) throws DatabaseAccessException, ObjectAccessException {
    if (index == null)
      throw new DatabaseAccessException("DatabaseAccessException: Database is not open, index not defined");
    else if (obj.getDBInfo().getBindName() == null)
	throw new ObjectAccessException("ObjectAccessException: Object Not Persistent");
	else if (!index.exists(obj.getDBInfo().getBindName()))
	    throw new ObjectAccessException("ObjectAccessException: Object's bind name not found:"+obj.getDBInfo().getBindName());

    if (objStore.containsKey(obj.getDBInfo().getBindName())) {
      MapItem mi = (MapItem)objStore.get(obj.getDBInfo().getBindName());
      // 1 = read/write access
      if (mi.getAccess() != 1) {
        throw new ObjectAccessException("ObjectAccessException: READ_WRITE lock not set");
      }
	// Check for file
	String fName = genFileName(obj.getDBInfo().getBindName());
	File f = new File(fName);
	return f.exists();
    } else {
      throw new ObjectAccessException("ObjectAccessException: Object Not Persistent");
    }
  }

  public void saveObject(DatabaseObject obj) throws DatabaseAccessException, ObjectAccessException {

	if (!canSaveObject(obj)) {
	    throw new ObjectAccessException("Object's file not found:"+obj.getDBInfo().getBindName());
	}

      // The name and keys in the index are updated and saved before the object file is rewritten.
      IndexItem itm = index.getItem(obj.getDBInfo().getBindName());
      if (itm != null) {			itm.setName(obj.getName());		itm.setKeys(obj.getDBInfo().getKeys());	writeIndex(); }		else { throw new ObjectAccessException("Object "+obj.getName()+" cannot be saved, object file not found in database"); }	try {

        String fName = genFileName(obj.getDBInfo().getBindName());
	File curFile = new File (fName);
	// The object is written to a .tmp file and then swapped in, so the old file is deleted only
	// after the new copy is complete.
	File tmpFile = new File (fName+".tmp");

        FileOutputStream out = new FileOutputStream (tmpFile);
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        ObjectOutputStream h  = new ObjectOutputStream(zipOut);
        h.writeObject( obj );
	h.flush();
        h.close();

	replaceFile(tmpFile, curFile, "object file " + fName);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new ObjectAccessException ("IO Exception while saving object");
    }
  }

	/**
	 * releases the lock on a specified object. 
	 * If there are no locks on this object, just return.
	 */
	public void releaseObject(DatabaseObject dbObj)
		throws DatabaseAccessException, ObjectAccessException {

		if (index == null) {
			throw new DatabaseAccessException(
				"DatabaseAccessException: Database is not open, index not defined");
		} else if (!index.exists(dbObj.getDBInfo().getBindName())) {
			throw new ObjectAccessException(
				"ObjectAccessException: Object's bind name not found:" + dbObj.getDBInfo().getBindName());
		}
		// An object that is not cached is ignored. The last release notifies observers and drops
		// the object from the cache.
		if (objStore.containsKey(dbObj.getDBInfo().getBindName())) {
			MapItem mi = (MapItem) objStore.get(dbObj.getDBInfo().getBindName());
			int cnt = mi.getCount();
			if (cnt > 1) {
				mi.setCount(cnt - 1);
				objStore.put(dbObj.getDBInfo().getBindName(), mi);
			} else {
			  if (dbObj instanceof GUIObservable){
			    GUIObservable go = (GUIObservable)dbObj;
					go.notifyObservers(GUIObservable.TRANSACTION_ABOUT_TO_CLOSE);
					}
				objStore.remove(dbObj.getDBInfo().getBindName());
			}
		}
	}
	/**
	 * returns true if a lock of type lockType can be granted.
	 * Currently a lock is always granted for an object that exists
	 * in the index.
	 *
	 * @throws DatabaseAccessException, ObjectAccessException if the operation cannot be reliably 
	 *   performed or determined (database is not open, bindName does 
	 *   not exist)
	 */
	public boolean canLock(String bindName, int lockType)
		throws DatabaseAccessException, ObjectAccessException {

		// lockType is never examined.
		if (index == null) {
			throw new
				DatabaseAccessException("DatabaseAccessException: Database is not open, index not defined");
		} else if (!index.exists(bindName)) {
			throw new
				ObjectAccessException("ObjectAccessException: Object's bind name not found:" + bindName);
		}

		return true;
	}

	/**
	 * Same layout as the reader's, but rooted at dirFile. For example, 12345 gives the database
	 * directory plus dir5/dir2/obj12345.
	 */
	private String genFileName(String bindName) {
		long key = new Long(bindName).longValue();
		long dKey = key;
		long dir = 0;
		String fName = dirFile.getPath() + File.separator;

		while (dKey > 0) {
			dir = dKey % 10;
			fName =
				fName
					+ "dir"
					+ new Long(dir).toString()
					+ File.separator;
			dKey /= 1000;
		}
		fName = fName + "obj" + bindName;

		return fName;
	}
    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked exception.
     */
    static Class loadClass(String aClass) 
    {
        Class ans = null;
        try
        {
            ans = Class.forName(aClass);
        }
        catch(ClassNotFoundException e)
        {
            NoClassDefFoundError er = new NoClassDefFoundError(e.getMessage());
            throw er;
        }
		return ans;
}
}
