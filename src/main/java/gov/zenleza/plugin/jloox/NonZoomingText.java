package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisText;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 *  A class defining a geographic string and its position, drawn at a fixed font size.
 */

public class NonZoomingText extends LxGisText {

    /**
     * Default for the constructors that take no font. getFont always returns this value, whatever
     * the zoom.
     */
    private Font localFont = new Font("Arial", Font.PLAIN, 12);
    /** 
     *  Creates a non-initialized string.
     */
    public NonZoomingText() {
        super();
    }

    /** 
     *  Creates a string and sets its position.
     *  @param x double
     *  @param y double
     *  @param txt the string to display
     */
    public NonZoomingText(double x, double y, String txt) {
        super(x, y, txt);
    }

    /** 
     *  Creates a string, sets its position and sets its font.
     *  @param x double
     *  @param y double
     *  @param txt the string to display
     *  @param nFont the font used to display
     *  @param nZoomSeuil zoom threshold passed on to the parent text
     */
    public NonZoomingText(double x, double y, String txt, Font nFont, double nZoomSeuil) {
        super(x, y, txt, nFont, nZoomSeuil);
        // Keeps its own copy of the font so getFont can ignore zoom.
        localFont = nFont;
    }

    public void draw(LxGisView gisView) {


	LxGisTransformation gisTransform = gisView.getTransformation();
	// Unlike LxNonZoomableGISText, this reads position and text from the parent, so the parent's
	// setters take effect.
	gisTransform.setWorldPoint( this.getX(), this.getY() );

	int screenX = gisTransform.getScreenX();
        int screenY = gisTransform.getScreenY();

        Graphics g = gisView.getGisGraphics();
        Color c = null;
        Object status = this.getStatus();
        // A Color status overrides the drawing color only for this string; the old color is put
        // back so other shapes using the same Graphics are unaffected.
        if (status instanceof Color) {
            c = g.getColor();
            g.setColor((Color)status);
        }
        g.setFont(this.getFont());

        g.drawString(this.getText(), screenX, screenY);

        if (c != null) {
            g.setColor(c);
        }
    }

    /**
     * Overridden so draw and callers get the fixed font instead of a zoom-scaled one.
     */
    public Font getFont() {
      return localFont;
    }
    
    /**
     *  Gets the font used to display text. The font does not change with the zoom.
     *  @param gisView the view to used for display
     *  @return Font the font to use for display
     */
    public Font getFont(LxGisView gisView) {
        return localFont;
    }

    public void setFont(Font Font)
    {
      localFont = Font;
    }
    
}
