/*
 * Collects an output directory and export options from the user, then runs the chosen exporter on
 * a background SwingWorker while a small modal Stop dialog lets the user interrupt it. The
 * constructors store the exporter, objects and optional starting directory before calling jbInit,
 * which reads them to pick a default directory and to add only the controls that suit the
 * exporter's type. acceptChanges checks the directory, hides this dialog, starts the worker,
 * registers it through setThread and then shows the Stop dialog. When the worker is finished it
 * hides the Stop dialog and reports either collected warnings or completion.
 */
package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.pluggable.HTMLExporter;
import gov.zenleza.trim.pluggable.ResultsExporter;
import gov.zenleza.trim.pluggable.XMLExporter;
import gov.zenleza.trim.property.DateTimeProperty;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.ValueContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * GUI that allows the user to select an output directory and type of object to export before executing export
 */
public class ExporterDialog extends EditingDialog implements ThreadStopper {

    private RootObject rootObject;

    /**
     * Its runtime type decides which controls jbInit adds and which export branch acceptChanges
     * runs; only ResultsExporter, HTMLExporter and XMLExporter are handled, and any other type is
     * reported as unknown.
     */
    Exporter exporter;

    /**
     * Element 0 is cast to GUIObservable in jbInit to seed the directory field, unless the
     * exporter is a ResultsExporter or the array is empty.
     */
    Array objects;

    /**
     * Written on the worker thread during an HTML export and passed to the exporter, so it holds
     * the last context used.
     */
    ValueContext context = null;

    /**
     * Set in jbInit only when the first object is a Scenario and the exporter is not a
     * ResultsExporter; it supplies the default date and resolves the HTML context.
     */
    Scenario scenario = null;

    private ThreadStopper stopper = null;

    /**
     * Null until setThread is called, in which case stopThread does nothing.
     */
    private SwingWorker swingWorker = null;

    /**
     * A new dialog is built on each showThreadStopperGUI call; this keeps the latest so it can be
     * hidden.
     */
    private JDialog threadDialog = null;

    /**
     * Null when the first constructor is used, so jbInit falls back to the data directory.
     */
    private String initialDir = null;

    /**
     * Construct an ExporterDialog for the specified Exporter and objects
     * 
     * @param title
     *            Title string for GUI
     * @param exporter
     *            Exporter to be applied to the objects
     * @param objects
     *            Array of objects to be exported
     * @param stopper
     *            thread stopper
     */
    public ExporterDialog(String title, Exporter exporter, Array objects, ThreadStopper stopper) {
        super(title, "OK", false);
        this.exporter = exporter;
        this.objects = objects;
        this.stopper = stopper;
        try {
            // The base dialog is built first; this class's jbInit then adds its panel to the
            // content pane and relabels the inherited buttons.
            super.jbInit();
            jbInit();
        } catch (Exception ex) {
            // A failure while building is only printed, so the dialog still exists but may be
            // missing some controls.
            ex.printStackTrace();
        }
    }

    /**
     * Construct an ExporterDialog for the specified Exporter and objects
     * 
     * @param title
     *            Title string for GUI
     * @param initialDir
     *            Output directory to suggest to user
     * @param exporter
     *            Exporter to be applied to the objects
     * @param objects
     *            Array of objects to be exported
     * @param stopper
     *            thread stopper
     */
    public ExporterDialog(String title, String initialDir, Exporter exporter, Array objects, ThreadStopper stopper) {
        super(title, "OK", false);
        // Must be assigned before jbInit runs, because jbInit reads it to choose the suggested
        // directory.
        this.initialDir = initialDir;
        this.exporter = exporter;
        this.objects = objects;
        this.stopper = stopper;
        try {
            super.jbInit();
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not yet implemented
     */
    public void update(int updateCode, Object arg) {
    }

    /**
     * Holds every row of the form in a single grid column whose row count is set once all rows are
     * added.
     */
    JPanel selectPanel = new JPanel();

    JPanel dirPanel = new JPanel();

    JPanel boxPanel = new JPanel();

    JPanel contextPanel = new JPanel();

    JLabel dirLabel = new JLabel("Directory for Exported Files:");

    JTextField dirField = new JTextField();

    JCheckBox exportXferFactorsBox = new JCheckBox("Export transfer factors");

    JCheckBox evalAlgsBox = new JCheckBox("Evaluate algorithm properties for each link (takes a while)");

    JCheckBox summaryByMassBox = new JCheckBox("Compute summaries using mass (default is to use moles)");

    JCheckBox timeStepsDownBox = new JCheckBox(
            "Compartments are rows in spreadsheets (time steps are rows by default)");

    JLabel contextLabel = new JLabel("Evaluate Properties at this Date/Time: ");

    JTextField contextField = new JTextField();

    /**
     * Starts at two rows; jbInit replaces the count with the number of rows actually added.
     */
    GridLayout selectLayout = new GridLayout(2, 1, 0, 5);

    BorderLayout dirLayout = new BorderLayout();

    BorderLayout contextLayout = new BorderLayout();

    GridLayout boxPanelLayout = new GridLayout();

    JCheckBox chkExportMass = new JCheckBox("Export Mass");

    JCheckBox chkExportMoles = new JCheckBox("Export Moles");

    JCheckBox chkExportConc = new JCheckBox("Export Concentration");

    /**
     * Do that Java GUI building!
     */
    protected void jbInit() throws Exception {

        // Default base directory: the caller's initialDir if given, otherwise the data directory.
        File resultsDir = null;
        if (initialDir != null) {
            resultsDir = new File(initialDir);
        } else {
            resultsDir = RootObjectGUI.getDataDirectory();
        }

        // get first object and output dir
        if (!(exporter instanceof ResultsExporter) && (objects.size() >= 1)) {
            // A first element that is not a GUIObservable throws ClassCastException here, which
            // the constructor catches and prints.
            GUIObservable firstObject = (GUIObservable) objects.at(0);
            if (firstObject instanceof Scenario) {

                scenario = (Scenario) firstObject;

                // initialize the value context for HTML export to be the beginning time
                try {
                    // Context 0 gives the simulation start time, which becomes the default HTML
                    // evaluation time; if any step fails the field is left blank.
                    Date simStart = scenario.getContextFor(0).getSimulationTime();
                    contextField.setText(scenario.formatDate(simStart));
                } catch (Exception e) {
                }

                // put results dir underneath output dir if output dir is there

                scenario.getParentProject().getName();
                // Tries the scenario's output directory; for example, if a plain file named run1
                // sits at that path, run1_results is tried next, and if neither ends up a
                // directory the data directory is used.
                resultsDir = scenario.getOutputDirectory();
                if (!resultsDir.exists()) {
                    resultsDir.mkdir();
                } else if (!resultsDir.isDirectory()) {
                    // file with same name as output dir exists but isn't a directory
                    resultsDir = new File(resultsDir.getAbsolutePath() + "_results");
                    if (!resultsDir.exists()) {
                        resultsDir.mkdir();
                    }
                }
                if (!resultsDir.isDirectory()) {
                    resultsDir = RootObjectGUI.getDataDirectory();
                }

            }

            // The suggestion is a subdirectory named after the first object's file name, e.g. base
            // /data with file name scen1 gives /data/scen1; this also applies when the first
            // object is not a Scenario.
            dirField.setText(new File(resultsDir, firstObject.getFileName()).getAbsolutePath());

        } else {

            // Results exports, or an empty object list, suggest the base directory itself.
            dirField.setText(resultsDir.getAbsolutePath());
        }

        // build GUI
        int numRows = 0;
        selectPanel.setLayout(selectLayout);
        dirLayout.setHgap(5);
        dirPanel.setLayout(dirLayout);
        dirPanel.add(dirLabel, BorderLayout.WEST);
        dirLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dirPanel.add(dirField, BorderLayout.CENTER);
        selectPanel.add(dirPanel);
        // numRows counts each component added so the grid gets exactly one row per component.
        ++numRows;

        // Only HTML exports get the date field and the transfer-factor and algorithm options.
        if (exporter instanceof HTMLExporter) {
            contextPanel.setLayout(contextLayout);
            contextPanel.add(contextLabel, BorderLayout.WEST);
            contextPanel.add(contextField, BorderLayout.CENTER);
            selectPanel.add(contextPanel);
            ++numRows;

            exportXferFactorsBox.setHorizontalAlignment(SwingConstants.CENTER);
            selectPanel.add(exportXferFactorsBox);
            ++numRows;
            evalAlgsBox.setHorizontalAlignment(SwingConstants.CENTER);
            selectPanel.add(evalAlgsBox);
            ++numRows;
        }
        // The summary and spreadsheet orientation options are shown for every exporter type.
        summaryByMassBox.setHorizontalAlignment(SwingConstants.CENTER);
        selectPanel.add(summaryByMassBox);
        ++numRows;
        timeStepsDownBox.setHorizontalAlignment(SwingConstants.CENTER);
        selectPanel.add(timeStepsDownBox);
        ++numRows;

        // Non-HTML exporters get the mass, moles and concentration selectors instead.
        if (!(exporter instanceof HTMLExporter)) {

            chkExportMass.setHorizontalAlignment(SwingConstants.CENTER);
            selectPanel.add(chkExportMass);
            numRows++;

            chkExportMoles.setHorizontalAlignment(SwingConstants.CENTER);
            selectPanel.add(chkExportMoles);
            numRows++;

            chkExportConc.setHorizontalAlignment(SwingConstants.CENTER);
            selectPanel.add(chkExportConc);
            numRows++;

        }

        getContentPane().add(selectPanel, BorderLayout.CENTER);
        selectPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        okButton.setEnabled(true);
        closeButton.setText("Cancel");

        // Either path adds six rows: for HTML, directory, date, two HTML options and two common
        // options; otherwise directory, two common options and three unit boxes.
        selectLayout.setRows(numRows);

        pack();
    }

    /**
     * Returns null when the date field is blank or cannot be parsed; on a parse error the user is
     * warned and the export goes on without a context.
     */
    ValueContext getContext() {

        ValueContext vc = null;

        String contextString = contextField.getText();
        if (contextString.trim().length() > 0) {
            try {
                // The text must match the pattern of the shared DateTimeProperty formatter, which
                // the warning message shows to the user.
                Date date = DateTimeProperty.publicDateTimeFormatter.parse(contextString);
                vc = new ValueContext(this);
                vc.setTime(date, 0, 0);
            } catch (java.text.ParseException exc) {
                cmdSource
                        .notify(
                                "Invalid Date",
                                "The Date specified was invalid - enter a date with the form: \n"
                                        + DateTimeProperty.publicDateTimeFormatter.toPattern()
                                        + "\n\nContinuing with export", CommandSource.WARNING);
            }
        }

        return vc;
    }

    /**
     * Accept changes in GUI and close the form
     */
    protected boolean acceptChanges() {

        // make sure the output directory exists
        File resultsDir = new File(dirField.getText());
        // mkdir creates only the last path element, so a missing parent makes it fail and the
        // check below rejects the directory.
        if (!resultsDir.exists()) {
            boolean result = resultsDir.mkdir();
            if (!result) {
                cmdSource.notify("Create Directory Failed", "Output directory " + dirField.getText()
                        + " could not be created.", CommandSource.ERROR);
            }
        }
        // Returning false here leaves the form as it was, with no export started.
        if (!resultsDir.isDirectory() || !resultsDir.canWrite()) {
            cmdSource.notify("Output Directory is Not Valid", "Output directory " + dirField.getText()
                    + " is not a writable directory", CommandSource.ERROR);
            return false;

            // transmit request to apply exporter only if we have the right kind
        } else {
            // The form is hidden before the export begins so only the Stop dialog remains visible.
            setVisible(false);
            try {
                if (exporter instanceof ResultsExporter || exporter instanceof HTMLExporter
                        || exporter instanceof XMLExporter) {
                    // Final copies let the anonymous worker read these values.
                    final File rd = resultsDir;
                    // Gathers warnings from the HTML exporter and the abort notice, so that
                    // finished can show a summary instead of the completion message.
                    final MessageAccumulator ma = new MessageAccumulator(CommandSource.WARNING);
                    SwingWorker worker = new SwingWorker() {
                        public Object construct() {
                            Object obj = null;
                            try {
                                try {
                                    if (exporter instanceof ResultsExporter) {
                                        ResultsExporter re = (ResultsExporter) exporter;
                                        // The orientation flag is inverted: an unchecked box
                                        // passes true, meaning time steps are rows.
                                        re.exportObjects(objects, rd, !timeStepsDownBox.isSelected(), chkExportMass
                                                .isSelected(), chkExportMoles.isSelected(), chkExportConc.isSelected(),
                                                summaryByMassBox.isSelected());

                                    } else if (exporter instanceof HTMLExporter) {
                                        // When both are present, the parsed time is used to look
                                        // up the scenario's own context for that time. The scenario
                                        // comes from jbInit and is set only when the first object
                                        // is a Scenario.
                                        context = getContext();
                                        // When both exist, the parsed time is replaced by the
                                        // scenario's own context for that simulation time.
                                        if (context != null && scenario != null) {
                                            context = scenario.getContextFor(context.getSimulationTime(), this);
                                        }
                                        HTMLExporter he = (HTMLExporter) exporter;
                                        he.exportObjects(objects, rd, !timeStepsDownBox.isSelected(),
                                                summaryByMassBox.isSelected(), evalAlgsBox.isSelected(),
                                                exportXferFactorsBox.isSelected(), context, ma);
                                    } else if (exporter instanceof XMLExporter) {
                                        XMLExporter xe = (XMLExporter) exporter;
                                        // XML export writes one file named test.xml inside the
                                        // chosen directory.
                                        xe.exportObjects(objects, new File(rd, "test.xml"));
                                    }
                                } catch (InterruptedException ie) {
                                    // An InterruptedException raised by the exporter after
                                    // stopThread is recorded as a message, so finished shows a
                                    // summary rather than a success notice.
                                    ma.add("Export Aborted", "Export Aborted by User");
                                } catch (final Throwable e) {
                                    // Construct runs off the event thread, so the error notice is
                                    // posted through invokeLater.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            DefaultCommandSource.get().notifyOfException("Error during Analysis", e, CommandSource.ERROR);
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            } catch (Throwable e) {
                            }
                            return obj;
                        }

                        // Runs after construct returns, whether the export succeeded, was aborted
                        // or failed.
                        public void finished() {
                            hideThreadStopperGUI();
                            if (ma.haveMessages()) {
                                ma.showSummaries("Exporter Warnings");
                            } else {
                                cmdSource.notify("Export Completed", "Objects have been exported", CommandSource.PLAIN);
                            }

                        }
                    };

                    // The worker is registered before the Stop dialog appears, because that modal
                    // dialog blocks this call until finished hides it, and Stop must already
                    // target this worker.
                    worker.start();
                    setThread(worker);
                    showThreadStopperGUI(null);
                } else {
                    // An unrecognised exporter is only reported; the method still returns true.
                    cmdSource.notify("Unknown Exporter Type", "Exporter class "
                            + exporter.getClass().getName() + " is not recognized.", CommandSource.ERROR);
                    return true;
                }
            } catch (Exception exc) {
                // Exceptions raised while starting the export are reported here; those thrown
                // inside the worker are handled in construct.
                cmdSource.notifyOfException("Exception During Export", exc, CommandSource.ERROR);
            }

            return true;
        }
    }

    /**
     * Provide help for this form
     */
    protected void getHelp() {
    }

    /**
     * Discard changes and close the form
     */
    protected void discardChanges() {
    }

    /**
     * Show GUI that user can press to stop thread
     * 
     * @param obj
     *            ignored
     */
    public void showThreadStopperGUI(Object obj) {
        // The dialog is modal and owned by the main window, so setVisible blocks the caller until
        // it is hidden.
        threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop Export", true);
        JButton btn = new JButton("Stop");
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                stopThread();
            }
        });
        threadDialog.getContentPane().add(btn);
        threadDialog.getContentPane().setLayout(new FlowLayout());
        threadDialog.setSize(150, 75);
        threadDialog.setLocationRelativeTo(MainGUI.getMainGUI());
        threadDialog.setVisible(true);
    }

    /**
     * Hide GUI that lets user stop thread
     */
    public void hideThreadStopperGUI() {
        // Guarded because hide may be called before any Stop dialog has been created.
        if (threadDialog != null) {
            threadDialog.setVisible(false);
        }
    }

    /**
     * Set the swing thread to be stopped by user
     * 
     * @param t
     *            thread to be stopped
     */
    public void setThread(SwingWorker t) {
        swingWorker = t;
    }

    /**
     * Stop the thread the user has wanted to stop
     */
    public void stopThread() {
        // Only requests an interrupt; the export stops only if the exporter reacts to it, for
        // example by throwing InterruptedException.
        if (swingWorker != null) {
            swingWorker.interrupt();
        }
    }

}
