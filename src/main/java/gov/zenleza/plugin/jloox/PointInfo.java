package gov.zenleza.plugin.jloox;

/**
 * Plain data holder for one point symbol; its color is kept as a string.
 */
class PointInfo{
    
    short type;
    
    int size;
    
    String color;
    
    double x,y;
    
    public PointInfo(short tpe, int szz, String clr, double xx, double yy){
        type = tpe;
        size = szz;
        color = clr;
        x = xx;
        y = yy;
    }
    
}
