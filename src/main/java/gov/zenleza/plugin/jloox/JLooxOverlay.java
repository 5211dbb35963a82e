/*
 * Loads overlay text files and draws their shapes into a layer named "Overlay" of an LxGisData.
 * Each file's header names a map projection, an ellipsoid and projection parameters, and its
 * polygon and point blocks become PolygonInfo, PointInfo and LabelInfo records. read parses each
 * file through readNextLine, readEllipsoid, readParameter, readPolygons and readPoints. These
 * share the lineNum counter used in error messages and the current* style fields, so a style
 * keyword affects every later shape until another keyword replaces it. drawLayer needs
 * setLxGisData first and rebuilds the layer from the stored records, projecting them with the
 * drawing projection when one was set. getObjects returns the record lists or, for LXGISLAYER, the
 * layer, which it redraws only after a read or before the first draw.
 */
package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisData;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisIdentityProjection;
import com.loox.gis.LxGisLambertProjection;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisUniversalTransverseMercatorProjection;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.Ellipsoid;
import gov.zenleza.mims.cse.parameter.grid.mapprojection.EllipsoidFactory;
import gov.zenleza.trim.gis.LabelledPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/** 
 * An overlay that is read from overlay files and drawn as JLoox GIS objects.
 */
public class JLooxOverlay extends Overlay 
{
	// class members
	protected ArrayList labels = new ArrayList();
	/**
	 * Extra object-type code for getObjects that returns the labels list, whose entries come from
	 * three-token point lines carrying text.
	 */
	public static final int LABEL 			= -493;
	/**
	 * Name given to the layer drawLayer creates; drawLayer finds an earlier copy through this
	 * "name" property and replaces it.
	 */
	public static final String OVERLAY_LAYER = "Overlay";
	
	// members used for reading
	int lineNum = 0;
	/**
	 * Set from each file's PROJECTION header and used by readPoints and readPolygons; an
	 * LxGisIdentityProjection means coordinates are only converted to radians and not
	 * inverse-projected.
	 */
	protected LxGisProjection projection = null; // projection used for projecting upon reading -- there is one per open file

	// variables for keeping track of the current state while reading and drawing members
	public static final int LXGISLAYER		= -425;
	/**
	 * Layer built by the last drawLayer call; null until the first draw.
	 */
	protected LxGisLayer gisLayer = null;
	/**
	 * True when records may have changed since the last draw: read sets it for each file,
	 * drawLayer clears it, and getObjects(LXGISLAYER) redraws only while it is true or no layer
	 * exists.
	 */
	protected boolean shouldRedraw = true;
	/**
	 * Target data set; the constructor taking data or setLxGisData must set it before drawLayer
	 * runs.
	 */
	protected LxGisData gisData = null;
	/**
	 * Projection applied to every stored coordinate at draw time; when it is null, drawLayer uses
	 * the stored values unchanged.
	 */
	protected LxGisProjection drawingProjection = null;

	/**
	 * Parser style state: each keyword line in a POINTS or POLYGONS block overwrites one of these
	 * fields, and every later point, label or polygon copies the values then in effect, even
	 * across blocks and files, since read does not reset them.
	 */
	protected String currentColorName = "black";
	protected Color currentColor = Color.black;
	protected int currentFontStyle = 0;
	protected int currentFontSize = 12;
	protected String currentFontName = "Arial";
	protected int currentLineThickness = 1;
	protected short currentShape = 0;
	protected int currentSymbolSize = 5;
	/**
	 * 2 is the code the ORIENTATION keyword assigns to east, so labels default to east.
	 */
	protected short currentOrientation = 2;
	/**
	 * 1 is the TYPE code for outline; filled is 0 and line is 2.
	 */
	protected short currentPolygonType = 1;
	protected String currentFillColorName = "black";
	protected String currentLineColorName = "black";
	protected String currentFontColorName = "black";
	/**
	 * 1 is the LINESTYLE code for solid.
	 */
	protected int currentLineStyle = 1;
	
	/**
	 * Maps thirteen color names, stored in lower or camel case, to AWT colors; drawLayer resolves
	 * parsed color names here, and get returns null for a name that is not a key.
	 */
	protected static HashMap colorMap = null;
	// a hashmap of Color's mapped to LxGisGroups which use those colors as
	// their base so we only have to create them once and not in the drawing method
	// calls
	protected static HashMap groupMap = null;

	static {
		// Filled once when the class loads, so every instance shares the same maps and the same
		// group objects.
		colorMap = new HashMap();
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

		// Each group carries a "color" property equal to its colorMap key; drawLayer looks up a
		// point's group through this property, so a point read after SYMBOLCOLOR:red goes into
		// redGroup.
		groupMap = new HashMap();
		LxGisGroup blackGroup = new LxGisGroup(Color.black);
		blackGroup.setProperty("color", "black");
		groupMap.put(Color.black,  blackGroup);
		LxGisGroup blueGroup = new LxGisGroup(Color.blue);
		blueGroup.setProperty("color", "blue");
		groupMap.put(Color.blue, blueGroup);
		LxGisGroup cyanGroup = new LxGisGroup(Color.cyan);
		cyanGroup.setProperty("color", "cyan");
		groupMap.put(Color.cyan, cyanGroup);
		LxGisGroup darkGrayGroup = new LxGisGroup(Color.darkGray);
		darkGrayGroup.setProperty("color", "darkGray");
		groupMap.put(Color.darkGray, darkGrayGroup);
		LxGisGroup grayGroup = new LxGisGroup(Color.gray);
		grayGroup.setProperty("color", "gray");
		groupMap.put(Color.gray, grayGroup);
		LxGisGroup greenGroup = new LxGisGroup(Color.green);
		greenGroup.setProperty("color", "green");
		groupMap.put(Color.green, greenGroup);
		LxGisGroup lightGrayGroup = new LxGisGroup(Color.lightGray);
		lightGrayGroup.setProperty("color", "lightGray");
		groupMap.put(Color.lightGray, lightGrayGroup);
		LxGisGroup magentaGroup = new LxGisGroup(Color.magenta);
		magentaGroup.setProperty("color", "magenta");
		groupMap.put(Color.magenta, magentaGroup);
		LxGisGroup orangeGroup = new LxGisGroup(Color.orange);
		orangeGroup.setProperty("color", "orange");
		groupMap.put(Color.orange, orangeGroup);
		LxGisGroup pinkGroup = new LxGisGroup(Color.pink);
		pinkGroup.setProperty("color", "pink");
		groupMap.put(Color.pink, pinkGroup);
		LxGisGroup redGroup = new LxGisGroup(Color.red);
		redGroup.setProperty("color", "red");
		groupMap.put(Color.red, redGroup);
		LxGisGroup whiteGroup = new LxGisGroup(Color.white);
		whiteGroup.setProperty("color", "white");
		groupMap.put(Color.white, whiteGroup);
		LxGisGroup yellowGroup = new LxGisGroup(Color.yellow);
		yellowGroup.setProperty("color", "yellow");
		groupMap.put(Color.yellow, yellowGroup);
	}
	
	/**
	 * creates an empty JLooxOverlay object
	 */
	public JLooxOverlay()
	{
		super();	
	}

	/**
	 * Binds the overlay to data at once so drawLayer can run without a later setLxGisData call;
	 * null data throws IllegalArgumentException.
	 */
	public JLooxOverlay(LxGisData data) {
		super();
		this.setLxGisData(data);
	}

	
	/**
	 * Given a color name as a String, returns a decoded Color object
	 * @param name name of the color to decode
	 * @return Color object that corresponds to name
	 */
	protected Color decodeColorName(String name) {
		// Lowercases before the lookup, so "RED" gives Color.red, and any name not found falls
		// back to black instead of returning null.
		Color c = null;
		name = name.toLowerCase();
		c = (Color)colorMap.get(name);
		if(c==null)
			c = Color.black;
		return c;
	}

	/**
	 * Returns the colorMap key that matches name ignoring case, or the lowercased name if none does.
	 */
	private String canonicalColorName(String name) {
		// Scans the thirteen keys so mixed-case input keeps colorMap's spelling: "DARKGRAY"
		// returns "darkGray", while an unknown "Purple" returns "purple".
		Iterator keys = colorMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			if(key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return name.toLowerCase();
	}
	
	/**
	 * Draws this overlay in a manner that conforms to LxGis specifications.
	 */
	public void drawLayer() {
		// drawLayer needs a target; the message names setLxGisData as the call that must come
		// first.
		if(this.gisData==null) {
			throw new IllegalArgumentException("LxGisData cannot be null in drawLayer()!\nCall setLxGisData() first.");
		}
		// One reusable point receives every projected coordinate, so each result is read out
		// before the next project call overwrites it.
		Point2D.Double p = new Point2D.Double();
		// Replaces a layer named "Overlay" that the data already has with a new one, so what it
		// drew before is not drawn twice; otherwise creates it. The layer is then raised.
		int gisLayerNum = this.gisData.getLayerByProperty("name", JLooxOverlay.OVERLAY_LAYER);
		// A negative index means no layer has the name "Overlay" yet.
		if(gisLayerNum < 0) {
			this.gisLayer = new LxGisLayer(JLooxOverlay.OVERLAY_LAYER, 1);
			gisLayerNum = this.gisData.addLayer(this.gisLayer);
		} else {
			this.gisData.removeLayer(gisLayerNum);
			this.gisLayer = new LxGisLayer(JLooxOverlay.OVERLAY_LAYER, 1);
			gisLayerNum = this.gisData.addLayer(this.gisLayer);
		}
		this.gisData.raiseLayer(gisLayerNum);
		// Raising an existing layer moves it, so its index is looked up again for addObject.
		gisLayerNum = this.gisData.getLayerIndex(this.gisLayer);
		// The thirteen shared color groups are added to every new layer so points can be placed by
		// color name; the same static group objects go into each layer this class draws.
		Iterator colors = groupMap.values().iterator();
		while(colors.hasNext()) {
			this.gisLayer.addGroup((LxGisGroup)colors.next());
		}
		
		int size = 0;
		LxGisPolyline.Double poly = null;
		// Each polygon gets a group of its own, so its fill color, outline color, line style and
		// thickness do not affect other polygons.
		if((polygons==null?0:polygons.size())>0) {
			size = polygons.size();
			for(int i = 0; i < size; i++) {
				PolygonInfo polyInfo = (PolygonInfo)polygons.get(i);
				Color groupColor = Color.black;
				// filled polygons use the fill color, all others the line color
				Color fillColor = polyInfo.type==0?(Color)colorMap.get(polyInfo.fillColor):(Color)colorMap.get(polyInfo.lineColor);
				LxGisGroup gisGroup = new LxGisGroup(fillColor);
				int groupNumber = this.gisLayer.addGroup(gisGroup);
				// The outline always uses the line color, so a filled polygon (type 0) shows its
				// fill and a separate outline, while outline and line types use the line color for
				// both.
				gisGroup.setOutlineColor((Color)colorMap.get(polyInfo.lineColor));
				gisGroup.setLineStyle(polyInfo.linestyle);
				gisGroup.setLineThickness(polyInfo.linethickness);
				// With a drawing projection, coordinates are copied into new arrays, so the stored
				// PolygonInfo keeps its unprojected values and can be drawn again with another
				// projection.
				if(this.drawingProjection!=null) {
					double[] xs = polyInfo.xpoints;
					double[] ys = polyInfo.ypoints;
					double[] projectedXs = new double[xs.length];
					double[] projectedYs = new double[ys.length];
					for(int j = 0; j < xs.length; j++) {
						// reproject to be in the correct coord system
						this.drawingProjection.project(xs[j], ys[j], p);
						// add projected points for the polygon 
						projectedXs[j] = p.getX();
						projectedYs[j] = p.getY();
					}
					// polyInfo.type passes the TYPE code (0 filled, 1 outline, 2 line) straight to
					// the polyline.
					poly = new LxGisPolyline.Double(projectedXs, projectedYs, polyInfo.type);
					this.gisData.addObject(poly, gisLayerNum, groupNumber);
				}
				else {
					// just add the object as is -- already projected
					poly = new LxGisPolyline.Double(polyInfo.xpoints, polyInfo.ypoints, polyInfo.type);
					this.gisData.addObject(poly, gisLayerNum, groupNumber);
				}
			}
		}

		LabelledPoint labelledPoint = null;
		if((points==null?0:points.size())>0) {
			LxGisGroup pointGroup = new LxGisGroup(Color.black);
			this.gisLayer.addGroup(pointGroup);
			int p_size = points.size();
			// Points and labels are added in the reverse of the order they were read.
			for(int i = p_size-1; i >= 0; i--) {
				PointInfo currentPoint = (PointInfo)points.get(i);
				// The point goes into the shared color group whose "color" property equals the
				// color name recorded from SYMBOLCOLOR.
				int currentColorGroup = this.gisLayer.getGroupByProperty("color", currentPoint.color);
				if(this.drawingProjection!=null) {
					this.drawingProjection.project(currentPoint.x, currentPoint.y, p);
					labelledPoint = new LabelledPoint(p.getX(), p.getY(), "");
					labelledPoint.setSymbolShape(currentPoint.type);
					labelledPoint.setSymbolSize(currentPoint.size);
					this.gisData.addObject(labelledPoint, gisLayerNum, currentColorGroup);
				}
				else {
					labelledPoint = new LabelledPoint(currentPoint.x, currentPoint.y, "");
					labelledPoint.setSymbolShape(currentPoint.type);
					labelledPoint.setSymbolSize(currentPoint.size);
					this.gisData.addObject(labelledPoint, gisLayerNum, currentColorGroup);
				}
			}
		}
		
		LxGisGroup group = null;
		if((labels==null?0:labels.size())>0) {
			int size_ = labels.size();
			for(int i = size_-1; i >= 0; i--) {
				LabelInfo currentLabel = (LabelInfo)labels.get(i);
				Color c = (Color)colorMap.get(currentLabel.symbolColor);
				group = new LxGisGroup(c);
				int groupNum = this.gisLayer.addGroup(group);
				// Font built from the FONT, FONTSTYLE and FONTSIZE values in effect when the label
				// was read, by default Arial, plain, 12.
				Font f = new Font(currentLabel.font, currentLabel.fontStyle, currentLabel.fontSize);
				if(this.drawingProjection!=null) {
					this.drawingProjection.project(currentLabel.x, currentLabel.y, p);
					labelledPoint = new LabelledPoint(p.getX(), p.getY(), currentLabel.text);
					labelledPoint.setFont(f);
					labelledPoint.setSymbolSize(currentLabel.symbolSize);
					labelledPoint.setSymbolShape(currentLabel.shape);
					labelledPoint.setSymbolColor(c);
					labelledPoint.setFontColor((Color)colorMap.get(currentLabel.fontColor));
					// Orientation is the 0 to 8 code set by the ORIENTATION keyword.
					labelledPoint.setOrientation(currentLabel.orientation);
					this.gisData.addObject(labelledPoint, gisLayerNum, groupNum);
				}
				else {
					labelledPoint = new LabelledPoint(currentLabel.x, currentLabel.y, currentLabel.text);
					labelledPoint.setFont(f);
					labelledPoint.setSymbolSize(currentLabel.symbolSize);
					labelledPoint.setSymbolShape(currentLabel.shape);
					labelledPoint.setFontColor(c);
					labelledPoint.setOrientation(currentLabel.orientation);
					this.gisData.addObject(labelledPoint, gisLayerNum, groupNum);
				}
			}
		}
		this.shouldRedraw = false; // done drawing -- no more need to draw after this call
	}

	/**
	 * Returns the record list field itself, not a copy, so callers see records added by later
	 * reads; an unrecognised code returns null.
	 */
	public ArrayList getObjects(int objectType) {
		ArrayList results = null;
		switch(objectType) {
		case POLYLINE:
			results = this.polygons;
			break;
		case POINT:
			results = this.points;
			break;
		case TEXT:
			results = this.texts;
			break;
		case IMAGE:
			results = this.images;
			break;
		case JLooxOverlay.LABEL:
			results = this.labels;
			break;
		case JLooxOverlay.LXGISLAYER:
			// Draws lazily: the layer is rebuilt only after read has set shouldRedraw or before
			// the first draw, so setLxGisProjection or setLxGisData alone does not bring a redraw.
			if(this.shouldRedraw || this.gisLayer==null) {
				this.drawLayer();
			}
			// else just return gisLayer object
			results = new ArrayList(); // create array of one 
			results.add(this.gisLayer);
			break;
		}
		return results;
	}

	/**
	 * Reads one or more overlay files into coordinates used for drawing.
	 * 
	 * @param files array of files to load
	 * 
	 * @throws Exception if a file cannot be read or is invalid
	 */
	public void read(String[] files) throws Exception {
		// A null array loads nothing; records from earlier calls are never cleared, so each call
		// appends to them.
		if(files==null) {
			return;
		}
		BufferedReader br = null;
		// lineNum counts physical lines read through readNextLine and appears in every error
		// message; it is reset only here, once per call.
		lineNum = 0;

		Point2D p = new Point2D.Double();
		try {
			Ellipsoid ellipsoid = null;
			for(int which = 0; which < files.length; which++) {	
				// Every file read marks the layer stale so the next getObjects(LXGISLAYER) redraws
				// it.
				shouldRedraw = true;
				// open file
				String fileName = files[which];
				// Files are read in array order; the first exception stops the loop, and records
				// from files and blocks already parsed stay in the lists.
				br = new BufferedReader(new FileReader(fileName));

				// read projection encoded in first line
				String projection, line = readNextLine(br);
				if(line==null) {
					throw new IOException("Unexpected eof of file at line " + lineNum);
				}
				// The header line has the form PROJECTION:name, e.g. "PROJECTION: UTM"; the
				// keyword and the name are trimmed, and the keyword is compared ignoring case.
				StringTokenizer st = new StringTokenizer(line, ":");
				if(st.countTokens()<2) {
					throw new Exception("Expected to find 'PROJECTION' at line " + lineNum + ".\n Found '" + line + "' instead.");
				}
				if(!st.nextToken().trim().equalsIgnoreCase("PROJECTION")) {
					throw new Exception("Expected to find 'PROJECTION' and a projection name at line " + lineNum + ".\n Found '" + line + "' instead.");
				}
				projection = st.nextToken().trim();
				if(projection==null) {
					throw new Exception("Expected to find the projection type at line " + lineNum + ".\n Found '" + line + "' instead.");
				}

				// read ellipsoid and parameters: must occur for all projections
				ellipsoid = readEllipsoid(br);
				double centralLongitude;
				// Parameter lines must come in the fixed order read here, because readParameter
				// fails on any other keyword; Lambert needs NorthLatitude, SouthLatitude,
				// CenterLongitude and CenterLatitude.
				if(projection.equalsIgnoreCase("Lambert")) {
					double northLat = readParameter(br, "NorthLatitude");
					double southLat = readParameter(br, "SouthLatitude");
					centralLongitude = readParameter(br, "CenterLongitude");
					double centralLatitude = readParameter(br, "CenterLatitude");
					// The factory result is cast to JLooxEllipsoid for all three projections, so
					// an ellipsoid of another type raises ClassCastException.
					this.projection = new LxGisLambertProjection(((JLooxEllipsoid)ellipsoid).getJLooxEllipsoid());
					LxGisLambertProjection proj = (LxGisLambertProjection)this.projection;
					// Argument 1 receives the NorthLatitude value and -1 the SouthLatitude value.
					proj.setSecantIntersectionLatitude(1, northLat);
					proj.setSecantIntersectionLatitude(-1, southLat);
					proj.setCentralLongitude(centralLongitude);
					proj.setCentralLatitude(centralLatitude);
				}
				else if(projection.equalsIgnoreCase("LatLon")) {
					centralLongitude = readParameter(br, "CenterLongitude");
					this.projection = new LxGisIdentityProjection(((JLooxEllipsoid)ellipsoid).getJLooxEllipsoid());
					this.projection.setCentralLongitude(centralLongitude);
				}
				else if(projection.equalsIgnoreCase("UTM")) {
					// UTMZone is read as a double and truncated by the int cast, so 18.9 gives
					// zone 18.
					double zone = readParameter(br, "UTMZone");
					this.projection = new LxGisUniversalTransverseMercatorProjection(((JLooxEllipsoid)ellipsoid).getJLooxEllipsoid());
					LxGisUniversalTransverseMercatorProjection proj = (LxGisUniversalTransverseMercatorProjection)this.projection;
					proj.setZone((int)zone);			
				}
				else {
					throw new Exception("Projection type '" + projection + "' was not recognized at line " + lineNum + ".\n Use either of Lambert, LatLon or UTM.");
				}
				// Each remaining line must open a block: BEGIN_POLYGONS and BEGIN_POINTS match
				// anywhere in the line, BEGIN_IMAGES only as the whole line ignoring case. Each
				// block reader consumes lines through its END_ line, so the next line read here is
				// the next block header.
				line = readNextLine(br);
				while(br.ready() && line!=null) {
					if(line.indexOf("BEGIN_POLYGONS")>-1) {
						this.readPolygons(br);
					} else if(line.indexOf("BEGIN_POINTS")>-1) {
						this.readPoints(br);
					} else if(line.equalsIgnoreCase("BEGIN_IMAGES")) {
						// images are not read
					} else {
						throw new Exception("Unrecognized keyword at line " + lineNum + ".\n" + line);
					}
					line = readNextLine(br);
				}
			} // for each file...
		} finally {	// ensure that the files are closed off
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				// do nothing 
			}
		}
	}

	/**
	 * Reads the ELLIPSOID:name line and lets EllipsoidFactory build the ellipsoid from the trimmed
	 * name; a missing line or a line without a colon throws IOException.
	 */
	private Ellipsoid readEllipsoid(BufferedReader reader) throws IOException {
		if(reader==null) {
			throw new IllegalArgumentException("Reader cannot be null in readEllipsoid()!");
		}
		String ellipsoid = null;
		String line = readNextLine(reader);
		if(line==null) {
			throw new IOException("Unexpected eod of file at line " + lineNum);
		}
		StringTokenizer st = new StringTokenizer(line, ":");
		if(st.countTokens()<2) {
			throw new IOException("Expected to find 'ELLIPSOID' and an ellipsoid name at line " + lineNum + ".\n Found '" + line + "' instead.");
		}
		if(!st.nextToken().equalsIgnoreCase("ELLIPSOID")) {
			throw new IOException("Expected to find 'ELLIPSOID' at line " + lineNum + ".\n Found '" + line + "' instead.");
		}
		ellipsoid = st.nextToken().trim();
		return EllipsoidFactory.getEllipsoid(ellipsoid);
	}
	
	/**
	 * Reads a set of points including the description of how they are to 
	 * be drawn and the color they should be plotted with.
	 * 
	 * @param bw the buffered reader being used to read the file
	 * @throws Exception if an invalid file is encountered
	 * @throws IOException if an error occurs while reading the file
	 */
	protected void readPoints(BufferedReader bw) throws IOException, Exception {
		// Each line up to END_POINTS is either a keyword:value line, which changes the style
		// state, or a comma-separated coordinate line, which is recorded with the style in effect;
		// a colon anywhere in the line decides which.
		String line = readNextLine(bw);
		Point2D.Double p = new Point2D.Double();
		BufferedReader br = null;
		if(line == null) {
			throw new IOException("Unexpected eof of file at line " + lineNum);
		} else {
			do {
				// Matched anywhere in the line; the loop ends only through this break, so reaching
				// end of file first falls through to the eof check after the loop.
				if (line.indexOf("END_POINTS") != -1) {
					break;
				} 
				
				// otherwise, process point attributes...
				if(line.indexOf(":")>-1) {
					// read and set point attributes
					// get keyword
					StringTokenizer st = new StringTokenizer(line, ":");
					if(st.countTokens() < 2) {
						throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
					}
					String keyword = st.nextToken();
					if(keyword==null || keyword.trim().length()==0) {
						throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
					}
					// Keywords are trimmed and upper-cased, so "symbolSize" and "SYMBOLSIZE" both
					// match.
					keyword = keyword.trim().toUpperCase();

					String tmpToken = null;
					if (keyword.equals("SYMBOLCOLOR")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						// The color name is kept as written apart from trimming; drawLayer later
						// matches it against the groups' "color" property.
						currentColorName = tmpToken.trim();
					} else if (keyword.equals("SHAPE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						tmpToken = tmpToken.trim().toLowerCase();
						if(tmpToken.equals("circle")) {
							currentShape = LabelledPoint.CIRCLE;
						}
						else if(tmpToken.equals("square")) {
							currentShape = LabelledPoint.SQUARE;
						}
						else if(tmpToken.equals("triangle")) {
							currentShape = LabelledPoint.TRIANGLE;
						}
						else if(tmpToken.equals("diamond")) {
							currentShape = LabelledPoint.DIAMOND;
						}
						else if(tmpToken.equals("cross")) {
							currentShape = LabelledPoint.CROSS;
						}
						else if(tmpToken.equals("star")) {
							currentShape = LabelledPoint.STAR;
						}
						else if(tmpToken.equals("none")) {
							currentShape = LabelledPoint.NONE;
						}
						else {
							throw new Exception("Unrecognized symbol type at line " + lineNum + ".\n" + line);
						}
					} else if (keyword.equals("SYMBOLSIZE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						// Integer.parseInt throws NumberFormatException for a value such as "5.5",
						// and read passes that exception on.
						currentSymbolSize = Integer.parseInt(tmpToken.trim());
					} else if (keyword.equals("FONT")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						currentFontName = tmpToken.trim();
					} else if (keyword.equals("FONTSTYLE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						tmpToken = tmpToken.trim().toLowerCase();
						if(tmpToken.equals("plain")) {
							currentFontStyle = Font.PLAIN;
						}
						else if(tmpToken.equals("bold")) {
							currentFontStyle = Font.BOLD;
						}
						else if(tmpToken.equals("italic")) {
							currentFontStyle = Font.ITALIC;
						}
						else if(tmpToken.equals("bolditalic")) {
							// Font style flags are OR-ed, so bolditalic gives Font.BOLD |
							// Font.ITALIC = 3.
							currentFontStyle = Font.ITALIC | Font.BOLD;
						}
						else {
							throw new Exception("Unrecognized font style at line " + lineNum + ".\n" + line);
						}
					} else if (keyword.equals("FONTSIZE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						currentFontSize = Integer.parseInt(tmpToken.trim());
					} else if (keyword.equals("FONTCOLOR")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						currentFontColorName = tmpToken.trim().toLowerCase();
					} else if (keyword.equals("ORIENTATION")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}						
						tmpToken = tmpToken.trim().toLowerCase();
						// Codes run clockwise from north = 0 to northwest = 7, with center = 8.
						if(tmpToken.equals("north")) {
							currentOrientation = 0;
						}
						else if(tmpToken.equals("northeast")) {
							currentOrientation = 1;
						}
						else if(tmpToken.equals("east")) {
							currentOrientation = 2;
						}
						else if(tmpToken.equals("southeast")) {
							currentOrientation = 3;
						}
						else if(tmpToken.equals("south")) {
							currentOrientation = 4;
						}
						else if(tmpToken.equals("southwest")) {
							currentOrientation = 5;
						}
						else if(tmpToken.equals("west")) {
							currentOrientation = 6;
						}
						else if(tmpToken.equals("northwest")) {
							currentOrientation = 7;
						}
						else if(tmpToken.equals("center")) {
							currentOrientation = 8;
						}
						else {
							throw new Exception("Unrecognized orientation at line " + lineNum + ".\n" + line);
						}
					} else {
						throw new Exception("Unrecognized keyword at line "	+ lineNum + ".\n" + line);
					}
				} 
				else {
					// assume that a point is being described
					// either:
					//   text, double, double
					// or
					//   double, double
					StringTokenizer st = new StringTokenizer(line, ",");
					// The token count picks the record: two tokens make a plain point, three make
					// a label whose first token is its text, e.g. "Ottawa, 45.4, -75.7". Text that
					// contains a comma yields four tokens and is rejected.
					switch(st.countTokens()) {
					case 2:
						// just two numbers
						double x = 0;
						double y = 0;
						try {
							x = Double.parseDouble(st.nextToken());
							y = Double.parseDouble(st.nextToken());
						} catch (NumberFormatException e) {
							throw new Exception("Expected to find two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						// Values are taken as degrees and converted to radians; for a non-identity
						// projection they are then inverse-projected, and the result is what
						// drawLayer later projects. Under LatLon, "45.5, -75.2" is stored as about
						// (0.7941, -1.3125).
						if(!(this.projection instanceof LxGisIdentityProjection)) {
							this.projection.inverseProject(Math.toRadians(x), Math.toRadians(y), p);
							points.add(new PointInfo(currentShape, currentSymbolSize, currentColorName, p.getX(), p.getY()));
						}
						else {
							points.add(new PointInfo(currentShape, currentSymbolSize, currentColorName, Math.toRadians(x), Math.toRadians(y)));
						}
						break;
					case 3:
						// some text and two numbers
						String text = st.nextToken();
						x = Double.parseDouble(st.nextToken());
						y = Double.parseDouble(st.nextToken());
						if(!(this.projection instanceof LxGisIdentityProjection)) {
							this.projection.inverseProject(Math.toRadians(x), Math.toRadians(y), p);
							labels.add(new LabelInfo(text, currentColorName, currentShape, currentSymbolSize, currentFontName, currentFontStyle, currentFontSize, currentFontColorName, currentOrientation, p.getX(), p.getY()));
						}
						else {
							labels.add(new LabelInfo(text, currentColorName, currentShape, currentSymbolSize, currentFontName, currentFontStyle, currentFontSize, currentFontColorName, currentOrientation, Math.toRadians(x), Math.toRadians(y)));
						}
						break;
					default:
						throw new Exception("Expected to find either text and two floating point numbers\n or two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.");
					}
				}
				line = readNextLine(bw);
			} while(line != null);
		}
		// Reached with null only when the lines ran out before END_POINTS; after the break, line
		// holds the END_POINTS line.
		if(line==null) {
			throw new IOException("Unexpected eof of file at line " + lineNum);
		}
	}

	/**
	 * Returns the next line that is neither blank nor a '#' remark, untrimmed, or null at end of
	 * file, adding one to lineNum for each physical line read; for "# note", "", "PROJECTION:UTM"
	 * it returns the third line and adds 3.
	 */
	protected String readNextLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		lineNum += 1;
		if(line!=null) {
			while(line!=null && (line.trim().length()==0 || line.trim().startsWith("#"))) {
				// not a valid line to read--either empty or a remark 
				// get the next line...
				line = reader.readLine();
				lineNum += 1;
			}
		}
		return line;
	}
	
	/**
	 * Reads one keyword:value line, requires its trimmed keyword to equal keyword ignoring case,
	 * and parses the trimmed value, so "CenterLongitude : -95.5" returns -95.5. Tokens after a
	 * second colon are ignored, and a non-numeric value throws NumberFormatException.
	 */
	private double readParameter(BufferedReader reader, String keyword) throws IOException {
		String line = readNextLine(reader);
		if(line==null) {
			throw new IOException("Unexpected eof of file at line " + lineNum);
		}
		StringTokenizer st = new StringTokenizer(line, ":");
		if(st.countTokens() < 2) {
			throw new IOException("Expected '" + keyword + "' and a value at line " + lineNum + ".\nFound '" + line + "' instead.");
		}
		if(!st.nextToken().trim().equalsIgnoreCase(keyword)) {
			throw new IOException("Expected '" + keyword + "' at line " + lineNum + ".\nFound '" + line + "' instead.");
		}
		String value = st.nextToken();
		if(value == null) {
			throw new IOException("Expected a value for '" + keyword + "' at line " + lineNum + ".\nFound '" + line + "' instead.");
		}
		return Double.parseDouble(value.trim());
	}
	
	/**
	 * Reads one or more polygons from an overlay data file.
	 * 
	 * @param bw The BufferedReader that is being used for the read
	 * 
	 * @throws IOException If there is an error reading from the stream
	 * @throws Exception If the data file has invalid or improper formatting
	 */
	protected void readPolygons(BufferedReader bw) throws IOException, Exception {
		// Keyword lines placed before a NUMPOINTS line set the style that polygon is recorded
		// with; NUMPOINTS:n then reads the next n non-blank, non-remark lines as "x, y" pairs and
		// stores the polygon at once. Lines without a colon outside that count are skipped without
		// error.
		String line = readNextLine(bw);
		Point2D.Double p = new Point2D.Double();
		BufferedReader br = null;
		String tmpToken = null;
		int numPoints = 0;
		if(line == null) {
			throw new IOException("Unexpected eof of file at line " + lineNum);
		} else {
			do {
				// Any line containing END_POLYGONS ends the block, but only when it is met here
				// and not while NUMPOINTS pairs are still being read.
				if (line.indexOf("END_POLYGONS") != -1) {
					break;
				} 
				
				// otherwise, process polygon attributes or points
				
				if(line.indexOf(":")>-1) {
					// read and set polygon attributes...

					// get keyword
					StringTokenizer st = new StringTokenizer(line, ":");
					if(st.countTokens() < 2) {
						throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
					}
					String keyword = st.nextToken();
					if(keyword==null || keyword.trim().length()==0) {
						throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
					}
					keyword = keyword.trim().toUpperCase();

					if (keyword.equals("NUMPOINTS")) {
						tmpToken = st.nextToken();
						numPoints = 0;
						if(tmpToken==null) {
							throw new Exception("Expected to find a number of points at line " + lineNum + ",\nFound " + line + ".");
						}
						else {
							// n fixes both array sizes, so NUMPOINTS:3 reads exactly three
							// following pair lines; tokens after the second on a pair line are
							// ignored.
							numPoints = Integer.parseInt(tmpToken.trim());
							double[] xpoints = new double[numPoints], ypoints = new double[numPoints];
							for(int i = 0; i < numPoints;) {
								line = readNextLine(bw); // get next line describing point
								if(line==null) {
									throw new Exception("Expected to find " + numPoints + " points for a polygons at line " + lineNum + ",\nbut only found " + i + ".");
								}
								else {
									st = new StringTokenizer(line, ",");
									if(!st.hasMoreTokens()) {
										throw new Exception("Expected to find two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.");
									}
									else {
										try {
											// When n is larger than the number of pair lines, a
											// later keyword or END_POLYGONS line reaches this
											// parse and fails, which is why the message asks the
											// reader to check the point count.
											xpoints[i] = Double.parseDouble(st.nextToken());
										} catch (NumberFormatException e) {
											throw new Exception("Expected to find two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.\n" +
													"Please verify that you have specified the correct number of points.");
										}
										if(!st.hasMoreTokens()) {
											throw new Exception("Expected to find two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.");
										}
										else {
											try {
												// i advances only after both values of a pair have
												// parsed, so the loop counts complete pairs.
												ypoints[i++] = Double.parseDouble(st.nextToken());
											} catch (NumberFormatException e) {
												throw new Exception("Expected to find two floating point numbers at line " + lineNum + ".\n Found '" + line + "' instead.\n" +
														"Please verify that you have specified the correct number of points.");
											}
										}
									}
								}
							}

							// Stored polygon coordinates take the same form as points: radians,
							// inverse-projected unless the reading projection is an identity
							// projection; each index is handled on its own, so the loop direction
							// does not matter.
							if(!(this.projection instanceof LxGisIdentityProjection)) {
								double[] projectedXs = new double[xpoints.length];
								double[] projectedYs = new double[ypoints.length];
								// project the points to lat longs
								for(int i = xpoints.length-1; i >=0; i--) {
									this.projection.inverseProject(Math.toRadians(xpoints[i]), Math.toRadians(ypoints[i]), p);
									projectedXs[i] = p.getX();
									projectedYs[i] = p.getY();
								}
								polygons.add(new PolygonInfo(currentPolygonType, currentLineThickness, currentLineStyle, currentFillColorName, currentLineColorName, projectedXs, projectedYs));
							}
							else {
								// Converted in place, so the arrays handed to PolygonInfo hold
								// radians, not the file's degrees.
								for(int i = xpoints.length-1; i >=0; i--) {
									xpoints[i] = Math.toRadians(xpoints[i]);
									ypoints[i] = Math.toRadians(ypoints[i]);
								}
								polygons.add(new PolygonInfo(currentPolygonType, currentLineThickness, currentLineStyle, currentFillColorName, currentLineColorName, xpoints, ypoints));
							}
						}
					} else if (keyword.equals("TYPE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						tmpToken = tmpToken.trim().toLowerCase();
						// Codes 0, 1 and 2 are what drawLayer passes to LxGisPolyline, and 0 also
						// makes it fill with the fill color.
						if (tmpToken.equals("filled")) {
							currentPolygonType = 0;
						} else if (tmpToken.equals("outline")) {
							currentPolygonType = 1;
						} else if (tmpToken.equals("line")) {
							currentPolygonType = 2;
						} else {
							throw new Exception("Unrecognized polygon type at line " + lineNum + ".\n" + line);
						}
					} else if (keyword.equals("FILLCOLOR")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						// canonicalColorName maps any case to colorMap's spelling, e.g. "DarkGray"
						// to "darkGray", so drawLayer's colorMap.get finds the name.
						currentFillColorName = canonicalColorName(tmpToken.trim());
					} else if (keyword.equals("LINECOLOR")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						currentLineColorName = canonicalColorName(tmpToken.trim());
					} else if (keyword.equals("LINESTYLE")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						tmpToken = tmpToken.trim().toLowerCase();
						// The numeric codes go to setLineStyle in drawLayer and do not follow word
						// order: long dashed is 5 while double dashed is 3.
						if(tmpToken.equals("solid")) {
							currentLineStyle = 1;
						}
						else if(tmpToken.equals("dashed")) {
							currentLineStyle = 2;
						}
						else if(tmpToken.equals("long dashed")) {
							currentLineStyle = 5;
						}
						else if(tmpToken.equals("double dashed")) {
							currentLineStyle = 3;
						}
						else if(tmpToken.equals("dash dot")) {
							currentLineStyle = 4;
						}
						else if(tmpToken.equals("dash double dot")) {
							currentLineStyle = 6;
						}
						else {
							throw new Exception("Unrecognized line style at line " + lineNum + ".\n" + line);
						}
					} else if (keyword.equals("LINETHICKNESS")) {
						tmpToken = st.nextToken();
						if(tmpToken==null || tmpToken.trim().length()==0) {
							throw new IOException("Expected a keyword:value pair at line " + lineNum + ".\n Found '" + line + "' instead.");
						}
						// Parsed as an int, so "1.5" throws NumberFormatException.
						currentLineThickness = Integer.parseInt(tmpToken.trim());
					} else {
						throw new Exception("Unrecognized keyword at line "	+ lineNum + ".\n" + line);
					}
				}
			
				line = readNextLine(bw);
			} while(line != null);
		}
		// As in readPoints, line is null here only when the lines ran out before END_POLYGONS.
		if(line==null) {
			throw new IOException("Unexpected eof of file at line " + lineNum);
		}
	}

	/**
	 * Sets the target for drawLayer; it neither redraws nor marks the layer stale.
	 */
	public void setLxGisData(LxGisData data) {
		if(data==null) {
			throw new IllegalArgumentException("LxGisData cannot be null in setLxGisData()!");
		}
		this.gisData = data;
	}

	/**
	 * A null p is accepted and makes drawLayer use stored coordinates unchanged; a new projection
	 * takes effect at the next drawLayer, which getObjects(LXGISLAYER) runs only after a read or
	 * before the first draw.
	 */
	public void setLxGisProjection(LxGisProjection p) {
		this.drawingProjection = p;
	}
	
	public void write(String fileName) {
	}
}
