/*
 * Drives the library GUI against a live database. Before each test, setUp deletes a fixed
 * directory, opens the database named by system properties, and saves a library "TestLib" holding
 * one TestMember and one GridFamily. It also builds a project that references that library and
 * opens GUIs for both. The export test runs the export routines of both GUIs. The import test
 * imports into a second library with the same name and compares its categories and member names
 * with the fixture's.
 */
package gov.zenleza.mims.library;

import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.Serial.SerialDB;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.util.LabeledPair;

import java.io.File;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LibraryGUITest extends TestCase {

  /**
   * System property names read by openDataBase: the first selects the kind of database, and the
   * second is the string passed to create and open.
   */
  static String TYPE_PROP_NAME = "MIMSUT_DBASE"; 
  static String STRING_PROP_NAME = "MIMSUT_DBSTRING";

  Library library;
  LibraryGUI lbGui;
  
  Project project;
  LibraryGUI pGui;
  
  /**
   * Static caches shared by every instance, so each class is looked up only once; they are filled
   * on first use in setUp.
   */
  static Class testMemberClass;
  static Class gridFamilyClass;
  
  public LibraryGUITest (String name) {
    super (name);
  }
  
  public void setUp() {
    
    try {
      library = new Library ("TestLib");
      // delete returns at once if the path is missing, so a first run with no directory goes
      // through.
      delete (new File ("C:/temp/db"));
      openDataBase();
      // Saved before its bind name is read; the static createAndAddMember calls below reach the
      // library through its name and bind name, not through this reference.
      library.save();
      
      // loadClass throws NoClassDefFoundError, which is an Error rather than an Exception, so a
      // missing class escapes the catch below instead of being wrapped.
      Library.createAndAddMember(library.getName(), this.library.getDBInfo().getBindName(), (testMemberClass == null)? (testMemberClass = loadClass("gov.zenleza.mims.library.TestMember")) : testMemberClass, "Member1");
      Library.createAndAddMember(library.getName(), this.library.getDBInfo().getBindName(), (gridFamilyClass == null)? (gridFamilyClass = loadClass("gov.zenleza.mims.cse.parameter.grid.GridFamily")) : gridFamilyClass, "gf1");
      
      project = new Project ("newProj");
      project.addLibrary(new LabeledPair (library.getName(), this.library.getDBInfo().getBindName()));
    } catch (Exception e) {
      // This setUp declares no checked exceptions, so any failure is rethrown unchecked and the
      // test ends as an error.
      throw new RuntimeException(e);
    }

    // The GUIs are opened only after the library holds its members; the library window is hidden,
    // while the project's is left as opened.
    library.openGUI();
    lbGui = library.libraryGUI;
    lbGui.setVisible(false);
    
    project.openGUI();
    // Project extends Library, so its GUI is kept in the same inherited libraryGUI field.
    pGui = project.libraryGUI;
  }
  
  
  public void testExportObjects(){
    try{
      
      // Each library export is preceded by selecting the same category string it passes; the
      // project export passes null for the category.
      lbGui.setCategory("Test");
      lbGui.exportObjects(503, 502, "Test");
      
      lbGui.setCategory("Grid Family");
      lbGui.exportObjects(504, 502, "Grid Family");
      
      pGui.exportObjects(503, 500, null);
      
      Assert.assertTrue(true);
    } catch (Exception e){
      // Any exception from the exports fails the test; finishing normally is the only success
      // check.
      Assert.assertTrue(false);
    }
  }
  
  public void testImportObjects(){
    try{
      // A second in-memory library with the fixture's name; after two imports it is expected to
      // report the same name, categories and member names as the fixture.
      Library lb= new Library ("TestLib");
      lb.openGUI();
      lb.libraryGUI.setVisible(false);
      lb.libraryGUI.importMembers();
      lb.libraryGUI.importMembers();
      Assert.assertEquals(this.library.getName(), lb.getName());
      
      List categories = library.getCategories();
      List myCategories = lb.getCategories();
      
      Assert.assertEquals(categories, myCategories);
      
      
      // The loop is bounded by the shorter list, and names are compared element by element only
      // where a category holds the same count in both libraries.
      for (int i = 0; i < Math.min(categories.size(), myCategories.size()); i++){
        String[] categoryNames = library.getNamesInCategory((String)categories.get(i));
        String[] myCategoryNames = lb.getNamesInCategory((String)myCategories.get(i));
        
        if (categoryNames.length == myCategoryNames.length){
          for (int j = 0; j < categoryNames.length; j++){
            Assert.assertEquals(categoryNames[j], myCategoryNames[j]);
          }
        }
        
      }
      
    } catch (Exception e){
      Assert.assertTrue(false);
    }
  }
  
  /**
   * open the DB specified by command line variables
   */
  private void openDataBase() throws Exception {
    String dbType   = System.getProperty(TYPE_PROP_NAME);
    String dbString = System.getProperty(STRING_PROP_NAME);

    MimsDatabase db = null;
    // The comparison is case-sensitive; only "Poet", obtained through getOptionalDatabase, and
    // "Serial" are accepted, so the property must be set to one of them.
    if (dbType.equals("Poet")) {
      db = MimsDatabase.getOptionalDatabase(dbType);
    } else if (dbType.equals("Serial")) {
      db = new SerialDB();

    } else {  // must be Poet or Serial
      throw new DatabaseAccessException("Expected database type of 'Poet' or "
                                        + "'Serial' but found '" + dbType + "'.");
    }

    // create runs before open, and the opened database is then stored in MIMSProperties, which is
    // where later getDatabase calls find it.
    db.create(dbString);          // create the db if needed
    db.open(dbString);            // open the database
    MIMSProperties.setDatabase(db);  // save reference
  }
  

  public static void delete (File dataFile) {
    if (!dataFile.exists()) return;
    // File.delete succeeds for plain files and empty directories. For a directory holding one
    // file, the first delete fails, recursion removes the file, and the final delete then removes
    // the now-empty directory.
    if (!dataFile.delete()) {  // can't delete
      File [] list = dataFile.listFiles();
      if (list == null) return;  // not a directory, nothing more to delete

      for (int i = 0; i < list.length; i++) {
        delete (list[i]);   // recursive call
      }
      dataFile.delete();
    }
  }

  public static Test suite() {
    TestSuite suite = new TestSuite();

    // These deletions run while the suite is being built, before any test runs; setUp repeats the
    // deletion before each test. Tests run in the order they are added.
    delete (new File ("C:/temp/db"));
    suite.addTest(new LibraryGUITest("testExportObjects"));
    delete (new File ("C:/temp/db"));
    suite.addTest(new LibraryGUITest("testImportObjects"));
    return suite;
  }
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  

}
