/*
 * An internal frame that edits and runs one sensitivity analysis for one scenario. It is laid out
 * on three tabs: Properties, which scales or restores selected properties; Runs, which lists the
 * base case plus one run per matching property and launches the selected runs on a background
 * SwingWorker behind a modal Stop dialog; and Analysis, which collects the statistics file,
 * results date, averaging interval, compartments, chemicals and units, then computes and displays
 * results. Most inputs are written straight into public fields of the SensitivityAnalysis object,
 * so that object is the state every tab shares. The frame observes both the analysis and the
 * scenario, and update() rebuilds or refreshes the run table when they change. verifySelections is
 * called before runs or analysis start, and it rejects incomplete or inconsistent inputs.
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
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Chemical;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.component.ScenarioGUI;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironmentPanel;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.IntegerProperty;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.Property;
import gov.zenleza.trim.property.PropertyException;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.property.SensitivityAnalysisEditor;
import gov.zenleza.trim.property.TimeVaryingProperty;
import gov.zenleza.trim.property.UnsetPropertyException;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.IFrameAndProcessor;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.ObjectChooserPanel;
import gov.zenleza.trim.util.SwingWorker;
import gov.zenleza.trim.util.ThreadStopper;
import gov.zenleza.trim.util.TimeWeightedAverager;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * It implements ActionListener so the unit check boxes, the compartment '<< Add' button and the
 * chemical 'Add' button can all be routed to actionPerformed by their action command. It
 * implements ThreadStopper so the run worker can show and hide the Stop dialog and be interrupted
 * through it.
 */
public class SensitivityAnalysisGUI extends IFrameAndProcessor
  implements ActionListener, ThreadStopper
{
  // gui elements
  protected JTabbedPane tabPane = new JTabbedPane(JTabbedPane.TOP);
  /**
   * Holds the path of the statistics file. browseForStatsFile and verifySelections copy this path
   * into sensAnalysis.statisticsFile, and performAnalyses reads the file from there.
   */
  protected JTextField txtStatisticsFile = new JTextField(20);
  protected JButton btnBrowseStats = new JButton("...");
  /**
   * Lists the compartments in sensAnalysis.compsOfInterest. It is built in the constructor, and
   * its Delete button calls removeComponent.
   */
  protected ObjectChooserPanel compartmentChooser = null;
  /**
   * Shows the scenario's outdoor environment. Its '<< Add' button sends that action command to
   * actionPerformed, which copies the selected items into compsOfInterest.
   */
  protected OutdoorEnvironmentPanel compartmentOutdoorEnvtPanel = null;
  /**
   * Lists sensAnalysis.chemsOfInterest. Its Add button goes to actionPerformed and its Delete
   * button goes to removeChemical.
   */
  protected ObjectChooserPanel chemChooser = null;

  /**
   * Takes a signed percentage such as 5 or -5. adjustSelectedProperties turns it into a
   * multiplicative factor.
   */
  protected JTextField tfPercent = new JTextField(3);

  protected JButton btnAdjust = new JButton("Adjust");
  protected JButton btnReset = new JButton("Reset");
  /**
   * Lists the analysis properties. getSelectedProperties on this editor supplies the properties
   * that Adjust and Reset act on.
   */
  protected SensitivityAnalysisEditor sensAnalysisEditor = null;

  protected DefaultListModel model = new DefaultListModel();
  protected JList objList = new JList(model);

  /**
   * Column headers of the run table. Column 1, Status, is the only cell rewritten by a status-only
   * refresh.
   */
  private String[] columns = {"Run", "Status", "Subdirectory"};

  /**
   * Runs are only started or viewed from this table, never edited in it, so every cell is reported
   * as not editable.
   */
  protected DefaultTableModel runModel = new DefaultTableModel(columns, 0)
  { // model to populate the table
    public boolean isCellEditable(int row, int col)
    { // make the table read only
      return false;
    }
  };

  /**
   * Row 0 is always Base_Case and row i+1 is matching property i. Selected row numbers are passed
   * to performRuns unchanged, so any change to this layout must be matched in performRuns callers
   * and verifyRunsComplete.
   */
  protected JTable tblRuns = new JTable(runModel);

  protected JButton btnRun = new JButton("Run Selected");
  protected JButton btnRunAll = new JButton("Run All");

  /**
   * The user's output directory. It is pushed into the analysis on Enter, on focus loss, by
   * Set..., and before every adjust or run.
   */
  protected JTextField txtOutputDir = new JTextField(30);
  protected JButton btnOutputDir = new JButton("Set...");

  /**
   * The action commands of these three boxes equal their labels. actionPerformed relies on this to
   * copy each box into its slot of sensAnalysis.useUnits.
   */
  protected JCheckBox chkMass = new JCheckBox("Mass");
  protected JCheckBox chkMoles = new JCheckBox("Moles");
  protected JCheckBox chkConcentration = new JCheckBox("Concentration");

  /**
   * Shows the time of the earliest simulation. It is rebuilt in the default branch of update.
   */
  protected JLabel lblTime = null;
  /**
   * The averaging interval. It accepts a whole number of hours, or 'monthly' or 'annual', which
   * map to SensitivityAnalysis constants.
   */
  protected JTextField txtOutputTimestep = new JTextField(5);
  /**
   * The date at which results are calculated. It is cleared and disabled when the scenario
   * simulates steady state.
   */
  protected JTextField txtResultsDate = new JTextField(20);

  protected JButton btnStartAnalyses = new JButton("Analyze");
  protected JButton btnViewAnalysisResults = new JButton("View Results");
  protected JButton btnHelpAnalyze = new JButton("Help");

  /**
   * A modal Stop dialog. A new one is created for every performRuns call and is only hidden
   * afterwards.
   */
  protected JDialog threadDialog = null;
  /**
   * The worker currently running simulations. It is stored by setThread so stopThread can
   * interrupt it.
   */
  protected SwingWorker swingWorker = null;
  /**
   * One bar shared by every Stop dialog. performRuns resets its range to the number of selected
   * runs and hands it to the SimulationOutcome, which advances it.
   */
  private JProgressBar progressBar = new JProgressBar();

  //data elements
  protected Scenario scenario = null;
  /**
   * Parses the results date when its field loses focus, and formats dates in error messages and
   * the First Run label. The pattern includes a time zone, so typed dates must carry one to parse
   * here.
   */
  protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm z");

  protected SensitivityAnalysis sensAnalysis = null;

  /**
   * Context passed to getDouble when verifyPropertiesChanged compares current and original
   * property values.
   */
  private ValueContext context = new ValueContext(this);

  /**
   * Checked at the start of both focus-lost validators and cleared at the end of each. It
   * therefore only skips a validator that starts while the other one is still inside its error
   * notice.
   */
  boolean inError = false;

  /**
   * Registers with both observables so update() hears about deletion and property changes. It then
   * builds the three tabs and fills the run table from the analysis's current properties.
   */
  public SensitivityAnalysisGUI(Scenario scenario,
    RootObject rootObject, SensitivityAnalysis sensAn)
  {
    super(sensAn, rootObject);
    this.scenario = scenario;
    this.sensAnalysis = sensAn;
    sensAnalysis.addObserver(this);
    scenario.addObserver(this);
    // Both observables are also kept in the inherited observables list.
    observables.add(sensAnalysis);
    observables.add(scenario);
    // The title is composed from both names. update() rebuilds it the same way for any code it
    // does not handle explicitly.
    setTitle(new StringBuffer("Sensitivity Analysis ").append(sensAn.getName()).
      append(" for Scenario ").append(scenario.getName()).toString());

    // put together things in common
    progressBar.setStringPainted(true);
    // Only used to seed the compartment tree panel on the Analysis tab.
    OutdoorEnvironment outdoorEnvt = scenario.getOutdoorEnvironment();

    // --- panel for adjusting properties
    JPanel pnlAdjust = new JPanel();
    pnlAdjust.add(new JLabel("Percent Variation:"));
    pnlAdjust.add(tfPercent);
    pnlAdjust.add(btnAdjust);
    tfPercent.setRequestFocusEnabled(true);
    tfPercent.setHorizontalAlignment(JTextField.CENTER);
    pnlAdjust.add(new JLabel("%"));
    pnlAdjust.add(btnReset);
    btnAdjust.setToolTipText("Adjust the selected properties using the specified percentage");
    // Adjust and Reset act on whatever is selected in the property editor at the moment of the
    // click.
    btnAdjust.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.adjustSelectedProperties();
      }
    });

    btnReset.setToolTipText("Reset the selected properties to their original values");
    btnReset.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.resetSelectedProperties();
      }
    });

    // --- panel of run buttons
    JPanel pnlRunButtons = new JPanel();

    pnlRunButtons.setBorder(BorderFactory.createEtchedBorder());

    // --- panel for properties
    JPanel pnlProps = new JPanel(new BorderLayout());
    // The editor is given the inherited command processor and root object, so its edits go through
    // the same processor as this frame's commands.
    sensAnalysisEditor = new SensitivityAnalysisEditor(processor, sensAnalysis, rootObject);

    pnlProps.add(pnlAdjust, BorderLayout.NORTH);
    pnlProps.add(sensAnalysisEditor, BorderLayout.CENTER);

    pnlProps.setBorder(BorderFactory.createEtchedBorder());

    JPanel pnlProperties = new JPanel(new BorderLayout());
    pnlProperties.add(pnlProps, BorderLayout.CENTER);
    pnlProperties.add(pnlRunButtons, BorderLayout.SOUTH);

    // --- panel for runs
    JPanel pnlRuns = new JPanel(new BorderLayout());

    // table listing the runs
    JPanel pnlRunTable = new JPanel(new BorderLayout());
    // Scroll bars appear only when the run list outgrows the tab.
    JScrollPane scrTable = new JScrollPane(tblRuns, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pnlRunTable.add(scrTable, BorderLayout.CENTER);
    tblRuns.addMouseListener(new MouseAdapter()
    { // double click shows a run summary
      public void mouseClicked(MouseEvent me)
      {
        if (me.getClickCount() > 1)
        {
          SensitivityAnalysisGUI.this.showRunSummary();
        }
      }
    });

    // create the output directory panel
    JPanel pnlOutputDir = new JPanel();
    // The field starts from the analysis's stored user output directory.
    txtOutputDir.setText(sensAnalysis.userOutputDir);
    // Pressing Enter sets the scenario's outputDir property through a command. Losing focus only
    // updates the analysis; see focusLeftOutputDir.
    txtOutputDir.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SensitivityAnalysisGUI.this.setOutputDir();
      }
    });
    pnlOutputDir.add(new JLabel("Output Directory:", SwingConstants.RIGHT),
      BorderLayout.WEST);
    pnlOutputDir.add(txtOutputDir, BorderLayout.CENTER);
    pnlOutputDir.add(btnOutputDir, BorderLayout.EAST);
    // Set... opens a directory chooser. The chosen path goes into both the field and the analysis.
    btnOutputDir.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SensitivityAnalysisGUI.this.selectOutputDir();
      }
    });
    txtOutputDir.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        SensitivityAnalysisGUI.this.focusLeftOutputDir();
      }
    });

    // One row holding a label and the three unit boxes.
    JPanel pnlUnits = new JPanel(new GridLayout(1, 4));

    chkMass.setHorizontalAlignment(SwingConstants.LEFT);
    chkMoles.setHorizontalAlignment(SwingConstants.LEFT);
    chkConcentration.setHorizontalAlignment(SwingConstants.LEFT);

    // All three boxes share this frame as listener and are told apart by action command in
    // actionPerformed.
    chkMass.addActionListener(this);
    chkMoles.addActionListener(this);
    chkConcentration.addActionListener(this);

    // The boxes start from the analysis's stored choices, so reopening the frame keeps the earlier
    // unit selection.
    chkMass.setSelected(sensAnalysis.useUnits[SensitivityAnalysis.MASS_UNITS]);
    chkMoles.setSelected(sensAnalysis.useUnits[SensitivityAnalysis.MOLES_UNITS]);
    chkConcentration.setSelected(sensAnalysis.useUnits[SensitivityAnalysis.CONC_UNITS]);

    pnlUnits.add(new JLabel("Results in: ", SwingConstants.RIGHT));
    pnlUnits.add(chkMass);
    pnlUnits.add(chkMoles);
    pnlUnits.add(chkConcentration);

    // earliestSimulation is read as milliseconds since the epoch and formatted with dateFormat.
    lblTime = new JLabel(new StringBuffer("First Run: ").
      append(dateFormat.format(new Date(sensAnalysis.earliestSimulation))).
      toString());
    lblTime.setHorizontalAlignment(SwingConstants.CENTER);

    JPanel pnlRunTop = new JPanel(new GridLayout(2, 1));
    pnlRunTop.add(pnlOutputDir);
    pnlRunTop.add(pnlUnits);

    JPanel pnlRunBottom = new JPanel();

    // Runs are launched only for highlighted rows. Row numbers go to performRuns as they are, with
    // row 0 meaning the base case.
    btnRun.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        int sel[] = SensitivityAnalysisGUI.this.tblRuns.getSelectedRows();
        // An empty selection shows an error instead of starting a worker with nothing to run.
        if (sel != null && sel.length != 0)
        {
          SensitivityAnalysisGUI.this.performRuns(sel);
        }
        else
        {
          DefaultCommandSource.get().notify("No Runs Selected",
            "No runs were selected to perform.\n" +
            "Please select at least one run to perform",
            CommandSource.ERROR);
        }
      }
    });
    pnlRunBottom.add(btnRun);

    pnlRuns.add(pnlRunTop, BorderLayout.NORTH);
    pnlRuns.add(pnlRunTable, BorderLayout.CENTER);
    pnlRuns.add(pnlRunBottom, BorderLayout.SOUTH);

    // --- panel for analysis
    JPanel pnlTop = new JPanel(new BorderLayout());

    JPanel pnlStatsFile = new JPanel();
    // The field starts from the path the analysis already holds.
    txtStatisticsFile.setText(sensAnalysis.statisticsFile);
    txtStatisticsFile.setRequestFocusEnabled(true);
    txtStatisticsFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {

      }
    });
    pnlStatsFile.add(new JLabel("Statistics File:", SwingConstants.RIGHT));
    pnlStatsFile.add(txtStatisticsFile);
    pnlStatsFile.add(btnBrowseStats);
    btnBrowseStats.setMaximumSize(new Dimension(35, 20));
    btnBrowseStats.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SensitivityAnalysisGUI.this.browseForStatsFile();
      }
    });

    // A formatter chosen by TimeWeightedAverager from a sample date string. It is used here only
    // to render the stored results date into the field.
    DateFormat tempDF = TimeWeightedAverager.getDateFormatter("01/01/1990 00:00 EST");

    JPanel pnlTimes = new JPanel();

    JLabel lblResultsDate = new JLabel("Date to Calculate Results", SwingConstants.RIGHT);
    pnlTimes.add(lblResultsDate);
    // getResultsDate is read as milliseconds since the epoch.
    txtResultsDate.setText(tempDF.format(new Date(sensAnalysis.getResultsDate())));
    pnlTimes.add(txtResultsDate);

    JLabel lblAverageInterval = new JLabel("Average Interval:", SwingConstants.RIGHT);
    pnlTimes.add(lblAverageInterval);
    // Shows the stored interval as a number, including when it holds the monthly or annual
    // constant.
    txtOutputTimestep.setText(String.valueOf(sensAnalysis.numStepsToAverage));
    pnlTimes.add(txtOutputTimestep);
    JLabel lblHours = new JLabel("h");
    pnlTimes.add(lblHours);

    // Validates the results date when the user leaves the field. The parsed value is stored into
    // sensAnalysis.resultsDate before the range check, so an out-of-range date stays stored until
    // verifySelections rejects it.
    txtResultsDate.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent fe)
      { // user must have left regardless of whether or not there is an error
        if (!inError)
        { // no error yet, so check for new error
          try
          {
            sensAnalysis.resultsDate = dateFormat.parse(txtResultsDate.getText()).getTime();
            // check date to be withing simulation range
            long startTime = sensAnalysis.scenario.getProperty("simulationBeginDateTime").
              getDate(null).getTime();
            long endTime = sensAnalysis.scenario.getProperty("simulationEndDateTime").
              getDate(null).getTime();
            if (sensAnalysis.resultsDate < startTime)
            { // results date occurs before simulation started
              inError = true;
              DefaultCommandSource.get().notify("Invalid Results Date",
                new StringBuffer("The Results Date must be after the Scenario start date of ").
                append(dateFormat.format(new Date(startTime))).append(".").toString(),
                CommandSource.ERROR);
            }
            else if (sensAnalysis.resultsDate > endTime)
            { // results date occurs after simulation ended
              inError = true;
              DefaultCommandSource.get().notify("Invalid Results Date",
                new StringBuffer("The Results Date must be before the Scenario end date of ").
                append(dateFormat.format(new Date(endTime))).append(".").toString(),
                CommandSource.ERROR);
            }
          }
          catch (ParseException pe)
          { // not in form mm/dd/yyyy hh:mm
            inError = true;
            DefaultCommandSource.get().notify("Invalid Results Date",
              "The Results Date must be in the form MM/dd/yyyy hh:mm Z.",
              CommandSource.ERROR);
          }
          catch (PropertyException e)
          {
            DefaultCommandSource.get().notifyOfException("Error getting Property",
              e, CommandSource.ERROR);
          }
        }
        inError = false;
      }
    });
    // Validates the averaging interval on focus loss. The text is trimmed and matched without
    // regard to case, so ' Monthly ' selects AVERAGE_MONTHLY. A non-number leaves the previously
    // stored value in place.
    txtOutputTimestep.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent fe)
      { // user must have left regardless of whether or not there is an error
        if (!inError)
        { // no error yet, so check for new error
          try
          {
            String s = txtOutputTimestep.getText().trim();
            if (s.equalsIgnoreCase("monthly"))
              sensAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_MONTHLY;
            else if (s.equalsIgnoreCase("annual"))
              sensAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_ANNUAL;
            else
              sensAnalysis.numStepsToAverage = Integer.parseInt(s);
          }
          catch (NumberFormatException nfe)
          {
            inError = true;
            DefaultCommandSource.get().notify("Integer Required",
              "An integer, 'monthly' or 'annual' is required for the Average Interval.",
              CommandSource.ERROR);
          }
        }
        inError = false;
      }
    });

    // A scenario without a simulateSteadyState property, or one whose value cannot be read, is
    // treated as not steady state.
    Property steadyStateProp = scenario.getPropertyNoException("simulateSteadyState", "");
    boolean steadyState = false;
    try
    {
      if (steadyStateProp != null)
        steadyState = steadyStateProp.getBoolean(null);
    }
    catch (PropertyException pe)
    {
      pe.printStackTrace();
    }
    // For steady state both fields are blanked. verifySelections checks the date and interval only
    // when their text is non-empty, so blank fields skip those checks entirely.
    if (steadyState)
    { // do not show results date or interval since not appropriate to steady state
      lblResultsDate.setEnabled(false);
      txtResultsDate.setEnabled(false);
      txtResultsDate.setEditable(false);
      txtResultsDate.setBackground(Color.lightGray);
      txtResultsDate.setText("");
      lblAverageInterval.setEnabled(false);
      txtOutputTimestep.setEditable(false);
      txtOutputTimestep.setEditable(false);
      txtOutputTimestep.setBackground(Color.lightGray);
      lblHours.setEnabled(false);
      txtOutputTimestep.setText("");
    }

    pnlTop.add(pnlStatsFile, BorderLayout.NORTH);
    pnlTop.add(pnlTimes, BorderLayout.SOUTH);

    JPanel pnlCenter = new JPanel(new BorderLayout());

    // The panel's extra button carries the action command '<< Add' and reports to this frame.
    // actionPerformed expands the selected elements into leaf compartments.
    compartmentOutdoorEnvtPanel = new OutdoorEnvironmentPanel(outdoorEnvt,
      2, rootObject, processor, null,
      "<< Add", this, "NOBUTTON", null, false);

    ActionListener removeComp = new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.removeComponent();
      }
    };
    // The chooser shows objects of the Compartment class held by sensAnalysis. Its Delete button
    // is wired to removeComp.
    compartmentChooser = new ObjectChooserPanel("Selected Compartments",
      sensAnalysis, rootObject, processor,
      "gov.zenleza.trim.outdoorenvt.Compartment",
      null, false, false,
      "Delete", removeComp, null, null, null, null);

    JPanel pnlCompartments = new JPanel(new GridLayout(1, 2));
    pnlCompartments.add(compartmentChooser);
    pnlCompartments.add(compartmentOutdoorEnvtPanel);
    ActionListener removeChem = new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.removeChemical();
      }
    };
    // The Add button reports to this frame with action command 'Add', which opens the chemical
    // picker in actionPerformed. Delete goes to removeChemical.
    chemChooser = new ObjectChooserPanel("Chemicals of Interest", sensAnalysis,
      rootObject, processor,
      "gov.zenleza.trim.component.Chemical", null, false, false, "Add", this,
      "Delete", removeChem, null, null);

    JPanel pnlAnalysisButtons = new JPanel();
    pnlAnalysisButtons.setBorder(BorderFactory.createEtchedBorder());
    btnStartAnalyses.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.performAnalyses();
      }
    });
    pnlAnalysisButtons.add(btnStartAnalyses);

    btnViewAnalysisResults.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.viewAnalysisResults();
      }
    });
    // Results can be viewed only after an analysis completes or a run batch finishes. Both of
    // those paths enable this button.
    btnViewAnalysisResults.setEnabled(false);

    pnlAnalysisButtons.add(btnViewAnalysisResults);

    btnHelpAnalyze.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Plain help text shown inside the desktop. It describes the steps the Analysis tab
        // expects: statistics file, compartments, chemicals, Analyze, then View Results.
        JOptionPane.showInternalMessageDialog(SensitivityAnalysisGUI.this,
          new StringBuffer("This tab allows you to perform the Sensitivity Analysis on \n").
          append("simulations that have been performed. First, select the statistics\n").
          append("file that contains the CV for the parameters that were varied. Then\n").
          append("select the Compartments that you are interested in using the list in\n").
          append("the middle of the screen. Press the '<<Add' button to move them into the\n").
          append("list of selected compartments. Then select the chemicals that you are\n").
          append("interested in. Go to the list on the right and press the 'Add' button.\n").
          append("This will bring up a list of chemicals in the scenario. Select them and\n").
          append("press OK. Then press the 'Analyze' button at the bottom of the screen.\n").
          append("The results will be calculated and you can view the results for a\n").
          append("specific compartment and chemical by selecting the compartment in the\n").
          append("left hand list, the chemical in the right hand list and pressing the\n").
          append("'View Results' button.").toString(),
          "Help for Sensitivity Analysis", JOptionPane.PLAIN_MESSAGE);
      }
    });
    pnlAnalysisButtons.add(btnHelpAnalyze);

    pnlCenter.add(pnlCompartments, BorderLayout.CENTER);
    JPanel pnlChemUnits = new JPanel(new BorderLayout());
    pnlChemUnits.add(chemChooser, BorderLayout.CENTER);
    pnlCenter.add(pnlChemUnits, BorderLayout.EAST);

    JPanel pnlSensitivityMain = new JPanel(new BorderLayout());
    pnlSensitivityMain.add(pnlTop, BorderLayout.NORTH);
    pnlSensitivityMain.add(pnlCenter, BorderLayout.CENTER);
    pnlSensitivityMain.add(pnlAnalysisButtons, BorderLayout.SOUTH);

    tabPane.addTab("Properties", pnlProperties);
    tabPane.addTab("Runs", pnlRuns);
    tabPane.addTab("Analysis", pnlSensitivityMain);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(tabPane, BorderLayout.CENTER);
    // A full rebuild here creates the Base_Case row and one row per property. Later status-only
    // refreshes depend on those rows existing.
    populateRunTable(false);
    setPreferredSize(new Dimension(600, 500));
    pack();
  }

  /**
   * Opens one result file in a new report window on the main desktop. It declares the file's
   * columns as five text columns followed by eleven numeric columns with the pattern 0.0000000E0,
   * all separated by semicolons. The column list is built before scanning so the scan can match
   * the file against it. Any failure propagates to viewAnalysisResults, which reports it.
   */
  private void addJARTWindow(String fileName) throws Exception
  {
    File f = new File(fileName);
    FileAttributes attr = new FileAttributes();
    attr.addSpecialColumn("Output_Compartment", 16, "");
    attr.addSpecialColumn("Property", 16, "");
    attr.addSpecialColumn("Chemical", 16, "");
    attr.addSpecialColumn("ObjectName", 16, "");
    attr.addSpecialColumn("ObjectType", 16, "");
    attr.addSpecialColumn("CV", 7, "0.0000000E0");

    attr.addSpecialColumn("Initial_Input", 7, "0.0000000E0");
    attr.addSpecialColumn("Perturbed_Input", 7, "0.0000000E0");
    attr.addSpecialColumn("%deltaInput", 7, "0.0000000E0");

    attr.addSpecialColumn("Initial_Output", 7, "0.0000000E0");
    attr.addSpecialColumn("Perturbed_Output", 7, "0.0000000E0");
    attr.addSpecialColumn("%deltaOutput", 7, "0.0000000E0");

    attr.addSpecialColumn("Sensitivity", 7, "0.0000000E0");
    attr.addSpecialColumn("Elasticity", 7, "0.0000000E0");
    attr.addSpecialColumn("Score", 7, "0.0000000E0");
    attr.addSpecialColumn("Absolute_Score", 7, "0.0000000E0");

    ScenarioGUI.scanFileForData(f, ";", attr);
    // Set after the scan, so it is the value the load operation sees.
    attr.setHasUnits(false);
    FileLoadOperation flo = new FileLoadOperation(rootObject,
      f.getAbsolutePath(), attr);

    Report report = new Report();
    report.addOperation(flo);

    ReportGUI newGUI = new ReportGUI(report, MainGUI.getMainGUI());
    // The report and its window are linked both ways before the window is shown and the report is
    // executed.
    report.setReportGUI(newGUI);
    MainGUI.addDesktopComponent(newGUI, JLayeredPane.DEFAULT_LAYER);
    newGUI.setVisible(true);
    // execute the report
    newGUI.runReport();
  }

  /**
   * The current output directory text is pushed into the analysis first, so the adjusted values go
   * where the next runs expect them.
   */
  public void adjustSelectedProperties()
  {
    sensAnalysis.setOutputDirectory(txtOutputDir.getText());
    long now = System.currentTimeMillis();
    String percentStr = tfPercent.getText().trim();
    if ((percentStr == null) || (percentStr.length() == 0))
    {
      DefaultCommandSource.get().notify("Percent variation required.",
        "Please enter a percent variation. Use 5 to indicate \n" +
        "a +5% change or -5 to indicate a minus 5% change.",
        CommandSource.ERROR);
      tfPercent.requestFocus();
      return;
    }
    try
    {
      // The entered percentage becomes a factor applied by adjustProperties. For example, '5'
      // becomes 0.05 and then 1.05, while '-10' becomes 0.9 and values shrink by ten percent.
      double percent = Double.parseDouble(percentStr);
      percent *= 0.01;
      percent += 1; // want a factor like 0.9 or 1.1 rather than -.1, .1
      Property[] props = sensAnalysisEditor.getSelectedProperties();
      // Nothing is changed and only a warning is shown when no property is highlighted. The parsed
      // percentage is simply discarded.
      if ((props == null) || (props.length == 0))
      {
        DefaultCommandSource.get().notify("No Properties selected",
          "There were no Properties selected in the list,\n" +
          "so no values were changed.", CommandSource.WARNING);
        return;
      }
      // adjust the properties using the specified percent
      sensAnalysis.adjustProperties(props, percent, processor, rootObject);
      // Undo and redo in the editor are reset after every adjustment.
      sensAnalysisEditor.resetUndoRedo();
    }
    catch (NumberFormatException nfe)
    {
      DefaultCommandSource.get().notify("Invalid number",
        new StringBuffer("The percent variation entered (").append(percentStr).
        append(") was not a number.\nUse 5 to indicate a +5% change or -5 to indicate\n").
        append("a minus 5% change.").toString(), CommandSource.ERROR);
      tfPercent.requestFocus();
    }
    catch (Exception e)
    {
      DefaultCommandSource.get().notifyOfException("Error adjusting values.",
        e, CommandSource.ERROR);
    }
  }

  /**
   * Restores each selected property to the value the analysis recorded as original. The ordinary
   * properties are restored through one composite command executed by the processor. Time-varying
   * properties instead have their multiplicative factor set straight back to 1.0, and observers
   * are told directly.
   */
  public void resetSelectedProperties()
  {
    try
    {
      Property[] props = sensAnalysisEditor.getSelectedProperties();
      if ((props == null) || (props.length == 0))
      {
        DefaultCommandSource.get().notify("No Properties selected",
          "There were no Properties selected in the list,\n" +
          "so no values were changed.", CommandSource.WARNING);
        return;
      }
      Array cmds = new Array();
      String newValue = null;
      // Run-status writing is switched off while the values are restored. The status file is then
      // written once after the composite command has run, not once per property.
      sensAnalysis.okToWriteRunStatus = false;
      // Properties are visited from last to first, so commands are queued in reverse selection
      // order.
      for (int i = props.length - 1; i >= 0; i--)
      {
        if (props[i] instanceof IntegerProperty)
        {
          String origValue = sensAnalysis.getOriginalValueFor(props[i]);
          cmds.add(new AtomicCommand(sensAnalysis, "setPropertyValueCmd", props[i], origValue));
        }
        else if (props[i] instanceof TimeVaryingProperty)
        {
          TimeVaryingProperty tvp = (TimeVaryingProperty) props[i];
          // Time-varying values are not restored from a stored original. Resetting their factor to
          // 1.0 undoes any percentage scaling, and the change is made outside the composite
          // command.
          tvp.setMultiplicativeFactorCmd(new Double(1.0));
          sensAnalysis.notifyObservers(PropertiedObject.PROPERTIES_CHANGED, props[i]);
        }      
        else
        {
          String origValue = sensAnalysis.getOriginalValueFor(props[i]);
          cmds.add(new AtomicCommand(sensAnalysis, "setPropertyValueCmd", props[i], origValue));
        }  
      }
      CompositeCommand compCmd = new CompositeCommand(cmds);
      processor.execute(compCmd, "Set Values", rootObject);
      sensAnalysis.okToWriteRunStatus = true;
      sensAnalysis.writeRunStatusFile();
      sensAnalysisEditor.resetUndoRedo();
    }
    catch (Exception e)
    {
      DefaultCommandSource.get().notifyOfException("Error resetting values.",
        e, CommandSource.ERROR);
    }
  }

  /**
   * The file chooser opens in the user path. The chosen file's parent becomes the shared data
   * directory, which is where selectOutputDir's chooser later starts.
   */
  public void browseForStatsFile()
  {
    try
    {
      JFileChooser fc = new JFileChooser(Main.getUserPath());
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        File f = fc.getSelectedFile();
        if (f == null)
        { // no file name selected
          return;
        }
        txtStatisticsFile.setText(f.getAbsolutePath());
        // The field and the analysis are updated together, so Analyze can use the path without
        // re-reading the field.
        sensAnalysis.statisticsFile = f.getAbsolutePath();
        RootObjectGUI.setDataDirectory(f.getParentFile());
      }
    }
    catch (Exception e)
    {
      DefaultCommandSource.get().notifyOfException("Error", e, CommandSource.ERROR);
    }
  }

  /**
   * Hands the field to the analysis whenever focus leaves, even when the field is blank, as Run
   * Selected and Set... do. The scenario's outputDir is left alone: the focus a Run Selected
   * click takes from the field arrives while the Stop dialog is up, when executeRuns has already
   * pointed outputDir at the run's folder.
   */
  public void focusLeftOutputDir()
  {
    sensAnalysis.setOutputDirectory(txtOutputDir.getText());
  }

  /**
   * Dispatches observer notifications from the analysis and the scenario.
   */
  public void update(int code, Object obj)
  {
    if (code == GUIObservable.OBJECT_DELETED)
    {
      // When the observed object is deleted, the frame closes itself.
      dispose();
    }
    else if (code == PropertiedObject.PROPERTIES_CHANGED)
    { // a property has changed
      // A property change refreshes the output directory only when the analysis has one. The
      // editor is then updated and the run table is fully rebuilt, because the set of properties,
      // and so the rows, may differ.
      if (sensAnalysis.userOutputDir != null)
        txtOutputDir.setText(sensAnalysis.userOutputDir);
      sensAnalysisEditor.update(PropertiedObject.PROPERTIES_CHANGED, sensAnalysis);
      populateRunTable(false);
    }
    else if (code == 11)
    {
      sensAnalysisEditor.update(11, sensAnalysis);
      populateRunTable(true);
    }
    else
    {
      // Any other code is treated as a rename or timing change, so the title and First Run label
      // are rebuilt.
      setTitle(new StringBuffer("Sensitivity Analysis ").append(sensAnalysis.getName()).
        append(" for Scenario ").append(scenario.getName()).toString());
      lblTime.setText(new StringBuffer("First Run: ").
        append(dateFormat.format(new Date(sensAnalysis.earliestSimulation))).toString());
    }
  }

  /**
   * Pairs the current matching properties with the stored originals by index and collects the
   * names of those whose double values are exactly equal. Nothing is shown when every property
   * differs. Otherwise one dialog lists every unchanged name, one per line.
   */
  public void verifyPropertiesChanged()
  {
    Property[] props = sensAnalysis.getMatchingProperties(0);
    Property[] oldProps = sensAnalysis.getOriginalProperties();
    // The pairing by index requires both arrays to have the same length, which this assertion
    // checks.
    DebugHelper.debugAssert(props.length == oldProps.length);
    try
    {
      Array unchangedProps = new Array();
      for (int i = 0; i < props.length; i++)
      {
        if (props[i].getDouble(null, context) == oldProps[i].getDouble(null, context))
        { // same values
          unchangedProps.add(props[i].getName());
        }
      }
      if (unchangedProps.size() == 0)
        return;
      StringBuffer sb = new StringBuffer();
      for (ArrayIterator i = unchangedProps.begin(); !i.atEnd(); i.advance())
      {
        sb.append(i.get()).append("\n");
      }
      JOptionPane.showInternalConfirmDialog(this,
        new StringBuffer("The following Properties have not been varied.\n").
        append("In order to perfom a Sensitivity Analysis, each Property should be varied.\n").
        append(sb.toString()).toString(), "Imcomplete Runs", JOptionPane.OK_OPTION);
    }
    catch (InvalidPropertyValueException ipve)
    {
      DefaultCommandSource.get().notifyOfException("Invalid Property Value",
        ipve, CommandSource.ERROR);
    }
    catch (UnsetPropertyException upe)
    {
      DefaultCommandSource.get().notifyOfException("Property Not Set",
        upe, CommandSource.ERROR);
    }
  }

  /**
   * The five flags select which checks run. The first failing check shows a message and returns
   * false, and true means every requested check passed.
   */
  public boolean verifySelections(boolean checkStatisticsFile,
    boolean checkCompartments,
    boolean checkChemicals, boolean checkUnits, boolean checkAverage)
  {
    // update output dir property
    String newOutputDir = txtOutputDir.getText();
    // Before any check runs, the output directory text is copied into the scenario's outputDir
    // property by swapping in a clone carrying the new value. This happens even when a later check
    // fails.
    Property p = scenario.getPropertyNoException("outputDir", "");
    DebugHelper.debugAssert(p != null);
    try
    {
      Property p2 = p.cloneAndSetValue(newOutputDir);
      sensAnalysis.replacePropertyCmd(p, p2);
    }
    catch (PropertyException pe)
    {
      DefaultCommandSource.get().notifyOfException("Error setting output directory.",
        pe, CommandSource.ERROR);
    }

    if (checkStatisticsFile)
    {
      String text = txtStatisticsFile.getText();
      // A blank or whitespace-only path fails. A non-blank one is stored in the analysis for
      // readStatisticsFile.
      if ((text == null) || (text.trim().length() == 0))
      {
        DefaultCommandSource.get().notify("Statistics File Required",
          "The Statistics File must be selected before the analysis can be performed.",
          CommandSource.ERROR);
        txtStatisticsFile.requestFocus();
        return false;
      }
      sensAnalysis.statisticsFile = text;
    }

    // The compartment and chemical checks look at the analysis lists, not at chooser selections,
    // so items only need to have been added.
    if (checkCompartments && (sensAnalysis.compsOfInterest.size() == 0))
    {
      DefaultCommandSource.get().notify("Comparment Required",
        "At least one Compartment must be selected before the analysis can be performed.",
        CommandSource.ERROR);
      return false;
    }

    if (checkChemicals && (sensAnalysis.chemsOfInterest.size() == 0))
    {
      DefaultCommandSource.get().notify("Chemical Required",
        "At least one Chemical must be selected before the analysis can be performed.",
        CommandSource.ERROR);
      return false;
    }

    // At least one unit box must be ticked, since each result file is written per unit.
    if (checkUnits && (!chkConcentration.isSelected() && !chkMass.isSelected() && !chkMoles.isSelected()))
    {
      DefaultCommandSource.get().notify("Units Required",
        "At least one of the three Units (mass, moles, concentration) must be\n" +
        "selected before the analysis can be performed.",
        CommandSource.ERROR);
      return false;
    }
    if (checkAverage)
    {
      String resultsDate = txtResultsDate.getText();
      if (resultsDate != null && resultsDate.trim().length() > 0)
      {
        // Unlike the focus-lost validator, this check picks a formatter that fits the typed text
        // itself. A date without a time zone may therefore pass here.
        DateFormat df = TimeWeightedAverager.getDateFormatter(resultsDate);
        try
        {
          sensAnalysis.resultsDate = df.parse(resultsDate).getTime();
          // check date to be withing simulation range
          long startTime = sensAnalysis.scenario.getProperty("simulationBeginDateTime").
            getDate(null).getTime();
          long endTime = sensAnalysis.scenario.getProperty("simulationEndDateTime").
            getDate(null).getTime();
          if (sensAnalysis.resultsDate < startTime)
          { // results date occurs before simulation started
            DefaultCommandSource.get().notify("Invalid Results Date",
              new StringBuffer("The Results Date must be after the Scenario start date of ").
              append(dateFormat.format(new Date(startTime))).append(".").toString(),
              CommandSource.ERROR);
            return false;
          }
          else if (sensAnalysis.resultsDate > endTime)
          { // results date occurs after simulation ended
            DefaultCommandSource.get().notify("Invalid Results Date",
              new StringBuffer("The Results Date must be before the Scenario end date of ").
              append(dateFormat.format(new Date(endTime))).append(".").toString(),
              CommandSource.ERROR);
            return false;
          }
        }
        catch (ParseException pe)
        {
          DefaultCommandSource.get().notifyOfException("Error in results date.",
            pe, CommandSource.ERROR);
          return false;
        }
        catch (PropertyException e)
        {
          DefaultCommandSource.get().notifyOfException("Error getting Property.",
            e, CommandSource.ERROR);
        }
      }
      String stepString = txtOutputTimestep.getText();
      if (stepString != null && stepString.trim().length() > 0)
      {
        try
        {
          // monthly and annual are accepted with no further checks. Only a numeric interval is
          // tested against the output step and the simulation length.
          if (stepString.equalsIgnoreCase("monthly"))
            sensAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_MONTHLY;
          else if (stepString.equalsIgnoreCase("annual"))
            sensAnalysis.numStepsToAverage = SensitivityAnalysis.AVERAGE_ANNUAL;
          else
          {
            sensAnalysis.numStepsToAverage = Integer.parseInt(stepString);
            if (sensAnalysis.numStepsToAverage == 0)
            {
              DefaultCommandSource.get().notify("Invalid average interval",
                "The average interval must be greater than zero.", CommandSource.ERROR);
              return false;
            }
            else
            {
              scenario.getBooleanProperty("simulateSteadyState", null);
              Date startDate = scenario.getProperty("simulationBeginDateTime").
                getDate(null);
              Date endDate = scenario.getProperty("simulationEndDateTime").
                getDate(null);
              long simulationTimeStep = scenario.getIntProperty("simulationTimeStep",
                null);
              long simTimeStepsPerOutputStep = scenario.getIntProperty("simulationStepsPerOutputStep",
                null);
              // The output step in hours is the simulation step times the steps per output. For
              // example, 1 and 24 give 24, so 48 passes while 36 fails and the message suggests
              // 24, 48, 72 or 96.
              long outputTimeStep = simulationTimeStep * simTimeStepsPerOutputStep;
              if (sensAnalysis.numStepsToAverage % outputTimeStep != 0)
              {
                DefaultCommandSource.get().notify("Invalid average interval",
                  new StringBuffer("The number of hours for the average interval must be an even\n").
                  append("multiple of the number of hours between each output time step.\n").
                  append("Enter an average interval like ").append(outputTimeStep).
                  append(", ").append(2 * outputTimeStep).append(", ").append(3 * outputTimeStep).
                  append(" or ").append(4 * outputTimeStep).append(".").toString(),
                  CommandSource.ERROR);
                return false;
              }
              // compare interval to entire time so don't have to worry about if steady state or not
              long simLengthInMS = endDate.getTime() - startDate.getTime();
              long simLengthInHours = simLengthInMS / (60L * 60L * 1000L);
              if (sensAnalysis.numStepsToAverage > simLengthInHours)
              {
                DefaultCommandSource.get().notify("Invalid average interval",
                  new StringBuffer("The number of hours for the average interval must be less than\n").
                  append("the total number of hours in the simulation.\n").
                  append("Enter an average interval less than or equals to ").
                  append(simLengthInHours).append(".").toString(), CommandSource.ERROR);
                return false;
              }
            }
          }
        }
        catch (NumberFormatException nfe)
        {
          DefaultCommandSource.get().notify("Integer Required",
            "An integer, 'monthly' or 'annual' is required for the Average Interval.",
            CommandSource.ERROR);
          return false;
        }
        catch (PropertyException pe)
        {
          DefaultCommandSource.get().notifyOfException("Error in average interval.",
            pe, CommandSource.ERROR);
        }
      }
    }
    return true;
  }

  /**
   * Finds matching properties whose run status is exactly 'Not Completed' and asks the user how to
   * continue. The base case is not checked.
   */
  public boolean verifyRunsComplete()
  {
    Array incompleteRuns = new Array();
    Array indices = new Array();
    Property[] props = sensAnalysis.getMatchingProperties(0);
    String status;
    for (int i = 0; i < props.length; i++)
    {
      status = sensAnalysis.getRunStatus(props[i]);
      if (status.equals("Not Completed"))
      {
        incompleteRuns.add(props[i].getFileName());
        // Stored as i+1 so these numbers are run-table rows, where row 0 is Base_Case.
        indices.add(new Integer(i + 1));
      }
    }
    if (incompleteRuns.size() > 0)
    {
      String s = new StringBuffer("There are ").
        append(incompleteRuns.size()).append(" Simulations that have not been run yet.\n").
        append("Press Yes if you would like to run them first and then perform the analysis.\n").
        append("Press No if you would like to just analyze the runs that have been completed.").
        toString();
      int option = JOptionPane.showInternalConfirmDialog(this, s,
        "Incomplete Runs", JOptionPane.YES_NO_CANCEL_OPTION);
      // Closing the dialog returns neither option and falls through to the final return, so it
      // behaves like No.
      switch (option)
      {
        case JOptionPane.CANCEL_OPTION :
          { // want to cancel the entire analysis
            return false;
          }
        case JOptionPane.NO_OPTION :
          { // want to go ahead with the analysis on just the available data
            return true;
          }
        case JOptionPane.YES_OPTION :
          { // want to run the properties that have not been run and then perform the analysis
            int[] indexArray = new int[indices.size()];
            int j = 0;
            Integer index;
            for (ArrayIterator i = indices.begin(); !i.atEnd(); i.advance())
            {
              index = (Integer) i.get();
              indexArray[j++] = index.intValue();
            }
            // performRuns shows a modal Stop dialog whose setVisible call blocks until the
            // worker's finished() hides it. The analysis therefore continues after the missing
            // runs are done.
            performRuns(indexArray);
            return true;
          }
      }
    }
    return true;
  }

  /**
   * Opens one report window per selected chemical and ticked unit. The path is built as the
   * scenario output directory, then SensitivityAnalysis, then the analysis file name, then
   * Sensitivity_ plus the chemical file name, plus _mass, _moles or _conc, and .txt.
   */
  public void viewAnalysisResults()
  {
    GUIObservable[] selectedChems = chemChooser.getSelectedItems();
    if (selectedChems != null)
    {
      try
      {
        String outputDir = new StringBuffer(scenario.getOutputDirectory().getAbsolutePath()).
          append(Main.FILESEP).append("SensitivityAnalysis").
          append(Main.FILESEP).append(sensAnalysis.getFileName()).toString();
        String suffix = ".txt";
        String prefix = new StringBuffer(outputDir).append(Main.FILESEP).
          append("Sensitivity_").toString();
        Chemical currentChem;
        // The single catch wraps the whole loop, so the first file that fails to open stops the
        // windows still to come.
        for (int chm = selectedChems.length - 1; chm >= 0; chm--)
        {
          currentChem = (Chemical) selectedChems[chm];
          String chemPrefix = new StringBuffer(prefix).append(currentChem.getFileName()).toString();
          if (chkMass.isSelected())
            addJARTWindow(new StringBuffer(chemPrefix).append("_mass").append(suffix).toString());
          if (chkMoles.isSelected())
            addJARTWindow(new StringBuffer(chemPrefix).append("_moles").append(suffix).toString());
          if (chkConcentration.isSelected())
            addJARTWindow(new StringBuffer(chemPrefix).append("_conc").append(suffix).toString());
        }
      }
      catch (Throwable t)
      {
        DefaultCommandSource.get().notifyOfException("Error finding files", t,
          CommandSource.ERROR);
      }
    }
    else if (selectedChems == null)
    {
      DefaultCommandSource.get().notify("Chemicals required",
        "Please select one or more Chemicals to view in the 'Chemicals of Interest' list.",
        CommandSource.ERROR);
    }
  }

  /**
   * Builds a new modal Stop dialog holding the shared progress bar. Because it is modal,
   * setVisible blocks its caller until hideThreadStopperGUI hides it.
   */
  public void showThreadStopperGUI(Object obj)
  {
    // about to begin execution of Swing worker/thread
    threadDialog = new JDialog(MainGUI.getMainGUI(), "Stop Simulation", true /* modal */);
    JButton btn = new JButton("Stop");
    btn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        SensitivityAnalysisGUI.this.stopThread();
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
   * The dialog is only hidden, not disposed. The next run batch creates a fresh one.
   */
  public void hideThreadStopperGUI()
  {
    if (threadDialog != null)
    {
      threadDialog.setVisible(false);
    }
  }

  /**
   * Runs the full analysis in a fixed order: every input check, then the run-completeness prompt
   * (which may first perform the missing runs), then reading the statistics file.
   */
  public void performAnalyses()
  {
    if (!verifySelections(true, true, true, true, true))
      return;
    if (!verifyRunsComplete())
      return;
    // Problems found while reading the statistics file are gathered in the accumulator. When any
    // exist, they are shown together and no statistics are calculated.
    MessageAccumulator ma = new MessageAccumulator(2);
    try
    {
      sensAnalysis.readStatisticsFile(ma);
      if (ma.haveMessages())
      {
        ma.showSummaries("Errors finding statistics data");
      }
      else
      {
        // Calculation happens only after a clean read. Success enables View Results and reports
        // the base output directory the files went to.
        sensAnalysis.calculateAndOutputStatistics();
        btnViewAnalysisResults.setEnabled(true);
        DefaultCommandSource.get().notify("Analysis Complete",
          new StringBuffer("The Sensitivity Analysis has completed successfully. ").
          append("The files have been written to ").append(sensAnalysis.baseOutputDir).
          append(".").toString(), CommandSource.PLAIN);
      }
    }
    catch (Throwable ex)
    {
      DefaultCommandSource.get().notifyOfException("Error during Analysis",
        ex, CommandSource.ERROR);
    }
  }

  /**
   * Starts the given run-table rows on a background worker and then blocks in the modal Stop
   * dialog until the worker finishes. Only the units check is applied first, because runs need no
   * statistics file, compartments, chemicals or averaging settings.
   */
  public void performRuns(final int[] runIndices)
  {
    sensAnalysis.setOutputDirectory(txtOutputDir.getText());
    if (!verifySelections(false, false, false, true, false))
      return;
    // The scenario's output directory is captured before the runs, so it can be put back if
    // executeRuns throws after changing it.
    final String initialOutputDir = scenario.getOutputDirectory().getAbsolutePath();
    final ThreadStopper st = this;
    final SensitivityAnalysis sa = sensAnalysis;
    final String statFile = sa.statisticsFile;
    final SimulationOutcome outcome = new SimulationOutcome("Sensitivity Analysis");

    // set up and show the progress bar
    progressBar.setMinimum(0);
    // The bar's range equals the number of requested runs and starts at the text '0'. The outcome
    // object is told the same total so it can advance the bar.
    progressBar.setMaximum(runIndices.length);
    progressBar.setString("0");
    outcome.setProgressBar(progressBar);
    outcome.setTotalExpectedRuns(runIndices.length);

    SwingWorker worker = new SwingWorker()
    {
      // Runs off the event thread. An exception is reported back on the event thread through
      // invokeLater, and the scenario's outputDir is reset to the captured directory.
      public Object construct()
      {
        Object obj = null;
        try
        {
          sa.executeRuns(outcome, runIndices);
        }
        catch (final Throwable ex)
        {
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              DefaultCommandSource.get().notifyOfException(
                "Error during Analysis", ex, CommandSource.ERROR);
            }
          });
          try
          {
            scenario.setPropertyValueCmd(scenario.getPropertyNoException(
              "outputDir", ""), initialOutputDir);
          }
          catch(Exception pe)
          {
            pe.printStackTrace();
          }
        }
        return obj;
      }

      // Runs on the event thread once construct returns. It hides the Stop dialog, which unblocks
      // performRuns, shows the outcome only when an error was recorded, and enables View Results.
      public void finished()
      {
        st.hideThreadStopperGUI();
        if (outcome.currentErr != null)
          outcome.showOutcome();
        btnViewAnalysisResults.setEnabled(true);
      }
    };
    // The worker is started and registered before the dialog appears, because showThreadStopperGUI
    // does not return until the dialog is hidden.
    worker.start();
    setThread(worker);
    showThreadStopperGUI(null);
  }

  /**
   * With updateOnly, only the Status cells are rewritten, in rows 0 to n, which assumes the rows
   * already exist. Otherwise every row and the selection are cleared, and the table is rebuilt as
   * Base_Case followed by one row per matching property.
   */
  public void populateRunTable(boolean updateOnly)
  {
    if (updateOnly)
    {// just change status on existing entries
      runModel.setValueAt(sensAnalysis.getRunStatus("Base_Case"),
        0, 1);
      Property[] props = sensAnalysis.getMatchingProperties(0);
      int numProps = props.length;
      for (int i = 0; i < numProps; i++)
      {
        runModel.setValueAt(sensAnalysis.getRunStatus(props[i]), i + 1, 1);
      }
    }
    else
    {
      while (runModel.getRowCount() > 0)
      {
        runModel.removeRow(0);
      }
      tblRuns.clearSelection();
      String fullDir = sensAnalysis.getRunDir("Base_Case");
      int lastSlash = fullDir.lastIndexOf(Main.FILESEP);
      // Only the last path segment is shown. For example, 'out' + FILESEP + 'Base_Case' shows
      // 'Base_Case', and a path with no separator gives lastIndexOf -1, so the whole string is
      // kept.
      String subDir = fullDir.substring(lastSlash + 1, fullDir.length());
      runModel.addRow(new Object[]{"Base_Case",
        sensAnalysis.getRunStatus("Base_Case"), subDir});
      Property[] props = sensAnalysis.getMatchingProperties(0);
      int numProps = props.length;
      for (int i = 0; i < numProps; i++)
      {
        fullDir = sensAnalysis.getRunDir(props[i]);
        lastSlash = fullDir.lastIndexOf(Main.FILESEP);
        subDir = fullDir.substring(lastSlash + 1, fullDir.length());
        runModel.addRow(new Object[]{props[i].getName(),
          sensAnalysis.getRunStatus(props[i]), subDir});
      }
    }
  }

  /**
   * Removes, for each selected chemical, the first entry in chemsOfInterest with the same name,
   * then asks the chooser to redraw. Matching by name lets a different object with an equal name
   * be removed.
   */
  public void removeChemical()
  {
    GUIObservable[] sel = chemChooser.getSelectedItems();
    if (sel != null)
    {
      Chemical c;
      for (int j = sel.length - 1; j >= 0; j--)
      {
        for (DListIterator i = sensAnalysis.chemsOfInterest.begin();
          !i.atEnd(); i.advance())
        {
          c = (Chemical) i.get();
          if (c.getName().equals(sel[j].getName()))
          {
            sensAnalysis.chemsOfInterest.remove(c);
            // The iterator is abandoned right after removing, so it is never advanced past a
            // removed node.
            break;
          }
        }
      }
      chemChooser.update(OutdoorEnvironment.CHEMICAL_REMOVED, null);
    }
  }

  /**
   * Removes, for each selected item, the first compartment in compsOfInterest whose string form
   * matches, then passes code 1001 to the chooser's update.
   */
  public void removeComponent()
  {
    GUIObservable[] sel = compartmentChooser.getSelectedItems();
    if (sel != null)
    {
      Compartment c;
      for (int j = sel.length - 1; j >= 0; j--)
      {
        for (DListIterator i = sensAnalysis.compsOfInterest.begin();
          !i.atEnd(); i.advance())
        {
          c = (Compartment) i.get();
          if (c.toString().equals(sel[j].toString()))
          {
            sensAnalysis.compsOfInterest.remove(c);
            break;
          }
        }
      }
      compartmentChooser.update(1001, null);
    }
  }

  /**
   * Opens a directory-only chooser in the shared data directory. The choice is written to the
   * field and the analysis, and its parent becomes the new data directory.
   */
  protected void selectOutputDir()
  {
    try
    {
      JFileChooser fc = new JFileChooser(RootObjectGUI.getDataDirectory());
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        File f = fc.getSelectedFile();
        if (f == null)
        { // no file name selected
          return;
        }
        String filename = f.getAbsolutePath();
        txtOutputDir.setText(filename);
        sensAnalysis.setOutputDirectory(filename);
        RootObjectGUI.setDataDirectory(f.getParentFile());
      }
    }
    catch (Exception e)
    {
      DefaultCommandSource.get().notifyOfException("Error while getting file",
        e, CommandSource.ERROR);
    }
  }

  /**
   * Sets the scenario's outputDir property through an atomic command on the processor, using the
   * inherited command source. Blank text is ignored here, unlike focusLeftOutputDir, which passes
   * it on.
   */
  public void setOutputDir()
  {
    Property outputDirProp = scenario.getPropertyNoException("outputDir", "");
    String outputDirName = txtOutputDir.getText();
    if (outputDirName != null && outputDirName.trim().length() > 0)
    {
      processor.executeNoException(new AtomicCommand(scenario, "setPropertyValueCmd",
        outputDirProp, outputDirName), "change output directory", cmdSource, rootObject);
    }
  }

  /**
   * Called by performRuns right after the worker starts, so the Stop button has a worker to
   * interrupt.
   */
  public void setThread(SwingWorker t)
  {
    swingWorker = t;
  }

  public void showRunSummary()
  {

  }

  /**
   * Only requests interruption of the worker. The dialog stays up until the worker's finished()
   * hides it.
   */
  public void stopThread()
  {
    if (swingWorker != null)
    {
      swingWorker.interrupt();
    }
  }

  /**
   * Dispatches by action command. '<< Add' comes from the environment panel, 'Add' from the
   * chemical chooser, and the unit names come from the three check boxes.
   */
  public void actionPerformed(ActionEvent e)
  {
    String ac = e.getActionCommand();
    if (ac.equals("<< Add"))
    {
      Array array = compartmentOutdoorEnvtPanel.getSelectedUserObjects();
      for (ArrayIterator i = array.begin(); !i.atEnd(); i.advance())
      {
        PropertiedObject po = (PropertiedObject) i.get();
        // Volume elements and composite compartments are expanded into their leaf compartments.
        // Links are refused with a notice while the loop goes on, and any other object is added as
        // it is. Items are appended without checking whether they are already in the list.
        if (po instanceof VolumeElement)
        {
          VolumeElement ve = (VolumeElement) po;
          DList comps = ve.getLeafCompartments();
          for (DListIterator j = comps.begin(); !j.atEnd(); j.advance())
          {
            sensAnalysis.compsOfInterest.add(j.get());
          }
        }
        else if (po instanceof CompositeCompartment)
        {
          CompositeCompartment cc = (CompositeCompartment) po;
          DList comps = cc.getLeafCompartments();
          for (DListIterator j = comps.begin(); !j.atEnd(); j.advance())
          {
            sensAnalysis.compsOfInterest.add(j.get());
          }
        }
        else if (po instanceof Link)
        {
          DefaultCommandSource.get().notify("Cannot Add Links",
            "A Link cannot be used to view the results of a Sensitivity Analysis.\n" +
            "Only Compartments can be used.", CommandSource.ERROR);
        }
        else
          sensAnalysis.compsOfInterest.add(i.get());
      }
      // After all additions, code 1002 is passed to the compartment chooser's update once.
      compartmentChooser.update(1002, null);
    }
    else if (ac.equals("Add"))
    { // trying to add a chemical to the list
      DList allChems = scenario.getOutdoorEnvironment().getChemicals();
      // A multi-select picker over every chemical in the scenario. A null result, from cancelling,
      // leaves the list and the chooser unchanged.
      Array chems = Chooser.choose("Select Chemicals",
        "Select the Chemicals that you wish to track in the selected Compartments",
        allChems, true);
      if (chems != null)
      {
        for (ArrayIterator i = chems.begin(); !i.atEnd(); i.advance())
        {
          sensAnalysis.chemsOfInterest.add(i.get());
        }
        chemChooser.update(OutdoorEnvironment.CHEMICAL_ADDED, null);
      }
    }
    else if (ac.trim().equals("Mass"))
    { // user toggled the mass units check box
      // Each box writes its own slot of useUnits, which fixes the units performRuns and the
      // analysis produce and the files viewAnalysisResults opens.
      sensAnalysis.useUnits[SensitivityAnalysis.MASS_UNITS] = chkMass.isSelected();
    }
    else if (ac.trim().equals("Moles"))
    { // user toggled the moles units check box
      sensAnalysis.useUnits[SensitivityAnalysis.MOLES_UNITS] = chkMoles.isSelected();
    }
    else if (ac.equals("Concentration"))
    { // user toggled the concentration units check box
      sensAnalysis.useUnits[SensitivityAnalysis.CONC_UNITS] = chkConcentration.isSelected();
    }
  }
}
