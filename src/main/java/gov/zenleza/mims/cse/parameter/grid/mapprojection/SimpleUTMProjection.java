package gov.zenleza.mims.cse.parameter.grid.mapprojection;

import gov.zenleza.mims.cse.parameter.grid.BoundingBox;
import gov.zenleza.mims.cse.parameter.grid.Exporter;
import gov.zenleza.mims.cse.parameter.grid.Point;
import gov.zenleza.mims.util.LabeledPair;

import java.util.ArrayList;

/** A UTM projection is a very trivial projection.  All UTM projections are the same
*given a zone and an ellipse.  Except in special cases is this class just a way to
* record these parameters.
*/
public class SimpleUTMProjection extends SimpleMapProjection implements UTMProjection{
  static final long serialVersionUID = 1L;
  
  static final ArrayList paramNames = new ArrayList();
  static{
    //the only parameter is the UTM zone
    paramNames.add("UTM Zone");
    
  }
  
  private ArrayList pairs = null; 
  BoundingBox bounds = null;
  /**
   * This is 0 until setZone succeeds, which is outside the valid range of 1 to 60.
   */
  private int utmZone;
  
  /** Create a UTM projection given an ellipsoid.  The UTM zone must be set via the 
   * setZone() method.
   * @param e the ellipsoid to use
   */
  public SimpleUTMProjection(Ellipsoid e){
    super("");
    isComplete = false;
    this.ellipsoid = e;
    // setEllipsoid also notifies observers of the change.
    this.setEllipsoid(e);
    // This must run before any setZone call, since resetParam walks this list; the placeholder
    // value is "0.0" until a zone is set.
    initPairs();
  }
  
   public Object clone() throws CloneNotSupportedException{
    SimpleUTMProjection clone = (SimpleUTMProjection) super.clone();
    
    // The parameter pairs are copied so that the clone's zone is independent of the original's.
    if(pairs != null){
      clone.initPairs();
      for(int i = 0; i < pairs.size(); i++){
        ((LabeledPair) clone.pairs.get(i)).setValue(((LabeledPair) pairs.get(i)).getValue());
      }
    }
    
    // The corners are rebuilt as new Points so that the clone's box is independent of the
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
   *  an object as the value*/
  public void setProjectionParameters(ArrayList params){
    
    // Exactly one pair is required, so the loop body runs once.
    if(params != null && params.size() == 1){
      
      for(int i = 0; i < params.size(); i++) {
        LabeledPair pair = (LabeledPair) params.get(i);
        if(pair.getLabel().equals(SimpleUTMProjection.paramNames.get(0))){
          int zone;
          try {
            // Non-integer strings such as "5.5" fail here, before setZone, so the previous zone is
            // kept.
            zone = Integer.parseInt((String) pair.getValue());
          } 
          catch(Exception e) {
            throw new IllegalArgumentException(pair.getValue() 
                                               + " is not an integer");
          }
          // setZone rejects zones outside 1 to 60 and also updates the stored pair.
          setZone(zone);
        }
        else {
            throw new IllegalArgumentException(pair.getLabel() 
                          + " is not a valid parameter for a UTM projection");
        }
      }
      // This is reached only if the zone was accepted; any failure leaves isComplete as it was.
      isComplete = true;
      
    }
    else{
      throw new IllegalArgumentException("One parameter is required to create " +
                                         "a UTM projection - a zone");
    }
  }
  
  /**
   * This updates the value of the first pair with a matching label in place; an unknown label is
   * ignored.
   */
  private void resetParam(String label, Object value){
    boolean foundIt = false;
    
    for(int i = 0; i < pairs.size() && !foundIt; i++){
      LabeledPair pair = (LabeledPair) pairs.get(i);
      if(pair.getLabel().equals(label)){
        pair.setValue(value);
        foundIt = true;
      }
    }
    
  }
  
  public ArrayList getProjectionParameters(){
    return pairs;
  }
  
  /** Check the value of a specified parameter for a particular projection
   *@param paramName the name of the parameter
   *@param value the value
   *@return true if the parm does not cause an error for this projection
   *@throws IllegalArgumentException if the value is missing, not an integer or out of range,
   *  or if a value supplied for a nonexistent paramName*/
  public boolean checkParamValue(String paramName, String value){
    // Invalid input throws rather than returning false, so true is the only normal return.
    if(value == null){
      throw new IllegalArgumentException("No value provided for " + paramName);
    }
    
    // The value is parsed before the name is checked, so a bad value for an unknown name reports
    // the value.
    int zone;
    try{
      zone = Integer.parseInt(value);
    }catch(Exception e){
      throw new IllegalArgumentException(value + " is not an integer");
    }
    
    if(paramName.equals(SimpleUTMProjection.paramNames.get(0))){
      if(zone > 60 || zone < 1)
        throw new IllegalArgumentException(
        "A UTM Zone must be an integer between 1 and 60");
      else
        return true;
    }
    else{
      throw new IllegalArgumentException(paramName + 
      " is not a valid a valid parameter for a UTM projection");
    }
  }
  
  /** 
   *@return a summary String which will be used to represent
   *  this projection in a TableModel
   */
  public String getAbbreviationString(){
   
    // Example: zone 11 gives "UTM_11".
    return new StringBuffer("UTM_").append(this.getZone()).toString();
  }
  
  public String getProjectionFamilyName(){
    return "Universal Transverse Mercator";
  }
  
  /** Converts a latitude and longtitude to a point on the projection.
   * Conversions are not supported, so after validating the
   * coordinates an exception is always thrown.
   *@param lat the double latitude in degrees
   *@param lon - the double longitude in degrees
   *@param point - the point to populate
   *@throws IllegalArgumentException if lat or lon is invalid, or otherwise
   *  because conversions are not supported
   */
  public void latLonToProjection(double lat, double lon, Point point){
    
    // Longitude is limited here to -180 to 180 inclusive.
    if((lat < -90) ||
          (lat > 90))
      throw new IllegalArgumentException("Invalid latitude");
    if((lon > 180) ||
          (lon < -180))
      throw new IllegalArgumentException("Invalid longitude");
    
    // units are meters
    point.setUnits(Point.METERS);
    // Every valid input still ends here, after the point's units have already been set to 0.
    throw new IllegalArgumentException("UTM coordinate conversions not supported without JLoox plugin");
  }
  
  /** Conversions are not supported; always throws
   * @throws IllegalArgumentException always
   */
  public void projectionToLatLon(double x, double y, Point point){
    
    throw new IllegalArgumentException("UTM coordinate conversions not supported without JLoox plugin");
    
  }
  
  /** UTM projection can only be in meters*/
  public void setProjectionUnits(int units){
    // Only 0 (meters) is allowed.
    if(units != Point.METERS)
      throw new IllegalArgumentException("Units for UTM projections can only be meters");
    this.units = units;
  }
  
  public int getZone(){
    return this.utmZone;
  }
  
  public void setZone(int zone){
    // The range check comes before any state change, so a rejected zone leaves both utmZone and
    // the stored pair untouched.
    if(zone < 1 || zone > 60)
      throw new IllegalArgumentException("A UTM Zone must be between 1 and 60");
    this.utmZone = zone;
    resetParam(paramNames.get(0).toString(), 
               Integer.toString(zone));
  }
  
  private void initPairs(){
    pairs = new ArrayList(paramNames.size());
    for(int i = 0; i < paramNames.size(); i++){
      LabeledPair pair = new LabeledPair( (String) paramNames.get(i), "0.0");
      pairs.add(pair);
    }
  }
  
   /** Sets the central longitude
   *@throws IllegalArgumentException if the new central longitude is invalid
   *@see getCentralLongitude()
   */
  public void setCentralLongitude(double centralLongitude) {
    super.setCentralLongitude(centralLongitude);
    
  }
   public String export(int grid) throws Exception{
    StringBuffer result = new StringBuffer();
    
    switch(grid){
      // The second line starts with type code 5 and the zone, followed by zero fields; any other
      // export code throws.
      case 52417:
        // projection name
        result.append("'" + Exporter.check(this.getName()) + "'" +
                      Exporter.END_LINE);
        // write P_ALP etc. to line 1.  
        result.append(Exporter.replaceEwithD("5, " + this.getZone() + 
                                             ", 0.0D0"+
                                             ", 0.0D0"+
                                             ", " + "0.0D0" + 
                                             ", 0.0D0" + Exporter.END_LINE));
      break;
      default:
        throw new Exception("Export type not known");
    }
    return result.toString();
   
  }
  
  
}
