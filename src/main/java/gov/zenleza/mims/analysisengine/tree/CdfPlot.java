/*
 * Declares the CDF plot type through one shared PlotInfo that every instance passes to Plot. The
 * plot takes any numeric series and uses numeric x and y axes instead of a category axis.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * The empirical cumulative distribution function of each data series.
 */
public class CdfPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    /**
     * With min 1 and max Integer.MAX_VALUE, validateNumber accepts one or more series and rejects
     * zero.
     */
    private static PlotInfo plotInfo = new PlotInfo("CDF Plot", CdfPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            X_NUMERIC_AXIS, Y_NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("CDF Data Series", DataSetIfc.class, 1, Integer.MAX_VALUE)});

    public CdfPlot()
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
