/*
 * Defines the Scatter Plot kind through one static PlotInfo shared by every instance. Plot
 * therefore checks keys against two kinds: an optional single X series and at least one Y series.
 * Because the X kind's maximum is 1, createDataSetKeys stores that entry as a String or null.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * Y data series drawn against one X data series (or against their index when there is no X
 * series). Keys: {xKey, yKeys[]}.
 */
public class ScatterPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    private static PlotInfo plotInfo = new PlotInfo("Scatter Plot", ScatterPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            X_NUMERIC_AXIS, Y_NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, WORLD_COORDINATES,
            OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("X Data Series", DataSetIfc.class, 0, 1),
            new DataSetInfo("Y Data Series", DataSetIfc.class, 1, Integer.MAX_VALUE)});

    public ScatterPlot()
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
