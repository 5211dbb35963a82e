/*
 * Checks the text object file format: what ObjectExporter writes, ObjectImporter reads back
 * unchanged, and faulty input yields the expected errors, warnings or parse exception. read()
 * writes the given text to a temporary file and imports it into a throwaway library, reporting
 * into the test's two accumulators. describe() turns an object into text that can be compared. The
 * last test compiles an Importer subclass at run time and checks that Pluggable.scanDirectory
 * loads it.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;

import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.property.DateTimeValue;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.UnevenlySteppedProperty;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.MessageAccumulator;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

/**
 * Library Import and Export of object files: ObjectExporter writes what ObjectParser reads, and
 * the rules of the file end in the errors and warnings ObjectImporter shows.
 */
public class PluggableObjectFileTest extends TestCase {

    private File file;
    /**
     * Errors and warnings reported during read() collect here in order; tests check their count
     * and each summary by index.
     */
    private MessageAccumulator errAcc = new MessageAccumulator(2);
    private MessageAccumulator warnAcc = new MessageAccumulator(1);

    protected void setUp() throws Exception {
        file = File.createTempFile("objects", ".txt");
    }

    protected void tearDown() {
        file.delete();
    }

    /**
     * Overwrites the temporary file with text and imports it; the result is null when the import
     * has errors, as testErrorsStopTheImport shows.
     */
    private Array read(String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
        return new ObjectImporter().readFile(file, new Library("target"), errAcc, warnAcc);
    }

    /** Everything an object file holds about an object, as text. */
    private static String describe(GUIObservable o) throws Exception {
        // The header holds class name, name and description in brackets; property types add class,
        // units, default, minimum and maximum.
        StringBuffer sb = new StringBuffer(o.getClass().getName() + " " + o.getName() + " [" + o.getDescription() + "]");
        if (o instanceof PropertyType) {
            PropertyType pt = (PropertyType) o;
            sb.append(pt.getPropertyClass() + " " + pt.getUnitsName() + " " + pt.getDefaultAsString() + " "
                    + pt.getMinimumAsString() + " " + pt.getMaximumAsString());
        }
        if (o instanceof PropertiedObject) {
            Property[] props = ((PropertiedObject) o).getMatchingProperties(0);
            for (int i = 0; i < props.length; i++) {
                Property p = props[i];
                sb.append("\n " + p.getClass().getName() + " " + p.getName() + " {" + p.getQualifier() + "} ["
                        + p.getDescription() + "] ");
                // A formula is shown by its text, a stepped series by every date, time and value,
                // and any other property by its value as a string at the current time.
                if (p instanceof FormulaProperty) {
                    sb.append(((FormulaProperty) p).getFormulaText());
                } else if (p instanceof UnevenlySteppedProperty) {
                    Array data = ((UnevenlySteppedProperty) p).getData();
                    for (int d = 0; d < data.size(); d++) {
                        DateTimeValue dtv = (DateTimeValue) data.at(d);
                        sb.append(dtv.getDateString() + " " + dtv.getTimeString() + " " + dtv.getValueString() + ";");
                    }
                } else {
                    sb.append(p.getString(new ValueContext(new Date())));
                }
            }
        }
        if (o instanceof CompositeCompartment)
            sb.append("\n components " + ((CompositeCompartment) o).getCompartments());
        return sb.toString();
    }

    public void testExportedObjectsImportBackEqual() throws Exception {
        Library first = new Library("first");
        // The fixture is a resource beside this class, holding seven objects.
        File fixture = new File(getClass().getResource("PluggableObjects.txt").getFile());
        new ObjectImporter().importFile(fixture, first).execute();
        GUIObservable[] objects = first.getObjects(GUIObservable.class.getName());
        assertEquals(7, objects.length);

        // The whole first library is exported and imported into a second one; objects are compared
        // by index, so both libraries must list them in the same order.
        new ObjectExporter().exportObjects(new Array(1, first), file);
        Library second = new Library("second");
        new ObjectImporter().importFile(file, second).execute();
        GUIObservable[] again = second.getObjects(GUIObservable.class.getName());
        assertEquals(objects.length, again.length);
        for (int i = 0; i < objects.length; i++)
            assertEquals(describe(objects[i]), describe(again[i]));

        // The fourth object is the Ducks compartment. The checks cover a description wrapped over
        // two lines coming back joined, a dated step, a backslash written as \\ in Java kept as
        // one character, and a multi-line description keeping the platform line separator.
        String ducks = describe(again[3]);
        assertTrue(ducks, ducks.indexOf("Feather_Weight {Nitrate} [A long description that is wrapped over two lines.] 6 * 23 / 2") > 0);
        assertTrue(ducks, ducks.indexOf("11/05/2000 13:00:00 100.0;") > 0);
        assertTrue(ducks, ducks.indexOf("Ducks [glass bottle with 45\\70 stopper.]") > 0);
        assertTrue(ducks, ducks.indexOf("A" + System.getProperty("line.separator") + "bunch of lines and a back\\slash.") > 0);
    }

    public void testBlankLineOfADescriptionComesBack() throws Exception {
        Library lib = new Library("first");
        Compartment ducks = new Compartment("Ducks");
        String nl = System.getProperty("line.separator");
        // Two separators in a row leave an empty middle line, which must survive export and
        // import.
        ducks.setDescriptionCmd("one" + nl + nl + "three");
        lib.addCmd(new Object[] { ducks }, Boolean.FALSE);
        new ObjectExporter().exportObjects(new Array(1, lib), file);
        Array objects = new ObjectImporter().readFile(file, new Library("second"), errAcc, warnAcc);
        assertEquals("one" + nl + nl + "three", ((GUIObservable) objects.at(0)).getDescription());
    }

    public void testErrorsStopTheImport() throws Exception {
        // Each entry is faulty in a different way; no objects come back, and the six error
        // summaries must arrive in the order listed.
        Array objects = read("Version: 1\n"
                + "Ptype: Kd\n   DataType: FloatingPoint\n   Units: L/kg\n"
                + "Ptype: KD\n   DataType: Integer\n   Units: none\n"
                + "Chemical: Hg\n   Property: molecularWeight\n      Value: {Hg} 200\n"
                + "Compartment: Ducks\n   Property: Kd\n      Value: 1\n      Value: 2\n"
                + "   Property: Nothing\n      Value: 1\n"
                + "   Property: isBiotic\n      Form: Formula\n      Value: 2 *\n"
                + "Compartment: ducks\n"
                + "CompCompartment: Flock\n   Component: Ducks\n");
        assertNull(objects);
        String[] expected = { "Invalid Chemical Specifier", "Multiple Property Values", "Invalid Property Type",
                "Invalid Property Value", "Ambiguous Compartment", "Duplicate Property Type" };
        assertEquals(expected.length, errAcc.getMessageCt());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], errAcc.getSummary(i));
    }

    public void testWarningsKeepTheObjects() throws Exception {
        // Warnings alone do not stop the import: two objects come back, and the three warnings
        // must arrive in the order listed.
        Array objects = read("Ptype: emissionRate\n   DataType: FloatingPoint\n   Units: kg/day\n"
                + "Compartment: Ducks\n   Property: emissionRate\n      Value: 500\n"
                + "CompCompartment: Flock\n   Component: Geese\n");
        assertNotNull(objects);
        assertEquals(2, objects.size());
        String[] expected = { "Unallowable Property Type", "Property Overridden", "Compartment Not Found" };
        assertEquals(expected.length, warnAcc.getMessageCt());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], warnAcc.getSummary(i));
        // The value written as 500 reads back as "500.0".
        assertEquals("500.0", ((PropertiedObject) objects.at(0)).getProperty("emissionRate").getString(null));
    }

    public void testLineThatIsNoEntryIsASyntaxError() throws Exception {
        try {
            // The third line of the text has no entry name, so parsing fails with a message that
            // names that line.
            read("Compartment: Ducks\n   Property: isBiotic\n   true\n");
            fail();
        } catch (ParseException exc) {
            assertTrue(exc.getMessage(), exc.getMessage().indexOf("line 3") > 0);
        }
    }

    /**
     * An importer class compiled into an importers folder is found by Pluggable.scanDirectory on
     * this JVM and on one whose version has no dot.
     */
    public void testImporterClassInAFolderIsLoaded() throws Exception {
        // A temporary file gives a unique name, which is then replaced by a directory.
        File dir = File.createTempFile("importers", "");
        dir.delete();
        dir.mkdir();
        File source = new File(dir, "DemoImporter.java");
        FileWriter w = new FileWriter(source);
        w.write("import gov.zenleza.trim.command.Command; import gov.zenleza.trim.component.*; import java.io.File;\n"
                + "public class DemoImporter extends gov.zenleza.trim.pluggable.Importer {\n"
                + " public DemoImporter() { super(\"Demo\"); }\n"
                + " public javax.swing.filechooser.FileFilter getFileFilter() { return null; }\n"
                + " public boolean appliesToScenario() { return false; }\n"
                + " public boolean appliesToLibrary() { return true; }\n"
                + " public Command importFile(File f, Scenario s) { return null; }\n"
                + " public Command importFile(File f, Library l) { return null; }\n}\n");
        w.close();
        String version = System.getProperty("java.version");
        try {
            // The system compiler builds the class into dir with this test's class path; the
            // source is then deleted so only the compiled class remains.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, new String[] { "-cp",
                    System.getProperty("java.class.path"), "-d", dir.getPath(), source.getPath() }));
            source.delete();
            // Scans twice, once with the real java.version and once with "21", which has no dot;
            // each time exactly one importer, named Demo through its constructor, must be found.
            String[] versions = { version, "21" };
            for (int i = 0; i < versions.length; i++) {
                System.setProperty("java.version", versions[i]);
                Array found = Pluggable.scanDirectory(dir, Importer.class);
                assertEquals(versions[i], 1, found.size());
                assertEquals("Demo", found.at(0).toString());
            }
        } finally {
            // java.version is restored and dir is emptied whatever happens.
            System.setProperty("java.version", version);
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
                files[i].delete();
            dir.delete();
        }
    }
}
