/*
 * Adapts a Lambert projection object from the com.loox.gis library to the application's Lambert
 * conformal projection interface. Angles are kept in radians inside that object and in degrees
 * everywhere outside it. Each setter converts its degree value to radians, stores it in
 * jlooxProjection and writes the value as text into the matching LabeledPair, so the pairs list
 * mirrors the projection for callers. setProjectionParameters validates a whole set of four
 * labelled strings before applying any of them, then marks the projection complete. Point
 * conversion and export read the values back through the degree getters.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisLambertProjection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.LambertConformalProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class JLooxLambertConformalProjection extends JLooxMapProjection
                                              implements LambertConformalProjection {
  static final long serialVersionUID = 1L;       // for I/O

  /**
   * Parameter labels in the order used for a fresh pairs list; one list is shared by every
   * instance and is returned directly by getParamNames.
   */
  static final ArrayList paramNames = new ArrayList();

  /**
   * Per-instance label and value text for the four parameters, created by initPairs and updated by
   * resetParam whenever a setter runs; getProjectionParameters hands out this same list, so a
   * caller's edits change it without touching jlooxProjection.
   */
  private ArrayList pairs;

  /**
   * Never assigned in this class; clone copies it when it is set.
   */
  BoundingBox bounds = null;

  /**
   * Holds the live parameters in radians; the getters below convert them back to degrees.
   */
  LxGisLambertProjection jlooxProjection = new LxGisLambertProjection();

  static {
    paramNames.add("Secant Latitude South");
    paramNames.add("Secant Latitude North");
    paramNames.add("Central Longitude");
    paramNames.add("Central Latitude");
  }

  public JLooxLambertConformalProjection(Ellipsoid ellipsoid) {
    super("");
    this.isComplete = false;
    this.ellipsoid = ellipsoid;

    this.setProjection(jlooxProjection);

    this.setEllipsoid(ellipsoid);

    // pairs starts as four "0.0" entries, and isComplete stays false until setProjectionParameters
    // succeeds.
    this.initPairs();
  }

  public Object clone() throws CloneNotSupportedException {
    JLooxLambertConformalProjection cloned =
        (JLooxLambertConformalProjection) super.clone();
    // Gives the copy its own projection object and, below, its own pairs list, so later setter
    // calls on either object do not reach the other.
    cloned.jlooxProjection = new LxGisLambertProjection();
    cloned.setProjection(cloned.jlooxProjection);
    cloned.setEllipsoid(this.ellipsoid);
    cloned.initPairs();
    // The secant and central latitudes are copied in radians straight between the library objects,
    // with no degree round trip; index -1 is the south secant and 1 the north, as in the getters.
    cloned.jlooxProjection.setSecantIntersectionLatitude( -1,
        this.jlooxProjection.getSecantIntersectionLatitude( -1));
    cloned.jlooxProjection.setSecantIntersectionLatitude(1,
        this.jlooxProjection.getSecantIntersectionLatitude(1));
    cloned.jlooxProjection.setCentralLatitude(this.jlooxProjection.getCentralLatitude());
    // Central longitude goes through this class's setter, which also rewrites the Central
    // Longitude pair.
    cloned.setCentralLongitude(this.getCentralLongitude());
    // Runs after the setters so the copy ends with this object's exact pair text, e.g. "70" as
    // supplied rather than the "70.0" a setter writes.
    for (int i = 0; i < this.pairs.size(); i++) {
      LabeledPair pair = (LabeledPair) this.pairs.get(i);
      cloned.resetParam(pair.getLabel(), pair.getValue());
    }
    // The corners are rebuilt from new Point objects so the two bounding boxes share no point.
    if (this.bounds != null) {
      cloned.bounds = new BoundingBox();
      cloned.bounds.setLowerLeft(new Point(this.bounds.getLowerLeft().getX(),
                                           this.bounds.getLowerLeft().getY(),
                                           this.bounds.getLowerLeft().getUnits()));
      cloned.bounds.setUpperRight(new Point(this.bounds.getUpperRight().getX(),
                                             this.bounds.getUpperRight().getY(),
                                             this.bounds.getUpperRight().getUnits()));
    }

    return cloned;
  }

  public ArrayList getParamNames() { return paramNames; }

  protected void createJLooxProjection() {  }

  /**
   * Needs exactly four LabeledPairs with String values; a null list or any other size throws. The
   * first loop validates every pair before the second applies any, so one bad value leaves all
   * four parameters unchanged: with Central Latitude "150", checkParamValue throws before any
   * setter runs.
   */
  public void setProjectionParameters(ArrayList parameters) {
    if (parameters != null && parameters.size() == 4) {
      for (int i = 0; i < parameters.size(); i++) {
        LabeledPair pair = (LabeledPair) parameters.get(i);
        if (!this.checkParamValue(pair.getLabel(), (String) pair.getValue())) {
          return;
        }
      }
      double valD;
      for (int i = 0; i < parameters.size(); i++) {
        LabeledPair pair = (LabeledPair) parameters.get(i);
        valD = 0.0;
        try {
          valD = (Double.valueOf((String) pair.getValue()).doubleValue());
        }
        catch (Exception e) {
          throw new IllegalArgumentException(pair.getValue() +
                                             " is not a real number");
        }

        // Labels are matched exactly. A repeated label is applied in order, so the last one wins,
        // and a label absent from the list keeps its previous value.
        if (pair.getLabel().equals("Central Longitude")) {
          this.setCentralLongitude(valD);
        }
        else if (pair.getLabel().equals("Central Latitude")) {
          this.setCentralLatitude(valD);
        }
        else if (pair.getLabel().equals("Secant Latitude North")) {
          this.setSecantIntersectionLatitudeNorth(valD);
        }
        else if (pair.getLabel().equals("Secant Latitude South")) {
          this.setSecantIntersectionLatitudeSouth(valD);
        }
        else {
          throw new IllegalArgumentException(pair.getLabel() +
                                             " is not a valid parameter for a UTM projection");
        }

        // Overwrites the text the setter just stored, so the pair keeps the caller's original
        // string.
        this.resetParam(pair.getLabel(), pair.getValue());
      }

      // Set only after all four values have been applied.
      this.isComplete = true;
    }
    else {
      throw new IllegalArgumentException(
          "Four parameters are required to create a LambertConformal projection");
    }
  }

  /**
   * Updates the first pair whose label matches; an unknown label changes nothing and raises no
   * error.
   */
  private void resetParam(String label, Object value) {
    boolean found = false;
    for (int i = 0; i < this.pairs.size() && !found; i++) {
      LabeledPair pair = (LabeledPair) this.pairs.get(i);
      if (pair.getLabel().equals(label)) {
        pair.setValue(value);
        found = true;
      }
    }
  }

  public ArrayList getProjectionParameters() {
    return this.pairs;
  }

  /**
   * Returns true or throws IllegalArgumentException, and never returns false. Text that does not
   * parse and unknown labels throw. Longitude must lie in [-180, 180) and each latitude in [-90,
   * 90), so -90 passes and 90 fails here, while the latitude setters below accept 90.
   */
  public boolean checkParamValue(String label, String value) {
    double valD = 0.0;
    try {
      valD = (Double.valueOf(value).doubleValue());
    }
    catch (Exception e) {
      throw new IllegalArgumentException(value + " is not a real number");
    }

    if (label.equals("Central Longitude")) {
      if (valD >= 180.0 || valD < -180.0) {
        throw new IllegalArgumentException(
            "A central longitude must be between -180 and 180");
      }
    }
    else if (label.equals("Central Latitude") ||
             label.equals("Secant Latitude North") ||
             label.equals("Secant Latitude South")) {
      if (valD >= 90.0 || valD < -90.0) {
        throw new IllegalArgumentException(
            "A latitude must be between -90 and 90");
      }
    }
    else {
      throw new IllegalArgumentException(label +
                                         " is not a valid a valid parameter for a LambertConformal projection");
    }

    return true;
  }

  /**
   * Builds "LAM_", the rounded absolute central longitude, E or W, then the rounded central, north
   * and south latitudes with no separators. With longitude -70.4, latitude 50, north 50 and south
   * -50: 70.4 + 0.5 truncates to 70, giving "LAM_70W5050-50". A longitude of 0 gets "E".
   */
  public String getAbbreviationString() {
    String output = "LAM_";
    double value = this.getCentralLongitude();
    String hemi = "E";
    if (value < 0.0) {
      value = -value;
      hemi = "W";
    }
    // Adding 0.5 before the int cast rounds half up, which holds because value has been made
    // non-negative above.
    output += (int) (value + 0.5);
    output += hemi;

    value = this.getCentralLatitude();
    // Math.round rounds half up for both positive and negative latitudes, so -50 gives -50.
    output += Math.round(value);

    value = this.getSecantIntersectionLatitudeNorth();
    output += Math.round(value);

    value = this.getSecantIntersectionLatitudeSouth();
    output += Math.round(value);

    return output;
  }

  public String getProjectionFamilyName() { return "Lambert Conformal"; }

  /**
   * Rejects a latitude outside [-90, 90] or a longitude outside [-180, 180], both inclusive, then
   * projects and writes metres into the caller's point.
   */
  public void latLonToProjection(double lat, double lon, Point point) {
    if (lat < -90.0 || lat > 90.0) {
      throw new IllegalArgumentException("Invalid latitude - " + lat);
    }
    if (lon > 180.0 || lon < -180.0) {
      throw new IllegalArgumentException("Invalid longitude - " + lon);
    }

    point.setUnits(0);  // meters

    Point2D.Double mapPt = new Point2D.Double();

    // The library call takes longitude first, then latitude, both in radians.
    this.jlooxProjection.project(Math.toRadians(lon), Math.toRadians(lat),
                                 mapPt);

    point.setX(mapPt.getX());
    point.setY(mapPt.getY());
  }

  /**
   * Takes metres with no range check; the inverse result arrives in radians and is converted to
   * degrees before it is stored in point.
   */
  public void projectionToLatLon(double x, double y, Point point) {
    point.setUnits(1);  // degrees

    Point2D.Double latLonPt = new Point2D.Double();

    this.jlooxProjection.inverseProject(x, y,
                                        latLonPt);

    point.setX(Math.toDegrees(latLonPt.getX()));
    point.setY(Math.toDegrees(latLonPt.getY()));
  }

  /**
   * Only 0, the metre code that latLonToProjection writes, is accepted.
   */
  public void setProjectionUnits(int units) {
    if (units != 0) {
      throw new IllegalArgumentException(
          "Units for LambertConformal projections can only be meters");
    }
    else {
      this.units = units;
    }
  }

  public double getCentralLatitude() {
    return Math.toDegrees(jlooxProjection.getCentralLatitude());
  }

  /**
   * Accepts [-90, 90] inclusive and records the value as Double.toString text, e.g. 50 becomes
   * "50.0".
   */
  public void setCentralLatitude(double lat) {
    if (lat < -90.0 || lat > 90.0) {
      throw new IllegalArgumentException(
          "A central latitude must be between -90 and +90");
    }
    else {
      jlooxProjection.setCentralLatitude(Math.toRadians(lat));
      this.resetParam("Central Latitude", Double.toString(lat));
    }
  }

  public double getSecantIntersectionLatitudeNorth() {
    return Math.toDegrees(jlooxProjection.getSecantIntersectionLatitude(1));
  }

  /**
   * Index 1 selects the north secant latitude in the library call; the south one uses -1.
   */
  public void setSecantIntersectionLatitudeNorth(double lat) {
    if (lat < -90.0 || lat > 90.0) {
      throw new IllegalArgumentException(
          "A secant latitude must be between -90 and +90");
    }
    else {
      jlooxProjection.setSecantIntersectionLatitude(1, Math.toRadians(lat));
      this.resetParam("Secant Latitude North", Double.toString(lat));
    }
  }

  public double getSecantIntersectionLatitudeSouth() {
    return Math.toDegrees(jlooxProjection.getSecantIntersectionLatitude( -1));
  }

  public void setSecantIntersectionLatitudeSouth(double lat) {
    if (lat < -90.0 || lat > 90.0) {
      throw new IllegalArgumentException(
          "A secant latitude must be between -90 and +90");
    }
    else {
      jlooxProjection.setSecantIntersectionLatitude( -1, Math.toRadians(lat));
      this.resetParam("Secant Latitude South", Double.toString(lat));
    }
  }

  /**
   * Builds a new list in paramNames order with "0.0" in every entry, discarding any earlier pairs.
   */
  private void initPairs() {
    this.pairs = new ArrayList(paramNames.size());
    for (int i = 0; i < paramNames.size(); i++) {
      LabeledPair pair = new LabeledPair((String) paramNames.get(i), "0.0");
      this.pairs.add(pair);
    }
  }

  /**
   * Stores the value through the superclass, then mirrors it into the Central Longitude pair.
   */
  public void setCentralLongitude(double longitude) {
    super.setCentralLongitude(longitude);

    this.resetParam("Central Longitude", Double.toString(longitude));
  }

  /**
   * Only file type 52417 is handled; any other throws. It writes the quoted, checked name on one
   * line, then a line starting with 2 followed by the south and north secant latitudes, the
   * central longitude twice and the central latitude, passed through Exporter.replaceEwithD.
   */
  public String export(int fileType) throws Exception {
    StringBuffer result = new StringBuffer();

    switch (fileType) {
      case 52417:
        result.append("'" + Exporter.check(this.getName()) + "'" +
                      Exporter.END_LINE);
        result.append(Exporter.replaceEwithD(
            "2, " +
            MapProjection.numberFormatter.format(this.
            getSecantIntersectionLatitudeSouth()) + ", " +
            MapProjection.numberFormatter.format(this.
            getSecantIntersectionLatitudeNorth()) + ", " +
            MapProjection.numberFormatter.format(this.getCentralLongitude()) +
            ", " +
            MapProjection.numberFormatter.format(this.getCentralLongitude()) +
            ", " +
            MapProjection.numberFormatter.format(this.getCentralLatitude()) +
            Exporter.END_LINE));
        break;
      default:
        throw new Exception("Export type not known");
    }

    return result.toString();
  }
}
