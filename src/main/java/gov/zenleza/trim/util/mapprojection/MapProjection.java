package gov.zenleza.trim.util.mapprojection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <P>
 * This interface defines the behavior of a map projection.  In addition
 * to being able to transform geographical coordinates to and from projected coordinates,
 * map projections are also used as markers to convey the fact that a class or object 
 * can be used as a factory for basic data functions such as point transformation
 * and projections.  Map projections must also be able to 
 * <ul>
 * <li>Return a list of of their parameters names and have these parameter names 
 * checked
 * <li>Check the validity of the projections parameters
 * <li>Set and get the values of their parameters
 * <li>Project lat/lon points to projected points
 * <li>Project projected points to lat/lon points
 * <li>Set and get the units of the projected points
 * <li>Be clonable
 * </ul> 
 */

public interface MapProjection  extends Serializable, Cloneable{
	/**
	 * Interface constants are implicitly public static final. ELLIPSOID_CHANGED is
	 * UPDATE_CODE_BASE + 1 (23456 + 1 = 23457) but is written as a literal, so changing the base
	 * does not move it.
	 */
	long serialVersionUID = 1;
	
	/** This integer will be added to other update codes to code the fact that
	 * something has been changed that will affect map view.  Other class using
	 * map projections as add this to their own constants in order to signal this
	 * fact to other objects or the user.
	 */
	int UPDATE_CODE_BASE = 23456;

	/** Use the absolute update code, not the relative one, because the relative one
	 * could potentially conflict with IODE update codes.  Usage: If an arg is passed
	 * to an update function along with this update code, it will be an array of the form
	 * {MapProjection compatible object,Ellipsoid}.  The first element of this array
	 * is the MapProjection compatible object that activated this update; the second element
	 * is the new Ellipsoid.
	 */
	int ELLIPSOID_CHANGED = 23457;
	
	/** These string constants are unique identifiers of projection attributes
	 * They can be used to set parameters of projections, or to add new projection parameters
	 * when constructing new projections
	 */
	String CENTRAL_LONGITUDE = "Central Longitude";
	/**
	 * Parameter labels are compared with equals, so a LabeledPair label must match exactly,
	 * including case and spaces. For example, "UTM Zone" is accepted and "UTM zone" is rejected by
	 * JLooxUTMProjection.
	 */
	String CENTRAL_LATITUDE = "Central Latitude";
	String SECANT_LATITUDE_NORTH = "Secant Latitude North";
	String SECANT_LATITUDE_SOUTH = "Secant Latitude South";
	String UTM_ZONE = "UTM Zone";
	
	/** Unique identifiers of projection families
	 */
	String LAMBERT ="Lambert";
	/**
	 * Family names serve both as combo box entries in MapProjectionDialog and as the keys
	 * createNewMapProjection compares with equals. Renaming one changes both.
	 */
	String LATLON = "Latitude-Longitude";
	String STEREOGRAPHIC = "Stereographic";
	String UTM = "Universal Transverse Mercator";
	String MERCATOR = "Mercator";
	
	/** Integer codes for projections to be used in IOAPI files for various purposes.
	 */
	int LAMBERT_INT = 2;
	/**
	 * The first field of an IOAPI description is one of these codes. createNewIOAPIMapProjection
	 * handles only 1, 2 and 5 and throws for 3, 4 or anything else. JLooxUTMProjection.print
	 * writes 5 as a literal rather than through UTM_INT.
	 */
	int LATLON_INT = 1;
	int STEREOGRAPHIC_INT = 4;
	int UTM_INT = 5;
	int MERCATOR_INT = 3;

	/**
	 * Returns the projection's name which may be different from its
	 * abbreviation string.  The name is
	 * an independent attribute of a projection that does not depend upon 
	 * any of the other attributes.  It is meant to provide a user-determined 
	 * convenient label for a projection.
	 *
	 */
	String getName();
	/**
	 * Sets the projection's name.
	 * @see #getName()
	 */
	void setName(String newName);

	/**
	 * If this projection requires parameters, this routine returns a list of
	 * the names of those parameters.  Parameter names must be one of the above
	 * strings.
     *
	 * @return Names of the parameters required by this projection
	 */
	ArrayList getParamNames();


	/**
	 * Given an ArrayList of LabeledPair objects that contain parameter
	 * names and their values, this routine set all parameter values
	 * of this projection using the ArrayList information. A projection need
	 * not be able to validate all projection parameter values at 
	 * different stages in its construction; however, a projection's
	 * <code>isComplete()</code> method must return true before the projection can
	 * be used to project geographical coordinates.
	 *
	 * @param parameters The ArrayList of LabeledPair objects to set the projection parameters
	 * @throws IllegalArgumentException if any of the parameters are invalid or missing
	 *
	 */
	void setProjectionParameters(ArrayList parameters);


	/**
	 *
	 * Returns the parameters of this projection to its objects GUI
	 * component for printing purposes.
     *
	 * @return ArrayList of LabeledPair objects containing the projection's parameters
	 */
	ArrayList getProjectionParameters();
	
    /**
     * This method is an auxillary method for the setProjectionParameters()
     * method.  The purpose of this method is to allow an interface
     * to check the value of a projection parameter for validity. 
     * For example, an interface may prompt the user to enter a 
     * floating point value.  To determine whether or not the value
     * entered by the user is acceptable for the given projection,
     * this method will be called.  The key aspect of this method
     * is that it MUST NOT create instance of the projection - this
     * is different from setProjectionParameters() because, if invalid
     * arguments are passed to setProjectionParameters(), the MapProjection instance
     * may be in a state invalid for any other methods to work properly. 
     * For example, the a null argument passed to setProjectionParameters()
     * may result in the remaining arguments being set correctly but
     * the argument found to be null being ignored.  The projection instance
     * should be discarded if an argument is invalid.
     *
     * @param parameterName The name of the parameter to be checked, which should be one
     * of the strings above for projections that have multiple parameters
     * @param value The value of the parameter to be checked, in string format
     * @throws IllegalArgumentException value is invalid
     *
     */
    boolean checkParamValue(String parameterName, String value);

	
	/** 
	 * Returns the central longitude of this projection in decimal degrees.
	 */
	double getCentralLongitude();
	
	/**
	 * Sets the central longitude of this projection.
	 * @param centralLongitude the central longitude of the projection in decimal degrees
	 */
	void setCentralLongitude(double centralLongitude);
	
	

	/**
	 * Sets the ellipsoid of this projection. 
	 *
	 * @param newEllipsoid The ellipsoid of this projection.
	 * @see   #getEllipsoid()
	 */
	void setEllipsoid(Ellipsoid newEllipsoid);

	/**
	 * Returns the ellipsoid of this projection.
	 *
	 * @return The ellipsoid of this projection.
	 * @see   #setEllipsoid(Ellipsoid)
	 */
	Ellipsoid getEllipsoid();

	
	/**
	 * This is the family name of the projection, and as such can be used by objects
	 * that are using MapProjections to easily retrieve and display a broad
	 * descriptor of the projection these objects are using.  The key aspect
	 * of this method is that it is used on the class level, not the object level.
     *
	 * @return The name of the projection family
	 * @see #getAbbreviationString
	 */
	String getProjectionFamilyName();
	

	/**
	 * Returns the "false easting" of the projection 
	 * 
	 *
	 * @return The false easting of this projection, in feet or meters
	 * depending on the units used by this projection
	 * @see #setProjectionUnits
	 */
	double getFalseEasting();

	/**
	 * Sets the "false easting" of the projection 
	 *
	 * @param newFalseEasting the false easting in feet or meters depending
	 *  on the units used by this projection
	 * @see #getFalseEasting
	 */
	void setFalseEasting(double newFalseEasting);

	/**
	 * Returns the "false northing" of the projection.
	 * This is a constant that is sometimes added to one of the projected
	 * coordinates so that both projected coordinates returned from 
	 * <code>latLonToProjection()</code> are positive.
	 *
	 * @return The false northing of this projection, in feet or meters
	 * depending on the units used by this projection
	 * @see #setFalseNorthing
	 * @see #setProjectionUnits
	 */
	double getFalseNorthing();

	/**
	 * Sets the "false northing" of the projection. 
	 *
	 * @param newFalseNorthing the false northing in feet or meters depending
	 * on the units used by this projection
	 * @see #getFalseNorthing
	 * @see #setProjectionUnits
	 */
	void setFalseNorthing(double newFalseNorthing);
	
	/** This method returns a string that is used in conjunction with the file name
	 * of an output file - for example, a projected spatial grid - to identify the
	 * projection.  Note that this is supplementary to the user-defined name of the projection.
	 * @return A string in form <Projection type abbreviation>_<Parameters>.  For example,
	 * a UTM projection in zone 17 will return UTM_17
	 */
	String getAbbreviationString(); 


	
	/**
	 * Method for transforming geographic coordinates into projected coordinates.
	 * This method requires that this projection's <code>isComplete</code> method
	 * return <code>true</code>.
	 *
	 * @param latitude The latitude of the point to be projected, in decimal degrees
	 * @param longitude The longitude of the point to be projected, in decimal degrees
	 * @param projectedCoordinates The object to which the method will store the
	 * projected coordinates.
	 */
	void latLonToProjection(double latitude, double longitude, Point projectedCoordinates );

	/**
	 * Must be true before latLonToProjection is used. JLooxUTMProjection returns false from
	 * construction until setProjectionParameters has accepted a zone, and setZone alone does not
	 * change it.
	 */
	boolean isComplete();

	/**
	 * Method for transforming projected coordinates into geographic coordinates.
	 *
	 * @param x The x coordinate of the projected point
	 * @param y The y coordinate of the projected point
	 * @param latLonPoint The object to which the method will store the
	 * geographic coordinates.
	 */
	void projectionToLatLon(double x, double y, Point latLonPoint );


	/**
	 * Sets the units in which the projected units are expressed.
     *
	 * @param units The desired unit of projected points, given as an int.
	 * @see #getProjectionUnits
	 */
	void setProjectionUnits(int units);


	/**
	 * Returns the units in which the projected units are expressed.
     *
	 * @return An int giving the unit of projected points.
	 * @see #setProjectionUnits
	 */
	int getProjectionUnits();


	/**
	 * clone methods for MapProjections should be in the form 
	 * <pre>
	 * public Object clone() throws CloneNotSupportedException {
	 * LambertProjection newObject = (LambertProjection)super.clone();
	 * newObject.setEllipsoid((Ellipsoid)ellipsoid.clone()); 
	 * return newObject;
	 * }
	 * </pre>
	 *
	 */
	public Object clone() throws CloneNotSupportedException;
	
	/**
	 * <P>
	 * Returns a string that can be used by the new
	 * MCIP/CAMx preprocessing grid description files.  The format will be 
	 * &lt; projType &gt; &lt; TruLat1 &gt; &lt; TruLat2 &gt; &lt; refOriginLat &gt; &lt; refOriginLon &gt; &lt; oblqRotn &gt; 
	 * where these parameters are in double-precision format.  Parameter descriptions:
	 * <ul>
	 * <li>&lt; projType &gt; : 1 for Lat-Lon, 2 for Lambert, 3 for Mercator, 4 for Stereographic, 5 for UTM
	 * <li>&lt; TruLat1 &gt; :standard latitude 1
	 * <li>&lt; TruLat2 &gt; :standard latitude 2
	 * <li>&lt; refOriginLat &gt; :reference origin latitude (center of the projection)
	 * <li>&lt; refOriginLon &gt; :reference origin longitude (center of the projection)
	 * <li>&lt; oblqRotn &gt;, Oblique mercator oblique rotation (LOV - longitude of vertical with respect to Greenwich, in degrees)
	 * </ul>
	 * The potential parameters of the different projection types are: 
	 * <ul><li>For Lambert conformal and polar stereographic projections
	 * &lt; TruLat1 &gt; &lt; TruLat2 &gt; are the latitudes of the secant cones that
	 * intersect the ellipsoid, and &lt; oblqRotn &gt; is 0.0.  Examples: 
	 * <ul>
	 *   <li>&lt; 1.E30 1.E30 35.25D0 -101.52D0 0.0D0 &gt; for a LATLON projection
	 * 	 <li>&lt; 30.D0 60.D0 40.0D0 -97.0D0 0.0D0 &gt; for a Lambert projection
	 * 	 <li>&lt; 39.D0 48.D0 54.D0 -151.D0 0.D0 &gt; for a Lambert projection
	 *   <li> &lt; 5.D0 60.D0 90.0D0 -98.D0 0.0D0 &gt; for a polar stereographic projection
	 * </ul>
	 * </li>
	 * <li>For Mercator projections, &lt; TruLat1 &gt; &lt; TruLat2 &gt; 
	 * &lt; oblqRotn &gt; must be 1.E30.  Examples:
	 * <ul>
	 * 	 <li>&lt; 1.E30 1.E30 1.E30 1.E30 1.0D0 &gt; for a Mercator projection on a spherical earth
	 * </ul>
	 * </li>
	 * </ul>
	 * Note that to print projections in the format used by the MCIP/CAMx processors,
	 * the reference origin latitude and longitude are set to the central latitude
	 * and longitude of latitude-longitude, polar stereographic, and oblique Mercator
	 * projections.
	 * @throws Exception
	 */
	String print() throws Exception;
 
}
