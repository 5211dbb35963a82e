package gov.zenleza.mims.cse.parameter.grid.mapprojection;

/**A projection interface that captures the parameters for the Lambert 
 * Conformal Projection.
 * 
 */
public interface LambertConformalProjection extends MapProjection {
  /**Default serialization ID */
  public static final long serialVersionUID = 1L;
  
  /**
   * Returns the Central Latitude 
   * @return the Central Latitude
   */
  public double getCentralLatitude();
  
  /**
   * Sets the Central Latitude
   * @param startingLatitude the Central Latitude to set
   */
  public void setCentralLatitude(double startingLatitude);
  
  /**
   * Returns the value of the latitude at which the plane intersects the north
   * parallel.
   * 
   * @return the 1st Latitude used to define the Lambert Conformal Projection
   */
  public double getSecantIntersectionLatitudeNorth();

  /**
   * Sets the value of the latitude at which the plane intersects the north
   * parallel.
   * 
   * @param latitude the Latitude to set
   */
  public void setSecantIntersectionLatitudeNorth(double latitude);

  /**
   * Returns the value of the latitude at which the plane intersects the south
   * parallel.
   * 
   * @return the 2nd Latitude used to define the Lambert Conformal Projection
   */
  public double getSecantIntersectionLatitudeSouth();

  /**
   * Sets the value of the latitude at which the plane intersects the south
   * parallel.
   * 
   * @param latitude the Latitude to set
   */
  public void setSecantIntersectionLatitudeSouth(double latitude);

}
