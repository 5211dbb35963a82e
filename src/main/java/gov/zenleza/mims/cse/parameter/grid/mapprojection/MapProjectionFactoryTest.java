/*
 * JUnit 3 test that builds a lat-lon projection on the SPHERE ellipsoid and applies a one-entry
 * Central Longitude list, expecting no exception. It then requests an unknown family and expects
 * an exception. setUp rebuilds the list before each test method.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class MapProjectionFactoryTest extends TestCase {
    ArrayList params;
    /**
     * Constructs a test case with the given name.
     */
    public MapProjectionFactoryTest(String name) {
        super(name);
    }

    /**
     * Sets up the fixture.
     */
    protected void setUp() {
        params = new ArrayList();
        params.add(new LabeledPair("Central Longitude", "-90.0"));
    }

    public void testMapProjection() {
        MapProjection proj = null;
        Ellipsoid sphere = EllipsoidFactory.getEllipsoid("SPHERE");
        try {
            proj = MapProjectionFactory.createNewMapProjection(
                   "Latitude-Longitude", sphere);
            proj.setProjectionParameters(params);
        } catch (Exception e) {
            fail();
        }

        // fail() throws AssertionFailedError, an Error rather than an Exception, so the empty
        // catch does not swallow it. Reaching fail() means the unknown family was accepted.
        try {
            proj = MapProjectionFactory.createNewMapProjection("MYPROJ",
                sphere);
            proj.setProjectionParameters(params);
            fail();
        }
        catch (Exception e) {}
    }

    /**
     * Returns the suite of tests in this class.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTestSuite(testClass == null
                                     ? (testClass = classForName("gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactoryTest"))
                                     : testClass
                           );

        return suite;
    }

    /**
     * Filled on the first suite() call and reused afterward.
     */
    static Class testClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrown as an unchecked error so suite() needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
