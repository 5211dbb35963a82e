/*
 * Runs JUnit 3 tests of RegularGrid's corner and spacing calculations. setUp builds fresh fixtures
 * before each test: g1 spans 10..20 meters with a lat/lon projection, g2 has no projection, and
 * map2 is a Lambert Conformal projection. Branches using map2 run only when
 * EllipsoidFactory.hasJLoox() is true. Many try blocks swallow exceptions, so a failed call shows
 * up in the assertEquals checks that follow.
 */
package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjectionFactory;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.SimpleEllipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.SimpleLatLonProjection;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Tests operations on the regular grid class.
 */
public class RegularGridTest extends TestCase {
	private RegularGrid g1, g2;

	private BoundingBox b1;

	private MapProjection map1, map2;

	private Point p1, p2;

	public RegularGridTest(String name) {
		super(name);
	}

	public void setUp() {
		// Use this for generic BB test
		p1 = new Point(10.0, 10.0, Point.METERS);
		p2 = new Point(20.0, 20.0, Point.METERS);
		// The empty catch means a failure here leaves later fixtures null, and tests then fail
		// with errors instead of a clear message.
		try {
			b1 = new BoundingBox(p1, p2);
			SimpleEllipsoid ellipsoid = new SimpleEllipsoid("SPHERE",
					6366707.019494d, 1000000);
			map1 = new SimpleLatLonProjection(ellipsoid);
			map1.setCentralLongitude(30);
			g2 = new RegularGrid("Grid2");
			g1 = new RegularGrid(b1, "Grid1");
			g1.setMapProjection(map1);
			map2 = MapProjectionFactory.createNewMapProjection(
					"Lambert Conformal", EllipsoidFactory
							.getEllipsoid("SPHERE"));
		} catch (Exception e) {
		}
	}

	public void testCalcDxDy() {
		// If there is no map projection set, fails
		try {
			BoundingBox b = new BoundingBox(new Point(10, 10,
					Point.METERS), new Point(5, 5,
					Point.METERS));
			// g2 has no projection, so calcDxDy throws before it checks the inverted box.
			g2.calcDxDy(b, 5, 5);
			assertTrue("Test failed", false);
		} catch (Exception e) {
			assertTrue("Test passed", true);
		}
		try {
			g1.calcDxDy(g1.getBbox(true), 5, 5);
		} catch (Exception e) {
		}
		// Width 20 - 10 = 10 divided by 5 cells gives 2.0, and likewise in Y.
		assertEquals(g1.getDeltaX(), 2.0, 0.0001);
		assertEquals(g1.getDeltaY(), 2.0, 0.0001);
		// Zero cells cause a division by zero -- fail
		try {
			// 10 / 0 gives Infinity in double arithmetic, and setDeltaX rejects Infinity with an
			// exception.
			g1.calcDxDy(g1.getBbox(true), 0, 0);
			assertTrue(false);
		} catch (Exception e) {
			assertTrue(true);
		}
		// Try a map proj that needs extra stuff installed.
		if (EllipsoidFactory.hasJLoox()) {
			g2 = new RegularGrid("grid2");
			try {
				BoundingBox b = new BoundingBox(new Point(5, 5,
						Point.METERS), new Point(20, 20,
								Point.METERS));
				g2.setMapProjection(map2);
				g2.calcDxDy(b, 5, 5);
			} catch (Exception e) {
				assertTrue(false);
			}
			// (20 - 5) / 5 = 3.0.
			assertEquals(g2.getDeltaX(), 3.0, 0.001);
			assertEquals(g2.getDeltaY(), 3.0, 0.001);
		}

	}

	public void testCalcNxNy() {
		// If there is no map projection set, fails
		try {
			// New grid does not have projection set --> fail
			BoundingBox b = new BoundingBox(new Point(10, 10,
					Point.METERS), new Point(5, 5,
					Point.METERS));
			g2.calcNxNy(b, 2, 2);
			assertTrue("Test failed", false);
		} catch (Exception e) {
			assertTrue("Test passed", true);
		}
		// This works because b1 and p1 exist
		try {
			g1.calcNxNy(g1.getBbox(true), 2, 2);
		} catch (Exception e) {
		}
		// calcNxNy rounds 10 / 2 to 5 cells, then recomputes delta as 10 / 5 = 2.
		assertEquals(g1.getNoX(), 5);
		assertEquals(g1.getNoY(), 5);
		// Try a map proj that needs extra stuff installed.
		if (EllipsoidFactory.hasJLoox()) {
			g2 = new RegularGrid("grid2");
			try {
				BoundingBox b = new BoundingBox(new Point(5, 5,
						Point.METERS), new Point(25, 25, Point.METERS));
				g2.setMapProjection(map2);
				g2.setBbox(b);
				g2.calcNxNy(b, 5, 5);
			} catch (Exception e) {
				assertTrue(false);
			}
			// (25 - 5) / 5 rounds to 4 cells, and noX is widened to double for this comparison.
			assertEquals(g2.getNoX(), 4.0, 0.001);
			assertEquals(g2.getNoY(), 4.0, 0.001);

		}

	}

	public void testCalcUpperRight() {
		try {
			// Clear the upper right point
			g1.getBbox(true).setUpperRight(null);
			// Fill it back in using ll, dx dy, nx, ny
			g1.calcUpperRight(p1, 2, 2, 5, 5);
		} catch (Exception e) {
		}
		// Lower-left 10 plus 2 * 5 gives the upper-right 20, matching p2.
		assertEquals(g1.getBbox(true).getUpperRight().getX(), p2.getX(), 0.0001);
		assertEquals(g1.getBbox(true).getUpperRight().getY(), p2.getY(), 0.0001);
		assertEquals(g1.getBbox(true).getUpperRight().getUnits(), p2.getUnits());
		// Try a map proj that needs extra stuff installed.
		if (EllipsoidFactory.hasJLoox()) {
			g2 = new RegularGrid("grid2");
			Point lowerLeftPoint2 = new Point(20, 20, Point.METERS);
			try {
				g2.setMapProjection(map2);
				g2.calcUpperRight(new Point(5, 5,
						Point.METERS), 3, 3, 5, 5);
			} catch (Exception e) {
				assertTrue(false);
			}
			// 5 + 3 * 5 = 20, the value held in lowerLeftPoint2.
			assertEquals(g2.getBbox(true).getUpperRight().getX(),
					lowerLeftPoint2.getX(), 0.0001);
			assertEquals(g2.getBbox(true).getUpperRight().getY(),
					lowerLeftPoint2.getY(), 0.0001);
			assertEquals(g2.getBbox(true).getUpperRight().getUnits(),
					lowerLeftPoint2.getUnits());
		}
	}

	public void testCalcLowerLeft() {
		try {
			// Clear the lower left point
			g1.getBbox(true).setLowerLeft(null);
			// Fill it back in using ur, dx dy, nx, ny
			g1.calcLowerLeft(p2, 2, 2, 5, 5);
		} catch (Exception e) {
		}
		// Upper-right 20 minus 2 * 5 gives 10, matching p1.
		assertEquals(g1.getBbox(true).getLowerLeft().getX(), p1.getX(), 0.0001);
		assertEquals(g1.getBbox(true).getLowerLeft().getY(), p1.getY(), 0.0001);
		assertEquals(g1.getBbox(true).getLowerLeft().getUnits(), p1.getUnits());
		// Try a map proj that needs extra stuff installed.
		if (EllipsoidFactory.hasJLoox()) {
			g2 = new RegularGrid("grid2");
			Point lowerLeftPoint2 = new Point(20, 20, Point.METERS);
			try {
				g2.setMapProjection(map2);
				g2.calcLowerLeft(new Point(35, 35,
						Point.METERS), 3, 3, 5, 5);
			} catch (Exception e) {
				assertTrue(false);
			}
			// 35 - 3 * 5 = 20.
			assertEquals(g2.getBbox(true).getLowerLeft().getX(),
					lowerLeftPoint2.getX(), 0.0001);
			assertEquals(g2.getBbox(true).getLowerLeft().getY(),
					lowerLeftPoint2.getY(), 0.0001);
			assertEquals(g2.getBbox(true).getLowerLeft().getUnits(),
					lowerLeftPoint2.getUnits());
		}
	}

	public void testSetBbox() {
		try {
			g2.setMapProjection(map1);
			g2.setBbox(b1);
			assertEquals(g2.getBbox(true).getLowerLeft(), p1);
			assertEquals(g2.getBbox(true).getUpperRight(), p2);
		} catch (Exception e) {
			assertTrue(false);
		}
		// A null bounding box should fail
		BoundingBox b = null;
		try {
			// A null bounding box is expected to throw.
			g2.setBbox(b);
			assertTrue(false);
		} catch (Exception e) {
			assertTrue(true);
		}

	}

	/**
	 * This test has no assertions and passes unless an Error escapes. Deltas stay 0 here, so
	 * isComplete is false and the second setMapProjection does not call calcDxDy.
	 */
	public void testSetMapProjection() {
		try {
			BoundingBox b = new BoundingBox(new Point(-107.91, 24.40, Point.METERS),
					new Point(-91.26, 35.02, Point.METERS));
			RegularGrid g = new RegularGrid("rGrid");
			g.setMapProjection(map2);
			g.setBbox(b);
			g.setMapProjection(map1);
		} catch (Exception e) {
		}
	}

	public void testCompareTo() {
		g1.setName("ab");
		g2.setName("ef");
		// compareTo of "ab" against "ef" is expected not to be positive.
		assertEquals((g1.compareTo(g2) > 0), false);

	}

	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTestSuite(RegularGridTest.class);
		return suite;
	}

	/**
	 * main only builds a Lambert Conformal projection and runs no tests.
	 */
	public static void main(String[] args) {
		MapProjectionFactory.createNewMapProjection("Lambert Conformal",
				EllipsoidFactory.getEllipsoid("SPHERE"));
	}
}
