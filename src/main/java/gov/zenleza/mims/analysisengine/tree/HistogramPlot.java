/*
 * Declares the histogram plot type through one shared PlotInfo that every instance passes to Plot.
 * It uses numeric x and y axes and takes a single series.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * The histogram of the values of one data series.
 */
public class HistogramPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    /**
     * With min = max = 1, validateNumber reports "exactly 1" for any other count.
     */
    private static PlotInfo plotInfo = new PlotInfo("Histogram Plot", HistogramPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            X_NUMERIC_AXIS, Y_NUMERIC_AXIS, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Histogram Data Series", DataSetIfc.class, 1, 1)});

    public HistogramPlot()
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
