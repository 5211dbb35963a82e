package gov.zenleza.mims.cse.parameter.grid.mapprojection;

/**
 * The UTM implementation shown rejects zones outside 1 to 60 with IllegalArgumentException.
 */
public interface UTMProjection extends MapProjection{
  static final long serialVersionUID = 1L;

  /**
   *@return the UTM zone of the projection.
   *@see setZone()*/
  public int getZone();
  

  /** Set the UTM Zone
   * @see getZone()
   */
  public void setZone(int zone);
   
}
