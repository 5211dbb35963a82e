/*
 * Tests SimpleLatLonProjection on the sphere and Clarke 1880 ellipsoids. It covers longitude
 * checking, a round trip from latitude/longitude to projection and back, and setting the central
 * longitude from a parameter list.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LatLonProjectionTest extends TestCase {
  private SimpleLatLonProjection latlonProjSphere;
  private SimpleLatLonProjection latlonProjClarke;
  private Point pt1;
  private Point pt2;
  private ArrayList params1;
  private ArrayList params2;

  public LatLonProjectionTest(String testName) {
    super(testName);
  }

  protected void setUp() {
    latlonProjSphere = new SimpleLatLonProjection(EllipsoidFactory
        .getEllipsoid(Ellipsoid.SPHERE));
    latlonProjClarke = new SimpleLatLonProjection(EllipsoidFactory
        .getEllipsoid(Ellipsoid.CLARKE_1880));
    pt1 = new Point();
    pt2 = new Point();
    params1 = new ArrayList();
    params2 = new ArrayList();
    params1.add(new LabeledPair(MapProjection.CENTRAL_LONGITUDE, "70"));
    params2.add(new LabeledPair(MapProjection.CENTRAL_LONGITUDE, "270"));
  }

  /**
   * A thrown exception leaves a flag false. So 360 counts as rejected whether it returns false or
   * throws, while 0 must return true.
   */
  public void testCheckParamValue() {
    boolean sphereGood = false;
    boolean clarkeBad = false;
    try {
      sphereGood = latlonProjSphere.checkParamValue(
          MapProjection.CENTRAL_LONGITUDE, "0");
    } catch (Exception e) {
    }
    try {
      clarkeBad = latlonProjClarke.checkParamValue(
          MapProjection.CENTRAL_LONGITUDE, "360");
    } catch (Exception e) {
    }
    assertTrue(sphereGood);
    assertTrue(!clarkeBad);
  }

  /**
   * Projects the origin and converts it back, expecting (0, 0) within 0.00001 and units of 1 on
   * both points. Exceptions are swallowed, so a failure shows up only as a wrong value in the
   * asserts.
   */
  public void testLatLonAndProjectionConversion() {
    try {
      latlonProjSphere.latLonToProjection(0, 0, pt1);
      latlonProjSphere.projectionToLatLon(pt1.getX(), pt1.getY(), pt2);
    } catch (Exception e) {
    }
    assertEquals(pt1.getUnits(), 1);
    assertEquals(pt2.getX(), 0, 0.00001);
    assertEquals(pt2.getY(), 0, 0.00001);
    assertEquals(pt2.getUnits(), 1);

    // pt1 and pt2 are reused, so the Clarke conversions overwrite the sphere results before the
    // same checks repeat.
    try {
      latlonProjClarke.latLonToProjection(0, 0, pt1);
      latlonProjClarke.projectionToLatLon(pt1.getX(), pt1.getY(), pt2);
    } catch (Exception e) {
    }
    assertEquals(pt1.getUnits(), 1);
    assertEquals(pt2.getX(), 0, 0.00001);
    assertEquals(pt2.getY(), 0, 0.00001);
    assertEquals(pt2.getUnits(), 1);
  }

  /**
   * Unlike the other tests, an exception here fails the test directly, so a central longitude of
   * 70 must be accepted.
   */
  public void testGetSetProjectionParameters() {
    try {
      latlonProjSphere.setProjectionParameters(params1);
    } catch (Exception e) {
      assertTrue(false);
    }
    assertEquals(latlonProjSphere.getCentralLongitude(), 70, 1.0e-3);
  }

  /**
   * addTestSuite collects every public test method of this class.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    suite.addTestSuite(LatLonProjectionTest.class);
    return suite;
  }
}
