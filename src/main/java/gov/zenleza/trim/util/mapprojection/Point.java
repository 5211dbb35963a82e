package gov.zenleza.trim.util.mapprojection;

import java.io.Serializable;

/**
 * The Point object is the focal point of the transformation package. A point
 * exists in 2 dimensions and can be represented in any of a number of units of
 * measure.
 */
public class Point implements Serializable, Cloneable {
	public final static int METERS = 0;
	public final static int KILOMETERS = 1;
	public final static int DEGREES = 2;
	/**
	 * Stored as a plain int code with no check against the three constants; an unknown code falls
	 * through to the last branch of getUnitString.
	 */
	int units;
	double x, y;
	static final long serialVersionUID = 1;

	/**
	 * Leaves x and y at 0 and units at 0, which is METERS.
	 */
	public Point() {
	}

	public Point(double X, double Y, int whatUnits) {
		x = X;
		y = Y;
		units = whatUnits;
	}

	/**
	 * gets the x-value of the point (the horizontal distance from the origin)
	 */
	public double getX() {
		return x;
	}

	/**
	 * sets the x-value of the point
	 * 
	 * @param newX
	 *            x value in the same units as the others
	 */
	public void setX(double newX) {
		x = newX;
	}

	/**
	 * gets the y-value of the point (the vertical distance from the origin)
	 */
	public double getY() {
		return y;
	}

	/**
	 * sets the y-value of the point
	 * 
	 * @param newY
	 *            y value in the same units as the others
	 */
	public void setY(double newY) {
		y = newY;
	}

	/**
	 * gets the unit string representing the units of the point
	 */
	public String getUnitString() {
		if (units == METERS)
			return "meters";
		else if (units == KILOMETERS)
			return "kilometers";
		else if (units == DEGREES)
			return "degrees";
		else
			return "these are weird";
	}

	/**
	 * gets the int representing the units that this point is stored as in x and
	 * y
	 */
	public int getUnits() {
		return units;
	}

	/**
	 * sets the units of this point
	 * 
	 * @param newUnits
	 *            the units this point should be
	 */
	public void setUnits(int newUnits) {
		units = newUnits;
	}

	/**
	 * determines if this point is Cartesian based on its units
	 */
	public boolean IsCartesian() {
		// Any code other than DEGREES counts as Cartesian, including unrecognised codes.
		if (units != DEGREES)
			return true;
		else
			return false;
	}

	/**
	 * creates a string representation of this point
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(getX())).append(",").append(
				getY()).toString();
	}

	/**
	 * Clones a point
	 * 
	 * @return a clone of this Point
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		// Builds a new Point from the fields instead of calling super.clone, so cloning a subclass
		// yields a plain Point.
		return new Point(x, y, units);
	}

}
