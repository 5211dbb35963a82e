package gov.zenleza.trim.gis;

import com.objectspace.jgl.Array;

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
    protected Array polygons = new Array();
    /** contains a list of points objects */
    protected Array points = new Array();
    /** contains a list of text objects */
    protected Array texts = new Array();
    /** contains a list of image objects */
    protected Array images = new Array();

    /** creates new Overlay*/
    public Overlay() {
    }

    /**
     * Returns an Array of requested item.
     * objName can be one of the type constants defined above.
     */
    public abstract Array getObjects(int objName);

    /**
     * Reads in a file
     */
    public abstract void read(String[] fileNames) throws Exception;

    /**
     * Writes in a file
     */
    public abstract void write(String fileName);
}
