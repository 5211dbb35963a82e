package gov.zenleza.mims.cse.parameter.grid;

/**
 * IrregularCellGrid.java
 * 
 * This class represents a grid of cells that is neither orthogonal nor
 * regular.
 * 
 */
public class IrregularCellGrid extends Grid {
    /*************************************************
     ******************** Fields *********************
     *************************************************/
    
    /** What this grid is called in single and plural form */
    public static final String READABLE_CLASS_NAME = "IrregularCellGrid";
    public static final String READABLE_CLASS_NAME_PLURAL = "IrregularCellGrids";
    
    /**
     * Serialized form version. Change it only when the stored fields change incompatibly.
     */
    static final long serialVersionUID = 1;
    
    /*************************************************
     ****************** Constructors *****************
     *************************************************/
    
    /**
     * Creates a new instance of IrregularCellGrid 
     */
    public IrregularCellGrid(String name) {
        super(name);
        // The name is set again here after the superclass constructor.
        this.name = name;
        // Both flags false mark the grid as neither orthogonal nor regular.
        this.isOrthogonal = false;
        this.isRegular = false;
    }
    
    /**
     * Creates a new instance of IrregularCellGrid 
     */
    public IrregularCellGrid(String name, BoundingBox bbox) {
        super(name);
        this.name = name;
        this.bbox = bbox;
        this.isOrthogonal = false;
        this.isRegular = false;
    }
    
    /*************************************************
     ***************** Other Methods *****************
     *************************************************/
    /** 
     * Return a string representing the subclass
     * @param plural If true returns plural form
     */
    public String getReadableClassName(boolean plural) {
        if(plural) {
            return READABLE_CLASS_NAME_PLURAL;
        } else {
            return READABLE_CLASS_NAME;
        }
    }
    
    
    /**
     * Always reports complete, since there is no property here to check.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Irregular grids cannot be exported; this always throws.
     *
     * @throws Exception always
     */
	public String export(int format) throws Exception{
		// Any caller exporting a mixed list of grids must handle this exception.
		throw new Exception("Don't know how to export an irregular grid");
	}
}
