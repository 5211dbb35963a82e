/*
 * Provides the orientation test that the segment and polygon code build on, computed in doubles
 * from integer inputs, and reports segment intersections through cPointd holders that the caller
 * supplies.
 */
package gov.zenleza.trim.util.complgeom;

/**
 * A point with integer coordinates (held as long), and the segment routines
 * that work on such points.
 */
public class cPointi {
	public long x, y;

	public cPointi() {
	}

	public cPointi(long x, long y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns twice the signed area of the triangle a, b, c: positive when c is
	 * left of the directed line from a to b.
	 */
	static double Area2(cPointi a, cPointi b, cPointi c) {
		// Casting to double before multiplying keeps the products of large long differences from
		// overflowing; a=(0,0), b=(1,0), c=(0,1) gives 1, so c is on the left.
		return (double)(b.x - a.x) * (c.y - a.y) - (double)(c.x - a.x) * (b.y - a.y);
	}

	/**
	 * Returns true if c is strictly left of the directed line from a to b.
	 */
	public boolean Left(cPointi a, cPointi b, cPointi c) {
		return Area2(a, b, c) > 0;
	}

	/**
	 * Returns the distance of c from the line through a and b (from a, if a
	 * and b coincide), in integer units.
	 */
	public double DistEdgePoint(cPointi a, cPointi b, cPointi c) {
		double length = Math.sqrt((double)(b.x - a.x) * (b.x - a.x) + (double)(b.y - a.y) * (b.y - a.y));
		if (length == 0.0) {
			return Math.sqrt((double)(c.x - a.x) * (c.x - a.x) + (double)(c.y - a.y) * (c.y - a.y));
		}
		// Twice the triangle's area divided by its base gives its height: a=(0,0), b=(4,0),
		// c=(1,3) yields 12 / 4 = 3.
		return Math.abs(Area2(a, b, c)) / length;
	}

	/**
	 * Intersects segment ab with segment cd. Returns
	 * 'e' if they are collinear and share a part or a point: p and q get its ends;
	 * 'v' if an end of one lies on the other: p gets that point;
	 * '1' if they cross properly: p gets the crossing;
	 * '0' if they do not meet.
	 */
	public char SegSegInt(cPointi a, cPointi b, cPointi c, cPointi d, cPointd p, cPointd q) {
		double rx = b.x - a.x, ry = b.y - a.y;
		double sx = d.x - c.x, sy = d.y - c.y;
		double acx = c.x - a.x, acy = c.y - a.y;
		// t measures the crossing along ab and u along cd; for a=(0,0), b=(2,2), c=(0,2), d=(2,0),
		// denom is -8 and t = u = 0.5, so p becomes (1,1).
		double denom = rx * sy - ry * sx;
		if (denom == 0.0) {
			double rr = rx * rx + ry * ry;
			// parallel but on different lines, or ab is a single point
			if (acx * ry - acy * rx != 0.0 || rr == 0.0) {
				return '0';
			}
			// collinear: overlap of the parameter ranges of c and d along ab
			double tc = (acx * rx + acy * ry) / rr;
			double td = ((d.x - a.x) * rx + (d.y - a.y) * ry) / rr;
			// Example: a=(0,0), b=(4,0), c=(2,0), d=(6,0) give tc=0.5 and td=1.5, clamped to
			// 0.5..1, so p=(2,0) and q=(4,0).
			double lo = Math.max(0.0, Math.min(tc, td));
			double hi = Math.min(1.0, Math.max(tc, td));
			if (lo > hi) {
				return '0';
			}
			p.x = a.x + lo * rx;
			p.y = a.y + lo * ry;
			q.x = a.x + hi * rx;
			q.y = a.y + hi * ry;
			return 'e';
		}
		double t = (acx * sy - acy * sx) / denom;
		double u = (acx * ry - acy * rx) / denom;
		if (t < 0.0 || t > 1.0 || u < 0.0 || u > 1.0) {
			return '0';
		}
		p.x = a.x + t * rx;
		p.y = a.y + t * ry;
		if (t == 0.0 || t == 1.0 || u == 0.0 || u == 1.0) {
			return 'v';
		}
		return '1';
	}
}
