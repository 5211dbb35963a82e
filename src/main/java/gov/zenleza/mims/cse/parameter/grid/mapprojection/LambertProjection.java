package gov.zenleza.mims.cse.parameter.grid.mapprojection;

/**
 * This declares the same Lambert members as LambertConformalProjection but does not extend it, so
 * an object of one type cannot be passed where the other is expected.
 */
public interface LambertProjection extends MapProjection {
  /**Default Serialization Version ID */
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
  
  /**Returns the 1st Latitude used to define the Lambert Conformal Projection 
   * @return  the 1st Latitude used to define the Lambert Conformal Projection
   */
  public double getSecantIntersectionLatitudeNorth();

  /**
   * Sets the 1st Latitude used to define the Lambert Conformal Projection
   * @param latitude the Latitude to set
   */
  public void setSecantIntersectionLatitudeNorth(double latitude);
  
  /**Returns the 2nd Latitude used to define the Lambert Conformal Projection 
   * @return the 2nd Latitude used to define the Lambert Conformal Projection
   */
  public double getSecantIntersectionLatitudeSouth();
  
  /**
   * Sets the 2nd Latitude used to define the Lambert Conformal Projection
   * @param latitude the Latitude to set
   */
  public void setSecantIntersectionLatitudeSouth(double latitude);

}
