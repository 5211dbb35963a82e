/*
 * Copies projects from an old serial database tree into the database that is currently open. main
 * checks the properties, opens the database, and collects every plain file under DB_OLD with
 * dirTree. It then reads each file whose name starts with "obj". For each Project it creates a new
 * one and rebuilds its members from the old tree through genFileName. The static fileList is
 * shared with dirTree and must exist before dirTree runs.
 */
package gov.zenleza.mims.db.Serial;

import gov.zenleza.mims.db.DatabaseObject;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.library.Project;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.LabeledPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DBFileReader {

  private static ArrayList fileList = null;
	
  public static void main (String arg[]) {

    // Set before openDatabase runs, so the property is in place when the database is opened.
    System.setProperty("DB_TYPE","Serial");

    if ((System.getProperty("DB_LOCATION") == null) || (System.getProperty("DB_OLD") == null)) {
	DefaultUserInteractor.get().notify("Database Properties Not Defined",
		  "Properties [DB_LOCATION] and [DB_OLD] not defined.",
		  UserInteractor.ERROR);
	System.exit(1);
    }
    
    try {
      MimsDatabase.openDatabase();
    } catch(Exception e) {
      DefaultUserInteractor.get().notifyOfException(
	  "Failure opening database", e, UserInteractor.ERROR);
      System.exit(1);
    }

    String oldDir = System.getProperty("DB_OLD");
    File oldDirFile = new File(oldDir);
    if ((!oldDirFile.exists()) || (!oldDirFile.isDirectory())) {
	DefaultUserInteractor.get().notify("Error Message",
	    new StringBuffer("Directory [")
		  .append(oldDirFile.getAbsolutePath())
		  .append("] does not exits")
		  .toString(),
		  UserInteractor.ERROR);
	System.exit(1);
    }

    MimsDatabase db = MIMSProperties.getDatabase();
    DatabaseObject theObj = null;

    fileList = new ArrayList();
    dirTree(oldDirFile);

    // A failure on one file is reported by the catch below and the loop moves on to the next file;
    // objects that are not projects are read but not copied.
    for (Iterator it = fileList.iterator();it.hasNext();) {
      File f = (File)it.next();
      if (!f.getName().startsWith("obj")) continue;
      try{
        System.out.println(new StringBuffer("reading object from file: ").append(f.getName()).toString());

        theObj = readFile(f);

	if (theObj instanceof Project) {
          System.out.println(new StringBuffer("creating project [").append(((Project)theObj).getName()).append("].").toString());
	  Project oldProj = (Project)theObj;
	  // The new project carries only the old name; addObject gives it the bind name that
	  // addMembers uses below.
	  Project newProj = new Project(oldProj.getName());

          db.addObject(newProj);
	  db.saveObject(newProj);

	  List addList = new ArrayList();
	  // Copy each member of the old project into the new one
	  for (Iterator pairIt = oldProj.getAllMembers().iterator(); pairIt.hasNext();) {
	    LabeledPair pair = (LabeledPair)pairIt.next();
	    String bindName = (String)pair.getValue();
	    // For example, bind name 12345 resolves to dir5/dir2/obj12345 under the old directory.
	    String fname = oldDirFile.getAbsolutePath()+File.separator+genFileName(bindName);

	    File aFile = new File(fname);
	    if (aFile.exists()) {
	      DatabaseObject elmt = readFile(aFile);
	      if (elmt instanceof LibraryMember) {
		// Cleared each time, so every addMembers call gets exactly one member; members that are
		// not LibraryMember are skipped.
		addList.clear();
		addList.add(elmt);
		System.out.println(new StringBuffer("adding object ").append(elmt.getName()).append(" to project [").append(newProj.getName()).append("].").toString());
		Project.addMembers(newProj.getName(),newProj.getDBInfo().getBindName(),addList,true);
	      }
	    }
	    else {
		System.out.println(new StringBuffer("file:").append(aFile.getAbsolutePath()).append(" does not exist").toString());
	    }
	  }
          db.releaseObject(newProj);
	}
      } 
      catch(Exception e) {
        DefaultUserInteractor.get().notifyOfException(
	    new StringBuffer("Error reading object file:").append(f.getAbsoluteFile()).toString(),
	    e, UserInteractor.ERROR);
      }
    }

    // Close the database
    try {
      db.close();
    } catch(Exception e) {
      DefaultUserInteractor.get().notifyOfException(
		  "Failure closing database", e, UserInteractor.ERROR);
    }

    System.out.println("Program Completed");
    System.exit(0);
  }

  /**
   * Depth first; only non-directory files are appended to fileList.
   */
  private static void dirTree(File aFile) {

    if (aFile.isDirectory()) {
      File[] list = aFile.listFiles();
      for (int i=0;i<list.length;i++) {
	dirTree(list[i]);
      }
    }
    else {
      fileList.add(aFile);
    }
  }

  /**
   * Reads one gzip-compressed serialized object; a file holding any other type fails the cast, and
   * main's catch reports it.
   */
  private static DatabaseObject readFile(File aFile) throws Exception {

      FileInputStream in = new FileInputStream (aFile);
      GZIPInputStream zipIn = new GZIPInputStream(in);
      ObjectInputStream objOut = new ObjectInputStream(zipIn);
      DatabaseObject obj = (DatabaseObject)objOut.readObject();
      objOut.close();
      return obj;
  }

  /**
   * Takes the last digit as a directory name and then drops three digits. For 12345: digit 5 gives
   * dir5 and leaves 12, digit 2 gives dir2 and leaves 0, giving dir5/dir2/obj12345. Bind name 0
   * gives just obj0, and a non-numeric one throws NumberFormatException.
   */
  private static String genFileName(String bindName) {

    long key = new Long(bindName).longValue();
    long dKey = key;
    long dir = 0;
    String fName = "";
    while (dKey > 0) {
      dir = dKey % 10;
      fName = new StringBuffer(fName)
        .append("dir")
        .append(new Long(dir).toString())
        .append(File.separator)
        .toString();
      dKey /= 1000;
    }
    fName = new StringBuffer(fName)
      .append("obj")
      .append(bindName)
      .toString();
      return fName;  
  }
}
