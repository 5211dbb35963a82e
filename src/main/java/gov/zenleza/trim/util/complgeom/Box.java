/*
 * Holds a rectangle in world units and answers two questions: where two boxes overlap, and whether
 * a point lies beyond the box.
 */
package gov.zenleza.trim.util.complgeom;

import java.io.Serializable;

/**
 * An axis-aligned box in the world, given by its left and right x and its top
 * (largest) and bottom (smallest) y.
 */
public class Box implements Serializable {

	/** Use serialVersionUID for interoperability. */
	static final long serialVersionUID = 1L;

	/**
	 * Both intersectionWith and pointIsOutside assume top >= bottom and right >= left.
	 */
	double left, top, right, bottom;

	public Box(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Returns the box both boxes cover, or null if they are disjoint. Boxes that
	 * only touch give a box of zero width or height.
	 */
	public Box intersectionWith(Box that) {
		double l = Math.max(left, that.left);
		double r = Math.min(right, that.right);
		double t = Math.min(top, that.top);
		double b = Math.max(bottom, that.bottom);
		// Example: (0,10,10,0) with (5,20,20,5) gives l=5, r=10, t=10, b=5, so Box(5,10,10,5).
		if (l > r || b > t) {
			return null;
		}
		return new Box(l, t, r, b);
	}

	/**
	 * Returns true if the point lies outside this box; the point must be in the
	 * same units as the box.
	 */
	public boolean pointIsOutside(cPointi p) {
		// Points exactly on an edge count as inside; the long coordinates are compared as doubles.
		return p.x < left || p.x > right || p.y < bottom || p.y > top;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Box)) {
			return false;
		}
		Box that = (Box)obj;
		return left == that.left && top == that.top && right == that.right
			&& bottom == that.bottom;
	}

	public int hashCode() {
		// Equal boxes give equal sums and therefore equal hash codes, so hashCode agrees with the
		// exact comparisons in equals.
		return new Double(left + 31 * (top + 31 * (right + 31 * bottom))).hashCode();
	}

	public String toString() {
		return "Box(" + left + "," + top + "," + right + "," + bottom + ")";
	}
}
