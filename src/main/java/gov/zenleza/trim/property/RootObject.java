/*
 * Base class for a model object that is stored as its own gzip-compressed Java-serialized file,
 * together with everything it links to. A static list records every live or loaded object.
 * Construction and load add to the list, and close removes from it, so saveAllCmd can save
 * everything that is open. load restores an object, marks it unchanged and records its file and
 * writability. saveCmd keeps the previous file as a "~" backup and then writes this object.
 * Observers hear about each change to the saved state through SAVE_STATUS_CHANGED. Each object
 * owns a transient command processor, which is recreated after deserialization.
 */
package gov.zenleza.trim.property;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;

import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.RootCommandProcessor;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.util.CountedOutputStream;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

 /**
 * RootObjects are hub objects that other objects are connected to. This allows
 * the whole model to be broken into smaller files that can be saved, individually
 * loaded, closed, modified and saved separately from the other files.
 * RootObjects are generally saved as separate files and support Properties and
 * PropertyTypes.
 * RootObjects allows its owner to determine if it changed since the last save,
 * load it, save it, record log file information. RootObject implements
 * Serializable so that it can be saved as a separate file along with all of
 * its linked objects.
 *
 */
public abstract class RootObject
       extends PropertiedObject
       implements Cloneable, Serializable {

  //The File object this object is saved as (null if never saved)
  private File objectFile = null;

  //A boolean that is cleared only when the object has been saved in its current state.
  private boolean changedSinceSaved = true;

  //An array of all loaded objects
  private static Array loadedObjects = new Array();

  //save status codes
  public final static int SAVE_STATUS_CHANGED = 101;

  //Class object for RootObject, looked up once in the static initializer
  private static Class myClass;

  //The object currently being saved
  public static RootObject objectBeingSaved;

  public static CountedOutputStream cos;

  /**
   * A fixed serialVersionUID keeps files written earlier readable as long as the class stays
   * serialization-compatible.
   */
  static final long serialVersionUID = 1L;

  /**
   * Creates a new RootObject with a name.
   * @param name The name of the object.
   */
  public RootObject(String name) {
    super(name);
    // Registering here makes every newly created object visible to saveAllCmd.
    loadedObjects.add(this);
  }

  /**
   * @see java.lang.Object#finalize()
   */
  public void finalize() throws Throwable {
    super.finalize();
    if (loadedObjects.contains(this))
      loadedObjects.remove(this);
  }

  /**
   * @see gov.zenleza.trim.property.PropertiedObject#getMyClass()
   */
  static public Class getMyClass() {
    // Returns the Class looked up in the static initializer, or null if that lookup failed.
    return myClass;
  }

  public final boolean isWritable() {
    // Becomes false when the object is loaded from a file that cannot be written; saveAsCmd sets
    // it back to true.
    return writable;
  }

  /**
   * Returns true if this object has changed after being saved the last time.
   */
  public boolean hasChangedSinceSaved() {
    return changedSinceSaved;
  }

  /**
   * Sets whether the object has changed after the last save time.
   */
  public void setChangedSinceSaved(boolean changed) {
    changedSinceSaved = changed;
    // Every change to the flag is broadcast with SAVE_STATUS_CHANGED, including when the value is
    // unchanged.
    notifyObservers(SAVE_STATUS_CHANGED);
  }

  /**
   * Loads and opens a RootObject file and returns the object saved and its
   * related information. The RootObject is added to the currently opened
   * RootObjects list.
   * @param file The file to load.
   */
  public static RootObject load(File file)
  throws IOException, ClassNotFoundException
  {
    FileInputStream fistream = new FileInputStream(file);
    GZIPInputStream zistream = new GZIPInputStream(fistream);
    ObjectInputStream oistream = new ObjectInputStream(zistream);
    RootObject newObject = null;

    try {
      // Closing the object stream in finally also closes the gzip and file streams beneath it. If
      // reading fails, the exception propagates and nothing is registered.
      newObject = (RootObject) oistream.readObject();
    }
    finally {
      oistream.close();
    }

    // Java deserialization does not run this serializable class's constructor, so the registry
    // entry made there has to be added explicitly here.
    loadedObjects.add(newObject);
    // A freshly loaded object matches its file, so it starts as unchanged.
    newObject.setChangedSinceSaved(false);
    newObject.objectFile = file;
    // writable only if the file can be written
    newObject.writable = file.canWrite();

    return newObject;
  }


	/**
	 * Saves this object to its file, keeping the previous file as a backup.
	 */
	public CommandResult saveCmd() throws IOException
    {
    // The inverse stays null, so a save has no undo command.
    Command inverse=null;
    // Objects with no file are expected to go through the GUI save path instead; saveAllCmd routes
    // them there.
    DebugHelper.debugAssert(objectFile != null);

    if (!writable)
    	throw new IOException("The file cannot be saved because it "
        + "is read-only - " + objectFile.getAbsolutePath());

    //Set the object being saved. This is needed so that the PropertyMap
    //knows which RootObject to get the formatters from to use in output.
    objectBeingSaved = this;

    // Keeps exactly one backup. For example, saving model.trm deletes any old model.trm~, then
    // renames the current model.trm to model.trm~ before writing the new file.
    if (objectFile.exists()) {
      File backupFile = new File(objectFile.getPath() + "~");
      if (backupFile.exists())
        backupFile.delete();
      objectFile.renameTo(backupFile);
    }

    FileOutputStream fostream = new FileOutputStream(objectFile);
    GZIPOutputStream zostream = new GZIPOutputStream(fostream);
    ObjectOutputStream oostream = new ObjectOutputStream(zostream);
    try {
      oostream.writeObject(this);
      oostream.flush();
      DebugHelper.printDebugMsg(1,
                                "Saved as:" + objectFile.getPath());
    } finally {
      // Closing the object stream also finishes the gzip stream and closes the file.
      oostream.close();
    }

    // Reached only when the write succeeded. If writing throws, the flag stays set and the
    // exception propagates.
    setChangedSinceSaved(false);
    return new CommandResult(inverse, null, false);
  }

  /**
   * Saves the object to a new file and renames it after that file.
   */
  public CommandResult saveAsCmd(File newFile) throws IOException
  {
    // The file and the writable flag are set before saveCmd, so its read-only check passes for the
    // new location.
    this.objectFile = newFile;
    writable = true;
    // The object is renamed after the file, so saving as b.trm makes its name "b.trm".
    setNameCmd(newFile.getName()); //relabel the project
    return saveCmd();
  }

  /**
   * Returns the file this object is currently saved as, or null if it
   * has not been saved.
   */
  public File getFile() {
    return objectFile;
  }

  static {
    //This code is stored so other classes can reference the class without
    // needing to catch exceptions. (For example, the PropertyValue classes.)
    try {
      myClass = Class.forName("gov.zenleza.trim.property.RootObject");
    }
    catch (Exception exc) {
      DefaultCommandSource.get().notify("Error getting RootObject class", exc.toString(),
                                        CommandSource.ERROR);
    }
  }


  //A boolean that is used to determine whether this object is read-only
  private boolean writable = true;


  // Command processor for this object; transient, so it is recreated after loading.
  private transient RootCommandProcessor rootCommandProcessor = new RootCommandProcessor(this);

  /**
   * Returns the objects of the given type class name held by this object.
   */
  public abstract GUIObservable[] getObjects(String typeClassName);



  //simple object for testing
    static class TestRootObject extends RootObject {
        /**
         * Gives the test object a serialized field to carry through the save and load round trip
         * in main.
         */
        public String s = new String("Test String");

        /**
         * A minimal concrete subclass whose abstract methods are stubs.
         */
        public String getFileExtension()
        {
            return "";
        }

        public TestRootObject(String name) {
            super(name);
        }

        public GUIObserver createGUI() {
            return null;
        }

        public GUIObservable[] getObjects(String typeClassName) {
            return null;
        }

        public DList getMandatoryProperties() {
            return null;
        }

        public void childClosing( boolean change, GUIObservable o )
        {
        }

        public String getReadableClassName(boolean plural) {
            return "TestRootObject";
        }
    }

  /**
   * Saves all loaded objects; objects without a file are saved through the GUI.
   */
  public static CommandResult saveAllCmd()
      throws Exception {
    // Each loaded object's save result is collected. Objects never saved go through the GUI save
    // path when a GUI exists. The results are combined into one CompositeCommand.
    Array resultArray = new Array();
    ArrayIterator i = loadedObjects.begin();
    while (!i.atEnd()) {
      RootObject ro = (RootObject) i.get();
      DebugHelper.printDebugMsg(2,
                                "Saving " + ro.getName());
      CommandResult result = null;
      if (ro.getFile() == null) {
        DebugHelper.debugAssert(Main.hasGUI());
        if (Main.hasGUI())
          result = RootObjectGUI.saveRootObjectCmd(ro, new Boolean(true));
     } else
        result = ro.saveCmd();
      // A null result, for example from an object that has no file while running with no GUI, is
      // left out of the composite.
      if (result != null)
        resultArray.add(result);
      i.advance();
    }

    CommandResult returnValue = new CommandResult(null,
        new CompositeCommand(resultArray), false);

    return returnValue;

  }

  /**
   * Retrieve the standard file extension for this type of object.
   */
  public abstract String getFileExtension();


  /**
   * Return the RootCommandProcessor for this object.
   */
  public RootCommandProcessor getRootCommandProcessor() {
    return rootCommandProcessor;
  }

  /**
   * Recreates the transient command processor after the object is loaded
   * from a file.
   * @param in The object input stream to read from
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
        // Transient fields are skipped by default serialization, and their initializers do not run
        // on load. The command processor must therefore be rebuilt after the stored fields are
        // read.
        rootCommandProcessor = new RootCommandProcessor(this);
    }

  /**
   * Called when a child of this RootObject is closing.
   * @param change Whether the child's changes are kept
   * @param o The observable child that is closing
   */
  public abstract void childClosing(boolean change, GUIObservable o);

  /**
   * Removes this object from the list of loaded objects.
   */
  public void close() {
    // Once removed, saveAllCmd no longer saves this object.
    loadedObjects.remove(this);
  }

  /**
   * Returns file length in bytes, or 0 if there is no file.
   */
  public long getFileLength()
  {
    if (objectFile == null)
      return 0;

    // File.length also returns 0 for a file that does not exist.
    return objectFile.length();
  }


  /**
   * Shared by all RootObjects, so at most one log file is open at a time.
   */
  protected static BufferedWriter outputStream = null;

  /**
   * Saves this message to the log file if it is open.
   */
  public void saveToLogFile(String newString) {
    // Failures while writing are printed rather than thrown, so logging never interrupts the
    // caller.
    try {
      outputStream.write(newString);
      outputStream.newLine();
    } catch (Exception exc) {
      DebugHelper.printThrowable(exc);
    }
  }

  /**
   * Opens up a file for logging data, closing the previous log stream
   * first if one exists.
   */
  private void setOutputStreamFile(File newFile)
      throws IOException {
    // Closes the shared writer before replacing it, so the old log file is not left open.
    if (outputStream != null) {
      outputStream.close();
    }

    FileOutputStream fos = new FileOutputStream(newFile);
    OutputStreamWriter osw = new OutputStreamWriter(fos);
    outputStream = new BufferedWriter(osw);
  }

  /**
   * The main method is used for testing save and open functions.
   * @param args
   */
  public static void main(String[] args) {
      String fname = new String("C:\\temp\\rootObject.ser");
      TestRootObject t = new TestRootObject("test1");
      TestRootObject t_in = new TestRootObject("t_in");
      try
      {
        // Round trip: saveAsCmd writes the test object to the file, and load reads it back as a
        // new instance.
        t.saveAsCmd(new File(fname));
        t_in = (TestRootObject) TestRootObject.load(new File(fname));
      }
      catch(Exception e)
      {}

  } //endmain

}// end RootObject
