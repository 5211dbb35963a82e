/*
 * Checks map projections from MapProjectionFactory against known values and by round trips, where
 * latLonToProjection followed by projectionToLatLon must return the starting longitude as x and
 * latitude as y. The UTM case is compared with closed-form spherical transverse Mercator formulas,
 * the Lambert cases with a zero origin and signs, and the lat/lon case also with the viewer
 * projection it hands out. Two tests use the separate TRIM projection classes, checking their
 * printed record and their refusal of a bad parameter.
 */
package gov.zenleza.plugin.jloox;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.UTMProjection;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * Map projections of grid families, made by MapProjectionFactory as the grid
 * editor makes them: forward values in metres and round trips back to lat/lon.
 */
public class GisProjectionRoundTripTest extends TestCase {
  /**
   * These output points are reused by every call; JUnit 3 gives each test method its own instance.
   */
  private final Point projected = new Point();
  private final Point back = new Point();

  /** UTM 27 degrees west of the zone 17 meridian, against the exact spherical transverse Mercator. */
  public void testUTMFarFromCentralMeridian() throws Exception {
    UTMProjection utm = (UTMProjection) MapProjectionFactory.createNewMapProjection(
        "Universal Transverse Mercator", EllipsoidFactory.getEllipsoid("SPHERE"));
    utm.setZone(17);
    utm.latLonToProjection(24.4, -107.91, projected);
    // 0.9996 is the UTM scale on the central meridian, and zone 17's meridian is -81, so dlon =
    // -107.91 + 81 = -26.91 degrees.
    double r = 0.9996 * EllipsoidFactory.getEllipsoid("SPHERE").getRadius();
    double phi = Math.toRadians(24.4);
    double dlon = Math.toRadians(-107.91 + 81.0);
    // With B = cos(phi) sin(dlon), x = k0 R atanh(B) plus the 500000 false easting and y = k0 R
    // atan2(tan phi, cos dlon), each within 50 m.
    double b = Math.cos(phi) * Math.sin(dlon);
    assertEquals(500000 + r * 0.5 * Math.log((1 + b) / (1 - b)), projected.getX(), 50.0);
    assertEquals(r * Math.atan2(Math.tan(phi), Math.cos(dlon)), projected.getY(), 50.0);
    utm.projectionToLatLon(projected.getX(), projected.getY(), back);
    assertEquals(-107.91, back.getX(), 0.01);
    assertEquals(24.4, back.getY(), 0.01);
  }

  /** Lambert with the default parameters (both secant latitudes 0) and from a GRIDDESC line. */
  public void testLambert() throws Exception {
    // With the default parameters, both secant latitudes 0, the projection must still round-trip
    // to 1e-5 degrees.
    MapProjection lambert = MapProjectionFactory.createNewMapProjection(
        "Lambert Conformal", EllipsoidFactory.getEllipsoid("CLARKE 1880"));
    lambert.latLonToProjection(45.0, -80.0, projected);
    lambert.projectionToLatLon(projected.getX(), projected.getY(), back);
    assertEquals(-80.0, back.getX(), 1.0e-5);
    assertEquals(45.0, back.getY(), 1.0e-5);

    // Built from a GRIDDESC parameter line whose numbers use Fortran D exponents.
    MapProjection ioapi = MapProjectionFactory.createNewIOAPIMapProjection("LAM_40N97W",
        "2, 33.D0, 45.D0, -97.D0, -97.D0, 40.D0");
    // 40N 97W, the point named in LAM_40N97W, must land on the origin.
    ioapi.latLonToProjection(40.0, -97.0, projected);
    assertEquals(0.0, projected.getX(), 1.0e-6);
    assertEquals(0.0, projected.getY(), 1.0e-6);
    // A point south and east of it must land more than a million metres east and below the origin.
    ioapi.latLonToProjection(30.0, -80.0, projected);
    assertTrue(projected.getX() > 1.0e6 && projected.getY() < 0);
    ioapi.projectionToLatLon(projected.getX(), projected.getY(), back);
    assertEquals(-80.0, back.getX(), 1.0e-5);
    assertEquals(30.0, back.getY(), 1.0e-5);
  }

  /** TRIM's lat/lon projection writes the six-field IOAPI record, central longitude fifth. */
  public void testTrimLatLonPrint() throws Exception {
    gov.zenleza.trim.util.mapprojection.MapProjection latLon =
        gov.zenleza.trim.util.mapprojection.MapProjectionFactory.createNewIOAPIMapProjection("LL", "1");
    latLon.setCentralLongitude(-97.5);
    // The record splits into six comma fields; the fifth, at index 4, is the central longitude,
    // and its Fortran D exponent is turned into E before parsing.
    String[] fields = latLon.print().split(",");
    assertEquals(6, fields.length);
    assertEquals(-97.5, Double.parseDouble(fields[4].trim().replace('D', 'E')), 0.0);
  }

  /** A rejected central longitude leaves TRIM's lat/lon projection with its one parameter. */
  public void testTrimLatLonRejectedValueKeepsParameters() throws Exception {
    gov.zenleza.trim.util.mapprojection.MapProjection latLon =
        gov.zenleza.trim.util.mapprojection.MapProjectionFactory.createNewIOAPIMapProjection("LL", "1");
    ArrayList params = new ArrayList();
    params.add(new gov.zenleza.trim.util.LabeledPair("Central Longitude", "west"));
    try {
      // west is not a number, so the call throws, and the projection must keep its single
      // parameter.
      latLon.setProjectionParameters(params);
      fail("no error for a longitude that is not a number");
    } catch (IllegalArgumentException e) {
      assertEquals(1, latLon.getProjectionParameters().size());
    }
  }

  /** Lat/lon families give degrees, and radians to the map viewer. */
  public void testLatLon() throws Exception {
    MapProjection latLon = MapProjectionFactory.createNewMapProjection(
        "Latitude-Longitude", EllipsoidFactory.getEllipsoid("WGS 1984"));
    latLon.latLonToProjection(35.5, -97.25, projected);
    latLon.projectionToLatLon(projected.getX(), projected.getY(), back);
    assertEquals(-97.25, back.getX(), 1.0e-5);
    assertEquals(35.5, back.getY(), 1.0e-5);
    // The viewer projection of a lat/lon family takes and returns radians unchanged, to 1e-12.
    Point2D.Double viewer = new Point2D.Double();
    ((JLooxMapProjection) latLon).getJLooxProjection().project(
        Math.toRadians(-97.25), Math.toRadians(35.5), viewer);
    assertEquals(Math.toRadians(-97.25), viewer.x, 1.0e-12);
    assertEquals(Math.toRadians(35.5), viewer.y, 1.0e-12);
  }
}
