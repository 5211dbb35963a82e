/*
 * Exercises Library and Project against a live database. It covers adding, removing and renaming
 * members grouped by category, and the update codes an observer receives. It also covers undo and
 * redo of add and rename commands, reflective member creation, static access by library name and
 * bind name, and a project's sorted list of referenced libraries. suite adds the tests only when
 * DBUtil reports the database variables as set; otherwise it prints the reason and returns an
 * empty suite. main sets those variables and runs the suite.
 */
package gov.zenleza.mims.library;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.mobject.BasicMObject;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.test.TestObserver;
import gov.zenleza.mims.util.DuplicateNameException;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LibraryTest  extends DBUtil {
  /**
   * Filled by loadClass the first time a test needs the class, then reused by every instance.
   */
  static Class basicMObjectClass;
  static Class testMemberClass;
	
	public LibraryTest(String name) {
		super(name);
	}

	public void testBasicBehavior() throws Exception {
		Library library = new Library("test");
    Assert.assertEquals("name", "test", library.getName());
    // Records the library's notifications; getLastUpdateCode gives the most recent one, which is
    // checked after add, remove and rename.
    TestObserver observer = new TestObserver(library);

		// start with empty library
    Assert.assertEquals("empty lib", 0, library.getCategories().size());

		MObject mObject1 = new BasicMObject("mObject 1");
    List addList = new ArrayList();
    addList.add(mObject1);
    // add takes a list of members; every call in these tests passes false for the flag.
    library.add(addList, false);
		Assert.assertEquals("add", 12090201,
    										observer.getLastUpdateCode());

		List categories = library.getCategories();
		Assert.assertEquals("1 category", 1, categories.size());
		Assert.assertEquals("mObject", mObject1.getLibraryCategory(),
		                    categories.get(0));
		Assert.assertTrue("mObject 1", mObject1.getName().equals(
		                  library.getNamesInCategory(
							                    mObject1.getLibraryCategory())[0]));

		TestMember testMember1 = new TestMember("test member");
    addList.clear();
    addList.add(testMember1);
		library.add(addList, false);
		categories = library.getCategories();
		Assert.assertEquals("2 categories", 2, categories.size());
		// The test expects the category created by testMember1 at index 1, after the one created
		// by mObject1.
		Assert.assertEquals("test category", testMember1.getLibraryCategory(),
		                    categories.get(1));
		Assert.assertTrue("test member", testMember1.getName().equals(
							library.getNamesInCategory(testMember1.getLibraryCategory())[0]));

		// out of order additions
		MObject mObject0 = new BasicMObject("mObject 0");
    addList.clear();
    addList.add(mObject0);
		// Although added after "mObject 1", "mObject 0" must be at index 0 of its category, so
		// names within a category are expected in sorted order.
		library.add(addList, false);
		Assert.assertEquals("2 categories again", 2,
		                    library.getCategories().size());
		Assert.assertTrue("mObject 0", mObject0.getName().equals(library.
								getNamesInCategory(mObject0.getLibraryCategory())[0]));

		// names must be unique within a category
		try {
			// Re-adding the same list, which still holds mObject 0, must fail because that name
			// already exists in its category.
			library.add(addList, false);
			Assert.fail("did not catch duplicate name");
		} catch (DuplicateNameException dne) {
			// pass
		}

		// test same name in different categories
		TestMember testMember2 = new TestMember(mObject1.getName());
    addList.clear();
    addList.add(testMember2);
		// Same name as mObject 1 but in the Test category, so it is accepted. It sorts before
		// "test member" ('m' precedes 't'), so it is expected at index 0.
		library.add(addList, false);
		categories = library.getCategories();
		Assert.assertEquals("2 categories", 2, categories.size());
		Assert.assertEquals("test category", testMember1.getLibraryCategory(),  categories.get(1));
		Assert.assertTrue("test member", testMember2.getName()
							.equals(library.getNamesInCategory(testMember1.getLibraryCategory())[0]));

		// remove member objects
    List removeList = new ArrayList();
    // remove identifies each member by a LabeledPair of name and category rather than by object
    // reference.
    removeList.add(new LabeledPair(mObject0.getName(),
                                   mObject0.getLibraryCategory()));
		library.remove(removeList);
		Assert.assertEquals("remove", 12090202,
		                        observer.getLastUpdateCode());
		// The mObject category still holds mObject 1 and survives here; once that last member is
		// removed below, the category count drops to 1, so an emptied category disappears.
		Assert.assertEquals("2 categories after remove", 2,
		                    library.getCategories().size());
		Assert.assertEquals("1 member remaining", 1,
		                    library.getNamesInCategory(
		                    mObject1.getLibraryCategory()).length);
		Assert.assertTrue("mObject 1 remains", mObject1.getName().equals(
                          library.getNamesInCategory(
		                          mObject1.getLibraryCategory())[0]));
    removeList.clear();
    removeList.add(new LabeledPair(mObject1.getName(),
                                   mObject1.getLibraryCategory()));
    library.remove(removeList);
    Assert.assertEquals("remove", 12090202,
                        observer.getLastUpdateCode());
    Assert.assertEquals("1 category after remove", 1,
                        library.getCategories().size());

		// test rename
    String newName = "new name";
    try {
      // The mObject category was emptied and dropped above, so rename must report a missing
      // category.
      library.rename(mObject0.getLibraryCategory(),
                     mObject0.getName(), newName);
      Assert.fail("missing category");
    } catch (ObjectNotFoundException onfe) {
      // pass
    }
    addList.clear();
    addList.add(mObject0);
		library.add(addList, false);
    try {
      // The category exists again, but no member in it is called "new name", so the old name is
      // not found.
      library.rename(mObject0.getLibraryCategory(), newName, newName);
      Assert.fail("missing member");
    } catch (ObjectNotFoundException onfe) {
      // pass
    }

    addList.clear();
    addList.add(mObject1);
    String origCat = mObject1.getLibraryCategory();
    String origName = mObject1.getName();
    String nameInDB = mObject0.getName();
    library.add(addList, false);
    try {
			// Renaming mObject 1 to mObject 0's name collides within the same category and must
			// throw DuplicateNameException.
			library.rename(origCat, origName, nameInDB);
			Assert.fail("duplicate name");
		} catch (DuplicateNameException dne) {
			// pass
		}

		library.rename(mObject0.getLibraryCategory(), mObject0.getName(),
									 newName);
		// The category now holds "mObject 1" and "new name"; in sorted order 'm' precedes 'n', so
		// the renamed member is at index 1.
		Assert.assertEquals("new name set", newName,
		                     library.getNamesInCategory(
		                     mObject0.getLibraryCategory())[1]);
		Assert.assertEquals("rename", 12090203,
                        observer.getLastUpdateCode());

		// test adding multiple members at once
    addList.clear();
		MObject mObject3 = new BasicMObject("mObject 3");
		BasicMObject mObject4 = new BasicMObject("mObject 4");
		addList.add(mObject3);
		addList.add(mObject4);
		// A separate library receives two members in a single add call, and both land in the same
		// category.
		Library lib3 = new Library("lib 3");
		lib3.add(addList, false);
		Assert.assertEquals("add multiple", 2, lib3.getNamesInCategory(
									mObject3.getLibraryCategory()).length);
	}

  public void testCommands() throws Exception {
    Library library = new Library("test");

    // check add command
    MObject mObject1 = new BasicMObject("mObject 1");
    List addList = new ArrayList();
    addList.add(mObject1);
    // AddCmd takes the same list and flag as library.add; it is run through the library's own
    // CommandProcessor, which the undo and redo calls below then act on.
    Library.AddCmd command = new Library.AddCmd("Add objects",
                                                 library, addList, false);
    CommandProcessor cmdProcessor = library.getCommandProcessor();
    cmdProcessor.execute(command);

    Assert.assertTrue("mObject 1",
                      mObject1.getName().equals(
                      library.getNamesInCategory(
                      mObject1.getLibraryCategory())[0]));
    // Undo of the add leaves no categories; redo puts mObject 1 back.
    cmdProcessor.undo();
    Assert.assertEquals("empty", 0, library.getCategories().size());
    cmdProcessor.redo();
    Assert.assertTrue("mObject 1 again",
                      mObject1.getName().equals(
                      library.getNamesInCategory(
                      mObject1.getLibraryCategory())[0]));

    // check rename command
    String newName = "new name";
    Library.RenameCmd renameCommand = new Library.RenameCmd("Rename object",
                                    library, mObject1.getLibraryCategory(),
                                    mObject1.getName(), newName);
    cmdProcessor.execute(renameCommand);

    Assert.assertTrue("new name", newName.equals(
                      library.getNamesInCategory(
                        mObject1.getLibraryCategory())[0]));
    // Undo of the rename restores the original name; redo applies the new one again.
    cmdProcessor.undo();
    Assert.assertTrue("old name",
                      mObject1.getName().equals(
                      library.getNamesInCategory(
                        mObject1.getLibraryCategory())[0]));
    cmdProcessor.redo();
    Assert.assertTrue("new name again", newName.equals(
                      library.getNamesInCategory(
                        mObject1.getLibraryCategory())[0]));
  }

  public void testCreation() throws Exception {
    String testName = "mObject";
    // createMember builds an instance of the given class with the given name; the result must be
    // of that class and carry that name.
    LibraryMember newObject = Library.createMember((basicMObjectClass == null)? (basicMObjectClass = loadClass("gov.zenleza.mims.mobject.BasicMObject")) : basicMObjectClass, testName);

    Assert.assertTrue("mObject", newObject instanceof BasicMObject);
    Assert.assertEquals("name", testName, newObject.getName());
  }
  
  public void testProject() throws Exception {
    Project project = new Project ("test");
    TestMember testMember1 = new TestMember("test1");
    List addList = new ArrayList();
    addList.add(testMember1);
    // The project holds one member directly; the second is placed in a referenced library.
    project.add(addList, false);
    
    Library library = new Library ("test library");
    // Saved before its bind name is read for the project's reference.
    library.save();
    
    TestMember testMember2 = new TestMember("test2");
    addList.clear();
    addList.add(testMember2);
    library.add(addList, false);
    
    project.addLibrary( new LabeledPair(library.getName(), library.getDBInfo().getBindName()));
    
    Assert.assertEquals("library added", 1, project.referencedLibraries.size());
    // Both forms count the project's own member plus the referenced library's member, giving 2;
    // the static form fetches the project from the database by its bind name.
    Assert.assertEquals("both members", 2, project.getMemberNames(testMember1.getLibraryCategory(),false).size());
    Assert.assertEquals("static getMemberNames", 2, Project.getMemberNames(project.getName(), project.getDBInfo().getBindName(), testMember1.getLibraryCategory(),false).size());
    
    // "test librar" is a prefix of "test library", so it sorts first, and the sorted reference
    // list puts it at index 0.
    Library library2 = new Library ("test librar");
    library2.save();
    project.addLibrary(new LabeledPair (library2.getName(), library2.getDBInfo().getBindName()));
    
    Assert.assertEquals("libraries sorted", library2.getName(), ((LabeledPair)project.referencedLibraries.get(0)).getLabel());
    
    
    // References are removed by bind name, not by label.
    project.removeLibrary(library.getDBInfo().getBindName());
    project.removeLibrary(library2.getDBInfo().getBindName());
    Assert.assertEquals("libraries removed", 0, project.referencedLibraries.size());
  }

  public void testStaticMethods() throws Exception {
    String libraryName1 = "library 1";
    Library library1 = new Library(libraryName1);
    library1.save();
    String bindName1 = library1.getDBInfo().getBindName();
    // The static call works only from the library's name and bind name; the test expects the
    // in-memory library1 to see the new member afterwards.
    Library.createAndAddMember(libraryName1, bindName1, (testMemberClass == null)? (testMemberClass = loadClass("gov.zenleza.mims.library.TestMember")) : testMemberClass, "member 1");
    Assert.assertEquals("createAndAddMember",
                        1, library1.getNamesInCategory("Test").length);

    // check releasing of objects
    MimsDatabase database = MIMSProperties.getDatabase();
    // Releasing the library and dropping the reference leaves the later static lookups to work
    // from names and bind names alone.
    database.releaseObject(library1);
    library1 = null;

    String libraryName2 = "library 2";
    Library library2 = new Library(libraryName2);
    library2.save();
    TestMember testMember2 = new TestMember("member 2");
    List addList = new ArrayList();
    addList.add(testMember2);
    String bindName2 = library2.getDBInfo().getBindName();
    Library.addMembers(libraryName2, bindName2, addList, false);
    Assert.assertEquals("addMembers",
                        1, library2.getNamesInCategory("Test").length);
    database.releaseObject(library2);
    library2 = null;


    List libraryNames = new ArrayList();
    libraryNames.add(new LabeledPair(libraryName1, bindName1));
    libraryNames.add(new LabeledPair(libraryName2, bindName2));
    // Takes one name and bind-name pair per library; here the result holds one entry per Test
    // member across both libraries, giving 2. Each entry's label is a member name, and its value
    // is read back as a bind name.
    List memberNames = Library.getMemberNames(libraryNames,
                                               testMember2.getLibraryCategory(), false);
    Assert.assertEquals("length", 2, memberNames.size());
    LabeledPair memberNamePair = (LabeledPair) memberNames.get(1);
    LibraryMember testMemberCopy =
        Library.getMember((String) memberNamePair.getValue(),
                          testMember2.getLibraryCategory(),
                          memberNamePair.getLabel(),
                          2);
    // we may not get back the same object as we have saved in the DB
    // so test the names.
    Assert.assertEquals("correct member", testMember2.getName(),
                        testMemberCopy.getName());

    // test filtering, use persistance obj. from earlier in test
    Filter filter = new Filter() {
      // Accepts only the member named "member 2", so the filtered list is expected to start with
      // that entry.
      public boolean accept(LibraryMember member) {
        return "member 2".equals(member.getName());
      }
    };
    List filteredMemberNames = Library.filterMembers(memberNames,
        testMember2.getLibraryCategory(), filter);
    Assert.assertEquals("filter",
                        testMember2.getName(),
                        ((LabeledPair) filteredMemberNames.get(0)).getLabel());
  }
  
	public static Test suite() {
		TestSuite suite = new TestSuite();
    // null means the database variables are set; any other value is the reason for skipping.
    String skipReason = DBUtil.areDBVariablesSet();
    if (skipReason == null) {
      suite.addTest(new LibraryTest("testBasicBehavior"));
      suite.addTest(new LibraryTest("testCommands"));
      suite.addTest(new LibraryTest("testCreation"));
      suite.addTest(new LibraryTest("testStaticMethods"));
      suite.addTest(new LibraryTest("testProject"));
    } else {
      System.err.println("*** LibraryTest skipped.  " + skipReason);
    }

		return suite;
	}

  public static void main(String[] args) {
    // The variables are set before suite() runs its check, so the tests are added rather than
    // skipped.
    System.setProperty("MIMSUT_DBASE", "Serial");
    System.setProperty("MIMSUT_DBSTRING", "c:\\temp\\dbtest");
    System.setProperty("MIMSUT_MIMSFW_PATH", "d:\\mims\\mimsfw");
    TestRunner.run(suite());
    // Ends the process with status 0, whatever the test results.
    System.exit(0);
  }
  
  /**
   * Throws an exception if class not found.
   */
  static Class loadClass(String className) {
    // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
    // not handle it.
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
