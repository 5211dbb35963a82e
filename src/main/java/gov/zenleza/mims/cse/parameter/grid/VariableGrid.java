package gov.zenleza.mims.cse.parameter.grid;

/**
 * This class defines a grid, which consists of many cells or segments of
 * different sizes. The BoundingBox maintains the coordinates of the corner
 * points.
 */
public class VariableGrid extends OrthogonalGrid {

	public static final String READABLE_CLASS_NAME = "VariableGrid";

	public static final String READABLE_CLASS_NAME_PLURAL = "VariableGrids";

	static final long serialVersionUID = 1L;

	/**
	 * Constructor with only a String name.
	 * 
	 * @param setName
	 *            is required, non-null
	 */
	public VariableGrid(String setName) {
		super(setName);
		// This is assigned after the superclass constructor returns, so it overrides any value set
		// there. RegularGrid sets true at the same point.
		isRegular = false;
	}

	/**
	 * Constructor with a String name and BoundingBox.
	 * 
	 * @param setName
	 *            is required, non-null
	 */
	public VariableGrid(BoundingBox newBbox, String setName) {
		super(setName, newBbox);
		isRegular = false;
	}

	/**
	 * Unlike RegularGrid, these display names have no space.
	 */
	public String getReadableClassName(boolean plural) {
		if (plural) {
			return READABLE_CLASS_NAME_PLURAL;
		} else {
			return READABLE_CLASS_NAME;
		}
	}
}
