package gov.zenleza.trim.util.mapprojection;

/**
 * The SimpleEllipsoid class is a basic implementation of the Ellipsoid
 * interface. It is for joe modeler types who would just as soon not worry about
 * how flat the earth might be and just want a generic ellipsoid.
 */
public class SimpleEllipsoid implements Ellipsoid {
	static final long serialVersionUID = 1;
	String name;
	double radius;
	/**
	 * Stored as 1/f with f = (a-b)/a; e.g. radius 6378137 and inverse flattening 298.257 give a
	 * polar radius of about 6378137 - 6378137/298.257 = 6356752.3.
	 */
	double inverseFlattening;

	/**
	 * constructor to build a SimpleEllipsoid
	 * 
	 * @param name
	 *            the human readable name given to this ellipsoid
	 * @param radius
	 *            the value of the ellipsoid's equatorial radius
	 * @param inverseFlattening
	 *            the value of 1/flattening where flattening is defined as (a-b)/a
	 *            with a and b as the equatorial and polar radii respectively
	 */
	public SimpleEllipsoid(String name, double radius, double inverseFlattening) {
		// Values are stored unchecked; zero or negative radii are accepted.
		this.name = name;
		this.radius = radius;
		this.inverseFlattening = inverseFlattening;
	}

	/**
	 * gets the name of this ellipsoid
	 */
	public String getName() {
		return name;
	}

	/**
	 * gets the equatorial radius of this ellipsoid
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * gets the inverse flattening of this ellipsoid
	 */
	public double getInverseFlattening() {
		return inverseFlattening;
	}
}
