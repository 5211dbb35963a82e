package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisProjection;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.util.AbstractGUIObservable;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

// -----------------------------------------------------------------
/**
 * <P>Abstract JLooxMapProjection is a class that is decended from
 * MapProjection for Jloox
 *
 */
public abstract class JLooxMapProjection extends AbstractGUIObservable implements
  MapProjection {
  /**
   * Serialization id
   */
  static final long serialVersionUID = 1L;
  /**
   * The readable class name
   */
  public static final String READABLE_CLASS_NAME = "JLoox Map Projection";
  /**
   * The plural readable class name
   */
  public static final String READABLE_CLASS_NAME_PLURAL = "JLoox Map Projections";

  /**
   * Name for this projection
   */
  String name;

  /**
   * Ellipsoid for this projection
   */
  Ellipsoid ellipsoid;
  /**
   * Flag whether this projection is ready to be used
   */
  boolean isComplete = false;


  /**
   * Units for this projection
   */
  int units;

  /**
   * The parent JLooxProjection
   */
  private LxGisProjection parentJLooxProjection = null;


// ----------------------------------------------------------------------------

  /**
   * Construct a JLooxMapProjection with a String
   *
   * @param name String name of the projection
   */
  public JLooxMapProjection(String name) {
    // The name goes both to the observable parent and to the local field that getName reads.
    super(name);
    this.name = name;
  }


// ----------------------------------------------------------------------------
  /**
   * Get the name of this projection.
   *
   * @return the name
   */
  public String getName() {
    // An empty name is replaced by the abbreviation and cached. A later parameter change, such as
    // a new UTM zone, will not update a name cached here.
    if (name.length() == 0) {
      name = getAbbreviationString();
    }

    return name;
  }


// ----------------------------------------------------------------------------
  /**
   * Set the name of this projection.
   *
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }


// ----------------------------------------------------------------------------
  /**
   * Abstract method to create the Jloox projection within this projection
   */
  protected abstract void createJLooxProjection();


// ----------------------------------------------------------------------------
  /**
   * Obtain projection parameters. Creates an empty list of the appropriate
   * projection parameters, without values
   *
   * @return the ArrayList of projection parameters
   */
  public abstract ArrayList getParamNames();


// ----------------------------------------------------------------------------
  /**
   * Set the attributes of this map projection using an ArrayList of parameters.
   * The list should contain LabeledPairs whose label is a recognized parameter
   * name, and whose value is the value of that parameter
   *
   * @param parameters the Arraylist of parameters
   */
  public abstract void setProjectionParameters(ArrayList parameters);


// ------------------------------------------------------------------
  /**
   *  Check to see if the value is valid for a particular parameter
   *
   * @param param  the parameter
   * @param value  the value
   * @return  true if it is valid
   */
  public abstract boolean checkParamValue(String param, String value);


// ----------------------------------------------------------------------------
  /**
   * Obtain the central longitude
   *
   * @return the central longitude in degrees
   */
  public double getCentralLongitude() {
    // The library keeps the longitude in radians; the value is converted back to degrees here.
    return Math.toDegrees(parentJLooxProjection.getCentralLongitude());
  }


// ----------------------------------------------------------------------------
  /**
   * Set the central longitude. The longitude is specified in degrees and must be
   * between -180 and +180
   *
   * @param longitude the central longitude in degrees
   */
  public void setCentralLongitude(double longitude) {
    // Both bounds are inclusive, so -180 and +180 are accepted.
    if (longitude < -180.0 || longitude > 180.0) {
      throw new IllegalArgumentException(
        "A central longitude must be between -180 and +180");
    }
    // A subclass must have called setProjection first; every delegating getter and setter uses
    // parentJLooxProjection.
    parentJLooxProjection.setCentralLongitude(Math.toRadians(longitude));
  }


// ----------------------------------------------------------------------------
  /**
   * Set the ellipsoid for this projection from a previously created ellipsoid
   *
   * @param ellipsoid the Ellipsoid
   */
  public void setEllipsoid(Ellipsoid ellipsoid) {
    this.ellipsoid = ellipsoid;
    // The ellipsoid must be a JLooxEllipsoid, otherwise the cast throws ClassCastException. The
    // field is assigned before the cast and before observers are notified, so they read the new
    // value from getEllipsoid.
    parentJLooxProjection.setEllipsoid(((JLooxEllipsoid)ellipsoid).getJLooxEllipsoid());
    // observer event code for an ellipsoid change
    notifyObservers(ELLIPSOID_CHANGED, ellipsoid);
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the Ellipsoid
   *
   * @return the Ellipsoid
   */
  public Ellipsoid getEllipsoid() {
    return ellipsoid;
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the false easting
   *
   * @return the false easting
   */
  public double getFalseEasting() {
    return parentJLooxProjection.getFalseEasting();
  }


// ----------------------------------------------------------------------------
  /**
   * Set the false easting
   *
   * @param easting the false easting in meters
   */
  public void setFalseEasting(double easting) {
    parentJLooxProjection.setFalseEasting(easting);
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the false northing
   *
   * @return the false northing
   */
  public double getFalseNorthing() {
    return parentJLooxProjection.getFalseNorthing();
  }


// ----------------------------------------------------------------------------
  /**
   * Set the false northing
   *
   * @param northing the false northing in meters
   */
  public void setFalseNorthing(double northing) {
    parentJLooxProjection.setFalseNorthing(northing);
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain a String that is an abbreviation for this projection
   *
   * @return a String that is an abbreviation for this projection
   */
  public abstract String getAbbreviationString();


// ----------------------------------------------------------------------------
  /**
   * Convert from LatLon to projection coordinates in the units of this
   * projection. The point passed in is modified with the new x,y coornates and
   * units. The returned point's units may differ from this projection's units
   *
   * @param latitude latitude in decimal degrees
   * @param longitude longitude in decimal degrees
   * @param point the point object used to store the projected coordinates
   */
  public abstract void
    latLonToProjection(double latitude, double longitude, Point point);


// ----------------------------------------------------------------------------
  /**
   * Convert from projection coordinates to latitude and longitude
   *
   * @param x x coord of the projection
   * @param y y coord of the projection
   * @param point the Point to represent the Lat/Lon from this Projection
   */
  public abstract void projectionToLatLon(double x, double y, Point point);


// ----------------------------------------------------------------------------
  /**
   * Set the linear units for this projection
   *
   * @param units the linear units for this projection
   */
  public void setProjectionUnits(int units) {
    this.units = units;
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the linear units for this projection
   *
   * @return the linear units
   */
  public int getProjectionUnits() {
    return units;
  }


// ----------------------------------------------------------------------------
  /**
   * Create a deep copy of this projection object
   *
   * @return the copy of this projection object
   * @throws CloneNotSupportedException if the object cannot be cloned
   */
  public Object clone() throws CloneNotSupportedException {
    // units is copied explicitly. setEllipsoid on the clone also fires an ellipsoid-change
    // notification from the clone.
    JLooxMapProjection mapProjClone = (JLooxMapProjection)super.clone();
    mapProjClone.units = this.units;
    mapProjClone.setEllipsoid(ellipsoid);
    return mapProjClone;
  } // end of clone()


// ----------------------------------------------------------------------------
  /**
   * Determine if this projection is complete -- i.e. has all necessary
   * parameters so it can be used
   *
   * @return true if the projection is complete
   */
  public boolean isComplete() {
    return isComplete;
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the JLooxProjection
   *
   * @return the JLooxProjection
   */
  public LxGisProjection getJLooxProjection() {
    return this.parentJLooxProjection;
  }


// ----------------------------------------------------------------------------
  /**
   * Gets a readable class for this class. Each class should return a unique
   * Human readable name -- <i> e.g. </i> CMAQ Grid Dialog Factory might return
   * the string "CMAQ Grid Dialog".
   *
   * @param plural if true the plural version of the readable class name is
   *          returned
   * @return the readable class name
   */
  public String getReadableClassName(boolean plural) {
    // The plural flag only selects between the two constant names.
    if (plural) {
      return READABLE_CLASS_NAME_PLURAL;
    }
    return READABLE_CLASS_NAME;
  }

  /**
   * Set the jlooxProjection
   *
   * @param jlooxProjection
   */
  protected void setProjection(LxGisProjection jlooxProjection) {
    // Subclasses call this from createJLooxProjection, before any delegating method is used.
    this.parentJLooxProjection = jlooxProjection;
  }

// ----------------------------------------------------------------------------
  /**
   * Export this projection to another format
   *
   * @param format The format for the exported projection
   * @return the String containing the description of this object
   * @throws Exception if the format isn't supported
   */
  public String export(int format) throws Exception {
    // This base version ignores the format and always returns an empty string.
    return "";
  }


// ----------------------------------------------------------------------------
  /**
   * Determines if another object is equal to this projection by checking the type
   * and then the parameters of the other projection.
   * 
   * Only checks the attributes specified for each projection. This is important since
   * one projection can override the name that is returned, but on re-imports the name
   * would then not be known. As long as all necessary parameters are investigated, it
   * will not be considered different.
   *
   * @param other  the other object
   * @return true if they are equal
   */
  public boolean equals(Object other) {
    // Only the class and the parameter values are compared; names and labels are not. Values are
    // matched by position and parsed as doubles, so "0" equals "0.0" and every value must be
    // numeric text.
    if (this.getClass() != other.getClass()) return false;
    ArrayList otherParams = ((MapProjection)other).getProjectionParameters();
    // A different number of parameters means not equal, before any value is parsed.
    if (otherParams.size() != getProjectionParameters().size()) return false;
    boolean equalProjs = true;
    ArrayList myParams = getProjectionParameters();
    // Stops at the first mismatch.
    for (int i=0; i< otherParams.size() && equalProjs; i++) {
      double myValue = Double.parseDouble((String)((LabeledPair)myParams.get(i)).getValue());
      double otherValue = Double.parseDouble((String)((LabeledPair)otherParams.get(i)).getValue());
      if (myValue != otherValue) equalProjs = false;
    }
    return equalProjs;
  }

} // end of JLooxMapProjection
