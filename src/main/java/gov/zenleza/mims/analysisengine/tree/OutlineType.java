/*
 * Holds one outline style per plot region in four parallel arrays, indexed by region number. Every
 * accessor uses its region argument directly as an index. A region outside 0..NUMBER_OF_REGIONS-1
 * therefore throws ArrayIndexOutOfBoundsException.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * Boxes drawn around the regions of a plot. Region 0 is the plot region (inside the axes),
 * 1 the figure region (the plot with its margins), 2 the inner region of the page and 3 the
 * whole page.
 */
public class OutlineType implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The length of each per-region array below.
     */
    public static final int NUMBER_OF_REGIONS = 4;

    private String[] lineStyle = {"SOLID", "SOLID", "SOLID", "SOLID"};
    private double[] lineWidth = {1.0, 1.0, 1.0, 1.0};
    private Color[] color = {Color.black, Color.black, Color.black, Color.black};
    /**
     * By default only region 0, the plot region, gets a box. The other regions have a style but
     * are not drawn until setDraw turns them on.
     */
    private boolean[] draw = {true, false, false, false};

    public void setLineStyle(int region, String lineStyle)
    {
        this.lineStyle[region] = lineStyle;
    }

    public String getLineStyle(int region)
    {
        return lineStyle[region];
    }

    public void setLineWidth(int region, double lineWidth)
    {
        this.lineWidth[region] = lineWidth;
    }

    public double getLineWidth(int region)
    {
        return lineWidth[region];
    }

    public void setColor(int region, Color color)
    {
        this.color[region] = color;
    }

    public Color getColor(int region)
    {
        return color[region];
    }

    public void setDraw(int region, boolean draw)
    {
        this.draw[region] = draw;
    }

    public boolean isDraw(int region)
    {
        return draw[region];
    }
}
