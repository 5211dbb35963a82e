/*
 * Saves a library with one object of each kind to a temporary .trl file, loads it back and checks
 * each object's values. It also checks that a removal is undone by its reverse command and checks
 * the lookup of standard property types. setUp picks a unique file name that does not exist yet,
 * so saveAsCmd creates the file; tearDown removes the file and the name with "~" appended.
 */
package gov.zenleza.trim.component;

import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.property.FormulaProperty;
import gov.zenleza.trim.property.NumericProperty;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.GUIObservable;

import java.io.File;
import java.util.Date;

import junit.framework.TestCase;

/**
 * A library (.trl) keeps its chemicals, compartments, algorithms and property
 * types through a save and a load, hands them out by class, and knows the
 * standard property types.
 */
public class TrimLibraryTest extends TestCase {

    private File file;

    protected void setUp() throws Exception {
        file = File.createTempFile("trimlib", ".trl");
        // Only the unique name is kept; the file is deleted so that the save starts from nothing.
        file.delete();
    }

    protected void tearDown() {
        file.delete();
        new File(file.getPath() + "~").delete();
    }

    /**
     * Properties are replaced by a clone carrying the new value, the same way the component
     * classes set them.
     */
    static void set(PropertiedObject o, String name, String value) throws Exception {
        o.setProperty(o.getProperty(name).cloneAndSetValue(value));
    }

    public void testLibrarySavedAndLoadedBackEqual() throws Exception {
        Library lib = new Library("Mercury library");
        Chemical hg = new Chemical("Hg");
        set(hg, "category", "metal | Mercury");
        set(hg, Chemical.MOLECULAR_WEIGHT, "200.59");
        Compartment air = new Compartment("Air");
        set(air, "category", "Abiotic | Air");
        CompositeCompartment birds = new CompositeCompartment("Birds");
        Algorithm alg = new Algorithm("diffusion");
        set(alg, "sendingCompartmentCategory", "Abiotic | Air");
        set(alg, "receivingCompartmentCategory", "Abiotic | Soil");
        // The transfer factor becomes the formula "0.1 * 2", so after the load it must still
        // evaluate to 0.2.
        alg.setProperty(new FormulaProperty(alg, (NumericProperty) alg.getProperty("transferFactor"), "0.1 * 2"));
        PropertyType kd = new PropertyType("Kd", "partition coefficient", "Double", "5", "L/kg", "", "0");
        lib.addCmd(new Object[] {hg, air, birds, alg, kd}, Boolean.FALSE);
        lib.saveAsCmd(file);
        // The saved library is closed before loading, so the load must read the file rather than
        // return this instance.
        lib.close();

        Library loaded = Library.loadLibrary(file);
        assertNotSame(lib, loaded);
        // A second load of a file that is still open returns the same instance; loaded.close() at
        // the end releases it.
        assertSame("an open library is shared", loaded, Library.loadLibrary(file));
        // A loaded library takes its file's name, not the name it was saved under.
        assertEquals(file.getName(), loaded.getName());
        GUIObservable[] chems = loaded.getObjects(Chemical.class.getName());
        assertEquals(1, chems.length);
        Chemical hg2 = (Chemical) chems[0];
        assertEquals("Hg", hg2.getName());
        assertEquals(200.59, hg2.getDoubleProperty(Chemical.MOLECULAR_WEIGHT, null), 0.0);
        assertEquals("metal | Mercury", hg2.getCategoryProperty("category", null).toString());
        // a composite compartment is also a compartment
        assertEquals(2, loaded.getObjects(Compartment.class.getName()).length);
        assertEquals(1, loaded.getObjects(CompositeCompartment.class.getName()).length);
        Algorithm alg2 = (Algorithm) loaded.getObjects(Algorithm.class.getName())[0];
        assertEquals("Abiotic | Soil", alg2.getCategoryProperty("receivingCompartmentCategory", null).toString());
        // The formula is evaluated in a context dated now, giving 0.1 * 2 = 0.2, with a tolerance
        // for floating-point error.
        assertEquals(0.2, alg2.getDoubleProperty("transferFactor", new ValueContext(new Date())), 1e-12);
        PropertyType kd2 = (PropertyType) loaded.getObjects(PropertyType.class.getName())[0];
        assertEquals("L/kg", kd2.getUnitsName());
        assertEquals("5", kd2.getDefaultValue());
        loaded.close();
    }

    public void testRemoveIsUndoneByItsInverse() throws Exception {
        Library lib = new Library("lib");
        Chemical hg = new Chemical("Hg");
        lib.addCmd(new Object[] {hg}, Boolean.FALSE);
        CommandResult removed = lib.removeCmd(new Object[] {hg});
        assertFalse(lib.contains(hg));
        // The result of removeCmd carries the reverse command; running it puts the chemical back.
        removed.getReverse().execute();
        assertTrue(lib.contains(hg));
        lib.close();
    }

    public void testStandardPropertyTypes() throws Exception {
        // The qualifier passed in ("Hg") is kept on the returned property, whose units come from
        // the standard type, and it starts with no value set.
        Property p = Library.getStandardProperty("initialConcentration_g_per_m3", "Hg");
        assertEquals("Hg", p.getQualifier());
        assertEquals("g/m3", p.getUnitsName());
        assertFalse(p.isSet());
        // The standard significantDigits defaults to 8.
        assertEquals(8, Library.getStandardProperty("significantDigits", "").getInt(null));
        assertTrue(Library.isStandardPropertyName("EMISSIONRATE"));
        // totalMass is not allowed as a new property type name, while a name like Kd is.
        assertFalse(Library.isAllowablePropertyTypeName("totalMass"));
        assertTrue(Library.isAllowablePropertyTypeName("Kd"));
        try {
            Library.getStandardPropertyType("noSuchProperty");
            fail("unknown standard property type");
        } catch (IllegalArgumentException expected) {
        }
    }
}
