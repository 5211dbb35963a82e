package gov.zenleza.trim.util.complgeom;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Reversing;

import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.TRIMException;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * This supports computational geometry based on work by Joseph O'Rourke.  The book
 * Computational Geometry in C, Cambridge University Press, 1994 is a very practical
 * guide to computational geometry.
 *
 * A polygon of points in the world.
 */

public class Polygon implements Serializable, Cloneable {

	/** Use serialVersionUID for interoperability. */
	static final long serialVersionUID = 1L;

	/* instance variables */
	/** The corners of the polygon. */
	private Array vertices = null;

	/** The approximate decimal shift to the right of all specified double vertices. */
	int digitsAfterDecimal = -1;

	/** Lower-left and upper-right corners of the polygon. */
	Box boundingBox = null;

	/** The center of gravity of the polygon. */
	Point centroid = null;

	/** Cached signed area; NaN until computed. */
	double area = Double.NaN;

	/** Flag indicating if vertices are flipped from that originally input.  This is
	 *  used to ensure vertices are in counter-clockwise order. */
	boolean flippedVertices = false;

	/** Array of x coordinates of vertices. */
	transient double [] xCoords = new double[0];

	/** Array of y coordinates of vertices. */
	transient double [] yCoords = new double[0];

	/**
	 * These are transient and are rebuilt from the vertices by initTransients after
	 * deserialization.
	 */
	public transient cVertexList vertList = new cVertexList();

	transient cPolygoni poly = new cPolygoni(vertList);

	/**
	 * callCalculateIntersection ends a contour when both coordinates of an output entry equal
	 * these values.
	 */
	public static final double XSEPARATOR = -99999999;

	public static final double YSEPARATOR = -99999999;

	/* methods */

	/**
	 * Constructs a Polygon that is not filled in.
	 */
	protected Polygon(){
	}

	/**
	 * The vertex order may be reversed; see initFromArray.
	 */
	public Polygon(Point [] vertices) {
		this(new Array(vertices));
	}

	/**
	 * Initializes the Polygon with an Array of Point objects that specify the vertices.
	 * The specified vertices will be reordered (their order reversed) if they are not
	 * in counter-clockwise order.
	 *
	 * @param vertices	the Array of Point objects specifying this polygon
	 */
	public Polygon (Array vertices) {
		initFromArray(vertices);
	}

	/**
	 * Initializes transient data after deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Area, bounding box and centroid are serialized, but the integer list and the coordinate
		// caches are not, so they are rebuilt here.
		initTransients();
	}

	/**
	 * Transient data is not restored by deserialization.
	 * Instead, after they are read serially, they need to be re-built
	 * using the vertices data.
	 */
	private void initTransients(){
		xCoords = new double[0];
		yCoords = new double[0];
		vertList = new cVertexList();
		poly = new cPolygoni(vertList);
		initVertices();
	}

	/**
	 * Initializes the polygon with an array of Point objects that specify the vertices.
	 * @param vertices
	 */
	private void initFromArray(Array vertices) {
		// Only a non-empty array sets the vertices and the scale; the scale comes from the first
		// point, and initVertices checks that every other point matches it.
		if (vertices.size() > 0){
			this.vertices = vertices;
			digitsAfterDecimal = ((Point)vertices.at(0)).digitsAfterDecimal();
		}

		// add the points to the polygon
		initVertices();

		// test that the vertices lead to a counter-clockwise polygon
		if (getSignedArea() < 0.0){
			// we have a clockwise polygon of vertices
			// reverse them
			Reversing.reverse(vertices);
			// Reversing works in place on the caller's Array, which this.vertices shares. The
			// cached negative area must be cleared, or getSignedArea would return it again.
			area = Double.NaN;
			flippedVertices = true;

			// try again
			initVertices();
			// A zero area passes both checks.
			if (getSignedArea() < 0.0){
				throw new IllegalArgumentException("Could not construct valid Polygon "
					+ "with specified vertices");
			}
		}
	}

	/**
	 * Initializes the vertices to their initial values.  Used to reset all vertices,
	 * instead of adding them one at a time.
	 */
	private void initVertices(){
		// The list is rebuilt from scratch so that repeated calls do not append duplicates, and
		// poly must wrap the new list.
		vertList = new cVertexList();
		poly = new cPolygoni(vertList);
		for (int i = 0; i < vertices.size(); i++){
			Point thisPoint = (Point)vertices.at(i);
			if (thisPoint.digitsAfterDecimal() != digitsAfterDecimal){
				throw new IllegalArgumentException("All points in the polygon must have "
					+ "the same number of sig. digits after the decimal");
			}
			// The scaled integer coordinates are stored, not the doubles.
			vertList.SetVertex(thisPoint.intX(), thisPoint.intY());
		}
	}

	protected void addVertex (Point vertex){
		// A value of -1 marks a polygon made by the no-argument constructor that has no vertex
		// yet.
		if (digitsAfterDecimal < 0){
			// the first entry we're adding to the empty polygon
			digitsAfterDecimal = vertex.digitsAfterDecimal();
		}
		// The vertices Array grows along with the integer list.
		DebugHelper.debugAssert (vertex.digitsAfterDecimal() == digitsAfterDecimal);
		if (vertices == null){
			vertices = new Array();
		}
		vertices.add(vertex);
		vertList.SetVertex(vertex.intX(), vertex.intY());
		// Every cached value depends on the vertex list.
		clearStoredValues();
	}

	/**
	 * Clears all stored values, typically after adding a vertex, as they all change.
	 */
	private void clearStoredValues(){
		centroid = null;
		boundingBox = null;
		area = Double.NaN;
		xCoords = new double[0];
		yCoords = new double[0];
	}

	/**
	 * Returns this Polygon's area.  Returns the
	 * absolute value of the polygon area, since sometimes a polygon is phrased in
	 * a clockwise order.
	 */
	public double getArea(){
		// stored value is twice the area and is computed from the integer coordinates
		if (Double.isNaN(area)){
			// AreaPoly2 is twice the area in scaled units. For example, a unit square at 2 digits
			// is 100 by 100, so 20000 * 0.5 / 10^4 = 1.0. The signed value is cached, and its
			// absolute value is returned.
			area = poly.AreaPoly2() * 0.5 / Math.pow(10, (digitsAfterDecimal*2));
		}
		return Math.abs(area);
	}

	/**
	 * Returns the signed area of the Polygon, based on the orientation of the vertices.
	 * We can be sure that the vertices of Polygon will be counter-clockwise, so a
	 * signed area indicates orientation, for testing.
	 */
	public double getSignedArea() {
		// stored value is twice the area and is computed from the integer coordinates
		if (Double.isNaN(area)){
			// This shares the cache with getArea; counter-clockwise vertices give a positive
			// value.
			area = poly.AreaPoly2() * 0.5 / Math.pow(10, (digitsAfterDecimal*2));
		}
		return area;
	}

	/**
	 * Returns true if the passed polygon intersects this polygon, that is, if the
	 * intersection yields at least one contour.
	 *
	 * @param that	the other Polygon
	 */
	public boolean doesIntersect(Polygon that){
		if (callCalculateIntersection(that, false).length > 0){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns polygon (there may be more than one) resulting from intersecting this
	 * polygon with another.  Returns an empty array if the other polygon does not
	 * intersect.  This may only be used after this polygon is constructed.
	 */
	public Polygon [] getIntersectionWith (Polygon that){
		return callCalculateIntersection(that, true);
	}

	public double getSizeOfIntersectionWith(Polygon that) {
		double size = 0.0;
		Polygon [] intersections = callCalculateIntersection(that, true);
		for (int i = 0; i < intersections.length; i++){
			size += intersections[i].getArea();
		}
		return size;
	}

	private Polygon [] callCalculateIntersection(Polygon that, boolean returnPolys){
		// Each output array gets the product of the two vertex counts, e.g. 16 slots for two
		// quadrilaterals, and must hold every contour point plus one separator per contour.
		double [] xIntCoords = new double [(this.vertList.n)*(that.vertList.n)];
		double [] yIntCoords = new double [(this.vertList.n)*(that.vertList.n)];
		// The result takes the finer of the two scales, e.g. 2 and 3 give 3.
		int newDAD = Math.max(this.digitsAfterDecimal, that.digitsAfterDecimal);

		int numContours = calculateIntersection(this.getXCoords(), this.getYCoords(), that.getXCoords(), that.getYCoords(),
							xIntCoords, yIntCoords);

		Polygon result [] = new Polygon[numContours];

		// fill up array of polygons by moving through coordinates
		int k = 0;
		// When only the count is wanted, the array of nulls is returned; doesIntersect reads only
		// its length.
		if (!returnPolys){
			return result;
		}
		for (int c = 0; c < numContours; c++){
			boolean isSeparator = false;
			result[c] = new Polygon();
			// k is not reset between contours, because they sit one after another in the buffers,
			// each ended by a separator pair.
			do {
				double thisX = xIntCoords[k];
				double thisY = yIntCoords[k];
				if (thisX == XSEPARATOR && thisY == YSEPARATOR){
					isSeparator = true;
				}
				else {
					// This constructor rescales the doubles and rejects values too large for
					// newDAD.
					result[c].addVertex(new Point(thisX, thisY, newDAD));
				}
				k++;
			} while (!isSeparator);
		}

		return result;
	}

	/**
	 * Intersects the two polygons given by their vertex coordinates. Writes the
	 * vertices of each resulting contour into xIntCoords and yIntCoords, each
	 * contour ended by (XSEPARATOR, YSEPARATOR), and returns the number of contours.
	 * A contour that does not fit in the arrays is left out.
	 */
	public int calculateIntersection(
		double [] xCoords, double [] yCoords,
		double [] thatXCoords, double [] thatYCoords,
		double [] xIntCoords, double [] yIntCoords) {
		Area intersection = toArea(xCoords, yCoords);
		intersection.intersect(toArea(thatXCoords, thatYCoords));
		int numContours = 0;
		int k = 0;
		int contourStart = 0;
		double [] segment = new double[6];
		for (PathIterator i = intersection.getPathIterator(null); !i.isDone(); i.next()) {
			if (i.currentSegment(segment) != PathIterator.SEG_CLOSE) {
				if (k < xIntCoords.length) {
					xIntCoords[k] = segment[0];
					yIntCoords[k] = segment[1];
				}
				k++;
			}
			else {
				if (k - contourStart >= 3 && k < xIntCoords.length) {
					xIntCoords[k] = XSEPARATOR;
					yIntCoords[k] = YSEPARATOR;
					k++;
					numContours++;
				}
				else {
					k = contourStart;
				}
				contourStart = k;
			}
		}
		return numContours;
	}

	/**
	 * Returns the area enclosed by the given vertices.
	 */
	private static Area toArea(double [] xCoords, double [] yCoords) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < xCoords.length; i++) {
			if (i == 0) {
				path.moveTo(xCoords[i], yCoords[i]);
			}
			else {
				path.lineTo(xCoords[i], yCoords[i]);
			}
		}
		path.closePath();
		return new Area(path);
	}

	/**
	 *  Test hook: prints how many contours this polygon makes with itself.
	 */
    public void jniTest1() {
		System.out.println("Polygon intersects itself in " + callCalculateIntersection(this, false).length + " contour(s)");
    }

	/**
	 * Returns true if that Polygon is adjacent to this one.  That is, if they have one
	 * or more edges in common (or parts thereof -- the shared edges overlap).
	 *
	 * @param that	the other object
	 */
	public boolean isAdjacent(Polygon that){
		double length = calculateAdjacency(that, false);
		if (length > 0.0){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the boundary length of this polygon that is adjacent to, or intersecting
	 * with, that polygon.  If the polygons share only a point, then 0 is returned.
	 * Gets computed from integer coordinates and divided at the end so as to not have
	 * precision errors in zero length segments.
	 */
	public double getAdjacentBoundaryLength(Polygon that){
		// calculateAdjacency sums in scaled integer units, e.g. 150 at 2 digits gives 1.5. The
		// result is negative when the polygons overlap.
		return calculateAdjacency(that, true) / Math.pow(10,digitsAfterDecimal);
	}

	/**
	 * Returns the amount of length of this polygon that is between the two vertices.
	 */
	public double getCoveredLength(Point v1, Point v2){
		double length = 0.0;

		// comparing each polygon edge to the given segment and recording length of
		// shared edge
		cVertex thisVert = this.vertList.head;
		cPointd intPoint1 = new cPointd();
		cPointd intPoint2 = new cPointd();
		// The edges and the segment are compared in the finest of their integer scales.
		int dad = Math.max(digitsAfterDecimal, Math.max(v1.digitsAfterDecimal(), v2.digitsAfterDecimal()));
		cPointi thatStart = scaled(v1.getCPointi(), v1.digitsAfterDecimal(), dad);
		cPointi thatEnd = scaled(v2.getCPointi(), v2.digitsAfterDecimal(), dad);
		// The loop walks the circular list exactly once, from head back to head.
		do {
			cPointi thisStart = scaled(thisVert.v, digitsAfterDecimal, dad);
			cPointi thisEnd = scaled(thisVert.next.v, digitsAfterDecimal, dad);

			char intDesc = thisStart.SegSegInt(thisStart, thisEnd, thatStart, thatEnd,
												intPoint1, intPoint2);
			// The code treats 'e' as a collinear overlap whose ends are written into intPoint1 and
			// intPoint2.
			if (intDesc == 'e') {
				// add length to current sum
				length += Math.sqrt(Math.pow((intPoint2.x-intPoint1.x), 2.0)
					+ Math.pow((intPoint2.y-intPoint1.y), 2.0));
			}
			thisVert = thisVert.next;
		} while (thisVert != this.vertList.head);

		// length is returned in original (integer) scale, so need to reverse
		return length / Math.pow(10,dad);
	}

	/**
	 * Returns the integer point p, kept with fromDigits digits after the decimal, in the finer
	 * scale of toDigits digits, e.g. (15, 20) from 1 to 2 digits is (150, 200). Equal scales
	 * return p itself.
	 */
	private static cPointi scaled(cPointi p, int fromDigits, int toDigits){
		if (fromDigits == toDigits){
			return p;
		}
		long factor = (long) Math.pow(10, toDigits - fromDigits);
		return new cPointi(p.x * factor, p.y * factor);
	}

	/**
	 * Tests if the polygons are adjacent by AABB collision detection, etc.  Returns a
	 * positive value if adjacent, a negative value if they have overlapping area, and
	 * 0 if the polygons are disjoint.
	 */
	public int isAdjacentOrDoesOverlap(Polygon that){
		// With lengthMatters false, the result is -1, 0 or 1.
		int result = (int) calculateAdjacency(that, false);
		// Polygons whose bounding boxes do not meet cannot intersect.
		if (result == 0
				&& getBoundingBox().intersectionWith(that.getBoundingBox()) != null
				&& doesIntersect(that)){
			return -1;
		}
		return result;
	}

	/**
	 * Returns a negative value if the polygons intersect.
	 * Returns the adjacency length in the units of the polygon.  Uses only vertices taken from
	 * this polygon, so if the other polygon completely covers this one, this polygon is
	 * not adjacent by the below method, as the other polygon must have no edges on the
	 * boundary of this polygon.  So we first test for intersection.
	 */
	private double calculateAdjacency(Polygon that, boolean lengthMatters){
		// Polygons with no shared edge of nonzero length return 0, whatever their overlap.
		double length = 0.0;
		boolean areAdjacent = false;
		boolean intersecting = false;
		boolean didIntersection = false;

		// Boxes that do not meet skip the edge-by-edge loop entirely.
		Box thisBoundingBox = this.getBoundingBox();
		Box thatBoundingBox = that.getBoundingBox();
		Box bbIntersection = thisBoundingBox.intersectionWith(thatBoundingBox);
		// The edges of both polygons are compared in the finer of their two integer scales.
		int dad = Math.max(this.digitsAfterDecimal, that.digitsAfterDecimal);
		if (bbIntersection != null){
			// comparing each polygon edge to that polygon edge and recording length of
			// shared edge
			cVertex thisVert = this.vertList.head;
			cPointd intPoint1 = new cPointd();
			cPointd intPoint2 = new cPointd();
			do {
				cPointi thisStart = scaled(thisVert.v, this.digitsAfterDecimal, dad);
				cPointi thisEnd = scaled(thisVert.next.v, this.digitsAfterDecimal, dad);
				cVertex thatVert = that.vertList.head;
				do {
					cPointi thatStart = scaled(thatVert.v, that.digitsAfterDecimal, dad);
					cPointi thatEnd = scaled(thatVert.next.v, that.digitsAfterDecimal, dad);

					char intDesc = thisStart.SegSegInt(thisStart, thisEnd, thatStart, thatEnd,
														intPoint1, intPoint2);
					if (intDesc == 'e') {
						// add length to current sum if we care about length
						if (intPoint1.x != intPoint2.x || intPoint1.y !=  intPoint2.y){
							// there really is a shared edge, not just a shared point
							if (!didIntersection){
								// The intersection test runs at most once, and only after a
								// real shared edge is found.
								intersecting = doesIntersect(that);
								didIntersection = true;
							}

							// test for early termination
							if (!lengthMatters){
								// When only a yes or no is needed, the first shared edge decides:
								// -1 for overlapping polygons, 1 for polygons that are only
								// adjacent.
								if (intersecting){
									return -1.0;
								}
								else {
									return 1.0;
								}
							}

							length += Math.sqrt(Math.pow((intPoint2.x-intPoint1.x), 2.0)
														+ Math.pow((intPoint2.y-intPoint1.y), 2.0));
						}
					}
					thatVert = thatVert.next;
				} while (thatVert != that.vertList.head);
				thisVert = thisVert.next;
			} while (thisVert != this.vertList.head);
		}

		// length is returned in this polygon's integer scale, so need to reverse
		length = length / Math.pow(10, dad - this.digitsAfterDecimal);
		if (intersecting)
			return (-1)*length;
		else
			return length;
	}

	/**
	 * Returns the adjacency length in the units of the polygon.  Uses chains to more
	 * efficiently return the length (supposedly).
	 */
	private double calculateUsingChains(Box bbIntersection){
		double length = 0.0;

		// store the data from the intersection of the two sets of polygons in chains

		return length;
	}

	/**
	 * Sorts edges of this polygon into chains based on the axis-aligned bounding box
	 * of the other from which we initialize chain membership.
	 * For now, this is costly, but it may work if some chain can be put together
	 * to require fewer intersection calculations.
	 */
	private Array sortIntoChains(Box b){
		// if the bounding box is the area of this polygon, all points are in
		boolean addAllPoints = false;
		if (getBoundingBox().equals(b)){
			addAllPoints = true;
		}

		// initialize data structures
		Array chainsInThis = new Array();
		Array thisChain = new Array();
		cVertex vCurr = this.vertList.head;
		boolean lastWasIn = false;
		do {
			// decide if current vertex belongs in a chain
			if (addAllPoints || !b.pointIsOutside(vCurr.v)){
				if (!lastWasIn){
					// add to new chain
					// add vertex that precedes the current from other chain, too
					thisChain = new Array();
					chainsInThis.add(thisChain);
					// A new chain starts with the preceding vertex, so the edge that enters the
					// box is kept.
					thisChain.add(vCurr.prev.v);
				}

				// chain was already started
				thisChain.add(vCurr.v);
				lastWasIn = true;
			}
			else {
				// current vertex is outside
				if (lastWasIn){
					// add this vertex if last point on edge that crosses other polygon
					thisChain.add(vCurr.v);
				}
				lastWasIn = false;
			}
			vCurr = vCurr.next;
		} while (vCurr != this.vertList.head);

		// see if there is a remaining point from last segment
		if (lastWasIn && !addAllPoints){
			// first point was outside and it is the last point in the chain
			thisChain.add(vCurr.v);
		}
		return chainsInThis;
	}

	/**
	 * Returns the center of gravity of the polygon.
	 */
	public Point getCentroid(){
		if (centroid == null){
			poly.FindCG();
			// CG is in scaled integer units; the isORourke constructor truncates it and divides it
			// back by 10^digitsAfterDecimal.
			centroid = new Point(poly.CG.x, poly.CG.y, digitsAfterDecimal, true);
		}
		return centroid;
	}

	/**
	 * Returns the string representation of the polygon.
	 */
	public String toString(){
		String polyString = "Polygon: ";
		cVertex vtemp = this.vertList.head;
		do {
			polyString += (new Point(vtemp.v.x, vtemp.v.y, digitsAfterDecimal, true)).toString() + ", ";
			vtemp = vtemp.next;
		} while (vtemp != this.vertList.head);
		return polyString;
	}

	/**
	 * Prints the Polygon to System.out.
	 */
	public void print() {
	  	poly.PrintPoly();
	}

	/**
	 * Returns true if the point is a vertex.  User must prevent against this with ordering
	 * and intersecting.  Used in testing.
	 */
	public boolean pointIsVertex(Point p){
		// Location is tested on integer coordinates, so p must use the same number of digits after
		// the decimal as this polygon.
		if (poly.InPoly1(p.getCPointi()) == 'v'){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true if the point is on the edge.
	 */
	public boolean pointIsOnEdge(Point p){
		if (poly.InPoly1(p.getCPointi()) == 'e'){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true if the point is inside the edge.
	 */
	public boolean pointIsInside(Point p){
		if (poly.InPoly1(p.getCPointi()) == 'i'){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true if the point is outside the edge.
	 */
	public boolean pointIsOutside(Point p){
		if (poly.InPoly1(p.getCPointi()) == 'o'){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns 'v' if the point is a vertex, 'e' if on an edge, 'i' if inside, and
	 * 'o' if outside the polygon.
	 */
	public char findPoint (Point p) {
		return poly.InPoly1(p.getCPointi());
	}

	/**
	 * Returns the polygon's box.
	 */
	public Box getBoundingBox() {
		if (boundingBox != null){
			return boundingBox;
		}
		else {
			// compute bounding box from actual integer coordinates
			cVertex vtemp = this.vertList.head;
			// These are integer extremes, later divided back; top is the largest y and bottom the
			// smallest.
			long left = vtemp.v.x;
			long top = vtemp.v.y;
			long right = left;
			long bottom = top;
			do {
				long x = vtemp.v.x;
				long y = vtemp.v.y;
				if (x < left)
					left = x;
				if (y < bottom)
					bottom = y;
				if (x > right)
					right = x;
				if (y > top)
					top = y;
				vtemp = vtemp.next;
			} while (vtemp != this.vertList.head);
			int d = digitsAfterDecimal;
			boundingBox = new Box(left / Math.pow(10,d), top / Math.pow(10,d),
								right / Math.pow(10,d), bottom / Math.pow(10,d));
			return boundingBox;
		}
	}

	public double [] getXCoords(){
		// An empty array means the coordinates have not been computed; clearStoredValues resets
		// them to empty.
		if (xCoords.length == 0){
			setXYCoords();
		}
		return xCoords;
	}

	public double [] getYCoords(){
		if (yCoords.length == 0){
			setXYCoords();
		}
		return yCoords;
	}

	private void setXYCoords(){
		// There is one entry per vertex, in list order, unscaled; these arrays are passed to
		// calculateIntersection.
		xCoords = new double[vertList.n];
		yCoords = new double[vertList.n];
		cVertex vtemp = this.vertList.head;
		int i = 0;
		int d = digitsAfterDecimal;
		do {
			xCoords[i] = vtemp.v.x / Math.pow(10,d);
			yCoords[i] = vtemp.v.y / Math.pow(10,d);
			vtemp = vtemp.next;
			i++;
		} while (vtemp != this.vertList.head);
		i++;
	}

	public Array getVertices(){
		return (Array)vertices.clone();
	}

	/**
	 * Compares the given object with this Polygon.  Only compares on the basis of the
	 * points' x and y coordinates.
	 *
	 * @param obj	the object to be compared
	 */
	public boolean equals(Object obj){
		// first see if obj is a Polygon
		if (!(obj instanceof Polygon)){
			return false;
		}

		Polygon other = (Polygon)obj;
		// A polygon with no vertices is equal only to another with none.
		if (this.vertices == null || other.vertices == null){
			if (this.vertices == other.vertices){
				return true;  // both must be null
			}
			else
				return false; // one is null but one is not
		}

		// number of vertices are the same
		int count = this.vertices.size();
		if (count != other.vertices.size()){
			return false;
		}

		// all vertices are equal
		for (int i = 0; i < count; i++){
			// The comparison depends on order, so the same vertices starting at a different corner
			// are unequal.
			if (!this.vertices.at(i).equals(other.vertices.at(i))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if the two Points come one after the other, counter clockwise.
	 * If the points come one after the other, clockwise, it returns false.  Throws an
	 * exception if they are not adjacent vertices for this Polygon.
	 */
	public boolean pointsAreCCW(Point firstPoint, Point secondPoint) throws TRIMException{
		boolean done = false;
		for (int i = 0; i < vertices.size() && !done; i++){
			if (((Point)vertices.at(i)).equals(firstPoint)){
				// The index wraps around, so the last vertex is followed by the first.
				if (((Point)vertices.at((i+1) % vertices.size())).equals(secondPoint)){
					return true;
				}
				else if (i > 0) {
	 				if (((Point)vertices.at(i-1)).equals(secondPoint)){
						return false;
					}
					else {
						// Only the first vertex equal to firstPoint is examined.
						done = true;
					}
				}
				// first point is first point in vertices list, so check last
				else {
					if (((Point)vertices.at(vertices.size()-1)).equals(secondPoint)){
						return false;
					}
					else {
						done = true;
					}
				}
			}
		}
		throw new TRIMException("In Polygon.PointsAreCCW, the points are not"
			+ " adjacent vertices for the Polygon");
	}

	/**
	 * Test function for Polygon.
	 */
	public static void main (String [] argv) {
		Polygon p = new Polygon();
		p.addVertex(new Point(515770.253, 000000.25, 3));
		p.addVertex(new Point(517823.253, 000000.5, 3));
		p.addVertex(new Point(562982.507, 000000.5, 3));
		p.addVertex(new Point(237423.5, 000000.25, 3));
		Array v = new Array();
		v.add(new Point(0.0, 0.0, 1));
		v.add(new Point(3.1, 0.0, 1));
		v.add(new Point(3.1, 2.0, 1));
		v.add(new Point(0.0, 2.0, 1));
		Polygon p3 = new Polygon(v);
		System.out.println("Area = " + p.getArea());
		System.out.println("p3 intersects p = " + p.doesIntersect(p3));
		System.out.println("p3 isAdjacent to p = " + p3.isAdjacent(p));
		System.out.println("center of gravity = " + p.getCentroid());
	}

	/**
	 * Returns a vertex that is not on the edge defined by
	 * p1, p2.
	 */
	public Point findPointNotOnEdge(Point p1, Point p2) throws TRIMException {
		// The tolerance divides by the digit count, not by a power of ten: 2 digits give 0.00005.
		double tolerance = 0.0001 / Math.max(1, digitsAfterDecimal);
		Point tempPt1;
		for (int i = 0; i < vertices.size(); i++) {
			tempPt1 = (Point)vertices.at(i);
			// Identity is compared, not equals, so equal-valued copies of p1 or p2 are still
			// tested.
			if (tempPt1 != p1 && tempPt1 != p2) {
				if (tempPt1.distanceToEdge(p1,p2) > tolerance) {
					return tempPt1;
				}
			}
		}
		throw new TRIMException("Could not find appropriate point not" +
			" on the edge");
	}
}
