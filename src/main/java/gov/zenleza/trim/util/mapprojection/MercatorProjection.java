package gov.zenleza.trim.util.mapprojection;

/**
 * <P>
 * The MercatorProjection interface identifies a map projection
 * as being a Mercator projection.
 * </P>
 */
public interface MercatorProjection extends MapProjection {
	/**
	 * Implicitly static final; does not set implementing classes' serialization UIDs.
	 */
	long serialVersionUID = 1;
}
