package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisProjection;

import gov.zenleza.trim.util.GUIObservable;

import java.text.DecimalFormat;

/**
 *
 * This abstract class serves as the basis for all projections
 * enabled in the MappingSuite that contain functionality used
 * by any projection in the TRIM.FaTE system.
 *
 */


public abstract class JLooxMapProjection extends GUIObservable implements MapProjection {
	
    final static long serialVersionUID = 1;
	
	public static final String READABLE_CLASS_NAME = 
            "JLoox Map Projection";
        public static final String READABLE_CLASS_NAME_PLURAL = 
            "JLoox Map Projections";
        

	
	/** Standard default number formatter used for scientific notation */
    public static final DecimalFormat numberFormatter = new DecimalFormat("##0.0#######E0");


	
	/** The standard name for this projection */
	String name;

    /** The Ellipsoid underlying this projection */
	Ellipsoid ellipsoid;
    /**
     * Set true only by a subclass's setProjectionParameters after all parameters were applied.
     */
    boolean isComplete = false;

	/** the units for this projection */
	int units;
    
    /**
     * Null until a subclass calls setProjection. Every delegating method below dereferences it.
     */
    private LxGisProjection jLooxProjection = null;
	
	/** Constructor of a projection - all that needs to be specified
	* is the standard name.
	* After constructing the projection, set its parameters.
	*/
	public JLooxMapProjection(String name){
		super(name);
		this.name=name;
	}


	/** Sets the projection name */
	public void setName(String newName){
		name = newName;
	}

	/** get the central longitude in decimal degrees
	* (negative are west, positive are east).
	*/
	public double getCentralLongitude(){
		// The library holds radians; this converts to degrees.
		return Math.toDegrees(jLooxProjection.getCentralLongitude());
	}

	/** set the central longitude from decimals degrees
	* (negative are west, positive are east).
	* Longitude should be in the range -180 to 180.
	*/
	public void setCentralLongitude(double newCentralLon){
		// Inclusive bounds, so -180 and 180 are both accepted.
		if(newCentralLon<-180 || newCentralLon>180)
    		throw new IllegalArgumentException(
    		    "A central longitude must be between -180 and +180");
		jLooxProjection.setCentralLongitude(Math.toRadians(newCentralLon));
	}
	
	
	 /** Set an ellipsoid to be used by this projection and notify observers. */
    public void setEllipsoid(Ellipsoid ellipsoid)
    {
        this.ellipsoid = ellipsoid;
        // this.ellipsoid is assigned before the cast. A null or non-JLooxEllipsoid argument throws
        // here after the field has already changed.
        jLooxProjection.setEllipsoid(((JLooxEllipsoid) ellipsoid).getJLooxEllipsoid());
        notifyObservers(ELLIPSOID_CHANGED, ellipsoid);
    }


    /** Get the ellipsoid used by this projection */
    public Ellipsoid getEllipsoid(){
        return ellipsoid;
    }

    /** {@inheritDoc} */
    public double getFalseEasting() {
        return jLooxProjection.getFalseEasting();
    }

   /** set the false easting in meters
    * (only if using a projected coordinate system).
    */
   public void setFalseEasting(double newEasting) {
	jLooxProjection.setFalseEasting(newEasting);
   }

   /** get the false northing in meters
    * (only if using a projected coordinate system).
    */
   public double getFalseNorthing() {
        return jLooxProjection.getFalseNorthing();
   }

   /** set the false northing in meters
    * (only if using a projected coordinate system).
    */
   public void setFalseNorthing(double newNorthing) {
	jLooxProjection.setFalseNorthing(newNorthing);
   }

   /** Sets the units of the projected coordinate system represented
    * by this object, as a units type listed in the Point class.
	*/
   public void setProjectionUnits(int units)
   {
        // Stored but not read by getProjectionUnits below.
        this.units = units;
   }
   
   
  /** Gets the units of the projected coordinate system represented
    * by this object, as a units type listed in the Point class.
	*/
  public  int getProjectionUnits()
  {
        // not required for JLoox projection, so the
        // units code is not known
        return 0;
  }

    /** {@inheritDoc} */
    public Object clone() throws CloneNotSupportedException{
        JLooxMapProjection newObject =
                        (JLooxMapProjection) super.clone();
        // setEllipsoid on the copy reapplies the ellipsoid to the copy's library projection and
        // notifies the copy's observers.
        newObject.units = this.units;
        newObject.setEllipsoid(ellipsoid);
        return newObject;
    }

    /** {@inheritDoc} */
    public boolean isComplete(){
        return isComplete;
    }
    
    /** Return the underlying jLoox projection object represented. */
    public LxGisProjection getJLooxProjection(){
        return jLooxProjection;
    }
    
    /** {@inheritDoc} */
     public String getReadableClassName(boolean plural){		
            if(plural)
                return READABLE_CLASS_NAME_PLURAL;

            return READABLE_CLASS_NAME;
    }
       
    
    /** Set the underlying LxGisProjection for this projection.
     */
    protected void setProjection(LxGisProjection projection){
        // Must be called before setEllipsoid or any method that delegates to the library
        // projection.
        jLooxProjection=projection;
    }
    
     /** {@inheritDoc} */
     public String print() throws Exception{
         return "";
     }      
}
