/*
 * Draws a text label beside a point symbol on a GIS view and reports the area the pair covers in
 * world coordinates. draw first records that area through setBounds, then converts the point to
 * screen pixels. It places the text according to the orientation code and paints the chosen symbol
 * centred on the point. Text colour comes from fontColor, or else from a Color status. Symbol
 * colour comes the same way from symbolColor. Only the colour in effect before the symbol colour
 * was applied is restored.
 */
package gov.zenleza.trim.gis;

import com.loox.gis.LxGisText;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisWorldBounds;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Class to add labelled points to a plot
 */
public class LabelledPoint extends LxGisText{

  /**
   * Single-character arrays, so drawChars can paint the cross and star symbols.
   */
  private static final char crossChar[] = {'+'};
  private static final char starChar[] = {'*'};

  /**
   * Symbol shape codes for symbolShape; any other value makes draw throw IllegalArgumentException.
   */
  public static final short CIRCLE = 0;
  public static final short SQUARE = 1;
  public static final short DIAMOND = 2;
  public static final short TRIANGLE = 3;
  public static final short CROSS = 4;
  public static final short STAR = 5;
  public static final short NONE=6;

  /**
   * Label positions relative to the point, as compass directions; any value outside 0 to 8 makes
   * draw throw.
   */
  public static final short NORTH = 0;
  public static final short NORTHEAST = 1;
  public static final short EAST = 2;
  public static final short SOUTHEAST = 3;
  public static final short SOUTH = 4;
  public static final short SOUTHWEST = 5;
  public static final short WEST = 6;
  public static final short NORTHWEST = 7;
  public static final short CENTER = 8;


  /**
   * The defaults give a circle reaching 5 pixels from the point, with the label to its EAST
   * (orientation 2).
   */
  protected short symbolShape = 0;
  protected int symbolSize = 5;
  /**
   * When null, the symbol uses a Color status if there is one, otherwise the graphics' current
   * colour.
   */
  protected Color symbolColor = null;

  /**
   * Used both to draw the label and to measure it in setBounds, so the bounds follow any setFont
   * change.
   */
  private Font localFont = new Font("Arial",Font.PLAIN,12);
  protected Color fontColor = null;
  protected short orientation = 2;

  /**
   * Stays null until the first draw; getBounds returns the point itself until then.
   */
  protected LxGisWorldBounds bounds = null;

  public LabelledPoint(double x, double y, String text)
  {
    super(x, y, text);
  }

  public void draw(LxGisView v)
  {
    // Bounds are recomputed on every draw, so they follow the view's current scale.
    setBounds(v);

    LxGisTransformation t = v.getTransformation();
    t.setWorldPoint(getX(),getY());

    int x1 = t.getScreenX();
    int y1 = t.getScreenY();

    FontMetrics fm = null;
    Font oldFont = null;
    int width=0,height=0,descent=0,x2=0,y2=0;
    Graphics currentGraphics = v.getGisGraphics();

    //Save the current font
    oldFont = currentGraphics.getFont();

    // A Color status serves as the fallback colour for both the text and the symbol.
    Object status = getStatus();
    Color oldColor = null;

    //The font color is not restored afterwards
    if (fontColor != null) {
      Color c = currentGraphics.getColor();
      currentGraphics.setColor(fontColor);
    }else if (status instanceof Color) {
      Color c = currentGraphics.getColor();
      currentGraphics.setColor((Color)status);
    }else
      {oldColor = null;}

    //Draw the label text
    if (getText() != null){
      currentGraphics.setFont(getFont());
      fm = currentGraphics.getFontMetrics(getFont());
      width = fm.stringWidth(getText());
      // Only the ascent is used here, while setBounds measures the full line height.
      height = fm.getAscent();
      descent = fm.getDescent();

      // x2, y2 is the left end of the text baseline. For example, NORTH with x1=100, width=40 and
      // descent=3 gives x2=77, so the text is roughly centred above the symbol.
      switch (orientation)
      {
      case NORTH:
        x2 = x1 - width/2-descent;
        y2 = y1 - symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case NORTHEAST:
        x2 = x1 + symbolSize;
        y2 = y1 - symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case EAST:
        x2 = x1 + symbolSize;
        // This centres the text vertically on the point. With y1=50, ascent 12 and descent 3, the
        // baseline is at 53.
        y2 = y1 + height/2-descent;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case SOUTHEAST:
        x2 = x1 + symbolSize;
        // The baseline sits one ascent plus symbolSize below the point, so the top of the text
        // clears the symbol.
        y2 = y1 + height + symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case SOUTH:
        x2 = x1 - width/2;
        y2 = y1 + height + symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case SOUTHWEST:
        x2 = x1 - width - symbolSize;
        y2 = y1 + height + symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case WEST:
        x2 = x1 - width - symbolSize-1;
        y2 = y1 + height/2 - descent;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case NORTHWEST:
        x2 = x1 - width - symbolSize;
        y2 = y1 - symbolSize;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      case CENTER:
        x2 = x1 - width/2;
        y2 = y1 + height/2-descent;
        currentGraphics.drawString(getText(),x2,y2);
        break;

      default:
        throw new IllegalArgumentException("Invalid orientation "+orientation+
                                           " in LabelledPoint.draw().");

      }

    } //end if (getText() != null)

    // oldColor records the colour in effect just before the symbol colour is applied, which may
    // already be the label colour. It is restored at the end only if it was set.
    if (symbolColor != null) { //set the symbol color if specified
      oldColor = currentGraphics.getColor();
      currentGraphics.setColor(symbolColor);
    }else if (status instanceof Color) {
      oldColor = currentGraphics.getColor();
      currentGraphics.setColor((Color)status);
    }else
      oldColor = null;

    // With the default size of 5, a circle or square spans 10 pixels, and the diamond and triangle
    // reach 5 pixels from the point.
    int scale = 1*symbolSize;
    int dblSize = 2*symbolSize;
    switch (symbolShape)
    {

    //Draw the point as a circle of radius symbolSize
    case CIRCLE:
      currentGraphics.fillOval(x1-symbolSize, y1-symbolSize, dblSize, dblSize);
      break;

    case SQUARE:
      currentGraphics.fillRect(x1-symbolSize, y1-symbolSize, dblSize, dblSize);
      break;

    case DIAMOND:
      // The vertices run top, right, bottom, left, each at distance scale from the point.
      int xpoints[] = new int[4];
      int ypoints[] = new int[4];
      xpoints[0] = x1;
      ypoints[0] = y1 - scale;
      xpoints[1] = x1 + scale;
      ypoints[1] = y1;
      xpoints[2] = x1;
      ypoints[2] = y1 + scale;
      xpoints[3] = x1 - scale;
      ypoints[3] = y1;
      currentGraphics.fillPolygon(xpoints,ypoints,xpoints.length);
      break;

    case TRIANGLE:
      // The apex is above the point and the base lies scale pixels below it.
      xpoints = new int[3];
      ypoints = new int[3];
      xpoints[0] = x1;
      ypoints[0] = y1 - scale;
      xpoints[1] = x1 + scale;
      ypoints[1] = y1 + scale;
      xpoints[2] = x1 - scale;
      ypoints[2] = y1 + scale;
      currentGraphics.fillPolygon(xpoints,ypoints,xpoints.length);
      break;

    case CROSS:
      oldFont = currentGraphics.getFont();
      // The glyph is drawn in bold at 4 times the symbol size, so 20 points for size 5. The
      // baseline is then shifted down and left so that the glyph sits over the point.
      Font newFont = new Font(oldFont.getName(),Font.BOLD,4*scale);
      currentGraphics.setFont(newFont);
      fm = currentGraphics.getFontMetrics(newFont);
      y1 += 1*fm.getAscent()/2;
      x1 -= fm.charWidth('*')/2;
      currentGraphics.drawChars(crossChar,0,1,x1,y1);
      currentGraphics.setFont(oldFont);
      break;

    case STAR:
      oldFont = currentGraphics.getFont();
      newFont = new Font(oldFont.getName(),Font.BOLD,4*scale);
      currentGraphics.setFont(newFont);
      fm = currentGraphics.getFontMetrics(newFont);
      // The star is lowered by two thirds of the ascent, rather than a half as for the cross.
      y1 += 2*fm.getAscent()/3;
      x1 -= fm.charWidth('*')/2;
      currentGraphics.drawChars(starChar,0,1,x1,y1);
      currentGraphics.setFont(oldFont);
      break;

    case NONE:
      break;

    default:
      throw new IllegalArgumentException("Invalid symbol shape "+symbolShape+
                                         " in LabelledPoint.draw().");
    }

    if (oldColor != null) {
      currentGraphics.setColor(oldColor);
    }

  }

  /**
   * Returns the area recorded by the last draw, or the point itself before any draw.
   */
  public LxGisWorldBounds getBounds()
  {
    if(bounds != null)
      return bounds;

    return this;
  }

  public Font getFont()
  {
    return localFont;
  }

  public Color getFontColor()
  {
    return this.fontColor;
  }

  public short getOrienation()
  {
    return orientation;
  }

  public Color getSymbolColor()
  {
    return symbolColor;
  }

  public int getSymbolSize(){
    return symbolSize;
    }

  public short getSymbolShape()
  {
    return symbolShape;
  }

  /**
   * Builds a screen rectangle around the point and label for the current orientation, then reads
   * it back in world units. For EAST with x1=100, symbolSize 5, strWidth 40 and strHeight 15, the
   * rectangle is 95, y1-7, 50 wide and 15 high.
   */
  private void setBounds(LxGisView v)
  {
    LxGisTransformation t = v.getTransformation();
    t.setWorldPoint(getX(),getY());

    int x1 = t.getScreenX();
    int y1 = t.getScreenY();

    FontMetrics fm = v.getFontMetrics(getFont());
    // With null text the width is 0, so the rectangle covers only the symbol and one line height.
    int strWidth = getText() != null ? fm.stringWidth(getText()) : 0;
    int strHeight = fm.getHeight();
    int dblSize = 2*symbolSize;

    switch (orientation){
      case NORTH:
      t.setScreenRect(x1-strWidth/2,
                      y1-strHeight-symbolSize,
                      strWidth,
                      strHeight+dblSize);
      break;

      case NORTHEAST:

      t.setScreenRect(x1 - symbolSize,
                      y1 - strHeight - symbolSize,
                      strWidth+dblSize,
                      strHeight+dblSize);
      break;

      case EAST:
      t.setScreenRect(x1 - symbolSize,
                      y1 - strHeight/2,
                      strWidth + dblSize,
                      strHeight);
      break;

      case SOUTHEAST:
      t.setScreenRect(x1 - symbolSize,
                      y1 - symbolSize,
                      strWidth + dblSize,
                      strHeight + dblSize);
      break;

      case SOUTH:
      t.setScreenRect(x1-strWidth/2,
                      y1-symbolSize,
                      strWidth,
                      strHeight+dblSize);
      break;

      case SOUTHWEST:
      t.setScreenRect(x1 - strWidth,
                      y1 - symbolSize,
                      strWidth + dblSize,
                      strHeight + dblSize);
      break;

      case WEST:
      t.setScreenRect(x1 - strWidth - symbolSize,
                      y1 - strHeight/2,
                      strWidth + dblSize,
                      strHeight);
      break;

      case NORTHWEST:
      t.setScreenRect(x1 - strWidth - symbolSize,
                      y1 - strHeight - symbolSize,
                      strWidth + dblSize,
                      strHeight + dblSize);
      break;

      case CENTER:
      t.setScreenRect(x1-strWidth/2,
                      y1-strHeight/2,
                      strWidth,
                      strHeight);

    }

    // The world rectangle read from the transformation becomes the bounds returned by getBounds.
    this.bounds=
      new LxGisWorldBounds.Double(t.getWorldX(),t.getWorldY(),t.getWorldWidth(),
                                  t.getWorldHeight());

  }

  public void setFont(Font f)
  {
    localFont = f;
  }

  public void setFontColor(Color c)
  {
    fontColor = c;
  }

  /**
   * No range check is made here; an unknown code fails only when draw runs.
   */
  public void setOrientation(short o)
  {
    orientation = o;
  }

  public void setSymbolColor(Color c)
  {
    symbolColor = c;
  }

  /**
   * The size sets the symbol's extent and also how far the label is offset from the point.
   */
  public void setSymbolSize(int size)
  {
    symbolSize = size;
  }

  public void setSymbolShape(short type)
  {
    symbolShape = type;
  }

}
