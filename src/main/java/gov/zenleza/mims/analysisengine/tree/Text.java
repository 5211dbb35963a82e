/*
 * Holds a piece of text and its drawing attributes as plain settable values with defaults.
 * setPosition is the only setter that changes several fields together: the anchor code and its x
 * and y. No setter checks its argument.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * A text (title, label) and how it is drawn.
 */
public class Text implements Serializable
{
    static final long serialVersionUID = 1L;

    private String textString = "";
    private Color color = Color.black;
    /**
     * 1.0 is the normal text size, so 2.0 would draw it twice as large.
     */
    private double textExpansion = 1.0;
    private double textDegreesRotation = 0.0;
    /**
     * The defaults for typeface and style are values from the lists accepted by their setters.
     */
    private String typeface = "sans serif";
    private String style = "plain";
    /**
     * By default the middle of the text sits at the centre (0.5, 0.5) of its region.
     */
    private String position = "C";
    private double x = 0.5;
    private double y = 0.5;

    public void setTextString(String textString)
    {
        this.textString = textString;
    }

    public String getTextString()
    {
        return textString;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * @param textExpansion the size relative to the normal text size
     */
    public void setTextExpansion(double textExpansion)
    {
        this.textExpansion = textExpansion;
    }

    public double getTextExpansion()
    {
        return textExpansion;
    }

    public void setTextDegreesRotation(double textDegreesRotation)
    {
        this.textDegreesRotation = textDegreesRotation;
    }

    public double getTextDegreesRotation()
    {
        return textDegreesRotation;
    }

    /**
     * @param typeface "sans serif", "serif" or "mono"
     */
    public void setTypeface(String typeface)
    {
        this.typeface = typeface;
    }

    public String getTypeface()
    {
        return typeface;
    }

    /**
     * @param style "plain", "bold", "italic" or "bold italic"
     */
    public void setStyle(String style)
    {
        this.style = style;
    }

    public String getStyle()
    {
        return style;
    }

    /**
     * @param position which part of the text is at (x, y): "L" its start, "R" its end, any other
     * value (e.g. "C") its middle
     * @param x the horizontal place in its region, 0 (left) to 1 (right)
     * @param y the vertical place in its region, 0 (bottom) to 1 (top)
     */
    public void setPosition(String position, double x, double y)
    {
        // Stored unchecked, so an unknown position code is kept as given and the text is centred
        // on x.
        this.position = position;
        this.x = x;
        this.y = y;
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
}
