package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

/** A LatitudeLongitudeProjection is a trivial map projection
*in that x = lon and y = lat.
*/
public class SimpleLatLonProjection extends SimpleMapProjection  implements LatLonProjection{
  static final long serialVersionUID = 1L;
  
  /**
   * This static list is shared by every instance and returned as-is by getParamNames, so a change
   * by any caller is seen by all instances.
   */
  static final ArrayList paramNames = new ArrayList();
  static{
    //the only parameter is the central longitude
  	paramNames.add("Central Longitude");
  }
  
  private ArrayList pairs;
  BoundingBox bounds = null;
  
  /**
   *@param name the name of the projection*/
  public SimpleLatLonProjection(String name){
    super(name);
  } //end constructor()
  
  
  /* @param e the Ellipsoid to use in the projection*/
  public SimpleLatLonProjection(Ellipsoid e){
    // This leaves the projection incomplete, with the central longitude at its default of 0 until
    // parameters are set.
    super("");
  	this.ellipsoid = e;
    isComplete = false;
  }//end constructor(e)
  
  /** @param e the ellipsoid to use for the projection
   *@param centralLongitude the central longitude for the projection */
  public SimpleLatLonProjection(Ellipsoid e, double centralLongitude){
  	super("");
  	this.ellipsoid = e;
  	// units are degrees
  	this.units = Point.DEGREES;
  	// The superclass enforces the range -180 to 360 inclusive.
  	this.setCentralLongitude(centralLongitude);
    isComplete = true;
  }//end constructor(e, centralLongitude)
  
  /** @param e the ellipsoid to use for the projection
   *@param projParams a single element central longitude*/
  public SimpleLatLonProjection(Ellipsoid e, 
                                  ArrayList projParams) {
  	super("");
  	
    this.ellipsoid = e;
    // This throws unless the list holds exactly one acceptable central longitude; units are not
    // set here and keep their default.
    this.setProjectionParameters(projParams);
    
    isComplete = true;
  }//end constructor(e, projParams)
  
  
  
  public Object clone() throws CloneNotSupportedException{
    SimpleLatLonProjection clone = (SimpleLatLonProjection) super.clone();
    
    // Each corner is rebuilt as a new Point so that moving the clone's box cannot move the
    // original's.
    if(bounds != null){
      clone.bounds = new BoundingBox();
      clone.bounds.setLowerLeft(new Point(bounds.getLowerLeft().getX(),
                              bounds.getLowerLeft().getY(),
                              bounds.getLowerLeft().getUnits())); 
      clone.bounds.setUpperRight(new Point(bounds.getUpperRight().getX(),
                              bounds.getUpperRight().getY(),
                              bounds.getUpperRight().getUnits()));
    }
    
    return clone;
  }
  
  /**
   * Get the names of the parameters required
   * by a particular projection
   */
  public ArrayList getParamNames(){
  	return paramNames;
  }
  
  
  /** Set the projection parameters required
   *@param params an ArrayList of LabeledPairs, with String label as the parameter name and
   *	an object as the value*/
  public void setProjectionParameters(ArrayList params){
  	// The old pairs are discarded before validation, so a failed call leaves either an empty list
  	// or the label with an empty value, never the previous parameters.
  	pairs = new ArrayList(params == null ? 0 : params.size());
  	if(params != null && params.size() == 1){
  	  LabeledPair pair = (LabeledPair) params.get(0);
  		// checkParamValue returns false for unparseable or out-of-range values and throws for any
  		// label other than "Central Longitude".
  		if(checkParamValue(pair.getLabel(), (String) pair.getValue())){
  		  // The caller's pair object itself is stored, not a copy.
  		  pairs.add(pair);
        if(pair.getValue() != null)
          this.setCentralLongitude(Double.parseDouble((String)pair.getValue()));
        else
          this.setCentralLongitude(0.0);
        isComplete = true;
  		} 
  		else {
  			LabeledPair copy = new LabeledPair(pair.getLabel(), "");
    		pairs.add(copy);
    		throw new IllegalArgumentException("Value supplied out of bounds");
  		}
  		
  	}
  	else{
  		// Null, empty and multi-element lists all end here with pairs left empty.
  		throw new IllegalArgumentException("One parameter, a central longitude is required to create a Latitude-Longitude projection");
  	}
  }
  
  public ArrayList getProjectionParameters(){
    return pairs;
  }
  
  /** Check the value of a specified parameter for a particular projection
   *@param paramName the name of the parameter
   *@param value the value
   *@return true if the parm does not cause an error for this projection, false otherwise
   *@throws IllegalArgumentException if a value supplied for a nonexistent paramName*/
  public boolean checkParamValue(String paramName, String value){
    if(paramName.equals("Central Longitude")){
    	double val;
    	try{
        // Parse failures, including a null value, return false rather than throwing.
        val = Double.parseDouble(value);
      }catch(Exception e){
        return false;
      }
      // The accepted range is -180 inclusive up to but not including 360.
      if(val >= 360)
        return false;
      else if(val < -180)
        return false;
      else
        return true;
    }
  	else{
  		throw new IllegalArgumentException(paramName + " is not a valid a valid parameter for a Latitude-Longitude projection");
  	}
  }
  
  /** 
   *@return a string summary of the projection suitable for use as a TableModel column header
   */
  public String getAbbreviationString(){
    // Example: a central longitude of -97.0 gives "LatLon,-97.0".
    return new StringBuffer("LatLon,").append(Double.toString(this.centralLongitude)).toString();
  }
  
  public String getProjectionFamilyName(){
  	return "Latitude-Longitude";
  }
  /** Performs the projection.  Projection is done "inline"
   * into the given point so no point is returned.
   * @param lat the latitude in degrees
   * @param lon the longitude in degrees
   * @param point the point to populate
   */
  public void latLonToProjection(double lat, double lon, Point point){
  	// This is an identity mapping: x is the longitude and y the latitude, both in degrees (units
  	// 1). Longitude may run up to 360 so that grids crossing the 180 meridian can keep increasing
  	// values.
  	if((lat < -90) ||
          (lat > 90))
      throw new IllegalArgumentException("Invalid latitude");
		if((lon > 360) ||
          (lon < -180))
      throw new IllegalArgumentException("Invalid longitude");
    point.setUnits(Point.DEGREES);
    point.setX(lon);
    point.setY(lat);
  }
  
  /** 
   * Converts a Projection type point to a lat-lon type point.
   * Projection is done "inline" so no point is returned.
   * @param x the x coordinate
   * @param y the y coordinate
   * @param point the point to populate
   */
  public void projectionToLatLon(double x, double y, Point point){
  	// The bounds are the same as in latLonToProjection; x and y pass through unchanged.
  	if((y < -90) ||
          (y > 90))
      throw new IllegalArgumentException("Invalid latitude");
		if((x > 360) ||
          (x < -180))
      throw new IllegalArgumentException("Invalid longitude");
    point.setUnits(Point.DEGREES);
    point.setX(x);
    point.setY(y);
  }
  
  /** Latitude/longitude projection can only be in degrees*/
  public void setProjectionUnits(int units){
  	// Only 1 (degrees) is allowed; any other value throws and leaves units unchanged.
  	if(units != Point.DEGREES)
      throw new IllegalArgumentException("Units for Lat-Lon projections can only be degrees");
    this.units = units;
  }
  
  public String export(int grid) throws Exception{
    StringBuffer result = new StringBuffer();
    
    switch(grid){
      // This is the only supported export code, and every other value throws. The second line
      // starts with type code 1 and carries the central longitude formatted by numberFormatter,
      // with the whole line passed through replaceEwithD.
      case 52417:
        // projection name
        result.append("'" + Exporter.check(this.getName()) + "'" +
                      Exporter.END_LINE);
        // write P_ALP etc. to line 
        // 1.  (GDTYP that is 1 for Lat-Lon)
        result.append(Exporter.replaceEwithD("1, " + 
                                             " 0.0D0"+
                                             ", 0.0D0"+
                                             ", 0.0D0"+
                                             ", " +MapProjection.numberFormatter.format(this.getCentralLongitude()) + 
                                             ", 0.0D0" + Exporter.END_LINE));
        break;
      default:
        throw new Exception("Export type not known");
    }
    return result.toString();
    
  }
} //end SimpleLatLonProjection
