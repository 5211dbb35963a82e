/*
 * Creates MapProjection instances either from a family name and an ellipsoid or from a text
 * projection description in the IOAPI format. The static hasJLoox flag picks between the
 * JLoox-backed classes and the internal latitude-longitude class, which is the only one built when
 * the flag is false. The description parser reads a type code, then that type's parameters in a
 * fixed order, and always uses the "Sphere" ellipsoid.
 */
package gov.zenleza.trim.util.mapprojection;

import gov.zenleza.trim.util.LabeledPair;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <P>
 * A factory class for MapProjections.
 * When J LOOX is not available, only an internal implementation
 * of a Latitude - Longitude projection can be created.
 * </p>
 */
                                  
public class MapProjectionFactory{

	static final long serialVersionUID = 1;
	
	/**
	 * getAvailableProjectionFamilies returns this list itself, so a caller that changes it changes
	 * the families every later caller sees.
	 */
	private static final ArrayList projectionFamilies;

	static {
		projectionFamilies = new ArrayList(10);
		projectionFamilies.add(MapProjection.LAMBERT);
		projectionFamilies.add(MapProjection.LATLON);
		projectionFamilies.add(MapProjection.UTM);
	}

	/**
	 * When false, only LATLON can be built by name, and every IOAPI description fails at the null
	 * check below.
	 */
	static boolean hasJLoox = true;

	public static ArrayList getAvailableProjectionFamilies(){
		return projectionFamilies;
	}
	

	public static MapProjection createNewMapProjection(String projectionFamilyName, Ellipsoid ellipsoid) {
		if (hasJLoox){
			if (projectionFamilyName.equals(MapProjection.LATLON)){
				return (MapProjection)new JLooxLatLonProjection(ellipsoid);
			} else if (projectionFamilyName.equals(MapProjection.LAMBERT)){
				return (MapProjection)new JLooxLambertProjection(ellipsoid);
			} else if (projectionFamilyName.equals(MapProjection.UTM)){
				return (MapProjection)new JLooxUTMProjection(ellipsoid);
			} 
			else throw new IllegalArgumentException("No projections available for projection family "+
				projectionFamilyName);
		}
		else {// creates our own latlon projection if J Loox is not available
			if (projectionFamilyName.equals(MapProjection.LATLON)){
				return new SimpleLatLonProjection(ellipsoid);
			} //*** this version does not support other types yet ***
			else throw new IllegalArgumentException("No projections available for projection family "+
				projectionFamilyName);
		}
	}
	
	/**
	 * Parses an IOAPI projection description: the projection type code followed
	 * by that projection's parameters, separated by commas or spaces.
	 */
	public static MapProjection createNewIOAPIMapProjection(String name, String mapProjInfo)
	throws Exception{
		StringTokenizer st;
		// A comma at index 0 does not count, so such input is split on spaces. For "5, 17, 0.0D0"
		// the tokens are "5", " 17" and " 0.0D0"; Double.parseDouble ignores the leading spaces,
		// but Integer.parseInt would not.
		if (mapProjInfo.indexOf(',') > 0) {
			st = new StringTokenizer(mapProjInfo, ",");
		} else {
			st = new StringTokenizer(mapProjInfo, " ");
		}
		String projTypeTok = "";
		if (st.hasMoreElements()){
			projTypeTok = st.nextToken();
		}
		// With no tokens projTypeTok stays empty and parseInt throws NumberFormatException.
		int projType = Integer.parseInt(projTypeTok);
		MapProjection mp = null;
		Ellipsoid ellipsoid = EllipsoidFactory.getEllipsoid("Sphere");
			switch (projType) {
				case 1: // Lat-Lon Projection
					
					if (hasJLoox){
						mp = new JLooxLatLonProjection(ellipsoid);
					}
					break;
				case 2: // Lambert projection
					if (hasJLoox){
						mp = new JLooxLambertProjection(ellipsoid);
						// Lambert values come in this fixed order: south secant latitude, north
						// secant latitude, central longitude, a second longitude that must equal
						// it, then central latitude. A missing token makes nextToken throw
						// NoSuchElementException.
						String token = st.nextToken();
						// Fortran-style exponents use D, so "30.D0" becomes "30.E0" and parses as
						// 30.0.
						token = token.replace('D','E');
						double southLat = Double.parseDouble(token);
						((JLooxLambertProjection)mp).setSecantIntersectionLatitudeSouth(southLat);
						token = st.nextToken();
						token = token.replace('D','E');
						double northLat = Double.parseDouble(token);
						((JLooxLambertProjection)mp).setSecantIntersectionLatitudeNorth(northLat);
						token = st.nextToken();
						token = token.replace('D','E');
						double centralLon = Double.parseDouble(token);
						((JLooxLambertProjection)mp).setCentralLongitude(centralLon);
						token = st.nextToken();
						token = token.replace('D','E');
						double otherCentralLon = Double.parseDouble(token);
						// The two longitudes are compared exactly, so -97.0 and -97.00001 are
						// rejected.
						if (centralLon != otherCentralLon){
							throw new Exception("Central Longitudes differ in Lambert projection "+name);
						}
						token = st.nextToken();
						token = token.replace('D','E');
						double centralLat = Double.parseDouble(token);
						((JLooxLambertProjection)mp).setCentralLatitude(centralLat);					
					}
					break;
				case 5: //Universal Transverse Mercator
					if (hasJLoox){
						mp = new JLooxUTMProjection(ellipsoid);
						String zoneStr = st.nextToken();
						zoneStr = zoneStr.replace('D','E');
						// The zone is parsed as a double and truncated, so " 17.0D0" gives 17;
						// setZone throws IllegalArgumentException outside 1 to 60.
						double zone = Double.parseDouble(zoneStr);
						((JLooxUTMProjection)mp).setZone((int)zone);
					}
					break;
				default: 
					throw new Exception("Projection type of " + projType + " is unknown or not yet supported");
			}
			// mp stays null for a known type only when hasJLoox is false.
			if (mp == null) throw new Exception("Unable to create new map projection");
			mp.setName(name);
		return mp;
	}

	public static void main(String[] args){
		// test code
		Ellipsoid sphere = EllipsoidFactory.getEllipsoid("Sphere");
		
		ArrayList params = new ArrayList();
		params.add(new LabeledPair(MapProjection.CENTRAL_LONGITUDE,"-90.0"));
		MapProjection proj = MapProjectionFactory.createNewMapProjection(MapProjection.LATLON,sphere);
		proj.setProjectionParameters(params);
		
		// bad projection name
		MapProjection badProj = MapProjectionFactory.createNewMapProjection("MYPROJ",sphere);
		badProj.setProjectionParameters(params);
	}
}
