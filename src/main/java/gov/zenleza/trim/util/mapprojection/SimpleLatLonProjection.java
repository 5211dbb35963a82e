package gov.zenleza.trim.util.mapprojection;

import gov.zenleza.trim.util.LabeledPair;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The SimpleLatLonProjection class is a basic implementation of the MapProjection
 * interface. Since it is basically a pass-through no Mercators need apply.
 */
public class SimpleLatLonProjection extends SimpleMapProjection implements
		LatLonProjection {
	static final long serialVersionUID = 1;
	/**
	 * a list of the names of the projection parameters
	 */
	final static ArrayList paramNames;
	static {
		// One static list shared by every instance and handed out directly by getParamNames, so
		// changing it affects all projections.
		paramNames = new ArrayList();
		paramNames.add("Central Longitude");
	}
	private ArrayList pairs;

	/**
	 * Constructor to build an incomplete object
	 * 
	 * @param name
	 *            the human readable name of this projection
	 */
	public SimpleLatLonProjection(String name) {
		super(name);
	}

	/**
	 * Constructor with an ellipsoid only
	 * 
	 * @param ellipsoid
	 *            the ellipsoid used to define Earth's shape
	 */
	public SimpleLatLonProjection(Ellipsoid ellipsoid) {
		super("");
		this.ellipsoid = ellipsoid;
		isComplete = false;
	}

	/**
	 * Constructor with an ellipsoid and a central longitude
	 * 
	 * @param ellipsoid
	 *            the ellipsoid used to define Earth's shape
	 * @param centralLongitude
	 *            the centrally-located longitude
	 */
	public SimpleLatLonProjection(Ellipsoid ellipsoid, double centralLongitude) {
		super("");
		this.ellipsoid = ellipsoid;
		units = Point.DEGREES;
		// Throws for values outside -180..360, so construction fails rather than leaving an
		// incomplete projection.
		setCentralLongitude(centralLongitude);
		isComplete = true;
	}

	/**
	 * Constructor with an Ellipsoid and projection parameters
	 * 
	 * @param ellipsoid
	 *            the ellipsoid/datum that defines Earth's shape and registration
	 * @param parameters
	 *            an array list of LabeledPair objects holding the parameters
	 */
	public SimpleLatLonProjection(Ellipsoid ellipsoid, ArrayList parameters) {
		super("");
		this.ellipsoid = ellipsoid;
		setProjectionParameters(parameters);
		isComplete = true;
	}

	/**
	 * Clones this object
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * gets the names of projection parameters
	 */
	public ArrayList getParamNames() {
		return paramNames;
	}

	/**
	 * sets the parameters for this projection
	 * 
	 * @param parameters
	 *            an array list of LabeledPair objects where the value is a string
	 *            representing the value of the parameter
	 */
	public void setProjectionParameters(ArrayList parameters) {
		// The previous parameters are discarded before validation, so even a rejected call
		// replaces them.
		pairs = new ArrayList(parameters == null ? 0 : parameters.size());
		if ( (parameters == null) || (parameters.size() != 1))
			throw new IllegalArgumentException("One parameter, a central longitude "+
																				 "is required to create a Latitude-Longitude projection");
		else {
			LabeledPair param = (LabeledPair) parameters.get(0);
			// Throws IllegalArgumentException for any label other than "Central Longitude".
			if (checkParamValue(param.getLabel(), (String) param.getValue())) {
				pairs.add(param);
				if (param.getValue() != null)
					setCentralLongitude(Double.parseDouble( (String) param.getValue()));
				else
					setCentralLongitude(0.0);
				// Marked complete only after the value has passed the check and been stored.
				isComplete = true;
			}
			else {
				// Keeps the label with an empty value so the rejected parameter still appears in
				// getProjectionParameters.
				pairs.add(new LabeledPair(param.getLabel(), ""));
				throw new IllegalArgumentException("Value supplied out of bounds");
			}
		}
	}

	/**
	 * gets the parameters of this projection
	 * 
	 * @return an ArrayList of LabeledPair objects
	 */
	public ArrayList getProjectionParameters() {
		return pairs;
	}

	/**
	 * checks the validity of a parameter.
	 * 
	 * @param param
	 *            the name of the parameter to check
	 * @param val
	 *            a String representing the value of the parameter
	 * @return true if the value is valid
	 */
	public boolean checkParamValue(String param, String val) {
		if (param.equals("Central Longitude")) {
			//now check that we have a double number
			double v = 0;
			try {
				// A null or non-numeric value is reported as invalid instead of thrown.
				v = Double.parseDouble(val);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			//check that these have valid values
			if (v >= 360)
				return false;
			else if (v < -180)
				return false;
			else
				return true;
		}
		else {
			throw new IllegalArgumentException(new StringBuffer(param).append(
					" is not a valid a valid parameter for a Latitude-Longitude projection").
																	 toString());
		}
	}

	/**
	 * gets an abbreviation for this projection suitable for a user readable label
	 */
	public String getAbbreviationString() {
		// E.g. a central longitude of -100 gives "LatLon,-100.0".
		return new StringBuffer("LatLon")
				.append(',')
				.append(Double.toString(centralLongitude))
				.toString();
	}

	/**
	 * gets the name of this projection method family
	 */
	public String getProjectionFamilyName() {
		return "Latitude-Longitude";
	}

	/**
	 * converts (Latitude,Longitude} to x,y
	 * 
	 * @param lat
	 *            the latitude
	 * @param lon
	 *            the longitude
	 * @param projectedPoint
	 *            a reference to an object into which should be placed the equivalent
	 *            point on this projection
	 */
	public void latLonToProjection(double lat, double lon, Point projectedPoint) {
		// Bounds are inclusive and longitudes are not wrapped. The central longitude is not
		// applied, so lat 45, lon -100 gives x = -100, y = 45.
		if ( (lat < -90) || (lat > 90))
			throw new IllegalArgumentException("Invalid latitude");
		if ( (lon > 360) || (lon < -180))
			throw new IllegalArgumentException("Invalid longitude");
		projectedPoint.setUnits(Point.DEGREES);
		projectedPoint.setX(lon);
		projectedPoint.setY(lat);
	}

	/**
	 * converts x,y to latitude, longitude
	 * 
	 * @param x
	 *            the x value
	 * @param y
	 *            the y value
	 * @param latLonPoint
	 *            reference to an object into which should be placed the lat-lon
	 *            value of this point
	 */
	public void projectionToLatLon(double x, double y, Point latLonPoint) {
		// Mirrors latLonToProjection, with y as latitude and x as longitude.
		if ( (y < -90) || (y > 90))
			throw new IllegalArgumentException("Invalid latitude");
		if ( (x > 360) || (x < -180))
			throw new IllegalArgumentException("Invalid longitude");
		latLonPoint.setUnits(Point.DEGREES);
		latLonPoint.setX(x);
		latLonPoint.setY(y);
	}

	/**
	 * sets the units of the projection
	 * 
	 * @param units
	 *            the value from the Point object representing the units. Can only
	 *            be Point.DEGREES for Latitude-Longitude projections
	 */
	public void setProjectionUnits(int units) {
		// Narrows the base setter, which accepts any code.
		if (units != Point.DEGREES)
			throw new IllegalArgumentException("Units for Lat-Lon projections can " +
																				 "only be degrees");
		else
			this.units = units;
	}

	//String formatting and displaying stuff
	public String print() {
		return new StringBuffer("'").
				append(getName()).
				append("'\n").
				append("',  ").
				append(returnString(centralLongitude)).
				toString();
	}

	/**
	 * gets the name of a GUI class that interfaces to this class
	 */
	public String primaryGUIClassName() {
		return "";
	}

	public String returnString(double number) {
		// One mantissa decimal, e.g. 120.0 is shown as "1.2E2".
		return new DecimalFormat("0.0E0").format(number);
	}
}
