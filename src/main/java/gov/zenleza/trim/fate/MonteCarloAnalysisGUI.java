/*
 * Builds a three-tab internal frame (Properties, Runs, Results) for setting up, running and
 * collating a Monte Carlo analysis of a scenario, and copies what the user types into the shared
 * MonteCarloAnalysis object. Most text fields push their value into the analysis when they lose
 * focus. The Sample, Run and Collate actions first re-read and check the fields through
 * gatherInformationFromGUI or verifySelections, then call performSampling, executeRuns or
 * createResultsSummaries. Runs execute on a SwingWorker while a modal dialog with a progress bar
 * and a Stop button is open; the worker is registered with setThread before that dialog opens so
 * Stop can interrupt it. The frame observes both the scenario and the analysis, and update
 * rebuilds the run table, refreshes it, retitles the frame or disposes it as notifications arrive.
 */
package gov.zenleza.trim.fate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;

import gov.zenleza.trim.analysis.report.FileAttributes;
import gov.zenleza.trim.analysis.report.FileLoadOperation;
import gov.zenleza.trim.analysis.report.Report;
import gov.zenleza.trim.analysis.report.ReportGUI;
import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.component.ScenarioGUI;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironmentPanel;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.AggregatePropertiedObjectGUI;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooserPanel;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.TRIMException;
import gov.zenleza.trim.util.ThreadStopper;
import gov.zenleza.trim.util.TimeWeightedAverager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * MonteCarloAnalysisGUI is the GUI where the user runs a Monte Carlo analysis.
 */
public class MonteCarloAnalysisGUI extends IFrameAndProcessor implements
        ActionListener, ChangeListener, ThreadStopper {

    /**
     * The scenario whose properties drive the date and interval checks: begin and end dates, the
     * steady-state flag, the time step and the steps per output. The frame observes it, so its
     * changes arrive in update.
     */
    protected Scenario scenario = null;

    protected JTabbedPane tabPane = new JTabbedPane();

    /**
     * Run count as text. The analysis only sees a new value after setNumberOfRuns,
     * gatherInformationFromGUI or verifySelections parses it.
     */
    protected JTextField txtNumRuns = new JTextField(5);

    protected JButton btnNumRuns = new JButton("Set");

    /**
     * Seed as text. It is parsed as a long on focus loss and again whenever
     * gatherInformationFromGUI checks the seed.
     */
    protected JTextField txtSeed = new JTextField(10);

    protected JRadioButton rdoRandom = new JRadioButton("Random");

    /**
     * Only this button is tested when gathering input; whenever it is not selected, the sampling
     * type written to the analysis is 0.
     */
    protected JRadioButton rdoLatin = new JRadioButton("Latin Hypercube");

    protected JTextField txtStatsFile = new JTextField(20);

    protected JButton btnStatsFile = new JButton("...");

    protected JTextField txtOutputDir = new JTextField(20);

    protected JButton btnOutputDir = new JButton("...");

    /**
     * Editor for the analysis's own properties, placed in the centre of the Properties tab.
     */
    protected AggregatePropertiedObjectGUI propObjEditor = null;

    protected JButton btnSample = new JButton("Sample");

    protected JButton btnViewInputs = new JButton("View Inputs");

    protected JButton btnRun = new JButton("Run");

    protected JButton btnHelp = new JButton("Help");

    /**
     * Column order that populateRunTable fills: run number, status text and a "run<n>"
     * subdirectory name. The status-only refresh writes column 1.
     */
    private String[] columns = { "Run", "Status", "Subdirectory" };

    /**
     * Table model whose cells can never be edited in place, so a double-click on a row goes to the
     * mouse listener that opens the run summary rather than to a cell editor.
     */
    protected DefaultTableModel model = new DefaultTableModel(columns, 0) {

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };

    /**
     * Rows are 0-based while runs are numbered from 1, so row r always shows run r + 1.
     */
    protected JTable tblRuns = new JTable(model);

    /**
     * Lists the analysis's compsOfInterest; its Delete button calls removeComponent.
     */
    protected ObjectChooserPanel compartmentChooser = null;

    /**
     * Tree of the scenario's outdoor environment. Its "<< Add" action reaches actionPerformed with
     * that exact command string.
     */
    protected OutdoorEnvironmentPanel compartmentOutdoorEnvtPanel = null;

    /**
     * Lists the analysis's chemsOfInterest. Its Add button routes to actionPerformed and its
     * Delete button to removeChemical.
     */
    protected ObjectChooserPanel chemChooser = null;

    protected JButton btnCollateResults = new JButton("Collate Results");

    /**
     * The checkbox texts double as the action commands that actionPerformed matches to decide
     * which useUnits slot to update.
     */
    protected JCheckBox chkMass = new JCheckBox("Mass");

    protected JCheckBox chkMoles = new JCheckBox("Moles");

    protected JCheckBox chkConcentration = new JCheckBox("Concentration");

    /**
     * Results date in dateFormat form. It is emptied and locked when the scenario simulates steady
     * state.
     */
    protected JTextField txtResultsDate = new JTextField(20);

    /**
     * Average interval as an integer or the words monthly or annual. It is emptied and locked for
     * steady-state scenarios.
     */
    protected JTextField txtAverageInterval = new JTextField(5);

    protected MonteCarloAnalysis monteCarloAnalysis = null;

    /**
     * Fixed pattern used to display the results date and to parse it on focus loss and in
     * collateOutputResults. gatherInformationFromGUI and verifySelections parse with a formatter
     * from TimeWeightedAverager instead.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm z");

    /**
     * Created again by every showThreadStopperGUI call and hidden by hideThreadStopperGUI when a
     * batch of runs ends.
     */
    protected JDialog threadDialog = null;

    /**
     * Worker of the current batch of runs, stored by setThread and interrupted by stopThread.
     */
    protected SwingWorker swingWorker = null;

    /**
     * One bar shared by the stop dialog and the SimulationOutcome of each batch; performRuns
     * resets its range and text before each start.
     */
    private JProgressBar progressBar = new JProgressBar();

    /**
     * Raised just before a validation message is shown, so that a focus-lost handler fired while
     * that message is up skips its own check. Each handler lowers it again before returning.
     */
    boolean inError = false;

    /**
     * Creates a new MonteCarloAnalysisGUI
     */
    public MonteCarloAnalysisGUI(Scenario scenario, RootObject rootObject,
            MonteCarloAnalysis monteAn) {
        super();
        monteCarloAnalysis = monteAn;
        this.scenario = scenario;
        // The first title names only the analysis; update later switches to a form that also names
        // the scenario.
        this.setTitle(new StringBuffer("Monte Carlo Analysis ").append(
                monteCarloAnalysis.getName()).toString());
        // Both the scenario and the analysis notify this frame through update, which keeps the run
        // table and the title current.
        this.scenario.addObserver(this);
        this.monteCarloAnalysis.addObserver(this);
        this.observables.add(this.monteCarloAnalysis);
        observables.add(this.scenario);
        // Makes the bar paint the text set by performRuns and the outcome, not only its filled
        // part.
        progressBar.setStringPainted(true);
        JPanel pnlTop = new JPanel(new GridLayout(2, 1));

        JPanel pnlStatsFile = new JPanel();
        pnlStatsFile.add(new JLabel("Statistics File:", SwingConstants.RIGHT));
        txtStatsFile.setText(this.monteCarloAnalysis.statisticsFile);
        txtStatsFile.setRequestFocusEnabled(true);
        txtStatsFile.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent fe) {
                // Copies the text without any check; whether the file exists is tested only in
                // verifySelections.
                monteCarloAnalysis.statisticsFile = txtStatsFile.getText();
            }
        });
        pnlStatsFile.add(txtStatsFile);
        btnStatsFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                browseForStatsFile();
            }
        });
        pnlStatsFile.add(btnStatsFile);

        JPanel pnlOutputDir = new JPanel();
        pnlOutputDir
                .add(new JLabel("Output Directory:", SwingConstants.RIGHT));
        txtOutputDir.setText(this.monteCarloAnalysis.topOutputDir);
        txtOutputDir.setRequestFocusEnabled(true);
        pnlOutputDir.add(txtOutputDir);
        txtOutputDir.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                // Every focus loss hands the text to setOutputDir, even when the field is empty;
                // the empty case is rejected only when Sample or Run gathers input.
                String s = txtOutputDir.getText();
                if (s != null) {
                    monteCarloAnalysis.setOutputDir(s);
                }
            }
        });
        btnOutputDir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                browseForOutputDir();
            }
        });
        pnlOutputDir.add(btnOutputDir);
        pnlTop.add(pnlStatsFile);
        pnlTop.add(pnlOutputDir);

        // The property editor shares this frame's command processor and root object, so its edits
        // go through the same processor as the output directory change in browseForOutputDir.
        propObjEditor = new AggregatePropertiedObjectGUI(processor,
                this.monteCarloAnalysis, rootObject);
        JPanel pnlBottom = new JPanel();
        btnHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The Help button shows only a fixed placeholder message.
                JOptionPane.showInternalMessageDialog(
                        MonteCarloAnalysisGUI.this,
                        "This will be the help area.",
                        "Help for Monte Carlo Runs",
                        JOptionPane.PLAIN_MESSAGE);
            }
        });
        pnlBottom.add(btnHelp);

        JPanel pnlProperties = new JPanel(new BorderLayout());
        pnlProperties.add(pnlTop, BorderLayout.NORTH);
        pnlProperties.add(propObjEditor, BorderLayout.CENTER);
        pnlProperties.add(pnlBottom, BorderLayout.SOUTH);

        JPanel pnlRuns = new JPanel(new BorderLayout());

        JPanel pnlNumRuns = new JPanel();
        pnlNumRuns.add(new JLabel("Number of Runs:", SwingConstants.RIGHT));
        txtNumRuns.setText(String.valueOf((this.monteCarloAnalysis
                .getNumRuns())));
        txtNumRuns.setRequestFocusEnabled(true);
        // Pressing Enter in the field and clicking Set both go through setNumberOfRuns, so the two
        // paths report errors the same way.
        txtNumRuns.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                setNumberOfRuns();
            }
        });
        btnNumRuns.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                setNumberOfRuns();
            }
        });

        txtSeed.setRequestFocusEnabled(true);
        txtSeed.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Invalid text leaves the previous seed in the analysis and raises the message.
                // The flag set just before the message keeps the other focus handlers quiet while
                // it is open.
                if (!inError) {
                    try {
                        monteCarloAnalysis.seed = Long.parseLong(txtSeed
                                .getText());
                    } catch (NumberFormatException nfe) {
                        inError = true;
                        DefaultCommandSource
                                .get()
                                .notify(
                                        "Integer required",
                                        "Please enter an integer in the seed field.",
                                        CommandSource.ERROR);
                    }
                }
                // Lowered on every path, so the next focus loss is checked again.
                inError = false;
            }
        });
        // The text is set after the listener is attached. setText fires no focus event, so nothing
        // is parsed at this point.
        txtSeed.setText(String.valueOf(monteCarloAnalysis.seed));

        pnlNumRuns.add(txtNumRuns);
        pnlNumRuns.add(btnNumRuns);
        pnlNumRuns.add(new JLabel("Seed:", SwingConstants.RIGHT));
        pnlNumRuns.add(txtSeed);

        JPanel pnlSamplingType = new JPanel();
        ButtonGroup bg = new ButtonGroup();
        bg.add(rdoRandom);
        bg.add(rdoLatin);
        // Random is the default. The choice only reaches the analysis when
        // gatherInformationFromGUI reads it.
        rdoRandom.setSelected(true);
        pnlSamplingType.add(new JLabel("Sampling Method",
                SwingConstants.RIGHT));
        pnlSamplingType.add(rdoRandom);
        pnlSamplingType.add(rdoLatin);

        Box boxTopRuns = new Box(BoxLayout.Y_AXIS);
        boxTopRuns.add(pnlNumRuns);
        boxTopRuns.add(pnlSamplingType);

        JPanel pnlRunTable = new JPanel(new BorderLayout());

        JScrollPane scrTable = new JScrollPane(tblRuns,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pnlRunTable.add(scrTable, BorderLayout.CENTER);
        tblRuns.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // Only a double-click opens the summary, and it uses whichever row is selected at
                // that moment.
                if (me.getClickCount() > 1) {
                    showRunSummary();
                }
            }
        });

        JPanel pnlRunBottom = new JPanel();
        btnSample.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    // Gather relevant info and set in Monte Carlo object
                    gatherInformationFromGUI(true, false, false);
                    // If gathering throws a TRIMException, sampling does not start and the catch
                    // below shows the message.
                    monteCarloAnalysis.performSampling();
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "Sampling Complete",
                                    new StringBuffer("Sampling is complete.\nThe Property values that will be used for each run are in the file\n").append(
                                            monteCarloAnalysis.propValuesFile)
                                            .append(".").toString(),
                                    CommandSource.PLAIN);
                } catch (Exception e) {
                    DefaultCommandSource.get().notifyOfException(
                            "Error whle sampling", e,
                            CommandSource.ERROR);
                }
            }
        });
        btnViewInputs.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                showPropertyInputFile();
            }
        });
        btnRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Selected rows are 0-based table indices.
                int[] sel = tblRuns.getSelectedRows();
                if (sel == null || sel.length == 0) {
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "No Runs Selected",
                                    "No runs were selected to perform.\nPlease select at least one run to perform",
                                    CommandSource.ERROR);
                } else {
                    // Turns each row index into a run number in place. For example, rows {0, 2}
                    // become runs {1, 3}, matching the numbering that populateRunTable shows.
                    for (int i = 0; i < sel.length; i++) {
                        sel[i] = sel[i] + 1;
                    }
                    performRuns(sel);
                }

            }
        });
        pnlRunBottom.add(btnSample);
        pnlRunBottom.add(btnViewInputs);
        pnlRunBottom.add(btnRun);

        pnlRuns.add(boxTopRuns, BorderLayout.NORTH);
        pnlRuns.add(pnlRunTable, BorderLayout.CENTER);
        pnlRuns.add(pnlRunBottom, BorderLayout.SOUTH);

        JPanel pnlResults = new JPanel(new BorderLayout());
        JPanel pnlUnits = new JPanel(new GridLayout(1, 3));
        chkMass.setHorizontalAlignment(SwingConstants.LEFT);
        chkMoles.setHorizontalAlignment(SwingConstants.LEFT);
        chkConcentration.setHorizontalAlignment(SwingConstants.LEFT);
        // All three boxes share this frame as their listener, so actionPerformed receives their
        // label text as the action command.
        chkMass.addActionListener(this);
        chkMoles.addActionListener(this);
        chkConcentration.addActionListener(this);
        // The boxes start from the analysis's current useUnits flags, indexed by the
        // SensitivityAnalysis unit constants.
        chkMass.setSelected(monteCarloAnalysis.useUnits[SensitivityAnalysis.MASS_UNITS]);
        chkMoles.setSelected(monteCarloAnalysis.useUnits[SensitivityAnalysis.MOLES_UNITS]);
        chkConcentration.setSelected(monteCarloAnalysis.useUnits[SensitivityAnalysis.CONC_UNITS]);
        pnlUnits.add(new JLabel("Results in: ", SwingConstants.RIGHT));
        pnlUnits.add(chkMass);
        pnlUnits.add(chkMoles);
        pnlUnits.add(chkConcentration);

        JPanel pnlResultsDate = new JPanel();
        JLabel lblResultsDate = new JLabel("Date to Calculate Results",
                SwingConstants.RIGHT);
        pnlResultsDate.add(lblResultsDate);
        pnlResultsDate.add(txtResultsDate);

        JLabel lblAverageInterval = new JLabel("Average Interval:",
                SwingConstants.RIGHT);
        pnlResultsDate.add(lblAverageInterval);
        pnlResultsDate.add(txtAverageInterval);
        JLabel lblHours = new JLabel("h");
        pnlResultsDate.add(lblHours);
        txtResultsDate.setText(dateFormat.format(new Date(
                monteCarloAnalysis.resultsDate)));
        txtResultsDate.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent fe) {
                if (!inError) {
                    try {
                        // The parsed date is stored before the range checks, which only report. A
                        // text that does not match the pattern ends up in the ParseException
                        // branch.
                        monteCarloAnalysis.resultsDate = dateFormat
                                .parse(txtResultsDate.getText()).getTime();
                        long startTime = scenario.getProperty(
                                "simulationBeginDateTime").getDate(null)
                                .getTime();
                        long endTime = scenario.getProperty(
                                "simulationEndDateTime").getDate(null)
                                .getTime();
                        // Both bounds are inclusive: a date equal to the scenario start or end
                        // raises no message, and one minute before the start does.
                        if (monteCarloAnalysis.resultsDate < startTime) {
                            inError = true;
                            DefaultCommandSource
                                    .get()
                                    .notify(
                                            "Invalid Results Date",
                                            new StringBuffer("The Results Date must be after the Scenario start date of ").append(
                                                    dateFormat
                                                            .format(new Date(
                                                                    startTime)))
                                                    .append(".").toString(),
                                            CommandSource.ERROR);
                        } else if (monteCarloAnalysis.resultsDate > endTime) {
                            inError = true;
                            DefaultCommandSource
                                    .get()
                                    .notify(
                                            "Invalid Results Date",
                                            new StringBuffer("The Results Date must be before the Scenario end date of ").append(
                                                    dateFormat
                                                            .format(new Date(
                                                                    endTime)))
                                                    .append(".").toString(),
                                            CommandSource.ERROR);
                        }
                    } catch (ParseException pe) {
                        inError = true;
                        DefaultCommandSource
                                .get()
                                .notify(
                                        "Invalid Results Date",
                                        "The Results Date must be in the form MM/dd/yyyy hh:mm Z.",
                                        CommandSource.ERROR);
                    } catch (PropertyException e) {
                        // A property read error is reported without raising inError.
                        DefaultCommandSource.get().notifyOfException(
                                "Error getting Property", e,
                                CommandSource.ERROR);
                    }
                }
                inError = false;
            }
        });

        txtAverageInterval.setText(String
                .valueOf(monteCarloAnalysis.numStepsToAverage));
        txtAverageInterval.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent fe) {
                if (!inError) {
                    try {
                        // parseAverageInterval maps monthly and annual to -1 and -2. No hour-based
                        // checks run on focus loss; those happen only in gatherInformationFromGUI
                        // and verifySelections.
                        monteCarloAnalysis.numStepsToAverage = parseAverageInterval(txtAverageInterval
                                .getText());
                    } catch (NumberFormatException nfe) {
                        inError = true;
                        DefaultCommandSource
                                .get()
                                .notify(
                                        "Integer Required",
                                        "An integer, 'monthly' or 'annual' is required for the Average Interval.",
                                        CommandSource.ERROR);
                    }
                }
                inError = false;
            }
        });

        //disable the averaging components if the simulation is being run at steady state
        Property steadyStateProp = scenario.getPropertyNoException(
                "simulateSteadyState", "");
        // A missing property counts as not steady state. A read error is printed and also leaves
        // the flag false.
        boolean steadyState = false;
        try {
            if (steadyStateProp != null) {
                steadyState = steadyStateProp.getBoolean(null);
            }
        } catch (PropertyException pe) {
            pe.printStackTrace();
        }
        // For a steady-state scenario the date and interval fields are blanked and locked. Their
        // empty text makes verifySelections skip both checks, and collateOutputResults skips
        // parsing them.
        if (steadyState) {
            lblResultsDate.setEnabled(false);
            txtResultsDate.setEnabled(false);
            txtResultsDate.setEditable(false);
            txtResultsDate.setBackground(Color.lightGray);
            txtResultsDate.setText("");
            lblAverageInterval.setEnabled(false);
            txtAverageInterval.setEditable(false);
            txtAverageInterval.setEditable(false);
            txtAverageInterval.setBackground(Color.lightGray);
            lblHours.setEnabled(false);
            txtAverageInterval.setText("");
        }

        JPanel pnlTopResults = new JPanel(new GridLayout(2, 1));
        pnlTopResults.add(pnlUnits);
        pnlTopResults.add(pnlResultsDate);

        Box boxCenter = new Box(BoxLayout.X_AXIS);

        OutdoorEnvironment outdoorEnvt = scenario.getOutdoorEnvironment();
        // The panel uses this frame as listener for its "<< Add" action; actionPerformed handles
        // it by expanding the selected objects into leaf compartments.
        compartmentOutdoorEnvtPanel = new OutdoorEnvironmentPanel(
                outdoorEnvt, 2,
                rootObject, processor, null, "<< Add", this, "NOBUTTON",
                null, false);
        // Its Delete action goes to removeComponent. The list shown is the analysis's set of
        // Compartment objects.
        compartmentChooser = new ObjectChooserPanel(
                "Selected Compartments", monteCarloAnalysis, rootObject,
                processor, "gov.zenleza.trim.outdoorenvt.Compartment", null,
                false, false, "Delete", new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        removeComponent();
                    }
                }, null, null, null, null);
        JPanel pnlCenterButtons = new JPanel(new GridLayout(1, 2));

        // The "Add" command reaches actionPerformed through this frame as listener, and Delete
        // calls removeChemical.
        chemChooser = new ObjectChooserPanel("Chemicals of Interest",
                monteCarloAnalysis, rootObject, processor,
                "gov.zenleza.trim.component.Chemical", null, false, false,
                "Add", this, "Delete", new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        removeChemical();
                    }
                }, null, null);

        btnCollateResults.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                collateOutputResults();
            }
        });

        JPanel pnlResultsButtons = new JPanel();
        pnlResultsButtons.add(btnCollateResults);

        // Left to right: the selected compartments, the environment tree that feeds them, and the
        // chemicals of interest.
        boxCenter.add(compartmentChooser);
        boxCenter.add(compartmentOutdoorEnvtPanel);
        boxCenter.add(chemChooser);

        pnlResults.add(pnlTopResults, BorderLayout.NORTH);
        pnlResults.add(boxCenter, BorderLayout.CENTER);
        pnlResults.add(pnlResultsButtons, BorderLayout.SOUTH);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        tabPane.add("Properties", pnlProperties);
        tabPane.add("Runs", pnlRuns);
        tabPane.add("Results", pnlResults);
        // Tab switches are delivered to stateChanged, which does no work.
        tabPane.addChangeListener(this);
        contentPane.add(tabPane, BorderLayout.CENTER);
        setPreferredSize(new Dimension(600, 500));
        // Builds one row per run from getNumRuns, so the Runs tab is filled when the frame opens.
        populateRunTable(false);
    }

    /**
     * Lets the user pick a directory, sets it as the scenario's outputDir property through a
     * command, and shows it in the field.
     */
    protected void browseForOutputDir() {
        try {
            JFileChooser fc = new JFileChooser(RootObjectGUI
                    .getDataDirectory());
            // Only directories can be picked, so the returned File is a directory path.
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int option = fc.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                if (f != null) {
                    //If we got a file, ask the scenario to change its attribute
                    Property outputDir = monteCarloAnalysis.scenario
                            .getPropertyNoException("outputDir", "");
                    if (outputDir != null) {
                        // The change is submitted to the shared processor as an AtomicCommand
                        // naming setPropertyValueCmd, labelled "change output directory", instead
                        // of setting the property directly.
                        processor.executeNoException(new AtomicCommand(
                                monteCarloAnalysis.scenario,
                                "setPropertyValueCmd", outputDir, f
                                        .getAbsolutePath()),
                                "change output directory", cmdSource,
                                rootObject);
                        // The next file chooser opens at the parent of the chosen directory.
                        RootObjectGUI.setDataDirectory(f.getParentFile());
                    }
                    // The analysis itself is not given the new directory here. setText fires no
                    // focus event, so it picks the text up later, when a Sample, Run or Collate
                    // action reads the field.
                    txtOutputDir.setText(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            DefaultCommandSource.get().notifyOfException(
                    "Error while getting file", e,
                    CommandSource.ERROR);
        }
    }

    /**
     * Called when the "..." button next to the statistics file field is
     * clicked to allow the user to browse for a file to use as the statistics
     * file for the analysis.
     */
    public void browseForStatsFile() {
        try {
            JFileChooser fc = new JFileChooser(RootObjectGUI
                    .getDataDirectory());
            int option = fc.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                if (f != null) {
                    // Unlike the output directory path, the field and the analysis are both
                    // updated at once.
                    txtStatsFile.setText(f.getAbsolutePath());
                    monteCarloAnalysis.statisticsFile = txtStatsFile.getText();
                    // The next chooser starts in the folder that holds the chosen file.
                    RootObjectGUI.setDataDirectory(f.getParentFile());
                }
            }
        } catch (Exception e) {
            DefaultCommandSource.get().notifyOfException("Error", e,
                    CommandSource.ERROR);
        }

    }

    /**
     * Parses the average interval text after trimming it. -1 and -2 are the coded values for
     * "monthly" and "annual" (matched ignoring case). They are stored as they are and skip the
     * hour-based checks applied to numeric intervals.
     * @return -1 for "monthly", -2 for "annual", otherwise the integer
     * @throws NumberFormatException if the text is neither keyword nor an integer
     */
    private static int parseAverageInterval(String text) {
        String s = text.trim();
        if (s.equalsIgnoreCase("monthly")) {
            return -1;
        } else if (s.equalsIgnoreCase("annual")) {
            return -2;
        }
        // For example, "24" gives 24, while "1.5" or "weekly" throws NumberFormatException to the
        // caller.
        return Integer.parseInt(s);
    }

    /**
     * Reads the results settings from the Results tab, has the analysis write its result
     * summaries, and reports the directory they went to.
     */
    public void collateOutputResults() {
        try {
            // These flags check the statistics file and the results date and interval, but not the
            // run count. Every problem has already been shown as a message, so the method simply
            // returns.
            if (!verifySelections(true, true, false)) {
                return;
            }
            // The output directory is taken from the field here, because typing in it alone does
            // not reach the analysis until focus leaves.
            monteCarloAnalysis.setOutputDir(txtOutputDir.getText());
            Property steadyStateProp = scenario.getPropertyNoException(
                    "simulateSteadyState", "");
            boolean steadyState = false;
            try {
                if (steadyStateProp != null) {
                    steadyState = steadyStateProp.getBoolean(null);
                }
            } catch (PropertyException pe) {
                pe.printStackTrace();
            }
            // For a non-steady scenario both fields are parsed again, the date with the fixed
            // dateFormat pattern. A ParseException or NumberFormatException here ends up in the
            // general catch below.
            if (!steadyState) {
                monteCarloAnalysis.resultsDate = dateFormat.parse(
                        txtResultsDate.getText()).getTime();
                monteCarloAnalysis.numStepsToAverage = parseAverageInterval(txtAverageInterval
                        .getText());
            }
            // Runs only after every setting above has been stored in the analysis.
            monteCarloAnalysis.createResultsSummaries();

            DefaultCommandSource
                    .get()
                    .notify(
                            "Collating complete",
                            new StringBuffer("The output results have been collated and the files have been\nplaced in the directory '").append(
                                    monteCarloAnalysis.outputDir).append("'.")
                                    .toString(),
                            CommandSource.PLAIN);
        } catch (Exception e) {
            DefaultCommandSource.get().notifyOfException(
                    "Error collating results", e,
                    CommandSource.ERROR);
        }
    }

    /**
     * Opens the file of sampled property values as a report in a new desktop window.
     */
    public void showPropertyInputFile() {
        // The values file exists only after sampling, so without it the user is told to press
        // Sample first.
        if (!monteCarloAnalysis.isSamplingDone()) {
            DefaultCommandSource
                    .get()
                    .notify(
                            "Sampling not performed",
                            "The sampling for this set of runs has not been performed yet.\nPress the 'Sample' button and then try viewing the input values.",
                            CommandSource.ERROR);
        } else {
            try {
                FileAttributes attr = new FileAttributes();
                // Scans the comma-separated values file to fill attr, which the FileLoadOperation
                // then uses to load it.
                ScenarioGUI.scanFileForData(
                        new File(monteCarloAnalysis.propValuesFile), ",",
                        attr);
                FileLoadOperation flo = new FileLoadOperation(rootObject,
                        monteCarloAnalysis.propValuesFile, attr);
                Report report = new Report();
                report.addOperation(flo);
                ReportGUI newGUI = new ReportGUI(report, MainGUI
                        .getMainGUI());
                // The report and its window are linked both ways before the window is shown.
                report.setReportGUI(newGUI);
                MainGUI.addDesktopComponent(newGUI,
                        JLayeredPane.DEFAULT_LAYER);
                newGUI.setVisible(true);
                // The report runs only after the window is on the main desktop and visible.
                newGUI.runReport();
            } catch (IOException ioe) {
                // Only the IOException's message is shown, not its stack.
                DefaultCommandSource.get().notify("Error reading input file",
                        ioe.getMessage(), CommandSource.ERROR);
            }
        }
    }

    /**
     * Shows the errors, warnings or plain status of the run in the selected row.
     */
    public void showRunSummary() {
        int index = tblRuns.getSelectedRow();
        // The row index becomes a run number, so row 4 is run 5.
        int run = index + 1;
        try {
            // Status strings are compared exactly; a status matching none of the four branches
            // shows nothing.
            String runStatus = monteCarloAnalysis.getRunStatus(run);
            if (runStatus.equals("Failed")) {
                // Failed and Warnings runs both read the stored messages for that run. They differ
                // only in the second argument and in the window title.
                MessageAccumulator ma = monteCarloAnalysis.getMessagesForRun(
                        run, 2);
                ma.showSummaries(new StringBuffer("Errors for run ").append(
                        run).toString());
            } else if (runStatus.equals("Warnings")) {
                MessageAccumulator ma = monteCarloAnalysis.getMessagesForRun(
                        run, 1);
                ma.showSummaries(new StringBuffer("Warnings for run ").append(
                        run).toString());
            } else if (runStatus.equals("Not Completed")) {
                JOptionPane.showInternalMessageDialog(this,
                        "This run has not been completed.");
            } else if (runStatus.equals("Successful")) {
                JOptionPane.showInternalMessageDialog(this,
                        "Run completed successfully.");
            }
        } catch (IOException ioe) {
            DefaultCommandSource.get().notifyOfException(
                    "Error getting summaries", ioe,
                    CommandSource.ERROR);
        }

    }

    /**
     * Builds a modal dialog holding the shared progress bar and a Stop button; the argument is not
     * used.
     */
    public void showThreadStopperGUI(Object obj) {
        // Because the dialog is modal, the setVisible(true) call at the end blocks its caller
        // until hideThreadStopperGUI hides it.
        threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop Simulation",
                true);
        JButton btn = new JButton("Stop");
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Stop only interrupts the worker; the dialog stays open until the worker finishes
                // and hides it.
                stopThread();
            }
        });
        threadDialog.getContentPane().setLayout(new BorderLayout());
        threadDialog.getContentPane().add(progressBar, BorderLayout.CENTER);
        threadDialog.getContentPane().add(btn, BorderLayout.SOUTH);
        threadDialog.setSize(150, 75);
        threadDialog.setLocationRelativeTo(MainGUI.getMainGUI());
        threadDialog.setVisible(true);
    }

    /**
     * Gathers information from the GUI into the Monte Carlo analysis object.
     * The output directory is always required; the other fields are checked
     * depending on the operation that is about to be performed.
     * 
     * @param sampling
     *            if true, get the information needed for sampling: the
     *            statistics file, the number of runs, the sampling type
     *            (Latin Hypercube or Random), and the seed.
     * @param runs
     *            if true, get the information needed for performing runs.
     * @param analysis
     *            if true, get the information needed for the analysis of the
     *            results.
     * @throws TRIMException
     *             if there is a problem getting the information from the
     *             GUI.
     */
    protected void gatherInformationFromGUI(boolean sampling, boolean runs,
            boolean analysis) throws TRIMException {

        // The output directory is required for every combination of flags and is checked first.
        String outputDir = txtOutputDir.getText();
        if (outputDir == null || outputDir.trim().length() == 0) {
            // Each failed check moves focus to the offending field before throwing, so the user
            // lands where the problem is.
            txtOutputDir.requestFocus();
            throw new TRIMException(
                    "The output directory is needed before performing this operation.");
        }
        monteCarloAnalysis.setOutputDir(outputDir);

        boolean checkStatsFile = true;
        boolean checkRuns = true;
        boolean checkSeed = true;
        boolean checkSamplingMethod = true;
        boolean checkUnits = true;
        boolean checkAverage = true;
        boolean checkCompartments = true;
        boolean checkChemicals = true;
        // The resulting checks are as follows. Sampling needs the statistics file, run count, seed
        // and method. Runs need the same plus units. Analysis needs the statistics file, units,
        // averaging fields, compartments and chemicals.
        checkStatsFile = sampling || runs || analysis;
        // When sampling, we need to check the number of runs, seed and
        // sampling method, but not the remaining parameters.
        checkRuns = sampling || runs;
        checkSeed = sampling || runs;
        checkSamplingMethod = sampling || runs;

        // For analysis, we need to get all parameters, but don't need to do
        // the sampling.
        checkUnits = runs || analysis;
        checkAverage = analysis;
        checkCompartments = analysis;
        checkChemicals = analysis;

        // Set the units for analysis
        if (checkUnits) {
            // Units are checked before the statistics file, so with both missing the units message
            // wins. For example, only Moles ticked stores [false, true, false].
            if (!chkConcentration.isSelected() && !chkMass.isSelected()
                    && !chkMoles.isSelected()) {
                throw new TRIMException(
                        "At least one of the three Units (mass, moles, concentration) must be\nselected before the analysis can be performed.");
            }
            monteCarloAnalysis.useUnits[SensitivityAnalysis.MASS_UNITS] = chkMass
                    .isSelected();
            monteCarloAnalysis.useUnits[SensitivityAnalysis.MOLES_UNITS] = chkMoles
                    .isSelected();
            monteCarloAnalysis.useUnits[SensitivityAnalysis.CONC_UNITS] = chkConcentration
                    .isSelected();
        }

        // Get the statistics file
        if (checkStatsFile) {
            String statsFile = txtStatsFile.getText();
            if (statsFile == null || statsFile.trim().length() == 0) {
                txtStatsFile.requestFocus();
                throw new TRIMException(
                        "The statistics file is needed in order to perform sampling.");
            }
            monteCarloAnalysis.statisticsFile = statsFile;
        }

        // Get the number of runs
        if (checkRuns) {
            String runsStr = txtNumRuns.getText();
            if (runsStr == null || runsStr.trim().length() == 0) {
                txtNumRuns.requestFocus();
                throw new TRIMException(
                        "The number of runs cannot be empty when sampling.");
            }
            try {
                int numRuns = Integer.parseInt(runsStr);
                // setNumRuns may throw IllegalArgumentException. It is not caught here, so it
                // leaves this method unchanged, and the Sample action's catch reports it.
                monteCarloAnalysis.setNumRuns(numRuns);
            } catch (NumberFormatException mfe) {
                txtNumRuns.requestFocus();
                throw new TRIMException(
                        "The number of runs must be an integer.");

            }
        }

        // Get the seed
        if (checkSeed) {
            String seedStr = txtSeed.getText();
            if (seedStr != null) {
                try {
                    // For example, "12345" becomes 12345L, while empty text or "abc" makes the
                    // parse fail and raises the seed message.
                    long seed = Long.parseLong(seedStr);
                    monteCarloAnalysis.seed = seed;
                } catch (NumberFormatException nfe) {
                    txtSeed.requestFocus();
                    throw new TRIMException(
                            "The random number seed must be a long integer.");
                }
            }
        }

        // Get the sampling type (0 = random, 1 = Latin Hypercube)
        if (checkSamplingMethod) {
            byte samplingMethod = 0;
            if (rdoLatin.isSelected()) {
                samplingMethod = 1;
                monteCarloAnalysis.samplingType = samplingMethod;
                // Uses the run count just stored by the run check, which always runs when this
                // check does. With 4 properties and 10 runs, 10 % 4 = 2 and the message suggests
                // 4, 8, 12, 16; 12 runs pass.
                if (monteCarloAnalysis.getNumRuns()
                        % monteCarloAnalysis.getNumProps() != 0) {
                    txtNumRuns.requestFocus();
                    int numProps = monteCarloAnalysis.getNumProps();
                    throw new TRIMException(
                            new StringBuffer(
                                    "For Latin Hypercube sampling, the number of runs must be\nan even multiple of the number of Properties.\nPlease enter a number like ")
                                    .append(numProps).append(", ").append(
                                            (2 * numProps)).append(", ")
                                    .append((3 * numProps)).append(", ")
                                    .append((4 * numProps)).append(" etc.")
                                    .toString());
                }
            }
            // Random leaves 0 here; for Latin Hypercube, 1 was already stored above and is stored
            // again.
            monteCarloAnalysis.samplingType = samplingMethod;
        }

        // Get the results and averaging information
        if (checkAverage) {
            // Get the average date if non-null
            String resultsDate = txtResultsDate.getText();
            // An empty date is skipped and the analysis keeps its previous resultsDate.
            if (resultsDate != null && resultsDate.trim().length() > 0) {
                // The formatter is picked by TimeWeightedAverager for this particular text, not
                // taken from the frame's fixed pattern.
                DateFormat df = TimeWeightedAverager
                        .getDateFormatter(resultsDate);
                try {
                    monteCarloAnalysis.resultsDate = df.parse(resultsDate)
                            .getTime();
                    long startTime = monteCarloAnalysis.scenario.getProperty(
                            "simulationBeginDateTime").getDate(null)
                            .getTime();
                    long endTime = monteCarloAnalysis.scenario.getProperty(
                            "simulationEndDateTime").getDate(null).getTime();
                    // Inclusive bounds, as in the focus handler: the scenario start and end dates
                    // themselves are accepted.
                    if (monteCarloAnalysis.resultsDate < startTime) {
                        throw new TRIMException(
                                new StringBuffer(
                                        "The Results Date must be after the Scenario start date of ")
                                        .append(
                                                dateFormat.format(new Date(
                                                        startTime))).append(
                                                ".").toString());
                    } else if (monteCarloAnalysis.resultsDate > endTime) {
                        throw new TRIMException(
                                new StringBuffer(
                                        "The Results Date must be before the Scenario end date of ")
                                        .append(
                                                dateFormat.format(new Date(
                                                        endTime))).append(".")
                                        .toString());
                    }
                } catch (ParseException pe) {
                    // Parse and property errors are shown as messages here instead of being
                    // thrown.
                    DefaultCommandSource.get().notifyOfException(
                            "Error in results date.", pe,
                            CommandSource.ERROR);
                } catch (PropertyException e) {
                    DefaultCommandSource.get().notifyOfException(
                            "Error getting Property.", e,
                            CommandSource.ERROR);
                }
            }

            // Get the number of steps to average if non-null
            // (-1 = monthly, -2 = annual)
            String stepString = txtAverageInterval.getText();
            // Blank text is skipped and the previous numStepsToAverage stays.
            if (stepString != null && stepString.trim().length() > 0) {
                try {
                    // The keywords map to the SensitivityAnalysis averaging constants, which skip
                    // all the hour checks below.
                    if (stepString.equalsIgnoreCase("monthly")) {
                        monteCarloAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_MONTHLY;
                    } else if (stepString.equalsIgnoreCase("annual")) {
                        monteCarloAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_ANNUAL;

                    } else {
                        monteCarloAnalysis.numStepsToAverage = Integer
                                .parseInt(stepString);
                        // Zero is rejected before any property is read.
                        if (monteCarloAnalysis.numStepsToAverage == 0) {
                            throw new TRIMException(
                                    "The average interval must be greater than zero.");
                        }

                        // Check whether the number of steps to average
                        // evenly divides the output step size of the
                        // scenario.
                        boolean steadyState = scenario.getBooleanProperty(
                                "simulateSteadyState", null);

                        Date startDate = scenario.getProperty(
                                "simulationBeginDateTime").getDate(null);
                        Date endDate = scenario.getProperty(
                                "simulationEndDateTime").getDate(null);
                        long simulationTimeStep = 3600000L * scenario
                                .getIntProperty("simulationTimeStep", null);
                        long simTimeStepsPerOutputStep = scenario
                                .getIntProperty("simulationStepsPerOutputStep",
                                        null);
                        long outputTimeStep = (simulationTimeStep * simTimeStepsPerOutputStep);

                        if (outputTimeStep
                                % monteCarloAnalysis.numStepsToAverage != 0) {
                            throw new TRIMException(
                                    new StringBuffer(
                                            "The number of hours for the average interval must be an even\nmultiple of the number of hours between each output time step.\nEnter an average interval like ")
                                            .append(outputTimeStep).append(
                                                    ", ").append(
                                                    2 * outputTimeStep)
                                            .append(", ").append(
                                                    3 * outputTimeStep).append(
                                                    " or ").append(
                                                    4 * outputTimeStep).append(
                                                    ".").toString());
                        }

                        // Check that the number of steps to average is not
                        // more than the total time for the simulation.
                        long simLengthInMS = endDate.getTime()
                                - startDate.getTime();
                        // Whole hours of simulation, truncated. A ten-day span is 864,000,000 ms,
                        // or 240 h, so an interval of 300 is rejected and 240 is accepted.
                        long simLengthInHours = simLengthInMS / 3600000;
                        if (monteCarloAnalysis.numStepsToAverage > simLengthInHours) {
                            throw new TRIMException(
                                    new StringBuffer(
                                            "The number of hours for the average interval must be less than\nthe total number of hours in the simulation.\nEnter an average interval less than or equals to ")
                                            .append(simLengthInHours).append(
                                                    ".").toString());
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // Raised for text such as "1.5" or "weekly" that is neither keyword nor an
                    // integer.
                    throw new TRIMException(
                            "An integer, 'monthly' or 'annual' is required for the Average Interval.");
                } catch (PropertyException pe) {
                    // The PropertyException's own message is replaced by this fixed text.
                    throw new TRIMException("Error in average interval.");
                }
            }
        }

        // Check the selected compartments
        if (checkCompartments) {
            // compsOfInterest is filled only through the "<< Add" action in actionPerformed.
            if (monteCarloAnalysis.compsOfInterest.size() == 0) {
                throw new TRIMException(
                        "At least one Compartment must be selected before the analysis can be performed.");
            }
        }

        // Check the selected chemicals
        if (checkChemicals) {
            // chemsOfInterest is filled only through the "Add" action in actionPerformed.
            if (monteCarloAnalysis.chemsOfInterest.size() == 0) {
                throw new TRIMException(
                        "At least one Chemical must be selected before the analysis can be performed.");
            }
        }

    }

    /**
     * Hides the modal stop dialog, which releases the thread blocked in showThreadStopperGUI. It
     * does nothing if no dialog was ever built.
     */
    public void hideThreadStopperGUI() {
        if (threadDialog != null) {
            threadDialog.setVisible(false);
        }
    }

    /**
     * Executes the given 1-based run numbers on a background SwingWorker, showing the modal stop
     * dialog until the batch ends.
     */
    public void performRuns(final int[] runIndices) {
        // These flags check the statistics file and run count only; if either fails, nothing
        // starts and the messages have already been shown.
        if (verifySelections(true, false, true)) {
            // Captures the scenario's output directory as an absolute path, so it can be put back
            // if executeRuns throws.
            final String initialOutputDir = monteCarloAnalysis.scenario
                    .getOutputDirectory().getAbsolutePath();
            final ThreadStopper st = this;
            final MonteCarloAnalysis mca = monteCarloAnalysis;
            String statFile = mca.statisticsFile;
            // Gathers the results of the batch and advances the shared progress bar as runs
            // complete.
            final SimulationOutcome outcome = new SimulationOutcome(
                    "Monte Carlo Analysis");
            final int[] indices = runIndices;
            // The bar's range is the number of selected runs; three selected runs give 0 to 3,
            // starting with the text "0".
            progressBar.setMinimum(0);
            progressBar.setMaximum(runIndices.length);
            progressBar.setString("0");
            outcome.setProgressBar(progressBar);
            outcome.setTotalExpectedRuns(runIndices.length);

            SwingWorker worker = new SwingWorker() {
                // Worker body. It returns null in every case, since only the outcome object
                // carries results.
                public Object construct() {
                    Object obj = null;
                    try {
                        try {
                            mca.executeRuns(outcome, indices);
                        } catch (final Throwable ex) {
                            // invokeLater hands the error message to the Swing event thread rather
                            // than showing it from the worker thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    DefaultCommandSource.get()
                                            .notifyOfException(
                                                    "Error during Analysis",
                                                    ex,
                                                    CommandSource.ERROR);
                                }
                            });
                            // Reset the scenario's output directory
                            // property to its initial value
                            try {
                                // Puts the scenario's outputDir back to the value captured before
                                // the batch started.
                                monteCarloAnalysis.scenario
                                        .setPropertyValueCmd(
                                                monteCarloAnalysis.scenario
                                                        .getPropertyNoException("outputDir",
                                                                ""),
                                                initialOutputDir);
                            } catch (Exception pe) {
                                pe.printStackTrace();
                            }
                        }
                    } catch (Throwable e) {

                    }
                    // The outer catch discards anything thrown while reporting or restoring, so
                    // the method always returns from here.
                    return obj;
                }

                // Always hides the stop dialog; the outcome window appears only when the outcome
                // recorded an error.
                public void finished() {
                    st.hideThreadStopperGUI();
                    if (outcome.currentErr != null) {
                        outcome.showOutcome();
                    }
                }
            };
            // Order matters here. The worker starts first, then setThread registers it so Stop has
            // something to interrupt. showThreadStopperGUI comes last because its modal dialog
            // blocks this call until finished hides it.
            worker.start();
            setThread(worker);
            showThreadStopperGUI(null);

        }
    }

    /**
     * With updateOnly, only the status column is refreshed; otherwise every row is removed and
     * rebuilt from the run count.
     */
    public void populateRunTable(boolean updateOnly) {
        if (updateOnly) {
            int numRuns = monteCarloAnalysis.getNumRuns();
            // Relies on the table already holding a row for every run; update does a full rebuild
            // on RUNS_CHANGED, when the count may differ.
            for (int i = 1; i <= numRuns; i++) {
                model.setValueAt(monteCarloAnalysis.getRunStatus(i), i - 1,
                        1);
            }
        } else {
            // Clears the table by repeatedly removing the top row.
            while (model.getRowCount() > 0) {
                model.removeRow(0);
            }
            // Clearing the selection keeps old row indices from being sent to Run after the
            // rebuild.
            tblRuns.clearSelection();
            int numRuns = monteCarloAnalysis.getNumRuns();
            for (int i = 1; i <= numRuns; i++) {
                // For example, run 3 becomes the row {3, its status, "run3"} at index 2.
                model.addRow(new Object[] { new Integer(i),
                        monteCarloAnalysis.getRunStatus(i),
                        new StringBuffer("run").append(i).toString() });
            }
        }
    }

    /**
     * Removes from chemsOfInterest each chemical that is selected in chemChooser, matching on the
     * display string.
     */
    public void removeChemical() {
        GUIObservable[] sel = chemChooser.getSelectedItems();
        if (sel != null) {
            // Walks the selection from last to first; for each item the inner loop searches the
            // list from its start.
            for (int j = sel.length - 1; j >= 0; j--) {
                for (DListIterator i = monteCarloAnalysis.chemsOfInterest
                        .begin(); !i.atEnd(); i.advance()) {
                    Chemical c = (Chemical) i.get();
                    // Matching uses toString, so of several chemicals with the same text, the
                    // first one in the list is the one removed.
                    if (c.toString().equals(sel[j].toString())) {
                        monteCarloAnalysis.chemsOfInterest.remove(c);
                        // Leaving the inner loop right after the list is changed means the loop
                        // removes at most one entry per selected item and never keeps walking a
                        // list it has just altered.
                        break;
                    }
                }
            }
            // This seems necessary to redraw the ObjectChooserPanel when an
            // object is removed.
            chemChooser.update(OutdoorEnvironment.CHEMICAL_REMOVED, null);
        }
    }

    /**
     * Removes from compsOfInterest each compartment selected in compartmentChooser, matching on
     * the display string as removeChemical does.
     */
    public void removeComponent() {
        GUIObservable[] sel = compartmentChooser.getSelectedItems();
        if (sel != null) {
            for (int j = sel.length - 1; j >= 0; j--) {
                for (DListIterator i = monteCarloAnalysis.compsOfInterest
                        .begin(); !i.atEnd(); i.advance()) {
                    Compartment c = (Compartment) i.get();
                    // Of several compartments with the same display text, the first one in the
                    // list matches.
                    if (c.toString().equals(sel[j].toString())) {
                        monteCarloAnalysis.compsOfInterest.remove(c);
                        break;
                    }
                }
            }
            // This seems necessary to redraw the ObjectChooserPanel when an
            // object is removed.
            compartmentChooser.update(1001, null);
        }
    }

    /**
     * Pushes the typed run count into the analysis. On bad input it reports the problem and
     * returns focus to the field.
     */
    protected void setNumberOfRuns() {
        // When the analysis has no top output directory yet, it takes the field's text as is.
        if (monteCarloAnalysis.topOutputDir == null) {
            monteCarloAnalysis.topOutputDir = txtOutputDir.getText();
        }
        String s = txtNumRuns.getText();
        try {
            // NumberFormatException is a subclass of IllegalArgumentException, so it has to be
            // caught first to get its own message. Values that setNumRuns refuses show the
            // refusal's message instead.
            int i = Integer.parseInt(s);
            monteCarloAnalysis.setNumRuns(i);
        } catch (NumberFormatException nfe) {
            DefaultCommandSource.get().notify("Invalid Number of Runs",
                    "Please enter an integer.", CommandSource.ERROR);
            txtNumRuns.requestFocus();
        } catch (IllegalArgumentException iae) {
            DefaultCommandSource.get().notify("Invalid Number of Runs",
                    iae.getMessage(), CommandSource.ERROR);
            txtNumRuns.requestFocus();
        }
    }

    /**
     * Keeps the worker so that stopThread can reach it from the dialog's Stop button.
     */
    public void setThread(SwingWorker t) {
        swingWorker = t;
    }

    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Does nothing before the first batch has registered a worker; after that it interrupts the
     * most recent one.
     */
    public void stopThread() {
        if (swingWorker != null) {
            swingWorker.interrupt();
        }
    }

    public void update(int code, Object obj) {
        // RUNS_CHANGED needs a full rebuild because the number of rows may change. Every other
        // code first refreshes the statuses in place.
        if (code == MonteCarloAnalysis.RUNS_CHANGED) {
            populateRunTable(false);
        } else {
            populateRunTable(true);
            // Update the GUI to show changes in the analysis
            if (code == GUIObservable.OBJECT_DELETED) {
                // The frame closes itself when the observed object is deleted.
                dispose();
            } else if (code == PropertiedObject.PROPERTIES_CHANGED || code == 12) {
                // The title is left unchanged for these codes
            } else {
                // Any other code retitles the frame with both the analysis name and the scenario
                // name.
                setTitle(new StringBuffer("MonteCarlo Analysis ").append(
                        monteCarloAnalysis.getName()).append(
                        " for Scenario ").append(
                        monteCarloAnalysis.scenario.getName()).toString());
            }

        }
    }

    /**
     * Verify the selections made by the user via the GUI
     *
     * @return True if the selections are OK
     */
    public boolean verifySelections(boolean checkStatisticsFile,
            boolean checkAverage, boolean checkRuns) {
        // Unlike gatherInformationFromGUI, each problem is shown as a message and checking goes
        // on; the result is false if any check failed. nextToFocus remembers which field should
        // get focus at the end.
        boolean entriesOK = true;

        // Verify the number of runs
        Component nextToFocus = null;
        if (checkRuns) {
            if (txtNumRuns.getText() == null
                    || txtNumRuns.getText().trim().length() == 0) {
                entriesOK = false;
                nextToFocus = txtNumRuns;
                DefaultCommandSource.get().notify("Number of Runs Required",
                        "Please enter the number of runs to perform.",
                        CommandSource.ERROR);
            } else {
                try {
                    // A valid count is stored in the analysis at once; a refusal from setNumRuns
                    // is reported with its own message.
                    monteCarloAnalysis.setNumRuns(Integer.parseInt(txtNumRuns
                            .getText()));
                } catch (NumberFormatException e) {
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "Invalid Number of Runs",
                                    "Please enter a valid integer for the Number of Runs.",
                                    CommandSource.ERROR);
                    nextToFocus = txtNumRuns;
                    entriesOK = false;
                } catch (IllegalArgumentException iae) {
                    DefaultCommandSource.get().notify("Invalid Number of Runs",
                            iae.getMessage(), CommandSource.ERROR);
                    entriesOK = false;
                }
            }
        }

        // Verify the statistics file
        if (checkStatisticsFile && entriesOK) {
            String s = txtStatsFile.getText();
            if (s == null || s.trim().length() == 0) {
                DefaultCommandSource
                        .get()
                        .notify(
                                "Statistics File required",
                                "Please enter a statistics file to use for the analysis.",
                                CommandSource.ERROR);
                nextToFocus = txtStatsFile;
                entriesOK = false;
            } else {
                // Verify that the file exists
                File f = new File(s);
                // Only the file's existence is checked here, not its contents.
                if (!f.exists()) {
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "Statistics File not found",
                                    "The statsistics file that you entered does not exist.\nPlease enter valid statistics file.",
                                    CommandSource.ERROR);
                    nextToFocus = txtStatsFile;
                    entriesOK = false;
                }
                monteCarloAnalysis.statisticsFile = s;
            }
        }

        // Verify the results date and average interval
        if (checkAverage) {
            // Verify the average date if non-null
            String resultsDate = txtResultsDate.getText();
            // An empty date is skipped, so blanked steady-state fields pass without a check.
            if (resultsDate != null && resultsDate.trim().length() > 0) {
                DateFormat df = TimeWeightedAverager
                        .getDateFormatter(resultsDate);
                try {
                    monteCarloAnalysis.resultsDate = df.parse(resultsDate)
                            .getTime();
                    long startDate = scenario.getProperty(
                            "simulationBeginDateTime").getDate(null)
                            .getTime();
                    // The start and end bounds are checked one after the other, and each is
                    // inclusive.
                    if (monteCarloAnalysis.resultsDate < startDate) {
                        entriesOK = false;
                        DefaultCommandSource
                                .get()
                                .notify(
                                        "Invalid Results Date",
                                        new StringBuffer(
                                                "The Results Date must be after the Scenario start date of ")
                                                .append(
                                                        dateFormat
                                                                .format(new Date(
                                                                        startDate)))
                                                .append(".").toString(),
                                        CommandSource.ERROR);
                    }
                    long endDate = scenario.getProperty(
                            "simulationEndDateTime").getDate(null).getTime();
                    if (monteCarloAnalysis.resultsDate > endDate) {
                        entriesOK = false;
                        DefaultCommandSource
                                .get()
                                .notify(
                                        "Invalid Results Date",
                                        new StringBuffer(
                                                "The Results Date must be before the Scenario end date of ")
                                                .append(
                                                        dateFormat
                                                                .format(new Date(
                                                                        endDate)))
                                                .append(".").toString(),
                                        CommandSource.ERROR);
                    }
                } catch (ParseException pe) {
                    entriesOK = false;
                    DefaultCommandSource.get().notifyOfException(
                            "Error in results date.", pe,
                            CommandSource.ERROR);
                } catch (PropertyException e) {
                    entriesOK = false;
                    DefaultCommandSource.get().notifyOfException(
                            "Error getting Property.", e,
                            CommandSource.ERROR);
                }
            }

            // Verify the average interval if non-null
            // (-1 = monthly, -2 = annual)
            String stepString = txtAverageInterval.getText();
            if (stepString != null && stepString.trim().length() > 0) {

                try {
                    // The keywords are matched on the trimmed text, for example " Monthly " gives
                    // AVERAGE_MONTHLY.
                    String s = txtAverageInterval.getText().trim();
                    if (s.equalsIgnoreCase("monthly")) {
                        monteCarloAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_MONTHLY;
                    } else if (s.equalsIgnoreCase("annual")) {
                        monteCarloAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_ANNUAL;
                    } else {
                        monteCarloAnalysis.numStepsToAverage = Integer
                                .parseInt(stepString);

                        // Zero is reported but the checks go on; since 0 % outputTimeStep is 0,
                        // the divisibility check below stays silent for it.
                        if (monteCarloAnalysis.numStepsToAverage == 0) {
                            DefaultCommandSource.get().notify(
                                    "Invalid average interval",
                                    "The average interval must be greater than zero.",
                                    CommandSource.ERROR);
                            entriesOK = false;
                        }

                        // Check whether the output step size of the
                        // scenario evenly divides the number of hours to
                        // average.
                        boolean steadyState = scenario
                                .getBooleanProperty("simulateSteadyState",
                                        null);

                        Date startDate = scenario.getProperty(
                                "simulationBeginDateTime").getDate(null);
                        Date endDate = scenario.getProperty(
                                "simulationEndDateTime").getDate(null);
                        long simulationTimeStep = scenario
                                .getIntProperty("simulationTimeStep", null);
                        long simTimeStepsPerOutputStep = scenario
                                .getIntProperty("simulationStepsPerOutputStep",
                                        null);
                        // For example, a time step of 1 with 24 steps per output gives 24. An
                        // interval of 48 passes, while 36 leaves 36 % 24 = 12 and the message
                        // suggests 24, 48, 72 or 96.
                        long outputTimeStep = (simulationTimeStep * simTimeStepsPerOutputStep);

                        if (monteCarloAnalysis.numStepsToAverage
                                % outputTimeStep != 0) {
                            DefaultCommandSource
                                    .get()
                                    .notify(
                                            "Invalid average interval",
                                            new StringBuffer(
                                                    "The number of hours for the average interval must be an even\nmultiple of the number of hours between each output time step.\nEnter an average interval like ")
                                                    .append(outputTimeStep)
                                                    .append(", ").append(
                                                            2 * outputTimeStep)
                                                    .append(", ").append(
                                                            3 * outputTimeStep)
                                                    .append(" or ").append(
                                                            4 * outputTimeStep)
                                                    .append(".").toString(),
                                            CommandSource.ERROR);
                            entriesOK = false;
                        }

                        // Check that the number of steps to average is not
                        // more than the total time for the simulation.
                        long simLengthInMS = endDate.getTime()
                                - startDate.getTime();
                        // Whole hours, truncated: a 90-minute simulation counts as 1 hour.
                        long simLengthInHours = simLengthInMS / 3600000;

                        if (monteCarloAnalysis.numStepsToAverage > simLengthInHours) {
                            DefaultCommandSource
                                    .get()
                                    .notify(
                                            "Invalid average interval",
                                            new StringBuffer(
                                                    "The number of hours for the average interval must be less than\nthe total number of hours in the simulation.\nEnter an average interval less than or equals to ")
                                                    .append(simLengthInHours)
                                                    .append(".").toString(),
                                            CommandSource.ERROR);
                            entriesOK = false;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "Integer Required",
                                    "An integer, 'monthly' or 'annual' is required for the Average Interval.",
                                    CommandSource.ERROR);
                    entriesOK = false;
                } catch (PropertyException pe) {
                    DefaultCommandSource.get().notifyOfException(
                            "Error in average interval.", pe,
                            CommandSource.ERROR);
                    entriesOK = false;
                }
            }
        }

        // Focus moves only once, at the end, to the last field recorded.
        if (nextToFocus != null) {
            nextToFocus.requestFocus();

        }

        return entriesOK;
    }

    /**
     * ActionPerformed method for monte carlo analysis GUI
     */
    public void actionPerformed(ActionEvent e) {
        // Commands are the texts of the buttons and checkboxes wired to this frame: "<< Add",
        // "Add", "Mass", "Moles" and "Concentration".
        String ac = e.getActionCommand();
        if (ac.equals("<< Add")) {
            // Takes the user objects selected in the environment tree at the moment "<< Add" is
            // pressed.
            Array array = compartmentOutdoorEnvtPanel.getSelectedUserObjects();
            ArrayIterator i = array.begin();
            while (!i.atEnd()) {
                PropertiedObject po = (PropertiedObject) i.get();
                // Volume elements and composite compartments are replaced by their leaf
                // compartments, a Link only raises a message, and any other object is added as it
                // is. Nothing checks whether an item is already in the list.
                if (po instanceof VolumeElement) {
                    VolumeElement ve = (VolumeElement) po;
                    DList comps = ve.getLeafCompartments();
                    for (DListIterator j = comps.begin(); !j.atEnd(); j
                            .advance()) {
                        monteCarloAnalysis.compsOfInterest.add(j.get());
                    }
                } else if (po instanceof CompositeCompartment) {
                    CompositeCompartment cc = (CompositeCompartment) po;
                    DList comps = cc.getLeafCompartments();
                    for (DListIterator j = comps.begin(); !j.atEnd(); j
                            .advance()) {
                        monteCarloAnalysis.compsOfInterest.add(j.get());
                    }
                } else if (po instanceof Link) {
                    DefaultCommandSource
                            .get()
                            .notify(
                                    "Cannot Add Links",
                                    "A Link cannot be used to view the results of a Sensitivity Analysis.\nOnly Compartments can be used.",
                                    CommandSource.ERROR);
                } else {
                    monteCarloAnalysis.compsOfInterest.add(i.get());
                }
                // Advances at the end of each pass, so Link objects are skipped as well.
                i.advance();
            }
            // This seems necessary to reload the ObjectChooserPanel
            compartmentChooser
                    .update(1002, null);

        } else if (ac.equals("Add")) {
            // Offers every chemical in the scenario. A null result from the chooser adds nothing
            // and leaves the panel untouched.
            DList allChems = monteCarloAnalysis.getAllChemicalsInScenario();
            Array chems = Chooser
                    .choose(
                            "Select Chemicals",
                            "Select the Chemicals that you wish to track in the selected Compartments",
                            allChems, true);
            if (chems != null) {
                for (ArrayIterator i = chems.begin(); !i.atEnd(); i.advance()) {
                    // Chosen chemicals are appended without checking for ones already present.
                    monteCarloAnalysis.chemsOfInterest.add(i.get());
                }
                // This seems necessary to reload the ObjectChooserPanel
                chemChooser
                        .update(OutdoorEnvironment.CHEMICAL_ADDED, null);
            }
        } else if (ac.trim().equals("Mass")) {
            // Mass and Moles are matched after trimming, Concentration exactly; each branch copies
            // its checkbox state into its useUnits slot.
            monteCarloAnalysis.useUnits[SensitivityAnalysis.MASS_UNITS] = chkMass
                    .isSelected();
        } else if (ac.trim().equals("Moles")) {
            monteCarloAnalysis.useUnits[SensitivityAnalysis.MOLES_UNITS] = chkMoles
                    .isSelected();
        } else if (ac.equals("Concentration")) {
            monteCarloAnalysis.useUnits[SensitivityAnalysis.CONC_UNITS] = chkConcentration
                    .isSelected();
        }
    }
}
