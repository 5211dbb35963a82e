/*
 * Declares the box plot type through one shared PlotInfo that every instance passes to Plot. The
 * PlotInfo holds the display name, the option keys the plot reads and the data it takes.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * One box and whiskers per data series (median, quartiles and the range of its values).
 */
public class BoxPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    /**
     * Any DataSetIfc is accepted, labeled or not, and LEGEND is not among its keys, unlike in the
     * bar plot.
     */
    private static PlotInfo plotInfo = new PlotInfo("Box Plot", BoxPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            CATEGORY_AXIS, NUMERIC_AXIS, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Box Data Series", DataSetIfc.class, 1, Integer.MAX_VALUE)});

    public BoxPlot()
    {
        super(plotInfo);
    }

    /**
     * Get the compatibility information for this type of Plot.
     */
    public static PlotInfo getPlotInfo()
    {
        return plotInfo;
    }
}
