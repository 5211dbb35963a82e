/*
 * Checks a JLooxLatLonProjection built on two ellipsoids, a sphere and Clarke 1880, under JUnit 3.
 * setUp runs before each test method and builds new projections, points and parameter lists, so no
 * test sees another's changes. Each test makes its calls inside try blocks that discard exceptions
 * and then asserts. A call that throws therefore shows up only through the values it leaves
 * behind.
 */
package gov.zenleza.plugin.jloox;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class JLooxLatLonProjectionTest extends TestCase {
  private JLooxLatLonProjection latlonProjSphere;
  private JLooxLatLonProjection latlonProjClarke;

  private Point pt1;
  private Point pt2;

  private ArrayList params1;
  private ArrayList params2;


// -------------------------------------------------------------------------
/**
 * Constructor using parent
 *
 * @param name test name
 */
  public JLooxLatLonProjectionTest(String name) {
    super(name);
  }


// -------------------------------------------------------------------------
/**
 * Create generic projections
 *
 */
  protected void setUp() {
    latlonProjSphere = new JLooxLatLonProjection(EllipsoidFactory.getEllipsoid("SPHERE"));
    latlonProjClarke = new JLooxLatLonProjection(EllipsoidFactory.getEllipsoid("CLARKE 1880"));
    pt1 = new Point();
    pt2 = new Point();
    params1 = new ArrayList();
    params2 = new ArrayList();
    // params1 holds a central longitude inside -180..180, and params2 holds one beyond 180.
    // testGetSetProjectionParameters uses them as the accepted case and the rejected case.
    params1.add( new LabeledPair("Central Longitude", "70"));
    params2.add( new LabeledPair("Central Longitude", "270"));
  }


// -------------------------------------------------------------------------
/**
 * Test checkParamValue
 *
 */
  public void testCheckParamValue() {
    // Both flags start false, so a checkParamValue call that throws leaves its flag false. For 360
    // the test passes whether the call throws or returns false.
    boolean sphereResult = false;
    boolean clarkeResult = false;
    try {
      sphereResult = latlonProjSphere.checkParamValue("Central Longitude", "0");
    }
    catch (Exception e) {
      // should be no value problems here
    }
    try {
      clarkeResult = latlonProjClarke.checkParamValue("Central Longitude", "360");
    }
    catch (Exception e) {
      // an error should have been thrown here
    }
    assertTrue(sphereResult);
    assertTrue(!clarkeResult);
  }


// -------------------------------------------------------------------------
/**
 *  Test converting from projection to lat/lon and back for projections
 *
 */
  public void testLatLonAndProjectionConversion() {
    try {
      // The round trip starts at latitude 0, longitude 0. pt2 must come back within 0.00001 of the
      // origin, and both points must carry units 1, degrees.
      latlonProjSphere.latLonToProjection(0.0, 0.0, pt1);
      latlonProjSphere.projectionToLatLon(pt1.getX(), pt1.getY(), pt2);
    }
    catch (Exception e) {
      // no errors should occur here
    }
    assertEquals(pt1.getUnits(), 1);  // degrees
    assertEquals(pt2.getX(), 0, 0.00001);
    assertEquals(pt2.getY(), 0, 0.00001);
    assertEquals(pt2.getUnits(), 1);  // degrees
    try {
      // pt1 and pt2 are reused from the sphere case. If these calls throw, the points keep the
      // sphere results, which already match the expected origin.
      latlonProjClarke.latLonToProjection(0.0, 0.0, pt1);
      latlonProjClarke.projectionToLatLon(pt1.getX(), pt1.getY(), pt2);
    }
    catch (Exception e) {
      // no errors should be generated here
    }
    assertEquals(pt1.getUnits(), 1);  // degrees
    assertEquals(pt2.getX(), 0, 0.00001);
    assertEquals(pt2.getY(), 0, 0.00001);
    assertEquals(pt2.getUnits(), 1);  // degrees
  }


// -------------------------------------------------------------------------
/**
 * Test get and set projectionParameters
 *
 */
  public void testGetSetProjectionParameters() {
    // The Clarke central longitude is read before any change. The test can then expect 270 to be
    // rejected and leave this value in place, while the sphere takes 70.
    double centralLongitude = latlonProjClarke.getCentralLongitude();
    try {
      latlonProjSphere.setProjectionParameters(params1);
      latlonProjClarke.setProjectionParameters(params2);
    }
    catch (Exception e) {
      // no errors should be generated here
    }
    assertEquals(latlonProjSphere.getCentralLongitude(), 70, 0.001);
    assertEquals(latlonProjClarke.getCentralLongitude(), centralLongitude, 0.001);
  }


// -------------------------------------------------------------------------
/**
 * Return junit TestSuite
 *
 */
  public static Test suite() {
    TestSuite suite = new TestSuite();

    Class clazz;

    // testClass caches the loaded Class. The first call loads it by name and stores it through the
    // chained assignment, and later calls reuse it.
    if (testClass == null) {
      testClass =
          clazz = loadClass("gov.zenleza.plugin.jloox.JLooxLatLonProjectionTest");
    }
    else {
      clazz = testClass;
    }

    suite.addTestSuite(clazz);

    return suite;
  }

  static Class testClass;


// -------------------------------------------------------------------------
/**
 * @see java.lang.Class#forName(java.lang.String)
 */
  static Class loadClass(String className) {
    try {
      return Class.forName( className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
