/*
 * Exercises ObjectImporter.readFile against text fixtures under the directory named by the
 * TRIMTEST system property, each paired with a .trl library loaded through Library.loadLibrary.
 * Every test builds its paths from testPath, which setUp must set first, and passes the errAcc and
 * warnAcc accumulators to the importer. Tests that expect failure assert a null result and compare
 * the accumulated summaries index by index. Tests that expect success assert the object count,
 * then a check helper sorts the Array through sortObjects with the LessNamedObject predicate and
 * reads objects back by fixed position. suite() builds one instance per test, so accumulators
 * start empty for each test.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.LessNamedObject;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.File;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ObjectImporterTest extends TestCase {
	/**
	 * Receives the error messages readFile reports; the failure tests read its count and each
	 * summary by index. The constructor argument is not interpreted anywhere in this class.
	 * Because suite() creates a new instance per test, the count a test sees covers only that
	 * test's import.
	 */
	MessageAccumulator errAcc   = new MessageAccumulator(2);
	/**
	 * Receives warnings from readFile. Warnings, unlike errors, are expected alongside a non-null
	 * result, as testNonExistentCompartment and testDuplicateStandardProperty assert.
	 */
	MessageAccumulator warnAcc  = new MessageAccumulator(1);
	/**
	 * Evaluation context passed to every getString and getBoolean call in the check helpers; it is
	 * built once per instance from the time the instance is created.
	 */
	ValueContext       vc       = new ValueContext(new Date());

	/**
	 * Root of the fixture tree, filled in by setUp; every test appends importers, object and the
	 * file name to it with File.separator, so the fixtures must sit in that subdirectory.
	 */
	public String testPath;

/**
 * The name selects which test method JUnit's TestCase runs for this instance; suite() passes each
 * method name explicitly.
 */
public ObjectImporterTest(String name)
{
  super(name);
}

/**
 * Runs before every test method. If TRIMTEST is missing it prints the banner and fails at once, so
 * no test body goes on to build paths that would begin with the text null.
 */
public void setUp()
{
  // Read the top directory of where the test files are found from
  // the TRIMTEST system property rather than hardcoding a val
  testPath = System.getProperty("TRIMTEST");
  if (testPath == null) {
    System.err.println("**********************************************************");
    System.err.println("*         TRIMTEST environment variable not set!         *");
    System.err.println("* Please use -DTRIMTEST=/env/proj/trim/$user/test as an  *");
    System.err.println("*               argument to the java command.            *");
    System.err.println("**********************************************************");
  	// assertTrue(false) throws an assertion failure, which marks the test failed before its body
  	// runs.
  	assertTrue(false);
  }
}

/**
 * Happy path: ObjTest1.txt read against EmptyLib.trl must yield exactly six objects, whose
 * contents checkBasicInput verifies by sorted position.
 */
public void testBasicInput()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest1.txt");
  // Any exception from loading the library or reading the file propagates through throws
  // Exception, so JUnit records it as an error rather than an assertion failure.
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  // readFile takes the fixture, the library, and the two accumulators; the tests here expect an
  // Array of imported objects on success and null whenever the import is rejected.
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return array is null", objs);
  // The count is asserted before checkBasicInput runs because the helper reads indices 0 through 5
  // directly; a shorter Array would otherwise fail there with a less clear message.
  assertEquals("Objects returned",6,objs.size());
  checkBasicInput(objs);
}

/**
 * ObjTest2.txt read against FulLib.trl must be rejected: the result is null and exactly three
 * errors are recorded, two Ambiguous Compartment followed by one Duplicate Property Type.
 */
public void testDuplicateObjectsInFile()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest2.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"/FulLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is null", objs);
  // Asserting the count first keeps the loop below inside errMsgs: the loop runs to
  // getMessageCt(), so it only runs once that count has matched the array length.
  assertEquals("Error count",3,errAcc.getMessageCt());
  String[] errMsgs = { "Ambiguous Compartment",
                       "Ambiguous Compartment",
                       "Duplicate Property Type" };
	// Summaries are compared in order, so the importer must report problems in the sequence
	// errMsgs lists them; reordering its checks breaks this test even if the same messages are
	// produced.
	for (int i=0; i< errAcc.getMessageCt(); i++)
	  assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * Uses ObjTest3.txt with the populated FulLib.trl; the import must fail with the single summary
 * Duplicate Property Type.
 */
public void testDuplicateObjectsInLibrary()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest3.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"FulLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is null", objs);
  assertEquals("Error count",1,errAcc.getMessageCt());
  String[] errMsgs = { "Duplicate Property Type" };
	for (int i=0; i< errAcc.getMessageCt(); i++)
	  assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest4.txt against the empty library must fail with four errors, three Multiple Property
 * Values and then one Duplicate Property Type, in that order.
 */
public void testDuplicateProperties()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest4.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is not null", objs);
  assertEquals("Error count",4,errAcc.getMessageCt());
  String[] errMsgs = { "Multiple Property Values",
                       "Multiple Property Values",
                       "Multiple Property Values",
                       "Duplicate Property Type" };
	for (int i=0; i< errAcc.getMessageCt(); i++)
	  assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest5.txt must fail with five errors, each summarized as Invalid Property Type.
 */
public void testNonExistantProperties()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest5.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is not null", objs);
  assertEquals("Errors Returned",5,errAcc.getMessageCt());
  String[] errMsgs = { "Invalid Property Type",
                       "Invalid Property Type",
                       "Invalid Property Type",
                       "Invalid Property Type",
                       "Invalid Property Type" };
	for (int i=0; i< errAcc.getMessageCt(); i++)
	  assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest6.txt must import cleanly into seven objects: one chemical and six property types, one
 * for each property class checkAllPropertyTypes checks.
 */
public void testAllPropertyTypes()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest6.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects Returned",7,objs.size());
  checkAllPropertyTypes(objs);
}

/**
 * ObjTest7.txt must fail with one error, and the summary expected is Multiple Property Values
 * rather than a separate duplicate-object message.
 */
public void testDuplicateChemicals()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest7.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is null", objs);
  assertEquals("Errors Returned",1,errAcc.getMessageCt());
  String[] errMsgs = { "Multiple Property Values"};
	for (int i=0; i< errAcc.getMessageCt(); i++)
	  assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest8.txt read against FulLib.trl yields just one object, a Chemical;
 * checkUseExistingProperty then reads its Heat_of_Rxn property, whose type is not among the
 * returned objects.
 */
public void testUseExistingProperty()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest8.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"FulLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects returned",1,objs.size());
  checkUseExistingProperty(objs);
}

/**
 * ObjTest9.txt against FulLib.trl must fail with exactly one Invalid Chemical Specifier error.
 */
public void testChemicalWithChemical()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest9.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"FulLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is null", objs);
  assertEquals("Errors Returned",1,errAcc.getMessageCt());
  String[] errMsgs = { "Invalid Chemical Specifier"};
  for (int i=0; i< errAcc.getMessageCt(); i++)
    assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest10.txt must import into twelve objects; because checkDifferentOrder reads them after
 * sorting, the order of definitions in the file does not decide which index each one lands at.
 */
public void testDifferentOrder()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest10.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects Returned",12,objs.size());
  checkDifferentOrder(objs);
}

/**
 * ObjTest11.txt must still import, giving a non-null result, while recording one warning,
 * Compartment Not Found; the error accumulator is not checked here.
 */
public void testNonExistentCompartment()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest11.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Warnings Returned",1,warnAcc.getMessageCt());
  String[] errMsgs = { "Compartment Not Found"};
  // Despite its name, errMsgs holds warning text here, and the loop reads warnAcc rather than
  // errAcc.
  for (int i=0; i< warnAcc.getMessageCt(); i++)
    assertEquals("Warning #"+i,errMsgs[i],warnAcc.getSummary(i));
}

/**
 * ObjTest14.txt must import into seven objects: four chemicals, a compartment with
 * chemical-qualified Height values, and two property types.
 */
public void testFormulasAndChemicals1()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest14.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  // Any errors are shown through showSummaries before the null check, so a failing run also
  // reports what the importer recorded instead of only the null assertion.
  if (errAcc.haveMessages())
    errAcc.showSummaries("Errors");
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",7,objs.size());
  checkFormulasAndChemicals1(objs);
}

/**
 * ObjTest12.txt must import into five objects: two chemicals, one compartment and two property
 * types.
 */
public void testFormulasAndChemicals2()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest12.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  if (errAcc.haveMessages())
    errAcc.showSummaries("Errors");
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",5,objs.size());
  checkFormulasAndChemicals2(objs);
}

/**
 * ObjTest13.txt must be rejected with one Invalid Property Value error.
 */
public void testInvalidFormula()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest13.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is not null", objs);
  assertEquals("Errors Returned",1,errAcc.getMessageCt());
  String[] errMsgs = { "Invalid Property Value"};
  for (int i=0; i< errAcc.getMessageCt(); i++)
    assertEquals("Warning #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest15.txt must import into six objects with the same names checkBasicInput expects from
 * ObjTest1.txt.
 */
public void testIndentedLines()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest15.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",6,objs.size());
  checkIndentedLines(objs);
}

/**
 * ObjTest16.txt must import into three objects whose text checkEscapeSequences examines for
 * backslashes and line breaks.
 */
public void testEscapeSequences()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest16.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects returned",3,objs.size());
  checkEscapeSequences(objs);
}

/**
 * ObjTest17.txt must import into five objects: four compartments and one composite that holds all
 * four.
 */
public void testMultipleComponents()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest17.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects returned",5,objs.size());
  checkMultipleComponents(objs);
}

/**
 * ObjTest18.txt must import into a single compartment whose emissionRate has a value even though
 * no PropertyType object is returned.
 */
public void testStandardProperty()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest18.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects returned",1,objs.size());
  checkStandardProperty(objs);
}

/**
 * ObjTest19.txt must import into one compartment and one property type; checkEmptyPropertyValues
 * looks at properties left without values.
 */
public void testEmptyPropertyValues()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest19.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is not null", objs);
  assertEquals("Objects returned",2,objs.size());
  checkEmptyPropertyValues(objs);
}

/**
 * ObjTest20.txt must import into four objects: three property types whose defaults are formula
 * text, and one compartment.
 */
public void testPropertyTypeWithFormulaDefault()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest20.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                    File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",4,objs.size());
  checkPropertyTypeWithFormulaDefault(objs);
}

/**
 * ObjTest21.txt must fail with one Invalid Property Type error.
 */
public void testNonExistantEmptyPropertyValue()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest21.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is not null", objs);
  assertEquals("Errors Returned",1,errAcc.getMessageCt());
  String[] errMsgs = { "Invalid Property Type"};
  for (int i=0; i< errAcc.getMessageCt(); i++)
    assertEquals("Warning #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest22.txt must import despite two warnings, recorded in the order Unallowable Property Type
 * then Property Overridden.
 */
public void testDuplicateStandardProperty()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest22.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Warnings Returned",2,warnAcc.getMessageCt());
  String[] warnMsgs = { "Unallowable Property Type",
                        "Property Overridden" };
  for (int i=0; i< warnAcc.getMessageCt(); i++)
    assertEquals("Warning #"+i,warnMsgs[i],warnAcc.getSummary(i));
}

/**
 * ObjTest23.txt must fail with exactly one Ambiguous Compartment error.
 */
public void testAmbiguousCompartment()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest23.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNull("Return Array is NOT null", objs);
  assertEquals("Errors Returned",1,errAcc.getMessageCt());
  String[] errMsgs = { "Ambiguous Compartment"};
  for (int i=0; i< errAcc.getMessageCt(); i++)
    assertEquals("Error #"+i,errMsgs[i],errAcc.getSummary(i));
}

/**
 * ObjTest24.txt must import into eight objects that all share the name speed;
 * checkDuplicateObjects2 tells them apart by type and description.
 */
public void testDuplicateObjects2()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest24.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",8,objs.size());
  checkDuplicateObjects2(objs);
}

/**
 * ObjTest25.txt must import into five objects, including a compartment whose weight value for
 * camphene is an UnevenlySteppedProperty.
 */
public void testUnevenlySteppedProperty1()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator+
                    "object" + File.separator + "ObjTest25.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                          File.separator + "object" + File.separator +"EmptyLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",5,objs.size());
  checkUnevenlySteppedProperty1(objs);
}

/**
 * ObjTest26.txt read against FulLib.trl yields one chemical whose molecularWeight is an
 * UnevenlySteppedProperty.
 */
public void testUnevenlySteppedProperty2()
  throws Exception
{
  ObjectImporter objimp = new ObjectImporter();

  File f = new File(testPath + File.separator + "importers" + File.separator +
                    "object" + File.separator + "ObjTest26.txt");
  Library l = Library.loadLibrary(new File(testPath + File.separator + "importers" +
                                           File.separator + "object" + File.separator +"FulLib.trl"));
  Array objs = objimp.readFile(f, l, errAcc, warnAcc);
  assertNotNull("Return Array is null", objs);
  assertEquals("Objects returned",1,objs.size());
  checkUnevenlySteppedProperty2(objs);
}



/**
 * Verifies the six objects from ObjTest1.txt. After sorting, the indices follow ascending names:
 * 2,3-nitroso... at 0, Ducks 1, Feather_Weight 2, Flock of Ducks 3, Smoke Factory 4, Stir 5.
 */
protected void checkBasicInput(Array objs)
  throws Exception
{
  // Sorting must come first: each cast below assumes a given type sits at a fixed index, and the
  // importer's own output order is not relied on.
  objs = sortObjects(objs);

  // Algorithm ("Stir", "Put spoon in pot and stir.")
  Algorithm alg = (Algorithm)objs.at(5);
  assertEquals("Algorithm names","Stir",alg.getName());
  assertEquals("Algorithm description","Put spoon in pot and stir.",
               alg.getDescription());
  // Built-in algorithm properties are looked up by name and read through vc; category must read
  // Liquid, doesTransformChemical true and isDefaultForCategory false.
  Property prop = alg.getProperty("category");
  String s = prop.getString(vc);
  assertEquals("Algorithm Category","Liquid",s);
  prop = alg.getProperty("doesTransformChemical");
  boolean b = prop.getBoolean(vc);
  assertTrue("Algorithm DoesTransformChemical", b);
  prop = alg.getProperty("isDefaultForCategory");
  b = prop.getBoolean(vc);
  assertTrue("Algorithm IsDefaultForCategory", !b);

  // Chemical ("2,3-nitroso-bis[4-methoxy]diphenylphthate") [Enabled=True]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical Name","2,3-nitroso-bis[4-methoxy]diphenylphthate",
               chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemical Enabled", b);
  // Besides its value, enabled must report isMandatory true.
  b = prop.isMandatory();
  assertTrue("Enabled Mandatory", b);

  // Comparment ("Ducks") [isBiotic=T; Category="Birds | Waterfowl"]
  Compartment cmp = (Compartment)objs.at(1);
  assertEquals("Compartment Name","Ducks", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  // The category text is expected verbatim, including the pipe and the spaces around it.
  assertEquals("Compartment Category","Birds | Waterfowl",s);
  b = prop.isMandatory();
  assertTrue("Category Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic Mandatory", b);

  // CompositeCompartment ("Flock of Ducks", "Birds of a Feather Flock Together.")
  CompositeCompartment ccmp = (CompositeCompartment)objs.at(3);
  assertEquals("CompositeCompartment Name","Flock of Ducks", ccmp.getName());
  assertEquals("CompositeCompartment Description",
               "Birds of a Feather Flock Together.", ccmp.getDescription());
  // getCompartments returns the composite's members; exactly one is expected, and it must be named
  // Ducks.
  DList components = ccmp.getCompartments();
  assertEquals("Number of Components",1,components.size());
  assertEquals("Compartment Name in Composite","Ducks",
               ((Compartment)components.at(0)).getName());

  // PointSource ("Smoke Factory", "Foul, smelly, filthy, nasty, oily, wretched.")
  PointSource pts = (PointSource)objs.at(4);
  assertEquals("PointSource name","Smoke Factory", pts.getName());
  assertEquals("PointSource description",
               "Foul, smelly, filthy, nasty, oily, wretched.", pts.getDescription());

  // PropertyType ("Feather_Weight", "The weight of one cubic meter of duck feathers.",
  //   "grams", in gov.zenleza.trim.property.ConstDoubleProperty)
  PropertyType ptp = (PropertyType)objs.at(2);
  assertEquals("PropertyType Name", "Feather_Weight", ptp.getName());
  assertEquals("PropertyType Description", "The weight of one cubic meter of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType Units", "grams",s);
  // The property class is compared by its fully qualified name, so moving or renaming that class
  // changes the expected string.
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
}

/**
 * Verifies ObjTest6.txt: one chemical carrying a value for each of six property types, plus those
 * six types. Sorted by name, the chemical Nitrate lands at index 5, between Integer_Type and
 * String_Type, so every other index holds a PropertyType.
 */
protected void checkAllPropertyTypes(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Chemical ("Nitrate") [Enabled=T; Double_Type=3.49E57;
  // DateTime_Type=05/22/0098 12:34:00 GMT; Integer_Type=1000;
  // String_Type="A long, long string that is broken up over two lines.";
  // Category_Type=Wind; Boolean_Type=F]
  Chemical chm = (Chemical)objs.at(5);
  assertEquals("Chemical Name 1","Nitrate",chm.getName());
  Property prop = chm.getProperty("enabled");
  boolean b = prop.getBoolean(vc);
  assertTrue("Chemial 1 Enabled", b);
  // Values are compared as the strings getString returns, so each expectation depends on that
  // property class's formatting: 3.49E57 for the double, 1000 for the integer.
  prop = chm.getProperty("Double_Type");
  String s = prop.getString(vc);
  assertEquals("Chemial1 Double_Type","3.49E57",s);
  prop = chm.getProperty("DateTime_Type");
  s = prop.getString(vc);
  assertEquals("Chemial 1 DateTime_Type","05/22/0098 12:34:00 GMT",s);
  prop = chm.getProperty("Integer_Type");
  s = prop.getString(vc);
  assertEquals("Chemial 1 Integer_Type","1000",s);
  prop = chm.getProperty("String_Type");
  s = prop.getString(vc);
  assertEquals("Chemial 1 String_Type",
               "A long, long string that is broken up over two lines.",s);
  prop = chm.getProperty("Category_Type");
  s = prop.getString(vc);
  assertEquals("Chemial 1 Category_Type", "Wind", s);
  prop = chm.getProperty("Boolean_Type");
  // Boolean_Type is read with getBoolean and must be false.
  b = prop.getBoolean(vc);
  assertTrue("Chemial 1 Boolean_Type", !b);

  // PropertyType ("Boolean_Type", "", "",
  //   gov.zenleza.trim.property.BooleanProperty)
  PropertyType ptp = (PropertyType)objs.at(0);
  assertEquals("PropertyType 1 Name","Boolean_Type", ptp.getName());
  // Property types defined without units must report an empty string rather than null.
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units","",s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.BooleanProperty", cl.getName());

  // PropertyType ("Category_Type", "", "",
  //   gov.zenleza.trim.property.CategoryProperty)
  ptp = (PropertyType)objs.at(1);
  assertEquals("PropertyType 2 Name","Category_Type", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 2 Units","",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 2 DataType", "gov.zenleza.trim.property.CategoryProperty", cl.getName());

  // PropertyType ("DateTime_Type", "", "",
  //   gov.zenleza.trim.property.DateTimeProperty)
  ptp = (PropertyType)objs.at(2);
  assertEquals("PropertyType 3 Name","DateTime_Type", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 3 Units","",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 3 DataType", "gov.zenleza.trim.property.DateTimeProperty", cl.getName());

  // PropertyType ("Double_Type", "", "thingies",
  //   gov.zenleza.trim.property.ConstDoubleProperty)
  ptp = (PropertyType)objs.at(3);
  assertEquals("PropertyType 4 Name","Double_Type", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 4 Units","thingies",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 4 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

  // PropertyType ("Integer_Type", "", "numbers",
  //   gov.zenleza.trim.property.IntegerProperty)
  ptp = (PropertyType)objs.at(4);
  assertEquals("PropertyType 5 Name","Integer_Type", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 5 Units","numbers",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 5 DataType", "gov.zenleza.trim.property.IntegerProperty", cl.getName());

  // PropertyType ("String_Type", "", "",
  //   gov.zenleza.trim.property.StringProperty)
  ptp = (PropertyType)objs.at(6);
  assertEquals("PropertyType 6 Name","String_Type", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 6 Units","",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 6 DataType", "gov.zenleza.trim.property.StringProperty", cl.getName());
}

/**
 * Verifies the one chemical from ObjTest8.txt; Heat_of_Rxn must read back as 2.4E-4 even though
 * readFile returned no PropertyType for it.
 */
protected void checkUseExistingProperty(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Chemical ("Propane") [Enabled=T; Heat_of_Rxn=2.4E-4;]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical Name 1","Propane",chm.getName());
  Property prop = chm.getProperty("enabled");
  boolean b = prop.getBoolean(vc);
  assertTrue("Chemial 1 Enabled", b);
  prop = chm.getProperty("Heat_of_Rxn");
  String s = prop.getString(vc);
  assertEquals("Chemial 1 Heat_of_Rxn","2.4E-4",s);
}

/**
 * Verifies the twelve objects from ObjTest10.txt. The expected indices put names in order without
 * regard to case, camphene at 1 before Ducks at 2: 2,3-nitroso... 0, camphene 1, Ducks 2,
 * Feather_Weight 3, Fill_Volume 4, Flock of Ducks 5, Flock of Geese 6, Geese 7, Sewer pipe 8,
 * Smoke Factory 9, Stir 10, Swim 11.
 */
protected void checkDifferentOrder(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Algorithm ("Stir", "Put spoon in pot and stir.") [Category=Liquid;
  // doesTransformChemical=T; isDefaultForCategory=F]
  Algorithm alg = (Algorithm)objs.at(10);
  assertEquals("Algorithm 1 name","Stir",alg.getName());
  assertEquals("Algorithm 1 description","Put spoon in pot and stir.",alg.getDescription());
  Property prop = alg.getProperty("category");
  String s = prop.getString(vc);
  assertEquals("Algorithm 1 Category","Liquid",s);
  prop = alg.getProperty("doesTransformChemical");
  boolean b = prop.getBoolean(vc);
  assertTrue("Algorithm 1 DoesTransformChemical",b);
  b = prop.isMandatory();
  assertTrue("Algorithm 1 DoesTransformChemical Mandatory",b);
  prop = alg.getProperty("isDefaultForCategory");
  b = prop.getBoolean(vc);
  assertTrue("Algorithm 1 IsDefaultForCategory",!b);

  // Algorithm ("Swim", "Use feet for propulsion.") [Category=Liquid;
  // doesTransformChemical=F; isDefaultForCategory=F]
  alg = (Algorithm)objs.at(11);
  assertEquals("Algorithm 2 name","Swim",alg.getName());
  assertEquals("Algorithm 2 description","Use feet for propulsion.",alg.getDescription());
  prop = alg.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Algorithm 2 Category","Liquid",s);
  prop = alg.getProperty("doesTransformChemical");
  b = prop.getBoolean(vc);
  assertTrue("Algorithm 2 DoesTransformChemical",!b);
  prop = alg.getProperty("isDefaultForCategory");
  b = prop.getBoolean(vc);
  assertTrue("Algorithm 2 IsDefaultForCategory",!b);
  // Here isMandatory is checked on a property whose value is false, so mandatory status must not
  // depend on the value being true.
  b = prop.isMandatory();
  assertTrue("Algorithm 2 IsDefaultForCategory Mandatory",b);

  // Chemical ("2,3-nitroso-bis[4-methoxy]diphenylphthate") [Enabled=False]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical 1 Name","2,3-nitroso-bis[4-methoxy]diphenylphthate",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemical 1 Enabled", !b);
  b = prop.isMandatory();
  assertTrue("Cheimical 1 Enabled Mandatory", b);

  // Chemical ("camphene") [Enabled=True]
  chm = (Chemical)objs.at(1);
  assertEquals("Chemical 2 Name","camphene",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemical 2 Enabled", b);
  b = prop.isMandatory();
  assertTrue("Chemical 2 Enabled Mandatory", b);

  // Comparment ("Ducks") [isBiotic=T; Category="Birds | Waterfowl"]
  Compartment cmp = (Compartment)objs.at(2);
  assertEquals("Compartment 1 Name","Ducks", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Category","Birds | Waterfowl",s);
  b = prop.isMandatory();
  assertTrue("Category Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 1 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic Mandatory", b);

  // Comparment ("Geese") [isBiotic=T; Category="Birds | Waterfowl"]
  cmp = (Compartment)objs.at(7);
  assertEquals("Compartment 2 Name","Geese", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 2 Category","Birds | Waterfowl",s);
  b = prop.isMandatory();
  assertTrue("Category Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 2 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic Mandatory", b);

  // CompositeCompartment ("Flock of Ducks", "Birds of a Feather Flock Together.")
  CompositeCompartment ccmp = (CompositeCompartment)objs.at(5);
  assertEquals("CompositeCompartment Name","Flock of Ducks", ccmp.getName());
  assertEquals("CompositeCompartment Description",
               "Birds of a Feather Flock Together.", ccmp.getDescription());
  // Each composite must hold exactly one member, and Flock of Geese must contain Geese, so members
  // have to be attached to the right composite.
  DList components = ccmp.getCompartments();
  assertEquals("Number of Components",1,components.size());
  assertEquals("Compartment Name in Composite","Ducks",
               ((Compartment)components.at(0)).getName());

  // CompositeCompartment ("Flock of Geese", "Birds of a Feather Flock Together.")
  ccmp = (CompositeCompartment)objs.at(6);
  assertEquals("CompositeCompartment Name","Flock of Geese", ccmp.getName());
  assertEquals("CompositeCompartment Description",
               "Birds of a Feather Flock Together.", ccmp.getDescription());
  components = ccmp.getCompartments();
  assertEquals("Number of Components",1,components.size());
  assertEquals("Compartment Name in Composite","Geese",
               ((Compartment)components.at(0)).getName());

  // PointSource ("Sewer pipe", "Storm drain for north side of city.")
  PointSource pts = (PointSource)objs.at(8);
  assertEquals("PointSource name","Sewer pipe", pts.getName());
  assertEquals("PointSource description",
               "Storm drain for north side of city.", pts.getDescription());

  // Smoke Factory sorts after Sewer pipe because the comparison is decided at the second letter, m
  // after e.
  PointSource pts2 = (PointSource)objs.at(9);
  assertEquals("PointSource name","Smoke Factory", pts2.getName());
  assertEquals("PointSource description",
               "Foul, smelly, filthy, nasty, oily, wretched.", pts2.getDescription());

  // PropertyType ("Feather_Weight", "The weight of one cubic meter of duck feathers.",
  //   "grams", in gov.zenleza.trim.property.ConstDoubleProperty)
  PropertyType ptp = (PropertyType)objs.at(3);
  assertEquals("PropertyType Name","Feather_Weight", ptp.getName());
  assertEquals("PropertyType Description",
               "The weight of one cubic meter of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType Units", "grams",s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

  // PropertyType ("Fill_Volume", "The volume of one gram of duck feathers.",
  //   "m^3/gram", in gov.zenleza.trim.property.ConstDoubleProperty)
  ptp = (PropertyType)objs.at(4);
  assertEquals("PropertyType Name","Fill_Volume", ptp.getName());
  assertEquals("PropertyType Description",
               "The volume of one gram of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType Units", "m^3/gram",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
}

/**
 * Verifies ObjTest14.txt. The expected indices put camphene at 0 before Ducks at 1 and naphthalene
 * at 3 before Phosphate at 4, an order that ignores case.
 */
protected void checkFormulasAndChemicals1(Array objs)
  throws Exception
{
  objs = sortObjects(objs);  // since we have no pre-defined objects, just sort them...

  // Chemical ("camphene") [Enabled=T]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical 1 Name","camphene",chm.getName());
  Property prop = chm.getProperty("enabled");
  boolean b = prop.getBoolean(vc);
  assertTrue("Chemial 1 Enabled", b);

  // Chemical ("Phosphate") [Enabled=T]
  chm = (Chemical)objs.at(4);
  assertEquals("Chemical 2 Name","Phosphate",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemial 2 Enabled", b);

  // Chemical ("pyrene") [Enabled=T]
  chm = (Chemical)objs.at(5);
  assertEquals("Chemical 3 Name","pyrene",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemial 3 Enabled", b);

  // Chemical ("naphthalene") [Enabled=T]
  chm = (Chemical)objs.at(3);
  assertEquals("Chemical 4 Name","naphthalene",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemial 4 Enabled", b);

  // Compartment ("Ducks") [Category: Birds | Waterfowl; isBiotic: T; Height/Phosphate=45;
  // Height/naphthalene=92; Height/camphene=SimpleFormula("6 * 23 / 2");
  // Height/pyrene=FormulaProperty("50 * 100");
  Compartment cmp = (Compartment)objs.at(1);
  assertEquals("Compartment Name","Ducks",cmp.getName());
  prop = cmp.getProperty("category");
  String s = prop.getString(vc);
  assertEquals("Comparment Category","Birds | Waterfowl",s);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment IsBiotic",b);
  // The two-argument getProperty selects the Height value qualified by one chemical; each chemical
  // carries its own Height on the same compartment.
  prop = cmp.getProperty("Height", "Phosphate");
  s = prop.getString(vc);
  // Plain numeric values come back formatted as doubles with a decimal point, so a value of 45
  // reads as 45.0.
  assertEquals("Compartment Height Phosphate","45.0",s);
  prop = cmp.getProperty("Height", "naphthalene");
  s = prop.getString(vc);
  assertEquals("Compartment Height naphthalene","92.0",s);
  prop = cmp.getProperty("Height", "camphene");
  // Formula values are checked by their source text through FormulaProperty.getFormulaText rather
  // than by evaluating them, so 6 * 23 / 2 is not compared with its result 69.
  s = ((FormulaProperty)prop).getFormulaText();
  assertEquals("Compartment Height camphene", "6 * 23 / 2", s);
  prop = cmp.getProperty("Height", "pyrene");
  s = ((FormulaProperty)prop).getFormulaText();
  // pyrene's Height must also be a formula, with text 50 * 100; the cast fails the test if a
  // different property class was stored.
  assertEquals("Compartment Height pyrene", "50 * 100", s);

  // PropertyType ("Height", "Height", "m",
  //   gov.zenleza.trim.property.ConstDoubleProperty)
  PropertyType ptp = (PropertyType)objs.at(2);
  assertEquals("PropertyType 1 Name", "Height", ptp.getName());
  s = ptp.getUnitsName();
  // Height must report m as its units.
  assertEquals("PropertyType 1 Units", "m", s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

  // PropertyType ("Weight", "The weight of one cubic meter of duck feathers.",
  //   "grams", in gov.zenleza.trim.property.ConstDoubleProperty)
  ptp = (PropertyType)objs.at(6);
  assertEquals("Property Type 2 Name", "Weight", ptp.getName());
  assertEquals("PropertyType 2 Description", "The weight of one cubic meter of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 2 Units","grams",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 2 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
}

/**
 * Verifies ObjTest12.txt at sorted indices camphene 0, Ducks 1, Height 2, Phosphate 3, Weight 4:
 * two chemicals, a compartment with one numeric and one formula Height, and two property types.
 */
protected void checkFormulasAndChemicals2(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Chemical ("camphene") [Enabled=T]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical Name 1","camphene",chm.getName());
  Property prop = chm.getProperty("enabled");
  boolean b = prop.getBoolean(vc);
  assertTrue("Chemial 1 Enabled", b);

  // Chemical("Phosphate") [Enabled=T]
  chm = (Chemical)objs.at(3);
  assertEquals("Chemical Name 2","Phosphate",chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemial 2 Enabled", b);

  // Comparment ("Ducks") [Category: Birds | Waterfowl; isBiotic: T; Height/Phosphate=45;
  // Height/camphene=SimpleFormula("10 * 73")
  Compartment cmp = (Compartment)objs.at(1);
  assertEquals("Compartment Name","Ducks",cmp.getName());
  prop = cmp.getProperty("category");
  String s = prop.getString(vc);
  assertEquals("Comparment Category","Birds | Waterfowl",s);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment IsBiotic",b);
  prop = cmp.getProperty("Height", "Phosphate");
  s = prop.getString(vc);
  assertEquals("Compartment Height Phosphate","45.0",s);
  prop = cmp.getProperty("Height", "camphene");
  // The cast assumes the camphene Height was stored as a FormulaProperty; any other class makes
  // this line throw ClassCastException and the test fails.
  s = ((FormulaProperty)prop).getFormulaText();
  assertEquals("Compartment Height camphene", "10 * 73", s);

  // PropertyType ("Height", "Height", "m",
  //   gov.zenleza.trim.property.ConstDoubleProperty)
  PropertyType ptp = (PropertyType)objs.at(2);
  assertEquals("PropertyType 1 Name", "Height", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "m", s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

  // PropertyType ("Weight", "The weight of one cubic meter of duck feathers.",
  //   "grams", in gov.zenleza.trim.property.ConstDoubleProperty)
  ptp = (PropertyType)objs.at(4);
  assertEquals("Property Type 2 Name", "Weight", ptp.getName());
  assertEquals("PropertyType 2 Description", "The weight of one cubic meter of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 2 Units","grams",s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 2 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
}

/**
 * Verifies ObjTest15.txt at the same sorted indices as checkBasicInput; here Feather_Weight is
 * expected to use IntegerProperty rather than ConstDoubleProperty, and mandatory flags are not
 * checked.
 */
protected void checkIndentedLines(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Algorithm ("Stir", "Put spoon in pot and stir.")[Category=Liquid;
  // doesTransformChemical=T; isDefaultForCategory=F]
  Algorithm alg = (Algorithm)objs.at(5);
  assertEquals("Algorithm 1 Name","Stir", alg.getName());
  assertEquals("Algorithm 1 Description","Put spoon in pot and stir.", alg.getDescription());
  Property prop = alg.getProperty("category");
  String s = prop.getString(vc);
  assertEquals("Algorithm 1 Catigory", "Liquid", s);
  prop = alg.getProperty("doesTransformChemical");
  boolean b = prop.getBoolean(vc);
  assertTrue("Algorithm 1 DoesTransformChemical", b);
  prop = alg.getProperty("isDefaultForCategory");
  b = prop.getBoolean(vc);
  assertTrue("Algorithm 1 IsDefaultForCategory", !b);

  // Chemical ("2,3-nitroso-bis[4-methoxy]diphenylphthate") [Enabled=True]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical 1 Name","2,3-nitroso-bis[4-methoxy]diphenylphthate", chm.getName());
  prop = chm.getProperty("enabled");
  b = prop.getBoolean(vc);
  assertTrue("Chemical 1 Enabled", b);

  // Comparment ("Ducks") [isBiotic=T; Category="Birds | Waterfowl"]
  Compartment cmp = (Compartment)objs.at(1);
  assertEquals("Compartment 1 Name","Ducks", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Category","Birds | Waterfowl",s);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 1 IsBiotic", b);

  // CompositeCompartment ("Flock of Ducks", "Birds of a Feather Flock Together.")
  CompositeCompartment ccmp = (CompositeCompartment)objs.at(3);
  assertEquals("CompositeCompartment 1 Name","Flock of Ducks", ccmp.getName());
  assertEquals("CompositeCompartment 1 Description",
               "Birds of a Feather Flock Together.", ccmp.getDescription());
  DList components = ccmp.getCompartments();
  assertEquals("Number of Components",1,components.size());
  assertEquals("Compartment Name in Composite","Ducks",
               ((Compartment)components.at(0)).getName());

  // PointSource ("Smoke Factory", "Foul, smelly, filthy, nasty, oily, wretched.")
  PointSource pts = (PointSource)objs.at(4);
  assertEquals("PointSource 1 Name","Smoke Factory", pts.getName());
  assertEquals("PointSource 1 Description",
               "Foul, smelly, filthy, nasty, oily, wretched.", pts.getDescription());

  // PropertyType ("Feather_Weight", "The weight of one cubic meter of duck feathers.",
  //   "grams", in gov.zenleza.trim.property.IntegerProperty)
  PropertyType ptp = (PropertyType)objs.at(2);
  assertEquals("Property Type 1 Name", "Feather_Weight", ptp.getName());
  assertEquals("PropertyType 1 Description",
               "The weight of one cubic meter of duck feathers.",
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "grams",s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.IntegerProperty", cl.getName());
}

/**
 * Verifies ObjTest16.txt at sorted indices Bottle 0, Formaldehyde 1, Title_of_Book 2. The expected
 * strings use the platform line.separator wherever a line break appears, so they match only when
 * the importer emits that separator.
 */
protected void checkEscapeSequences(Array objs)
  throws Exception
{
  Property prop = null;
  String s = null;
  // Taken from the running JVM, so the expected strings differ between platforms, for example a
  // carriage return and line feed on Windows versus a single line feed on Unix-like systems.
  String sep = System.getProperty("line.separator");

  objs = sortObjects(objs);

  // Chemical ("Formaldehyde") [Enabled=T; 
  // Title_of_Book="First line with a back\slash+"\n"+"Second line, also with a back\slash."]
  Chemical chm = (Chemical)objs.at(1);
  assertEquals("Chemical 1 Name", "Formaldehyde", chm.getName());
  prop = chm.getProperty("enabled");
  boolean b = prop.getBoolean(vc);
  assertTrue("Chemical 1 Enabled", b);
  prop = chm.getProperty("Title_of_Book");
  s = prop.getString(vc);
  // The expected value holds a single backslash in each back\slash (written as a doubled backslash
  // in the Java literal) and one line.separator between the two lines.
  assertEquals("Chemical 1 Prop Value", 
               "First line with a back\\slash"+sep+"Second line, also with a back\\slash.",s);

  // Compartment ("Bottle", "glass bottle with 45\\70 stopper.") 
  // [Formaldehyde/Title_of_Book="A"+"\n"+bunch"+"\n"+"of"+"\n"+"new"+"\n"+"lines
  // "+" and a back\slash."]
  Compartment cmp = (Compartment)objs.at(0);
  assertEquals("Compartement 1 Name", "Bottle", cmp.getName());
  // Object descriptions keep a backslash too: the expected text has one backslash between 45 and
  // 70.
  assertEquals("Compartement 1 Description", "glass bottle with 45\\70 stopper.", cmp.getDescription());
  // The qualified property must report Formaldehyde as its qualifier, the same string used to look
  // it up.
  prop = cmp.getProperty("Title_of_Book", "Formaldehyde");
  s = prop.getQualifier();
  assertEquals("Compartment 1 Prop Qualifier", "Formaldehyde", s);
  s = prop.getString(vc);
  // Five separators split the expected value into A, bunch, of, new, lines and a last piece that
  // keeps its leading space.
  assertEquals("Compartment 1 Description",
               "A"+sep+"bunch"+sep+"of"+sep+"new"+sep+"lines"+sep+" and a back\\slash.",s);

  // PropertyType ("Title_of_Book", 
  // "Either a title\\sub-title for "+"\n"+" the display in most windows, but not all.",
  // "", gov.zenleza.trim.property.StringProperty)
  PropertyType ptp = (PropertyType)objs.at(2);
  assertEquals("Property Type 1 Name", "Title_of_Book", ptp.getName());
  // Property type descriptions are held to the same rule: one backslash and one platform line
  // break are expected.
  assertEquals("PropertyType 1 Description", 
               "Either a title\\sub-title for "+sep+" the display in most windows, but not all.", 
               ptp.getDescription());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "",s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.StringProperty", cl.getName());
}

/**
 * Verifies ObjTest17.txt. The sorted objects are Ducks 0, Geese 1, Pond 2, Smelt 3, Waterskeeters
 * 4, while the Pond composite's own member list keeps the order Ducks, Geese, Waterskeeters,
 * Smelt, so sorting objs leaves a composite's members untouched.
 */
protected void checkMultipleComponents(Array objs)
  throws Exception
{
  Property prop = null;
  String s = null;

  objs = sortObjects(objs); // need for comparing CompositeCompartments

  // Compartment ("Ducks") [Category: Birds | Waterfowl; isBiotics: T]
  Compartment cmp = (Compartment)objs.at(0);
  assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Category", "Birds | Waterfowl", s);
  // Both category and isBiotic must be mandatory on every one of the four compartments, not only
  // on the first.
  boolean b = prop.isMandatory();
  assertTrue("Category 1 Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 1 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic 1 Mandatory", b);

  // Compartment ("Geese") [Category: Birds | Waterfowl; isBiotics: T]
  cmp = (Compartment)objs.at(1);
  assertEquals("Compartement 2 Name", "Geese", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 2 Category", "Birds | Waterfowl", s);
  b = prop.isMandatory();
  assertTrue("Category 2 Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 2 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic 2 Mandatory", b);

  // Compartment ("Smelt") [Category: Fish; isBiotics: T]
  cmp = (Compartment)objs.at(3);
  assertEquals("Compartement 3 Name", "Smelt", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 3 Category", "Fish", s);
  b = prop.isMandatory();
  assertTrue("Category 3 Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 3 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic 3 Mandatory", b);

  // Compartment ("Waterskeeters") [Category: Insects; isBiotics: T]
  cmp = (Compartment)objs.at(4);
  assertEquals("Compartement 4 Name", "Waterskeeters", cmp.getName());
  prop = cmp.getProperty("category");
  s = prop.getString(vc);
  assertEquals("Compartment 4 Category", "Insects", s);
  b = prop.isMandatory();
  assertTrue("Category 4 Mandatory", b);
  prop = cmp.getProperty("isBiotic");
  b = prop.getBoolean(vc);
  assertTrue("Compartment 4 IsBiotic", b);
  b = prop.isMandatory();
  assertTrue("IsBiotic 4 Mandatory", b);

  // CompositeCompartment ("Pond", "Birds of a Feather Flock Together.") 
  // with components Ducks, Geese, Waterskeeters, Smelt
  CompositeCompartment ccmp = (CompositeCompartment)objs.at(2);
  assertEquals("CompositeCompartment Name", "Pond", ccmp.getName());
  assertEquals("CompositeCompartment Description",
               "Birds of a Feather Flock Together.", ccmp.getDescription());
  DList components = ccmp.getCompartments();
  // All four compartments must be members, in the order listed, which differs from the sorted
  // order of objs: Smelt and Waterskeeters swap places.
  assertEquals("Number of Components",4,components.size());
  assertEquals("Compartment Name in Composite","Ducks",
               ((Compartment)components.at(0)).getName());
  assertEquals("Compartment Name in Composite","Geese",
              ((Compartment)components.at(1)).getName());
  assertEquals("Compartment Name in Composite","Waterskeeters",
              ((Compartment)components.at(2)).getName());
  assertEquals("Compartment Name in Composite","Smelt",
              ((Compartment)components.at(3)).getName());
}

/**
 * Verifies ObjTest18.txt: the compartment's emissionRate must read back as 500.0, formatted as a
 * double, with no PropertyType object among the results.
 */
public void checkStandardProperty(Array objs)
  throws Exception
{
  Property prop = null;
  String s = null;

  objs = sortObjects(objs);

  // Compartment ("Ducks") [emissionRate=500] 
  Compartment cmp = (Compartment)objs.at(0);
  assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
  prop = cmp.getProperty("emissionRate");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property", "500.0", s);
}

/**
 * Verifies ObjTest19.txt at sorted indices Ducks 0, Special_One 1. Category and emissionRate left
 * without values must read as the string <Unset>, while Special_One reads 3.15, the same text its
 * type's getDefaultAsString returns.
 */
public void checkEmptyPropertyValues(Array objs)
  throws Exception
{
  Property prop = null;
  String s = null;

  objs = sortObjects(objs);

  // Compartment ("Ducks") [Category=<Unset>; 
  // emissionRate=<Unset>; Special_One=3.15] 
  Compartment cmp = (Compartment)objs.at(0);
  assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
  prop = cmp.getProperty("Category");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property: Category", "<Unset>", s);
  prop = cmp.getProperty("emissionRate");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property: emissionRate", "<Unset>", s);
  prop = cmp.getProperty("Special_One");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property:Special_One", "3.15", s);

  // PropertyType ("Special_One", "", "slugs", gov.zenleza.trim.property.ConstDoubleProperty)
  // [Default=3.15] 
  PropertyType ptp = (PropertyType)objs.at(1);
  assertEquals("Property Type 1 Name", "Special_One", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "slugs", s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
  // getDefaultAsString returns the default as text, 3.15 here, so the comparison is against a
  // string rather than a double.
  s = ptp.getDefaultAsString();
  assertEquals("PropertyType 1 DefaultValue", "3.15", s);
}

/**
 * Verifies ObjTest20.txt at sorted indices Another_One 0, Ducks 1, Special_One 2, Third_One 3.
 * Each property type keeps its formula default as text, returned through getDefaultAsString.
 */
public void checkPropertyTypeWithFormulaDefault(Array objs)
  throws Exception
{
  Property prop = null;
  String s = null;

  objs = sortObjects(objs);

  // PropertyType ("Another_One", "", "ducks/hour", 
  // gov.zenleza.trim.property.ConstDoubleProperty)
  // [Default= "ln( 15 ) * receivingCompartment.misc ** 2"]
  PropertyType ptp = (PropertyType)objs.at(0);
  assertEquals("Property Type 1 Name", "Another_One", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "ducks/hour", s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
  s = ptp.getDefaultAsString();
  assertEquals("PropertyType 1 DefaultValue", "ln( 15 ) * receivingCompartment.misc ** 2", s);

  // Compartment ("Ducks") [Category=<Unset>; 
  // emissionRate=<Unset>; Special_One=<Unset>; Another_One= 66; Third_One=(5 / 9 + 32)] 
  Compartment cmp = (Compartment)objs.at(1);
  assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
  prop = cmp.getProperty("Category");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property:Category", "<Unset>", s);
  prop = cmp.getProperty("emissionRate");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property:emissionRate", "<Unset>", s);
  // The compartment's Special_One must be a FormulaProperty whose getString returns null, unlike
  // the <Unset> text expected for Category and emissionRate.
  prop = cmp.getProperty("Special_One");
  s = prop.getString(vc);
  assertEquals("Compartment 1 Property:Special_One", null, s);
  Class c = prop.getClass();
  // Class.toString prefixes the class name with the word class and a space, hence the expected
  // text.
  s = c.toString();
  assertEquals("Compartment 1 Property class:Special_One", 
               "class gov.zenleza.trim.property.FormulaProperty", s);
  // Another_One's own value is stored as a FormulaProperty with text 66, not the ln( 15 ) default
  // of its type, so an explicit value replaces the default formula.
  prop = cmp.getProperty("Another_One");
  s = ((FormulaProperty)prop).getFormulaText();
  assertEquals("Compartment 1 Property:Another_One", "66", s);
  c = prop.getClass();
  s = c.toString();
  assertEquals("Compartment 1 Property class:Special_One",
               "class gov.zenleza.trim.property.FormulaProperty", s);
  prop = cmp.getProperty("Third_One");
  s = ((FormulaProperty)prop).getFormulaText();
  // The expected formula text is 5 / 9 + 32 with no surrounding parentheses.
  assertEquals("Compartment 1 Property:Third_One", "5 / 9 + 32", s);
  c = prop.getClass();
  s = c.toString();
  assertEquals("Compartment 1 Property class:Special_One",
               "class gov.zenleza.trim.property.FormulaProperty", s);

  // PropertyType ("Special_One", "", "slugs", gov.zenleza.trim.property.ConstDoubleProperty)
  // [Default=sqrt(64) * 3.15] 
  ptp = (PropertyType)objs.at(2);
  assertEquals("Property Type 2 Name", "Special_One", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 2 Units", "slugs", s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 2 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
  s = ptp.getDefaultAsString();
  // Defaults are returned with their original spacing, so sqrt(64) * 3.15 and sqrt(
  // receivingCompartment.misc ) must match character for character.
  assertEquals("PropertyType 2 DefaultValue", "sqrt(64) * 3.15", s);

  // PropertyType ("Third_One", "", "geese/hour", gov.zenleza.trim.property.ConstDoubleProperty)
  // [Default= sqrt( receivingCompartment.misc )]
  ptp = (PropertyType)objs.at(3);
  assertEquals("Property Type 3 Name", "Third_One", ptp.getName());
  s = ptp.getUnitsName();
  assertEquals("PropertyType 3 Units", "geese/hour", s);
  cl = ptp.getPropertyClass();
  assertEquals("PropertyType 3 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());
  s = ptp.getDefaultAsString();
  assertEquals("PropertyType 3 DefaultValue", "sqrt( receivingCompartment.misc )", s);
}

/**
 * Verifies ObjTest24.txt, where all eight objects are named speed. With equal names the expected
 * indices group them by type, Algorithm 0-1, Chemical 2-3, Compartment 4-5, PointSource 6-7, and
 * in each pair put the object whose description lacks Second first; a change in how
 * LessNamedObject orders equal names moves these positions.
 */
public void checkDuplicateObjects2(Array objs)
  throws Exception
{
  objs = sortObjects(objs);
  Algorithm alg = (Algorithm)objs.at(0);
  assertEquals("Algorithm 1 Name", "speed", alg.getName());
  assertEquals("Algorithm 1 Desc", "This is the Algorithm", alg.getDescription());
  alg = (Algorithm)objs.at(1);
  assertEquals("Algorithm 2 Name", "speed", alg.getName());
  assertEquals("Algorithm 2 Desc", "This is the Second Algorithm", alg.getDescription());
  Chemical chm = (Chemical)objs.at(2);
  assertEquals("Chemical 1 Name", "speed", chm.getName());
  assertEquals("Chemical 1 Desc", "This is the Chemical", chm.getDescription());
  chm = (Chemical)objs.at(3);
  assertEquals("Chemical 2 Name", "speed", chm.getName());
  assertEquals("Chemical 2 Desc", "This is the Second Chemical", chm.getDescription());
  Compartment cmp = (Compartment)objs.at(4);
  assertEquals("Compartment 1 Name", "speed", cmp.getName());
  assertEquals("Compartment 1 Desc", "This is the Compartment", cmp.getDescription());
  cmp = (Compartment)objs.at(5);
  assertEquals("Compartment 2 Name", "speed", cmp.getName());
  assertEquals("Compartment 2 Desc", "This is the Second Compartment", cmp.getDescription());
  PointSource pts = (PointSource)objs.at(6);
  assertEquals("PointSource 1 Name", "speed", pts.getName());
  assertEquals("PointSource 1 Desc", "This is the PointSource", pts.getDescription());
  pts = (PointSource)objs.at(7);
  assertEquals("PointSource 2 Name", "speed", pts.getName());
  assertEquals("PointSource 2 Desc", "This is the Second PointSource", pts.getDescription());
}

/**
 * Verifies ObjTest25.txt at sorted indices camphene 0, height 1, pyrene 2, TestBox 3, weight 4;
 * only the name is checked for each chemical.
 */
public void checkUnevenlySteppedProperty1(Array objs)
  throws Exception
{
  objs = sortObjects(objs);

  // Chemical ("camphene") []
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical 1 Name", "camphene", chm.getName());

  // PropertyType ("height","","ft",<Class:gov.zenleza.trim.property.ConstDoubleProperty>)
  PropertyType ptp = (PropertyType)objs.at(1);
  assertEquals("Property Type 1 Name", "height", ptp.getName());
  String s  = ptp.getUnitsName();
  assertEquals("PropertyType 1 Units", "ft", s);
  Class cl = ptp.getPropertyClass();
  assertEquals("PropertyType 1 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

  // Chemical ("pyrene") []
  chm = (Chemical)objs.at(2);
  assertEquals("Chemical 2 Name", "pyrene", chm.getName());

  // Compartment ("TestBox") [weight/camphene=UnevenlySteppedProperty]
  Compartment cmp = (Compartment)objs.at(3);
  assertEquals("Compartment 1 Name", "TestBox", cmp.getName());
  // The weight value is qualified by camphene; the instanceof check comes before the cast so a
  // wrong class fails with this message rather than a ClassCastException.
  Property prop = cmp.getProperty("weight", "camphene");
  assertTrue("Property in object 'TestBox' is NOT an UnevenlySteppedProperty.",
             prop instanceof UnevenlySteppedProperty);
  Array data = ((UnevenlySteppedProperty)prop).getData();
  assertNotNull("data in UnevenlySteppedProperty is null.",data);

  // copyTo fills a DateTimeValue array sized to the data, so each entry can be read through its
  // typed getters.
  DateTimeValue[] dtv = new DateTimeValue[data.size()];
  data.copyTo(dtv);

  String[][] correct = { {"11/05/2000 12:00:00", "EST", "5000000.0"},
                              {"11/05/2000 13:00:00", "EST", "100.0"},
                              {"11/05/2000 14:00:00", "EST", "1.56432E-12"} };
  
  // Entries are compared position by position against correct, so the data must come back in time
  // order: 12:00, then 13:00, then 14:00. Date and time strings are joined with one space to match
  // the first column; zone and value are checked separately.
  for (int i = 0; i < dtv.length; i++) {
     assertEquals("DateTime "+i+" not correct.", correct[i][0], 
                  dtv[i].getDateString()+" "+dtv[i].getTimeString());
     assertEquals("TimeZone "+i+" not correct.", correct[i][1], dtv[i].getTimeZoneString());
     // Values are compared as text, so the smallest one must come back in exponent form exactly as
     // 1.56432E-12.
     assertEquals("Value "+i+" not correct.", correct[i][2], dtv[i].getValueString());
  }

  // PropertyType ("weight","","lb",<Class:gov.zenleza.trim.property.ConstDoubleProperty>)
  ptp = (PropertyType)objs.at(4);
  assertEquals("Property Type 2 Name", "weight", ptp.getName());
  s  = ptp.getUnitsName();
  assertEquals("PropertyType 2 Units", "lb", s);
  cl = ptp.getPropertyClass();
  // The weight type must use ConstDoubleProperty even though the compartment's weight value is an
  // UnevenlySteppedProperty.
  assertEquals("PropertyType 2 DataType", "gov.zenleza.trim.property.ConstDoubleProperty", cl.getName());

}

/**
 * Verifies ObjTest26.txt: the single chemical camphene carries molecularWeight as an
 * UnevenlySteppedProperty with the same three timed entries checkUnevenlySteppedProperty1 expects.
 */
public void checkUnevenlySteppedProperty2(Array objs)
    throws Exception
{
  objs = sortObjects(objs);

  // Chemical ("camphene") [molecularWeight=Array:UnevenlySteppedProperty]
  Chemical chm = (Chemical)objs.at(0);
  assertEquals("Chemical 1 Name", "camphene", chm.getName());
  Property prop = chm.getProperty("molecularWeight");
  assertTrue("Property in object 'molecularWeight' is NOT an UnevenlySteppedProperty.",
      prop instanceof UnevenlySteppedProperty);

  Array data = ((UnevenlySteppedProperty)prop).getData();
  assertNotNull("data in UnevenlySteppedProperty is null.",data);

  DateTimeValue[] dtv = new DateTimeValue[data.size()];
  data.copyTo(dtv);
  // The length is asserted before the loop, which reads correct[i] for every entry and so needs
  // exactly three.
  assertEquals("Number of UnevenlySteppedProperties correct.", 3, dtv.length);

  String[][] correct = { {"11/05/2000 12:00:00", "EST", "5000000.0"},
                         {"11/05/2000 13:00:00", "EST", "100.0"},
                         {"11/05/2000 14:00:00", "EST", "1.56432E-12"} };

  for (int i = 0; i < dtv.length; i++) {
    assertEquals("DateTime "+i+" not correct.", correct[i][0],
        dtv[i].getDateString()+" "+dtv[i].getTimeString());
    assertEquals("TimeZone "+i+" not correct.", correct[i][1], dtv[i].getTimeZoneString());
    assertEquals("Value "+i+" not correct.", correct[i][2], dtv[i].getValueString());
  }
}


/**
 * Sorts with the shared sorter predicate and returns the argument itself. A null Array, as
 * returned by a rejected import, is handed back as is instead of being passed to Sorting.sort.
 */
public Array sortObjects(Array objs)
{
  if (objs != null)
    Sorting.sort(objs, sorter);
  return objs;
}

/**
 * Lists every test by name; a new test method runs under this suite only once it is added here.
 * Each entry is a separate instance, so errAcc, warnAcc and vc are fresh for each test.
 */
public static Test suite()
{
  TestSuite suite = new TestSuite();
  suite.addTest(new ObjectImporterTest("testBasicInput"));
  suite.addTest(new ObjectImporterTest("testDuplicateObjectsInFile"));
  suite.addTest(new ObjectImporterTest("testDuplicateObjectsInLibrary"));
  suite.addTest(new ObjectImporterTest("testDuplicateProperties"));
  suite.addTest(new ObjectImporterTest("testNonExistantProperties"));
  suite.addTest(new ObjectImporterTest("testAllPropertyTypes"));
  suite.addTest(new ObjectImporterTest("testDuplicateChemicals"));
  suite.addTest(new ObjectImporterTest("testUseExistingProperty"));
  suite.addTest(new ObjectImporterTest("testChemicalWithChemical"));
  suite.addTest(new ObjectImporterTest("testDifferentOrder"));
  suite.addTest(new ObjectImporterTest("testNonExistentCompartment"));
  suite.addTest(new ObjectImporterTest("testFormulasAndChemicals1"));
  suite.addTest(new ObjectImporterTest("testFormulasAndChemicals2"));
  suite.addTest(new ObjectImporterTest("testInvalidFormula"));
  suite.addTest(new ObjectImporterTest("testIndentedLines"));
  suite.addTest(new ObjectImporterTest("testEscapeSequences"));
  suite.addTest(new ObjectImporterTest("testMultipleComponents"));
	suite.addTest(new ObjectImporterTest("testStandardProperty"));
  suite.addTest(new ObjectImporterTest("testEmptyPropertyValues"));
	suite.addTest(new ObjectImporterTest("testPropertyTypeWithFormulaDefault"));
  suite.addTest(new ObjectImporterTest("testNonExistantEmptyPropertyValue"));
  suite.addTest(new ObjectImporterTest("testDuplicateStandardProperty"));
  suite.addTest(new ObjectImporterTest("testAmbiguousCompartment"));
  suite.addTest(new ObjectImporterTest("testDuplicateObjects2"));
  suite.addTest(new ObjectImporterTest("testUnevenlySteppedProperty1"));
  suite.addTest(new ObjectImporterTest("testUnevenlySteppedProperty2"));
  return suite;
}

/**
 * Ordering predicate used by sortObjects. Although declared last, it is an instance field
 * initializer, so it is set before the constructor body runs and before any test calls
 * sortObjects.
 */
BinaryPredicate sorter = new LessNamedObject();

}
