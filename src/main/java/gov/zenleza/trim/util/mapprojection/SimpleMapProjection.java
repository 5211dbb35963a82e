package gov.zenleza.trim.util.mapprojection;

import gov.zenleza.trim.util.GUIObservable;

/**
 * The SimpleMapProjection class is a basic implementation of the MapProjection
 * interface.
 */
public abstract class SimpleMapProjection extends GUIObservable implements
		MapProjection{
	static final long serialVersionUID = 1;
	public final static String READABLE_CLASS_NAME = "Simple Map Projection";
	public final static String READABLE_CLASS_NAME_PLURAL = "Simple Map Projections";
	String name;
	/**
	 * All three default to 0 until set.
	 */
	double centralLongitude = 0,
			falseEasting, falseNorthing;
	Ellipsoid ellipsoid;
	/**
	 * Only subclasses set this; the base class never marks itself complete.
	 */
	boolean isComplete = false;
	int units;

	public SimpleMapProjection(String name) {
		super(name);
		this.name = name;
	}

	/**
	 * sets the name of this object
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * gets the central longitude
	 */
	public double getCentralLongitude() {
		return centralLongitude;
	}

	/**
	 * sets the central longitude
	 */
	public void setCentralLongitude(double newCentralLon) {
		// Both bounds are inclusive, so signed and 0-360 conventions both pass. Values are not
		// normalised, so -90 and 270 stay distinct.
		if (newCentralLon < -180 || newCentralLon > 360)
			throw new IllegalArgumentException(
					"A central longitude must be between -180 and +360");
		centralLongitude = newCentralLon;
	}

	/**
	 * sets the ellipsoid/datum to be used in this projection. This also causes the
	 * observers of the object to be notified of the change.
	 */
	public void setEllipsoid(Ellipsoid ellipsoid) {
		this.ellipsoid = ellipsoid;
		// The field is assigned before notifying, so observers read the new ellipsoid. The other
		// setters send no notification.
		notifyObservers(ELLIPSOID_CHANGED, ellipsoid);
	}

	/**
	 * gets the ellipsoid/datum used in this projection
	 */
	public Ellipsoid getEllipsoid() {
		return ellipsoid;
	}

	/**
	 * gets the false easting
	 */
	public double getFalseEasting() {
		return falseEasting;
	}

	/**
	 * sets the false easting
	 */
	public void setFalseEasting(double newEasting) {
		falseEasting = newEasting;
	}

	/**
	 * gets the false northing
	 */
	public double getFalseNorthing() {
		return falseNorthing;
	}

	/**
	 * sets the false northing
	 */
	public void setFalseNorthing(double newNorthing) {
		falseNorthing = newNorthing;
	}

	/**
	 * sets the projection units
	 */
	public void setProjectionUnits(int units) {
		// No check here; subclasses may restrict the allowed codes.
		this.units = units;
	}

	public int getProjectionUnits() {
		return units;
	}

	/**
	 * Clones this object
	 * @return Object a clone of this object
	 */

	public Object clone() throws CloneNotSupportedException {
		SimpleMapProjection newObject = (SimpleMapProjection) super.clone();
		newObject.centralLongitude = centralLongitude;
		newObject.falseEasting = falseEasting;
		newObject.falseNorthing = falseNorthing;
		newObject.units = units;
		// The ellipsoid reference is shared between the clone and the original, not copied.
		newObject.ellipsoid = ellipsoid;
		return newObject;
	}

	/**
	 * determine if this projection is defined enough to use
	 */
	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * gets the name of the class suitable for use in GUI components.
	 */
	public String getReadableClassName(boolean plural) {
		if (plural)
			return READABLE_CLASS_NAME_PLURAL;
		else
			return READABLE_CLASS_NAME;
	}

}
