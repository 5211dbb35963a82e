/*
 * Declares the bar plot type through one shared PlotInfo: its display name, the option keys it
 * reads, and one kind of data that takes one or more labeled data sets. Every instance passes this
 * same PlotInfo to Plot.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * Labeled data series drawn as groups of bars, one group per label and one bar per series.
 */
public class BarPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    /**
     * A max of Integer.MAX_VALUE means no upper limit, so DataSetInfo.validateNumber reports "at
     * least 1" when no data set is given.
     */
    private static PlotInfo plotInfo = new PlotInfo("Bar Plot", BarPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            CATEGORY_AXIS, NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Bar Data Series", LabeledDataSetIfc.class, 1, Integer.MAX_VALUE)});

    public BarPlot()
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
