/*
 * Builds a Swing window where the user sets each data dimension's selection, picks one plot or one
 * table type, and presses Create to produce output files. The frame observes every DataDimension.
 * Option changes recount the multi-value ("free") dimensions shown in the message panel, and a
 * value picked on the dependent variable enables the independent panels. On Create, a
 * RiskDataProvider built from the dimensions and the chosen type supplies the SQL. With no free
 * dimension, a single value is shown. Otherwise setOrder assigns axis roles, a plot or table
 * dialog collects options, and query results become DaveDataSets for the table writer or the
 * analysis-engine tree dialog. A single query gives one output; a list of queries gives one output
 * per loop-over value, each built from a clone of the dialog model.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.GUIUserInteractor;
import gov.zenleza.mims.analysisengine.gui.LabeledDoubleSeries;
import gov.zenleza.mims.analysisengine.gui.OptionDialog;
import gov.zenleza.mims.analysisengine.gui.ScreenUtils;
import gov.zenleza.mims.analysisengine.gui.TreeDialog;
import gov.zenleza.mims.analysisengine.stats.Histogram;
import gov.zenleza.mims.analysisengine.stats.Percentile;
import gov.zenleza.mims.analysisengine.table.TableApp;
import gov.zenleza.mims.analysisengine.tree.Branch;
import gov.zenleza.mims.analysisengine.tree.LabeledDataSetIfc;
import gov.zenleza.mims.analysisengine.tree.TreeSummary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements GUIObserver so that each DataDimension in riskDims, which the constructor registers
 * this frame with, can call update() with OPTION_CHANGED or VALUE_SELECTED.
 */
public class DaveMainGUI extends JFrame implements GUIObserver {

  private Vector riskDims;            //Vector of DataDimension objects
  private String dbType;            //string representing the Database type
  private String dbName;            //the name of the database
  /**
   * Assigned only in update() on OPTION_CHANGED, from calculateNumberOfFreeDimensions(). Until the
   * first such event it keeps its default 0, which processSelections reads as "no multi-value
   * dimension".
   */
  private int freeDims;             //total number of remaining multi-value dimensions
  private boolean oneOrMoreIgnores; //true if one or more remaining variables is ignored
  private JPanel messagePanel;
  /**
   * Its text is both the starting folder of the Browse chooser and the output directory used by
   * createPlotDialog and createTableDialog.
   */
  private JTextField fileField = null;
  private JList plotList = null;
  private JList tableList = null;
  /**
   * Last plot type picked in plotList. It starts as "", so the first real pick always counts as a
   * change.
   */
  private String prevPlotType = "";
  /**
   * Analysis-engine tree configuration kept from the last plot. It is reused by createPlot when
   * the user asks for the previous configuration. It is set back to null whenever the picked plot
   * type changes, so a configuration carries over only within one plot type.
   */
  private Branch prevBranch = null;
  /**
   * Set only by the static block below, and only on Windows. When it stays null, showTextEditor
   * reports where the file was saved instead of launching a program.
   */
  public static String textEditor = null;

  static {
    // The os.name system property is matched for the substring "Win", so any Windows name variant
    // selects the editor.
    String operatingSystem = System.getProperty("os.name");
    //find out what operating system this is running on and
    //assign textEditor variable.
    if (operatingSystem.indexOf("Win") > -1) {
      //running on Windows, so use Notepad
      textEditor = "NOTEPAD";
    }
  }

  private JTextArea dbInfoTextArea;  //the GUI to show the database info
  private JLabel dbTypeLabel;        //the GUI to show the database type.
  /**
   * One DataDimensionGUI per IndependentVariable, in riskDims order. update() enables all of them
   * once the dependent variable reports a selected value.
   */
  private Vector indepDataDimensionGUIS = new Vector();

  /**
   * Holds the latest PlotDialog or TableDialog. Later code casts it according to isPlot, so isPlot
   * and the dialog's actual type must stay in step.
   */
  private OrderDialog oDialog; //dialog box

  /**
   * Rebuilt on every Create press. Later steps read the remaining dimensions, the loop-over
   * dimension, the queries and the labels from this one instance.
   */
  private RiskDataProvider riskProv;

  private DependentVariable depVar;

  /**
   * The first remaining dimension after setOrder. Its order string ("X0" or "Y0") decides its axis
   * or table role.
   */
  private IndependentVariable x0;
  /**
   * The second remaining dimension, or null when only one free dimension remains.
   */
  private IndependentVariable y0;

  /**
   * Maps a dimension name to its single chosen value, for dimensions set to "One" or "One for
   * each". In one-for-each runs, the loop-over dimension's entry is overwritten on each iteration.
   */
  private HashMap selectedElements;

  /**
   * Set by the Create button before processSelections runs: true when no table is selected and the
   * plot list's value is used.
   */
  private boolean isPlot = false;  //true if a plot is created; false if a table is created

  /**
   * Filled when the histogram options dialog is shown. writeTableFile and createPlot read its
   * bins, type and format afterwards, so the dialog must come first.
   */
  private HistogramModel histogramModel = null;

  /**
   * Filled when the percentile options dialog is shown. It supplies the percentile list to
   * writeTableFile and createPlot.
   */
  private PercentileModel percentileModel = null;

  /**
   * Every use is guarded by a null check, so any progress reporting is optional.
   */
  private StatusBar statusBar = null;

  //the list of all files that will be displayed after all plots created or table is written
  private ArrayList outputFiles = new ArrayList();//String filenames
  /**
   * Holds table File objects, plot file name Strings, and "No data was available for ..." notes
   * from one-for-each runs. The File Creation Status dialog lists its entries.
   */
  private ArrayList outputMessages = new ArrayList();//String filenames


  /**
   * Static, so it is shared by all windows. Each new frame is placed deltaX and deltaY pixels on
   * from the previous one.
   */
  private static Point lastLocation = new Point(0, 0);
  private static int deltaX = 75;
  private static int deltaY = 30;

  /**************************************************************************************
   *
   *  CONSTRUCTOR
   *
   **************************************************************************************
  */

  public DaveMainGUI(JFrame parent, Vector riskDims, String dbName, String dbType, String subType) {

    super();
    this.riskDims = riskDims;
    this.dbName = dbName;
    this.dbType = dbType;

    //register this as an observer of all the data dimensions
    for (int i = 0; i < riskDims.size(); i++) {
      ( (DataDimension) riskDims.get(i)).addObserver(this);
    }

    //tells DefaultUserInteractor that it is using GUIUserInteractor
    DefaultUserInteractor.set(new GUIUserInteractor());

    // Runs after riskDims, dbName and dbType are stored, because building the panels reads them.
    // It also runs after observer registration, so selections made while building may already
    // reach update() before messagePanel exists.
    initialize();
    // Example: dbName "db1" with an empty subType gives "DAVE Analysis (db1)", and with subType
    // "s" it gives "DAVE Analysis (db1:s)".
    if (subType.length() == 0) {
      setTitle(new StringBuffer("DAVE Analysis (").append(dbName).append(")").toString());
    }
    else {
      setTitle(new StringBuffer("DAVE Analysis (").append(dbName).append(":").append(subType).
               append(")").toString());
    }
    // pack() runs before the cascade step, so the frame has its final size when its location is
    // computed from lastLocation.
    pack();
    //Set the location of this frame so that it is cascaded
    lastLocation = ScreenUtils.getCascadedLocation(this, lastLocation, deltaX, deltaY);
    setLocation(lastLocation);
    show();
  }

  /**************************************************************************************
   *
   * initialize() - initialize the GUI
   *
   **************************************************************************************
  */
  private void initialize() {

    // The top panel with database type, description and column headings goes NORTH, the variable
    // panels CENTER, and the buttons SOUTH.
    getContentPane().setLayout(new BorderLayout());

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0, 5));

    getContentPane().add(topPanel, BorderLayout.NORTH);

    //a text area is used to show the database description
    dbTypeLabel = new JLabel("Database Type: " + dbType);
    JPanel dbTypePanel = new JPanel(new BorderLayout());
    dbTypePanel.add(dbTypeLabel, BorderLayout.WEST);

    // Must run before the scroll pane below wraps dbInfoTextArea, since this call creates that
    // text area.
    createDBInfoTextArea();

    JPanel textPanel = new JPanel();
    textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
    JScrollPane scrollPane = new JScrollPane(dbInfoTextArea,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.
                                             HORIZONTAL_SCROLLBAR_AS_NEEDED);
    textPanel.add(dbTypePanel);
    textPanel.add(scrollPane);

    topPanel.add(textPanel, BorderLayout.NORTH);

    // Heading row over the variable panels: three equal columns, the last left empty.
    JPanel titlePanel = new JPanel(new GridLayout(1, 3));
    titlePanel.setPreferredSize(new Dimension(550, 20));
    titlePanel.setBorder(BorderFactory.
                         createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                                              BorderFactory.createBevelBorder(
                                                  BevelBorder.RAISED)));
    titlePanel.add(new JLabel("                Variable"));
    titlePanel.add(new JLabel("  Selected Values"));
    titlePanel.add(new JLabel(""));

    topPanel.add(titlePanel, BorderLayout.SOUTH);

    topPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));

    JPanel varsPanel = new JPanel();
    varsPanel.setLayout(new BorderLayout());
    varsPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));

    // This local hides the field of the same name; the field itself is only filled in
    // processSelections. If riskDims holds several DependentVariable objects, the loop keeps the
    // last one.
    DependentVariable depVar = null;

    for (int i = 0; i < riskDims.size(); i++) {
      if (riskDims.get(i) instanceof DependentVariable) {
        depVar = (DependentVariable) riskDims.get(i);
      }
    }//end for i

    DataDimensionGUI ddGUI = null;

    if (depVar != null) {
      //A DependentVariable was added.
      JPanel depPanel = new JPanel();
      depPanel.setLayout(new BorderLayout());
      depPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
          createLineBorder(Color.black), "Dependent Variable", TitledBorder.LEFT,
          TitledBorder.TOP));
      ddGUI = new DataDimensionGUI(depVar, this);

      try {
        // The first entry is tried by default, then skipped for two special values. Both checks
        // move to entry 1, so if both match the result is still entry 1.
        ddGUI.setSelectedItem(0);
        // Compared without regard to case against the first SCI option constant.
        if (ddGUI.getSelectedText().equalsIgnoreCase(DaveConstants.SCI_OPTIONS[0])) {
          //the first SCI option has been selected, select the next item instead
          ddGUI.setSelectedItem(1);
        }

        // Checked after the SCI step, so it tests whatever entry is selected at this point.
        if (ddGUI.getSelectedText().equalsIgnoreCase(DaveConstants.EXPOSURE_DOSE_VALUES[1])) {
          //the dose value has been selected, select the next item instead
          ddGUI.setSelectedItem(1);
        }
      }
      catch (Exception exc) {
        // A failure here is reported with level 1 and layout continues with whatever the GUI
        // holds.
        DefaultUserInteractor.get().
            notifyOfException(this,
                              "Error intializing to first dependent variable",
                              exc, 1);
      }

      depPanel.add(ddGUI,BorderLayout.CENTER);
      varsPanel.add(depPanel, BorderLayout.NORTH);
    } //if depVar != null

    JPanel indepPanel = new JPanel();
    // One grid row per dimension other than the single dependent one; for example, five dimensions
    // give four rows.
    indepPanel.setLayout(new GridLayout(riskDims.size() - 1, 1));
    indepPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
        createLineBorder(Color.black), "Independent Variables", TitledBorder.LEFT,
                              TitledBorder.TOP));

    // If no dependent value is selected, every independent panel starts disabled. update()
    // re-enables them when a DependentVariable reports VALUE_SELECTED.
    DaveHashMap selectedDepVariables = ddGUI.getSelectedValues();
    boolean dependentVarUnspecified = selectedDepVariables.size() == 0;

    for (int i = 0; i < riskDims.size(); i++) {
      if (riskDims.get(i) instanceof IndependentVariable) {
        DataDimensionGUI independentGUIPanel =
            new DataDimensionGUI( (DataDimension) riskDims.get(i), this);
        // When panels start disabled, only a VALUE_SELECTED from the DependentVariable turns them
        // on, through update().
        if (dependentVarUnspecified) {
          independentGUIPanel.setEnabled(false);
        }
        indepDataDimensionGUIS.add(independentGUIPanel);
        indepPanel.add(independentGUIPanel);
      }
    }

    // Reserves 45 pixels of height per independent row; for example, five dimensions give 4 × 45 =
    // 180.
    indepPanel.setMinimumSize(new Dimension(0, (riskDims.size() - 1) * 45));
    varsPanel.add(indepPanel, BorderLayout.CENTER);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    messagePanel = new JPanel();
    // Shows freeDims as it stands now: 0 unless an OPTION_CHANGED already arrived during
    // construction. update() later replaces this label.
    messagePanel.add(new JLabel(new StringBuffer(
        "<html><b><font size =+1>*</font>" +
        " Number of remaining multi-value independent variables = ")
                                .append(freeDims).append("</b></html>").toString()));
    bottomPanel.add(messagePanel, BorderLayout.NORTH);

    bottomPanel.add(createListPanel(),BorderLayout.CENTER);

    JPanel filePanel = new JPanel();
    filePanel.setBorder(BorderFactory.createEmptyBorder(5,10,2,10));
    filePanel.setLayout(new BorderLayout(5,0));
    filePanel.add(new JLabel("Directory for output files"),
                  BorderLayout.WEST);
    fileField = new JTextField(20);
    filePanel.add(fileField,BorderLayout.CENTER);
    JButton browseButton = new JButton("Browse");
    browseButton.addActionListener(
      new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The chooser opens at the folder currently typed in the field and accepts folders only.
        // An approved choice writes its absolute path back into the field.
        JFileChooser fileChooser = new JFileChooser(fileField.getText());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fileChooser.showDialog(DaveMainGUI.this,"Select");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          fileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
      }
      }
    );
    filePanel.add(browseButton,BorderLayout.EAST);
    bottomPanel.add(filePanel,BorderLayout.SOUTH);

    varsPanel.add(bottomPanel, BorderLayout.SOUTH);

    getContentPane().add(varsPanel, BorderLayout.CENTER);

    getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
  }


  /**************************************************************************************
   *
   * createListPanel() - create the panel with the two lists
   *
   **************************************************************************************
  */
  private JPanel createListPanel() {
    JPanel plotPanel = new JPanel();
    plotPanel.setLayout(new BorderLayout());
    plotPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(3, 10, 3, 10),
        BorderFactory.createLineBorder(Color.black)));
    plotPanel.add(new JLabel("Available Plots"), BorderLayout.NORTH);
    // Other methods compare the chosen string against exact labels such as "Histogram Plot [1
    // multi var]", so these list entries and those literals must match.
    plotList = new JList(DaveConstants.AVAILABLE_PLOTS_WITH_TIMESERIES);
    plotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane plotPane = new JScrollPane(plotList);
    plotPanel.add(plotPane, BorderLayout.CENTER);

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(3, 10, 3, 10),
        BorderFactory.createLineBorder(Color.black)));
    tablePanel.add(new JLabel("Available Tables"), BorderLayout.NORTH);
    tableList = new JList(DaveConstants.AVAILABLE_TABLES);
    // Pre-selects the basic table when that label is in DaveConstants.AVAILABLE_TABLES, so
    // pressing Create at once produces that table.
    tableList.setSelectedValue("Basic Table [0,1,2 multi vars]", true);
    tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane tablePane = new JScrollPane(tableList);
    tablePanel.add(tablePane, BorderLayout.CENTER);

    tableList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Clearing happens only for events flagged as adjusting, as mouse picks are, so a
            // mouse pick in one list clears the other. Create then sees only one choice.
            if (e.getValueIsAdjusting()) {
              plotList.clearSelection();
            }
          }
        }
    );
    plotList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
              tableList.clearSelection();
              String currPlotType = (String) plotList.getSelectedValue();
              // A different plot type drops the stored tree configuration, which belongs to the
              // old type.
              if (!prevPlotType.equals(currPlotType)) {
                prevPlotType = currPlotType;
                prevBranch = null;
              }
            }
          }
        }
    );

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
    listPanel.add(plotPanel);
    listPanel.add(new JLabel(" "));
    listPanel.add(tablePanel);
    listPanel.setPreferredSize(new Dimension(550, 150));

    return listPanel;
  }

  /**************************************************************************************
   *
   * createButtonPanel() - create the panel with the three buttons
   *
   **************************************************************************************
  */
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    JButton okButton = new JButton("Create");
    okButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            // A table selection takes precedence. The plot list is read only when no table is
            // selected, and isPlot records which list supplied the choice.
            String displayOption = (String) tableList.getSelectedValue();
            if (displayOption == null) {
              displayOption = (String) plotList.getSelectedValue();
              isPlot = true;
            }
            else {
              isPlot = false;
            }
            processSelections(displayOption);
          }
        }
    );
    buttonPanel.add(okButton);

   JButton helpButton = new JButton("Help");
   helpButton.addActionListener(
   new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Opens the user guide with this frame as owner.
      EditorPaneGUI.showUserGuide(DaveMainGUI.this,"",DaveMainGUI.this);
    }
   }
   );
   buttonPanel.add(helpButton);

    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            // Disposes only this analysis window; other cascaded windows stay open.
            dispose();
          }
        }
    );
    buttonPanel.add(closeButton);

    return buttonPanel;
  }


  /**************************************************************************************
   *
   * processSelections() - this creates and executes the sql queries and takes the input
   *                       from the user, through the dialog box, about
   *                       what kind of plots or tables he/she wants
   **************************************************************************************
  */

  private void processSelections(String displayOption) {
    try {
      // A new provider is built from the current dimension selections and the chosen output type.
      // From it come the remaining dimensions, the dependent variable and the SQL for this press.
      riskProv = new RiskDataProvider(riskDims,displayOption);

      File outputFile = null;
      Vector remainDimensions = riskProv.getRemainingDimensions();

      depVar = riskProv.getDependentVariable();

      String key = null;
      String value = null;
      selectedElements = new HashMap();

      for (int i = 0; i < riskDims.size(); i++) {
        DataDimension dataDimension = (DataDimension) riskDims.get(i);
        // Only "One" and "One for each" dimensions add an entry. For "One for each" the first
        // iterator value is just a placeholder, which createOneForEach replaces per iteration.
        if (dataDimension.getSelectOption().equals("One") ||
            dataDimension.getSelectOption().equals("One for each")) {
          key = dataDimension.getName();
          value = (String) dataDimension.getSelectValues().values().iterator().
              next();
          selectedElements.put(key, value);
          
        }
      }//end for i

      // Uses the count from the last OPTION_CHANGED, not remainDimensions.size(), to choose
      // between the single-value path and the dialog path.
      int remainDimSize = freeDims;

      // With no multi-value dimension, the provider's queries are one SQL string that yields one
      // number. beforeFirst() requires a scrollable ResultSet.
      if (remainDimSize < 1) {
        //none of the variables is multi-value
        //show a msg about the single value.
        ResultSet rs = riskProv.executeQuery(dbName, (String) riskProv.getQueries());
        rs.beforeFirst();

        // Only the first column of the first row is shown. An empty result raises an exception
        // that the catch below reports as "Error Selecting Variables".
        if (rs.next()) {
          //we have got our value.
          //get the data column label
          String label = riskProv.getLabelString(65);
          showSingleValueDialog(rs.getDouble(1), label);
        }
        else {
          throw new Exception("There is no data in this database that matches your specifications");
        }
        return;
      }
      // Must run before the dialogs are built, since createPlotDialog and createTableDialog read
      // x0 and y0 for labels and file names.
      setOrder(remainDimensions,displayOption);
      if (isPlot) {
        createPlotDialog(displayOption);
      }
      else {
        createTableDialog(displayOption);
      }
      // Nothing is queried or written unless the order dialog reports getAllSet().
      if (oDialog.getAllSet()) {
        Object queries = riskProv.getQueries();
        // The type of the queries object picks the path: one String gives a single output, and an
        // ArrayList gives one output per loop-over value.
        if (queries instanceof String) {
          ResultSet rs = riskProv.executeQuery(dbName, (String) queries);
          DaveDataSets dataSets = createDataSets(rs,displayOption);
          createAPlotOrATable(dataSets,displayOption);
          // The ResultSet stays open until the output is finished, because the data sets were
          // built from it and are read while plotting or writing.
          rs.close();
        }
        else if (queries instanceof ArrayList) {
          createOneForEach(displayOption,(ArrayList) queries);
          if (statusBar != null) {
            statusBar.clear();
          }
          // After a one-for-each run, one non-modal dialog lists every created file and every
          // value that produced no data.
          TextDialog dialog = new TextDialog(this,
                                             "File Creation Status",
                                             "",
                                             false);
          dialog.setTextFromList("The following files were created:",
                                 outputMessages);
          dialog.show();
        }
      }
    }
    catch (Exception e) {
      DefaultUserInteractor.get().
        notifyOfException(this,"Error Selecting Variables",e,2);
    }
  }


  /**************************************************************************************
   *
   *  createOneForEach() - creates multiple plots or tables based on a ONE_FOR_EACH
   *           selection in one of the Data Dimensions
   **************************************************************************************
  */
  private void createOneForEach(String displayOption,ArrayList queries) {

    riskProv.getLabels();
    // The i-th entry of this list belongs to the i-th query and is used as the key into the
    // loop-over dimension's selected values.
    ArrayList valueList = riskProv.getValues();
    int size = queries.size();

    if (statusBar != null) {
      statusBar.setMaxIteration(size);
    }

    DataDimension loopOverDim = null;
    String loopOverDimName = null;
    String selectedLoopOverValue = null;
    OrderDialogModel cloneModel = null;
    HashMap parseDimensionNames = null;

    ResultSet rs = null;
    DaveDataSets dataSets = null;

    // Both lists are cleared, so the status dialog and the table viewer show only this run's
    // outputs.
    outputFiles.clear();
    outputMessages.clear();

    for (int i = 0; i < size; i++) {
      try {
        loopOverDim = riskProv.getLoopOverDimension();
        //look up the selected value for this dimension
        loopOverDimName = loopOverDim.getName();
        // Looks up the display value for this iteration; this value also labels the "No data"
        // message if the iteration fails.
        selectedLoopOverValue = loopOverDim.getSelectValues().
            get(valueList.get(i)).toString();
        selectedElements.put(loopOverDimName,selectedLoopOverValue);

        // One-based counter for the console line; for example, the third of five queries prints
        // "(3 of 5)".
        int iter = i + 1;
        System.out.println(new StringBuffer(
            "\nCreating plot or table for ").
                           append(selectedLoopOverValue).append(" (").append(iter).
                           append(" of ").append(size).append(")").toString());


        if (!isPlot) {//table
          // The dialog's model is cloned on every pass. Changing the parse map on the copy leaves
          // the original intact, so each iteration starts from the user's settings.
          cloneModel = (TableDialogModel) ((TableDialog) oDialog).getModel().
              clone();
          if (statusBar != null) {
            statusBar.setPrefix("Generating table ");
          }
        }
        else {
          cloneModel = (PlotDialogModel) ((PlotDialog) oDialog).getModel().
              clone();
          if (statusBar != null) {
            statusBar.setPrefix("Generating plot ");
          }
        }

        parseDimensionNames = cloneModel.getParseDataDimNames();
        // Adds the loop-over dimension's name mapped to the current value to the clone's parse map
        // before its labels are updated.
        parseDimensionNames.put(loopOverDim.getName(),
                                  selectedLoopOverValue);
        cloneModel.setParseDataDimNames(parseDimensionNames);
        cloneModel.updateAllLabels();

        rs = riskProv.executeQuery(dbName, queries.get(i).toString());
        dataSets = createDataSets(rs,displayOption);
        // Passing i lets the callee show the histogram options and the plot configuration dialog
        // only on iteration 0 and reuse them afterwards.
        createAPlotOrATable(dataSets,displayOption,cloneModel,i);

        rs.close();
      }
      catch (Exception e) {
        // Any failure in one iteration is recorded as a message and the loop goes on with the next
        // value.
        outputMessages.add(new StringBuffer("No data was available for ").
                      append(selectedLoopOverValue).toString());
      }
    }

    if (!isPlot) {
      // Decided from the clone of the last iteration: the collected table files open in the table
      // viewer only when that model asks for it.
      if (  ((TableDialogModel)cloneModel).isShowTableFile()) {
        String delim = String.valueOf(
          ( (TableDialogModel) cloneModel).getDelimiter());

        showMIMSTable(outputFiles,delim);
      }
    }
  }

  /**************************************************************************************
   *
   * setOrder() - This sets the order in which the two remaining dimensions are displayed
   *               to the user.
   *
   **************************************************************************************
  */
  private void setOrder(Vector remainDimensions,String displayOption) {

    // The role rules, as checked below: with one free dimension, x0 gets "X0" for plots and
    // histogram or percentile tables, otherwise "Y0". With two, for example a basic table, x0 gets
    // "Y0" and y0 "X0"; a histogram or percentile table gives x0 "X0" and y0 "Y0". A dummy y0
    // always ends as "X0", with x0 as "Y0".
    int remainDimSize = freeDims;

    x0 = (IndependentVariable) remainDimensions.get(0);
    //if isPlot and the number of free dimensions is 1
    //if the display option is Hisogram table
    //if the display option is Percentile Table
    //set the the x axis option to the x0.
    //X0 option is also set when the x0 value is dummy
    if ( (remainDimSize == 1 && isPlot)
        || displayOption.equals("Histogram Table [1,2 multi vars]")
        || displayOption.equals("Percentile Table [1,2 multi vars]")
        || IndependentVariable.isDummy(x0)) {
      x0.setOrder("X0");
    } //end if
    else {
      x0.setOrder("Y0");
    }
    y0 = null;
    if (remainDimSize == 2) {

      // Reached only when freeDims is 2, so remainDimensions must hold at least two entries.
      y0 = (IndependentVariable) remainDimensions.get(1);

      //if the result dialog is NOT a histogram or percentile table make sure that y0 is X0
      if (! (displayOption.equals("Histogram Table [1,2 multi vars]") ||
             displayOption.equals("Percentile Table [1,2 multi vars]"))
          ) {
        y0.setOrder("X0");
      }
      else {
        y0.setOrder("Y0");
      }

      // Applied last, so it overrides the histogram and percentile table assignment made just
      // above.
      if (IndependentVariable.isDummy(y0)) {
        //when y0 is dummmy x0 is displayed on X axis
        x0.setOrder("Y0");
        y0.setOrder("X0");
      }
    }
  }
  //end setOrder()

  /**************************************************************************************
   *
   * reverseOrder() - This reverses the order
   * in which the two remaining dimensions are presented to the user.
   *
   **************************************************************************************
  */
  private void reverseOrder(Vector remainDims) {
    // Expects at least two remaining dimensions. Only the order of the first decides the swap; for
    // example, "X0" on ind0 gives ind0 "Y0" and ind1 "X0".
    IndependentVariable ind0 = (IndependentVariable) remainDims.get(0);
    IndependentVariable ind1 = (IndependentVariable) remainDims.get(1);

    //swap the orders of the two dimensions
    if (ind0.getOrder().startsWith("X")) {
      ind0.setOrder("Y0");
      ind1.setOrder("X0");
    }
    else {
      ind0.setOrder("X0");
      ind1.setOrder("Y0");
    }

  }

  /**************************************************************************************
   *<pre>
   *
   * createPlotDialog() - This creates the dialog box that asks the user for the plot
   *                      options.
   *<p>
   *
   *</pre>
   **************************************************************************************
  */
  private void createPlotDialog(String displayOption) {
    PlotDialogModel model = new PlotDialogModel();
    String title = "";
    //use the DB table's title if available
    title = riskProv.getLabelString(65);

    //get the prefix.
    title = new StringBuffer(String.valueOf(OrderDialogModel.getOutputPrefix(this, displayOption))).
        append(" ").
        append(title).
        toString();
    model.setTitleText(title);
    model.setFooterText(depVar.getDescription());

    String xAxisInfo = x0.getName();
    // The Y label starts as the first selected dependent value. With units it becomes, for
    // example, "Dose/ (mg)" for value "Dose" and units "mg".
    String yAxisInfo = depVar.getSelectValues().values().iterator().next().
        toString();
    String yAxisUnits = depVar.getUnits();
    if (yAxisUnits != null) {
      //the y axis label uses "/ " between the label and the units
      yAxisInfo = new StringBuffer(yAxisInfo).append("/ (").append(yAxisUnits).
          append(")").toString();
    }

    // True only when a tree configuration survived from an earlier plot of the same type;
    // PlotDialog gets this flag.
    boolean previousConfigExist = false;
    if (prevBranch != null) {
      previousConfigExist = true;
    }

    String y0Name = "";
    if (y0 != null) {
      y0Name = y0.getName();
    }
    DataDimension loopOverDim = riskProv.getLoopOverDimension();

    // The output directory is the field's text, and createAFileName adds the ".jpg" name from the
    // chosen type and the x0 and y0 names.
    String dirName = fileField.getText();
    if (dirName == null) {
      dirName = System.getProperty("java.io.tmpdir");
    }
    model.setFileName(DaveUtils.createAFileName(this, displayOption,
                                                dirName, loopOverDim,
                                                x0.getName(), y0Name, ".jpg"));

    // Labels per plot type, with x0 "Age" and Y "Dose/ (mg)": Histogram gives X "Histogram Bins
    // for Dose/ (mg)" and Y "Frequency". Scatter and CDF put the Y text on X; CDF then sets Y to
    // "Cumulative Probability". Tornado swaps them, giving X "Dose/ (mg)" and Y "Age". Unlisted
    // types keep X as the x0 name.
    if (displayOption.equals("Histogram Plot [1 multi var]")) {
      xAxisInfo = new StringBuffer("Histogram Bins for ").append(yAxisInfo).
          toString();
      yAxisInfo = "Frequency";
    }
    else if (displayOption.equals("Percentile Plot [1,2 multi vars]")) {
      xAxisInfo = "Percentiles";
    }
    else if (displayOption.equals("Scatter Plot [1,2 multi vars]")) {
      xAxisInfo = yAxisInfo;
    }
    else if (displayOption.equals("Rank Order Plot [1,2 multi vars]")) {
      xAxisInfo = "";
    }

    else if (displayOption.equals("Discrete Category Plot [1,2 multi vars]") ||
             displayOption.equals("Time Series Plot [1,2 multi vars]")) {
      // Category and time series plots label X with the second dimension when one exists, else
      // keep the x0 name.
      if (y0 != null) {
        xAxisInfo = y0.getName();
      }
    }
    else if (displayOption.equals("CDF Plot [1,2 multi vars]")) {
      xAxisInfo = yAxisInfo;
      yAxisInfo = "Cumulative Probability";
    }
    else if (displayOption.equals("Multi Histogram Plot [1,2 multi vars]")) {
      yAxisInfo = "Frequency";
    }
    else if (displayOption.equals("Tornado Plot [1 multi var]")) {
      String tmp = yAxisInfo;
      yAxisInfo = xAxisInfo;
      xAxisInfo = tmp;
    }

    model.setXAxisLabel(xAxisInfo);
    model.setYAxisLabel(yAxisInfo);

    // The dialog gets the prepared model, the remaining dimensions and the fixed selections;
    // processSelections reads getAllSet() from it right after.
    oDialog = new PlotDialog(this, riskProv.getRemainingDimensions(),
                             displayOption, model, selectedElements,
                             previousConfigExist);
  }
  /**************************************************************************************
   *<pre>
   *
   * createAFileName() - create a suitable name for a file to be created
   * THIS METHOD IS NOT CURRENTLY USED --
   * DaveUtils.createAFileName is called instead
   *
   *</pre>
   **************************************************************************************
  */
  private String createAFileName() {
    // The extension follows isPlot: ".jpg" for plots, ".csv" for tables.
    String fileExtension = null;
    if (isPlot) {
      fileExtension = ".jpg";
    }
    else {
      fileExtension = ".csv";
    }
    DataDimension loopOverDim = riskProv.getLoopOverDimension();
    // With a loop-over dimension named "Region" the name is the output folder followed by
    // "metrics_Region_${Region}" and the extension. Without one, the current time in milliseconds
    // keeps names distinct.
    if (loopOverDim != null) {
      return new StringBuffer(String.valueOf(DaveUtils.getOutputDirName(this, null))).append(
          "metrics_").append(loopOverDim.getName()).append("_${").append(
          loopOverDim.getName()).append("}").append(fileExtension).
          toString();
    }
    else {
      return new StringBuffer(String.valueOf(DaveUtils.getOutputDirName(this, null))).append(
          "metrics").append(System.currentTimeMillis()).append(fileExtension).
          toString();
    }
  }

  /**************************************************************************************
   *<pre>
   *
   * createTableDialog() - This creates the dialog box that asks the user for the
   *                      table options.
   *</pre>
   **************************************************************************************
  */
  private void createTableDialog(String displayOption) {
    TableDialogModel model = new TableDialogModel();
    String title = "";
    //use the DB table's title if available
    title = riskProv.getLabelString(65);

    //get the prefix.
    title = new StringBuffer(String.valueOf(OrderDialogModel.getOutputPrefix(this, displayOption))).
        append(" ").
        append(title).
        toString();
    model.setTitleText(title);
    model.setSubtitleText(depVar.getDescription());
    // The table model also records the dependent variable's selected value as its name.
    model.setDepVarName(riskProv.getDependentVariable().getSelectedValue());
    String rowInfo = x0.getName();
    String columnInfo = null;
    // Two remaining dimensions give a column label such as "Dose by Region", with "Region" as y0's
    // name. One gives the first selected dependent value alone.
    if (riskProv.getRemainingDimensions().size() == 2) {
      //the dependent variable is used in the column label
      columnInfo = new StringBuffer(String.valueOf(riskProv.getDependentVariable().getSelectedValue())).append(" by ").
          append(y0.getName()).toString();
    }
    else if (riskProv.getRemainingDimensions().size() == 1) {
      columnInfo = (String) riskProv.getDependentVariable().getSelectValues().values().iterator().next();
    }

    // Histogram and percentile tables replace both labels: the row label becomes the type's row
    // prefix, and the column label "Frequency" or "Values".
    if (displayOption.equals("Histogram Table [1,2 multi vars]")) {
      rowInfo = OrderDialogModel.getRowInfoPrefix(this, displayOption);
      columnInfo = "Frequency";
    }
    else if (displayOption.equals("Percentile Table [1,2 multi vars]")) {
      rowInfo = OrderDialogModel.getRowInfoPrefix(this, displayOption);
      columnInfo = "Values";
    }
    model.setRowLabel(rowInfo);
    model.setColumnLabel(columnInfo);

    // The table viewer is turned on by default only for a single output. One-for-each runs decide
    // this after the loop from the last cloned model.
    if (riskProv.getLoopOverDimension() == null) {
      model.setShowTableFile(true);
    }
    else {
      model.setShowTableFile(false);
    }

    String y0Name = "";
    if (y0 != null) {
      y0Name = y0.getName();
    }
    DataDimension loopOverDim = riskProv.getLoopOverDimension();

    String dirName = fileField.getText();
    if (dirName == null) {
      dirName = System.getProperty("java.io.tmpdir");
    }
    // Same naming as plots but with a ".csv" extension.
    model.setFileName(DaveUtils.createAFileName(this, displayOption,
                                                dirName, loopOverDim,
                                                x0.getName(), y0Name, ".csv"));

    oDialog = new TableDialog(this, displayOption, riskProv.
                              getRemainingDimensions(), model, selectedElements);
  }

  /**************************************************************************************
   *<pre>
   *
   * showMIMSTable()
   *
   *</pre>
   **************************************************************************************
  */
  private void showMIMSTable(ArrayList outputFiles,String delimiter) {
    String fileType = ".txt";
    // Entries are turned into strings with toString(), since the list can hold both File objects
    // (tables) and String names (plots).
    String[] fileArray = new String[outputFiles.size()];
    for (int i=0;i<outputFiles.size();i++) {
      fileArray[i] = outputFiles.get(i).toString();
    }
    System.out.println("loading " + outputFiles.size() + " files into MIMS");
    // All collected files open in one table viewer, which splits each file on the given delimiter.
    new TableApp(fileArray,"DAVE Output File",
                     delimiter,1);
  }
  //end showMIMSTable()

  /**************************************************************************************
   *<pre>
   *
   * showTextEditor()  - displays the outputFile in the test editor.
   *
   *</pre>
   **************************************************************************************
  */
  private void showTextEditor(File outputFile) {
    if (textEditor != null) {
      try {
        // Launches the editor as a separate process with the file's absolute path as its argument.
        // The call does not wait for the editor.
        Runtime.getRuntime().exec(new StringBuffer(textEditor).append(" ").
                                  append(outputFile.getAbsolutePath()).toString());
      }
      catch (java.io.IOException ioe) {
        DefaultUserInteractor.get().
            notifyOfException(this, "Error opening text editor", ioe,
                              2);
      }
    }
    else {
      // Without an editor, the user is only told where the file was written.
      DefaultUserInteractor.get()
          .notify(this,
                  "File was written.",
                  new StringBuffer("The data has been saved to ").
                  append(outputFile.getAbsolutePath()).
                  append(". Cannot open the text editor").toString(),
                  0)
          ;
    }
  }
  //end showTextEditor()

  /**************************************************************************************
   *<pre>
   *
   * createAPlotOrATable() - creates a single plot or a table based on the user's responses
   *                       to the OrderDialog
   *
   *</pre>
   **************************************************************************************
  */
  private void createAPlotOrATable(DaveDataSets dataSets,String displayOption) {

    // Cleared first, so the table viewer step at the end sees only this call's file.
    outputFiles.clear();
    if (dataSets == null) {
      //data set is empty.
      return;
    }

    // The histogram options dialog must come before writing, because writeTableFile and createPlot
    // read histogramModel. Cancelling it stops here and writes nothing.
    if (displayOption.equals("Histogram Table [1,2 multi vars]") ||
        displayOption.equals("Multi Histogram Plot [1,2 multi vars]")) {
      try {
        histogramModel = new HistogramModel(dataSets);
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notify(this,"Error",e.getMessage(),
                                           2);
      }
      HistogramGUI histogramGUI = new HistogramGUI(this, histogramModel, isPlot, riskProv.getRemainingDimensions().size());
      if (histogramGUI.getResult() == OptionDialog.CANCEL_RESULT) {
        return;
      }
    } else if (displayOption.equals("Percentile Table [1,2 multi vars]") ||
               displayOption.equals("Percentile Plot [1,2 multi vars]")) {
      // A fresh PercentileModel is made on each call, so percentile choices are not carried over
      // from an earlier output.
      percentileModel = new PercentileModel();
      PercentileGUI percentileGUI = new PercentileGUI(this,
        percentileModel,isPlot,riskProv.getRemainingDimensions().size());
      if (percentileGUI.getResult() == OptionDialog.CANCEL_RESULT) {
        return;
      }
    }
    if (!isPlot) {
      // The dialog's own model is used directly, and iteration 0 marks this as a single output.
      TableDialogModel tableDialogModel = (TableDialogModel) ( (TableDialog) oDialog).
          getModel();
      try {
        writeTableFile(dataSets, tableDialogModel, displayOption, 0);
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this, "Error writing the table", e,
            2);
      }
    }
    else {
      //is Plot

      PlotDialogModel plotDialogModel = (PlotDialogModel) ( (PlotDialog) oDialog).
          getModel();
      try {
        createPlot(dataSets,displayOption,plotDialogModel,0);
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this, "Error creating the plot", e,
            2);
      }
    }

    if (!isPlot) {
      // Reads the viewer flag from the TableDialog itself and the delimiter from its model.
      if (( (TableDialog) oDialog).isShowTableFile()) {
        String delim = String.valueOf( ( (TableDialogModel) oDialog.getModel()).
                                      getDelimiter());
        showMIMSTable(outputFiles,delim);
      }
    }

  }
  //end createAPlotOrATable()

  /**************************************************************************************
   *<pre>
   *
   * createAPlotOrATable(DaveDataSets,String,OrderDialogModel,int) -
   *           This creates histogram,  percentile dialog boxes.
   *  and individual plots and tables based on dialog box flags
   *
   *</pre>
   **************************************************************************************
  */
  private void createAPlotOrATable(DaveDataSets dataSets,String displayOption,
                                   OrderDialogModel model,int currentIter) {
    if (dataSets == null) {
      //data set is empty.
      return;
    }

    if (displayOption.equals("Histogram Table [1,2 multi vars]") ||
        displayOption.equals("Multi Histogram Plot [1,2 multi vars]")) {
      // Bins are chosen once, on iteration 0, and the same histogramModel serves every later
      // iteration. The percentile dialog below, by contrast, appears on every iteration.
      if (currentIter == 0) {
        //displayOption dialog only appears on first iteration
        try {
          histogramModel = new HistogramModel(dataSets);
        }
        catch (Exception e) {
          DefaultUserInteractor.get().notify(this, "Error", e.getMessage(),
                                             2);
        }
        HistogramGUI histogramGUI = new HistogramGUI(this, histogramModel,
            isPlot, riskProv.getRemainingDimensions().size());
        if (histogramGUI.getResult() == OptionDialog.CANCEL_RESULT) {
          return;
        }
      }
    }
    else if (displayOption.equals("Percentile Table [1,2 multi vars]") ||
             displayOption.equals("Percentile Plot [1,2 multi vars]")) {
      percentileModel = new PercentileModel();
      PercentileGUI percentileGUI = new PercentileGUI(this, percentileModel,
          isPlot, riskProv.getRemainingDimensions().size());
      if (percentileGUI.getResult() == OptionDialog.CANCEL_RESULT) {
        return;
      }
    }

    // The file name is cleaned after the loop value has gone into the model's parse map, before
    // anything is written.
    model.setFileName(DaveUtils.cleanFileName(model.getFileName()));

    if (!isPlot) {
      TableDialogModel tableDialogModel = (TableDialogModel) model;
      try {
        writeTableFile(dataSets, tableDialogModel, displayOption, currentIter);
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this,
            "Error writing the table", e, 2);
      }
    }
    else { //is Plot

      PlotDialogModel plotDialogModel = (PlotDialogModel) model;
      try {
        createPlot(dataSets, displayOption, plotDialogModel, currentIter);
      }
      catch (Exception e) {
        // Plot errors in this path are reported through notify with the exception message, while
        // table errors go through notifyOfException.
        DefaultUserInteractor.get().
            notify(this, "Error creating the plot", new StringBuffer(
                "Exception thrown while creating the plot: ").append(e.
                getMessage()).toString(),
                   2);
      }
    }
  }
  //end createAPlotOrATable(dataSets,displayOption,model,int)

  /**************************************************************************************
   *<pre>
   *
   * update() - updates the GUI based on a GUI Observable changing state
   *
   *</pre>
   **************************************************************************************
  */
  public void update(GUIObservable source, int updateCode, Object arg) {

    switch (updateCode) {

      case DataDimension.OPTION_CHANGED:
        // Every option change recounts the free dimensions and rebuilds the message label.
        // validate() lays out the new label.
        freeDims = calculateNumberOfFreeDimensions();
        // Guarded because the observer is registered before initialize() creates messagePanel.
        if (messagePanel != null) {
          messagePanel.removeAll();
          messagePanel.add(new JLabel(new StringBuffer(
              "<html><b><font size =+1>*</font> Number of remaining multi-value independent variables = ").
                                      append(freeDims).append("</b></html>").toString()));
          messagePanel.validate();
        }
        break;

      case DataDimension.VALUE_SELECTED:
        // Only a selection on the DependentVariable enables the independent panels. Nothing here
        // disables them again.
        if (source instanceof DependentVariable) {
          for (int i = 0; i < indepDataDimensionGUIS.size(); i++) {
            ( (DataDimensionGUI) indepDataDimensionGUIS.get(i)).
                setEnabled(true);
          }
        }
      // Reached by falling through from VALUE_SELECTED; it has no effect beyond ending the switch.
      default:
        break;
    }
  }

  /**************************************************************************************
   *<pre>
   *
   * writeTableFile() - This writes the table to the file that the user specified
   * through the dialog box.
   *</pre>
   **************************************************************************************
  */
  private void writeTableFile(DaveDataSets dataSets,
                              TableDialogModel model,
                              String displayOption, int currentIter) throws Exception {

    TableCreator creator = null;
    Vector remainDims = riskProv.getRemainingDimensions();

    char delimiter = model.getDelimiter();
    int numSigDigits = model.getNumSigDigits();
    File outputFile = new File(model.getFileName());
    riskProv.getUnits();
    riskProv.getValueColumn();

    System.out.println(new StringBuffer("iter = ").append(currentIter).
                       toString());

    // In a loop-over run, each table advances the status bar to currentIter + 1 and logs its file
    // name. Thread.yield() gives other threads a chance to run.
    boolean loopOver = riskProv.isLoopOverDimension();


    if (loopOver) {
      if (statusBar != null) {
        statusBar.nextIterations(currentIter + 1);
      }
      System.out.println(new StringBuffer("Table File = ").append(outputFile)
                         .toString());
      Thread.yield();
    }

    int dimensionSize = remainDims.size();


    // Fixed-width output gets its column spacing from the TableDialog; otherwise the plain
    // delimiter constructor is used.
    if ( ((TableDialog) oDialog).isFixedWidth()) {
      int fixedWidthSpacing = ( (TableDialog) oDialog).getFixedWidthSpacing();

      creator = new TableCreator(outputFile, delimiter, numSigDigits,
                                 fixedWidthSpacing, model, dimensionSize);
    }
    else {
      creator = new TableCreator(outputFile, delimiter,
                                 numSigDigits, model, dimensionSize);

    }

    String selectedValue = (String) riskProv.getDependentVariable().
        getSelectValues().values().iterator().
        next();

    // Each series is first reduced to bin counts using the bins and type from the histogram
    // dialog, then optionally transposed.
    if (displayOption.equals("Histogram Table [1,2 multi vars]")) {
      double[] bins = histogramModel.getBinBreakPoints();
      byte type = histogramModel.getHistogramType();
      dataSets = createHistogramDataSets(dataSets, bins, type);
      boolean transpose = histogramModel.isTransposeBinLabel();
      if (transpose) {
        dataSets = (DaveDataSets) dataSets.transposeData(dataSets);

        // With two dimensions, the column label names the dimension not ordered on X. For example,
        // with Age as "X0" and Region as "Y0" it reads "Dose by Region". The row label becomes the
        // type's prefix.
        if (dimensionSize == 2) {
          String columnLabel = "";
          if ( ( (IndependentVariable) remainDims.get(0)).getOrder().startsWith(
              "X")) {
            columnLabel = new StringBuffer(
                String.valueOf(riskProv.getDependentVariable().getSelectedValue())).append(
                " by ").
                append(( (IndependentVariable) remainDims.get(1)).getName()).
                toString();
          }
          else {
            columnLabel = new StringBuffer(
                String.valueOf(riskProv.getDependentVariable().getSelectedValue())).append(
                " by ").
                append(( (IndependentVariable) remainDims.get(0)).getName()).
                toString();
          }
          model.setColumnLabel(columnLabel);
          model.setRowLabel(OrderDialogModel.getRowInfoPrefix(this,
              displayOption));
        }
      }
      model.setTitleText( (model.getTitleText()));
      // The transpose flag is passed on, so the writer lays out the already transposed data to
      // match.
      creator.printToFile(dataSets, transpose);
    }
    else if (displayOption.equals("Percentile Table [1,2 multi vars]")) {
      double[] percentiles = percentileModel.getPercentiles();
      // Uses the table variant of Percentile.generate, unlike the percentile plot.
      dataSets = createPercentileDataSet(dataSets, percentiles, true);
      boolean transpose = percentileModel.isTransposeBinLabel();

      if (transpose) {
        dataSets = (DaveDataSets) dataSets.transposeData(dataSets);

        if (dimensionSize == 2) {
          String columnLabel = "";
          if ( ( (IndependentVariable) remainDims.get(0)).getOrder().startsWith(
              "X")) {
            columnLabel = new StringBuffer(
                String.valueOf(riskProv.getDependentVariable().getSelectedValue())).append(
                " by ").
                append(( (IndependentVariable) remainDims.get(1)).getName()).
                toString();
          }
          else {
            columnLabel = new StringBuffer(
                String.valueOf(riskProv.getDependentVariable().getSelectedValue())).append(
                " by ").
                append(( (IndependentVariable) remainDims.get(0)).getName()).
                toString();
          }
          model.setColumnLabel(columnLabel);
          model.setRowLabel(OrderDialogModel.getRowInfoPrefix(this,
              displayOption));
        }
      }

      model.setTitleText( (model.getTitleText()));
      creator.printToFile(dataSets,false);
    }
    else {
      creator.printToFile(dataSets);
    }
    // The File is recorded for the table viewer and for the status dialog.
    outputFiles.add(outputFile);
    outputMessages.add(outputFile);
  }
  //end writeTableFile()

  //for aggregating data in histogram
  /**************************************************************************************
   *<pre>
   *
   * createHistogramDataSets()
   *<p>
   *
   *</pre>
   **************************************************************************************
  */
  private DaveDataSets createHistogramDataSets(DaveDataSets dataSets,
                                              double[] bins,
                                              byte type) {

    // Builds a new set with one binned series per input series, each stored under its source
    // series name.
    Vector data = dataSets.getDataSets(null, null);
    DaveDataSets newDataSets = new DaveDataSets(data.size());

    LabeledDataSetIfc labelDataSeries = null;
    DecimalFormat format = histogramModel.getFormat();

    for (int i = 0; i < data.size(); i++) {
      ResultSetDataSeries dataSeries = (ResultSetDataSeries) data.get(i);
      try {

        // Bins one series with the given break points, number format and histogram type.
        labelDataSeries = Histogram.generate(dataSeries, bins, format, type);

        // The source series is opened only around getName() and closed again.
        dataSeries.open();
        newDataSets.add(labelDataSeries, dataSeries.getName());
        dataSeries.close();
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this, "Error", e,
            2);
      }
    } //for

    return newDataSets;

  } //End createHistogramDataSets()

  //for aggregating data in percentile
  /**************************************************************************************
   *<pre>
   *
   * createPercentileDataSet()
   *<p>
   *
   *</pre>
   **************************************************************************************
  */

  private DaveDataSets createPercentileDataSet(DaveDataSets dataSets,
                                              double[] percentiles) {

    Vector data = dataSets.getDataSets(null, null);
    DaveDataSets newDataSets = new DaveDataSets(data.size());

    LabeledDataSetIfc labelDataSeries = null;

    for (int i = 0; i < data.size(); i++) {
      ResultSetDataSeries dataSeries = (ResultSetDataSeries) data.get(i);
      try {

        // Plot variant: computes the requested percentiles of one series. As with histograms, a
        // failing series is reported and skipped.
        labelDataSeries = Percentile.generate(dataSeries, percentiles);

        dataSeries.open();
        newDataSets.add(labelDataSeries, dataSeries.getName());
        dataSeries.close();
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this, "Error", e,
            2);
      }
    } //for

    return newDataSets;

  }

  /* Overloaded Percentile for use in
    Table (as opposed to simply the plot)*/
  private DaveDataSets createPercentileDataSet(DaveDataSets dataSets,
                                              double[] percentiles,
                                              boolean table) {

    Vector data = dataSets.getDataSets(null, null);
    DaveDataSets newDataSets = new DaveDataSets(data.size());

    LabeledDataSetIfc labelDataSeries = null;

    for (int i = 0; i < data.size(); i++) {
      ResultSetDataSeries dataSeries = (ResultSetDataSeries) data.get(i);
      try {

        // Table variant: passes the extra flag to Percentile.generate, as used by writeTableFile.
        labelDataSeries = Percentile.generate(dataSeries, percentiles, table);

        dataSeries.open();
        newDataSets.add(labelDataSeries, dataSeries.getName());
        dataSeries.close();
      }
      catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException(this, "Error", e,
            2);
      }
    } //for

    return newDataSets;

  }

  /* for eliminating first and last elements from a LabeledDataSet */
  private LabeledDataSetIfc chopOffFirstAndLast(LabeledDataSetIfc
      labelDataSeries) {

    // Copies elements 1 through n-2 with their labels. For example, five elements keep indices 1,
    // 2 and 3, and two or fewer give an empty series that still carries the name.
    LabeledDoubleSeries lds = new LabeledDoubleSeries();

    try {
      labelDataSeries.open();
      //add data from second to second to last element
      for (int i = 1; i < labelDataSeries.getNumElements() - 1; i++) {
        lds.addData(labelDataSeries.getElement(i), labelDataSeries.getLabel(i));
      }
      lds.setName(labelDataSeries.getName());
      labelDataSeries.close();
      return lds;
    }
    catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException(this, "Error", e,
          2);
    }

    // After an exception the copy is returned holding whatever was added before the failure.
    return lds;
  }

  /**************************************************************************************
   *<pre>
   * createPlot(dataSets,displayOption,model,currentIteration) - creates a plot from
   * the data sets
   *
   *</pre>
   **************************************************************************************
  */

  private void createPlot(DaveDataSets dataSets
                          , String displayOption
                          , PlotDialogModel model, int currentIteration) throws Exception {

    riskProv.getUnits();

    // Name of the analysis-engine plot for this type; it is used to check templates and to open
    // the tree dialog.
    String plotName = DaveConstants.getAEPlotName(displayOption);

    //for multi histogram plot, bin the data
    if (displayOption.equals("Multi Histogram Plot [1,2 multi vars]")) {
      // Multi histogram plots are binned with the same histogram settings as tables before
      // plotting.
      double[] bins = histogramModel.getBinBreakPoints();
      byte type = histogramModel.getHistogramType();
      dataSets = createHistogramDataSets(dataSets, bins, type);
    }
    else if (displayOption.equals("Percentile Plot [1,2 multi vars]")) {
      double[] percentiles = percentileModel.getPercentiles();
      dataSets = createPercentileDataSet(dataSets,percentiles);
     }

    // The model's map is passed to every TreeDialog call. After plotting, its "PAGE_TYPE" entry is
    // read back as the output file name.
    HashMap hashMap = model.getHashMap();
    File templateFile = null;
    String fileName = null;
    boolean loopOver = riskProv.isLoopOverDimension();
    if (loopOver) {
      if (statusBar != null) {
        statusBar.nextIterations(currentIteration + 1);
      }
      Thread.yield();
    }
    // Templates are read only on iteration 0, and the resulting branch serves every later
    // iteration.
    if (((PlotDialog)oDialog).isTemplateConfig() && (currentIteration == 0)) {
      try {
        fileName = ((PlotDialog)oDialog).getTemplateFileName();
        System.out.println(new StringBuffer("Plot file = ").append(fileName).
                toString());

        templateFile = new File(fileName);
        prevBranch = TreeDialog.readTreeFile(templateFile);
        
        //check that the template matches the chosen plot type
        TreeSummary ts = new TreeSummary(prevBranch);
        // A template with no entry for this plot type is discarded with a warning, which leads to
        // the new-configuration dialog below.
        if (ts.getCountForPlot(plotName)==0) {
          DefaultUserInteractor.get().notify(
              this,"Incorrect Template"
              , new StringBuffer("The template does not have ").append(plotName).append(" template.")
                  .append("\nAnalysis engine will use a new configuration").toString()
              , 3);
          prevBranch = null;
        }
      }
      catch (IOException ioe) {
        DefaultUserInteractor.get().notify(
            this, "Incorrect File Name"
            , new StringBuffer("The path to the file \"").append(fileName).append("\"is incorrect. ")
                .append("Analysis engine will use a new configuration").toString()
            , 3);
        prevBranch = null;
      }
    }

    // On iteration 0, the new-configuration tree dialog opens when no branch is stored, or when
    // neither the previous-configuration nor the template option is set. In a loop-over run the
    // returned branch is also rendered at once without the GUI.
    if ( ( (prevBranch == null) ||
        ( ( (PlotDialog)oDialog).isPreviousConfig() == false &&
         ( (PlotDialog)oDialog).isTemplateConfig() == false ) ) &&
        currentIteration == 0
       ) {
      if ( ( (PlotDialog)oDialog).isPreviousConfig()) {
        DefaultUserInteractor.get().notify(this,"No Previous Configuration",
             "There is no previous configuration. Analysis engine will use a new configuration",
             3);
      }
      prevBranch = TreeDialog.showTreeDialog(this, DaveConstants.getAEPlotName(displayOption)
                           , dataSets
                           ,null, hashMap);
      if (prevBranch != null && loopOver) {
        TreeDialog.createPlotWithoutGUI(prevBranch,dataSets,null,hashMap);
      }
    }
    else {
      // For later iterations, and for iteration 0 with a stored branch, the branch is rendered
      // without the GUI. The editor opens first only on iteration 0 with isShowAEGUI(). When no
      // branch exists after iteration 0, no plot is drawn.
      if (prevBranch != null) {
        if (((PlotDialog)oDialog).isShowAEGUI() && currentIteration == 0) {
          prevBranch = TreeDialog.showTreeDialog(this, prevBranch,dataSets
                       ,null, hashMap);
          TreeDialog.createPlotWithoutGUI(prevBranch,dataSets,null,hashMap);
        }
        else {
          prevBranch = TreeDialog.createPlotWithoutGUI(prevBranch,dataSets
                       ,null,hashMap);
        }
      }
    }

    // Read after plotting, because the rendering fills this entry; a missing entry adds nothing to
    // the file lists.
    String plotFileName = (String) hashMap.get("PAGE_TYPE");
    if (plotFileName != null) {
      outputFiles.add(plotFileName);
      outputMessages.add(plotFileName);
    }
  }
  //end createPlot(dataSets,displayOption,model,currentIteration)

  /**************************************************************************************
   *
   * createDataSets() - creates the DataSets based on the ResultSet generated from an SQL
   *                    query and on user's responses in order dialog boxes
   *
   **************************************************************************************
  */

  private DaveDataSets createDataSets(ResultSet rs,String plotType)
      throws Exception {

    Vector remainDims = riskProv.getRemainingDimensions();
    String valueColumn = riskProv.getValueColumn();

    DaveDataSets dataSets = null;
    PlotDataFormatter plotFormatter = null;

    // Builds the formatter over the remaining dimensions and the query result. populateHash() must
    // run before createDataSets(), and both steps log their elapsed time.
    plotFormatter = new PlotDataFormatter(remainDims, rs);
    long startTime = System.currentTimeMillis();
    plotFormatter.populateHash();
    startTime = DaveUtils.printElapsedTime("Time for populateHash = ",
                                           startTime, System.currentTimeMillis());

    String aePlotType = DaveConstants.getAEPlotName(plotType);
    // Table types have no analysis-engine plot name, so "TableOutput" is passed instead.
    if (aePlotType == null) {
      aePlotType = "TableOutput";
    }

    dataSets = plotFormatter.createDataSets(valueColumn,aePlotType);
    DaveUtils.printElapsedTime("Time for createDataSets = ",
                               startTime, System.currentTimeMillis());
    return dataSets;
  }
  //end createDataSets(ResultSet)


  /**************************************************************************************
   *<pre>
   *
   * showSingleValueDialog()
   *<p>
   *</pre>
   **************************************************************************************
  */
  private void showSingleValueDialog(double value, String label) {
    // Modal, so show() blocks until the user closes the dialog. The size is set twice; the last
    // call, 400 by 150, applies, and the dialog is then centred.
    JDialog valueDialog = new JDialog(this, true);
    valueDialog.setSize(200, 100);
    valueDialog.setLocation(300, 300);
    valueDialog.setTitle("Single Value Result");
    valueDialog.getContentPane().setLayout(new BoxLayout(valueDialog.
        getContentPane(), BoxLayout.Y_AXIS));

    String labelString = label;
    // The label's "Values" becomes "Value", since a single number is shown.
    labelString = DaveUtils.findReplace(labelString, "Values", "Value");
    valueDialog.getContentPane().add(new JLabel(
        new StringBuffer("<html><b>").append(labelString)
        .append("</b></html>").toString()));
    // The number is shown as Java prints a double; for example, 0.00001 appears as "1.0E-5".
    JTextField valueField = new JTextField(new StringBuffer().append(value).
                                           toString());
    valueField.setEditable(false);
    valueField.setBackground(Color.white);
    valueDialog.getContentPane().add(valueField);
    valueDialog.setSize(new Dimension(400, 150));
    valueDialog.setLocation(ScreenUtils.getPointToCenter(valueDialog));
    valueDialog.show();
  }
  //end showSingleValueDialog()

  /**************************************************************************************
   *<pre>
   *
   * createDBInfoTextArea()
   *<p>
   *</pre>
   **************************************************************************************
  */


  private void createDBInfoTextArea() {
    dbInfoTextArea = new JTextArea();
    DependentVariable dim0=null;
    try {
      // Assumes the first entry of riskDims is the DependentVariable. A cast failure is only
      // logged to the console.
      dim0 = (DependentVariable) riskDims.get(0);
    }catch(ClassCastException e){
      System.out.println("In DaveMainGUI in riskDims variable first dimension" +
                "is assumed to be dependent variable: " + e);
    }

    String info = dim0.getDescription();
    // A null or all-blank description is replaced by a fixed notice.
    if (info == null || info.trim().length() == 0) {
      info = "Description of the database is not available";
    }

    dbInfoTextArea.setText(info);
    dbInfoTextArea.setEditable(false);
    dbInfoTextArea.setFont(new Font("Arial", Font.BOLD, 12));
    dbInfoTextArea.setLineWrap(true);
    dbInfoTextArea.setWrapStyleWord(true);
  }
  //end createDBInfoTextArea()

  /**************************************************************************************
   *
   * calculateNumberOfFreeDimensions() - calculates the number of independent variables
   *    set to all values, counting any ignored variables together as one more.
   **************************************************************************************
  */
  private int calculateNumberOfFreeDimensions() {
    // Returns -1 when there are no dimensions at all.
    if (riskDims == null) {
      return -1;
    }
    int numFreeDims = 0;
    int numOfIgnores = 0;
    Iterator iter = riskDims.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof IndependentVariable) {
        String option = ( (IndependentVariable) obj).getSelectOption();
        if (option.equals("All")) {
          numFreeDims++;
        }
        else if (option.equals("Ignore")) {
          numOfIgnores++;
        }
      }
    }
    // Any number of ignored variables adds just one. For example, options All, All, Ignore, Ignore
    // and One give 2 + 1 = 3.
    if (numOfIgnores > 0) {
      numFreeDims++;
    }
    return numFreeDims;
  }

}
