/*
 * Holds the placement and look of a plot legend as plain values with defaults, which are read back
 * through the getters. No setter checks its argument. setPosition is the only setter that changes
 * several fields at once, so the margin code, the place and the justification always come from the
 * same call. Every field is a Serializable value or a primitive, so a legend can be serialized
 * along with whatever holds it.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * The legend of a plot: one entry per data set, named after the data set.
 */
public class Legend implements Serializable
{
    /**
     * Fixed, so the serialized form is identified by this value rather than by one computed from
     * the class.
     */
    static final long serialVersionUID = 1L;

    /**
     * With "R" the legend is centred on y, so the default y of 0.5 puts it halfway up the right
     * margin.
     */
    private String position = "R";
    private double x = 1.0;
    private double y = 0.5;
    /**
     * Read for placement inside the plot region. For example, 0.5 lines the middle of the legend
     * up with (x, y), and 0 puts its lower left corner there.
     */
    private double justification = 0.5;
    private Color backgroundColor = Color.white;
    private double characterExpansion = 1.0;
    private int numberColumns = 1;
    private boolean horizontal = false;
    private double xInterspacing = 1.0;
    private double yInterspacing = 1.0;

    /**
     * @param position the margin the legend is drawn in: "R", "L", "T" or "B", where it is
     * centred on y (R, L) or on x (T, B); any other value draws it inside the plot region
     * @param x the horizontal place, 0 (left) to 1 (right) of the plot region
     * @param y the vertical place, 0 (bottom) to 1 (top) of the plot region
     * @param justification inside the plot region, which part of the legend is placed at (x,y):
     * 0 its lower left corner, 0.5 its middle, 1 its upper right corner
     */
    public void setPosition(String position, double x, double y, double justification)
    {
        // Nothing is range-checked here: an x or y outside 0..1, or an unknown position code, is
        // stored as given.
        this.position = position;
        this.x = x;
        this.y = y;
        this.justification = justification;
    }

    public String getPosition()
    {
        return position;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getJustification()
    {
        return justification;
    }

    public void setBackgroundColor(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setCharacterExpansion(double characterExpansion)
    {
        this.characterExpansion = characterExpansion;
    }

    public double getCharacterExpansion()
    {
        return characterExpansion;
    }

    public void setNumberColumns(int numberColumns)
    {
        this.numberColumns = numberColumns;
    }

    public int getNumberColumns()
    {
        return numberColumns;
    }

    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public void setXInterspacing(double xInterspacing)
    {
        this.xInterspacing = xInterspacing;
    }

    public double getXInterspacing()
    {
        return xInterspacing;
    }

    public void setYInterspacing(double yInterspacing)
    {
        this.yInterspacing = yInterspacing;
    }

    public double getYInterspacing()
    {
        return yInterspacing;
    }
}
