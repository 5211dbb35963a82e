package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisEllipsoid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;

/**
 * Exposes an LxGisEllipsoid through the Ellipsoid interface. The name is stored here and is not
 * taken from the wrapped object.
 */
public class JLooxEllipsoid implements Ellipsoid {
    /**
     * For referencing compatibility. 
     */
    static final long serialVersionUID = 1;
    
    /**
     * The name of this ellipsoid
     */
    String name;
    
    /**
     * The LxGisEllipsoid that corresponds to this.
     */
    LxGisEllipsoid jLooxEllipsoid;
    
    /**
     * Constructs and initializes a JLooxEllipsoid with a name and a LxGisEllipsoid.
     * 
     * @param name The name of this ellipsoid
     * @param jLooxEllipsoid The LxGisEllipsoid that describes this ellipsoid.
     */
    public JLooxEllipsoid(String name, LxGisEllipsoid jLooxEllipsoid) {
        this.name = name;
        this.jLooxEllipsoid = jLooxEllipsoid;
    }
    
    /**
     * Gets the name of this ellipsoid.
     * 
     * @return String The name of this ellipsoid
     */
    public String getName() {
        return name;
    }
    
    /**
     * Gets the radius (major axis) of this ellipsoid
     * 
     * @return double The major axis of this ellipsoid
     */
    public double getRadius() {
        // The radius reported is the ellipsoid's major axis.
        return jLooxEllipsoid.getMajorAxis();
    }
    
    /**
     * Gets the inverse flattening of this ellipsoid.
     * 
     * @return double The inverse flattening of this ellipsoid.
     */
    public double getInverseFlattening() {
        return jLooxEllipsoid.getInverseFlattening();
    }
    
    /**
     * Gets the LxGisEllipsoid that is represented by this ellipsoid.
     * 
     * @return LxGisEllipsoid The LxGisEllipsoid defined to represent this ellipsoid.
     */
    public LxGisEllipsoid getJLooxEllipsoid() {
        return jLooxEllipsoid;
    }
}
