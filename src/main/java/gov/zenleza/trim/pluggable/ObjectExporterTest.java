/*
 * Round-trips objects through the exporter and importer. Each test reads a text fixture into an
 * empty library with ObjectImporter, writes the returned objects with ObjectExporter to an export
 * file, reads that export file back, and checks the re-read objects. Fixture, library and export
 * paths all sit under the directory named by the TRIMTEST system property, which setUp checks
 * first. Nine tests pass the re-read objects to an ObjectImporterTest check method, so the
 * exported text must meet the same expectations as the original fixture. The last two tests sort
 * the objects and assert names, units, classes and values directly.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.File;
import java.util.Date;

import junit.framework.TestCase;

/**
 * Each instance runs one test method, chosen by the name given to the constructor. setUp rebuilds
 * the accumulators, value context and helper before every method, so each test starts with fresh
 * instances of them.
 */
public class ObjectExporterTest
        extends TestCase {
    /**
     * Root of the test data tree. Every fixture, the empty library and every export file are found
     * under testPath/importers/object. It stays null until setUp has run.
     */
    public String testPath;
    /**
     * Passed as the third argument of every readFile call in a test, for both the first read and
     * the re-read, so both reads share one instance.
     */
    MessageAccumulator errAcc;
    /**
     * Passed as the fourth argument of every readFile call. Like errAcc, one instance serves both
     * reads of a test, but it is built with a different constructor argument.
     */
    MessageAccumulator warnAcc;
    /**
     * Built in setUp from the current date and time. It is passed to getString in the last two
     * tests when reading compartment property values.
     */
    ValueContext vc;
    /**
     * Not run as a test case here. It serves only as the source of the check methods and of
     * sortObjects, each of which takes the re-read objects as its argument.
     */
    ObjectImporterTest importTester;

    /**
     * JUnit's TestCase runs the method whose name is passed here, which is how suite() selects
     * each test.
     */
    public ObjectExporterTest(String name) {
        super(name);
    }

    /**
     * Runs before each test. A missing TRIMTEST property makes setUp fail, so every test is
     * reported as failed instead of running against wrong paths.
     */
    public void setUp() {
        // System.getProperty reads a JVM system property, so the value has to be supplied with -D
        // on the java command line, as the banner shows. With no such setting the result is null.
        testPath = java.lang.System.getProperty("TRIMTEST");
        if (testPath == null) {
            System.err.println(
                    "**********************************************************");
            System.err.println(
                    "*         TRIMTEST environment variable not set!         *");
            System.err.println(
                    "* Please use -DTRIMTEST=/env/proj/trim/$user/test as an  *");
            System.err.println(
                    "*               argument to the java command.            *");
            System.err.println(
                    "**********************************************************");
            // assertTrue(false) throws AssertionFailedError, which ends setUp at this point.
            // Without it the tests would go on with a null testPath, and string concatenation
            // would turn that into paths starting with the text "null". On a system whose
            // separator is /, that gives null/importers/object/ObjTest1.txt.
            this.assertTrue(false);
        }

        // Recreated before every test, so each test's readFile calls get instances that no earlier
        // test has used.
        errAcc = new MessageAccumulator(2);
        warnAcc = new MessageAccumulator(1);
        // Taken once per test, so all getString calls within one test share the same value
        // context.
        vc = new ValueContext(new Date());
        // Built only to reach its helper methods; this class never calls its setUp.
        importTester = new ObjectImporterTest("Hi");
    }

    /**
     * Round-trips fixture ObjTest1.txt through ExpTest1.txt. The first read and the re-read must
     * each return 6 objects before checkBasicInput examines the re-read ones.
     */
    public void testBasicInput() throws Exception {

        // One importer serves both reads and one exporter the single write. Both are made inside
        // each test rather than kept in fields.
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        // The path is assembled from parts joined by the platform separator. With testPath /data
        // on a system using /, it becomes /data/importers/object/ObjTest1.txt.
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator + "ObjTest1.txt");
        // Library.loadLibrary reads EmptyLib.trl from the same directory, and the loaded library
        // is handed to readFile together with the fixture.
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        // readFile returns the objects as a JGL Array, whose size() and at(i) the tests use for
        // counting and indexing.
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        // A null result would make the size check below throw NullPointerException, so this
        // assertion reports the case with a message first.
        assertNotNull("Return array not null", objs);
        // Checking the count before exporting separates a difference already present in the first
        // read from one introduced by the export and re-read.
        assertEquals("Objects returned", 6, objs.size());

        // The export file goes next to the fixture in importers/object, with a name that pairs
        // ExpTestN with ObjTestN.
        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest1.txt");
        // Writes every object from the first read to exFile. The re-read below opens that same
        // path through a new File object.
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest1.txt");
        // The second read gets a library freshly loaded from EmptyLib.trl instead of the instance
        // the first read used, so both reads start from the same library file.
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                          + "importers" +
                                          java.io.File.separator
                                          + "object" + java.io.File.separator +
                                          "EmptyLib.trl"));
        // The same accumulator instances as in the first read are passed again, so messages from
        // both reads end up in one pair of objects.
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        // An equal count shows the export neither dropped nor added objects. The contents are
        // compared only by the check call that follows.
        assertEquals("Objects returned second time", 6, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkBasicInput(objs);
        // f now names the export file, not the fixture, so only ExpTest1.txt is deleted. This line
        // runs only when every assertion above passes, so a failing run leaves the export file on
        // disk.
        f.delete();
    }

    /**
     * Same round trip for ObjTest6.txt and ExpTest6.txt, with 7 objects expected from both reads
     * and checkAllPropertyTypes applied to the re-read objects.
     */
    public void testAllPropertyTypes() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator + "ObjTest6.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is null", objs);
        assertEquals("Objects Returned first time", 7, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest6.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest6.txt");
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                          + "importers" +
                                          java.io.File.separator
                                          + "object" + java.io.File.separator +
                                          "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 7, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkAllPropertyTypes(objs);
        // Deletes ExpTest6.txt; the fixture ObjTest6.txt is left in place.
        f.delete();
    }

    /**
     * Same round trip for ObjTest10.txt and ExpTest10.txt, with 12 objects expected from both
     * reads and checkDifferentOrder applied to the re-read objects.
     */
    public void testDifferentOrder() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest10.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("First Return Array is not null", objs);
        assertEquals("Objects Returned first time", 12, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest10.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest10.txt");
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                          + "importers" +
                                          java.io.File.separator
                                          + "object" + java.io.File.separator +
                                          "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        // The re-read must give the same 12 objects even though it parses the order the exporter
        // wrote, not the order of the fixture.
        assertEquals("Objects returned second time", 12, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkDifferentOrder(objs);
        f.delete();
    }

    /**
     * Same round trip for ObjTest14.txt and ExpTest14.txt, with 7 objects expected from both reads
     * and checkFormulasAndChemicals1 applied to the re-read objects.
     */
    public void testFormulasAndChemicals1() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest14.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("First Return Array is not null", objs);
        assertEquals("Objects returned first time", 7, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest14.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                       + "importers" + java.io.File.separator
                       + "object" + java.io.File.separator
                       + "ExpTest14.txt");
          l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                + "importers" +
                                                java.io.File.separator
                                                + "object" + java.io.File.separator +
                                                "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 7, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkFormulasAndChemicals1(objs);
        f.delete();

    }

    /**
     * Same round trip for ObjTest12.txt and ExpTest12.txt, with 5 objects expected from both reads
     * and checkFormulasAndChemicals2 applied afterwards. The fixture number does not follow the
     * order of the tests.
     */
    public void testFormulasAndChemicals2() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest12.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("First Return Array is not null", objs);
        assertEquals("Objects returned first time", 5, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest12.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator
                          + "ExpTest12.txt");
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                         + "importers" +
                                         java.io.File.separator
                                         + "object" + java.io.File.separator +
                                         "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 5, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkFormulasAndChemicals2(objs);
        f.delete();
    }

    /**
     * Same round trip for ObjTest15.txt and ExpTest15.txt, with 6 objects expected from both reads
     * and checkIndentedLines applied to the re-read objects.
     */
    public void testIndentedLines() throws Exception {

        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest15.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is not null", objs);
        assertEquals("Objects returned", 6, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest15.txt");
        // The re-read parses text laid out by the exporter, not the fixture's indented lines, so
        // checkIndentedLines then runs on objects built from the exporter's layout.
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator
                          + "ExpTest15.txt");
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                         + "importers" +
                                         java.io.File.separator
                                         + "object" + java.io.File.separator +
                                         "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 6, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkIndentedLines(objs);
        f.delete();
    }

    /**
     * Same round trip for ObjTest16.txt and ExpTest16.txt, with 3 objects expected from both reads
     * and checkEscapeSequences applied to the re-read objects.
     */
    public void testEscapeSequences() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest16.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is not null", objs);
        assertEquals("Objects returned", 3, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest16.txt");
        // checkEscapeSequences runs on objects parsed from the exporter's text, so it passes only
        // if the exporter writes those values in a form the importer reads back the same way.
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator
                          + "ExpTest16.txt");
        l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                         + "importers" +
                                         java.io.File.separator
                                         + "object" + java.io.File.separator +
                                         "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 3, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkEscapeSequences(objs);
        f.delete();
    }

    /**
     * Same round trip for ObjTest17.txt and ExpTest17.txt, with 5 objects expected from both reads
     * and checkMultipleComponents applied to the re-read objects.
     */
    public void testMultipleComponents() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest17.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is not null", objs);
        assertEquals("Objects returned", 5, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest17.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest17.txt");
          l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                + "importers" +
                                                java.io.File.separator
                                                + "object" + java.io.File.separator +
                                                "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 5, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkMultipleComponents(objs);
        f.delete();
    }

    /**
     * Same round trip for ObjTest18.txt and ExpTest18.txt, where each read must return exactly one
     * object before checkStandardProperty runs.
     */
    public void testStandardProperty() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator + "ObjTest18.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is not null", objs);
        assertEquals("Objects returned", 1, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest18.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest18.txt");
          l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                + "importers" +
                                                java.io.File.separator
                                                + "object" + java.io.File.separator +
                                                "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 1, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        importTester.checkStandardProperty(objs);
        f.delete();
    }

    /**
     * Round-trips ObjTest19.txt through ExpTest19.txt, expecting 2 objects. It then checks the
     * re-read objects itself: after sorting, the compartment Ducks comes first and the property
     * type Special_One second.
     */
    public void testEmptyPropertyValues() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest19.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is null", objs);
        assertEquals("Objects returned", 2, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest19.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                              + "importers" + java.io.File.separator
                              + "object" + java.io.File.separator
                              + "ExpTest19.txt");
        // Unlike the other tests, this re-read is given the same library instance l that the first
        // read used, not a freshly loaded one.
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 2, objs.size());

        //Now we do the test over again, but with the array of objects returned
        //by reading the EXPORTED file.
        Property prop = null;
        String s = null;
        // The sorted order is what makes the casts by position hold. If the order changes, the
        // cast throws ClassCastException before any name assertion runs.
        objs = importTester.sortObjects(objs);
        Compartment cmp = (Compartment)objs.at(0);
        assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
        prop = cmp.getProperty("Category");
        s = prop.getString(vc);
        // Category comes back as the text "<Unset>", not as null or an empty string. In the next
        // test, a formula-valued property reads as null through getString instead.
        assertEquals("Compartment 1 Property: Category", "<Unset>", s);
        prop = cmp.getProperty("Special_One");
        s = prop.getString(vc);
        // The compartment's Special_One reads as 3.15, the same text as the property type default
        // checked below.
        assertEquals("Compartment 1 Property:Special_One", "3.15", s);
        PropertyType ptp = (PropertyType)objs.at(1);
        assertEquals("Property Type 1 Name", "Special_One", ptp.getName());
        s = ptp.getUnitsName();
        assertEquals("PropertyType 1 Units", "slugs", s);
        // The property class is compared by its fully qualified name, so moving or renaming
        // ConstDoubleProperty means changing the expected strings in both of the last two tests.
        Class cl = ptp.getPropertyClass();
        assertEquals("PropertyType 1 DataType",
                     "gov.zenleza.trim.property.ConstDoubleProperty",
                     cl.getName());
        s = ptp.getDefaultAsString();
        assertEquals("PropertyType 1 DefaultValue", "3.15", s);
        // Deletes ExpTest19.txt, and only after all the assertions above have passed.
        f.delete();
    }

    /**
     * Round-trips ObjTest20.txt through ExpTest20.txt, expecting 4 objects. It then checks that
     * property type defaults and compartment values given as formulas keep their formula text and
     * their FormulaProperty class through the export.
     */
    public void testPropertyTypeWithFormulaDefault() throws Exception {
        ObjectImporter objimp = new ObjectImporter();
        ObjectExporter objexp = new ObjectExporter();
        File f = new File(testPath + java.io.File.separator
                          + "importers" + java.io.File.separator
                          + "object" + java.io.File.separator +
                          "ObjTest20.txt");
        Library l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                 + "importers" +
                                                 java.io.File.separator
                                                 + "object" + java.io.File.separator +
                                                 "EmptyLib.trl"));
        Array objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Return Array is null", objs);
        assertEquals("Objects returned", 4, objs.size());

        File exFile = new File(testPath + java.io.File.separator
                               + "importers" + java.io.File.separator
                               + "object" + java.io.File.separator
                               + "ExpTest20.txt");
        objexp.exportObjects(objs, exFile);
        //Now, re-import them just to be sure
        f = new File(testPath + java.io.File.separator
                     + "importers" + java.io.File.separator
                     + "object" + java.io.File.separator
                     + "ExpTest20.txt");
          l = Library.loadLibrary(new File(testPath + java.io.File.separator
                                                + "importers" +
                                                java.io.File.separator
                                                + "object" + java.io.File.separator +
                                                "EmptyLib.trl"));
        objs = objimp.readFile(f, l, errAcc, warnAcc);
        assertNotNull("Second Return Array is null", objs);
        assertEquals("Objects returned second time", 4, objs.size());

        Property prop = null;
        String s = null;
        objs = importTester.sortObjects(objs);
        // The expected positions follow ascending names: Another_One, Ducks, Special_One,
        // Third_One. Each object is cast to the type expected at its index.
        PropertyType ptp = (PropertyType)objs.at(0);
        assertEquals("Property Type 1 Name", "Another_One", ptp.getName());
        s = ptp.getUnitsName();
        assertEquals("PropertyType 1 Units", "ducks/hour", s);
        Class cl = ptp.getPropertyClass();
        assertEquals("PropertyType 1 DataType",
                     "gov.zenleza.trim.property.ConstDoubleProperty",
                     cl.getName());
        // The default is compared as text, so spacing matters: "ln( 15 ) *
        // receivingCompartment.misc ** 2" must come back with exactly the same spaces after export
        // and re-read.
        s = ptp.getDefaultAsString();
        assertEquals("PropertyType 1 DefaultValue",
                     "ln( 15 ) * receivingCompartment.misc ** 2", s);
        Compartment cmp = (Compartment)objs.at(1);
        assertEquals("Compartement 1 Name", "Ducks", cmp.getName());
        prop = cmp.getProperty("Category");
        s = prop.getString(vc);
        assertEquals("Compartment 1 Property:Category", "<Unset>", s);
        prop = cmp.getProperty("Special_One");
        s = prop.getString(vc);
        // For this formula-valued property getString yields null. The formula itself is read
        // through getFormulaText for the next two properties.
        assertEquals("Compartment 1 Property:Special_One", null, s);
        Class c = prop.getClass();
        // Class.toString puts "class " before the name, unlike the getName used above for property
        // type classes, so the expected strings carry that prefix.
        s = c.toString();
        assertEquals("Compartment 1 Property class:Special_One",
                     "class gov.zenleza.trim.property.FormulaProperty", s);
        prop = cmp.getProperty("Another_One");
        // The cast comes before the class assertion, so a property that is not a FormulaProperty
        // fails with ClassCastException instead of the assertion's message.
        s = ( (FormulaProperty) prop).getFormulaText();
        assertEquals("Compartment 1 Property:Another_One", "66", s);
        c = prop.getClass();
        s = c.toString();
        assertEquals("Compartment 1 Property class:Special_One",
                     "class gov.zenleza.trim.property.FormulaProperty", s);
        prop = cmp.getProperty("Third_One");
        s = ( (FormulaProperty) prop).getFormulaText();
        // The formula text "5 / 9 + 32" has to survive the export unchanged, spaces included.
        assertEquals("Compartment 1 Property:Third_One", "5 / 9 + 32", s);
        c = prop.getClass();
        s = c.toString();
        assertEquals("Compartment 1 Property class:Special_One",
                     "class gov.zenleza.trim.property.FormulaProperty", s);
        // Special_One's type is declared with ConstDoubleProperty, yet its default is the formula
        // text "sqrt(64) * 3.15", written without the inner spaces the other defaults carry and
        // compared exactly.
        ptp = (PropertyType)objs.at(2);
        assertEquals("Property Type 2 Name", "Special_One", ptp.getName());
        s = ptp.getUnitsName();
        assertEquals("PropertyType 2 Units", "slugs", s);
        cl = ptp.getPropertyClass();
        assertEquals("PropertyType 2 DataType",
                     "gov.zenleza.trim.property.ConstDoubleProperty",
                     cl.getName());
        s = ptp.getDefaultAsString();
        assertEquals("PropertyType 2 DefaultValue", "sqrt(64) * 3.15", s);
        // Third_One's default "sqrt( receivingCompartment.misc )" refers to another compartment
        // property by name and is kept as text.
        ptp = (PropertyType)objs.at(3);
        assertEquals("Property Type 3 Name", "Third_One", ptp.getName());
        s = ptp.getUnitsName();
        assertEquals("PropertyType 3 Units", "geese/hour", s);
        cl = ptp.getPropertyClass();
        assertEquals("PropertyType 3 DataType",
                     "gov.zenleza.trim.property.ConstDoubleProperty",
                     cl.getName());
        s = ptp.getDefaultAsString();
        assertEquals("PropertyType 3 DefaultValue",
                     "sqrt( receivingCompartment.misc )", s);
        // Deletes ExpTest20.txt once every assertion has passed.
        f.delete();
    }

    /**
     * Builds the suite by method name, in the order the tests run. A test method not listed here
     * does not run when this suite() is used.
     */
    public static junit.framework.Test suite() {
        junit.framework.TestSuite suite = new junit.framework.TestSuite();
        // Each entry is a separate instance, so setUp runs once for every named method.
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testBasicInput"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testAllPropertyTypes"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testDifferentOrder"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testFormulasAndChemicals1"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testFormulasAndChemicals2"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testIndentedLines"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testEscapeSequences"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testMultipleComponents"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testStandardProperty"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testEmptyPropertyValues"));
        suite.addTest(new gov.zenleza.trim.pluggable.ObjectExporterTest(
                "testPropertyTypeWithFormulaDefault"));
        return suite;
    }

}
