/*
 * Builds MapProjection objects for three projection families, either through plugin constructors
 * found by reflection or through the Simple classes in this package. The static block registers
 * the family names. When EllipsoidFactory reports the plugin, the static block also looks up a
 * one-Ellipsoid constructor for each plugin class, and any lookup that fails stays null. Both
 * factory methods put the ellipsoid into the shared ellipsoidArg array just before calling a
 * looked-up constructor.
 */
package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.util.LabeledPair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Factory for creating MapProjection objects.  When
 * JLoox is available creates JLoox-based Projections
 * when those are available.
 * */
public class MapProjectionFactory {
    static final long serialVersionUID = 1L;
    /**
     * Family names in insertion order. getAvailableProjectionFamilies hands out this same list
     * object.
     */
    private static final ArrayList projectionFamilies = new ArrayList(10);
    private static Constructor createJLooxLambertProjection=null;
    private static Constructor createJLooxUTMProjection = null;
    private static Constructor createJLooxLatlonProjection = null;
    /**
     * One-slot argument array shared by every reflective newInstance call; it is overwritten with
     * the target ellipsoid right before each construction.
     */
    private static Object[] ellipsoidArg = new Object[1];
    static {
        projectionFamilies.add("Lambert Conformal");
        projectionFamilies.add("Latitude-Longitude");
        projectionFamilies.add("Universal Transverse Mercator");
        if( EllipsoidFactory.hasJLoox() ) {
            Class lambertClass;
            Class utmClass;
            Class latLonClass;
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            lambertClass = null;
            utmClass = null;
            latLonClass = null;
            // All three classes load before any constructor lookup, so a missing class leaves
            // every constructor field null. A later lookup failure leaves null only the fields
            // after it (Lambert, then lat-lon, then UTM).
            try {
                utmClass = cl.loadClass("gov.zenleza.plugin.jloox.JLooxUTMProjection");
                lambertClass= cl.loadClass("gov.zenleza.plugin.jloox.JLooxLambertConformalProjection");
                latLonClass = cl.loadClass("gov.zenleza.plugin.jloox.JLooxLatLonProjection");
                Class[] paramTypes = new Class[1];
                paramTypes[0] = Class.forName("gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid");
                createJLooxLambertProjection = lambertClass.getConstructor(paramTypes);
                createJLooxLatlonProjection = latLonClass.getConstructor(paramTypes);
                createJLooxUTMProjection = utmClass.getConstructor(paramTypes);
            } catch (ClassNotFoundException cnf) {
                //The JLoox Class isn't here - continue on without it
                System.out.println("JLOOX Class not found in MapProjectionFactory");

            } catch (Exception e) {
                System.out.println("Failure calling JLoox");

            }
        }

    }

    /**
     * Returns the shared static list itself, so a caller that modifies it changes what every later
     * caller sees.
     */
    public static ArrayList getAvailableProjectionFamilies() {
        //TODO add check of available projections
        return projectionFamilies;
    }

    /**
     * The name is checked against the three known families, and a null name throws
     * NullPointerException from equals. If the plugin is present but no projection results, this
     * throws instead of falling back. So the Simple classes are used only when hasJLoox() is
     * false.
     */
    public static MapProjection createNewMapProjection(String projectionFamily,
                                                       Ellipsoid ellipsoid) {

        MapProjection mp = null;

        //first figure out which projections we already know how to build
        if( !projectionFamily.equals("Latitude-Longitude") &&
            !projectionFamily.equals("Lambert Conformal") &&
            !projectionFamily.equals("Universal Transverse Mercator"))
            throw new IllegalArgumentException("No projections available for "+
                                               "projection family "+projectionFamily);


        //next use JLoox Projections as available

        if (EllipsoidFactory.hasJLoox()) {
            // Checked reflection failures are swallowed here and surface only as the
            // IllegalArgumentException below. An IllegalArgumentException from newInstance itself,
            // or a failed cast, propagates.
            try {
                ellipsoidArg[0] = ellipsoid;
                if (projectionFamily.equals("Latitude-Longitude") &&
                    createJLooxLatlonProjection != null) {
                    mp = (MapProjection) createJLooxLatlonProjection.
                        newInstance(ellipsoidArg);
                } else if (projectionFamily.equals("Lambert Conformal") &&
                           createJLooxLambertProjection != null) {
                    mp = (MapProjection)
                         createJLooxLambertProjection.newInstance(
                            ellipsoidArg);
                } else if (projectionFamily.equals(
                        "Universal Transverse Mercator") &&
                           createJLooxUTMProjection != null) {
                    mp = (MapProjection) createJLooxUTMProjection.
                        newInstance(ellipsoidArg);
                }
            } catch (InvocationTargetException ivt) {
            } catch (IllegalAccessException iae) {
            } catch (InstantiationException ie) {
            }
            // A null constructor field from the static block also ends here, because no branch
            // above assigns mp.
            if( mp == null )
                throw new IllegalArgumentException("Could not create "+
                    "JLoox-based Map Projection");
        }

        //Last, if a JLoox projection couldn't be created, use
        //the simple projection classes
        if (mp==null) {
            if (projectionFamily.equals("Latitude-Longitude"))
                mp = new SimpleLatLonProjection(ellipsoid);
            else if (projectionFamily.equals("Lambert Conformal"))
                mp = new SimpleLambertConformalProjection(ellipsoid);
            else if (projectionFamily.equals(
                    "Universal Transverse Mercator"))
                mp = new SimpleUTMProjection(ellipsoid);
            else
                throw new IllegalArgumentException(
                    "No projections available for projection family " +
                    projectionFamily);
        }
        return mp;
    }

    /**
     * The first token is a projection code: 1 for lat-lon, 2 for Lambert with five more values, 5
     * for UTM with a zone, and anything else throws. For example, "2, 30.0D0, 60.0D0, -90.0D0,
     * -90.0D0, 40.0D0" gives south 30, north 60, central longitude -90 and central latitude 40,
     * all on the SPHERE ellipsoid. Missing tokens throw NoSuchElementException.
     */
    public static MapProjection createNewIOAPIMapProjection(String msgLine,
        String param) throws Exception {
        StringTokenizer params;
        // Commas are used as separators when one appears after the first character; otherwise
        // spaces are.
        if (param.indexOf(',') > 0) {
            params = new StringTokenizer(param, ",");
        }
        else {
            params = new StringTokenizer(param, " ");
        }
        String token="";

        if (params.hasMoreElements()) {
            token = params.nextToken();
        }
        // An empty param leaves token as "", so parseInt throws NumberFormatException.
        int projectionType = Integer.parseInt(token);
        double tempNumber;
        MapProjection mp = null;

        // IO/API projections are built on a spherical ellipsoid
        Ellipsoid ellip = EllipsoidFactory.getEllipsoid("SPHERE");
        ellipsoidArg[0] = ellip;

        switch (projectionType) {
            case 1: //LatLon
                if (EllipsoidFactory.hasJLoox()) {
                    mp = (MapProjection)
                         createJLooxLatlonProjection.newInstance(ellipsoidArg);

                }
                else {
                    //use the simple LatLon Projection
                    mp = new SimpleLatLonProjection(ellip);
                }
                break;

            case 2: //Lambert Conformal
                // Fortran-style D exponents become E before parsing, so "6.37D6" reads as 6.37E6.
                double latSouth = Double.parseDouble(params.nextToken().
                    replace('D', 'E'));
                double latNorth = Double.parseDouble(params.nextToken().
                    replace('D', 'E'));
                double centralLon = Double.parseDouble(params.nextToken().
                    replace('D', 'E'));
                double tempLon = Double.parseDouble(params.nextToken().
                                                    replace('D', 'E'));
                // The longitude comes twice and both copies must be exactly equal, which is why
                // the Lambert export writes it twice.
                if (centralLon != tempLon)
                    throw new Exception("Central Longitudes differ in " +
                                        "LambertConformal projection " +msgLine
);
                double centralLat = Double.parseDouble(params.nextToken().
                    replace('D', 'E'));
                if (EllipsoidFactory.hasJLoox() &&
                    createJLooxLatlonProjection != null)
                    mp = (MapProjection)
                         createJLooxLambertProjection.newInstance(
                                    ellipsoidArg);
                else
                    mp = new SimpleLambertConformalProjection(ellip);

                ( (LambertConformalProjection) mp).
                    setSecantIntersectionLatitudeSouth(latSouth);
                ( (LambertConformalProjection) mp).
                    setSecantIntersectionLatitudeNorth(latNorth);
                ( (LambertConformalProjection) mp).setCentralLongitude(
                    centralLon);
                ( (LambertConformalProjection) mp).setCentralLatitude(
                    centralLat);
                break;

            case 5: //UTM
                // The zone arrives as a real number and the int cast below truncates it, so 17.0D0
                // gives zone 17.
                tempNumber = Double.parseDouble(params.nextToken().
                                                replace('D', 'E'));
                if (EllipsoidFactory.hasJLoox() &&
                    createJLooxUTMProjection != null)
                    mp = (MapProjection) createJLooxUTMProjection.
                        newInstance(ellipsoidArg);
                else
                    mp = new SimpleUTMProjection(ellip);
                ( (UTMProjection) mp).setZone( (int) tempNumber);
                break;
            default: //unknown
                throw new Exception("Projection type of " + projectionType +
                                    " is unknown or not yet supported");
        }
        if (mp == null)
            throw new Exception("Unable to create new map projection");
        // The whole message line becomes the projection name, which the Lambert export writes back
        // in quotes.
        mp.setName(msgLine);
        return mp;
    }

    /**
     * The lat-lon call is expected to succeed. The MYPROJ call throws IllegalArgumentException,
     * which ends the run.
     */
    public static void main(String[] args) {

        Ellipsoid sphere = EllipsoidFactory.getEllipsoid("SPHERE");
        MapProjection proj = null;
        ArrayList projParams = new ArrayList();
        projParams.add(new LabeledPair("Central Longitude", "-90.0"));

        proj = createNewMapProjection("Latitude-Longitude", sphere);
        proj.setProjectionParameters(projParams);

        proj = createNewMapProjection("MYPROJ", sphere);
        proj.setProjectionParameters(projParams);
    }
}
