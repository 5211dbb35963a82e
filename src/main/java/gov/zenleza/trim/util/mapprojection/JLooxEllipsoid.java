package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisEllipsoid;

/**
 * This class stores intormation about a map Ellipsoid.
 */

public class JLooxEllipsoid implements Ellipsoid {

    static final long serialVersionUID = 1;

    /** Name of this ellipsoid */
    String name;
    
    /** Underlying JLoox Eellipsoid object used by the native
     * library for computations.
     */
    LxGisEllipsoid jLooxEllipsoid;

	/** Instantiates a new ellipsoid object.  This class requires
     * both the name of this ellipsoid object and an underlying
     * jLooxEllipsoid object.
     * @param name the name of this ellipsoid
     */
	
	public JLooxEllipsoid(String name, LxGisEllipsoid jLooxEllipsoid) {
		
        // Neither argument is checked. With a null jLooxEllipsoid, getRadius and
        // getInverseFlattening throw NullPointerException.
        this.name = name;
        this.jLooxEllipsoid = jLooxEllipsoid;
	}

	public String getName(){
		return name;
	}
	
	
	/** this routine gives the radius, here
	 * giving the value for the semi-major axis
	 */
	public double getRadius() {
		return jLooxEllipsoid.getMajorAxis();	
	}
	
	/** get the inverse flattening (1/flattening) of this ellipsoid */
	public double getInverseFlattening() {
		return jLooxEllipsoid.getInverseFlattening();
	}
    
    /** get native jlooxEllipsoid */
    public LxGisEllipsoid getJLooxEllipsoid() {
        // Returns the held reference, which JLooxMapProjection.setEllipsoid passes to the library
        // projection.
        return jLooxEllipsoid;
    }
}
