package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import java.io.Serializable;

/**
 * Interface to represent a generalized Ellipsoid. It provides the name,
 * semi-major axis (radius), and the inverse flattening parameters defining an
 * ellipsoid.
 */
public interface Ellipsoid extends Serializable, Cloneable {
  
  /**Default serialization ID */
  public static final long serialVersionUID = 1L;
  
  /**
   * These names are the lookup keys used by EllipsoidFactory. They must stay all upper case,
   * because getEllipsoid upper-cases the requested name before the lookup, so a key with
   * lower-case letters could never be matched.
   */
  public static final String SPHERE = "SPHERE";
  public static final String WGS_1984 = "WGS 1984";
  public static final String CLARKE_1880 = "CLARKE 1880";
  public static final String INTL_1909 = "INTERNATIONAL 1909";
  public static final String SGS_1985 = "SGS 1985";
  public static final String GRS_1967 = "GRS 1967";
  public static final String GRS_1980 = "GRS 1980";
  public static final String WGS_1960 = "WGS 1960";
  public static final String WGS_1966 = "WGS 1966";
  public static final String WGS_1972 = "WGS 1972";

  
  /** Return the name of the this Ellipsoid */
  public String getName();
  
  /** Return the Ellipsoid Radius */
  public double getRadius();
  
  /** Return the Inverse Flattening */
  public double getInverseFlattening();
}
