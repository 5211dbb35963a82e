/*
 * Tests SimpleLambertConformalProjection on the sphere and Clarke 1880 ellipsoids. It checks
 * single parameter values through checkParamValue and bulk setting through
 * setProjectionParameters. setUp rebuilds both projections and two parameter lists before each
 * test. The first list holds values the test expects to be accepted. The second holds an
 * out-of-range central latitude, and the test expects that list to be rejected as a whole.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LambertConformalProjectionTest extends TestCase {
  private LambertConformalProjection lamProjSphere;
  private LambertConformalProjection lamProjClarke;
  private Point pt1;
  private Point pt2;
  private ArrayList params1;
  private ArrayList params2;

  public LambertConformalProjectionTest(String testName) {
    super(testName);
  }

  /**
   * Runs before each test, so changes one test makes to the projections or lists never reach
   * another.
   */
  protected void setUp() {
    lamProjSphere = new SimpleLambertConformalProjection(EllipsoidFactory
        .getEllipsoid(Ellipsoid.SPHERE));
    lamProjClarke = new SimpleLambertConformalProjection(EllipsoidFactory
        .getEllipsoid(Ellipsoid.CLARKE_1880));
    pt1 = new Point();
    pt2 = new Point();
    params1 = new ArrayList();
    params2 = new ArrayList();
    params1.add(new LabeledPair(MapProjection.CENTRAL_LONGITUDE, "70"));
    params1.add(new LabeledPair(MapProjection.CENTRAL_LATITUDE, "50"));
    params1
        .add(new LabeledPair(MapProjection.SECANT_LATITUDE_NORTH, "50"));
    params1.add(new LabeledPair(MapProjection.SECANT_LATITUDE_SOUTH, "-50"));
    // Central latitude 150 is beyond 90 degrees. With it in the list,
    // testGetSetProjectionParameters expects the Clarke projection to stay unchanged, and that
    // includes not taking longitude 170.
    params2.add(new LabeledPair(MapProjection.CENTRAL_LONGITUDE, "170"));
    params2.add(new LabeledPair(MapProjection.CENTRAL_LATITUDE, "150"));
    params2
        .add(new LabeledPair(MapProjection.SECANT_LATITUDE_NORTH, "80"));
    params2.add(new LabeledPair(MapProjection.SECANT_LATITUDE_SOUTH, "-50"));
  }

  /**
   * Each flag starts false and any exception is swallowed. So a value counts as rejected whether
   * checkParamValue returns false or throws, while an accepted value must return true.
   */
  public void testCheckParamValue() {
    boolean valid1 = false;
    boolean invalid1 = false;
    boolean invalid2 = false;
    boolean invalid3 = false;
    boolean valid2 = false;
    boolean valid3 = false;
    try {
      valid1 = lamProjSphere.checkParamValue(MapProjection.CENTRAL_LONGITUDE,
          "0");
    } catch (Exception e) {
    }
    // Longitude 360 is expected to be rejected while 0 is accepted, so the expected longitude
    // range stops short of 360.
    try {
      invalid1 = lamProjClarke.checkParamValue(MapProjection.CENTRAL_LONGITUDE,
          "360");
    } catch (Exception e) {
    }
    try {
      valid2 = lamProjClarke.checkParamValue(MapProjection.CENTRAL_LATITUDE,
          "0");
    } catch (Exception e) {
    }
    try {
      invalid2 = lamProjSphere.checkParamValue(MapProjection.CENTRAL_LATITUDE,
          "100");
    } catch (Exception e) {
    }
    try {
      invalid3 = lamProjSphere.checkParamValue(
          MapProjection.SECANT_LATITUDE_NORTH, "-100");
    } catch (Exception e) {
    }
    // -90 is expected to be accepted, so the south secant latitude range includes that boundary.
    try {
      valid3 = lamProjClarke.checkParamValue(
          MapProjection.SECANT_LATITUDE_SOUTH, "-90");
    } catch (Exception e) {
    }
    assertTrue(valid1);
    assertTrue(!invalid1);
    assertTrue(valid2);
    assertTrue(!invalid2);
    assertTrue(!invalid3);
    assertTrue(valid3);
  }

  public void testLatLonAndProjectionConversion() {
  }

  /**
   * Records the Clarke defaults before any set call so they can be compared afterwards.
   */
  public void testGetSetProjectionParameters() {
    double lat = lamProjClarke.getCentralLatitude();
    double lon = lamProjClarke.getCentralLongitude();
    double sec_lat_n = lamProjClarke.getSecantIntersectionLatitudeNorth();
    double sec_lat_s = lamProjClarke.getSecantIntersectionLatitudeSouth();

    // The sphere call runs first. If it threw, the Clarke call would be skipped and the sphere
    // asserts below would fail.
    try {
      lamProjSphere.setProjectionParameters(params1);
      lamProjClarke.setProjectionParameters(params2);
    } catch (Exception e) {
    }
    assertEquals(lamProjSphere.getCentralLatitude(), 50, 1.0e-3);
    assertEquals(lamProjSphere.getCentralLongitude(), 70, 1.0e-3);
    assertEquals(lamProjSphere.getSecantIntersectionLatitudeNorth(), 50,
        1.0e-3);
    assertEquals(lamProjSphere.getSecantIntersectionLatitudeSouth(), -50,
        1.0e-3);
    // Clarke must keep every original value, central longitude included. A list with one bad entry
    // must therefore leave the projection untouched rather than apply the good entries.
    assertEquals(lamProjClarke.getCentralLatitude(), lat, 1.0e-3);
    assertEquals(lamProjClarke.getCentralLongitude(), lon, 1.0e-3);
    assertEquals(lamProjClarke.getSecantIntersectionLatitudeNorth(), sec_lat_n,
        1.0e-3);
    assertEquals(lamProjClarke.getSecantIntersectionLatitudeSouth(), sec_lat_s,
        1.0e-3);
  }

  /**
   * addTestSuite collects every public test method of this class.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    suite.addTestSuite(LambertConformalProjectionTest.class);
    return suite;
  }
}
