package gov.zenleza.mims.analysisengine.tree;

/**
 * The keywords under which options are stored in an <code>AnalysisOptions</code> node.
 * An option applies to every plot below the node that holds it; the nearest node wins.
 */
public interface AnalysisOptionConstantsIfc
{
    /** Text: the title above a plot. */
    String PLOT_TITLE = "PLOT_TITLE";
    /** Text: the subtitle below a plot. */
    String PLOT_SUBTITLE = "PLOT_SUBTITLE";
    /** Text: a footer in the lower left corner of a plot. */
    String PLOT_FOOTER = "PLOT_FOOTER";
    /** Axis: the horizontal axis of a plot. */
    String XAXIS = "XAXIS";
    /** AxisNumeric: the horizontal numeric axis. */
    String X_NUMERIC_AXIS = "X_NUMERIC_AXIS";
    /** Axis: the horizontal time axis. */
    String X_TIME_AXIS = "X_TIME_AXIS";
    /** AxisNumeric: the vertical numeric axis. */
    String Y_NUMERIC_AXIS = "Y_NUMERIC_AXIS";
    /** Axis: the axis that carries the categories (labels) of a plot. */
    String CATEGORY_AXIS = "CATEGORY_AXIS";
    /** AxisNumeric: the axis that carries the values of a category plot. */
    String NUMERIC_AXIS = "NUMERIC_AXIS";
    /** Legend. */
    String LEGEND = "LEGEND";
    /** LineType: colours, line styles and symbols of the series. */
    String LINE_TYPE = "LINE_TYPE";
    /** GridType: a grid over the plot region. */
    String GRID_TYPE = "GRID_TYPE";
    /** double[4]: xmin, xmax, ymin, ymax of the plot region. */
    String WORLD_COORDINATES = "WORLD_COORDINATES";
    /** PageType: where the page is drawn (screen or file) and its layout. */
    String PAGE_TYPE = "PAGE_TYPE";
    /** OutlineType: boxes drawn around the plot and figure regions. */
    String OUTLINE_TYPE = "OUTLINE_TYPE";
}
