package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.GUIObservable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Interface defining the methods a map projection must provide. Projections
 * use setName() and getName() to hold the name of the Projection (e.g.
 * 'Universal Transverse Mercator'). Known parameter names are: Central
 * Longitude, Central Latitude, Secant Latitude North, Secant Latitude South,
 * and UTM Zone.
 */
public interface MapProjection extends Serializable, Cloneable, GUIObservable {

  /**Default Serialization Version ID */
  public static final long serialVersionUID = 1L;
  
  /** UPDATE CODE */
  public static final int UPDATE_CODE_BASE = 23456;

  /**
   * Derived from the base, giving 23456 + 1 = 23457. Further update codes should use other offsets
   * from UPDATE_CODE_BASE so every code stays distinct. The parameter-name strings below are the
   * exact labels that setProjectionParameters and checkParamValue receive, as the LabeledPair
   * lists in the tests show. Renaming one changes which label callers must use.
   */
  public static final int ELLIPSOID_CHANGED = UPDATE_CODE_BASE + 1;

  /** Parameter Name for the Central Longitude value. */
  public static final String CENTRAL_LONGITUDE = "Central Longitude";

  /** Parameter Name for the Central Latitude value. */
  public static final String CENTRAL_LATITUDE = "Central Latitude";

  /** Parameter Name for the Secant Latitude North value. */
  public static final String SECANT_LATITUDE_NORTH = "Secant Latitude North";

  /** Parameter Name for the Secant Latitude South value. */
  public static final String SECANT_LATITUDE_SOUTH = "Secant Latitude South";

  /** Parameter Name for the UTM Zone value. */
  public static final String UTM_ZONE = "UTM Zone";

  /** Projection Name for Lambert Projection */
  public static final String LAMBERT = "Lambert Conformal";

  /** Projection Name for Latitude Longitude Projection */
  public static final String LATLON = "Latitude-Longitude";

  /** Projection Name for Stereographic Projection */
  public static final String STEREOGRAPHIC = "Stereographic";

  /** Projection Name for Universal Transverse Mercator Projection */
  public static final String UTM = "Universal Transverse Mercator";

  /** Projection Name for Mercator Projection */
  public static final String MERCATOR = "Mercator";

  /** Projection integer for Lambert Projection */
  public static final int LAMBERT_INT = 2;

  /** Projection integer for Latitude Longitude Projection */
  public static final int LATLON_INT = 1;

  /** Projection integer for Stereographic Projection */
  public static final int STEREOGRAPHIC_INT = 4;

  /** Projection integer for Universal Transverse Mercator Projection */
  public static final int UTM_INT = 5;

  /** Projection integer for Mercator Projection */
  public static final int MERCATOR_INT = 3;
  
  /** Decimal Format to use */
  public static final DecimalFormat numberFormatter = 
    new DecimalFormat("#00.0#######E0");

  /**
   * Returns the name of this projection (Lambert, E. Equidistant, etc.).
   * 
   * @return name of this projection
   */
  public String getName();

  /**
   * Set the name of this projection.
   * 
   * @param name name of this projection
   */
  public void setName(String name);

  /**
   * Returns an ArrayList of the String parameter names for this projection
   * type.
   * 
   * @return the arraylist of strings representing the names of the parameters
   */
  public ArrayList getParamNames();

  /**
   * Set the projection parameters
   * 
   * @param pairs list of LabeledPair with name and string value of each parameter.
   * @throw IllegalArgumentException if any of the parameter names are not 
   * recognized, or the parameter values are out of the appropriate ranges
   * for the respective parameters.
   */
  public void setProjectionParameters(ArrayList pairs);

  /**
   * Return the projection parameters
   * 
   * @return list of LabeledPair, each comprised of a name and value for a
   * projection parameter.
   */
  public ArrayList getProjectionParameters();

  /**
   * Check if the parameter is valid. Returns false if not
   * 
   * @param paramName Name of the parameter
   * @param value value of the parameter
   */
  public boolean checkParamValue(String paramName, String value);

  /**
   * Get the central longitude of the projection
   * 
   * @return central longitude
   */
  public double getCentralLongitude();

  /**
   * Set the central longitude of this projection
   * 
   * @param longitude the central longitude
   */
  public void setCentralLongitude(double longitude);

  /**
   * Set the ellipsoid to be used in this projection.
   * 
   * @param ellipsoid The ellipsoid to set
   */
  public void setEllipsoid(Ellipsoid ellipsoid);

  /**
   * Get the currently used ellipsoid from the projection.
   * 
   * @return the currently used ellipsoid from the projection.
   */
  public Ellipsoid getEllipsoid();

  /**
   * Return the projection family name, e.g. 'Lambert Conformal'.
   * 
   * @return the projection family name, e.g. 'Lambert Conformal'.
   */
  public String getProjectionFamilyName();

  /**
   * Get the false easting
   * 
   * @return False easting (Cartesian value in x direction)
   */
  public double getFalseEasting();

  /**
   * Set the false easting (Cartesian value in x direction)
   * 
   * @param value false easting value
   */
  public void setFalseEasting(double value);

  /**
   * Get the false northing (Cartesian value in y direction)
   * 
   * @return False northing (Cartesian value in y direction)
   */
  public double getFalseNorthing();

  /**
   * Set the false northing (Cartesian value in y direction)
   * 
   * @param value false northing value
   */
  public void setFalseNorthing(double value);
  
    /**
     * Get the name abbreviated for inclusion on a file
     * @return the name abbreviated for inclusion on a file (i.e. LCP 2 2'N 70W
     * LATLON)
     */
    public String getAbbreviationString();

    /**
     * Take a latitude and longitude and convert to this projection.
     * @param a one of the lat/lon values
     * @param b the paired latlon value (latitude if a is longitude, etc.)
     * @param out the Point object to hold the projected values
     */
    public void latLonToProjection(double a, double b, Point out);
    
    /**
     * Determine if this projection is complete, using its internal method.
     * @return True if it is complete.
     */
    public boolean isComplete();
    
  /**
   * Take a projected x,y pair and convert to latitude/longitude.
   * 
   * @param x the 'x' projection point
   * @param y the 'y' projection point
   * @param out the Point object to hold these values
   */
  public void projectionToLatLon(double x, double y, Point out);

  /**
   * Set the units that the projection parameters are in. Values in the 
   * params are converted to 'newUnits'
   * 
   * @param newUnits units the projection parameter values are in
   */
  public void setProjectionUnits(int newUnits);
  
  /**
   * Get the units for the projection
   * @return Return the units for the projection
   */
  public int getProjectionUnits();

  /**
   * Clones this objects.
   * 
   * @return the new Cloned object.
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException;

  /**
   * Provides the String representation of this object to be exported to a file 
   * or other structure
   * @param destinationProgram identifies the program this is getting exported to
   * @return the exported representation as a String
   * @throws Exception 
   */
  public String export(int destinationProgram) throws Exception;
}
