/*
 * Checks that EllipsoidFactory returns each of its ten named ellipsoids with the expected
 * semi-major axis and inverse flattening, each to within 0.001. The expected numbers equal the
 * table the factory builds itself when the JLoox filler class is not found. With JLoox on the
 * classpath the map is filled from there instead, and its values must then match these.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** Basic unit tests for EllipsoidFactory */
public class EllipsoidFactoryTest extends TestCase {

  /**
   * JUnit 3 passes the name of the test method to run.
   */
  public EllipsoidFactoryTest(String testName) {
    super(testName);
  }

  /**
   * Empty because the factory keeps its map in static state, filled once by its static
   * initializer, so nothing needs building per test.
   */
  protected void setUp() {
  }

  /**
   * Test ellipsoidFactory's retrieval of ellipsoids.
   */
  public void testGetEllipsoid() {
    // getEllipsoid upper-cases the key before lookup, and an unknown name throws
    // IllegalArgumentException rather than returning null.
    Ellipsoid e = EllipsoidFactory.getEllipsoid(Ellipsoid.SPHERE);
    assertEquals(e.getRadius(), 6366707.019494, 0.001);
    assertEquals(e.getInverseFlattening(), 1000000, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.CLARKE_1880);
    assertEquals(e.getRadius(), 6378249.145, 0.001);
    assertEquals(e.getInverseFlattening(), 293.4663, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.GRS_1967);
    assertEquals(e.getRadius(), 6378160, 0.001);
    assertEquals(e.getInverseFlattening(), 298.247167, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.GRS_1980);
    assertEquals(e.getRadius(), 6378137, 0.001);
    assertEquals(e.getInverseFlattening(), 298.257222101, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.INTL_1909);
    assertEquals(e.getRadius(), 6378388, 0.001);
    assertEquals(e.getInverseFlattening(), 297.0, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.SGS_1985);
    assertEquals(e.getRadius(), 6378136, 0.001);
    assertEquals(e.getInverseFlattening(), 298.257, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.WGS_1960);
    assertEquals(e.getRadius(), 6378165, 0.001);
    assertEquals(e.getInverseFlattening(), 298.3, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.WGS_1966);
    assertEquals(e.getRadius(), 6378145, 0.001);
    assertEquals(e.getInverseFlattening(), 298.25, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.WGS_1972);
    assertEquals(e.getRadius(), 6378135, 0.001);
    assertEquals(e.getInverseFlattening(), 298.26, 0.001);
    e = EllipsoidFactory.getEllipsoid(Ellipsoid.WGS_1984);
    assertEquals(e.getRadius(), 6378137, 0.001);
    assertEquals(e.getInverseFlattening(), 298.257223563, 0.001);
  }

  /**
   * addTestSuite collects every public test method of this class.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    suite.addTestSuite(EllipsoidFactoryTest.class);
    return suite;
  }

}
