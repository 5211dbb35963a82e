package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contains a static HashMap of the possible Ellipsoid types. If JLoox is
 * present on the classpath, the contents of the HashMap come from the predefined
 * ellipsoids in JLoox. Otherwise, they are predefined in this class (sphere,
 * WGS 1984, Clarke 1880, International 1909, SGS 1985, GRS 1967, GRS 1980,
 * WGS 1960, WGS 1966, WGS 1972).
 */
public class EllipsoidFactory {
  
  /**Class id */
  static final long serialVersionUID = 1L;
  
  /**List of ellipsoid names */
  static final ArrayList ellipsoidNames;

  /** The HashMap of ellipsoid names and objects */
  static final HashMap ellipsoids;
  
  /**
   * Set to true only after the JLoox filler method has returned without throwing. When true, the
   * map holds whatever JLoox put in it and none of the built-in values below.
   */
  static boolean hasJLoox = false;
  
  static {
    // Initialize the ellipsoid names array
    ellipsoidNames = new ArrayList(12);
    // This list is fixed and filled before JLoox is tried, so nothing checks it against the map's
    // contents. A listed name the map lacks makes getEllipsoid throw.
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

    ellipsoids = new HashMap(ellipsoidNames.size());
    
    // check if JLoox is present in the classpath. 
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    
    hasJLoox = false;
    
    // check if the JLoox Ellipsoid Factory is present
    // if it is call the function to fill the map.
    try {
      // Loading the plugin class and then the library class means a ClassNotFoundException covers
      // either one being absent.
      Class jlooxFactory = 
        cl.loadClass("gov.zenleza.plugin.jloox.JLooxEllipsoidFactory");
      // only checks that the JLoox library itself is available
      cl.loadClass("com.loox.gis.jloox.LxGisLxView");
      
      // getMethod matches parameter types exactly, so the argument type is the map's own runtime
      // class, HashMap. The filler must declare exactly that type.
      Class [] argClasses = new Class[1];
      argClasses[0] = ellipsoids.getClass();
      Method fillerMethod = jlooxFactory.getMethod("fillEllipsoidMap", argClasses);
      Object [] args = new Object[1];
      args[0] = ellipsoids;
      // The null receiver means fillEllipsoidMap has to be static. For an instance method this
      // fails, and the generic catch below handles it.
      fillerMethod.invoke(null, args);
      hasJLoox = true;
    } catch (ClassNotFoundException e) {
      System.out.println("NO JLOOX in EllipsoidFactory");
    } catch (Exception e) {
      // Any other failure, including one thrown inside the filler, leaves hasJLoox false. Entries
      // the filler already added stay in the map, and the built-in puts below replace those with
      // the same keys.
      System.out.println("Failure calling JLoox");      
    }

    // Example: inverse flattening 1000000 gives a flattening of 1/1000000 = 0.000001, so this
    // entry is a sphere in all but name.
    if (!hasJLoox) {
      // predefine some useful ellipsoids
      ellipsoids.put(Ellipsoid.SPHERE, new SimpleEllipsoid(Ellipsoid.SPHERE,
          6366707.019494, 1000000));
      ellipsoids.put(Ellipsoid.WGS_1984, new SimpleEllipsoid(Ellipsoid.WGS_1984,
          6378137.0, 298.257223563));
      ellipsoids.put(Ellipsoid.CLARKE_1880, new SimpleEllipsoid(
          Ellipsoid.CLARKE_1880, 6378249.145, 293.4663));
      ellipsoids.put(Ellipsoid.INTL_1909, new SimpleEllipsoid(
          Ellipsoid.INTL_1909, 6378388, 297.0));
      ellipsoids.put(Ellipsoid.SGS_1985, new SimpleEllipsoid(Ellipsoid.SGS_1985,
          6378136, 298.257));
      ellipsoids
          .put(Ellipsoid.GRS_1967, new SimpleEllipsoid(Ellipsoid.GRS_1967,
              6378160, 298.247167));
      ellipsoids
          .put(Ellipsoid.GRS_1980, new SimpleEllipsoid(Ellipsoid.GRS_1980,
              6378137, 298.257222101));
      ellipsoids
          .put(Ellipsoid.WGS_1960, new SimpleEllipsoid(Ellipsoid.WGS_1960,
              6378165, 298.3));
      ellipsoids
          .put(Ellipsoid.WGS_1966, new SimpleEllipsoid(Ellipsoid.WGS_1966,
              6378145, 298.25));
      ellipsoids
          .put(Ellipsoid.WGS_1972, new SimpleEllipsoid(Ellipsoid.WGS_1972,
              6378135, 298.26));
    }
  }

  /**
   * Return the list of available ellipsoid names
   * 
   * @return the list of available ellipsoid names
   */
  public static ArrayList getAvailableEllipsoidNames() {
    // This returns the shared static list itself, so a caller that changes it changes it for every
    // later caller.
    return ellipsoidNames;
  }

  /**
   * Return the ellipsoid given the name. The check is case-insensitive
   * 
   * @param name String representing the ellipsoid name.
   * @return Ellipsoid with the given ellipsoid name.
   * @throw IllegalArgumentException if given a name that is not in
   * in the list.
   */
  public static Ellipsoid getEllipsoid(String name) {
    // always sanitize so names are matched case-insensitively
    Object obj = ellipsoids.get(name.toUpperCase());
    // An unknown name ends here, after upper-casing. A null name has already failed with a
    // NullPointerException in toUpperCase.
    if (obj == null) {
      throw new IllegalArgumentException("No ellipsoids available for "+name);
    }
    return (Ellipsoid)obj;
  }
  
  public static boolean hasJLoox() {
    return hasJLoox;
  }
  
/**
 * Test code
 * @param args command-line arguments
 */
public static void main (String [] args) {
  Ellipsoid ell = EllipsoidFactory.getEllipsoid("SPHERE");
  System.out.println("in main " + (ell instanceof Ellipsoid));
  System.out.println(ell.getClass().toString());

  // "MYSPHERE" is not a key, so this call throws IllegalArgumentException and ends main.
  ell = EllipsoidFactory.getEllipsoid("MYSPHERE");
}
}
