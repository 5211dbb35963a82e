/*
 * Defines the Rank Order Plot kind through one static PlotInfo shared by every instance and passed
 * to Plot. It declares a single kind of data that takes one or more DataSetIfc series, so the keys
 * array always has exactly one entry.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * The values of each data series sorted from the largest down, drawn against their rank.
 */
public class RankOrderPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    private static PlotInfo plotInfo = new PlotInfo("Rank Order Plot", RankOrderPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            X_NUMERIC_AXIS, Y_NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Ranked Data Series", DataSetIfc.class, 1, Integer.MAX_VALUE)});

    public RankOrderPlot()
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
