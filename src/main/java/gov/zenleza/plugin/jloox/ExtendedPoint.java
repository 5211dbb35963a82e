package gov.zenleza.plugin.jloox;

import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisTransformation;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisWorldBounds;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Point objects, use a specified shape and specified size.
 */
public class ExtendedPoint extends LxGisPoint.Double
{
    private static final char[] crossChar = new char[] {'+'};
    private static final char[] starChar = new char[] {'*'};

    /**
     * Shape codes for draw(). Any other value draws nothing.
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
    
    protected short type = CIRCLE;
    /**
     * Half-width in pixels. The default 2 gives a 4-pixel circle or square.
     */
    protected int size = 2;

    /**
     * Creates a Point with an initial x,y positions.
     *
     * @param x  Initial x position in world units.
     * @param y  Initial y position in world units.
     * @see LxGisPoint.Double#Double(double, double)
     */
    public ExtendedPoint(double x, double y)
    {
        super(x, y);
    }

    /**
     * Creates a Point with an initial x,y positions, shape, and size.
     *
     * @param x  Initial x position in world units.
     * @param y  Initial y position in world units.
     * @param type The point type.
     * @param size The size of the point in pixels.
     * @see LxGisPoint.Double#Double(double, double)
     */
    public ExtendedPoint(double x, double y, short type, int size)
    {
        super(x, y);
        this.type = type;
        this.size = size;
    }

    /**
     * {@inheritDoc}
     */
    public LxGisWorldBounds getBounds()
    {
    	// Before the first draw the point's own bounds are used. After that, the bounds reflect
    	// the view of the most recent draw.
    	if (bounds != null) return bounds;
    	else return this;
    }

    LxGisWorldBounds bounds = null;
    /**
     * A 2*size pixel square centered on the point's screen position is turned back into world
     * units, so the bounds follow the drawn size at the current scale.
     */
    private void setBounds(LxGisView view) {
    	LxGisTransformation transformation = view.getTransformation();
    	transformation.setWorldPoint(getX(), getY());
    	transformation.setScreenRect(transformation.getScreenX() - size,transformation.getScreenY() - size,2*size,2*size);
    	bounds  = new LxGisWorldBounds.Double(transformation.getWorldX(),transformation.getWorldY(),transformation.getWorldWidth(),transformation.getWorldHeight()); 
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void draw(LxGisView view)
    {
        // setBounds leaves a screen rectangle in the shared transformation, so the world point is
        // set again before screen coordinates are read.
        setBounds(view);
    	LxGisTransformation transformation = view.getTransformation();
    	transformation.setWorldPoint(getX(), getY());

        int screenX = transformation.getScreenX();
        int screenY = transformation.getScreenY();

        Graphics g = view.getGisGraphics();

        Color oldColor = null;
        Object status = getStatus();
        // A Color status overrides the drawing color. The old color is restored after drawing.
        if (status instanceof Color) {
            oldColor = g.getColor();
            g.setColor((Color) status);
        }
        
        // Circle and square are centered. With size 2 they fill 4x4 pixels starting at (screenX-2,
        // screenY-2).
        int diam = 2 * size;
        switch (type) {
        case ExtendedPoint.CIRCLE:
            g.fillOval(screenX - size, screenY - size, diam, diam);
            break;
        case ExtendedPoint.SQUARE:
            g.fillRect(screenX - size, screenY - size, diam, diam);
            break;
        case ExtendedPoint.DIAMOND:
            int[] dx = new int[4];
            int[] dy = new int[4];

            // Each vertex lies diam-1 pixels from the center, so with size 2 the diamond spans 7
            // pixels, larger than the circle.
            dx[0] = screenX;
            dy[0] = screenY - diam + 1;
            dx[1] = screenX + diam - 1;
            dy[1] = screenY;
            dx[2] = screenX;
            dy[2] = screenY + diam - 1;
            dx[3] = screenX - diam + 1;
            dy[3] = screenY;
            g.fillPolygon(dx, dy, dx.length);
            break;
        case ExtendedPoint.TRIANGLE:
            int[] tx = new int[3];
            int[] ty = new int[3];

            tx[0] = screenX;
            ty[0] = screenY - diam + 1;
            tx[1] = screenX + diam - 1;
            ty[1] = screenY + diam - 1;
            tx[2] = screenX - diam + 1;
            ty[2] = screenY + diam - 1;
            g.fillPolygon(tx, ty, tx.length);
            break;
        case ExtendedPoint.CROSS:
            Font oldFont = g.getFont();
            // The font size is 8*size*size, so size 2 gives 32 and size 3 gives 72.
            g.setFont(new Font(oldFont.getName(), Font.BOLD, diam*4*size));
            FontMetrics metrics = g.getFontMetrics();

            int x = metrics.charWidth('+');
            int y = metrics.getHeight();

            // Half the glyph width centers it horizontally. The baseline shift of a third of the
            // height roughly centers it vertically.
            g.drawChars(crossChar, 0, 1, screenX - x/2, screenY + y/3);
            g.setFont(oldFont);
            break;
        case ExtendedPoint.STAR:
            oldFont = g.getFont();
            // The font size is 10*size*size, so size 2 gives 40.
            g.setFont(new Font(oldFont.getName(), Font.BOLD, diam*5*size));
            metrics = g.getFontMetrics();

            x = metrics.charWidth('*');
            y = metrics.getHeight();

            g.drawChars(starChar, 0, 1, screenX - x/2, screenY + y/2);
            g.setFont(oldFont);
            break;
        }
        if (oldColor != null) {
            g.setColor(oldColor);
        }
    }
}
