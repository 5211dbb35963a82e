/*
 * Adds to the axis settings a log-scale flag and grid-line settings: an on flag, a colour, a line
 * width and a tick mark length. Grid lines start off, with light grey colour, width 1.0 and length
 * 0.5. Turning the grid on never changes these settings; they keep their defaults until they are
 * set.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;

/**
 * A numeric axis: it may be logarithmic and may draw grid lines at its tick marks.
 */
public class AxisNumeric extends Axis
{
    static final long serialVersionUID = 1L;

    /**
     * The axis is linear unless setLogScale(true) is called.
     */
    private boolean logScale = false;
    private boolean gridEnable = false;
    private Color gridColor = Color.lightGray;
    private double gridlineWidth = 1.0;
    private double gridTickmarkLength = 0.5;

    public void setLogScale(boolean logScale)
    {
        this.logScale = logScale;
    }

    public boolean isLogScale()
    {
        return logScale;
    }

    /**
     * Turns the grid lines on, with the current grid settings.
     */
    public void setGrid()
    {
        // Same effect as setGridEnable(true); only setGridEnable(false) turns the grid off again.
        gridEnable = true;
    }

    public void setGridEnable(boolean gridEnable)
    {
        this.gridEnable = gridEnable;
    }

    public boolean isGridEnable()
    {
        return gridEnable;
    }

    public void setGridColor(Color gridColor)
    {
        this.gridColor = gridColor;
    }

    public Color getGridColor()
    {
        return gridColor;
    }

    public void setGridlineWidth(double gridlineWidth)
    {
        this.gridlineWidth = gridlineWidth;
    }

    public double getGridlineWidth()
    {
        return gridlineWidth;
    }

    /**
     * @param gridTickmarkLength the length of the tick marks, in lines of text (0 for none)
     */
    public void setGridTickmarkLength(double gridTickmarkLength)
    {
        this.gridTickmarkLength = gridTickmarkLength;
    }

    public double getGridTickmarkLength()
    {
        return gridTickmarkLength;
    }
}
