package gov.zenleza.trim.util.mapprojection;

import java.io.Serializable;

/**
 * This interface gives a generic interface to use for
 * Map Ellipsoids of all varieties (spheres, various ellipsoids).
 * 
 */
public interface Ellipsoid extends Serializable, Cloneable{
	/**
	 * Fields in an interface are implicitly public static final, so this is a constant inherited
	 * by implementors, not a serialization id of the interface itself. Each implementing class
	 * shown declares its own serialVersionUID. The name constants below are the keys
	 * EllipsoidFactory uses to look ellipsoids up.
	 */
	long serialVersionUID = 1;
	 /** Name of ellipsoid for Earth approximated as a sphere */
                 public static final String SPHERE        = "Sphere"; 
                
       /** Name of ellipsoid for WGS 84 */   
       public static final String WGS_1984     = "WGS 1984";       

       /** Name of ellipsoid for Clarke, 1880 */
       public static final String CLARKE_1880   = "Clarke 1880";

       /** Name of ellipsoid for International 1909  */
       public static final String INTL_1909     = "International 1909";
       /** Name of ellipsoid for SGS 1985   */
       public static final String SGS_1985      = "SGS 1985";
       /** Name of ellipsoid for GRS 1967   */
       public static final String GRS_1967      = "GRS 1967";
       /** Name of ellipsoid for GRS 1980   */
       public static final String GRS_1980      = "GRS 1980";
       /** Name of ellipsoid for WGS 1960   */
       public static final String WGS_1960      = "WGS 1960";
       /** Name of ellipsoid for WGS 1966   */
       public static final String WGS_1966      = "WGS 1966";
       /** Name of ellipsoid for WGS 1972    */
       public static final String WGS_1972      = "WGS 1972";


	/** give the name of this ellipsoid */
	String getName();
	
	/** get the radius of this ellipsoid - for spheres,
	 * its radius,
	 * for other ellipsoids, the semi-major axis
	 */
	double getRadius();
	
	/** get the inverse flattening (1/flattening) of this ellipsoid */
	double getInverseFlattening();
	
}
