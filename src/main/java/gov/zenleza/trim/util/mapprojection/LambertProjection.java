package gov.zenleza.trim.util.mapprojection;

/**
 * <P>
 * This interface adds the functionality of a Lambert projection 
 * onto a generic map projection.  
 * Most nonzero methods added to this 
 * interface simply set or get the values of entries in the ArrayList
 * returned by <code>getProjectionParameters()</code> 
 * </P>
 */

public interface LambertProjection extends MapProjection{
	/**
	 * Interface fields are implicitly public static final. Serialization reads serialVersionUID
	 * only from the class being serialized, so this value does not set the UID of classes
	 * implementing LambertProjection.
	 */
	long serialVersionUID = 1;
	
	/** returns the central latitude of this projection.  */
	double getCentralLatitude();
	
	/** sets the central latitude of this projection. */
	void setCentralLatitude(double centralLatitude);
	
	/** returns the latitude of intersection of the secant cones in
	 * the northern part of the projection.  If this projection is an n
	 * cone Lambert projection, there will be n-1 latitudes of the secant rings.
	 */
	double getSecantIntersectionLatitudeNorth();

	/** sets the latitude of intersection of the secant cones in
	 * the northern part of the projection.  If this projection is an n
	 * cone Lambert projection, there will be n-1 latitudes of the secant rings.
	 */
	void setSecantIntersectionLatitudeNorth(double latitude);
	
	/** returns the latitude of intersection of the secant cones in
	 * the southern part of the projection.  If this projection is an n
	 * cone Lambert projection, there will be n-1 latitudes of the secant rings.
	 */
	double getSecantIntersectionLatitudeSouth();
	
	/** sets the latitude of intersection of the secant cones in
	 * the southern part of the projection.  If this projection is an n
	 * cone Lambert projection, there will be n-1 latitudes of the secant rings.
	 */
	void setSecantIntersectionLatitudeSouth(double latitude);
}
