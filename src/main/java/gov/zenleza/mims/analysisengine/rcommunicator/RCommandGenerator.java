/*
 * Walks an analysis tree as a visitor and builds a list of R command strings that draw its pages.
 * A Page opens an R graphics device, sets up the layout and walks its children; every Plot reached
 * sets holder to its enclosing branch, so option lookups start there. Each plot then loads its
 * data sets into numbered R variables, draws an empty frame, grids, series, axes, legend, titles
 * and outlines. Shared state lasts across pages: the plot counter that keeps R variable names
 * apart, the once-only helper definitions and the growing command list.
 */
package gov.zenleza.mims.analysisengine.rcommunicator;

import gov.zenleza.mims.analysisengine.AnalysisException;
import gov.zenleza.mims.analysisengine.tree.AnalysisOptionConstantsIfc;
import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.Axis;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.BarPlot;
import gov.zenleza.mims.analysisengine.tree.BoxPlot;
import gov.zenleza.mims.analysisengine.tree.Branch;
import gov.zenleza.mims.analysisengine.tree.CdfPlot;
import gov.zenleza.mims.analysisengine.tree.DataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.DiscreteCategoryPlot;
import gov.zenleza.mims.analysisengine.tree.GridType;
import gov.zenleza.mims.analysisengine.tree.HistogramPlot;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.Layout;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.OutlineType;
import gov.zenleza.mims.analysisengine.tree.Page;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.Plot;
import gov.zenleza.mims.analysisengine.tree.RankOrderPlot;
import gov.zenleza.mims.analysisengine.tree.ScatterPlot;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.analysisengine.tree.TimeSeries;
import gov.zenleza.mims.analysisengine.tree.TornadoPlot;
import gov.zenleza.mims.analysisengine.tree.VisitorIfc;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Turns the pages of an analysis tree into R commands, one command per line. A page opens the
 * device its PAGE_TYPE option names (a screen window, a PDF or a JPEG file), lays out its plots
 * and, for a file, closes the device again. The data sets come from the DataSets at the root of
 * the tree.
 */
public class RCommandGenerator implements VisitorIfc, AnalysisOptionConstantsIfc
{
    /** Values per line of a data vector; R reads console lines of at most 4095 bytes. */
    private static final int VALUES_PER_LINE = 100;

    /**
     * R names for the regions of box(), indexed by the OutlineType region number used in
     * visitPlot.
     */
    private static final String[] OUTLINE_REGIONS = {"plot", "figure", "inner", "outer"};

    /**
     * Holds Strings in the order R must run them; getCommands hands out this list itself, so later
     * visits keep appending to what a caller already holds.
     */
    private ArrayList commands = new ArrayList();

    /**
     * Set by visitPage from the root above the page; data() needs it, so plots are only drawable
     * once a page has been visited.
     */
    private DataSets dataSets = null;

    /** The branch that holds the plot being visited. */
    private Branch holder = null;

    /** Numbers the plots, so that their R variables differ. */
    private int plotNumber = 0;

    /**
     * Keeps aeRange and aeMatrix from being defined more than once, even when several pages are
     * visited by the same generator.
     */
    private boolean helpersDefined = false;

    /**
     * @return the commands generated so far
     */
    public ArrayList getCommands()
    {
        return commands;
    }

    public void visit(Object node)
    {
        // Page is tested before Branch because a Page is itself a Branch (visitPage passes it to
        // visitChildren); reversing the order would skip device setup.
        if (node instanceof Page)
        {
            visitPage((Page) node);
        }
        else if (node instanceof Branch)
        {
            visitChildren((Branch) node);
        }
        else if (node instanceof Plot)
        {
            try
            {
                visitPlot((Plot) node);
            }
            catch (AnalysisException e)
            {
                // AnalysisException is passed on unchanged; any other failure is wrapped so the
                // message names the plot that failed.
                throw e;
            }
            catch (Exception e)
            {
                throw new AnalysisException("Cannot draw the " + ((Plot) node).getName() + ": "
                    + e.getMessage());
            }
        }
    }

    private void visitChildren(Branch branch)
    {
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if (child instanceof Branch)
            {
                ((Branch) child).accept(this);
            }
            else if (child instanceof Plot)
            {
                // holder must be set before the plot is visited, because every option lookup in
                // visitPlot and its helpers starts from it.
                holder = branch;
                ((Plot) child).accept(this);
            }
        }
    }

    private void visitPage(Page page)
    {
        dataSets = DataSets.findRoot(page);
        if (dataSets == null)
        {
            throw new AnalysisException("The page is not below a DataSets node");
        }
        defineHelpers();

        // Options are looked up from the page upwards, so a PageType may sit on the page or on any
        // ancestor.
        PageType pageType = (PageType) AnalysisOptions.findOption(page, PAGE_TYPE);
        // A missing PageType or form means a screen window; upper-casing lets "pdf" or "Jpeg"
        // match as well.
        String form = (pageType == null || pageType.getForm() == null)
            ? "SCREEN" : pageType.getForm().toUpperCase();
        if (form.equals("PDF") || form.equals("JPEG"))
        {
            // pageType cannot be null here, since a null PageType already selected SCREEN above.
            if (pageType.getFilename() == null)
            {
                throw new AnalysisException("No file name given for the " + form + " page");
            }
            File file = new File(pageType.getFilename());
            if (pageType.isDeleteTemporaryFileOnExit())
            {
                file.deleteOnExit();
            }
            // Forward slashes keep a Windows path valid in R; quote still escapes any quote
            // characters in the name.
            String name = quote(file.getAbsolutePath().replace('\\', '/'));
            if (form.equals("PDF"))
            {
                add("pdf(file=" + name + ", width=" + PageType.PAGE_WIDTH + ", height="
                    + PageType.PAGE_HEIGHT + ")");
            }
            else
            {
                add("jpeg(filename=" + name + ", width=" + PageType.JPEG_WIDTH + ", height="
                    + PageType.JPEG_HEIGHT + ", quality=90)");
            }
        }
        else
        {
            // Chooses the screen device at R run time, so the same commands work on Windows and
            // X11 systems.
            add("if (.Platform$OS.type == \"windows\") windows(width=" + PageType.PAGE_WIDTH
                + ", height=" + PageType.PAGE_HEIGHT + ") else x11(width=" + PageType.PAGE_WIDTH
                + ", height=" + PageType.PAGE_HEIGHT + ")");
        }

        Layout layout = (pageType == null) ? null : pageType.getLayout();
        if (layout != null)
        {
            layout(layout);
        }
        else
        {
            // Without a Layout every plot, nested ones included, gets its own row; for example 3
            // plots give layout(matrix(1:3, ncol=1)), while a single plot needs no layout call.
            int n = countPlots(page);
            if (n > 1)
            {
                add("layout(matrix(1:" + n + ", ncol=1))");
            }
        }

        visitChildren(page);

        // Only file devices are closed, which makes R finish writing the file; a screen window
        // stays open.
        if (form.equals("PDF") || form.equals("JPEG"))
        {
            add("invisible(dev.off())");
        }
    }

    private void layout(Layout layout)
    {
        // The matrix is flattened row by row and rebuilt with byrow=TRUE; for example
        // {{1,2},{3,3}} becomes layout(matrix(c(1,2,3,3), nrow=2, byrow=TRUE)).
        int[][] matrix = layout.getMatrix();
        StringBuffer cells = new StringBuffer();
        for (int r = 0; r < matrix.length; r++)
        {
            for (int c = 0; c < matrix[r].length; c++)
            {
                cells.append(cells.length() > 0 ? "," : "").append(matrix[r][c]);
            }
        }
        StringBuffer cmd = new StringBuffer("layout(matrix(c(").append(cells)
            .append("), nrow=").append(matrix.length).append(", byrow=TRUE)");
        if (layout.getRelativeWidths() != null)
        {
            cmd.append(", widths=").append(vector(layout.getRelativeWidths()));
        }
        if (layout.getRelativeHeights() != null)
        {
            cmd.append(", heights=").append(vector(layout.getRelativeHeights()));
        }
        add(cmd.append(")").toString());

        Text title = layout.getLayoutTitle();
        if (title != null)
        {
            // The title fills the next layout figure on its own, with zero margins and a blank
            // plot whose coordinates run 0 to 1, so the title's x and y are fractions of that
            // figure.
            add("par(mar=c(0,0,0,0))");
            add("plot.new()");
            // Position "L" aligns left (adj 0), "R" aligns right (adj 1), anything else centres.
            String adj = "L".equals(title.getPosition()) ? "0" : "R".equals(title.getPosition())
                ? "1" : "0.5";
            add("text(" + title.getX() + ", " + title.getY() + ", " + quote(title.getTextString())
                + ", adj=" + adj + ", srt=" + title.getTextDegreesRotation()
                + textStyle(title, "") + ")");
        }
    }

    private void visitPlot(Plot plot) throws Exception
    {
        // The counter is never reset, so plots on later pages still get fresh variable names such
        // as p4y1.
        plotNumber++;
        String p = "p" + plotNumber;
        Legend legend = (Legend) AnalysisOptions.findOption(holder, LEGEND);
        // R's default margins, in lines, ordered bottom, left, top, right; a legend widens the
        // margin on its side, e.g. "R" gives the right margin 10.1 lines.
        double[] mar = {5.1, 4.1, 4.1, 2.1};
        if (legend != null)
        {
            String side = legend.getPosition();
            if ("R".equals(side))
            {
                mar[3] = 10.1;
            }
            else if ("L".equals(side))
            {
                mar[1] = 12.1;
            }
            else if ("T".equals(side))
            {
                mar[2] = 8.1;
            }
            else if ("B".equals(side))
            {
                mar[0] = 9.1;
            }
        }
        if (plot instanceof TornadoPlot)
        {
            // Tornado plots put their category labels on the left, so that margin gets at least
            // 9.1 lines.
            mar[1] = Math.max(mar[1], 9.1);
        }
        add("par(mar=" + vector(mar) + ")");

        // The first of these options found wins, so an XAXIS option takes precedence over a
        // numeric, time or category x axis.
        Axis xAxis = (Axis) firstOption(new String[] {XAXIS, X_NUMERIC_AXIS, X_TIME_AXIS,
            CATEGORY_AXIS});
        Axis yAxis = (Axis) firstOption(new String[] {Y_NUMERIC_AXIS, NUMERIC_AXIS});
        LineType lineType = (LineType) AnalysisOptions.findOption(holder, LINE_TYPE);
        if (lineType == null)
        {
            lineType = defaultLineType();
        }

        String[] names;
        if (plot instanceof BarPlot || plot instanceof BoxPlot || plot instanceof HistogramPlot
            || plot instanceof TornadoPlot)
        {
            names = drawCategoryPlot(plot, p, xAxis, yAxis, lineType);
            // Histograms and tornado plots get no legend even when a LEGEND option is present.
            if (plot instanceof BarPlot || plot instanceof BoxPlot)
            {
                legend(legend, names, lineType, true);
            }
        }
        else
        {
            names = drawXYPlot(plot, p, xAxis, yAxis, lineType);
            legend(legend, names, lineType, false);
        }

        // Titles and outlines come after the drawing because title(), mtext() and box() act on the
        // plot already open.
        titles();
        OutlineType outline = (OutlineType) AnalysisOptions.findOption(holder, OUTLINE_TYPE);
        // A null OutlineType ends the loop at once; otherwise each region index picks its R name
        // from OUTLINE_REGIONS.
        for (int i = 0; outline != null && i < OutlineType.NUMBER_OF_REGIONS; i++)
        {
            if (outline.isDraw(i))
            {
                add("box(which=" + quote(OUTLINE_REGIONS[i]) + ", lty="
                    + lineStyle(outline.getLineStyle(i)) + ", lwd=" + outline.getLineWidth(i)
                    + ", col=" + color(outline.getColor(i)) + ")");
            }
        }
    }

    /**
     * Draws the plots that show each data set as a line or as points in an x-y frame.
     * @return the names of the data sets drawn
     */
    private String[] drawXYPlot(Plot plot, String p, Axis xAxis, Axis yAxis, LineType lineType)
        throws Exception
    {
        // For a scatter plot key group 1 holds the y data sets and group 0 the x data set; every
        // other x-y plot takes its series from group 0.
        String[] keys = (plot instanceof ScatterPlot) ? plot.getKeys(1) : plot.getKeys(0);
        keys = (keys == null) ? new String[0] : keys;
        String[] names = new String[keys.length];
        String[] xs = new String[keys.length];
        String[] ys = new String[keys.length];
        String[] labels = null;
        String type = plotType(lineType.getPlotStyle());
        boolean logX = isLog(xAxis);
        boolean logY = isLog(yAxis);

        String[] xKey = (plot instanceof ScatterPlot) ? plot.getKeys(0) : null;
        if (xKey != null)
        {
            // Only the first x key is read; every y series of a scatter plot is paired with this
            // one x vector, p<n>x.
            data(xKey[0], p + "x", false);
        }
        for (int i = 0; i < keys.length; i++)
        {
            String y = p + "y" + (i + 1);
            String x = p + "x" + (i + 1);
            DataSetIfc dataSet = data(keys[i], y, plot instanceof TimeSeries);
            names[i] = dataSet.getName();
            if (plot instanceof TimeSeries)
            {
                add(x + " <- " + y + "$t");
                add(y + " <- " + y + "$v");
            }
            else if (plot instanceof ScatterPlot)
            {
                if (xKey != null)
                {
                    // x and y are cut to their common length; an x set of 10 values and a y set of
                    // 8 give both 8 points.
                    add("aeN <- min(length(" + p + "x), length(" + y + "))");
                    add(x + " <- " + p + "x[seq_len(aeN)]");
                    add(y + " <- " + y + "[seq_len(aeN)]");
                }
                else
                {
                    // Without an x data set the points are placed at their index 1, 2, ..., n.
                    add(x + " <- seq_along(" + y + ")");
                }
            }
            else if (plot instanceof RankOrderPlot)
            {
                // Sorting in decreasing order plots the largest value at rank 1.
                add(y + " <- sort(" + y + ", decreasing=TRUE)");
                add(x + " <- seq_along(" + y + ")");
            }
            else if (plot instanceof CdfPlot)
            {
                // Non-finite values are dropped before sorting; values 3, 1, 2 give x = 1, 2, 3
                // and y = 1/3, 2/3, 1.
                add(y + " <- sort(" + y + "[is.finite(" + y + ")])");
                add(x + " <- " + y);
                add(y + " <- seq_along(" + x + ") / length(" + x + ")");
                if ("l".equals(type))
                {
                    // A line-style CDF is drawn as steps; points or points-and-lines keep their
                    // type.
                    type = "s";
                }
            }
            else
            {
                // A discrete category plot: the elements stand at 1, 2, ... over their labels.
                add(x + " <- seq_along(" + y + ")");
                // Only the first labelled data set supplies the x-axis labels, reused for every
                // series.
                if (labels == null && dataSet instanceof LabeledDataSetIfc)
                {
                    labels = labels((LabeledDataSetIfc) dataSet);
                }
            }
            xs[i] = x;
            ys[i] = y;
        }

        // aeRange covers every series together and, for a log axis, drops values at or below zero;
        // with no usable value it falls back to c(1, 10).
        String xlim = "aeRange(c(" + join(xs) + "), " + rBoolean(logX) + ")";
        String ylim = "aeRange(c(" + join(ys) + "), " + rBoolean(logY) + ")";
        double[] world = (double[]) AnalysisOptions.findOption(holder, WORLD_COORDINATES);
        // A four-value WORLD_COORDINATES option replaces the computed limits as x min, x max, y
        // min, y max; for a time series they are seconds since 1970.
        if (world != null && world.length == 4)
        {
            xlim = "c(" + world[0] + ", " + world[1] + ")";
            ylim = "c(" + world[2] + ", " + world[3] + ")";
        }
        if (plot instanceof TimeSeries)
        {
            // aeRange turns the times into plain seconds, so the limits are converted back to
            // date-times for the time axis.
            xlim = "as.POSIXct(" + xlim + ", origin=\"1970-01-01\")";
        }
        // type="n" sets up scales and an empty frame only, so grids can be drawn before the series
        // and stay beneath them.
        add("plot(" + xlim + ", " + ylim + ", type=\"n\", log=" + quote((logX ? "x" : "")
            + (logY ? "y" : "")) + ", axes=FALSE, xlab=\"\", ylab=\"\")");
        grids(xAxis, yAxis);
        for (int i = 0; i < keys.length; i++)
        {
            // Series i takes the i-th entries of the LineType arrays, cycling when they are
            // shorter than the number of series.
            add("lines(" + xs[i] + ", " + ys[i] + ", type=" + quote(type) + seriesStyle(lineType, i)
                + ")");
        }

        if (plot instanceof TimeSeries)
        {
            // The time axis spans the times of all series together.
            add("axis.POSIXct(1, x=as.POSIXct(c(" + join(xs) + "), origin=\"1970-01-01\")"
                + axisStyle(xAxis) + ")");
        }
        else if (labels != null)
        {
            // labels holds a single R variable name; the labels sit at 1..n, matching the x
            // positions set above.
            add("axis(1, at=seq_along(" + labels[0] + "), labels=" + labels[0] + axisStyle(xAxis)
                + ")");
        }
        else
        {
            add("axis(1" + axisStyle(xAxis) + ")");
        }
        add("axis(2" + axisStyle(yAxis) + ")");
        axisLabels(xAxis, yAxis);
        return names;
    }

    /**
     * Draws the plots that summarise data sets by category (bars, boxes, histograms).
     * @return the names of the data sets drawn
     */
    private String[] drawCategoryPlot(Plot plot, String p, Axis xAxis, Axis yAxis,
        LineType lineType) throws Exception
    {
        String[] keys = plot.getKeys(0);
        keys = (keys == null) ? new String[0] : keys;
        String[] names = new String[keys.length];
        String[] ys = new String[keys.length];
        String labels = null;
        for (int i = 0; i < keys.length; i++)
        {
            ys[i] = p + "y" + (i + 1);
            DataSetIfc dataSet = data(keys[i], ys[i], false);
            names[i] = dataSet.getName();
            if (labels == null && dataSet instanceof LabeledDataSetIfc)
            {
                labels = labels((LabeledDataSetIfc) dataSet)[0];
            }
        }
        String colors = colors(lineType, keys.length);
        String log = quote(isLog(yAxis) ? "y" : "");
        if (plot instanceof BarPlot)
        {
            // aeMatrix makes one row per data set and pads short rows with NA; series of lengths 3
            // and 2 give a 2 x 3 matrix whose last cell in row 2 is NA.
            add(p + "m <- aeMatrix(list(" + join(ys) + "))");
            add(p + "b <- barplot(" + p + "m, beside=TRUE, col=" + colors + ", log=" + log
                + ", axes=FALSE, axisnames=FALSE)");
            // With beside=TRUE barplot returns one midpoint per bar, grouped per column; colMeans
            // of those midpoints puts each category label under the centre of its group.
            add("axis(1, at=colMeans(matrix(" + p + "b, nrow=" + keys.length + ")), labels="
                + (labels == null ? "seq_len(ncol(" + p + "m))" : labels)
                + "[seq_len(ncol(" + p + "m))]" + axisStyle(xAxis) + ")");
            add("axis(2" + axisStyle(yAxis) + ")");
        }
        else if (plot instanceof BoxPlot)
        {
            // One box per data set, labelled with the data set names in key order.
            add("boxplot(list(" + join(ys) + "), col=" + colors + ", log=" + log
                + ", axes=FALSE)");
            add("axis(1, at=seq_len(" + keys.length + "), labels=c(" + quoteAll(names) + ")"
                + axisStyle(xAxis) + ")");
            add("axis(2" + axisStyle(yAxis) + ")");
        }
        else if (plot instanceof HistogramPlot)
        {
            // Only the first data set is drawn, with its non-finite values removed, in the first
            // colour.
            add("hist(" + ys[0] + "[is.finite(" + ys[0] + ")], col=" + color(colorAt(lineType, 0))
                + ", main=\"\", xlab=\"\", ylab=\"\", axes=FALSE)");
            add("axis(1" + axisStyle(xAxis) + ")");
            add("axis(2" + axisStyle(yAxis) + ")");
        }
        else
        {
            // A tornado plot: horizontal bars from 0, the largest magnitude on top.
            String l = (labels == null) ? "as.character(seq_along(" + ys[0] + "))" : labels;
            // Ascending order of magnitude places the largest bar last, and horizontal barplot
            // draws its last bar at the top.
            add(p + "o <- order(abs(" + ys[0] + "))");
            // Negative values take the second colour and the rest the first.
            add(p + "b <- barplot(" + ys[0] + "[" + p + "o], horiz=TRUE, col=ifelse(" + ys[0]
                + "[" + p + "o] < 0, " + color(colorAt(lineType, 1)) + ", "
                + color(colorAt(lineType, 0)) + "), axes=FALSE, axisnames=FALSE)");
            // The category axis is on the left here, so it takes the x axis style with horizontal
            // labels (las 1); the value axis goes along the bottom.
            add("axis(2, at=" + p + "b, labels=" + l + "[" + p + "o]" + axisStyle(xAxis, 1) + ")");
            add("axis(1" + axisStyle(yAxis) + ")");
            add("abline(v=0)");
            // Axes swap sides in a tornado plot, so the y axis label goes below and the x axis
            // label on the left, and the value grid lines are vertical.
            axisLabels(yAxis, xAxis);
            grids(yAxis, null);
            return names;
        }
        axisLabels(xAxis, yAxis);
        // Category plots get grid lines only from the numeric y axis, none along the categories.
        grids(null, yAxis);
        return names;
    }

    /**
     * Reads a data set into the R variable var: its values, or for time a list of times t (in
     * seconds since 1970) and values v.
     */
    private DataSetIfc data(String key, String var, boolean time) throws Exception
    {
        // Each data set is opened just long enough to copy its values and is closed in finally,
        // even when reading fails.
        DataSetIfc dataSet = dataSets.getDataSet(key);
        if (dataSet == null)
        {
            throw new AnalysisException("There is no data set with the key " + key);
        }
        dataSet.open();
        try
        {
            int n = dataSet.getNumElements();
            double[] values = new double[n];
            double[] times = new double[time ? n : 0];
            for (int i = 0; i < n; i++)
            {
                values[i] = dataSet.getElement(i);
                if (time)
                {
                    // Dates are turned from milliseconds into seconds; 1500 ms becomes 1.5.
                    times[i] = ((DateDataSetIfc) dataSet).getDate(i).getTime() / 1000.0;
                }
            }
            if (time)
            {
                numbers(var + "t", times);
                numbers(var, values);
                // var is replaced by a list of t and v; the times are shown in the JVM's default
                // time zone, and var+"t" stays defined as plain seconds.
                add(var + " <- list(t=as.POSIXct(" + var + "t, origin=\"1970-01-01\", tz="
                    + quote(TimeZone.getDefault().getID()) + "), v=" + var + ")");
            }
            else
            {
                numbers(var, values);
            }
        }
        finally
        {
            dataSet.close();
        }
        return dataSet;
    }

    /**
     * Reads the labels of a data set into an R variable.
     * @return the name of the variable, as the only element
     */
    private String[] labels(LabeledDataSetIfc dataSet) throws Exception
    {
        // One labels variable per plot, so a second call in the same plot would overwrite it.
        String var = "p" + plotNumber + "l";
        dataSet.open();
        try
        {
            int n = dataSet.getNumElements();
            add(var + " <- character(0)");
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < n; i++)
            {
                line.append(line.length() > 0 ? ", " : "").append(quote(dataSet.getLabel(i)));
                // Labels go into chunks of roughly 2000 characters so that no R line gets too
                // long.
                if (line.length() > 2000 || i == n - 1)
                {
                    add(var + " <- c(" + var + ", " + line + ")");
                    line.setLength(0);
                }
            }
        }
        finally
        {
            dataSet.close();
        }
        return new String[] {var};
    }

    private void numbers(String var, double[] values)
    {
        // Starting from numeric(0) keeps var defined even for an empty array, so later commands
        // never see an unknown name.
        add(var + " <- numeric(0)");
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < values.length; i++)
        {
            line.append(line.length() > 0 ? ", " : "").append(number(values[i]));
            // A chunk is flushed every VALUES_PER_LINE values and at the end; 250 values give
            // chunks of 100, 100 and 50.
            if ((i + 1) % VALUES_PER_LINE == 0 || i == values.length - 1)
            {
                add(var + " <- c(" + var + ", " + line + ")");
                line.setLength(0);
            }
        }
    }

    private void titles()
    {
        Text title = (Text) AnalysisOptions.findOption(holder, PLOT_TITLE);
        if (title != null)
        {
            add("title(main=" + quote(title.getTextString()) + textStyle(title, ".main") + ")");
        }
        Text subtitle = (Text) AnalysisOptions.findOption(holder, PLOT_SUBTITLE);
        if (subtitle != null)
        {
            add("title(sub=" + quote(subtitle.getTextString()) + textStyle(subtitle, ".sub") + ")");
        }
        Text footer = (Text) AnalysisOptions.findOption(holder, PLOT_FOOTER);
        if (footer != null)
        {
            // The footer sits one line inside the bottom margin, aligned left.
            add("mtext(" + quote(footer.getTextString()) + ", side=1, line=par(\"mar\")[1] - 1,"
                + " adj=0" + textStyle(footer, "") + ")");
        }
    }

    private void axisLabels(Axis xAxis, Axis yAxis)
    {
        Axis[] axes = {xAxis, yAxis};
        for (int side = 1; side <= 2; side++)
        {
            Axis axis = axes[side - 1];
            if (axis != null && axis.getAxisLabelText() != null)
            {
                Text label = axis.getAxisLabelText();
                add("mtext(" + quote(label.getTextString()) + ", side=" + side + ", line=3, adj="
                    + label.getX() + textStyle(label, "") + ")");
            }
        }
    }

    /**
     * Draws the grid of the GRID_TYPE option and the grid lines of numeric axes.
     */
    private void grids(Axis xAxis, Axis yAxis)
    {
        GridType grid = (GridType) AnalysisOptions.findOption(holder, GRID_TYPE);
        if (grid != null && grid.isDraw())
        {
            // cells() turns a negative cell count into NULL, which makes R align the grid lines
            // with the axis ticks.
            add("grid(nx=" + cells(grid.getNumberXcells()) + ", ny=" + cells(grid.getNumberYcells())
                + ", col=" + color(grid.getColor()) + ", lty=" + lineStyle(grid.getLineStyle())
                + ", lwd=" + grid.getLineWidth() + ")");
        }
        gridLines(xAxis, 1);
        gridLines(yAxis, 2);
    }

    private void gridLines(Axis axis, int side)
    {
        // Only numeric axes can add grid lines; they are drawn at axTicks, the positions R chose
        // for the ticks.
        if (axis instanceof AxisNumeric && ((AxisNumeric) axis).isGridEnable())
        {
            AxisNumeric numeric = (AxisNumeric) axis;
            add("abline(" + (side == 1 ? "v" : "h") + "=axTicks(" + side + "), col="
                + color(numeric.getGridColor()) + ", lwd=" + numeric.getGridlineWidth() + ")");
        }
    }

    private void legend(Legend legend, String[] names, LineType lineType, boolean fill)
    {
        // Nothing is drawn without a LEGEND option or without any data set.
        if (legend == null || names.length == 0)
        {
            return;
        }
        String side = legend.getPosition();
        String place;
        if ("R".equals(side))
        {
            // Side positions are in normalised plot coordinates beyond 0..1, so the legend lies in
            // the margin widened by visitPlot; xpd=NA lets it draw there.
            place = "x=grconvertX(1.02, \"npc\"), y=grconvertY(" + legend.getY()
                + ", \"npc\"), xjust=0, yjust=0.5";
        }
        else if ("L".equals(side))
        {
            place = "x=grconvertX(-0.12, \"npc\"), y=grconvertY(" + legend.getY()
                + ", \"npc\"), xjust=1, yjust=0.5";
        }
        else if ("T".equals(side))
        {
            place = "x=grconvertX(" + legend.getX() + ", \"npc\"), y=grconvertY(1.12, \"npc\"),"
                + " xjust=0.5, yjust=0";
        }
        else if ("B".equals(side))
        {
            place = "x=grconvertX(" + legend.getX() + ", \"npc\"), y=grconvertY(-0.25, \"npc\"),"
                + " xjust=0.5, yjust=1";
        }
        else
        {
            // Any other position places the legend at the option's x and y inside the plot,
            // justified by one value in both directions.
            place = "x=grconvertX(" + legend.getX() + ", \"npc\"), y=grconvertY(" + legend.getY()
                + ", \"npc\"), xjust=" + legend.getJustification() + ", yjust="
                + legend.getJustification();
        }
        StringBuffer style = new StringBuffer();
        if (fill)
        {
            // Bar and box legends show filled swatches in the same colours as the drawing.
            style.append(", fill=").append(colors(lineType, names.length));
        }
        else
        {
            String plotStyle = lineType.getPlotStyle();
            StringBuffer col = new StringBuffer();
            StringBuffer lty = new StringBuffer();
            StringBuffer lwd = new StringBuffer();
            StringBuffer pch = new StringBuffer();
            for (int i = 0; i < names.length; i++)
            {
                String separator = (i > 0) ? ", " : "";
                col.append(separator).append(color(colorAt(lineType, i)));
                // Line type 0 hides the line for points-only plots, and pch NA hides the symbol
                // for lines-only plots, matching how the series were drawn.
                lty.append(separator).append("POINTS".equals(plotStyle) ? "0"
                    : lineStyle(at(lineType.getLineStyle(), i, "SOLID")));
                lwd.append(separator).append(at(lineType.getLineWidth(), i, 1.0));
                pch.append(separator).append("LINES".equals(plotStyle) ? "NA"
                    : symbol(at(lineType.getSymbol(), i, "CIRCLE")));
            }
            style.append(", col=c(").append(col).append("), lty=c(").append(lty)
                .append("), lwd=c(").append(lwd).append("), pch=c(").append(pch).append(")");
        }
        add("legend(" + place + ", legend=c(" + quoteAll(names) + ")" + style + ", bg="
            + color(legend.getBackgroundColor()) + ", cex=" + legend.getCharacterExpansion()
            + ", ncol=" + legend.getNumberColumns() + ", horiz=" + rBoolean(legend.isHorizontal())
            + ", x.intersp=" + legend.getXInterspacing() + ", y.intersp="
            + legend.getYInterspacing() + ", xpd=NA)");
    }

    private String seriesStyle(LineType lineType, int i)
    {
        // Each style array is indexed by series number and wraps around; defaults are a solid
        // line, width 1, a circle and size 1.
        return ", col=" + color(colorAt(lineType, i))
            + ", lty=" + lineStyle(at(lineType.getLineStyle(), i, "SOLID"))
            + ", lwd=" + at(lineType.getLineWidth(), i, 1.0)
            + ", pch=" + symbol(at(lineType.getSymbol(), i, "CIRCLE"))
            + ", cex=" + at(lineType.getSymbolExpansion(), i, 1.0);
    }

    private String axisStyle(Axis axis)
    {
        // Perpendicular tick labels use R's las=2; otherwise las=0 keeps them parallel to the
        // axis.
        return axisStyle(axis, (axis != null && axis.isDrawTickMarkLabelsPerpendicularToAxis())
            ? 2 : 0);
    }

    /**
     * @param las the direction of the tick mark labels, as R's las
     */
    private String axisStyle(Axis axis, int las)
    {
        if (axis == null)
        {
            // A missing axis only sets the label direction and leaves every other setting at R's
            // defaults.
            return ", las=" + las;
        }
        StringBuffer buf = new StringBuffer();
        buf.append(", tick=").append(rBoolean(axis.isDrawTickMarks()));
        if (!axis.isDrawTickMarkLabels())
        {
            buf.append(", labels=FALSE");
        }
        buf.append(", las=").append(las);
        buf.append(", col=").append(color(axis.getAxisColor()));
        buf.append(", col.axis=").append(color(axis.getTickMarkLabelColor()));
        buf.append(", font.axis=").append(font(axis.getTickMarkFont()));
        buf.append(", cex.axis=").append(axis.getTickMarkLabelExpansion());
        if (axis instanceof AxisNumeric)
        {
            // R draws ticks outwards when tcl is negative, so the length is negated.
            buf.append(", tcl=").append(-((AxisNumeric) axis).getGridTickmarkLength());
        }
        return buf.toString();
    }

    /**
     * @param suffix the suffix of the R parameters, e.g. ".main" for col.main, cex.main, font.main
     */
    private String textStyle(Text text, String suffix)
    {
        // suffix picks parameters such as col.main for title(); an empty suffix gives plain col,
        // cex and font for text() and mtext().
        return ", col" + suffix + "=" + color(text.getColor())
            + ", cex" + suffix + "=" + text.getTextExpansion()
            + ", font" + suffix + "=" + font(text.getStyle())
            + ", family=" + quote(family(text.getTypeface()));
    }

    /**
     * Defines the R functions the commands use.
     */
    private void defineHelpers()
    {
        if (helpersDefined)
        {
            return;
        }
        helpersDefined = true;
        // aeRange ignores non-finite values and, for log axes, non-positive ones, so a series with
        // NaN or zeros still gets a usable range.
        add("aeRange <- function(v, log=FALSE) { v <- as.numeric(v); v <- v[is.finite(v)];"
            + " if (log) v <- v[v > 0]; if (length(v) == 0) c(1, 10) else range(v) }");
        // aeMatrix pads every vector with NA up to the longest one before binding them as rows.
        add("aeMatrix <- function(l) { n <- max(sapply(l, length));"
            + " do.call(rbind, lapply(l, function(v) c(v, rep(NA, n - length(v))))) }");
    }

    private Object firstOption(String[] keys)
    {
        for (int i = 0; i < keys.length; i++)
        {
            Object option = AnalysisOptions.findOption(holder, keys[i]);
            if (option != null)
            {
                return option;
            }
        }
        return null;
    }

    private static int countPlots(Branch branch)
    {
        int n = 0;
        List children = branch.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            // Plots inside nested branches count too, matching the plots that visitChildren will
            // reach.
            n += (child instanceof Plot) ? 1 : (child instanceof Branch) ? countPlots((Branch) child) : 0;
        }
        return n;
    }

    private static LineType defaultLineType()
    {
        LineType lineType = new LineType();
        lineType.setPlotStyle("LINES");
        // Seven colours cycle through the series; an eighth series gets blue again.
        lineType.setColor(new Color[] {Color.blue, Color.red, Color.green, Color.orange,
            Color.magenta, Color.cyan, Color.black});
        return lineType;
    }

    private static boolean isLog(Axis axis)
    {
        return axis instanceof AxisNumeric && ((AxisNumeric) axis).isLogScale();
    }

    private static String plotType(String plotStyle)
    {
        if ("POINTS".equals(plotStyle))
        {
            return "p";
        }
        if ("POINTS_n_LINES".equals(plotStyle))
        {
            // R type "o" draws points over the connecting lines.
            return "o";
        }
        return "l";
    }

    private static String colors(LineType lineType, int n)
    {
        StringBuffer buf = new StringBuffer("c(");
        for (int i = 0; i < n; i++)
        {
            buf.append(i > 0 ? ", " : "").append(color(colorAt(lineType, i)));
        }
        return buf.append(")").toString();
    }

    private static Color colorAt(LineType lineType, int i)
    {
        Color[] colors = lineType.getColor();
        // Without colours everything is black; otherwise index i wraps, so with 3 colours series 4
        // gets colour 1.
        return (colors == null || colors.length == 0) ? Color.black : colors[i % colors.length];
    }

    private static String at(String[] values, int i, String otherwise)
    {
        // An empty or null array gives the default; otherwise i wraps around the array length.
        return (values == null || values.length == 0) ? otherwise : values[i % values.length];
    }

    private static double at(double[] values, int i, double otherwise)
    {
        return (values == null || values.length == 0) ? otherwise : values[i % values.length];
    }

    static String color(Color c)
    {
        if (c == null)
        {
            return "NA";
        }
        // Setting bit 24 keeps the leading zeros; blue 0x0000FF becomes "10000FF", and dropping
        // the first digit gives "#0000FF". Alpha is discarded.
        String hex = Integer.toHexString((c.getRGB() & 0xffffff) | 0x1000000).toUpperCase();
        return "\"#" + hex.substring(1) + "\"";
    }

    /**
     * @return the R line type of a style name, or the name itself for a hex dash pattern
     */
    static String lineStyle(String style)
    {
        // The position of each name is its R lty number, so "dashed" gives 2; the match ignores
        // case.
        String[] names = {"BLANK", "SOLID", "DASHED", "DOTTED", "DOTDASH", "LONGDASH", "TWODASH"};
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(style))
            {
                return String.valueOf(i);
            }
        }
        // Any other style is passed to R as a string, e.g. a hex dash pattern such as "44".
        return quote(style);
    }

    static String symbol(String symbol)
    {
        // The position of each name is its R pch number; the null entry skips pch 7, and anything
        // unknown falls back to 1, a circle.
        String[] names = {"SQUARE", "CIRCLE", "TRIANGLE_UP", "PLUS", "CROSS", "DIAMOND",
            "TRIANGLE_DOWN", null, "STAR"};
        for (int i = 0; i < names.length; i++)
        {
            if (names[i] != null && names[i].equalsIgnoreCase(symbol))
            {
                return String.valueOf(i);
            }
        }
        if ("FILLED_SQUARE".equalsIgnoreCase(symbol))
        {
            return "15";
        }
        if ("FILLED_CIRCLE".equalsIgnoreCase(symbol))
        {
            return "16";
        }
        if ("FILLED_TRIANGLE_UP".equalsIgnoreCase(symbol))
        {
            return "17";
        }
        return "1";
    }

    static int font(String style)
    {
        String s = (style == null) ? "" : style.toLowerCase();
        boolean bold = s.indexOf("bold") >= 0;
        boolean italic = s.indexOf("italic") >= 0;
        // R font codes: 1 plain, 2 bold, 3 italic, 4 bold italic; "Bold Italic" gives 4.
        return (bold && italic) ? 4 : bold ? 2 : italic ? 3 : 1;
    }

    static String family(String typeface)
    {
        String s = (typeface == null) ? "" : typeface.toLowerCase();
        // Only a name starting with "mono" or "serif" is mapped; anything else, null included,
        // becomes sans.
        if (s.startsWith("mono"))
        {
            return "mono";
        }
        if (s.startsWith("serif"))
        {
            return "serif";
        }
        return "sans";
    }

    private static String cells(int n)
    {
        return (n < 0) ? "NULL" : String.valueOf(n);
    }

    private static String number(double d)
    {
        // Java prints infinities as "Infinity", which R does not read, so NaN and both infinities
        // are spelled the way R writes them.
        if (Double.isNaN(d))
        {
            return "NaN";
        }
        if (Double.isInfinite(d))
        {
            return (d > 0) ? "Inf" : "-Inf";
        }
        return String.valueOf(d);
    }

    private static String vector(double[] values)
    {
        StringBuffer buf = new StringBuffer("c(");
        for (int i = 0; i < values.length; i++)
        {
            buf.append(i > 0 ? ", " : "").append(values[i]);
        }
        return buf.append(")").toString();
    }

    private static String vector(int[] values)
    {
        // Widths and heights are written as doubles, e.g. {1, 2} becomes c(1.0, 2.0).
        double[] d = new double[values.length];
        for (int i = 0; i < values.length; i++)
        {
            d[i] = values[i];
        }
        return vector(d);
    }

    private static String rBoolean(boolean b)
    {
        return b ? "TRUE" : "FALSE";
    }

    private static String join(String[] names)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.length; i++)
        {
            buf.append(i > 0 ? ", " : "").append(names[i]);
        }
        return buf.toString();
    }

    private static String quoteAll(String[] strings)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < strings.length; i++)
        {
            buf.append(i > 0 ? ", " : "").append(quote(strings[i]));
        }
        return buf.toString();
    }

    /**
     * @return s as an R string literal
     */
    static String quote(String s)
    {
        // A null string becomes an empty R string rather than failing.
        if (s == null)
        {
            return "\"\"";
        }
        StringBuffer buf = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Backslashes and quotes are escaped, newlines become \n, and all other control
            // characters, tabs included, are dropped.
            if (c == '\\' || c == '"')
            {
                buf.append('\\').append(c);
            }
            else if (c == '\n')
            {
                buf.append("\\n");
            }
            else if (c >= ' ')
            {
                buf.append(c);
            }
        }
        return buf.append('"').toString();
    }

    private void add(String command)
    {
        commands.add(command);
    }
}
