/*
 * Holds the drawing settings of one plot axis as plain mutable properties with defaults: black
 * axis and label colours, tick marks and their labels drawn, labels not perpendicular to the axis,
 * a plain font and an expansion of 1.0. It is kept as an option value under an axis keyword and
 * has no behaviour of its own.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * An axis of a plot: its label, tick marks and colours.
 */
public class Axis implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * Null until setAxisLabelText is called.
     */
    private Text axisLabelText = null;
    private boolean drawTickMarks = true;
    private boolean drawTickMarkLabels = true;
    private boolean drawTickMarkLabelsPerpendicularToAxis = false;
    private Color axisColor = Color.black;
    private Color tickMarkLabelColor = Color.black;
    /**
     * The same style names as Text.setStyle; "plain" by default.
     */
    private String tickMarkFont = "plain";
    /**
     * The expansion of the tick mark labels; it starts at 1.0 and is stored unchecked.
     */
    private double tickMarkLabelExpansion = 1.0;

    public void setAxisLabelText(Text axisLabelText)
    {
        // Only the reference is kept, so later changes to the Text object also appear through this
        // axis.
        this.axisLabelText = axisLabelText;
    }

    public Text getAxisLabelText()
    {
        return axisLabelText;
    }

    public void setDrawTickMarks(boolean drawTickMarks)
    {
        this.drawTickMarks = drawTickMarks;
    }

    public boolean isDrawTickMarks()
    {
        return drawTickMarks;
    }

    public void setDrawTickMarkLabels(boolean drawTickMarkLabels)
    {
        this.drawTickMarkLabels = drawTickMarkLabels;
    }

    public boolean isDrawTickMarkLabels()
    {
        return drawTickMarkLabels;
    }

    public void setDrawTickMarkLabelsPerpendicularToAxis(boolean perpendicular)
    {
        this.drawTickMarkLabelsPerpendicularToAxis = perpendicular;
    }

    public boolean isDrawTickMarkLabelsPerpendicularToAxis()
    {
        return drawTickMarkLabelsPerpendicularToAxis;
    }

    public void setAxisColor(Color axisColor)
    {
        // There is no null check; a null colour is stored as given, and so is one passed to the
        // other colour setters.
        this.axisColor = axisColor;
    }

    public Color getAxisColor()
    {
        return axisColor;
    }

    public void setTickMarkLabelColor(Color tickMarkLabelColor)
    {
        this.tickMarkLabelColor = tickMarkLabelColor;
    }

    public Color getTickMarkLabelColor()
    {
        return tickMarkLabelColor;
    }

    /**
     * @param tickMarkFont the style of the tick mark labels, as for Text.setStyle
     */
    public void setTickMarkFont(String tickMarkFont)
    {
        this.tickMarkFont = tickMarkFont;
    }

    public String getTickMarkFont()
    {
        return tickMarkFont;
    }

    public void setTickMarkLabelExpansion(double tickMarkLabelExpansion)
    {
        this.tickMarkLabelExpansion = tickMarkLabelExpansion;
    }

    public double getTickMarkLabelExpansion()
    {
        return tickMarkLabelExpansion;
    }
}
