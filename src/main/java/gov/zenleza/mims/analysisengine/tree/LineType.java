/*
 * Keeps the drawing style for the data sets of a plot: one plot style string and five arrays that
 * are indexed by data-set number. Each array is indexed modulo its own length, so the arrays need
 * not be the same length. With the defaults every data set is drawn as a solid black line of width
 * 1, and the symbol settings are CIRCLE at expansion 1.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.awt.Color;
import java.io.Serializable;

/**
 * How the data sets of a plot are drawn. The arrays are used in turn for the data sets: the
 * i-th data set takes element i modulo the array length.
 */
public class LineType implements Serializable
{
    static final long serialVersionUID = 1L;

    private String plotStyle = "LINES";
    /**
     * The setters store the caller's array and the getters return it, so a change made to it on
     * either side changes this style. For example, with color {red, blue} and three data sets, the
     * third data set takes element 2 mod 2 = 0, which is red.
     */
    private Color[] color = {Color.black};
    private String[] lineStyle = {"SOLID"};
    private double[] lineWidth = {1.0};
    private String[] symbol = {"CIRCLE"};
    private double[] symbolExpansion = {1.0};

    /**
     * @param plotStyle "LINES", "POINTS" or "POINTS_n_LINES"
     */
    public void setPlotStyle(String plotStyle)
    {
        this.plotStyle = plotStyle;
    }

    public String getPlotStyle()
    {
        return plotStyle;
    }

    public void setColor(Color[] color)
    {
        this.color = color;
    }

    public Color[] getColor()
    {
        return color;
    }

    /**
     * @param lineStyle "SOLID", "DASHED", "DOTTED", "DOTDASH", "LONGDASH", "TWODASH" or a dash
     * pattern of hex digits
     */
    public void setLineStyle(String[] lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    public String[] getLineStyle()
    {
        return lineStyle;
    }

    public void setLineWidth(double[] lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public double[] getLineWidth()
    {
        return lineWidth;
    }

    /**
     * @param symbol e.g. "CIRCLE", "SQUARE", "TRIANGLE_UP", "TRIANGLE_DOWN", "DIAMOND", "PLUS",
     * "CROSS", "STAR" or "FILLED_" followed by CIRCLE, SQUARE or TRIANGLE_UP
     */
    public void setSymbol(String[] symbol)
    {
        this.symbol = symbol;
    }

    public String[] getSymbol()
    {
        return symbol;
    }

    public void setSymbolExpansion(double[] symbolExpansion)
    {
        this.symbolExpansion = symbolExpansion;
    }

    public double[] getSymbolExpansion()
    {
        return symbolExpansion;
    }
}
