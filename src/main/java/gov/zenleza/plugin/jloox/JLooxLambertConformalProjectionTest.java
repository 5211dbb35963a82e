/*
 * JUnit 3 tests for JLooxLambertConformalProjection, run against one instance on the SPHERE
 * ellipsoid and one on CLARKE 1880, both rebuilt by setUp before each test. params1 is a valid
 * four-value set, while params2 holds Central Latitude 150, so applying it must be rejected. Each
 * test wraps its calls in try blocks that swallow exceptions, so a rejection shows up as a flag
 * left false or a value left unchanged. The assertions that follow decide the outcome.
 */
package gov.zenleza.plugin.jloox;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class JLooxLambertConformalProjectionTest extends TestCase {
  private JLooxLambertConformalProjection lamProjSphere;
  private JLooxLambertConformalProjection lamProjClarke;
  private Point pt1;
  private Point pt2;
  /**
   * The labels match those checkParamValue accepts; their order differs from paramNames, which
   * setProjectionParameters does not require.
   */
  private ArrayList params1;
  private ArrayList params2;

  public JLooxLambertConformalProjectionTest(String name) { super(name); }

  protected void setUp() {
    this.lamProjSphere = new JLooxLambertConformalProjection(EllipsoidFactory
        .getEllipsoid("SPHERE"));
    this.lamProjClarke = new JLooxLambertConformalProjection(EllipsoidFactory
        .getEllipsoid("CLARKE 1880"));

    this.pt1 = new Point();
    this.pt2 = new Point();

    this.params1 = new ArrayList();
    this.params2 = new ArrayList();

    this.params1.add(new LabeledPair("Central Longitude", "70"));
    this.params1.add(new LabeledPair("Central Latitude", "50"));
    this.params1.add(new LabeledPair("Secant Latitude North", "50"));
    this.params1.add(new LabeledPair("Secant Latitude South", "-50"));

    this.params2.add(new LabeledPair("Central Longitude", "170"));
    this.params2.add(new LabeledPair("Central Latitude", "150"));
    this.params2.add(new LabeledPair("Secant Latitude North", "80"));
    this.params2.add(new LabeledPair("Secant Latitude South", "-50"));
  }

  /**
   * A flag stays false when checkParamValue throws, because that method otherwise only returns
   * true. The expected pattern is: accept longitude 0, reject 360, accept latitude 0, reject 100
   * and -100, and accept -90, the inclusive lower bound.
   */
  public void testCheckParamValue() {
    boolean okay1 = false;
    boolean okay2 = false;
    boolean okay3 = false;
    boolean okay4 = false;
    boolean okay5 = false;
    boolean okay6 = false;

    try {
      okay1 = this.lamProjSphere.checkParamValue("Central Longitude", "0");
    }
    catch (Exception e) {}

    try {
      okay2 = this.lamProjClarke.checkParamValue("Central Longitude", "360");
    }
    catch (Exception e) {}

    try {
      okay3 = this.lamProjClarke.checkParamValue("Central Latitude", "0");
    }
    catch (Exception e) {}

    try {
      okay4 = this.lamProjSphere.checkParamValue("Central Latitude", "100");
    }
    catch (Exception e) {}

    try {
      okay5 = this.lamProjSphere.checkParamValue("Secant Latitude North",
                                                 "-100");
    }
    catch (Exception e) {}

    try {
      okay6 = this.lamProjClarke.checkParamValue("Secant Latitude South",
                                                 "-90");
    }
    catch (Exception e) {}

    Assert.assertTrue(okay1);
    Assert.assertTrue(!okay2);
    Assert.assertTrue(okay3);
    Assert.assertTrue(!okay4);
    Assert.assertTrue(!okay5);
    Assert.assertTrue(okay6);
  }

  /**
   * Projects (0, 0) on each ellipsoid and inverts the result, expecting the origin back within
   * 1e-5 degrees and the unit codes 0 for metres and 1 for degrees. pt1 and pt2 are reused, so the
   * second half overwrites the values from the first.
   */
  public void testLatLonAndProjectionConversion() {
    try {
      this.lamProjSphere.latLonToProjection(0.0, 0.0, this.pt1);
      this.lamProjSphere.projectionToLatLon(this.pt1.getX(), this.pt1.getY(),
                                            this.pt2);
    }
    catch (Exception e) {}

    Assert.assertEquals(this.pt1.getUnits(), 0);
    Assert.assertEquals(this.pt2.getX(), 0.0, 1.0e-5);
    Assert.assertEquals(this.pt2.getY(), 0.0, 1.0e-5);
    Assert.assertEquals(this.pt2.getUnits(), 1);

    try {
      this.lamProjClarke.latLonToProjection(0.0, 0.0, this.pt1);
      this.lamProjClarke.projectionToLatLon(this.pt1.getX(), this.pt1.getY(),
                                            this.pt2);
    }
    catch (Exception e) {}

    Assert.assertEquals(this.pt1.getUnits(), 0);
    Assert.assertEquals(this.pt2.getX(), 0.0, 1.0e-5);
    Assert.assertEquals(this.pt2.getY(), 0.0, 1.0e-5);
    Assert.assertEquals(this.pt2.getUnits(), 1);
  }

  /**
   * The Clarke defaults are read first so the test can show that rejecting params2 leaves all four
   * parameters as they were.
   */
  public void testGetSetProjectionParameters() {
    double cenlat = this.lamProjClarke.getCentralLatitude();
    double cenlon = this.lamProjClarke.getCentralLongitude();
    double sec1 = this.lamProjClarke.getSecantIntersectionLatitudeNorth();
    double sec2 = this.lamProjClarke.getSecantIntersectionLatitudeSouth();

    try {
      this.lamProjSphere.setProjectionParameters(this.params1);
      // params2 fails on Central Latitude 150 during the validation pass, before any setter runs.
      this.lamProjClarke.setProjectionParameters(this.params2);
    }
    catch (Exception e) {}

    // The 1e-3 tolerance covers the degree-to-radian-to-degree round trip inside the projection.
    Assert.assertEquals(this.lamProjSphere.getCentralLatitude(), 50.0, 1.0e-3);
    Assert.assertEquals(this.lamProjSphere.getCentralLongitude(), 70.0,
                        1.0e-3);
    Assert.assertEquals(this.lamProjSphere.getSecantIntersectionLatitudeNorth(),
                        50.0, 1.0e-3);
    Assert.assertEquals(this.lamProjSphere.getSecantIntersectionLatitudeSouth(),
                        -50.0, 1.0e-3);

    Assert.assertEquals(this.lamProjClarke.getCentralLatitude(), cenlat, 1.0e-3);
    Assert.assertEquals(this.lamProjClarke.getCentralLongitude(), cenlon, 1.0e-3);
    Assert.assertEquals(this.lamProjClarke.
                        getSecantIntersectionLatitudeNorth(), sec1, 1.0e-3);
    Assert.assertEquals(this.lamProjClarke.
                        getSecantIntersectionLatitudeSouth(), sec2, 1.0e-3);
  }

  /**
   * Loads the test class by name once and caches it in testClass for later calls.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();

    suite.addTestSuite(testClass == null
                       ? (testClass = loadClass(
          "gov.zenleza.plugin.jloox.JLooxLambertConformalProjectionTest"))
                       : testClass);

    return suite;
  }

  static Class testClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, which is an Error, so suite() declares no
   * checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
