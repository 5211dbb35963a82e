/*
 * Defines the Time Series Plot kind through a static PlotInfo shared by every instance. It has one
 * kind of data, declared as DateDataSetIfc, that needs at least one series. Its keywords use
 * X_TIME_AXIS where the other plots use X_NUMERIC_AXIS.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * Dated data series drawn against time. Keys: {keys[]}.
 */
public class TimeSeries extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    private static PlotInfo plotInfo = new PlotInfo("Time Series Plot", TimeSeries.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            X_TIME_AXIS, Y_NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Time Series", DateDataSetIfc.class, 1, Integer.MAX_VALUE)});

    public TimeSeries()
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
