package gov.zenleza.plugin.jloox;

public class PolygonInfo{
    
	/** the polygon type, zero is filled, one is outline **/
	public short type;
	
	/** The thickness of the polygon **/
	public int linethickness;
	
	/**
	 * Style constant, as returned by getOutlineStyle.
	 */
	public int linestyle;
	
    public String fillColor;
    
    public String lineColor;
    
    /**
     * Parallel to ypoints: entry i of each array forms one vertex. Both arrays are stored by
     * reference, not copied.
     */
    public double xpoints[];

    public double ypoints[];
    
    /** constructor sets fields */
    public PolygonInfo(short tpe, int thk, int stle, String fillclr, String lineclr, double xpts[], double ypts[]){
        type = tpe;
        linethickness = thk;
        linestyle = stle;
        fillColor = fillclr;
        lineColor = lineclr;
        xpoints = xpts;
        ypoints = ypts;
    }
    
}
