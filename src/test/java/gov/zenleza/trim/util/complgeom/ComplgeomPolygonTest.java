/*
 * Tests Polygon area, clipping, adjacency, shared-boundary length and point location on
 * axis-aligned squares that the square helper builds clockwise.
 */
package gov.zenleza.trim.util.complgeom;

import junit.framework.TestCase;

/**
 * Polygon clipping and the parcel relations built on it.
 */
public class ComplgeomPolygonTest extends TestCase {

	private static Polygon square(double x, double y, double side) {
		// clockwise, so the constructor must reverse it
		return new Polygon(new Point[] {new Point(x, y), new Point(x, y + side),
			new Point(x + side, y + side), new Point(x + side, y)});
	}

	public void testIntersectionOfOverlappingSquares() {
		Polygon a = square(0, 0, 2);
		Polygon b = square(1, 0.5, 2);
		// A positive area of 4 from clockwise input shows the vertices were reversed.
		assertEquals(4.0, a.getSignedArea(), 0.0);
		// [0,2]x[0,2] meets [1,3]x[0.5,2.5] in a 1 by 1.5 rectangle, so the area is 1.5 and the
		// centre is (1.5, 1.25).
		assertEquals(1.5, a.getSizeOfIntersectionWith(b), 1e-9);
		Polygon[] parts = a.getIntersectionWith(b);
		assertEquals(1, parts.length);
		assertEquals(new Point(1.5, 1.25), parts[0].getCentroid());
	}

	public void testSquaresSharingAnEdgeAreAdjacentNotOverlapping() {
		Polygon a = square(0, 0, 2);
		Polygon b = square(2, 1, 2);
		assertFalse(a.doesIntersect(b));
		// 1 means adjacent and -1 overlapping; the shared edge runs along x = 2 from y = 1 to 2,
		// length 1.
		assertEquals(1, a.isAdjacentOrDoesOverlap(b));
		assertEquals(1.0, a.getAdjacentBoundaryLength(b), 1e-9);
		// a square overlapping a along a shared edge
		assertEquals(-1, a.isAdjacentOrDoesOverlap(square(1, 0, 2)));
	}

	public void testSquaresWithDifferentDigitsSharingAnEdge() {
		Polygon a = square(0, 0, 2);
		// three digits after the decimal, where a has two
		Polygon b = new Polygon(new Point[] {new Point(2.0, 1.0, 3), new Point(4.0, 1.0, 3),
			new Point(4.0, 3.0, 3), new Point(2.0, 3.0, 3)});
		assertEquals(1, a.isAdjacentOrDoesOverlap(b));
		assertEquals(1.0, a.getAdjacentBoundaryLength(b), 1e-9);
		assertEquals(1.0, b.getAdjacentBoundaryLength(a), 1e-9);
		// Only a's edge from y = 0 to 2 lies on this segment, so 1 of its 2 units is covered.
		assertEquals(1.0, a.getCoveredLength(new Point(2.0, 1.0, 3), new Point(2.0, 3.0, 3)), 1e-9);
	}

	public void testASquareInsideAnotherOverlapsIt() {
		// Full containment with no shared edge still counts as overlap.
		assertEquals(-1, square(0, 0, 4).isAdjacentOrDoesOverlap(square(1, 1, 2)));
	}

	public void testPointLocation() {
		Polygon a = square(0, 0, 2);
		// The checks below give 'i' for an interior point, 'v' for a vertex, 'e' for a point on an
		// edge and 'o' for a point outside.
		assertEquals('i', a.findPoint(new Point(1.0, 1.0)));
		assertEquals('v', a.findPoint(new Point(2.0, 2.0)));
		assertEquals('e', a.findPoint(new Point(1.0, 2.0)));
		assertEquals('o', a.findPoint(new Point(3.0, 1.0)));
	}
}
