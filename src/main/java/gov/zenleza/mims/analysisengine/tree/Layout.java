/*
 * Describes how a page is split into regions: a matrix of region numbers, optional relative column
 * widths and row heights, and an optional title. The default one-cell matrix {{1}} gives the whole
 * page to one region. The arrays and the title are stored and returned as given, so later changes
 * to them show up in the layout.
 */
package gov.zenleza.mims.analysisengine.tree;

import java.io.Serializable;

/**
 * How a page is divided among its plots. Each cell of the matrix holds the number of the region
 * that covers it: region 1 is the layout title when there is one, the plots take the following
 * numbers in the order they are on the page.
 */
public class Layout implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * Example: {{1,1},{2,3}} places the title across the top row and two plots side by side below
     * it.
     */
    private int[][] matrix = {{1}};
    /**
     * Null until set; each entry belongs to a matrix column, so {1,2} gives the second column
     * twice the width of the first.
     */
    private int[] relativeWidths = null;
    private int[] relativeHeights = null;
    private Text layoutTitle = null;

    public void setMatrix(int[][] matrix)
    {
        this.matrix = matrix;
    }

    public int[][] getMatrix()
    {
        return matrix;
    }

    /**
     * @param relativeWidths the relative width of each column of the matrix
     */
    public void setRelativeWidths(int[] relativeWidths)
    {
        this.relativeWidths = relativeWidths;
    }

    public int[] getRelativeWidths()
    {
        return relativeWidths;
    }

    /**
     * @param relativeHeights the relative height of each row of the matrix
     */
    public void setRelativeHeights(int[] relativeHeights)
    {
        this.relativeHeights = relativeHeights;
    }

    public int[] getRelativeHeights()
    {
        return relativeHeights;
    }

    /**
     * @param layoutTitle the title of the page, drawn in region 1
     */
    public void setLayoutTitle(Text layoutTitle)
    {
        this.layoutTitle = layoutTitle;
    }

    public Text getLayoutTitle()
    {
        return layoutTitle;
    }
}
