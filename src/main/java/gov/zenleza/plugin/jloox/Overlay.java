package gov.zenleza.plugin.jloox;

import java.util.ArrayList;

/**
 * This acts as a super class for classes that 
 * read and write spatial feature data.  
 * These are layered on top of geographic data.  
 * Potential candidates are ESRI shapefiles, 
 * and TIGER shapefiles.
 */
public abstract class Overlay {
    
    /** represents the polyline type*/
    public static final int POLYLINE = 0;
    
    /** represents the point type*/
    public static final int POINT = 1;

    /** represents the text type*/
    public static final int TEXT = 2;

    /** represents the image type*/
    public static final int IMAGE = 3;


	/** contains a list of polygon objects */
	protected ArrayList polygons = new ArrayList();

	/** contains a list of points objects */
	protected ArrayList points = new ArrayList();

	/** contains a list of text objects */
	protected ArrayList texts = new ArrayList();

    /** contains a list of image objects */
    protected ArrayList images = new ArrayList();
	
    
    /** creates new Overlay*/
    public Overlay() {
    }
    
    /**
     * Returns an ArrayList of requested item.
     * objName can be one of the type constants defined above.
     */
    public abstract ArrayList getObjects(int objName);
        
    /**
     * Reads in a file
     */
    public abstract void read(String[] fileNames) throws Exception;
    
    /**
     * Writes in a file
     */
    public abstract void write(String fileName);


}
