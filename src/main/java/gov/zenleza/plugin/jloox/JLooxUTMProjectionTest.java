/*
 * Checks a Universal Transverse Mercator projection obtained from MapProjectionFactory by family
 * name, once on a sphere and once on Clarke 1880, through the UTMProjection interface under JUnit
 * 3. setUp rebuilds both projections, the points and the zone parameter lists before every test.
 * The tests cover zone validation, a lat/lon round trip within 0.01 degrees, and setting the zone
 * from a parameter list. Exceptions inside the try blocks are swallowed, so failures surface only
 * through the assertions that follow.
 */
package gov.zenleza.plugin.jloox;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.UTMProjection;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class JLooxUTMProjectionTest extends TestCase{
  private UTMProjection utmProjSphere;
  private UTMProjection utmProjClarke;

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
  public JLooxUTMProjectionTest(String name) {
    super(name);
  }


// -------------------------------------------------------------------------
/**
 * Create generic projections
 *
 */
  protected void setUp() {
    // The factory result is cast to UTMProjection. If the factory returns another type for this
    // family name, setUp throws ClassCastException.
    utmProjSphere = (UTMProjection) MapProjectionFactory.createNewMapProjection("Universal Transverse Mercator", EllipsoidFactory.getEllipsoid("SPHERE"));;   // based on a sphere
    utmProjClarke = (UTMProjection) MapProjectionFactory.createNewMapProjection("Universal Transverse Mercator", EllipsoidFactory.getEllipsoid("CLARKE 1880"));;  // based on clarke 1880
    pt1 = new Point();
    pt2 = new Point();
    params1 = new ArrayList();
    params2 = new ArrayList();
    params1.add( new LabeledPair( "UTM Zone", "11"));
    // "11" is a valid zone. "5.5" is not an integer, so JLooxUTMProjection.setProjectionParameters
    // rejects it: Integer.parseInt fails and the method throws IllegalArgumentException.
    params2.add( new LabeledPair( "UTM Zone", "5.5"));
  }


// -------------------------------------------------------------------------
/**
 * Test checkParamValue
 *
 */
  public void testCheckParamValue() {
    // Each flag stays false unless its call returns normally. JLooxUTMProjection.checkParamValue
    // throws instead of returning false. So "80" (above 60) and "5.5" (parseInt fails) leave their
    // flags false, while "56" returns true.
    boolean sphereResult = false;
    boolean clarkeResult = false;
    boolean clarkeFractionalResult = false;
    try {
      sphereResult = utmProjSphere.checkParamValue( "UTM Zone", "56");
    }
    catch (Exception e) {
      // should be no value problems here
    }
    try {
      clarkeResult = utmProjClarke.checkParamValue( "UTM Zone", "80");
    }
    catch (Exception e) {
      // an error should have been thrown here
    }
    try {
      clarkeFractionalResult = utmProjClarke.checkParamValue( "UTM Zone", "5.5");
    }
    catch (Exception e) {
      // an error should have been thrown here too
    }
    assertTrue( sphereResult);
    assertTrue( !clarkeResult);
    assertTrue( !clarkeFractionalResult);
  }


// -------------------------------------------------------------------------
/**
 *  Test converting from projection to lat/lon and back for projections
 *
 */
  public void testLatLonAndProjectionConversion() {
    // With JLooxUTMProjection, latLonToProjection sets pt1's units to 0, meters, and passes
    // radians to the library. projectionToLatLon converts back to degrees with units 1, so pt2
    // should return within 0.01 of -107.91, 24.4.
    utmProjSphere.setZone(17);
    try {
      utmProjSphere.latLonToProjection( 24.4, -107.91, pt1);
      utmProjSphere.projectionToLatLon( pt1.getX(), pt1.getY(), pt2);
    }
    catch (Exception e) {
      e.printStackTrace();
      // no errors should occur here
    }
    assertEquals( pt1.getUnits(), 0);  // meters
    assertEquals( pt2.getX(), -107.91, 0.01);
    assertEquals( pt2.getY(), 24.4, 0.01);
    assertEquals( pt2.getUnits(), 1);  // degrees
    // If the Clarke calls throw, pt2 keeps the sphere result near -107.91, 24.4. That lies far
    // outside 0.01 of -91.26, 35.02, so the assertions below fail.
    utmProjClarke.setZone(16);
    try {
      utmProjClarke.latLonToProjection( 35.02, -91.26, pt1);
      utmProjClarke.projectionToLatLon( pt1.getX(), pt1.getY(), pt2);
    }
    catch (Exception e) {
      // no errors should be generated
    }
    assertEquals( pt1.getUnits(), 0);  // meters
    assertEquals( pt2.getX(), -91.26, 0.01);
    assertEquals( pt2.getY(), 35.02, 0.01);
    assertEquals( pt2.getUnits(), 1);  // degrees
  }


// -------------------------------------------------------------------------
/**
 * Test get and set projectionParameters
 *
 */
  public void testGetSetProjectionParameters() {
    // The Clarke zone is read first. The test can then check that the rejected "5.5" list leaves
    // it unchanged, while the sphere, set before the throwing call, moves to zone 11.
    int zone = utmProjClarke.getZone();
    try {
      utmProjSphere.setProjectionParameters( params1);
      utmProjClarke.setProjectionParameters( params2);
    }
    catch (Exception e) {
      // no exceptions should occur here
    }
    assertEquals( utmProjSphere.getZone(), 11);
    assertEquals( utmProjClarke.getZone(), zone);  // so illegal param is not set
  }


// -------------------------------------------------------------------------
/**
 * Return junit TestSuite
 *
 */
  public static Test suite() {
    TestSuite suite = new TestSuite();

    Class clazz;

    // The first call loads the class by name and stores it in testClass; later calls reuse the
    // cached Class.
    if (testClass == null) {
      testClass =
              clazz = loadClass("gov.zenleza.plugin.jloox.JLooxUTMProjectionTest");
    } else {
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
      // ClassNotFoundException is checked, so it is rethrown as the unchecked
      // NoClassDefFoundError, keeping only the message.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
