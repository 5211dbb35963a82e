package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.util.AbstractGUIObservable;

/**
 * Implements some basic MapProjection methods 
 */
public abstract class SimpleMapProjection extends AbstractGUIObservable implements MapProjection{
  static final long serialVersionUID = 1L;

  public static final String READABLE_CLASS_NAME = "Simple Map Projection";
  public static final String READABLE_CLASS_NAME_PLURAL = "Simple Map Projections";
	String name;

  /**
   * This defaults to 0 until it is set; units likewise default to 0.
   */
  double centralLongitude = 0;
  double falseEasting;
  double falseNorthing;
  Ellipsoid ellipsoid;
  /**
   * This stays false until a subclass has received all of its required parameters.
   */
  boolean isComplete = false;
  int units;
  
  public SimpleMapProjection(String name){
    super(name);
    this.name = name;
  }
  
  
  public String getName(){
    return name;
  }
  public void setName(String name) {
  	this.name = name;
  	
  }
  
  /**
   *@return the central longitude in decimal degrees
   */
  public double getCentralLongitude(){
    return centralLongitude;
  } //end getCentralLongitude()
  
  /**set the central longitude for the projection
  *@param centralLongitude the central longitude in decimal degrees
   @throws IllegalArgumentException if the central longitude is not between -180.0 and +360.0
  *  (dateline on both sides of 180 needs to be covered)*/
  public void setCentralLongitude(double centralLongitude){
    // The bounds are -180 to 360 inclusive so that projections centred on either side of the 180
    // meridian can be expressed.
    if((centralLongitude < -180) ||
    		(centralLongitude > 360)) 
    		
      throw new IllegalArgumentException("A central longitude must be between -180 and +360");
    this.centralLongitude = centralLongitude;
  } //end setCentralLongitude()
  
  
    public void setEllipsoid(Ellipsoid e){
      // Observers are notified on every call, even when the same ellipsoid is set again.
      ellipsoid = e;
      // change code for an ellipsoid being set
      notifyObservers(ELLIPSOID_CHANGED, ellipsoid);
    }
    public Ellipsoid getEllipsoid() {
    	return this.ellipsoid;
    }
    
    public double getFalseEasting(){
      return this.falseEasting;
    }

    public void setFalseEasting(double easting){
      falseEasting = easting;
    }

    public double getFalseNorthing(){
      return this.falseNorthing;
    }
    public void setFalseNorthing(double northing){
      falseNorthing = northing;
    }

    /** Valid values are defined by map projection */ 
    public void setProjectionUnits(int units){
      // Any value is stored here; subclasses override this to restrict it.
      this.units = units;
    }
    /** Valid values are defined by map projection */
    public int getProjectionUnits(){
      return units;
    }
    
    public Object clone() throws CloneNotSupportedException{
      SimpleMapProjection clone = (SimpleMapProjection) super.clone();
      
      clone.centralLongitude = this.centralLongitude;
      clone.falseEasting = this.falseEasting;
      clone.falseNorthing = this.falseNorthing;
      clone.units = this.units;
      // The ellipsoid reference is shared with the clone rather than copied.
      clone.ellipsoid = this.ellipsoid;
      
      return clone;
    }
    
    public boolean isComplete(){
      return isComplete;
    }

    public String getReadableClassName(boolean plural) {
      return plural ? READABLE_CLASS_NAME_PLURAL : READABLE_CLASS_NAME;
    } //end getReadableClassName()

}
