package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisUniversalTransverseMercatorProjection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.UTMProjection;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.geom.Point2D;
import java.util.ArrayList;

// ----------------------------------------------------------------------------
  /**
   * <P>Class JLooxUTMProjection is the implementation of the UTMProjection
   * interface using JLooxProjection. Uses LxGisUniversalTransverseMercator Projection.
   *
   */
public class JLooxUTMProjection extends JLooxMapProjection implements
  UTMProjection {
// --------------------------------------------------------------------------

  /**
   * Serialization id
   */
  static final long serialVersionUID = 1L;

  /**
   * An ArrayList containing the parameter names for this projection
   */
  static final ArrayList paramNames = new ArrayList();

  /**
   * An ArrayList containing the parameter values for this projection
   */
  private ArrayList pairs = null;

  /**
   * Projected Bounding box
   */
  BoundingBox bounds = null;

  /**
   * This is the same object handed to setProjection. Base-class delegation and the UTM-specific
   * calls act on one projection.
   */
  LxGisUniversalTransverseMercatorProjection jlooxProjection = null;

  static {
    // "UTM Zone" is the only parameter name. It must match the labels checked in
    // setProjectionParameters, checkParamValue and resetParam.
    paramNames.add("UTM Zone");
  }


// ----------------------------------------------------------------------------
  /**
   * Construct a JLooxUTMProjection object with an ellipsoid
   *
   * @param ellipsoid the Ellipsoid of the UTM projection
   */
  public JLooxUTMProjection(Ellipsoid ellipsoid) {
    // An empty name makes getName fall back to the abbreviation, e.g. "UTM_17".
    super("");
    isComplete = false;

    this.ellipsoid = ellipsoid;
    // Order matters. The library projection must exist before setEllipsoid, which writes to it.
    // pairs is still null here, so no stored parameters are replayed. initPairs runs last.
    createJLooxProjection();

    setEllipsoid(ellipsoid);
    initPairs();
  } // end UTMProjection(ellipsoid)

  protected void createJLooxProjection() {
    // The guard makes repeated calls no-ops. When pairs already exist, they are reapplied to the
    // new library projection.
    if(jlooxProjection == null) {
      jlooxProjection = new LxGisUniversalTransverseMercatorProjection();
      setProjection(jlooxProjection);
      if(pairs !=null) setProjectionParameters(pairs);
    }
  }

// ----------------------------------------------------------------------------
  /**
   * Create a deep copy of this projection object
   *
   * @return the deep copy of this projection object
   * @throws CloneNotSupportedException if the object cannot be cloned
   */
  public Object clone() throws CloneNotSupportedException {
    JLooxUTMProjection mapProjectionClone = (JLooxUTMProjection)super.clone();
    mapProjectionClone.jlooxProjection = null;
    mapProjectionClone.pairs = null;
    mapProjectionClone.createJLooxProjection();
    mapProjectionClone.setEllipsoid(ellipsoid);
    mapProjectionClone.initPairs();
    mapProjectionClone.jlooxProjection.setZone(getZone());
    mapProjectionClone.resetParam("UTM Zone", ((LabeledPair)pairs.get(0)).getValue());
    if (bounds != null) {
      mapProjectionClone.bounds = new BoundingBox();
      mapProjectionClone.bounds.setLowerLeft(new Point(bounds.getLowerLeft().getX(),
                                                       bounds.getLowerLeft().getY(),
                                                       bounds.getLowerLeft().getUnits()));
      mapProjectionClone.bounds.setUpperRight(new Point(bounds.getUpperRight().getX(),
                                                        bounds.getUpperRight().getY(),
                                                        bounds.getUpperRight().getUnits()));

    }
    return mapProjectionClone;
  } // end of clone()


// ----------------------------------------------------------------------------
  /**
   * Obtain projection parameters. Creates an empty list of the appropriate
   * projection parameters, without values. For UTM the only parameter is zone.
   *
   * @return the ArrayList of projection parameters
   */
  public ArrayList getParamNames() {
    // This is the shared static list itself, so changing it would affect every UTM projection.
    return paramNames;
  } // end getParamNames()


// ----------------------------------------------------------------------------
  /**
   * Set the attributes of this map projection using an ArrayList of parameters.
   * The list should contain LabeledPairs whose label is a recognized parameter
   * name, and whose value is the value of that parameter. For UTM, the only
   * parameter expected is the zone, so a single LabeledPair should be in the
   * list whose label "UTM Zone" and which contains an integer in the value
   * component
   *
   * @param list the Arraylist of parameters
   */
  public void setProjectionParameters(ArrayList list) {
    // Exactly one entry is accepted. A null, empty or longer list throws before anything changes.
    if (list == null || list.size() != 1) {
      throw(new IllegalArgumentException(
        "One parameter is required to create a UTM projection - a zone"));
    }

    for (int i = 0; i < list.size(); i++) {
      LabeledPair label = (LabeledPair)list.get(i);
      if (!label.getLabel().equals("UTM Zone")) {
        throw(new IllegalArgumentException(label.getLabel() +
                                           " is not a valid parameter for a UTM projection"));
      }

      int lZone;
      // Test to see if its an integer
      try {
        // parseInt rejects values such as "5.5" or "11.0". That throws before setZone, leaving the
        // current zone in place.
        lZone = Integer.parseInt((String)label.getValue());
      }
      catch (Exception e) {
        throw(new IllegalArgumentException(label.getValue() +
                                           " is not an integer"));
      }

      // setZone also enforces the range 1 to 60 and updates the stored pair.
      setZone (lZone);
    }
    // The projection is marked complete only after a valid zone has been applied. Any exception
    // above leaves the flag as it was.
    isComplete = true;
  } // end setProjectionParameters()

  /**
   * Update the value of the stored parameter with the given label.
   * This method only will get called when the zone is set.
   * @param label
   * @param value
   */
  private void resetParam(String label, Object value) {
    boolean found = false;
    // Only the first pair with a matching label is updated; an unknown label is silently ignored.
    // pairs must already be filled by initPairs.
    for(int i=0; i<pairs.size() && !found; i++) {
      LabeledPair p = (LabeledPair)pairs.get(i);
      if(p.getLabel().equals(label)) {
        p.setValue(value);
        found = true;
      }
    }
  }

// ----------------------------------------------------------------------------
  /**
   * Obtain the set projection parameters. Returns an ArrayList which contains
   * LabeledPairs who's label is a recognized parameter name for this map
   * projection and whose second String component is the value associated with
   * that parameter.
   *
   * @return the Arraylist of parameters
   */
  public ArrayList getProjectionParameters() {
    // This is the live list, not a copy, so changes by the caller alter the stored values.
    return pairs;
  } // end getProjectionParameters


// ----------------------------------------------------------------------------
  /**
   * Check to see if the value is valid for a particular parameter This version
   * returns true for a valid zone, between 1 and 60. Values are specified as
   * Strings, consistent with how they appear in configurations. A zone parameter
   *
   * @param param the parameter to test
   * @param value the value of that parameter
   * @return true if the parameter is valid for this projection
   */
  public boolean checkParamValue(String param, String value) {
    // Invalid input always throws; this method never returns false. The integer parse happens
    // before the name check, so a non-integer value with an unknown name reports "not an integer".
    if (value == null) {
      throw(new IllegalArgumentException("No value provided for " + param));
    }

    int lZone = 0;
    // Test to see if its an integer
    try {
      lZone = Integer.parseInt(value);
    }
    catch (Exception e) {
      throw(new IllegalArgumentException(value + " is not an integer"));
    }

    if (param.equals("UTM Zone")) {
      if (lZone > 60 || lZone < 1) {
        throw(new IllegalArgumentException(
          "A UTM Zone must be an integer between 1 and 60"));
      }
    }
    else {
      throw(new IllegalArgumentException(param +
        " is not a valid a valid parameter for a UTM projection"));
    }
    return true;
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain a String that is an abbreviation for this projection The format will
   * be UTM_zone.
   *
   * @return a String that is an abbreviation for this projection
   */
  public String getAbbreviationString() {
    return "UTM_" + getZone();
  } // end getAbbreviationString()


// ----------------------------------------------------------------------------
  /**
   * Name of the projection family.
   *
   * @return the projection family name: "Universal Transverse Mercator"
   */
  public String getProjectionFamilyName() {
    return "Universal Transverse Mercator";
  }


// ----------------------------------------------------------------------------
  /**
   * Convert from LatLon to projection coordinates in the units of this
   * projection. The point passed in is modified with the new x,y coordinates
   * and units. The units will always be meters.
   *
   * @param lat latitude in decimal degrees
   * @param lon longitude in decimal degrees
   * @param point the point object used to store the projected coordinates
   */
  public void latLonToProjection(double lat, double lon, Point point) {
    // Both latitude and longitude bounds are inclusive.
    if (lat < -90 || lat > 90) {
      throw(new IllegalArgumentException("Invalid latitude"));
    }
    if (lon > 180 || lon < -180) {
      throw(new IllegalArgumentException("Invalid longitude"));
    }

    point.setUnits(0);  // Sets the units of this point to meters
    Point2D.Double pt = new Point2D.Double();
    // The library takes longitude first, then latitude, both in radians. It writes meters into pt.
    jlooxProjection.project(Math.toRadians(lon), Math.toRadians(lat), pt);
    point.setX(pt.getX());
    point.setY(pt.getY());
  } // end latlonToProjection()


// ----------------------------------------------------------------------------
  /**
   * Convert from projection coordinates to latitude and longitude
   *
   * @param x x coord of the map projection
   * @param y y coord of the map projection
   * @param point the Point to represent the Lat/Lon from this UTM projection
   */
  public void projectionToLatLon(double x, double y, Point point) {
    point.setUnits(1);  // degrees
    Point2D.Double pt = new Point2D.Double();
    // x and y are not range-checked. The result holds longitude in x and latitude in y, in
    // radians.
    jlooxProjection.inverseProject(x, y, pt);
    point.setX(Math.toDegrees(pt.getX()));
    point.setY(Math.toDegrees(pt.getY()));
  } // end ProjectionToLatLon()


// ----------------------------------------------------------------------------
  /**
   * Set the linear units for this projection. For the UTM projection, the only
   * valid units are meters.
   *
   * @param units the linear units for this projection
   */
  public void setProjectionUnits(int units) {
    // Only units code 0 is accepted; any other code throws.
    if (units != 0)  // meters
      throw(new IllegalArgumentException(
        "Units for UTM projections can only be meters"));
    this.units = units;
  }


// ----------------------------------------------------------------------------
  /**
   * Obtain the zone.
   *
   * @return the zone as an integer
   */
  public int getZone() {
    // The zone is read from the library projection, not from the stored pairs.
    return jlooxProjection.getZone();
  }


// ----------------------------------------------------------------------------
  /**
   * Set the zone.
   *
   * @param zone the zone as an integer
   */
  public void setZone(int zone) {
    if (zone < 1 || zone > 60)
      throw(new IllegalArgumentException(
        "A UTM Zone must be between 1 and 60"));
    // The library is updated before the stored pair, which keeps the zone as text, e.g. 17 becomes
    // "17".
    jlooxProjection.setZone(zone);
    resetParam("UTM Zone", Integer.toString(zone));
  }

  private void initPairs() {
    pairs = new ArrayList(paramNames.size());
    for(int i=0; i<paramNames.size(); i++) {
      // "0.0" is a placeholder until a zone is set; getProjectionParameters returns it until then.
      LabeledPair lp = new LabeledPair((String)paramNames.get(i), "0.0");
      pairs.add(lp);
    }
  }

  public void setCentralLongitude(double longitude) {
    super.setCentralLongitude(longitude);
  }

// ----------------------------------------------------------------------------
  /**
   * Export this projection to another format
   *
   * @param format The format for the exported projection
   *
   * @return the String containing the description of this object
   * @throws Exception if the format isn't supported
   */
  public String export(int format) throws Exception {
    StringBuffer projb = new StringBuffer();
    switch (format) {
    case 52417:  // IOAPI format
      // Produces two lines: the quoted name, then the zone line.
      projb.append("'" + Exporter.check(getName()) + "'" + Exporter.END_LINE);
      // For zone 17 this line reads "5, 17, 0.0D0, 0.0D0, 0.0D0, 0.0D0" before replaceEwithD.
      projb.append(Exporter.replaceEwithD("5, " + getZone() + ", 0.0D0, 0.0D0, "
                                          + "0.0D0" + ", 0.0D0"
                                          + Exporter.END_LINE));
      return projb.toString();
    default:
      // Any other format code throws.
      throw new Exception("Export type not known");
    }

  }
} // end UTMProjection
