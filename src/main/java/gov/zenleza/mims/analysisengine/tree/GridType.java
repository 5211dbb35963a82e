/*
 * Holds the settings of a grid over the plot region: line style, colour, width, a cell count in
 * each direction and an on flag. It is kept under GRID_TYPE and has no behaviour of its own. The
 * defaults give a drawn, dotted, light grey grid of width 1.0 with lines at the tick marks.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * A grid over the plot region.
 */
public class GridType implements Serializable
{
    static final long serialVersionUID = 1L;

    private String lineStyle = "DOTTED";
    private Color color = Color.lightGray;
    private double lineWidth = 1.0;
    /**
     * Both counts start at -1, so a new grid follows the tick marks in both directions until a
     * count is set; values are stored unchecked.
     */
    private int numberXcells = -1;
    private int numberYcells = -1;
    /**
     * True by default; setDraw(false) keeps the other settings but marks the grid as off.
     */
    private boolean draw = true;

    /**
     * @param lineStyle a style name (as for LineType) or a dash pattern of hex digits, e.g. "215131"
     */
    public void setLineStyle(String lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    public String getLineStyle()
    {
        return lineStyle;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }

    public void setLineWidth(double lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public double getLineWidth()
    {
        return lineWidth;
    }

    /**
     * @param numberXcells the number of cells across, or -1 for lines at the tick marks
     */
    public void setNumberXcells(int numberXcells)
    {
        this.numberXcells = numberXcells;
    }

    public int getNumberXcells()
    {
        return numberXcells;
    }

    /**
     * @param numberYcells the number of cells up, or -1 for lines at the tick marks
     */
    public void setNumberYcells(int numberYcells)
    {
        this.numberYcells = numberYcells;
    }

    public int getNumberYcells()
    {
        return numberYcells;
    }

    public void setDraw(boolean draw)
    {
        this.draw = draw;
    }

    public boolean isDraw()
    {
        return draw;
    }
}
