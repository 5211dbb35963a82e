package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactoryTest;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.LambertConformalProjectionTest;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.LatLonProjectionTest;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactoryTest;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.UTMProjectionTest;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * GridTest.java
 * 
 * A class created to define a set of tests to be run on the grid packages
 * as a single entity.  Running this class runs the tests of several classes
 * collected in the suite method.
 * 
 */

public class GridTest extends TestCase {
    /** Constructor
     * 
     * Creates this class as a TestCase through inheritance
     */
    public GridTest(String s) {
        super(s);
    }
    
    /** Suite
     * 
     * Prepares a test suite for the main classes under test.
     */
    public static Test suite() {
        // Gathers each listed class's static suite() into one run. A new grid or map projection
        // test class must be added here to run with the package.
        TestSuite suite = new TestSuite();
        suite.addTest(BoundingBoxTest.suite());
        suite.addTest(PointTest.suite());
        suite.addTest(RegularGridTest.suite());
        suite.addTest(EllipsoidFactoryTest.suite());
        suite.addTest(LambertConformalProjectionTest.suite());
        suite.addTest(LatLonProjectionTest.suite());
        suite.addTest(MapProjectionFactoryTest.suite());
        suite.addTest(UTMProjectionTest.suite());
        return suite;
    }
}
