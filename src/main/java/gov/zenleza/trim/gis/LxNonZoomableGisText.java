package gov.zenleza.trim.gis;

import com.loox.gis.LxGisText;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;

import java.awt.Color;
import java.awt.Graphics;

/**
 * GIS text drawn at a world point but always with its own font, so zooming moves it without
 * resizing it.
 */
public class LxNonZoomableGisText extends LxGisText {
  double x,y;
  String string;

  /**
   * Creates a GisText from a string. 
   * @param x X world coordinate
   * @param y Y world coordinate
   * @param string Text to draw
   */
  public LxNonZoomableGisText(double x, double y,String string) {
    super(x,y,string);
    this.x=x;
    this.y=y;
    this.string=string;
  }

  /** 
   * Draws the string, called by the view.
   * @param v Current view
   */

  public void draw(LxGisView v) {
    LxGisTransformation t = v.getTransformation();
    t.setWorldPoint(x,y);
    int xo=t.getScreenX();
    int yo=t.getScreenY();
    
    Graphics currentGraphics = v.getGisGraphics();
    Color oldColor = null;
    Object status = getStatus();
    // A Color status tints the text and the old colour is restored afterward. Any other status
    // draws in the current colour.
    if (status instanceof Color) {
      oldColor = currentGraphics.getColor();
      currentGraphics.setColor((Color)status);
    }
    currentGraphics.setFont(getFont());
    currentGraphics.drawString(string,xo,yo); 
    if (oldColor!=null)
      currentGraphics.setColor(oldColor);            
  }
    
}
