/*
 * Area and center of gravity walk the same fan of triangles from the head vertex, and the last
 * triangle ends at the vertex just before head. Point location makes a pass over the vertices,
 * then a pass that tests edges and counts ray crossings.
 */
package gov.zenleza.trim.util.complgeom;

/**
 * A polygon over a cVertexList of integer points: area, point location and
 * center of gravity.
 */
public class cPolygoni {
	/** The vertices, shared with the caller. */
	cVertexList list;

	/** The center of gravity, set by FindCG. */
	public cPointd CG = new cPointd();

	public cPolygoni(cVertexList list) {
		this.list = list;
	}

	/**
	 * Returns twice the signed area, positive for counter-clockwise vertices.
	 * Sums the triangles fanning out from the first vertex, so the products stay
	 * small for polygons far from the origin.
	 */
	public long AreaPoly2() {
		long sum = 0;
		if (list.n < 3) {
			// Fewer than three vertices, including an empty list, return 0 before head is read.
			return 0;
		}
		cPointi a = list.head.v;
		for (cVertex b = list.head.next; b.next != list.head; b = b.next) {
			cPointi c = b.next.v;
			// For the square (0,0),(2,0),(2,2),(0,2), the two triangles give 4 and 4, so the
			// result is 8, twice the area.
			sum += (b.v.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.v.y - a.y);
		}
		return sum;
	}

	/**
	 * Returns 'v' if q is a vertex, 'e' if it lies on an edge, 'i' if it is
	 * strictly inside and 'o' if it is outside.
	 */
	public char InPoly1(cPointi q) {
		if (list.head == null) {
			return 'o';
		}
		cVertex vertex = list.head;
		do {
			if (vertex.v.x == q.x && vertex.v.y == q.y) {
				return 'v';
			}
			vertex = vertex.next;
		} while (vertex != list.head);
		// The first loop has brought vertex back to head, so this pass also starts there.
		boolean inside = false;
		do {
			cPointi a = vertex.v;
			cPointi b = vertex.next.v;
			if (cPointi.Area2(a, b, q) == 0.0
				&& Math.min(a.x, b.x) <= q.x && q.x <= Math.max(a.x, b.x)
				&& Math.min(a.y, b.y) <= q.y && q.y <= Math.max(a.y, b.y)) {
				return 'e';
			}
			// crossing of the horizontal ray to the right of q, each edge taken
			// as half-open in y
			if ((a.y > q.y) != (b.y > q.y)) {
				double xCross = a.x + (double)(q.y - a.y) * (b.x - a.x) / (b.y - a.y);
				if (xCross > q.x) {
					inside = !inside;
				}
			}
			vertex = vertex.next;
		} while (vertex != list.head);
		return inside ? 'i' : 'o';
	}

	/**
	 * Sets CG to the center of gravity, from the triangles fanning out from the
	 * first vertex.
	 */
	public void FindCG() {
		double area2 = 0.0, sumX = 0.0, sumY = 0.0;
		cPointi a = list.head.v;
		for (cVertex b = list.head.next; b.next != list.head; b = b.next) {
			cPointi c = b.next.v;
			double triangle2 = cPointi.Area2(a, b.v, c);
			area2 += triangle2;
			sumX += triangle2 * (a.x + b.v.x + c.x);
			sumY += triangle2 * (a.y + b.v.y + c.y);
		}
		// For the square above, area2 = 8 and sumX = 4*4 + 4*2 = 24, so CG.x = 24 / 24 = 1. A zero
		// total area, as with collinear points or fewer than three vertices, makes CG NaN, and the
		// list must not be empty.
		CG.x = sumX / (3.0 * area2);
		CG.y = sumY / (3.0 * area2);
	}

	/**
	 * Prints the vertices, one per line.
	 */
	public void PrintPoly() {
		System.out.println("Polygon of " + list.n + " vertices:");
		if (list.head == null) {
			return;
		}
		cVertex vertex = list.head;
		do {
			System.out.println("  (" + vertex.v.x + "," + vertex.v.y + ")");
			vertex = vertex.next;
		} while (vertex != list.head);
	}
}
