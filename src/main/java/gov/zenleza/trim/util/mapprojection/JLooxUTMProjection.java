package gov.zenleza.trim.util.mapprojection;

import com.loox.gis.LxGisUniversalTransverseMercatorProjection;

import gov.zenleza.trim.util.LabeledPair;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * The parameters are
 * <ul><li>UTM Zone, an integer between 1 and 60</li></ul>
 */


// J Loox Projections
public class JLooxUTMProjection extends JLooxMapProjection implements UTMProjection {
	
	
	static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance and handed out as is by getParamNames, so changing that list
	 * changes it for all UTM projections.
	 */
	static final ArrayList paramNames;
	
	static {
		paramNames = new ArrayList();
		paramNames.add(UTM_ZONE);
	}
	
	private ArrayList pairs;
	
	LxGisUniversalTransverseMercatorProjection jlooxProjection = new LxGisUniversalTransverseMercatorProjection();
	
	public JLooxUTMProjection(Ellipsoid ellipsoid){
		super("");
		isComplete = false;// has to be set since UTM projections have a parameter that is not initially set
		this.ellipsoid = ellipsoid;
		setProjection(jlooxProjection);
		setEllipsoid(ellipsoid);
		// pairs must exist before setZone runs, because setZone copies the zone into it through
		// resetParam.
		initPairs();
	}
	
	public Object clone() throws CloneNotSupportedException {
		JLooxUTMProjection newObject = (JLooxUTMProjection)super.clone();
		newObject.jlooxProjection = new LxGisUniversalTransverseMercatorProjection();
		newObject.setProjection(newObject.jlooxProjection);
		newObject.setEllipsoid(ellipsoid);
		newObject.jlooxProjection.setZone(getZone());
		newObject.initPairs();
		for (int i=0;i<pairs.size();i++){
			LabeledPair pair = (LabeledPair)pairs.get(i);
			newObject.resetParam(pair.getLabel(), pair.getValue());
		}
		return newObject;
	}
	
	public ArrayList getParamNames(){
		return paramNames;
	}

	public String primaryGUIClassName() {
		return "";
	}
	
	/** 
	 * @param parameters ArrayList of LabeledPair objects with the labels set to one of the elements of paramNames
	 * @throws IllegalArgumentException
	 */
	public void setProjectionParameters(ArrayList parameters){
		// Exactly one entry is accepted; a null, empty or longer list throws. isComplete becomes
		// true only after setZone has accepted the zone, so a rejected value leaves it as it was.
		if (parameters != null && parameters.size()==1){
			for (int i=0;i<parameters.size();i++){
				LabeledPair param = (LabeledPair)parameters.get(i);
				if (! param.getLabel().equals(UTM_ZONE)){
					throw new IllegalArgumentException(
							param.getLabel() + " is not a valid parameter for a UTM projection");
				}
				else{
					int v;
					try{
						// A null or non-String value is also caught here and reported as not an
						// integer.
						v = Integer.parseInt((String)param.getValue());
					}catch (Exception e){
						throw new IllegalArgumentException(param.getValue()+" is not an integer");
					}
					setZone(v);
				}
			}
			isComplete = true;
		} else {
			throw new IllegalArgumentException(
				"One parameter is required to create a UTM projection - a zone");
		}
			
	}
	
	private void resetParam(String name,Object value){
		boolean paramFound = false;
		// Only the first pair with a matching label is updated; an unknown name changes nothing.
		for (int j=0;j<pairs.size() && !paramFound;j++){
			LabeledPair pair = (LabeledPair)pairs.get(j);
			if (pair.getLabel().equals(name)){
				pair.setValue(value);
				paramFound = true;
			}
		}
	}
		
	
	
	/**
	 * Note: This returns a reference to the object's pairs ArrayList.
	 * If you change the values in any of the elements of this ArrayList, use
	 * resetParam() to set the values in the projection parameters ArrayList
	 * held by each object.
	 * @see  resetParam()
	 */
	public ArrayList getProjectionParameters(){
		return pairs;
	}

	/**
	 * Returns true or throws, never false. The value is parsed before the name is checked, so an
	 * unknown name with a non-integer value is reported as "not an integer".
	 */
	public boolean checkParamValue(String paramName, String value){
		if (value == null){
			throw new IllegalArgumentException("No value provided for " + paramName);
		}
		int i;
		try{
			i = Integer.parseInt(value);
		}catch (Exception e){
			throw new IllegalArgumentException(value+" is not an integer");
		}
		if (paramName.equals(UTM_ZONE)){
			if (i <= 60 && i >=1){
				return true;
			}
			else{
				throw new IllegalArgumentException(
					"A UTM Zone must be an integer between 1 and 60");
			}
		} else {
			throw new IllegalArgumentException(paramName+
				" is not a valid a valid parameter for a UTM projection");
		}
	}
	
	/**
	 * Zone 17 gives "UTM_17".
	 */
	public String getAbbreviationString(){
		return "UTM_" + getZone();
	}

	public String getProjectionFamilyName(){
		return UTM;
	}
	
	/**
	 * Bounds are inclusive. The library takes radians with longitude first, so lat 45, lon -90 is
	 * passed as (-pi/2, pi/4).
	 */
	public void latLonToProjection(double lat, double lon, Point projectedPoint){
		if (lat < -90.0 || lat > 90.0){
			throw new IllegalArgumentException("Invalid latitude");
		} else if (lon > 180 || lon < -180){
			throw new IllegalArgumentException("Invalid longitude");
		}
		// Units 0 are meters, the only value setProjectionUnits accepts.
		projectedPoint.setUnits(Point.METERS);
		Point2D.Double scratchPoint = new Point2D.Double();
		jlooxProjection.project(Math.toRadians(lon), Math.toRadians(lat), scratchPoint);
		projectedPoint.setX(scratchPoint.getX());
		projectedPoint.setY(scratchPoint.getY());
		return;
	}

    public void projectionToLatLon(double x, double y, Point latLonPoint){
        latLonPoint.setUnits(Point.DEGREES);
        Point2D.Double scratchPoint = new Point2D.Double();
        jlooxProjection.inverseProject(x, y, scratchPoint);
        // Both coordinates come back in radians and are converted to degrees here.
        latLonPoint.setX(Math.toDegrees(scratchPoint.getX()));
         latLonPoint.setY(Math.toDegrees(scratchPoint.getY()));
        return;
    }

	/**
	 * Sets the units in which the projected units are expressed.
	 * There is only one choice for UTM projections: meters.
     *
	 * @param units The desired unit of projected points.  Throws IllegalArgumentException
	 * if this function is given any value other than meters.
	 * @throws IllegalArgumentException
	 */
	public void setProjectionUnits(int units){
		if (units != Point.METERS){
			throw new IllegalArgumentException("Units for UTM projections can only be meters");
		}
		this.units = units;
		return;
	}

	public int getZone(){
		return jlooxProjection.getZone();
	}
	
	public void setZone(int newZone){
		// The zone goes to the library first and is then copied into pairs as a String, so 17
		// becomes "17". setZone leaves isComplete unchanged.
		if (newZone >= 1 && newZone <= 60){
			jlooxProjection.setZone(newZone);
			resetParam(UTM_ZONE,Integer.toString(newZone));
		} else {
			throw new IllegalArgumentException(
				"A UTM Zone must be between 1 and 60");
		}
		return;
	}
	
	private void initPairs(){
		pairs = new ArrayList(paramNames.size());
		for (int i=0;i<paramNames.size();i++){
			// The placeholder "0.0" is not an integer, so passing these pairs back to
			// setProjectionParameters throws until setZone has replaced it.
			LabeledPair param = new LabeledPair((String)paramNames.get(i),"0.0");
			pairs.add(param);
		}
	}
	public void setCentralLongitude(double newCentralLon){
		super.setCentralLongitude(newCentralLon);
	}
	
	public String print()throws Exception{
		// Zone 17 prints "5, 17, 0.0D0, 0.0D0, 0.0D0, 0.0D0". The leading 5 equals UTM_INT, and
		// createNewIOAPIMapProjection can read this form back.
		return "5, " + getZone()+ ", 0.0D0, " 
			+ "0.0D0, " + "0.0D0" + ", 0.0D0";
	}

}
