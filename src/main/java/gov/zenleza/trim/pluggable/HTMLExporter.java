/*
 * Writes one HTML page per scenario into a directory. For each scenario it evaluates the
 * properties of the scenario, its chemicals, sources, volume elements, compartments and output
 * links in one value context. While walking the compartments it collects the links, and those
 * links then feed the optional transfer-factor table. When the scenario's fate simulation has
 * results files, ResultsExporter writes summaries into the same directory and the page links to
 * them. The work can be cancelled by interrupting the thread, which is checked per scenario item.
 */
package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.fate.Simulation;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.LinkAlgorithmPair;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.ExporterDialog;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.QuickNumberFormat;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Describes scenarios in HTML: for each scenario a page (&lt;scenario&gt;.html) with the property
 * values of the scenario, its chemicals, sources, volume elements, compartments and links at the
 * given time; optionally the algorithm values of each link for each chemical and the transfer
 * factor of each link for each chemical; and, when the scenario has results, a summary
 * spreadsheet of them (see ResultsExporter) linked from the page.
 */
public class HTMLExporter extends Exporter {

    public HTMLExporter() {
        // The name passed to Exporter, which is also the dialog title used below.
        super("HTML Exporter");
    }

    /**
     * GUI export: opens the dialog that asks for the directory, the time and the options.
     */
    public boolean exportObjects(String initialDir, Array objects) throws Exception {
        // Returns true once the dialog is on the desktop; the export itself runs later, from the
        // dialog.
        ExporterDialog dialog = new ExporterDialog("HTML Exporter", initialDir, this, objects, null);
        MainGUI.addDesktopComponent(dialog);
        return true;
    }

    /**
     * Writes the pages of the scenarios among objects into dir.
     *
     * @param timeStepsAsRows   rows of the results summary are time steps (else compartments)
     * @param summaryByMass     the results summary is by mass (else by moles)
     * @param evalAlgs          the algorithm values of each link are evaluated for each chemical
     * @param exportXferFactors the transfer factors of the links are evaluated
     * @param context           the time at which the properties are evaluated (null: the start)
     */
    public void exportObjects(Array objects, File dir, boolean timeStepsAsRows, boolean summaryByMass,
                              boolean evalAlgs, boolean exportXferFactors, ValueContext context,
                              MessageAccumulator warnAcc) throws Exception {
        // One formatter serves every page written by this call.
        QuickNumberFormat format = QuickNumberFormat.getInstance(true, 5);
        for (ArrayIterator i = objects.begin(); !i.atEnd(); i.advance()) {
            // Anything other than a Scenario is reported as a warning and skipped; the remaining
            // objects are still exported.
            if (!(i.get() instanceof Scenario)) {
                warnAcc.add("Not a Scenario", "Only scenarios are exported to HTML; '" + i.get() + "' is skipped.");
                continue;
            }
            Scenario scenario = (Scenario) i.get();
            // An explicit context is used for every scenario. Otherwise each scenario uses its own
            // context at time index 0. A null context stops the whole export, and the pages
            // already written stay.
            ValueContext vc = context != null ? context : scenario.getContextFor(0);
            if (vc == null)
                throw new TRIMException("The scenario '" + scenario.getName()
                        + "' needs its simulationBeginDateTime to evaluate its properties.");
            DList chemicals = scenario.getOutdoorEnvironment().getChemicals();
            // The page is named after getFileName, not the display name, and an existing file of
            // that name is replaced.
            BufferedWriter w = new BufferedWriter(new FileWriter(new File(dir, scenario.getFileName() + ".html")));
            try {
                w.write("<html><head><title>Scenario " + scenario.getName() + "</title></head><body>");
                w.newLine();
                w.write("<h1>Scenario " + scenario.getName() + "</h1>");
                // A null description gives an empty paragraph.
                w.write("<p>" + (scenario.getDescription() == null ? "" : scenario.getDescription()) + "</p>");
                w.write("<p>Property values at " + scenario.formatDate(vc.getSimulationTime()) + "</p>");
                w.newLine();
                scenario.printProperties(vc, format, null, w, null, null, scenario);
                w.write("<h2>Chemicals</h2>");
                printAll(chemicals, vc, format, w);
                w.write("<h2>Sources</h2>");
                printAll(scenario.getOutdoorEnvironment().getCopyOfSources(), vc, format, w);
                w.write("<h2>Volume Elements</h2>");
                // Every output link of every compartment, in the order of volume elements and
                // compartments. The transfer-factor table rows follow this order.
                DList links = new DList();
                DList ves = scenario.getOutdoorEnvironment().getCopyOfVolumeElements();
                for (DListIterator v = ves.begin(); !v.atEnd(); v.advance()) {
                    // Checked once per volume element, so an interrupt takes effect between volume
                    // elements.
                    checkInterrupted();
                    VolumeElement ve = (VolumeElement) v.get();
                    w.write("<h3>" + ve.getName() + "</h3>");
                    ve.printProperties(vc, format, null, w, null, null, null);
                    DList compartments = ve.getCopyOfCompartments();
                    // All compartments of the volume element are printed first, then their output
                    // links.
                    printAll(compartments, vc, format, w);
                    for (DListIterator c = compartments.begin(); !c.atEnd(); c.advance()) {
                        DList out = ((Compartment) c.get()).getOutputLinks();
                        for (DListIterator l = out.begin(); !l.atEnd(); l.advance()) {
                            Link link = (Link) l.get();
                            links.add(link);
                            link.printProperties(vc, format, null, w, null, null, null);
                            // Because evalAlgs is part of the loop condition, the loop body never
                            // runs when it is false. Otherwise the link is printed once more for
                            // each chemical, with that chemical passed in both chemical positions.
                            for (DListIterator ch = chemicals.begin(); evalAlgs && !ch.atEnd(); ch.advance())
                                link.printProperties(vc, format, null, w, (Chemical) ch.get(), (Chemical) ch.get(), null);
                        }
                    }
                }
                if (exportXferFactors)
                    writeTransferFactors(links, chemicals, vc, format, w);
                Simulation sim = scenario.getFateSimulation();
                // A Results section appears only when a fate simulation exists and it reports at
                // least one results file.
                if (sim != null && sim.getResultsFileNames(Simulation.ALL).length > 0) {
                    w.write("<h2>Results</h2>");
                    // The summaries go into the same directory as the page. The returned names are
                    // written as relative links, so the page and the summaries must stay together.
                    Array files = new ResultsExporter().exportObjects(new Array(1, scenario), dir, timeStepsAsRows,
                            false, false, false, summaryByMass);
                    for (ArrayIterator f = files.begin(); !f.atEnd(); f.advance())
                        w.write("<a href=\"" + f.get() + "\">" + f.get() + "</a><br>");
                }
                w.write("</body></html>");
                w.newLine();
            } finally {
                // Runs on success, exception or interrupt alike, so the writer is always closed.
                // On failure, a partly written page remains.
                w.close();
            }
        }
    }

    /**
     * Prints each object's properties in list order; every element must be a PropertiedObject.
     */
    private static void printAll(DList objects, ValueContext vc, QuickNumberFormat format, BufferedWriter w)
            throws Exception {
        for (DListIterator i = objects.begin(); !i.atEnd(); i.advance()) {
            checkInterrupted();
            ((PropertiedObject) i.get()).printProperties(vc, format, null, w, null, null, null);
        }
    }

    /**
     * The transfer factor of a link for a chemical is the sum of the transferFactor values of
     * its algorithms, evaluated for that chemical.
     */
    private static void writeTransferFactors(DList links, DList chemicals, ValueContext vc, QuickNumberFormat format,
                                             BufferedWriter w) throws Exception {
        // One column per chemical, headed by the chemical's string form, with one row per
        // collected link.
        w.write("<h2>Transfer Factors (1/day)</h2><table border=\"1\"><tr><th>Link</th>");
        for (DListIterator ch = chemicals.begin(); !ch.atEnd(); ch.advance())
            w.write("<th>" + ch.get() + "</th>");
        w.write("</tr>");
        w.newLine();
        for (DListIterator l = links.begin(); !l.atEnd(); l.advance()) {
            checkInterrupted();
            Link link = (Link) l.get();
            w.write("<tr><td>" + link + "</td>");
            for (DListIterator ch = chemicals.begin(); !ch.atEnd(); ch.advance()) {
                String text;
                // Evaluated per cell: a failure in any algorithm turns only that link/chemical
                // cell into "Could not evaluate", and the other cells are still computed. For
                // example, algorithms giving 0.2 and 0.05 show 0.25.
                try {
                    double total = 0.0;
                    for (DListIterator a = link.getAlgorithms().begin(); !a.atEnd(); a.advance()) {
                        Algorithm alg = (Algorithm) a.get();
                        Property tf = alg.getProperty("transferFactor");
                        // Each algorithm's transferFactor is evaluated for the link, the algorithm
                        // and the chemical, with the chemical in both chemical positions, at the
                        // page's time.
                        total += tf.getDouble(new LinkAlgorithmPair(link, alg, (Chemical) ch.get(), (Chemical) ch.get()), vc);
                    }
                    text = format.format(total);
                } catch (Exception exc) {
                    text = "Could not evaluate";
                }
                w.write("<td>" + text + "</td>");
            }
            w.write("</tr>");
            w.newLine();
        }
        w.write("</table>");
    }

    private static void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag as it reads it, so the export ends on the first check
        // after an interrupt.
        if (Thread.interrupted())
            throw new InterruptedException("Export aborted");
    }

    /**
     * The page extension, matching the ".html" names written above.
     */
    public String getFileExtension() {
        return "html";
    }

    public String getFileTypeDescription() {
        return "HTML files";
    }
}
