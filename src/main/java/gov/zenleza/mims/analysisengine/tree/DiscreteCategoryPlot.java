/*
 * Declares the discrete category plot type through one shared PlotInfo that every instance passes
 * to Plot. Like the bar plot, it reads category and numeric axes and a legend, and takes one or
 * more labeled series.
 */
package gov.zenleza.mims.analysisengine.tree;

/**
 * Labeled data series drawn as points (or lines) over their labels, the categories.
 */
public class DiscreteCategoryPlot extends Plot implements AnalysisOptionConstantsIfc
{
    static final long serialVersionUID = 1L;

    /**
     * LabeledDataSetIfc is required because the labels give the categories along the category
     * axis.
     */
    private static PlotInfo plotInfo = new PlotInfo("Discrete Category Plot", DiscreteCategoryPlot.class,
        new String[] {PLOT_TITLE, PLOT_SUBTITLE, PLOT_FOOTER,
            CATEGORY_AXIS, NUMERIC_AXIS, LEGEND, LINE_TYPE, GRID_TYPE, OUTLINE_TYPE},
        new DataSetInfo[] {
            new DataSetInfo("Category Data Series", LabeledDataSetIfc.class, 1, Integer.MAX_VALUE)});

    public DiscreteCategoryPlot()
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
