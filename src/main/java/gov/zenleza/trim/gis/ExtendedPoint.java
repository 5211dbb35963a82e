package gov.zenleza.trim.gis;

import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisWorldBounds;
import com.loox.gis.LxGisWorldBounds.Double;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * An extended version of the LxGisPoint$Double class with an additional
 * shape parameter for drawing.
 *
 */
public class ExtendedPoint extends LxGisPoint.Double {

    /**
     * Single-character arrays in the form drawChars expects.
     */
    private static final char[] crossChar = { '+' };
    private static final char[] starChar = { '*' };

    /**
     * These codes select the branch in draw. Any other value draws nothing, but still sets the
     * bounds.
     */
    public static final short CIRCLE = 0;
    public static final short SQUARE = 1;
    public static final short DIAMOND = 2;
    public static final short TRIANGLE = 3;
    public static final short CROSS = 4;
    public static final short STAR = 5;

    public static final String CIRCLE_STR = "Circle";
    public static final String SQUARE_STR = "Square";
    public static final String DIAMOND_STR = "Diamond";
    public static final String TRIANGLE_STR = "Triangle";
    public static final String CROSS_STR = "Cross";
    public static final String STAR_STR = "Star";



    protected short shape=CIRCLE;
    /**
     * Size is half the drawn width in pixels: a circle or square spans 2*size pixels around the
     * point.
     */
    protected int size=5;   // size is basically the unzoomed size value.

    /**
     * Creates an extended point with all of the characteristics of an LxGisPoint.
     */
    public ExtendedPoint(double x, double y) {
        super(x, y);
    }

    /**
     * Creates an extended point with all of the characteristics of an LxGisPoint
     * plus a shape parameter.  The shape parameter is used by the overridden
     * draw method.
     *
     * @param shape The shape that this point is to be drawn in.
     * @param size The unzoomed size of this object.
     */
    public ExtendedPoint(double x, double y, short shape, int size) {
        super(x, y);
        this.shape = shape;
        this.size = size;
    }

    /**
     * Returns the bounds computed during the last draw, or this point if it
     * has not been drawn yet.
     */
    public LxGisWorldBounds getBounds() {
        // bounds is set only by draw, so before the first draw the point itself is returned.
        if (bounds!=null){
            return bounds;
        } else {
            return this;
        }
    }

    /**
     * @return this object's unzoomed size
     */

    public int getSize(){
        return size;
    }

    /**
     * @return the shape of this object
     */
    public short getShape(){
        return shape;
    }


    LxGisWorldBounds bounds = null;

    /**
     * Calculates the world bounds of the point based on the view it is being
     * drawn to.
     */
    private void setBounds(LxGisView view){
        LxGisTransformation transformation = view.getTransformation();
        transformation.setWorldPoint(getX(), getY());
        int x = transformation.getScreenX();
        int y = transformation.getScreenY();
        // A 2*size pixel square is turned into world units, so the bounds follow the zoom while
        // size stays in pixels.
        transformation.setScreenRect(x - size, y - size, 2*size, 2*size);
        bounds = new LxGisWorldBounds.Double(
                transformation.getWorldX(),
                transformation.getWorldY(),
                transformation.getWorldWidth(),
                transformation.getWorldHeight());

    }


    /**
     * Overrides the default draw method to draw the item differently depending
     * on the shape parameter.
     */
    public void draw(LxGisView view){
        
        // Bounds are recomputed on every draw because the screen-to-world scale can change between
        // draws.
        setBounds(view);
        LxGisTransformation transformation = view.getTransformation();
        // setBounds left the transformation set to a screen rectangle, so the world point must be
        // set again before reading screen coordinates.
        transformation.setWorldPoint(getX(), getY());
        int x = transformation.getScreenX();
        int y = transformation.getScreenY();
        Graphics g = view.getGisGraphics();
        Color color = null;
        Object status = getStatus();
        // A Color status overrides the current color only for this point. The previous color is
        // restored at the end, so later items are unaffected.
        if (status instanceof Color) {
            color = g.getColor();
            g.setColor((Color) status);
        }
        
        // Example: size 5 gives a 10 pixel box from x-5 to x+5.
        int size1to1= 2 * size;
        
        switch (shape){
            case CIRCLE:
                g.fillOval(x-size, y-size, size1to1, size1to1);
                break;
            case SQUARE:
                g.fillRect(x-size, y-size, size1to1, size1to1);
                break;
            case DIAMOND:
                int[] xpoints = new int[4];
                int[] ypoints = new int[4];
                xpoints[0] = x;
                // Diamond vertices lie 2*size-1 pixels from the center, so the diamond is about
                // twice as wide as a circle. With size 5 they sit at ±9.
                ypoints[0] = y - size1to1 + 1;
                xpoints[1] = x + size1to1 - 1;
                ypoints[1] = y;
                xpoints[2] = x;
                ypoints[2] = y + size1to1 - 1;
                xpoints[3] = x - size1to1 + 1;
                ypoints[3] = y;
                g.fillPolygon(xpoints, ypoints, xpoints.length);
                break;
            case TRIANGLE:
                // Apex above the point, base below it, each 2*size-1 pixels away.
                xpoints = new int[3];
                ypoints = new int[3];
                xpoints[0] = x;
                ypoints[0] = y - size1to1 + 1;
                xpoints[1] = x + size1to1 - 1;
                ypoints[1] = y + size1to1 - 1;
                xpoints[2] = x - size1to1 + 1;
                ypoints[2] = y + size1to1 - 1;
                g.fillPolygon(xpoints, ypoints, xpoints.length);
                break;
            case CROSS:
                Font oldFont = g.getFont();
                // Font size is 8*size², so size 5 gives 200 points, and STAR's 10*size² gives 250.
                int newFontSize =  size1to1 * 4 * size; // magic number!!
                g.setFont(new Font(oldFont.getName(), Font.BOLD, newFontSize));
                FontMetrics fm = g.getFontMetrics();
                int charWidth = fm.charWidth('+');
                int charHeight = fm.getHeight();
                // drawChars places the baseline at y. Half the width centers the glyph
                // horizontally, and the height fraction pulls it down toward the point.
                g.drawChars(crossChar,0,1,x-charWidth/2,y+charHeight/3); // magic number!!
                // Restore the font so later drawing on the shared Graphics is unaffected.
                g.setFont(oldFont);
                break;
            case STAR:
                oldFont = g.getFont();
                newFontSize =  size1to1 * 5 * size; // magic number!!
                g.setFont(new Font(oldFont.getName(), Font.BOLD, newFontSize));
                fm = g.getFontMetrics();
                charWidth = fm.charWidth('*');
                charHeight = fm.getHeight();
                g.drawChars(starChar,0,1,x-charWidth/2,y+charHeight/2); // magic number!!
                g.setFont(oldFont);
                break;
        }
        
        if (color!=null) {
            g.setColor(color);
        }
    }
}
