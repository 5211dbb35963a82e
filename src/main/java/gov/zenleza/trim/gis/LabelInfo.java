/*
 * Holds the settings for one map label: its text, its symbol's color, shape and size, its font
 * name, style, size and color, its orientation, and its x,y position. The constructor sets every
 * field.
 */
package gov.zenleza.trim.gis;

class LabelInfo {
    public String text;
    public String symbolColor;
    public short shape;
    public int symbolSize;
    public String font;
    public int fontStyle;
    public int fontSize;
    public String fontColor;
    public short orientation;
    double x;
    double y;
    
    public LabelInfo(String t, String sc, short shp, int ssize, String f,
      int fs, int fsize, String fc, short o, double x, double y) {
      text = t;
      symbolColor = sc;
      shape = shp;
      symbolSize = ssize;
      font = f;
      fontStyle = fs;
      fontSize = fsize;
      fontColor = fc;
      orientation = o;
      this.x = x;
      this.y = y;
    } 
}
