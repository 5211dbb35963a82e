package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisEllipsoid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a factory for instantiating the standard Ellipsoids.
 * 
 * It makes use of the com.loox.gis.LxGisEllipsoid
 * 
 */
public class JLooxEllipsoidFactory {
    /**
     * For compatibility for referencing. 
     */
    static final long serialVersionUID = 1;
    
    //Names of the available ellipsoids.
    static final ArrayList ellipsoidNames = EllipsoidFactory.getAvailableEllipsoidNames();
    
    //Ellipsoids keyed by their upper-case name.
    static final HashMap ellipsoids = new HashMap(ellipsoidNames.size());
    
    static {
        fillEllipsoidMap(ellipsoids); 
    }
    
    /**
     * Fills <code>map</code> with the standard ellipsoids, keyed by their upper-case name.
     * 
     * @param map The map to fill.  Must not be null.
     */
    public static void fillEllipsoidMap(HashMap map) {
        map.put("SPHERE", new JLooxEllipsoid("SPHERE", LxGisEllipsoid.SPHERE));
        map.put("WGS 1984", new JLooxEllipsoid("WGS 1984", LxGisEllipsoid.WGS_1984));
        map.put("CLARKE 1880", new JLooxEllipsoid("CLARKE 1880", LxGisEllipsoid.CLARKE_1880));
        map.put("INTERNATIONAL 1909", new JLooxEllipsoid("INTERNATIONAL 1909", LxGisEllipsoid.INTERNATIONAL_1909));
        map.put("SGS 1985", new JLooxEllipsoid("SGS 1985", LxGisEllipsoid.SGS_1985));
        map.put("GRS 1967", new JLooxEllipsoid("GRS 1967", LxGisEllipsoid.GRS_1967));
        map.put("GRS 1980", new JLooxEllipsoid("GRS 1980", LxGisEllipsoid.GRS_1980));
        map.put("WGS 1960", new JLooxEllipsoid("WGS 1960", LxGisEllipsoid.WGS_1960));
        map.put("WGS 1966", new JLooxEllipsoid("WGS 1966", LxGisEllipsoid.WGS_1966));
        map.put("WGS 1972", new JLooxEllipsoid("WGS 1972", LxGisEllipsoid.WGS_1972));
    }
    
    /**
     * Gets the names of the available ellipsoids.
     * 
     * @return ArrayList The names of the available ellipsoids.
     */
    public static ArrayList getAvailableEllipsoidNames() {
        // Returns the shared list itself, so a change by a caller affects every later caller.
        return ellipsoidNames;
    }
    
    /**
     * Gets an Ellipsoid with the specified name.
     * 
     * 
     * @param name The name of the ellipsoid.  This should be one of the
     * values in the List returned by <code>getAvailableEllipsoidNames()</code>.
     * 
     * @return Ellipsoid An instance of the specified ellipsoid.
     * 
     * @throws IllegalArgumentException If the name does not specify an known Ellipsoid.
     * 
     * @see #getAvailableEllipsoidNames
     */
    public static Ellipsoid getEllipsoid(String name) {
        // The lookup is case-insensitive because the keys are upper case. A null name throws
        // NullPointerException.
        Ellipsoid ellipsoid = (Ellipsoid) ellipsoids.get(name.toUpperCase());
        if(ellipsoid==null) {
            throw new IllegalArgumentException("No ellipsoids available for "+name);
        }
        
        return ellipsoid;
    }
    
    /**
     * Execute some tests.
     * 
     * @param args None.
     */
    public static void main(String[] args) {
        getEllipsoid("SPHERE");
        // Throws IllegalArgumentException, because MYSPHERE is not a key.
        getEllipsoid("MYSPHERE");
    }
    
}
