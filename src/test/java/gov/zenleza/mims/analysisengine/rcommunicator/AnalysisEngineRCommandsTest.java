/*
 * Checks the R commands produced by visiting a time-series page: device setup, data vectors, axis,
 * line, title and legend options, and the closing command. A second test checks that a plot key
 * with no matching data set stops generation with an error that names the key. Both tests build
 * the same tree through timeSeriesPage.
 */
package gov.zenleza.mims.analysisengine.rcommunicator;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.AxisNumeric;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.DateDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.Legend;
import gov.zenleza.mims.analysisengine.tree.LineType;
import gov.zenleza.mims.analysisengine.tree.Page;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.Text;
import gov.zenleza.mims.analysisengine.tree.TimeSeries;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;

import junit.framework.TestCase;

public class AnalysisEngineRCommandsTest extends TestCase
{
    /** An hourly series from 2001-09-09 01:46:40 UTC. */
    static class Hourly implements DateDataSetIfc
    {
        private String name;
        private double[] values;

        Hourly(String name, double[] values)
        {
            this.name = name;
            this.values = values;
        }

        public String getName() { return name; }
        public String getUnits() { return "ppb"; }
        public int getNumElements() { return values.length; }
        public double getElement(int i) { return values[i]; }
        /**
         * Successive times are 3600000 milliseconds apart, so consecutive elements are one hour
         * apart.
         */
        public Date getDate(int i) { return new Date(1000000000000L + i * 3600000L); }
        public void open() { }
        public void close() { }
        public String getContentDescription() { return ""; }
    }

    /**
     * Builds the tree the way PagePlot and TimeSeriesPlot do: DataSets, page options, Page, plot
     * options, TimeSeries.
     */
    static Page timeSeriesPage(String form, String file)
    {
        DataSets dataSets = new DataSets();
        // The NaN element checks how missing values are written; the keys differ from the names,
        // which lets the test tell which of the two the legend uses.
        dataSets.add(new Hourly("Air", new double[] {1, 2, Double.NaN, 8}), "Air10000");
        dataSets.add(new Hourly("Soil", new double[] {2, 3, 4, 5}), "Soil10001");
        AnalysisOptions pageOptions = new AnalysisOptions();
        PageType pageType = new PageType();
        pageType.setForm(form);
        pageType.setFilename(file);
        pageOptions.addOption("PAGE_TYPE", pageType);
        Page page = new Page();

        AnalysisOptions options = new AnalysisOptions();
        Text title = new Text();
        // The test checks that the embedded quotes and the italic style carry through to the title
        // command.
        title.setTextString("Ozone \"1\"");
        title.setStyle("italic");
        options.addOption("PLOT_TITLE", title);
        LineType lineType = new LineType();
        lineType.setPlotStyle("POINTS_n_LINES");
        // Colors go to the series in order, so the second series, Soil, is drawn in red.
        lineType.setColor(new Color[] {Color.blue, Color.red});
        options.addOption("LINE_TYPE", lineType);
        AxisNumeric y = new AxisNumeric();
        Text label = new Text();
        label.setTextString("ppb");
        y.setAxisLabelText(label);
        y.setLogScale(true);
        options.addOption("Y_NUMERIC_AXIS", y);
        Legend legend = new Legend();
        legend.setPosition("R", 1.0, 0.5, 1.0);
        options.addOption("LEGEND", legend);
        TimeSeries plot = new TimeSeries();
        plot.setDataSetKeys(new Object[] {new String[] {"Air10000", "Soil10001"}});
        options.add(plot);

        // The page ends up below the page options and the data sets, with the plot options and the
        // plot below it; the page is what the generator visits.
        page.add(options);
        dataSets.add(pageOptions);
        pageOptions.add(page);
        return page;
    }

    public void testTimeSeriesCommands()
    {
        RCommandGenerator generator = new RCommandGenerator();
        timeSeriesPage("PDF", "/tmp/a b.pdf").accept(generator);
        ArrayList commands = generator.getCommands();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < commands.size(); i++)
        {
            all.append(commands.get(i)).append('\n');
        }
        String r = all.toString();

        assertTrue(r, r.indexOf("pdf(file=\"/tmp/a b.pdf\"") >= 0);
        // Times are written in seconds: 1000000000000 ms is 1.0E9 s, and each hour adds 3600.
        assertTrue(r, r.indexOf("p1y1t <- c(p1y1t, 1.0E9, 1.0000036E9, 1.0000072E9, 1.0000108E9)\n") >= 0);
        // NaN is written through unchanged.
        assertTrue(r, r.indexOf("p1y1 <- c(p1y1, 1.0, 2.0, NaN, 8.0)\n") >= 0);
        assertTrue(r, r.indexOf("log=\"y\"") >= 0);
        // POINTS_n_LINES becomes type="o", and red becomes #FF0000.
        assertTrue(r, r.indexOf("lines(p1x2, p1y2, type=\"o\", col=\"#FF0000\"") >= 0);
        assertTrue(r, r.indexOf("axis.POSIXct(1, ") >= 0);
        assertTrue(r, r.indexOf("mtext(\"ppb\", side=2") >= 0);
        // The quotes are backslash-escaped inside the R string, and the italic style appears as
        // font.main=3.
        assertTrue(r, r.indexOf("title(main=\"Ozone \\\"1\\\"\", col.main=\"#000000\", cex.main=1.0,"
            + " font.main=3") >= 0);
        assertTrue(r, r.indexOf("legend(x=grconvertX(1.02, \"npc\")") >= 0);
        // The legend uses the series names, not the keys Air10000 and Soil10001.
        assertTrue(r, r.indexOf("legend=c(\"Air\", \"Soil\")") >= 0);
        // The last command closes the device opened at the start.
        assertEquals("invisible(dev.off())", commands.get(commands.size() - 1));
    }

    public void testUnknownKeyIsAnError()
    {
        Page page = timeSeriesPage("SCREEN", null);
        // The plot options are the page's first child and the plot is their first child, as built
        // above.
        TimeSeries plot = (TimeSeries) ((AnalysisOptions) page.getChildren().get(0))
            .getChildren().get(0);
        // Water is not a key in the data sets, so generation must fail and name it.
        plot.setDataSetKeys(new Object[] {new String[] {"Air10000", "Water"}});
        try
        {
            page.accept(new RCommandGenerator());
            fail("a key without a data set was drawn");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Water") >= 0);
        }
    }
}
