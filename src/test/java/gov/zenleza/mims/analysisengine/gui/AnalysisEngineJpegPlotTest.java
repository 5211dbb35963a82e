/*
 * Builds a tree holding one bar plot and round-trips it through Java serialization and
 * TreeDialog.readTreeFile. It then plots two labeled series from that tree without a GUI and
 * checks the size of the resulting JPEG.
 */
package gov.zenleza.mims.analysisengine.gui;

import gov.zenleza.mims.analysisengine.tree.AnalysisOptions;
import gov.zenleza.mims.analysisengine.tree.BarPlot;
import gov.zenleza.mims.analysisengine.tree.Branch;
import gov.zenleza.mims.analysisengine.tree.DataSets;
import gov.zenleza.mims.analysisengine.tree.Page;
import gov.zenleza.mims.analysisengine.tree.PageType;
import gov.zenleza.mims.analysisengine.tree.TreeSummary;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class AnalysisEngineJpegPlotTest extends TestCase
{
    /**
     * Builds a two-point series; both series use the same labels, so their categories line up.
     */
    private LabeledDoubleSeries series(String name, double a, double b)
    {
        LabeledDoubleSeries series = new LabeledDoubleSeries();
        series.setName(name);
        series.addData(a, "1990");
        series.addData(b, "1991");
        return series;
    }

    /**
     * DAVE's headless plot: a saved bar plot tree drawn by R into the JPEG named by PAGE_TYPE.
     */
    public void testBarPlotDrawnToJpeg() throws Exception
    {
        AnalysisOptions tree = new AnalysisOptions();
        tree.addOption("PAGE_TYPE", new PageType());
        Page page = new Page();
        AnalysisOptions plotOptions = new AnalysisOptions();
        tree.add(page);
        page.add(plotOptions);
        plotOptions.add(new BarPlot());
        // The tree is written with plain Java serialization, and readTreeFile must read it back
        // intact for the count below to be 1.
        File saved = File.createTempFile("aeplot", ".tree");
        saved.deleteOnExit();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(
            new java.io.FileOutputStream(saved));
        out.writeObject(tree);
        out.close();
        Branch template = TreeDialog.readTreeFile(saved);
        assertEquals(1, new TreeSummary(template).getCountForPlot("Bar Plot"));

        DataSets data = new DataSets();
        data.add(series("Cancer", 1.5, 2.5), "Cancer");
        data.add(series("Noncancer", 0.5, 3.0), "Noncancer");
        File jpeg = File.createTempFile("aeplot", ".jpg");
        // Only the name is kept: because the file is deleted, an image found afterwards can only
        // have been written by the plot.
        jpeg.delete();
        jpeg.deleteOnExit();
        HashMap options = new HashMap();
        options.put("PLOT_TITLE", "Risk by year");
        options.put("CATEGORY_AXIS", "Year");
        options.put("NUMERIC_AXIS", "Risk");
        // The PAGE_TYPE entry passes the output path as a string.
        options.put("PAGE_TYPE", jpeg.getPath());

        // The call must have finished writing the file before it returns, because the image is
        // read right after.
        TreeDialog.createPlotWithoutGUI(template, data, null, options);

        BufferedImage image = ImageIO.read(jpeg);
        assertNotNull("no image in " + jpeg, image);
        assertEquals(PageType.JPEG_WIDTH, image.getWidth());
        assertEquals(PageType.JPEG_HEIGHT, image.getHeight());
    }
}
