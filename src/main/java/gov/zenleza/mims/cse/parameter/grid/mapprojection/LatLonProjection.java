package gov.zenleza.mims.cse.parameter.grid.mapprojection;

/**Marker interface for the Latitude-Longitude projection.
 * 
 */
public interface LatLonProjection extends MapProjection {
  /**Default Serialization Version ID */
  public static final long serialVersionUID = 1L;
}
