/*
 * Reads overlay description files and turns their polygons, points and labels into one "Overlay"
 * layer of an LxGisData model. read() takes each file's header to pick the source projection
 * (Lambert, UTM or LatLon) and an ellipsoid, then readPolygons() and readPoints() turn the
 * coordinate lines into PolygonInfo, PointInfo and LabelInfo records. Style keywords in the file
 * set the current* fields, and each later coordinate line takes whatever they hold at that moment.
 * drawLayer(), run lazily from getObjects(LXGISLAYER), rebuilds the layer, passing stored
 * coordinates through the optional drawing projection. setLxGisData() must be called before the
 * layer is requested.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisIdentityProjection;
import com.loox.gis.LxGisLambertProjection;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisUniversalTransverseMercatorProjection;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.HashMap;
import gov.zenleza.plugin.jloox.PointInfo;
import gov.zenleza.plugin.jloox.PolygonInfo;

import gov.zenleza.trim.util.mapprojection.Ellipsoid;
import gov.zenleza.trim.util.mapprojection.EllipsoidFactory;
import gov.zenleza.trim.util.mapprojection.JLooxEllipsoid;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class JLooxOverlay extends Overlay{

	/**
	 * Label records from three-token coordinate lines; read() appends to it and never clears it,
	 * so reading again adds to earlier labels.
	 */
	protected Array labels = new Array();
	/**
	 * Type code for getObjects that returns the labels array itself.
	 */
	public static final int LABEL = -493;

	public static final String OVERLAY_LAYER = "Overlay";
	/**
	 * Count of physical lines read, blank and comment lines included, used only in error messages.
	 */
	int lineNum = 0;
	/**
	 * Source projection built from the current file's header; readPoints and readPolygons
	 * inverse-project file coordinates through it, separately from drawingProjection.
	 */
	protected LxGisProjection projection = null;

	public JLooxOverlay(){}

	public JLooxOverlay(LxGisData data){
		setLxGisData(data);
	}

	/**
	 * Both maps are static, so every overlay instance shares the same LxGisGroup objects, one per
	 * named color.
	 */
	protected static HashMap colorMap = new HashMap();
	protected static HashMap groupMap = new HashMap();

	static {
		// Keys are the names of the java.awt.Color constants and keep their camel case, for
		// example "darkGray" and "lightGray".
		colorMap.put("black", Color.black);
		colorMap.put("blue", Color.blue);
		colorMap.put("cyan", Color.cyan);
		colorMap.put("darkGray", Color.darkGray);
		colorMap.put("gray", Color.gray);
		colorMap.put("green", Color.green);
		colorMap.put("lightGray", Color.lightGray);
		colorMap.put("magenta", Color.magenta);
		colorMap.put("orange", Color.orange);
		colorMap.put("pink", Color.pink);
		colorMap.put("red", Color.red);
		colorMap.put("white", Color.white);
		colorMap.put("yellow", Color.yellow);

		// Each shared group carries a "color" property equal to its colorMap key; drawLayer finds
		// point groups by this property, not by their position.
		LxGisGroup g = new LxGisGroup(Color.black);
		g.setProperty("color", "black");
		groupMap.put(Color.black, g);

		g = new LxGisGroup(Color.blue);
		g.setProperty("color", "blue");
		groupMap.put(Color.blue, g);

		g = new LxGisGroup(Color.cyan);
		g.setProperty("color", "cyan");
		groupMap.put(Color.cyan, g);

		g = new LxGisGroup(Color.darkGray);
		g.setProperty("color", "darkGray");
		groupMap.put(Color.darkGray, g);

		g = new LxGisGroup(Color.gray);
		g.setProperty("color", "gray");
		groupMap.put(Color.gray, g);

		g = new LxGisGroup(Color.green);
		g.setProperty("color", "green");
		groupMap.put(Color.green, g);

		g = new LxGisGroup(Color.lightGray);
		g.setProperty("color", "lightGray");
		groupMap.put(Color.lightGray, g);

		g = new LxGisGroup(Color.magenta);
		g.setProperty("color", "magenta");
		groupMap.put(Color.magenta, g);

		g = new LxGisGroup(Color.orange);
		g.setProperty("color", "orange");
		groupMap.put(Color.orange, g);

		g = new LxGisGroup(Color.pink);
		g.setProperty("color", "pink");
		groupMap.put(Color.pink, g);

		g = new LxGisGroup(Color.red);
		g.setProperty("color", "red");
		groupMap.put(Color.red, g);

		g = new LxGisGroup(Color.white);
		g.setProperty("color", "white");
		groupMap.put(Color.white, g);

		g = new LxGisGroup(Color.yellow);
		g.setProperty("color", "yellow");
		groupMap.put(Color.yellow, g);
	}

	protected Color decodeColorName(String colorName){
		// The name is lowercased before lookup, and a name with no entry gives black rather than
		// null.
		colorName = colorName.toLowerCase();
		Color c = (Color) colorMap.get(colorName);
		if( c == null ) c = Color.black;

		return c;
	}

	/**
	 * Returns the colorMap key that matches name ignoring case, or the lowercased name if none does.
	 */
	private String canonicalColorName(String name){
		// Linear scan of the color keys, for example "DARKGRAY" returns "darkGray", while "purple"
		// matches nothing and comes back as "purple".
		Enumeration keys = colorMap.keys();
		while( keys.hasMoreElements() ){
			String key = (String) keys.nextElement();
			if( key.equalsIgnoreCase(name) ) return key;
		}
		return name.toLowerCase();
	}

	public static final int LXGISLAYER = -425;
	/**
	 * Layer built by the last drawLayer call; null until the first call.
	 */
	protected LxGisLayer gisLayer = null;
	/**
	 * Set true for each file read and false at the end of drawLayer, so getObjects rebuilds the
	 * layer only after new data arrives.
	 */
	protected boolean shouldRedraw = true;

	/**
	 * Requires gisData. Replaces or creates the "Overlay" layer, adds the shared color groups, then
	 * one group per polygon and one per label. Points share the color groups.
	 */
	protected void drawLayer(){

		if( gisData == null )
			throw new IllegalArgumentException("LxGisData cannot be null in drawLayer()!" +
											   "\nCall setLxGisData() first.");

		Point2D.Double pt = new Point2D.Double();

		// The layer is found by its "name" property; a negative index means no overlay layer
		// exists yet.
		int layerNum = gisData.getLayerByProperty("name", OVERLAY_LAYER);

		if(layerNum < 0){
			gisLayer = new LxGisLayer("Overlay", 1);
			layerNum = gisData.addLayer(gisLayer);
		}else{
			// A layer drawn before is replaced, so its groups and objects are not drawn twice.
			gisData.removeLayer(layerNum);
			gisLayer = new LxGisLayer("Overlay", 1);
			layerNum = gisData.addLayer(gisLayer);
		}

		// The new layer is raised so the overlay sits above the other layers in the model.
		gisData.raiseLayer(layerNum);
		// Raising an existing layer moves it, so its index is looked up again for addObject.
		layerNum = gisData.getLayerIndex(gisLayer);

		// All thirteen shared color groups go into every new layer so that point lookups by color
		// can find them; HashMap order decides their indices, which nothing here relies on.
		Enumeration i = groupMap.elements();
		while( i.hasMoreElements() ){
			gisLayer.addGroup((LxGisGroup) i.nextElement());
		}

		int groupNum;

		if( polygons != null && polygons.size() > 0 ){
			int psize = polygons.size();
			for( int i1 = 0; i1 < psize; i1++ ){
				PolygonInfo p = (PolygonInfo) polygons.at(i1);

				// Filled polygons (type 0) take their group color from the fill color; outline and
				// line types use the line color, as read from the POLYGONS section.
				Color c = Color.black;
				if( p.type == 0 ){
					c = (Color) colorMap.get(p.fillColor);
				}else{
					c = (Color) colorMap.get(p.lineColor);
				}

				// Each polygon gets its own group so its outline color, style and thickness do not
				// affect any other polygon.
				LxGisGroup polyGroup = new LxGisGroup(c);
				groupNum = gisLayer.addGroup(polyGroup);

				c = (Color) colorMap.get(p.lineColor);
				polyGroup.setOutlineColor(c);
				polyGroup.setLineStyle(p.linestyle);
				polyGroup.setLineThickness(p.linethickness);

				// With a drawing projection, each vertex is projected into new arrays and the
				// PolygonInfo arrays stay unchanged; without one, stored coordinates go in as they
				// are.
				if( drawingProjection != null ){

					double x[] = p.xpoints;
					double y[] = p.ypoints;
					double projx[] = new double[x.length];
					double projy[] = new double[y.length];

					for( int j = 0; j < x.length; j++ ){
						drawingProjection.project(x[j], y[j], pt);
						projx[j] = pt.x;
						projy[j] = pt.y;
					}

					// The polygon type code (0 filled, 1 outline, 2 line) is passed to the
					// polyline along with the vertices.
					gisData.addObject(new LxGisPolyline.Double(projx, projy, p.type),
									  layerNum, groupNum);
				}else{
					gisData.addObject(new LxGisPolyline.Double(p.xpoints, p.ypoints, p.type),
									  layerNum, groupNum);
				}
			}
		}

		if( points != null && points.size() > 0 ){

			LxGisGroup g = new LxGisGroup(Color.black);
			groupNum = gisLayer.addGroup(g);

			// Points are added from last to first, so the model receives them in reverse of file
			// order.
			for( int i1 = points.size() - 1; i1 >= 0; i1-- ){
				PointInfo pi = (PointInfo) points.at(i1);
				// The group index from the line above is replaced for every point by the shared
				// group whose "color" property equals the point's color name.
				groupNum = gisLayer.getGroupByProperty("color", pi.color);

				if( drawingProjection != null ){

					drawingProjection.project(pi.x, pi.y, pt);
					LabelledPoint lp = new LabelledPoint(pt.x, pt.y, "");
					lp.setSymbolShape(pi.type);
					lp.setSymbolSize(pi.size);
					gisData.addObject(lp, layerNum, groupNum);
				}else{
					LabelledPoint lp = new LabelledPoint(pi.x, pi.y, "");
					lp.setSymbolShape(pi.type);
					lp.setSymbolSize(pi.size);
					gisData.addObject(lp, layerNum, groupNum);
				}
			}
		}

		if( labels != null && labels.size() > 0 ){
			// Labels are also added in reverse of file order, and each one gets a new group
			// colored by its symbol color.
			for( int i1 = labels.size() - 1; i1 >= 0; i1-- ){
				LabelInfo li = (LabelInfo) labels.at(i1);

				Color c = (Color) colorMap.get(li.symbolColor);
				LxGisGroup g = new LxGisGroup(c);
				groupNum = gisLayer.addGroup(g);

				// Font name, style constant and point size come from the FONT, FONTSTYLE and
				// FONTSIZE values that were current when the label line was read.
				Font f = new Font(li.font, li.fontStyle, li.fontSize);

				if( drawingProjection != null ){

					drawingProjection.project(li.x, li.y, pt);
					LabelledPoint p = new LabelledPoint(pt.x, pt.y, li.text);
					p.setFont(f);
					p.setSymbolSize(li.symbolSize);
					p.setSymbolShape(li.shape);
					p.setSymbolColor(c);
					p.setFontColor((Color) colorMap.get(li.fontColor));
					p.setOrientation(li.orientation);
					gisData.addObject(p, layerNum, groupNum);
				}else{
					LabelledPoint p = new LabelledPoint(li.x, li.y, li.text);
					p.setFont(f);
					p.setSymbolSize(li.symbolSize);
					p.setSymbolShape(li.shape);
					p.setSymbolColor(c);
					p.setFontColor((Color) colorMap.get(li.fontColor));
					p.setOrientation(li.orientation);
					gisData.addObject(p, layerNum, groupNum);
				}
			}
		}

		// Cleared only after every object is added, so an exception part way through leaves the
		// layer marked for redraw.
		shouldRedraw = false;
	}

	/**
	 * Returns the internal collection for the requested type; an unrecognized type returns null.
	 */
	public Array getObjects(int type){
		Array retval = null;

		switch(type){
			case LABEL:
				// The stored array itself is returned, so changes by the caller change this
				// overlay's labels.
				retval = labels;
				break;

			case LXGISLAYER:
				// The layer is built on demand; repeated calls with no new read return the same
				// layer object in a new one-element Array.
				if( shouldRedraw ||
					gisLayer == null ) drawLayer();

				retval = new Array();
				retval.add(gisLayer);
				break;

			case POLYLINE:
				retval = polygons;
				break;

			case POINT:
				retval = points;
			     break;

			case TEXT:
				retval = texts;
			     break;

			case IMAGE:
				retval = images;
			     break;
		}

		return retval;
	}

	/**
	 *  Format : <code>
	 *		Line 1:    "PROJECTION: type", where type can be any of 'Lambert', 'UTM' or 'LatLon'.
	 *		Line 2:    "ELLIPSOID: name", where name is an ellipsoid known to EllipsoidFactory.
	 *		From line 3:
	 *				Projection Type:        Parameters:
	 *					Lambert                    "NorthLatitude: lat", "SouthLatitude: lat", "CenterLongitude:  longitude",
	 *                                             "CenterLatitude: lat",
	 *                                             where lat and longitude are in decimal degrees.
	 *					UTM                        "UTMZone: zone"
	 *					LatLon                     "CenterLongitude: longitude"
	 * <code>
	 */
	public void read(String[] filenames) throws Exception{
		// A null array is ignored; an empty array reads nothing and leaves shouldRedraw as it was.
		if( filenames == null ) return;

		BufferedReader reader = null;
		// Reset once per call, not per file, so line numbers in messages for a second file
		// continue from the first.
		lineNum = 0;
		String line;

		try{
			for( int i = 0; i < filenames.length; i++ ){
				// Marked before parsing, so even a file that fails part way forces the next layer
				// request to redraw.
				shouldRedraw = true;
				reader = new BufferedReader(new FileReader(filenames[i]));
				line = readNextLine(reader);

				if( line == null )
					throw new IOException("Unexpected eof of file at line " + lineNum);

				// "PROJECTION: UTM" splits into "PROJECTION" and " UTM"; anything after a second
				// colon is ignored.
				StringTokenizer st = new StringTokenizer(line, ":");
				if( st.countTokens() < 2 )
					throw new Exception("Expected to find 'PROJECTION' at line " + lineNum +
										".\n Found '" + line + "' instead.");

				if( !st.nextToken().trim().equalsIgnoreCase("PROJECTION") )
					throw new Exception
						("Expected to find 'PROJECTION' and a projection name at line " + lineNum +
						 ".\n Found '" + line + "' instead.");

				String proj = st.nextToken().trim();

				if( proj == null )
					throw new Exception
						("Expected to find the projection type at line " + lineNum +
						 ".\n Found '" + line + "' instead.");

				// The header order is fixed: projection line, ellipsoid line, then the
				// projection's parameters in the order read below, each on its own non-comment
				// line.
				Ellipsoid e = readEllipsoid(reader);

				if( proj.equalsIgnoreCase("Lambert") ){
					double nLat = readParameter(reader, "NorthLatitude");
					double sLat = readParameter(reader, "SouthLatitude");
					double cLon = readParameter(reader, "CenterLongitude");
					double cLat = readParameter(reader, "CenterLatitude");

					// EllipsoidFactory must return a JLooxEllipsoid here, otherwise the cast
					// throws ClassCastException.
					projection = new LxGisLambertProjection(((JLooxEllipsoid)e).getJLooxEllipsoid());
					LxGisLambertProjection p = (LxGisLambertProjection) projection;

					// The north and south latitudes go to the two secant intersections, selected
					// by +1 and -1.
					p.setSecantIntersectionLatitude(1, nLat);
					p.setSecantIntersectionLatitude(-1, sLat);
					p.setCentralLongitude(cLon);
					p.setCentralLatitude(cLat);
				}else if( proj.equalsIgnoreCase("LatLon") ){
					double cLon = readParameter(reader, "CenterLongitude");

					projection = new LxGisIdentityProjection(((JLooxEllipsoid)e).getJLooxEllipsoid());
					projection.setCentralLongitude(cLon);
				}else if( proj.equalsIgnoreCase("UTM") ){
					// The zone is read as a double and truncated, so "UTMZone: 17.9" selects zone
					// 17.
					double zone = readParameter(reader, "UTMZone");

					projection = new LxGisUniversalTransverseMercatorProjection
						(((JLooxEllipsoid)e).getJLooxEllipsoid());
					((LxGisUniversalTransverseMercatorProjection) projection).setZone((int) zone);
				}else
					throw new Exception("Projection type '" + proj +
										"' was not recognized at line " + lineNum +
										".\n Use either of Lambert, LatLon or UTM.");

				// Read Polygons and Points; image sections are accepted but ignored
				line = readNextLine(reader);

				// A line that is exactly BEGIN_IMAGES, in any case, is passed over alone, while
				// the polygon and point markers only need to appear somewhere in the line; the
				// loop also stops once the reader reports nothing ready.
				while( reader.ready() && line != null ){
					if( line.indexOf("BEGIN_POLYGONS") > -1 )
						readPolygons(reader);
					else if( line.indexOf("BEGIN_POINTS") > -1 )
						readPoints(reader);
					else if( !line.equalsIgnoreCase("BEGIN_IMAGES") )
						throw new Exception("Unrecognized keyword at line " + lineNum + ".\n" + line);

					line = readNextLine(reader);
				}
			}
		}finally{
			try{ if( reader != null ) reader.close(); }catch(IOException e){}
		}
	}

	/**
	 * Reads the next non-comment line as "ELLIPSOID: name" and asks EllipsoidFactory for the
	 * trimmed name.
	 */
	private Ellipsoid readEllipsoid(BufferedReader reader) throws IOException{
		if( reader == null )
			throw new IllegalArgumentException("Reader cannot be null in readEllipsoid()!");

		String line = readNextLine(reader);

		if( line == null )
			throw new IOException("Unexpected eod of file at line " + lineNum);

		StringTokenizer st = new StringTokenizer(line, ":");
		if( st.countTokens() < 2 )
			throw new IOException("Expected to find 'ELLIPSOID' and an ellipsoid name at line " + lineNum +
								  ".\n Found '" + line + "' instead.");

		// The keyword is compared without trimming, so a space before the colon or at the start of
		// the line fails the check.
		if( !st.nextToken().equalsIgnoreCase("ELLIPSOID") )
			throw new IOException("Expected to find 'ELLIPSOID' at line " + lineNum +
								  ".\n Found '" + line + "' instead.");

		return EllipsoidFactory.getEllipsoid(st.nextToken().trim());
	}

	/**
	 * Parses a POINTS section until a line containing END_POINTS; lines with a colon update the
	 * current style, others add a point or a label with that style.
	 */
	protected void readPoints(BufferedReader reader) throws IOException, Exception{
		String line = readNextLine(reader);
		Point2D.Double pt = new Point2D.Double();
		StringTokenizer st = null;
		int numTokens;

		if( line == null )
			throw new IOException("Unexpected eof of file at line " + lineNum);

		while(true){
			// END_POINTS is matched anywhere in the line, before any other test.
			if( line.indexOf("END_POINTS") != -1 ) return;

			// Lines with a colon are always treated as keywords, so label text containing a colon
			// cannot be given on a coordinate line.
			if( line.indexOf(":") > -1 ){
				st = new StringTokenizer(line, ":");
				if( st.countTokens() < 2 )
					throw new IOException("Expected a keyword:value pair at line " + lineNum +
										  ".\n Found '" + line + "' instead.");

				String keyword = st.nextToken();

				if( keyword == null || keyword.trim().length() == 0 )
					throw new IOException("Expected a keyword:value pair at line " + lineNum +
										  ".\n Found '" + line + "' instead.");

				keyword = keyword.trim().toUpperCase();
				if( keyword.equals("SYMBOLCOLOR") ){
					String colorName = st.nextToken();
					if( colorName == null || colorName.length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					// Kept as written, only trimmed, so drawLayer matches it against the shared
					// groups' exact color names.
					currentColorName = colorName.trim();
				}else if( keyword.equals("SHAPE") ){
					String typeName = st.nextToken();
					if( typeName == null || typeName.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					typeName = typeName.trim().toLowerCase();
					if( typeName.equals("circle") )
						currentShape = LabelledPoint.CIRCLE;
					else if( typeName.equals("square") )
						currentShape = LabelledPoint.SQUARE;
					else if( typeName.equals("triangle") )
						currentShape = LabelledPoint.TRIANGLE;
					else if( typeName.equals("diamond") )
						currentShape = LabelledPoint.DIAMOND;
					else if( typeName.equals("cross") )
						currentShape = LabelledPoint.CROSS;
					else if( typeName.equals("star") )
						currentShape = LabelledPoint.STAR;
					else if( typeName.equals("none") )
						currentShape = LabelledPoint.NONE;
					else
						throw new Exception("Unrecognized symbol type at line " + lineNum +
											".\n" + line);
				}else if( keyword.equals("SYMBOLSIZE") ){
					String size = st.nextToken();
					if( size == null || size.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					currentSymbolSize = Integer.parseInt(size.trim());
				}else if( keyword.equals("FONT") ){
					String fontName = st.nextToken();
					if( fontName == null || fontName.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					currentFontName = fontName.trim();
				}else if( keyword.equals("FONTSTYLE") ){
					String fontStyle = st.nextToken();
					if( fontStyle == null || fontStyle.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					fontStyle = fontStyle.trim().toLowerCase();
					if( fontStyle.equals("plain") )
						currentFontStyle = Font.PLAIN;
					else if( fontStyle.equals("bold") )
						currentFontStyle = Font.BOLD;
					else if( fontStyle.equals("italic") )
						currentFontStyle = Font.ITALIC;
					else if( fontStyle.equals("bolditalic") )
						currentFontStyle = Font.BOLD + Font.ITALIC;
					else
						throw new Exception("Unrecognized font style at line " + lineNum +
											".\n" + line);
				}else if( keyword.equals("FONTSIZE") ){
					String fontSize = st.nextToken();
					if( fontSize == null || fontSize.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					currentFontSize = Integer.parseInt(fontSize.trim());
				}else if( keyword.equals("FONTCOLOR") ){
					String fontColor = st.nextToken();
					if( fontColor == null || fontColor.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					// Lowercased, so drawLayer looks up "darkgray" rather than the "darkGray" key.
					currentFontColorName= fontColor.trim().toLowerCase();
				}else if( keyword.equals("ORIENTATION") ){
					String orientation = st.nextToken();
					if( orientation == null || orientation.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					orientation = orientation.trim().toLowerCase();
					// Directions map clockwise from north 0 to northwest 7, with center as 8; the
					// default of 2 is therefore east.
					if( orientation.equals("north")) currentOrientation = 0;
					else if( orientation.equals("northeast") )
						currentOrientation = 1;
					else if( orientation.equals("east") )
						currentOrientation = 2;
					else if( orientation.equals("southeast") )
						currentOrientation = 3;
					else if( orientation.equals("south") )
						currentOrientation = 4;
					else if( orientation.equals("southwest") )
						currentOrientation = 5;
					else if( orientation.equals("west") )
						currentOrientation = 6;
					else if( orientation.equals("northwest") )
						currentOrientation = 7;
					else if( orientation.equals("center") )
						currentOrientation = 8;
					else
						throw new Exception("Unrecognized orientation at line " + lineNum +
											".\n" + line);
				}else throw new Exception("Unrecognized keyword at line " + lineNum +
										  ".\n" + line);
			}else{
				// Two comma-separated tokens make a point and three make a label as "text,x,y";
				// any other count, including text with its own comma, throws.
				st = new StringTokenizer(line, ",");
				numTokens = st.countTokens();

				if( numTokens == 2 ){
					double x, y;
					try{
						x = Double.parseDouble(st.nextToken());
						y = Double.parseDouble(st.nextToken());
					}catch(NumberFormatException nfe){
						throw new Exception
							("Expected to find two floating point numbers at line " + lineNum +
							 ".\n Found '" + line + "' instead.");
					}
					// File values are taken as degrees, turned to radians and inverse-projected,
					// unless the projection is LatLon, where the radians are stored directly;
					// projection must already be set by read, since a null one fails the
					// instanceof test and the call throws.
					if( !(projection instanceof LxGisIdentityProjection) ){
						projection.inverseProject(
							Math.toRadians(x), Math.toRadians(y), pt);
						points.add(new PointInfo(currentShape,
												 currentSymbolSize,
												 currentColorName,
												 pt.x,
												 pt.y));
					}else{
						points.add(new PointInfo(currentShape, currentSymbolSize,
												 currentColorName, Math.toRadians(x), Math.toRadians(y)));
					}
				}else if( numTokens == 3 ){
					double x, y;
					String text = st.nextToken();
					// Unlike point lines, a bad number here propagates as NumberFormatException
					// rather than the formatted message.
					x = Double.parseDouble(st.nextToken());
					y = Double.parseDouble(st.nextToken());

					if( !(projection instanceof LxGisIdentityProjection) ){
						projection.inverseProject(
							Math.toRadians(x), Math.toRadians(y), pt);

						labels.add(new LabelInfo(text, currentColorName, currentShape, currentSymbolSize,
												 currentFontName, currentFontStyle, currentFontSize,
												 currentFontColorName, currentOrientation,
												 pt.x, pt.y));
					}else{
						labels.add(new LabelInfo(text, currentColorName, currentShape, currentSymbolSize,
												 currentFontName, currentFontStyle, currentFontSize,
												 currentFontColorName, currentOrientation,
												 Math.toRadians(x), Math.toRadians(y)));
					}
				}else{
					throw new Exception("Expected to find either text and two floating point numbers" +
										"\n or two floating point numbers at line " + lineNum +
										".\n Found '" + line + "' instead.");
				}
			}
			// Reaching end of file before END_POINTS is an error.
			line = readNextLine(reader);

			if( line == null )
				throw new IOException("Unexpected eof of file at line " + lineNum);
		}
	}

	/**
	 * Returns the next line that is neither blank nor, after trimming, starts with "#"; at end of
	 * file returns null. Example: "# note", "", "UTMZone: 17" adds 3 to lineNum and returns the
	 * third line.
	 */
	protected String readNextLine(BufferedReader reader) throws IOException{
		String line = reader.readLine();
		// Counted even when readLine returns null, so the end-of-file read also adds one.
		lineNum++;

		if( line != null ){
			do{
				if( line.trim().length() != 0 && !line.trim().startsWith("#") )
					return line;

				line = reader.readLine();
				lineNum++;
			}while( line != null );
		}

		return line;
	}

	/**
	 * Reads "param: value" from the next non-comment line, matching param ignoring case and
	 * surrounding spaces; for example "CenterLongitude: -100.5" returns -100.5, and a value that
	 * is not numeric throws NumberFormatException.
	 */
	private double readParameter(BufferedReader reader, String param) throws IOException{
		String line = readNextLine(reader);

		if( line == null )
			throw new IOException("Unexpected eof of file at line " + lineNum);

		StringTokenizer st = new StringTokenizer(line, ":");
		if( st.countTokens() < 2 )
			throw new IOException("Expected '" + param + "' and a value at line " + lineNum +
								  ".\nFound '" + line + "' instead.");
		if( !st.nextToken().trim().equalsIgnoreCase(param) )
			throw new IOException("Expected '" + param + "' at line " + lineNum +
								  ".\nFound '" + line + "' instead.");

		// Only the second colon-separated token is used, so extra colons after the value are
		// ignored.
		String val = st.nextToken();

		if( val == null )
			throw new IOException("Expected a value for '" + param + "' at line " + lineNum +
								  ".\nFound '" + line + "' instead.");

		return Double.parseDouble(val.trim());
	}

	/**
	 * Parses a POLYGONS section up to END_POLYGONS; style keywords update the current* fields and
	 * each NUMPOINTS block adds one polygon with the style current at that moment.
	 */
	protected void readPolygons(BufferedReader reader) throws IOException, Exception{
		String line = readNextLine(reader);
		Point2D.Double pt = new Point2D.Double();
		StringTokenizer st = null;
		double xpts[] = null;
		double ypts[] = null;

		if( line == null )
			throw new IOException("Unexpected eof of file at line " + lineNum);

		while(true){
			if( line.indexOf("END_POLYGONS") != -1 ) return;

			// A line without a colon that is outside a NUMPOINTS block is skipped without error.
			if( line.indexOf(":") > -1 ){
				st = new StringTokenizer(line, ":");
				if( st.countTokens() < 2 )
					throw new IOException("Expected a keyword:value pair at line " + lineNum +
										  ".\n Found '" + line + "' instead.");

				String keyword = st.nextToken();

				if( keyword == null || keyword.trim().length() == 0 )
					throw new IOException("Expected a keyword:value pair at line " + lineNum +
										  ".\n Found '" + line + "' instead.");

				keyword = keyword.trim().toUpperCase();

				// The count is followed by exactly that many "x,y" lines; comment and blank lines
				// between them are skipped and do not count.
				if( keyword.equals("NUMPOINTS") ){
					String npStr = st.nextToken();
					int numPoints = 0;

					if( npStr == null )
						throw new Exception
							("Expected to find a number of points at line " + lineNum +
							 ",\nFound " + line + ".");

					// A count of 0 adds a polygon with no vertices, and a negative count throws
					// NegativeArraySizeException.
					numPoints = Integer.parseInt(npStr.trim());
					xpts = new double[numPoints]; ypts = new double[numPoints];
					int i = 0;

					while( i < numPoints ){
						line = readNextLine(reader);

						if( line == null )
							throw new Exception
								("Expected to find " + numPoints + " points for a polygons at line " +
								 lineNum + ",\nbut only found " + i + ".");

						// Tokens after the second on a vertex line are ignored; a line with one
						// value throws, which is how a count larger than the vertex lines shows
						// up.
						st = new StringTokenizer(line, ",");
						if( !st.hasMoreTokens() )
							throw new Exception
								("Expected to find two floating point numbers at line " + lineNum +
								 ".\n Found '" + line + "' instead.");

						try{
							xpts[i] = Double.parseDouble(st.nextToken());
						}catch(NumberFormatException nfe){
							throw new Exception
								("Expected to find two floating point numbers at line " + lineNum +
								 ".\n Found '" + line + "' instead.\n" +
								 "Please verify that you have specified the correct number of points."
								 );
						}

						if( !st.hasMoreTokens() )
							throw new Exception
								("Expected to find two floating point numbers at line " + lineNum +
								 ".\n Found '" + line + "' instead.");

						try{
						    ypts[i] = Double.parseDouble(st.nextToken());
							i++;}
						catch(NumberFormatException nfe){
							throw new Exception
								("Expected to find two floating point numbers at line " + lineNum +
								 ".\n Found '" + line + "' instead.\n" +
								 "Please verify that you have specified the correct number of points."
								 );
						}
					}

					// Vertices are converted from degrees to radians and inverse-projected into
					// new arrays, last to first; the result is the same in any order because each
					// vertex is independent.
					if( !(projection instanceof LxGisIdentityProjection) ){
						double projx[] = new double[xpts.length];
						double projy[] = new double[ypts.length];
						for( int i1 = xpts.length - 1; i1 >= 0; i1-- ){
							projection.inverseProject(
								Math.toRadians(xpts[i1]), Math.toRadians(ypts[i1]), pt);

							projx[i1] = pt.x; projy[i1] = pt.y;
						}

						polygons.add(new PolygonInfo(currentPolygonType, currentLineThickness,
													 currentLineStyle, currentFillColorName,
													 currentLineColorName, projx, projy));
					}else{
						// For LatLon the arrays are converted in place; they are allocated per
						// NUMPOINTS line, so no two polygons share them.
						for( int i1 = xpts.length - 1; i1 >= 0; i1-- ){
							xpts[i1] = Math.toRadians(xpts[i1]);
							ypts[i1] = Math.toRadians(ypts[i1]);
						}

						polygons.add(new PolygonInfo(currentPolygonType, currentLineThickness,
													 currentLineStyle, currentFillColorName,
													 currentLineColorName, xpts, ypts));
					}
				}else if( keyword.equals("TYPE") ){
					String typeName = st.nextToken();
					if( typeName == null || typeName.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					typeName = typeName.trim().toLowerCase();
					// The codes stored here are the type argument later given to
					// LxGisPolyline.Double.
					if( typeName.equals("filled") )
						currentPolygonType = 0;
					else if( typeName.equals("outline") )
						currentPolygonType = 1;
					else if( typeName.equals("line") )
						currentPolygonType = 2;
					else
						throw new Exception("Unrecognized polygon type at line " + lineNum +
											".\n" + line);
				}else if( keyword.equals("FILLCOLOR") ){
					String fillColorName = st.nextToken();
					if( fillColorName == null || fillColorName.length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					// Stored in colorMap's own case so drawLayer's lookup finds it; an unknown
					// name is kept lowercased and finds no color.
					currentFillColorName = canonicalColorName(fillColorName.trim());
				}else if( keyword.equals("LINECOLOR") ){
					String lineColorName = st.nextToken();
					if( lineColorName == null || lineColorName.length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					currentLineColorName = canonicalColorName(lineColorName.trim());
				}else if( keyword.equals("LINESTYLE") ){
					String style = st.nextToken();
					if( style == null || style.length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					style = style.trim().toLowerCase();
					// Style codes are assigned out of order: solid 1, dashed 2, double dashed 3,
					// dash dot 4, long dashed 5, dash double dot 6.
					if( style.equals("solid") )
						currentLineStyle = 1;
					else if( style.equals("dashed") )
						currentLineStyle = 2;
					else if( style.equals("long dashed" ) )
						currentLineStyle = 5;
					else if( style.equals("double dashed") )
						currentLineStyle = 3;
					else if( style.equals("dash dot") )
						currentLineStyle = 4;
					else if( style.equals("dash double dot") )
						currentLineStyle = 6;
					else throw new Exception("Unrecognized line style at line " + lineNum +
											 ".\n" + line);
				}else if( keyword.equals("LINETHICKNESS") ){
					String thick = st.nextToken();
					if( thick == null || thick.trim().length() == 0 )
						throw new IOException("Expected a keyword:value pair at line " + lineNum +
											  ".\n Found '" + line + "' instead.");
					currentLineThickness = Integer.parseInt(thick.trim());
				}else
					throw new Exception("Unrecognized keyword at line " + lineNum +
										".\n" + line);
			}

			line = readNextLine(reader);

			if( line == null )
				throw new IOException("Unexpected eof of file at line " + lineNum);
		}
	}

	protected LxGisData gisData = null;
	protected LxGisProjection drawingProjection = null;

	/**
	 * Required before getObjects(LXGISLAYER), because drawLayer throws when no model is set.
	 */
	public void setLxGisData(LxGisData data){
		if( data == null )
			throw new IllegalArgumentException("LxGisData cannot be null in setLxGisData()!");
		this.gisData = data;
	}

	/**
	 * Null is allowed and makes drawLayer use stored coordinates directly; setting it does not
	 * mark the layer for redraw, so it takes effect after the next read or on the first build.
	 */
	public void setLxGisProjection(LxGisProjection p){
		this.drawingProjection = p;
	}

	public void write(String filename){
	}

	protected Color currentColor = Color.black;
	protected int currentFontStyle = Font.PLAIN;
	/**
	 * The current* defaults apply to every point, label and polygon read before any matching
	 * keyword, and the values persist across sections and files, since read never resets them.
	 */
	protected int currentFontSize = 12;
	protected String currentFontName = "Arial";
	protected int currentLineThickness = 1;
	protected short currentShape = 0;
	protected int currentSymbolSize = 5;
	/**
	 * 2 is east in the orientation table used by readPoints.
	 */
	protected short currentOrientation = 2;
	/**
	 * 1 is outline in the polygon type table, so polygons default to outlines.
	 */
	protected short currentPolygonType = 1;
	protected String currentFillColorName = "black";
	protected String currentLineColorName = "black";
	protected String currentFontColorName = "black";
	/**
	 * 1 is solid in the line style table.
	 */
	protected int currentLineStyle = 1;
	protected String currentColorName = "black";
}
