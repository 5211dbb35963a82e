package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisLambertProjection;

import gov.zenleza.trim.util.LabeledPair;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Lambert conformal conic with two secant parallels, computed by LxGisLambertProjection. The
 * library works in radians; this class takes and returns decimal degrees.
 */
public class JLooxLambertProjection extends JLooxMapProjection 
                                implements LambertProjection {

    final static long serialVersionUID = 1;
    
    /** List of names of additional parameters required to project
     * lat/lon coordinates using the Lambert projection with two standard
     * paralles and a specified central (origin) latitude and longitude.
     */
    final static ArrayList paramNames = new ArrayList();
    
    // two standard parallels are used rather than a tangent latitude
    static {
        // This order fixes the order of the pairs built in initPairs.
        paramNames.add("Secant Latitude South");
        paramNames.add("Secant Latitude North");
        paramNames.add("Central Longitude");
        paramNames.add("Central Latitude");
    }

    /** List of LabeledPairs representing the parameters needed
     * in addition to the ellipsoid to project lat/lon coordinates using
     * a Lambert projection.  The value of pairs is the value
     * to use in projection.
     */
    private ArrayList pairs;

    /** The underlying JLoox object used for computation */
    LxGisLambertProjection jlooxProjection;

    /** Instantiate a new Lambert Projection object for the specified
     * ellipsoid.  Parameter information must still be specified.
     * @param ellipsoid Ellipsoid to use in projections
     */
    public JLooxLambertProjection(Ellipsoid ellipsoid) {
        super("");
              
        jlooxProjection = new LxGisLambertProjection();
        
        isComplete=false;
        this.ellipsoid = ellipsoid;
        // The library projection must be registered before setEllipsoid, because the base class
        // dereferences it there.
        setProjection(jlooxProjection);
        
        // The base setEllipsoid casts to JLooxEllipsoid, so any other Ellipsoid throws
        // ClassCastException. It also notifies observers during construction.
        setEllipsoid(ellipsoid);
        // pairs is null until this runs. A setter that calls resetParam before this point would
        // throw NullPointerException.
        initPairs();        
      }

    /** Clone this Lambert Projection object. */
    public Object clone() throws CloneNotSupportedException
    {
        JLooxLambertProjection newObject =
                      (JLooxLambertProjection) super.clone();
        newObject.pairs = new ArrayList(pairs.size());
        newObject.jlooxProjection = new LxGisLambertProjection();
        newObject.setProjection(newObject.jlooxProjection);
        newObject.setEllipsoid(ellipsoid);
        newObject.jlooxProjection.setCentralLatitude(jlooxProjection.getCentralLatitude());
        newObject.jlooxProjection.setSecantIntersectionLatitude(1,
                      jlooxProjection.getSecantIntersectionLatitude(1));
        newObject.jlooxProjection.setSecantIntersectionLatitude(-1,
                      jlooxProjection.getSecantIntersectionLatitude(-1));
        newObject.jlooxProjection.setCentralLongitude(jlooxProjection.getCentralLongitude());
        for(int i=0; i<pairs.size(); i++){
            LabeledPair pair = (LabeledPair) pairs.get(i);
            newObject.pairs.add(new LabeledPair(pair.getLabel(), pair.getValue()));
        }
        return newObject;
    }

    /** Gets a list of names that represents the parameters required to define
      * a JLooxLambert Projection.
      */
    public ArrayList getParamNames()
    {
        // Shared static list. Changing it affects every instance and the size check in
        // setProjectionParameters.
        return paramNames;
    }




   /** Sets the projection parameters for a Lambert projection.
    * Requires supplying a northern and a southern secant latitude,
    * a central longitude and a central latitude.
    *
    * This method throws an IllegalArgumentException if not enough parameters
    * are supplied or if the parameters supplied do not make sense.
    */
    public void setProjectionParameters(ArrayList parameters)
    {
        // Labels are not checked for duplicates. Four pairs with a repeated label pass, and the
        // missing parameter keeps its previous value.
        if(parameters==null || parameters.size()!=4)
            throw new IllegalArgumentException("Four parameters are required "+
                      "to create a Lambert projection");
        

        // Parameters are applied one at a time. A failure on a later one leaves the earlier ones
        // already set and isComplete unchanged.
        for(int i=0; i<parameters.size(); i++){
            LabeledPair param = (LabeledPair) parameters.get(i);

            // checkParamValue throws on an unknown label or an unparsable value before anything
            // below parses it.
            if(!checkParamValue(param.getLabel(), (String) param.getValue()))
                return;
            double d;
            try{
              d = Double.parseDouble((String) param.getValue()) ;          
            }
            catch(Exception e){
              throw new IllegalArgumentException(param.getValue() +
                                                 " is not a real number");
            }

            if(param.getLabel().equals("Central Longitude")){
                setCentralLongitude(d);
            }
            else if(param.getLabel().equals("Central Latitude"))
                setCentralLatitude(d);
            else if(param.getLabel().equals("Secant Latitude North"))
                setSecantIntersectionLatitudeNorth(d);
            else if(param.getLabel().equals("Secant Latitude South"))
                setSecantIntersectionLatitudeSouth(d);
            else
                throw new IllegalArgumentException(param.getLabel()+
                        " is not a valid parameter for a UTM projection");

            // Stores the caller's text over the Double.toString form the setter wrote, so "45"
            // stays "45" rather than "45.0".
            resetParam(param.getLabel(), param.getValue());
        }
        isComplete=true;
    }

    /** Change the given param pair. */
    private void resetParam(String name, Object value){
        // Only the first pair with a matching label is updated. An unknown name leaves pairs
        // unchanged without error.
        boolean paramFound=false;
        for(int j=0; j< pairs.size() && !paramFound; j++){
           LabeledPair pair = (LabeledPair) pairs.get(j);
           if(pair.getLabel().equals(name)) {
               pair.setValue(value);
               paramFound=true;
            }
         }
    }
    /** Returns the list of pairs giving coordinates in this projection.
     */
    public ArrayList getProjectionParameters(){
        // Returns the live list; edits by the caller change this projection's stored pairs.
        return pairs;
    }


     /** Checks that the specified value is valid for the named parameter.
     *
     * @param paramName is the name of this additional parameter for this
     * projection; one of the names listed in paramNames.
     *
     * @param value stores some string that will be interpreted as
     * a value for the parameter
     *
     * @return true if the parameter and value combination is valid;
     * otherwise an IllegalArgumentException is thrown.
     */
    public boolean checkParamValue(String paramName, String value)
    {
        double d;
        try{
          // parseDouble(null) throws NullPointerException, which is caught here, so a null value
          // is reported as "null is not a real number".
          d = Double.parseDouble(value) ;
        }
        catch(Exception e){
              throw new IllegalArgumentException(value+
                                                 " is not a real number");
        }
        // The upper bounds here are exclusive: 180 and 90 are rejected, though setCentralLongitude
        // and the latitude setters accept them.
        if(paramName.equals("Central Longitude")){
            if(d>=180 || d<-180)
                throw new IllegalArgumentException("A central longitude "+
					    "must be between -180 and 180");
            return true;
        }
        else if(paramName.equals("Central Latitude") ||
                paramName.equals("Secant Latitude North") ||
                paramName.equals("Secant Latitude South")){
            if(d>=90 || d<-90)
                throw new IllegalArgumentException("A latitude "+
					    "must be between -90 and 90");
        }
        else
            throw new IllegalArgumentException(paramName+
                            " is not a valid a valid parameter for a "+
                                             "Lambert projection");
        return true;
    }


    /** Returns a string abbreviation for this projection.
      * The format of this abbreviation is
      * LAM_<cenLong><E or W><cenLat><secantLatNorth><secantLatSouth>
      * with each value rounded to whole degrees.
      */
    public String getAbbreviationString()
    {
        // Adding .5 and casting rounds half up for non-negative values but only truncates toward
        // zero for negatives, so a latitude of -33.7 gives -33. The fields are joined with no
        // separator. Example: lon -97, lat 40, north 45, south 33 gives "LAM_97W404533".
        double cenLon = getCentralLongitude();
        String hem = "E";
        if(cenLon < 0){
	   cenLon = -cenLon;
	   hem = "W";
        }
        
        return "LAM_"+(int)(cenLon + .5)+ hem +
               (int)(getCentralLatitude()+ .5) +
               (int)(getSecantIntersectionLatitudeNorth()+ .5) +
               (int)(getSecantIntersectionLatitudeSouth()+ .5) ;
    }

    /** Returns the projection family name, such as Lambert or Albers Equal Area.
    */
    public String getProjectionFamilyName()
    {
        return "Lambert";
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
        // Field order: 2, south, north, central longitude twice, central latitude. numberFormatter
        // writes 45 as "45.0E0".
        String s = "2, "+
                   numberFormatter.format(getSecantIntersectionLatitudeSouth())+
                   ", "+
                   numberFormatter.format(getSecantIntersectionLatitudeNorth())+
                   ", "+
                   numberFormatter.format(getCentralLongitude())+
                   ", "+
                   numberFormatter.format(getCentralLongitude())+
                   ", "+
                   numberFormatter.format(getCentralLatitude()) ;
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
       
        // Inclusive bounds, unlike checkParamValue, so 90 and 180 are accepted here.
        if(lat<-90 || lat>90)
            throw new IllegalArgumentException("Invalid latitude - "+lat);

        if(lon>180 || lon<-180)
            throw new IllegalArgumentException("Invalid longitude - "+lon);
       
        // units code 0: meters
        projectedPoint.setUnits(Point.METERS); 
        Point2D.Double scratchPoint = new Point2D.Double();
        // The library takes longitude before latitude, both in radians.
        jlooxProjection.project(Math.toRadians(lon), Math.toRadians(lat), scratchPoint);
        projectedPoint.setX(scratchPoint.getX());
        projectedPoint.setY(scratchPoint.getY());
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
       // units code 2: decimal degrees
       latLonPoint.setUnits(Point.DEGREES);
       // convert to spherical coordinates in radians
       Point2D.Double scratchPoint = new Point2D.Double();
       // x and y are not range-checked. The library returns longitude in X and latitude in Y, in
       // radians.
       jlooxProjection.inverseProject(x,y, scratchPoint);
       
       // convert these spherical coordinates to decimal degrees
       latLonPoint.setX(Math.toDegrees(scratchPoint.getX()));
       latLonPoint.setY(Math.toDegrees(scratchPoint.getY()));    
    }
    
       /** Sets the projection units.  For Lambert, units
      * must always be meters (units code 0), but this method
      * takes this value in for compatibility.
      */
    public void setProjectionUnits(int units)
    {
    	// Only METERS is accepted.
    	if(units!=Point.METERS)
    		throw new IllegalArgumentException(
    		    "Units for Lambert projections can only be meters");
        this.units=units;
    }

    /** Gets the central (origin) latitude of this projection in
    * decimal degrees. North latitudes are postive,
    * south latitudes are negative.
    */
   public double getCentralLatitude(){
    	// Stored in radians, so the value read back may differ from the value set in the last
    	// digits.
    	return Math.toDegrees(jlooxProjection.getCentralLatitude());
    }

    /** Sets the central (origin) latitude of this projection.
    * Latitudes should be in the range -90 to 90 (south latitudes are negative).
    */
    public void setCentralLatitude(double newCentralLat){
    	if(newCentralLat<-90 || newCentralLat>90)
    		throw new IllegalArgumentException(
			    "A central latitude must be between -90 and +90");
		
		// The library gets radians, while pairs records Double.toString of the degrees, e.g. 40
		// becomes "40.0".
		jlooxProjection.setCentralLatitude(Math.toRadians(newCentralLat));
		resetParam("Central Latitude", Double.toString(newCentralLat));

    }


    /** Gets the northern latitude at which the cone used to project
    * a Lambert Conformal Projection intersects the globe.
    * The value will be in decimal degrees.
    * North latitudes are positive, south latitudes are negative.
    */
    public double getSecantIntersectionLatitudeNorth(){
    	// 1 selects the northern secant latitude
    	return Math.toDegrees(
    	      jlooxProjection.getSecantIntersectionLatitude(1));
    }

    /** Sets the northern latitude at which the cone used to project
    * a Lambert Conformal Projection intersects the globe.
    * Latitudes should be in the range -90 to 90 (south latitudes are negative).
    */
    public void setSecantIntersectionLatitudeNorth(double latNorth){
		if(latNorth<-90 || latNorth>90)
    		throw new IllegalArgumentException(
    		"A secant latitude must be between -90 and +90");

		// No check that the north latitude is greater than the south.
		jlooxProjection.setSecantIntersectionLatitude(1, 
		                                                Math.toRadians(latNorth));
		resetParam("Secant Latitude North", Double.toString(latNorth));
    }

    /** Gets the southern latitude at which the cone used to project
    * a Lambert Conformal Projection intersects the globe.
    * The value will be in decimal degrees.
    * North latitudes are positive, south latitudes are negative.
    */
    public double getSecantIntersectionLatitudeSouth(){
    	// -1 selects the southern secant latitude
    	return Math.toDegrees(jlooxProjection.getSecantIntersectionLatitude(-1));
    }

    /** Sets the southern latitude at which the cone used to project
    * a Lambert Conformal Projection intersects the globe.
    * Latitudes should be in the range -90 to 90 (south latitudes are negative).
    */
    public void setSecantIntersectionLatitudeSouth(double latSouth){
		if(latSouth<-90 || latSouth>90)
    		throw new IllegalArgumentException(
			    "A secant latitude must be between -90 and +90");

		jlooxProjection.setSecantIntersectionLatitude(-1, Math.toRadians(latSouth));
		resetParam("Secant Latitude South", Double.toString(latSouth));

    }


    /** Initialize the pairs to base values. */
    private void initPairs() {
        // Each pair starts as "0.0". These strings are not pushed to the library.
        pairs = new ArrayList(paramNames.size());

        for(int i=0; i<paramNames.size(); i++){
            LabeledPair param = new LabeledPair((String) paramNames.get(i), "0.0");
            pairs.add(param);
        }
    }
    
    /** {@inheritDoc} */
    public void setCentralLongitude(double newCentralLon) {
        // The base validates and sets the library value first, so resetParam runs only if that
        // succeeded.
        super.setCentralLongitude(newCentralLon);
        resetParam("Central Longitude", Double.toString(newCentralLon));
    }
}
