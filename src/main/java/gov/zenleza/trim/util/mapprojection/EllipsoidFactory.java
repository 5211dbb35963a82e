package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisEllipsoid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry holding one shared instance per name constant in Ellipsoid. getEllipsoid hands
 * out that same object on every call, not a copy.
 */
public class EllipsoidFactory {
	
	final static long serialVersionUID=1;

    /** list of ellipsoids that are currently supported; this
     * list is of strings, used to index into a HashMap which stores the
     * actual list of Ellipsoid objects
     */
   final static ArrayList ellipsoidNames;

   /** A HashMap that stores the supported set of ellipsoids,
    * with the key being the ellipsoid name.
    *
    * All Ellipsoid objects are immutable; they should not be modifiable
    * by any objects.
    */
   final static HashMap ellipsoids;
   
   /**
    * Chooses which backing the static block builds. Its initializer runs before the static block
    * because it is declared first. The flag is read only during class initialization, so changing
    * it later does not alter the map.
    */
   static boolean hasJLoox=true;
   
   static {	   
       // The order of the additions here is the order callers see from getAvailableEllipsoidNames.
       ellipsoidNames = new ArrayList(12);

       // NOTE: if you want this factory to continue to work, make sure
       // to add any ellipsoids to both the ellipsoidNames list and
       // instantiate an instance of the ellipsoid in the ellipsoids
       // HashMap below.
       ellipsoidNames.add(Ellipsoid.SPHERE); 	
	   ellipsoidNames.add(Ellipsoid.WGS_1984);
	   ellipsoidNames.add(Ellipsoid.CLARKE_1880);
	   ellipsoidNames.add(Ellipsoid.INTL_1909);
	   ellipsoidNames.add(Ellipsoid.SGS_1985);
	   ellipsoidNames.add(Ellipsoid.GRS_1967);
	   ellipsoidNames.add(Ellipsoid.GRS_1980);
	   ellipsoidNames.add(Ellipsoid.WGS_1960);
	   ellipsoidNames.add(Ellipsoid.WGS_1966);
	   ellipsoidNames.add(Ellipsoid.WGS_1972);
   
       // Keys must match the strings in ellipsoidNames exactly. A name listed there but not put
       // here makes getEllipsoid throw for it.
       ellipsoids = new HashMap(12);
       
       if(hasJLoox){
           ellipsoids.put(Ellipsoid.SPHERE,
                  new JLooxEllipsoid(Ellipsoid.SPHERE, LxGisEllipsoid.SPHERE));
           ellipsoids.put(Ellipsoid.WGS_1984,
                  new JLooxEllipsoid(Ellipsoid.WGS_1984, LxGisEllipsoid.WGS_1984));
           ellipsoids.put(Ellipsoid.CLARKE_1880,
                  new JLooxEllipsoid(Ellipsoid.CLARKE_1880, LxGisEllipsoid.CLARKE_1880));
           ellipsoids.put(Ellipsoid.INTL_1909,
                  new JLooxEllipsoid(Ellipsoid.INTL_1909, LxGisEllipsoid.INTERNATIONAL_1909));
           ellipsoids.put(Ellipsoid.SGS_1985,
                  new JLooxEllipsoid(Ellipsoid.SGS_1985, LxGisEllipsoid.SGS_1985));
           ellipsoids.put(Ellipsoid.GRS_1967,
                  new JLooxEllipsoid(Ellipsoid.GRS_1967, LxGisEllipsoid.GRS_1967));
           ellipsoids.put(Ellipsoid.GRS_1980,
                  new JLooxEllipsoid(Ellipsoid.GRS_1980, LxGisEllipsoid.GRS_1980));
           ellipsoids.put(Ellipsoid.WGS_1960,
                  new JLooxEllipsoid(Ellipsoid.WGS_1960, LxGisEllipsoid.WGS_1960));
           ellipsoids.put(Ellipsoid.WGS_1966,
                  new JLooxEllipsoid(Ellipsoid.WGS_1966, LxGisEllipsoid.WGS_1966));
           ellipsoids.put(Ellipsoid.WGS_1972,
                  new JLooxEllipsoid(Ellipsoid.WGS_1972, LxGisEllipsoid.WGS_1972));
        }
    
       // or initialize them as SimpleEllipsoids
       else{
           // each ellipsoid is given by its semi-major axis (meters)
           // and its inverse flattening
           ellipsoids.put(Ellipsoid.SPHERE,
                          new SimpleEllipsoid(Ellipsoid.SPHERE, 6.366707019494E6, 1.0E6));

           // Semi-minor axis b = a(1 - 1/invF); for WGS 1984, 6378137 * (1 - 1/298.257223563) is
           // about 6356752.3 m. The sphere's 1.0E6 above leaves a and b about 6.4 m apart.
           ellipsoids.put(Ellipsoid.WGS_1984,
                          new SimpleEllipsoid(Ellipsoid.WGS_1984, 6378137.0, 298.257223563));
           ellipsoids.put(Ellipsoid.CLARKE_1880,
                          new SimpleEllipsoid(Ellipsoid.CLARKE_1880, 6378249.145, 293.4663));
           ellipsoids.put(Ellipsoid.INTL_1909,
                          new SimpleEllipsoid(Ellipsoid.INTL_1909, 6378388.0, 297.0));
           ellipsoids.put(Ellipsoid.SGS_1985,
                          new SimpleEllipsoid(Ellipsoid.SGS_1985, 6378136.0, 298.257));
           ellipsoids.put(Ellipsoid.GRS_1967,
                          new SimpleEllipsoid(Ellipsoid.GRS_1967, 6378160.0, 298.247167));
           ellipsoids.put(Ellipsoid.GRS_1980,
                          new SimpleEllipsoid(Ellipsoid.GRS_1980, 6378137.0, 298.257222101));
           ellipsoids.put(Ellipsoid.WGS_1960,
                          new SimpleEllipsoid(Ellipsoid.WGS_1960, 6378165.0, 298.3));
           ellipsoids.put(Ellipsoid.WGS_1966,
                          new SimpleEllipsoid(Ellipsoid.WGS_1966, 6378145.0, 298.25));
           ellipsoids.put(Ellipsoid.WGS_1972,
                          new SimpleEllipsoid(Ellipsoid.WGS_1972, 6378135.0, 298.26));
        }
   }

  /** Return list of available ellipsoid names. */
  public static ArrayList getAvailableEllipsoidNames()
  {
    // Returns the shared list itself. A caller that adds or removes names changes what every later
    // caller sees, without adding a matching map entry.
    return ellipsoidNames;
  }

   /** return an Ellipsoid of the desired name. */
     public static Ellipsoid getEllipsoid(String ellipsoidName)
     {
         // Lookup is by exact, case-sensitive string. A null or unknown name finds nothing and
         // ends in the IllegalArgumentException below.
         Ellipsoid ellipsoid = (Ellipsoid) ellipsoids.get(ellipsoidName);
         if(ellipsoid == null)
             throw new IllegalArgumentException("No ellipsoids available for "+ellipsoidName);
         return ellipsoid;
     }
  /**
   * Demo entry point. The second lookup uses a name absent from the map, so it always ends with
   * IllegalArgumentException.
   */
  public static void main(String[] args) {
      Ellipsoid sphere = getEllipsoid(Ellipsoid.SPHERE);
      sphere = getEllipsoid("MYSPHERE");
      
  }

}
