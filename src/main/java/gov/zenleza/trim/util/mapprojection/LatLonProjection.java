package gov.zenleza.trim.util.mapprojection;

/**
 * <P>
 * This interface identifies a projection as being a Latitude-Longitude projection.
 * </P>
 */

public interface LatLonProjection 	extends MapProjection{
	/**
	 * Implicitly static final; does not set implementing classes' serialization UIDs.
	 */
	long serialVersionUID = 1;
}
