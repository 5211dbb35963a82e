/*
 * Holds a point symbol's type, size, color string and x, y position as public fields set by the
 * constructor.
 */
package gov.zenleza.plugin.jloox;

public class PointInfo{
    
    public short type;
    
    public int size;
    
    public String color;
    
    public double x,y;
    
    public PointInfo(short tpe, int szz, String clr, double xx, double yy){
        type = tpe;
        size = szz;
        color = clr;
        x = xx;
        y = yy;
    }
    
}
