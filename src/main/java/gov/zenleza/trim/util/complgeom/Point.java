package gov.zenleza.trim.util.complgeom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This supports computational geometry based on work by Joseph O'Rourke.  The book
 * Computational Geometry in C, Cambridge University Press, 1994 is a very practical
 * guide to computational geometry.
 *
 * Point is a point in the world with x and y coordinates.
 *
 * The O'Rourke cPointi must be an int.  So we scale to this integer range.
 */
public class Point implements Serializable, Cloneable {

	/** Use serialVersionUID for interoperability. */
	static final long serialVersionUID = 1L;

	/* instance variables */

	/** The corresponding internal point.  Its coordinates are int and stored as long. */
	private transient cPointi point = null;

	/** How many digits after decimal in original double -- determines scaling. */
	private int digAfterDec = 0;

	/** Scaled double x value. */
	private double x;

	/** Scaled double y value. */
	private double y;

	/** The origin of the world. */
	public static final Point ORIGIN = new Point(0.0, 0.0);

	/* methods */

    /**
     * Constructs a point with given x and y values.
     */
    public Point(double x, double y) {
        // Two digits after the decimal by default, so (1.234, 5.0) keeps those doubles but gets
        // the integer point (123, 500).
        this(x, y, 2);
    }

	protected Point(double x, double y, int DAD) {
		// A value at or above Integer.MAX_VALUE / 10^DAD is rejected; with DAD 2 that bound is
		// 21474836.47.
		if (x >= Integer.MAX_VALUE / Math.pow(10,DAD)){
			throw new IllegalArgumentException("x value of "
				+ x + " is too large for digitsAfterDecimal of " + DAD);
		}
		if (y >= Integer.MAX_VALUE / Math.pow(10,DAD)){
			throw new IllegalArgumentException("y value of "
				+ y + " is too large for digitsAfterDecimal of " + DAD);
		}
		else {
			this.x = x;
			this.y = y;
			this.digAfterDec = DAD;
			// The doubles are kept as given, and only the integer point is rounded, e.g. 3.14159
			// at DAD 2 becomes 314.
			long intX = Math.round(x * Math.pow(10,DAD));
			long intY = Math.round(y * Math.pow(10,DAD));
			point = new cPointi(intX, intY);
		}
	}

	/**
	 * Integer input needs no scaling, so the scale is 0 and both forms hold the same values.
	 */
	protected Point(int x, int y) {
		this.x = x;
		this.y = y;
		digAfterDec = 0;
		point = new cPointi(x, y);
	}

	/**
	 * Use this constructor to create a new vertex from the int coordinates.
	 */
	protected Point(long intX, long intY, int DAD) {
		point = new cPointi(intX, intY);
		// This is the inverse of the scaling: intX 314 at DAD 2 gives x 3.14.
		x = intX / Math.pow(10,DAD);
		y = intY / Math.pow(10,DAD);
		digAfterDec = DAD;
	}

	/**
	 * This constructor is for Vertices.
	 */
	protected Point(double x, double y, int DAD, boolean isORourke) {
		// When true, x and y are already scaled integer values, and any fraction is truncated by
		// the cast; the doubles are divided back, e.g. 250 at DAD 2 gives 2.5.
		if (isORourke){
			point = new cPointi((int)x, (int)y);
			this.x = x / Math.pow(10,DAD);
			this.y = y / Math.pow(10,DAD);
			digAfterDec = DAD;
		}
		else {
			this.x = x;
			this.y = y;
			this.digAfterDec = DAD;
			long intX = Math.round(x * Math.pow(10,DAD));
			long intY = Math.round(y * Math.pow(10,DAD));
			point = new cPointi(intX, intY);
		}
	}

	/**
	 * Returns the string "(x,y)".
	 */
	public String toString() {
		return "(" + x + "," + y + ")";
	}

	/**
	 * Returns the x double-precision coordinate of this Point.
	 */
	public double x() {
		return x;
	}

	/**
	 * Returns the y double-precision coordinate of this Point.
	 */
	public double y() {
		return y;
	}

	/**
	 * Returns the integer-based x coordinate for use by O'Rourke routines.
	 */
	protected long intX() {
		return point.x;
	}

	/**
	 * Returns the integer-based y coordinate for use by O'Rourke routines.
	 */
	protected long intY() {
		return point.y;
	}

	/**
	 * Returns the number of significant digits after the decimal point.
	 */
	public int digitsAfterDecimal() {
		return digAfterDec;
	}

	/**
	 * Returns the cPointi.
	 */
	protected cPointi getCPointi() {
		return point;
	}

	/**
	 * Rebuilds the transient integer-based point from the double coordinates.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// x and y are scaled
		int intX = (int)Math.round(x * Math.pow(10,digAfterDec));
		int intY = (int)Math.round(y * Math.pow(10,digAfterDec));
		point = new cPointi(intX, intY);
	}

	/**
	 * Compares the given object with this Point.  Only compares on the basis of the
	 * points' x and y coordinates.
	 *
	 * @param obj	the object to be compared
	 */
	public boolean equals(Object obj){
		// first see if obj is a Point
		if (!(obj instanceof Point)){
			return false;
		}

		// then see if dimensions are the same
		Point that = (Point)obj;
		// Only the doubles are compared, exactly; the scale and the integer point play no part.
		if (this.x() == that.x() && this.y() == that.y()){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns a hash code based on the points' x and y coordinates, consistent with equals.
	 */
	public int hashCode(){
		// adding 0.0 makes -0.0 hash the same as 0.0, since equals treats them as equal
		long bitsX = Double.doubleToLongBits(this.x() + 0.0);
		long bitsY = Double.doubleToLongBits(this.y() + 0.0);
		int result = 17;
		result = 31 * result + (int)(bitsX ^ (bitsX >>> 32));
		result = 31 * result + (int)(bitsY ^ (bitsY >>> 32));
		return result;
	}

	/**
	 * Returns the distance between the first point and the second.
	 *
	 * @param p1	the first Point
	 * @param p2	the second Point
	 */
	public static double distance(Point p1, Point p2){
		return Math.sqrt(Math.pow((p2.x()-p1.x()), 2.0) + Math.pow((p2.y()-p1.y()), 2.0));
	}

	// Relationships between Vertex and Line
	/**
	 * Returns the distance of a vertex on an edge or outside of an edge.
	 */
	public double distanceToEdge (Point p1, Point p2){
		// The integer points of all three are used, not the doubles.
		return point.DistEdgePoint(p1.point, p2.point, point);
	}

	/**
	 * Returns true if the vertex is to the left of the edge.
	 */
	public boolean isLeftOfEdge(Point p1, Point p2){
		return point.Left(p1.point, p2.point, point);
	}

	/**
	 * Returns the unit normal to the edge from p1 to p2, or null if the edge has
	 * zero length.
	 */
	public static Point getPointUnitNormalToEdge(Point p1, Point p2){
		// the Point at (y2-y1, -(x2-x1)) is normal to Edge of (p1, p2)
		Point normalPoint = new Point(p2.y()-p1.y(), -(p2.x()-p1.x()));
		// This length is the edge length, so it is zero only when p1 and p2 have equal doubles.
		double dist = distance(normalPoint, Point.ORIGIN);
		if (dist > 0.0){
			// The components are at most 1 in size, so the default two-digit scaling cannot
			// overflow here.
			return new Point(normalPoint.x()/dist, normalPoint.y()/dist);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the dot product of the vectors p1 and p2.
	 */
	public static double dotProduct(Point p1, Point p2) {
		return p1.x()*p2.x() + p1.y()*p2.y();
	}

    /**
     * Returns the angle from p1 to p2 with respect to the positive y-axis as increasing to the east.
     */
    public static double getAngleFromNorth(Point p1, Point p2) {
        double xarg = p2.x() - p1.x();
        double yarg = p2.y() - p1.y();
        // The arguments are swapped from the usual (y, x), so the angle is measured from +y toward
        // +x: due east gives pi/2, due south gives pi.
        return Math.atan2(xarg, yarg);
    }

}
