package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisIdentityProjection;

import gov.zenleza.trim.util.LabeledPair;

import java.util.ArrayList;

/**
 * Identity "projection": latitude and longitude pass through unchanged in decimal degrees. The
 * central longitude is stored in the library but not used by latLonToProjection.
 */
public class JLooxLatLonProjection extends JLooxMapProjection 
                                implements LatLonProjection {

    final static long serialVersionUID = 1;
    
    /** List of names of additional parameters required to project
     * lat/lon coordinates using the Lat-Lon projection; only a
     * central longitude is needed.
     */
    final static ArrayList paramNames = new ArrayList();
    
    static {
        // setCentralLongitude relies on this being the only name, at index 0 of pairs.
        paramNames.add("Central Longitude");
    }
    
    /** List of LabeledPairs representing the parameters needed
     * in addition to the ellipsoid to project lat/lon coordinates using
     * a Lat-Lon "projection" (really just an adjustment for the central longitude).
     * The value of pairs is the value
     * to use in projection.
     */
    private ArrayList pairs;

    /** The underlying JLoox object used for computation */
    LxGisIdentityProjection latLonProjection;

    /** Instantiate a new Lat-Lon Projection object for the specified
     * ellipsoid.  Parameter information must still be specified.
     * @param ellipsoid Ellipsoid to use in projections
     */
    public JLooxLatLonProjection(Ellipsoid ellipsoid) {
        super("");
              
        latLonProjection = new LxGisIdentityProjection();
        
        isComplete=false;
        this.ellipsoid = ellipsoid;
        // The library projection must be registered before setEllipsoid, which dereferences it in
        // the base class.
        setProjection(latLonProjection);
        
        setEllipsoid(ellipsoid);
        initPairs();        
      }

    /** Clone this Lat-Lon Projection object. */
    public Object clone() throws CloneNotSupportedException
    {
        JLooxLatLonProjection newObject =
                      (JLooxLatLonProjection) super.clone();
        newObject.pairs = new ArrayList(pairs.size());
        newObject.latLonProjection = new LxGisIdentityProjection();
        newObject.setProjection(newObject.latLonProjection);
        newObject.setEllipsoid(ellipsoid);
        newObject.latLonProjection.setCentralLongitude(latLonProjection.getCentralLongitude());
        for(int i=0; i<pairs.size(); i++){
            LabeledPair pair = (LabeledPair) pairs.get(i);
            newObject.pairs.add(new LabeledPair(pair.getLabel(), pair.getValue()));
        }
        return newObject;
    }

    /** Gets a list of names that represents the parameters required to define
      * a JLooxLatLon Projection.
      */
    public ArrayList getParamNames()
    {
        return paramNames;
    }




   /** Sets the projection parameters for a Lat-Lon projection.
    * Requires supplying exactly one parameter, a central longitude.
    */
    public void setProjectionParameters(ArrayList parameters)
    {
        // Exactly one parameter is required. Its label must be "Central Longitude", or
        // checkParamValue throws.
        if(parameters==null || parameters.size()!= 1 )
            throw new IllegalArgumentException("One parameter, a central "+
                  "longitude is required to create a Latitude-Longitude projection");
        LabeledPair param = (LabeledPair) parameters.get(0);
        // checkParamValue returns false only when the value does not parse, including null, since
        // parseDouble(null) throws and is caught.
        if(checkParamValue(param.getLabel(), (String) param.getValue()) ) {
                if (param.getValue() != null) {
                    setCentralLongitude(
                            Double.parseDouble((String) param.getValue()));
                }
                else
                  setCentralLongitude(0);
            }
            else{
                // On an unparsable value, pairs and isComplete are left unchanged.
                throw new IllegalArgumentException(
                            "Value supplied out of bounds");
            }
        
        isComplete=true;
    }


    /** Returns the list of pairs giving coordinates in this projection.
     */
    public ArrayList getProjectionParameters(){
        return pairs;
    }


     /** Checks that the specified value is valid for the named parameter.
     *
     * @param paramName is the name of this additional parameter for this
     * projection; only "Central Longitude" is accepted.
     *
     * @param value stores some string that will be interpreted as
     * a value for the parameter
     *
     * @return true if the parameter and value combination is valid,
     * false if the value is not a number.
     */
    public boolean checkParamValue(String paramName, String value)
    {
        if (paramName.equals("Central Longitude")) {
            double d;
            try {
                d = Double.parseDouble(value);
            } catch (Exception e) {
                // Prints the trace to standard error, then reports the value as invalid instead of
                // throwing.
                e.printStackTrace();
                return false;
            }  
            // 180 is rejected here, though the base setCentralLongitude accepts it.
            if(d>=180 || d<-180)
                throw new IllegalArgumentException("A central longitude "+
					    "must be between -180 and 180");
            return true;
        }        
        else
            throw new IllegalArgumentException(paramName+
                            " is not a valid a valid parameter for a "+
                                            "Latitude-Longitude projection");
    }


    /** Returns a string abbreviation for this projection.
      * The format of this abbreviation should be
      * LAT_LON
      */
    public String getAbbreviationString()
    {
        return "LAT_LON";
        

    }

    /** Returns the projection family name, such as Lambert or Albers Equal Area.
    */
    public String getProjectionFamilyName()
    {
        return "Latitude-Longitude";
    }

     /** Returns the name of a GUI component to edit a LocalProjection,
      * implemented as a class name.
      * If unimplemented, returns the empty string, "".
      */
    public String primaryGUIClassName()
    {
      return "";
    }

    /** Return a string representation of the projection suitable for
      * writing out to a round-linked file
      */
     public String print() throws Exception
     {
        // Only the central longitude varies; the other fields are fixed text.
        String s = "1,  "+
                   "0.0D0, "+
                   "0.0D0, "+
                   "0.0D0, "+
                   numberFormatter.format(getCentralLongitude())+", "+
                   "0.0D0";
        return s;
     }

   /** projects a latitude/longitude point to the projected coordinate
    * system represented using this object.
    *
    * @param latitude in decimal degrees
    * @param longitude in decimal degrees
    * @param projectedPoint actual x,y coordinates in the projected
    * coordinate system in the projection's units.
    */
   public void latLonToProjection(double lat, double lon,
                                 Point projectedPoint) {
             
       // Inclusive bounds. X receives longitude and Y latitude, unchanged.
       if(lat<-90 || lat>90)
           throw new IllegalArgumentException("Invalid latitude");
       
       if(lon>180 || lon<-180)
           throw new IllegalArgumentException("Invalid longitude");
       
       // units code 2: decimal degrees
       projectedPoint.setUnits(Point.DEGREES); 
       projectedPoint.setX(lon);
       projectedPoint.setY(lat);
       
     }
	
	 /** Routine to Convert from projected coordinates to Latitude/Longitude
    * Z value is ignored.
    * @param x the 'west'-'east' value in projected coordinates 
    * @param y the 'south'-'north' value in projected coordinates 
    * @param latLonPoint the point object in which the  
    *        latitude/longitude coordinates in decimal degrees will be set.
    */
   public void projectionToLatLon(double x, double y,
	                              Point latLonPoint) {
       // The inverse is the same identity, with the same inclusive bounds.
       if(y<-90 || y>90)
           throw new IllegalArgumentException("Invalid latitude");
       
       if(x>180 || x<-180)
           throw new IllegalArgumentException("Invalid longitude");
       
       // units code 2: decimal degrees
       latLonPoint.setUnits(Point.DEGREES);
       latLonPoint.setX(x);
       latLonPoint.setY(y);
    }
    
    /** Gets the units of the projected coordinate system represented
    * by this object, as a units type listed in the Point class.
    * For a Lat-Lon projection this is always decimal degrees (units code 2).
    */
   public  int getProjectionUnits()
   {
        // Overrides the base class, which returns 0.
        return 2;
   }
    
       /** Sets the projection units.  For Lat-Lon projection units
      * can only be degrees
      */
    public void setProjectionUnits(int units)
    {
    	// Only DEGREES is accepted.
    	if(units!=Point.DEGREES)
    		throw new IllegalArgumentException(
    		    "Units for Lat-Lon projections can only be degrees");
        this.units=units;
    }

    /** {@inheritDoc} */
     public void setCentralLongitude(double newCentralLon){
        super.setCentralLongitude(newCentralLon);
        
        // change the value in the pairs list
        LabeledPair param = (LabeledPair) pairs.get(0);
        // Runs after the base validated and set the library value. It records Double.toString,
        // e.g. -97 becomes "-97.0".
        param.setValue(Double.toString(newCentralLon));
        
    }

    /** Initialize the pairs to base values. */
    private void initPairs() {
        pairs = new ArrayList(paramNames.size());

        for (int i = 0; i < paramNames.size(); i++) {
            LabeledPair param = new LabeledPair((String) paramNames.get(i), "0.0");
            pairs.add(param);
        }
    }
}
