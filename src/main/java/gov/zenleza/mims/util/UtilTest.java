/*
 * JUnit 3 tests for the util package: case-insensitive strings, collection copying, labeled pairs,
 * observable objects with their name and description commands, the unique class loader and the
 * reflection helper. The test methods share the fields observerTriggered and observerUpdateCode
 * with the inner observer classes, which write into them when notified. Every observer check
 * sleeps waitTime milliseconds before asserting. The public testMethod1, testMethod2 and
 * getHashCode methods exist to be found by name from testUniqueClassLoader and testReflect.
 */
package gov.zenleza.mims.util;

import gov.zenleza.mims.command.CommandProcessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Test class for the classes in package gov.zenleza.mims.util
 */
public class UtilTest extends TestCase {

  /** Constructor */
  public UtilTest(String name) {
    super(name);
  }
  
  /** Test case setup method.
   * Called before <u>every</u> test case method.
   */
  public void setUp() {
    // Reset so that a true value can only come from an observer notified during the current test.
    observerTriggered = false;
  }
  
  
  /** used for testing CaseInsensitiveString */
  public void testCaseInsensitiveString() {
    CaseInsensitiveString test1 = new CaseInsensitiveString("daO");
    CaseInsensitiveString test2 = new CaseInsensitiveString("Dao");

    Assert.assertEquals("original string", "daO", test1.toString());
    // equals is expected to ignore case both against another instance and against a plain String.
    Assert.assertTrue("with another instance", test1.equals(test2));
    Assert.assertTrue("with a string", test1.equals("dAo"));
    Assert.assertEquals("hash code", test1.hashCode(), test2.hashCode());

    Assert.assertEquals("hash of long strings", 
                        CaseInsensitiveString.hashCode("veryLongNameForTesting"),
                        CaseInsensitiveString.hashCode("verylongnamefortesting"));

    String lowShort = "abcdefghijklmnopqrst";
    // Sixteen copies of the 20-character alphabet give 320 characters, so hashing and isSubset are
    // also checked on long input.
    String lowLong = lowShort + lowShort + lowShort + lowShort + lowShort
      + lowShort + lowShort + lowShort
      + lowShort + lowShort + lowShort + lowShort + lowShort + lowShort
      + lowShort + lowShort;

    String upShort = "ABCDEFGHIJKLMNOPQRST";
    String upLong = upShort + upShort + upShort + upShort + upShort + upShort 
      + upShort + upShort + upShort + upShort + upShort + upShort + upShort
      + upShort + upShort + upShort;

    Assert.assertEquals("hash of very long strings", 
                        CaseInsensitiveString.hashCode(lowLong),
                        CaseInsensitiveString.hashCode(upLong));

    // The assertions expect isSubset(a, b) to hold when b occurs inside a, ignoring case: "TART"
    // is in "starting", "ngt" is not.
    Assert.assertTrue("short subset", 
                      CaseInsensitiveString.isSubset("starting", "TART"));
    Assert.assertTrue("not subset", 
                      !(CaseInsensitiveString.isSubset("starting", 
                                                       "ngt")));
    Assert.assertTrue("long subset",
                      CaseInsensitiveString.isSubset("x" + upLong,
                                                     lowLong));

    // compare to
    Assert.assertEquals("compare: 0", 0, test1.compareTo(test2));

    // Exactly -1 and 1 are expected, not just any negative or positive value: "daO" sorts before
    // "Echo" and "Dao" after "alpha".
    Assert.assertEquals("compare: -1", -1, 
                        test1.compareTo(new CaseInsensitiveString("Echo")));
    Assert.assertEquals("compare: 1", 1, 
                        test2.compareTo(new CaseInsensitiveString("alpha")));
  }
  
  
  /** used for testing gov.zenleza.mims.util.CollectionMethods */
  public void testCollections() {
    String test1 = "one";
    Integer test2 = new Integer(2);     
    List source = new Vector();
    source.add(test1);
    source.add(test2);
    // The null element checks that shallowCopy carries nulls over at the same index.
    source.add(null);

    List target = new ArrayList();
    CollectionMethods.shallowCopy(target, source);

    Assert.assertEquals("one", source.get(0), target.get(0));
    Assert.assertEquals("two", source.get(1), target.get(1));
    Assert.assertTrue("three", (target.get(2) == null));
  }
  
  
  /** used for testing gov.zenleza.mims.util.LabeledPair */
  public void testLabeledPair() {
    String nameVal = "Test";
    CaseInsensitiveString nameLabel = new CaseInsensitiveString(nameVal);
    // test1 takes a plain String label and test2 a CaseInsensitiveString; both labels must equal
    // nameLabel and the pairs must compare as 0 in either order.
    LabeledPair test1 = new LabeledPair(nameVal, nameVal);
    LabeledPair test2 = new LabeledPair(nameLabel, nameVal);
    
    Assert.assertTrue("label", nameLabel.equals(test1.getLabel()));
    Assert.assertEquals("value", nameVal, test1.getValue());
    Assert.assertTrue("ilabel", nameLabel.equals(test2.getLabel()));
    Assert.assertEquals("value", nameVal, test2.getValue());

    // compare to
    Assert.assertEquals("compare: 0", 0, test1.compareTo(test2));
    Assert.assertEquals("compare: 0 again", 0, test2.compareTo(test1));
    
    // A label that is a prefix of the other, "Tes" against "Test", is expected to sort first.
    test2 = new LabeledPair("Tes", null);
    Assert.assertEquals("compare: -1", -1, test2.compareTo(test1));
    Assert.assertEquals("compare: 1", 1, test1.compareTo(test2));
  }
  
  
  /**
   *  used for testing GUIObservable and its contained classes
   */
  public void testGUIObservable() throws Exception {
    
    TestObservable test1 = new TestObservable(this, "test");
    TestObservable test2;
    Assert.assertEquals("toString", "test", test1.toString());
    Assert.assertEquals("empty description", "", test1.getDescription());
    
    test2 = new TestObservable(this, "tEst");
    Assert.assertTrue("different names", 
                      !test1.getName().equals(test2.getName()));
    
    // findFirstInstance
    // verify that it will use all levels of the inheritance hierarchy
    TestObserver observer1 = new TestObserver();
    TestObserver observer2 = new TestObserver();

    // findFirstInstance -- find immediate level (overloaded operation)
    test1.addObserver(observer1);
    // findFirstInstance must match an observer both by the interface it implements and by its own
    // class.
    Assert.assertEquals("findFirstInstance1", observer1, 
                        test1.findFirstInstance(GUIObserver.class));
    // findFirstInstance -- find subclass level
    Assert.assertEquals("findFirstInstance2", observer1,
                        test1.findFirstInstance(TestObserver.class));
    test1.addObserver(observer2);
    
    // addObserver + getObserverCount
    Assert.assertEquals("observer count", 2, test1.getObserverCount());
    
    // getObserverCount
    test2 = (TestObservable)test1.clone();
    // A clone is expected to start with no observers even though the original has two.
    Assert.assertEquals("copy's observer count", 0, 
                        test2.getObserverCount());
    test1.removeObserver(observer2);
    Assert.assertEquals("new observer count", 1,
                        test1.getObserverCount());
    
    // removeObserver + notifyObservers
    observerTriggered = false;
    test1.notifyObservers(0, null);
    // The observer flag is only checked after waiting waitTime milliseconds.
    Thread T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertTrue("observer triggered", observerTriggered);

    // compare to
    test1 = new TestObservable(this, "aaa");
    test2 = new TestObservable(this, "aab");
    Assert.assertEquals("less than", -1, test1.compareTo(test2));
    test1 = new TestObservable(this, "aaB");
    Assert.assertEquals("collator equals", 0, test1.compareTo(test2));
    
    // propogateUpdates + ignoreUpdates
    test1.addObserver(observer1);
    // Ignoring nests: after two ignoreUpdates calls, one propogateUpdates still leaves
    // notifications dropped, and only the second lets them reach the observer.
    test1.ignoreUpdates();
    test1.ignoreUpdates();
    test1.propogateUpdates();
    observerTriggered = false;
    test1.notifyObservers(0, null);
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertTrue("notification ignored", !observerTriggered);

    test1.propogateUpdates();
    test1.notifyObservers(0, null);
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertTrue("notification propogated", 
                      observerTriggered);

    // removeAllObservers
    test1.removeAllObservers();
    Assert.assertEquals("all gone", 0, test1.getObserverCount());

    // commands
    // need a CommandProcessor
    CommandProcessor commander = new CommandProcessor();
    
    // SetGUIOName
    // need a GUIObserver that takes action to get the Observable
    int hashcode = test1.hashCode();
    // The name and hash code are recorded so the undo can be checked to restore both.
    String oldName = test1.getName();
    String newName = "new name";
    NoteActionObserver actObs = new NoteActionObserver();
    test1.addObserver(actObs);
    SetGUIOName command1 = new SetGUIOName("Set Name", test1, newName);
    // Zeroed before each command so the assertion sees only the code sent by that command; the
    // tests expect -1 for a name change and -2 for a description change, on both execute and undo.
    observerUpdateCode = 0;
    commander.execute(command1);
    // allow time for GUI to detect change
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertEquals(newName, newName, test1.getName());
    Assert.assertEquals("set name update code", -1,
                        observerUpdateCode);
    
    // undo SetGUIOName
    observerUpdateCode = 0;
    commander.undo();
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertEquals("undo name", oldName, test1.getName());
    Assert.assertEquals("Undo name hashcode", hashcode, test1.hashCode());
    Assert.assertEquals("undo set name update code", -1,  
                        observerUpdateCode);
    
    // SetGUIODescription
    String oldDescription = test1.getDescription();
    String newDescription = "new description";
    SetGUIODescription command2 = 
      new SetGUIODescription("Change Description", test1, newDescription);
    observerUpdateCode = 0;
    commander.execute(command2);
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertEquals("changed description", newDescription,
                        test1.getDescription());
    Assert.assertEquals("set description update code", -2,
                        observerUpdateCode);

    // undo SetGUIODescription
    observerUpdateCode = 0;
    commander.undo();
    T = Thread.currentThread();
    T.sleep(waitTime);
    Assert.assertEquals("undo change description", oldDescription,
                        test1.getDescription());
    Assert.assertEquals("undo set description update code", -2,
                        observerUpdateCode);
  }
  
  /** tests UniqueClassLoader class.
   */
  public void testUniqueClassLoader() throws Exception {
    // The test loads a second copy of its own class, so its testMethod1 and testMethod2 serve as
    // probes.
    String classname = "gov.zenleza.mims.util.UtilTest";
    // 100000 bytes must exceed the size of the compiled UtilTest class file for the load to
    // succeed.
    int bufferLen = 100000;
    Class cls = UniqueClassLoader.createClass(classname, 
                                              bufferLen);
    Class[] argTypes = new Class[0];
    Object[] arguments = new Object[0];
    
    Method method = cls.getMethod("testMethod1", (argTypes));
    Assert.assertNotNull("class1 method", method);
    // The static call with a null target runs in the newly defined copy, whose own testString1 is
    // initialised to the same text.
    Assert.assertEquals("class1", 
                        testString1, 
                        method.invoke(null, arguments));
    
    // a buffer too small for the class file must fail
    try {
      // Ten bytes cut the class file short, so defineClass rejects it.
      UniqueClassLoader.createClass(classname, 10);
      Assert.fail("expected ClassFormatError");
    } catch (ClassFormatError e) {
    }
    
    // constructor and method test
    Object name = "name";
    Object[] params = new Object[1];
    params[0] = name;
    // The single String argument makes createInstance select the UtilTest(String) constructor.
    Object instance = UniqueClassLoader.createInstance(classname, 
                                                           bufferLen,
                                                           params);
    Assert.assertNotNull("instance");
    // The method is looked up on the instance's own class, the separately defined copy.
    method = instance.getClass().getMethod("testMethod2", (argTypes));
    Assert.assertNotNull("instance method", method);
    Assert.assertEquals("instance", 
                        testString1, 
                        method.invoke(instance, arguments));
  }
  
  private static String testString1 = "test string 1";
  
  
  /** used by testUniqueClassLoader and testReflect */
  public static String testMethod1() {
    return testString1;
  }

  
  /** used by testUniqueClassLoader and testReflect */
  public String testMethod2() {
    return testString1;
  }


  /** used by testReflect */
  public static String testMethod1(String str) {
    return str;
  }
  
  
  /** used by testReflect */
  public String testMethod2(String str) {
    return str;
  }

  
  /** used by testReflect */
  public static String testMethod1(String str, String str2) {
    return str2;
  }
  
  
  /** used by testReflect */
  public String testMethod2(String str, String str2) {
    return str2;
  }


  /** used by testReflect */
  public int getHashCode(Object ob) {
    return ob.hashCode();
  }


  /** tests Reflect class. */
  public void testReflect() throws Exception {
    // Passing the Class object makes Reflect search UtilTest for the static method; passing this
    // searches the instance's class.
    Assert.assertEquals("static 0-arg method", testString1,
                      Reflect.invokeMethod(this.getClass(), "testMethod1"));
    Assert.assertEquals("0-arg method", testString1,
                      Reflect.invokeMethod(this, "testMethod2"));

    Assert.assertEquals("static 1-arg method", testString1,
                      Reflect.invokeMethod(this.getClass(), "testMethod1", 
                                           testString1));
    Assert.assertEquals("1-arg method", testString1,
                      Reflect.invokeMethod(this, "testMethod2", testString1));

    Assert.assertEquals("static 2-arg method", testString1,
                      Reflect.invokeMethod(this.getClass(), "testMethod1", "",
                                           testString1));
    Assert.assertEquals("2-arg method", testString1,
                      Reflect.invokeMethod(this, "testMethod2", "", 
                                           testString1));

    // getHashCode takes an Object, so a lookup by the String class fails
    try {
      // getHashCode is declared with an Object parameter, so a lookup by String.class finds
      // nothing and an exception is expected.
      Reflect.invokeMethod(this, "getHashCode", testString1);
      Assert.fail("invokeMethod should have thrown exception because actual and formal parameters of getHashCode do not match.");
    } catch (Exception e) {
    }
    // Supplying Object.class as the formal type finds getHashCode, whose boxed Integer result must
    // equal the string's own hash code.
    Assert.assertEquals("specify formal argument class", 
                                   testString1.hashCode(),
                      ((Integer)Reflect.invokeMethod(this, "getHashCode", 
                                                     testString1, 
                                                     Object.class)).intValue());
  }

  /**
   * Runs every test method of this class with the text runner, then exits the VM with status 0.
   */
  public static void main(String[] args) {
    TestSuite suite = new TestSuite();
    suite.addTest(new TestSuite(gov.zenleza.mims.util.UtilTest.class));
    TestRunner.run(suite);
    System.exit(0);
  }
  
  // ************* Inner Classes ***************
  
  /** last update code received by NoteActionObserver */
  int observerUpdateCode;
  
  /** class used to test notification */
  private class NoteActionObserver implements GUIObserver {
    public void update(GUIObservable s, int updateCode, Object arg) {
      // Records the update code so the command tests can check which kind of change was reported.
      observerUpdateCode = updateCode;
    }
  }
  
  /** set when a TestObserver receives an update() event */
  boolean observerTriggered;
  
  /** time to wait for an event to be detected */
  int waitTime = 200;
  
  /** used to test AbstractGUIObservable */
  private static class TestObservable extends AbstractGUIObservable {
    /**
     * A static nested class has no implicit outer instance, so the owning test is held in this
     * field.
     */
    private final UtilTest outer;
    
    /** @param name object's name.
     */
    TestObservable(UtilTest owner, String name) {
      super(name);
      outer = owner;
    }
    
    /** Returns an identifying word for this type.
     */
    public String getReadableClassName(boolean plural) {
      // Returns the same word whether or not the plural is asked for.
      return "Test";
    }
  }
  
  /** used to test AbstractGUIObservable */
  private class TestObserver implements GUIObserver {
    public void update(GUIObservable s, int updateCode, Object arg) {
      // Sets the test's shared flag, which the notification checks read after waiting.
      observerTriggered = true;
    }
  }
}
