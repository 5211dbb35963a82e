/*
 * Adapts an identity projection from the com.loox.gis library to the latitude-longitude projection
 * interface, so coordinates pass through unchanged in degrees. Its single parameter, the central
 * longitude, is validated by checkParamValue and stored through setCentralLongitude. That setter
 * also mirrors the value as text in the one-entry pairs list, which getProjectionParameters
 * returns. export reads the value back through getCentralLongitude.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisIdentityProjection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.LatLonProjection;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

public class JLooxLatLonProjection extends JLooxMapProjection
                                              implements LatLonProjection {
  static final long serialVersionUID = 1L;       // for I/O

  /**
   * Holds one label, so pairs always has a single entry at index 0, which setCentralLongitude
   * relies on.
   */
  static final ArrayList paramNames = new ArrayList();

  private ArrayList pairs;

  BoundingBox bounds = null;

  /**
   * The wrapped identity projection; clone gives the copy its own instance.
   */
  LxGisIdentityProjection latLonProjection = new LxGisIdentityProjection();

  static {
    paramNames.add("Central Longitude");
  }

  public JLooxLatLonProjection(Ellipsoid ellipsoid) {
    super("");
    this.isComplete = false;
    this.ellipsoid = ellipsoid;

    this.setProjection(latLonProjection);

    this.setEllipsoid(ellipsoid);

    this.initPairs();
  }

  public Object clone() throws CloneNotSupportedException {
    JLooxLatLonProjection cloned =
        (JLooxLatLonProjection) super.clone();
    // The fresh projection lets the copy and the original change central longitude independently;
    // the longitude is copied directly between the library objects.
    cloned.latLonProjection = new LxGisIdentityProjection();
    cloned.setProjection(cloned.latLonProjection);
    cloned.setEllipsoid(this.ellipsoid);
    cloned.latLonProjection.setCentralLongitude(this.latLonProjection.getCentralLongitude());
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
    // Pairs are recreated, then filled by index with the original's text; checking both sizes
    // keeps the loop inside either list.
    cloned.initPairs();
    for (int i = 0; i < this.pairs.size() && i < cloned.pairs.size(); i++) {
      ( (LabeledPair) cloned.pairs.get(i)).setValue(
          (String) ( (LabeledPair) this.pairs.get(i)).getValue());
    }

    return cloned;
  }

  public ArrayList getParamNames() { return paramNames; }

  protected void createJLooxProjection() {  }

  /**
   * Needs a list of exactly one pair; anything else throws. An unknown label or a value outside
   * [-180, 180) throws from checkParamValue. Text that does not parse makes it return false, which
   * becomes "Value supplied out of bounds". isComplete is set only after the longitude is stored.
   */
  public void setProjectionParameters(ArrayList parameters) {
    if (parameters != null && parameters.size() == 1) {
      LabeledPair pair = (LabeledPair) parameters.get(0);
      if (this.checkParamValue(pair.getLabel(), (String) pair.getValue())) {
        if (pair.getValue() != null) {
          this.setCentralLongitude(Double.parseDouble( (String) pair.getValue()));
        }
        else {
          this.setCentralLongitude(0.0);
        }
      }
      else {
        throw new IllegalArgumentException("Value supplied out of bounds");
      }
      this.isComplete = true;
    }
    else {
      throw new IllegalArgumentException(
          "One parameter, a central longitude is required to create a Latitude-Longitude projection");
    }
  }

  public ArrayList getProjectionParameters() {
    return this.pairs;
  }

  /**
   * Unlike the Lambert class, a value that is not a number returns false instead of throwing;
   * range and label failures still throw. -180 passes and 180 fails.
   */
  public boolean checkParamValue(String label, String value) {
    if (label.equals("Central Longitude")) {
      double valD = 0.0;
      try {
        valD = (Double.valueOf(value).doubleValue());
      }
      catch (Exception e) {
        return false;
      }

      if (valD >= 180.0 || valD < -180.0) {
        throw new IllegalArgumentException(
            "A central longitude must be between -180 and 180");
      }
    }
    else {
      throw new IllegalArgumentException(label +
                                         " is not a valid a valid parameter for a Latitude-Longitude projection");
    }

    return true;
  }

  public String getAbbreviationString() {
    return "LAT_LON";
  }

  public String getProjectionFamilyName() { return "Latitude-Longitude"; }

  /**
   * The range checks are inclusive at both ends. The output is the input unchanged, with longitude
   * in X, latitude in Y and unit code 1.
   */
  public void latLonToProjection(double lat, double lon, Point point) {

    if (lat < -90.0 || lat > 90.0) {
      throw new IllegalArgumentException("Invalid latitude");
    }
    if (lon > 180.0 || lon < -180.0) {
      throw new IllegalArgumentException("Invalid longitude");
    }

    point.setUnits(1);  // degrees
    point.setX(lon);
    point.setY(lat);
  }

  /**
   * Applies the same inclusive checks, treating y as latitude and x as longitude, then copies both
   * into point unchanged.
   */
  public void projectionToLatLon(double x, double y, Point point) {
    if (y < -90.0 || y > 90.0) {
      throw new IllegalArgumentException("Invalid latitude");
    }
    if (x > 180.0 || x < -180.0) {
      throw new IllegalArgumentException("Invalid longitude");
    }

    point.setUnits(1);  // degrees
    point.setX(x);
    point.setY(y);
  }

  /**
   * Fixed at the degree code 1; setProjectionUnits accepts no other value.
   */
  public int getProjectionUnits() {
    return 1;  // degrees
  }

  public void setProjectionUnits(int units) {
    if (units != 1) {
      throw new IllegalArgumentException(
          "Units for Lat-Lon projections can only be degrees");
    }
    else {
      this.units = units;
    }
  }

  /**
   * Stores the value through the superclass, then writes its Double.toString text into the only
   * pair, e.g. 170 becomes "170.0".
   */
  public void setCentralLongitude(double longitude) {
    super.setCentralLongitude(longitude);

    ( (LabeledPair) this.pairs.get(0)).setValue(Double.toString(longitude));
  }

    /**
     * Replaces pairs with a fresh list holding "0.0" for the central longitude.
     */
    private void initPairs() {
    this.pairs = new ArrayList(paramNames.size());
    for (int i = 0; i < paramNames.size(); i++) {
      LabeledPair pair = new LabeledPair( (String) paramNames.get(i), "0.0");
      this.pairs.add(pair);
    }
  }

  /**
   * Only file type 52417 is supported; any other throws. The second line starts with 1 and fixed
   * 0.0D0 fields, with the formatted central longitude in the fifth position, and is passed
   * through Exporter.replaceEwithD.
   */
  public String export(int fileType) throws Exception {
    StringBuffer result = new StringBuffer();

    switch (fileType) {
    case 52417:
      result.append("'" + Exporter.check(this.getName()) + "'" + Exporter.END_LINE);
      result.append(Exporter.replaceEwithD("1,  0.0D0, 0.0D0, 0.0D0, " +
                                     MapProjection.numberFormatter.format(
          this.getCentralLongitude()) + ", 0.0D0" +
          Exporter.END_LINE));
      break;
    default:
      throw new Exception("Export type not known");
    }

    return result.toString();
  }
}
