package gov.zenleza.mims.cse.parameter.grid;

import gov.zenleza.mims.cse.parameter.grid.mapprojection.MapProjection;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * A grid whose cells share one deltaX and deltaY. The calc methods derive the missing values from
 * a box and cell counts, a box and deltas, or one corner with deltas and counts.
 */
public class RegularGrid extends OrthogonalGrid {

	static final long serialVersionUID = 1L;

	public static final String READABLE_CLASS_NAME = "Regular Grid";

	public static final String READABLE_CLASS_NAME_PLURAL = "Regular Grids";

	/** The distance between grid points in the X direction. */
	protected double deltaX = 0;

	/** The distance between grid points in the Y direction. */
	protected double deltaY = 0;

	/** If the grid is thinned (and if so by how much) */
	transient int thinLinesBy = 0;

	/** Determines the order in which this grid will be drawn. */
	protected int drawRank = 1;

	/** Color in which to draw the grid. */
	protected Color drawColor = null;

	public RegularGrid(String setName) {
		super(setName);
		isRegular = true;
	}

	public RegularGrid(BoundingBox newBbox, String setName) {
		super(setName, newBbox);
		isRegular = true;
	}

	/**
	 * The distance between grid points in the X direction (East/West direction)
	 * expressed in the units of the map projection. See getProjectionUnits()
	 * 
	 * @param setDeltaX
	 *            The new value to hold for delta x
	 * @throws Exception
	 *             if delta x is Infinite
	 */
	public void setDeltaX(double setDeltaX) throws Exception {
		// NaN, zero and negative values pass and only infinity is refused. That refusal is what
		// makes a zero cell count in calcDxDy throw.
		if (!Double.isInfinite(setDeltaX)) {
			deltaX = setDeltaX;
		} else {
			throw new Exception("DeltaX cannot be set to Infinity");
		}
	}

	public double getDeltaX() {
		return deltaX;
	}

	/**
	 * The distance between grid points in the Y direction (North/South
	 * direction) expressed in the units of the map projection. See
	 * getProjectionUnits()
	 * 
	 * @param setDeltaY
	 *            The new value to hold for delta y
	 * @throws Exception
	 *             if delta y is Infinite
	 */
	public void setDeltaY(double setDeltaY) throws Exception {
		if (!Double.isInfinite(setDeltaY)) {
			deltaY = setDeltaY;
		} else {
			throw new Exception("DeltaY cannot be set to Infinity");
		}
	}

	public double getDeltaY() {
		return deltaY;
	}

	/**
	 * Sets the map projection and, if the grid is complete and has a bounding
	 * box, recalculates deltaX and deltaY.
	 * 
	 * @param set
	 *            the map projection to be set
	 * @throws Exception
	 */
	public void setMapProjection(MapProjection set) throws Exception {
		// The superclass call comes first so map is set before calcDxDy checks it. noX and noY are
		// kept and only the deltas are recalculated.
		super.setMapProjection(set);
		if (this.isComplete() && bbox != null) {
			calcDxDy(bbox, noX, noY);
		}
	}

	/**
	 * Change the BoundingBox, then calculate DeltaX and DeltaY based on the new
	 * bounding box and the given NoX and NoY.
	 */
	public void calcDxDy(BoundingBox newBbox, int noX, int noY)
			throws Exception {
		if (map == null) {
			throw new Exception(
					"Cannot calculate dx and dy because a "
							+ "map projection is not defined for this grid");
		}

		// The new box is stored before the corner check, so a reversed box stays set even when
		// this method throws.
		setBbox(newBbox);
		Point lowerLeft = getBbox(true).getLowerLeft();
		Point upperRight = getBbox(true).getUpperRight();
		double tempDeltaX = upperRight.getX() - lowerLeft.getX();
		double tempDeltaY = upperRight.getY() - lowerLeft.getY();
		if (tempDeltaX < 0 || tempDeltaY < 0) {
			throw new Exception(
					"Upper right point is not northeast of lower left");
		}

		// A box spanning 10..20 with 5 cells gives deltas of 2.0. Zero cells give an infinite
		// delta, which setDeltaX refuses.
		setDeltaX(tempDeltaX / noX);
		setDeltaY(tempDeltaY / noY);
		setNoX(noX);
		setNoY(noY);
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	/**
	 * Given a new bounding box and deltaX and deltaY, calculate the nx and ny
	 * for this grid. Set the grid bounding box to the newBbox.
	 */
	public void calcNxNy(BoundingBox newBbox, double newDeltaX, double newDeltaY)
			throws Exception {
		if (map == null) {
			throw new Exception
			("Cannot calculate nx and ny because a "
					+ "map projection is not defined for this grid");
		}

		setBbox(newBbox);
		Point lowerLeft = getBbox(true).getLowerLeft();
		Point upperRight = getBbox(true).getUpperRight();
		double tempDeltaX = upperRight.getX() - lowerLeft.getX();
		double tempDeltaY = upperRight.getY() - lowerLeft.getY();

		if (tempDeltaX < 0 || tempDeltaY < 0) {
			throw new Exception
			("Upper right point is not northeast of lower left");
		}

		// Counts are rounded to nearest. A span of 10 with delta 3 gives 3 cells, and the deltas
		// below become 10/3. A delta over twice the span rounds to 0 cells, and the next step
		// throws.
		setNoX(new Long(Math.round(tempDeltaX / newDeltaX)).intValue());
		setNoY(new Long(Math.round(tempDeltaY / newDeltaY)).intValue());

		// Recompute dx and dy so they fit the rounded cell counts exactly
		setDeltaX(tempDeltaX / noX);
		setDeltaY(tempDeltaY / noY);
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	/**
	 * Set the upper right corner of the grid based on the lower left corner and
	 * deltaX, deltaY, noX, and noY. All of these params get set.
	 */
	public void calcUpperRight(Point lowerLeft, double newDeltaX,
			double newDeltaY, int noX, int noY) throws Exception {
		if (map == null) {
			throw new Exception(
					"Cannot calculate upper right corner because a "
							+ "map projection is not defined for this grid");
		}

		// A corner not in projection units is taken as lon/lat and projected. latLonToProjection
		// takes latitude (y) first.
		Point proj = new Point(); // In case need to project to projection
		// coords before adding
		if (lowerLeft.getUnits() != map.getProjectionUnits()) {
			map.latLonToProjection(lowerLeft.getY(), lowerLeft.getX(), proj);
		} else {
			proj = lowerLeft;
		}

		// For example, corner (10,10) with delta 2 and 5 cells gives an upper right of (20,20).
		// The box is rebuilt in projection units.
		double newX = newDeltaX * noX;
		double newY = newDeltaY * noY;
		newX += proj.getX();
		newY += proj.getY();
		Point upperRight = new Point(newX, newY, map.getProjectionUnits());
		setBbox(new BoundingBox(proj, upperRight));
		setDeltaX(newDeltaX);
		setDeltaY(newDeltaY);
		setNoX(noX);
		setNoY(noY);
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	/**
	 * Set the lower left corner of the grid based on the upper right corner and
	 * deltaX, deltaY, noX, and noY. All of these params get set.
	 */
	public void calcLowerLeft(Point upperRight, double newDeltaX,
			double newDeltaY, int noX, int noY) throws Exception {
		if (map == null) {
			throw new Exception(
					"Cannot calculate lower left corner because a "
							+ "map projection is not defined for this grid");
		}

		// A corner not in projection units is taken as lon/lat and projected, latitude first.
		Point proj = new Point(); // In case need to project to projection
		// coords before subtracting
		if (upperRight.getUnits() != map.getProjectionUnits()) {
			map.latLonToProjection(upperRight.getY(), upperRight.getX(), proj);
		} else {
			proj = upperRight;
		}

		// For example, corner (35,35) with delta 3 and 5 cells gives a lower left of (20,20).
		double newX = newDeltaX * noX;
		double newY = newDeltaY * noY;
		newX = proj.getX() - newX;
		newY = proj.getY() - newY;
		Point lowerLeft = new Point(newX, newY, map.getProjectionUnits());
		setBbox(new BoundingBox(lowerLeft, proj));
		setDeltaX(newDeltaX);
		setDeltaY(newDeltaY);
		setNoX(noX);
		setNoY(noY);
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	public String getReadableClassName(boolean plural) {
		if (plural) {
			return READABLE_CLASS_NAME_PLURAL;
		} else {
			return READABLE_CLASS_NAME;
		}
	}

	public boolean isComplete() {
		// A grid is complete only with nonzero deltaX and deltaY. Negative deltas still pass.
		if (!super.isComplete()) {
			return false;
		} else {
			// Make sure dx and dy have also been set
			return (deltaX != 0 && deltaY != 0);
		}
	}

	/**
	 * Instantiate a grid from a line of IOAPI grid information. Returns null if
	 * the line is empty or names a different projection.
	 * 
	 * Example line:
	 * 
	 * 'LAMB_NORW_S' -121.40213D0, 24.29098D0, 2.70762D0, 2.70000D0, 60, 54, 1
	 * 
	 * @param projection
	 *            the map projection to be used
	 * @param name
	 *            the name of this grid
	 * @param line
	 *            the line of text to be parsed with the grid information, e.g.
	 *            from an IOAPI File
	 * @return A newly created RegularGrid, or null if the line does not match
	 *         the projection
	 */
	public static RegularGrid createIoapiGrid(MapProjection projection,
			String name, String line) throws Exception {
		StringTokenizer numTokens;

		// If there are commas, use them, else spaces
		if (line.indexOf(',') > 0) {
			numTokens = new StringTokenizer(line, ",");
		} else {
			numTokens = new StringTokenizer(line, " ");
		}
		RegularGrid newGrid = null;
		String gridStr = "";
		// An empty or all-delimiter line yields no tokens and returns null.
		if (numTokens.hasMoreElements()) {
			String projectionName = numTokens.nextToken();
			if (!projectionName.substring(projectionName.indexOf('\'') + 1,
			projectionName.lastIndexOf('\'')).equalsIgnoreCase(
					projection.getName())) {
				return null;
			}
			// Fortran-style exponents are rewritten for parseDouble, so "2.70000D0" becomes
			// "2.70000E0". parseDouble ignores the space left after each comma. Fewer than six
			// numbers throw NoSuchElementException, and any further token is ignored.
			String firstRest = projectionName.substring(
					projectionName.lastIndexOf('\'') + 1).trim();
			double iLLX = Double.parseDouble((firstRest.length() > 0 ? firstRest
					: numTokens.nextToken()).replace('D', 'E'));
			double iLLY = Double.parseDouble(numTokens.nextToken().replace('D',
			'E'));
			double idX = Double.parseDouble(numTokens.nextToken().replace('D',
			'E'));
			double idY = Double.parseDouble(numTokens.nextToken().replace('D',
			'E'));
			// Counts are parsed as doubles and then cast, so a fractional count is truncated.
			double inX = Double.parseDouble(numTokens.nextToken().replace('D',
			'E'));
			double inY = Double.parseDouble(numTokens.nextToken().replace('D',
			'E'));
			Point lowerLeft = new Point(iLLX, iLLY, projection
					.getProjectionUnits());
			newGrid = new RegularGrid(name);
			// The projection must be set first because calcUpperRight throws without one.
			newGrid.setMapProjection(projection);
			newGrid.calcUpperRight(lowerLeft, idX, idY, (int) inX, (int) inY);
			newGrid.setDrawColor(Color.black);
			return newGrid;
		}
		return null;
	}

	/**
	 * Writes the exported (i.e. printable) contents of this grid in the given
	 * export format.
	 * 
	 * @param version
	 *            the export format
	 * @throws Exception
	 *             what the problem is
	 */
	public String export(int version) throws Exception {
		if (!isComplete()) {
			throw new Exception("Grid " + this.getName()
					+ " cannot be exported " + "because it does not contain "
					+ "all required information");
		}
		try {
			StringBuffer rtnStr = new StringBuffer();
			switch (version) {
			// The output follows the layout createIoapiGrid reads: a quoted name line, then the
			// quoted projection, lower-left x and y, deltaX, deltaY, noX, noY and a trailing 1.
			case 52417:
				rtnStr.append("'" + Exporter.check(this.getName()) + "'"
						+ Exporter.END_LINE);
				rtnStr.append("'"
						+ Exporter.check(this.getMapProjection().getName())
						+ "', ");
				rtnStr
				.append(Exporter
						.replaceEwithD((Grid.numberFormatter.format(getBbox(
								true).getLowerLeft().getX())
								+ ", "
								+ Grid.numberFormatter.format(getBbox(true)
										.getLowerLeft().getY())
										+ ", "
										+ Grid.numberFormatter.format(deltaX)
										+ ", "
										+ Grid.numberFormatter.format(deltaY)
										+ ", "
										+ noX
										+ ", "
										+ noY
										+ ", 1"
										+ Exporter.END_LINE)));
				break;
			default: // This should never happen
				throw new Exception("Export type not known");
			}
			return rtnStr.toString();
		} catch (Exception e) {
			// Every failure, including an unknown version, is rethrown with this one message, and
			// the original cause is dropped.
			throw new Exception("Error exporting Grid " + this.getName());
		}
	}

	/**
	 * Set the factor by which the grid lines are thinned.
	 * 
	 * @param thinLinesBy0
	 *            a non-negative integer as text
	 * @throws Exception
	 */
	public void setThinLinesBy(String thinLinesBy0) throws Exception {
		int thinBy = 0;
		try {
			// The input is trimmed and zero is accepted. A null string throws NullPointerException
			// rather than this message.
			thinBy = Integer.parseInt(thinLinesBy0.trim());
		} catch (NumberFormatException ne) {
			throw new Exception("Lines can only be thinned by a positve integer");
		}
		if (thinBy < 0) {
			throw new Exception("Lines can only be thinned by a positve integer");
		}
		setThinLinesBy(thinBy);
	}

	/**
	 * Set the factor by which the grid lines are thinned.
	 * 
	 * @param thinLinesBy0
	 *            the thinning factor
	 * @throws Exception
	 */
	public void setThinLinesBy(int thinLinesBy0) throws Exception {
		// This overload does no range check. The field is transient, so it is not serialized with
		// the grid.
		thinLinesBy = thinLinesBy0;
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	public int getThinLinesBy() {
		return thinLinesBy;
	}

	/**
	 * When there are multiple layers, this value will be used to determine
	 * which layer is drawn first.
	 * 
	 * @return the draw rank.
	 */
	public int getDrawRank() {
		return drawRank;
	}

	/**
	 * When there are multiple layers, the draw rank will be used to determine
	 * which layer is drawn first.
	 * 
	 * @param drawRank
	 *            the draw rank to set
	 */
	public void setDrawRank(int drawRank) {
		this.drawRank = drawRank;
		notifyObservers(GRID_INFO_CHANGED, this);
	}

	/**
	 * Return the color in which this layer is to be drawn
	 * 
	 * @return the draw color for this grid.
	 */
	public Color getDrawColor() {
		return drawColor;
	}

	/**
	 * Set the color in which this layer is to be drawn
	 * 
	 * @param drawColor
	 *            the color in which this layer is to be drawn
	 */
	public void setDrawColor(Color drawColor) {
		this.drawColor = drawColor;
		notifyObservers(GRID_INFO_CHANGED, this);
	}

}
