/*
 * Shows a startup window that lists databases by type, lets the user pick one and, for metrics
 * types, a metric, then opens an analysis window or runs an export. The constructor builds the
 * database table first; if that fails it notifies and returns before any widgets exist, so the
 * frame is never shown. initialize reads the DB_NAME and DB_TYPE system properties, preselects the
 * matching type and row, then wires listeners: row selection rebuilds the metric combo through
 * enableMetricsSelection and fillSubTypes, and the metric combo enables or greys the Analyze
 * button. Analyze checks the selection and the required tables, builds the dimension list with
 * setUpDimensions and hands it to DaveMainGUI.
 */
package gov.zenleza.trim.dave;

import gov.zenleza.mims.analysisengine.gui.DefaultUserInteractor;
import gov.zenleza.mims.analysisengine.gui.GUIUserInteractor;
import gov.zenleza.mims.analysisengine.gui.UserInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntryFrame extends JFrame {

  /**
   * Backing model of the metric combo; fillSubTypes clears the combo and appends sorted display
   * names here.
   */
  private DefaultComboBoxModel subTypeModel = null;

  /**
   * Used by analyzeDatabase and setUpDimensions; the other methods go through
   * DefaultUserInteractor.get(), which the constructor sets to a separate GUIUserInteractor
   * instance.
   */
  private UserInteractor userInteractor = new GUIUserInteractor();

  private JPanel mainPanel;

  private ListDatabaseTable dbNamesTable;

  /**
   * Greyed by the metric listener for some metrics and re-enabled by row selection, type change or
   * another metric; it is also the root pane's default button, so Enter starts an analysis.
   */
  JButton analyzeButton;

  /**
   * Captured right after the button is built, so the original colour can be restored after the
   * metric listener paints it gray.
   */
  private Color analyzeButtonForground;

  private JComboBox typeBox;

  /**
   * Starts as the DB_NAME property or the first database of the type; analyzeDatabase and
   * exportDatabase later overwrite it with the table's current selection.
   */
  private String dbName = null;

  /**
   * Starts from DB_TYPE or the looked-up type; the type combo listener and analyzeDatabase
   * overwrite it.
   */
  private String dbType = null;

  /**
   * Null until the first Analyze click; analyzeDatabase sets it to the combo item, or to "" when
   * the combo is disabled, and setUpDimensions returns null for metrics types while it is still
   * null.
   */
  private String subType = null;

  private JComboBox subTypeBox;

  /**
   * Filled by fillSubTypes with the combo entries, then replaced by exportDatabase before the
   * export dialog opens.
   */
  private String[] exportOptions = null;

  /**
   * Assigned before the database table is built, so getEntryFrame returns this frame even when
   * construction stops early.
   */
  protected static EntryFrame mainWindow;

  private boolean checkRiskMetrics = true;

  public EntryFrame() {
    // Stored first so that code run during construction can reach the frame through getEntryFrame.
    mainWindow = this;
    DefaultUserInteractor.set(new GUIUserInteractor());
    
    try {
      // The table is needed by verifyArguments and initialize, so a failure here ends construction
      // before any of them run.
      dbNamesTable = new ListDatabaseTable("All TRIM Databases");
    } catch (Exception e) {
      DefaultUserInteractor.get().notify(this, "Error connecting to database",
          "Please check if the MySQL service is running",
          2);
      return;
    }
    initialize();
    String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(lookAndFeel);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // pack sizes the frame to the panels built in initialize; a null relative component centres it
    // on screen.
    this.pack();
    this.setLocationRelativeTo(null);
    this.setVisible(true);

  }

  private void initialize() {
    // Must run before the combos are built: it sets dbName and dbType, which the loop and
    // setRowSelection below use for preselection.
    verifyArguments();

    analyzeButton = new JButton("Analyze");
    // Saved before any listener can gray the button.
    analyzeButtonForground = analyzeButton.getForeground();

    JButton exportButton = new JButton("Export");
    this.setTitle("DAVE Database Selector");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    mainPanel = new JPanel();

    JPanel typePanel = new JPanel();

    JPanel fieldPanel = new JPanel();
    fieldPanel.add(new JLabel("Available Metrics"));
    subTypeModel = new DefaultComboBoxModel();
    subTypeBox = new JComboBox(subTypeModel);
    fieldPanel.add(subTypeBox);
    typePanel.add(new JLabel("Database Type:"));
    typeBox = new JComboBox(DaveConstants.AVAIL_DBS_TYPES);
    // Case-insensitive match of the requested type against the offered types; the last match wins
    // and, with none, the combo keeps its first entry. Example: no DB_TYPE gives "All TRIM
    // Databases", which is selected if it is in the list.
    int typeIndex = -1;
    for (int i = 0; i < DaveConstants.AVAIL_DBS_TYPES.length; i++) {
      if (dbType != null
          && dbType.equalsIgnoreCase(DaveConstants.AVAIL_DBS_TYPES[i])) {
        typeIndex = i;
      }
    }
    if (typeIndex >= 0) {
      typeBox.setSelectedIndex(typeIndex);
    }

    // Loads the databases of the chosen type, then selects the row named by dbName.
    dbNamesTable.updateTable((String) (typeBox.getSelectedItem()));
    dbNamesTable.setRowSelection(dbName);
    
    // Null when no row is selected, e.g. when no database of this type exists, so the metric combo
    // is left empty and the user is warned.
    String selDbType = dbNamesTable.getSelectedDatabaseType();
    // enable the metrics selection depending on the selected database type
    if (selDbType != null) {
    	enableMetricsSelection(selDbType);
    }
    else {
        DefaultUserInteractor.get().notify(this, "No valid TRIM Database found",
                "Please check if any valid TRIM databases are " +
                "available in the MySQL data directory",
                2);	
    }
    
    dbNamesTable.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events during a drag so the metric list is rebuilt once per final
        // selection.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          // A new row may offer metrics that allow analysis, so a button greyed by an earlier
          // metric is restored.
          if (!analyzeButton.isEnabled()) {
            analyzeButton.setOpaque(true);
            analyzeButton.setEnabled(true);
            analyzeButton.setForeground(analyzeButtonForground);
          }
          String selDbType = dbNamesTable.getSelectedDatabaseType();
      	  enableMetricsSelection(selDbType);
    }
      }
    });

    dbNamesTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double-click acts as Analyze only while the button is enabled, so greyed metrics block
        // it here too.
        if (e.getClickCount() == 2 && analyzeButton.isEnabled()) {
          analyzeButton.doClick();
        }
      }
    });

    // Row 0 is selected here, after the selection listener has been added, unlike the by-name
    // selection above, which ran before it.
    dbNamesTable.setRowSelection(0);

    typeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // A new type starts with a fresh table, so the button is restored and the first row of the
        // new list is selected.
        if (!analyzeButton.isEnabled()) {
          analyzeButton.setOpaque(true);
          analyzeButton.setEnabled(true);
          analyzeButton.setForeground(analyzeButtonForground);
        }
        dbType = (String) typeBox.getSelectedItem();
        dbNamesTable.updateTable(dbType);
        dbNamesTable.setRowSelection(0);
      }
    });

    subTypeBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        // getSelectedItem is null while the combo is emptied by removeAllItems; the null check
        // leaves the button as it is in that case.
        String subtype = null;
        if (subTypeBox.getSelectedItem() != null)
          subtype = subTypeBox.getSelectedItem().toString();
        if (subtype != null) {
          // Case-insensitive match on the display names of the metrics for which Analyze is
          // switched off; only Export stays available for them.
          if (subtype.equalsIgnoreCase("Pop.-weighted Risk Freq. Distn.")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Risk Distn. for < LT_RP")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Hazard Distn. for < LT_RP")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Hazard Distn. for Greatest 7-year HQ for < LT_RP")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Hazard Distn.")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Hazard Distn. for LT_RP")
              || subtype
                  .equalsIgnoreCase("Pop.-weighted Hazard Distn. for Greatest 7-year HQ for LT_RP")) {
            // Opacity and gray text are set along with the enabled state so the button looks
            // inactive on every look and feel.
            analyzeButton.setOpaque(false);
            analyzeButton.setForeground(Color.gray);
            analyzeButton.setEnabled(false);
          }
          else {
        	  // Any other metric undoes the graying done above.
        	  analyzeButton.setOpaque(true);
        	  analyzeButton.setForeground(analyzeButtonForground);
              analyzeButton.setEnabled(true);
          }
        }
      }
    });

    typePanel.add(typeBox);

    JPanel okcancelPanel = new JPanel();

    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        exportDatabase();
      }
    });
    // Enter in any focused component triggers Analyze.
    this.getRootPane().setDefaultButton(analyzeButton);
    analyzeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        analyzeDatabase();
      }
    });
    okcancelPanel.add(analyzeButton);
    okcancelPanel.add(exportButton);
    JButton cancelButton = new JButton("Exit");

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Closes the connection of every database in the full list, not only those of the selected
        // type.
        Vector v = dbNamesTable.getDatabaseNames("All TRIM Databases");

        while (!v.isEmpty()) {
          try {
            // Each name is removed before its connection is closed, so a failing close is printed
            // and the loop still advances.
            String name = (String) v.remove(0);
            DBManager.closeConnection(name);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        dispose();
        System.exit(0);
      }
    });

    JButton helpButton = new JButton("Help");
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Passes this frame both as the dialog owner and as the extra frame argument that
        // EditorPaneGUI.showUserGuide takes.
        EditorPaneGUI.showUserGuide(EntryFrame.this, "", EntryFrame.this);
      }
    });
    okcancelPanel.add(helpButton);
    JButton aboutButton = new JButton("About DAVE...");
    aboutButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAboutDialog();
      }
    });
    okcancelPanel.add(aboutButton);
    okcancelPanel.add(cancelButton);
    // Empty border of 5 pixels on top, 70 on each side and 10 at the bottom around the button row.
    okcancelPanel.setBorder(BorderFactory.createEmptyBorder(5, 70, 10, 70));
    // Type combo on top, database table in the centre, metric combo below, and the button row
    // under the whole panel.
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(typePanel, BorderLayout.NORTH);
    mainPanel.add(dbNamesTable, BorderLayout.CENTER);
    mainPanel.add(fieldPanel, BorderLayout.SOUTH);
    contentPane.add(mainPanel, BorderLayout.CENTER);
    contentPane.add(okcancelPanel, BorderLayout.SOUTH);
    this.addWindowListener(new WindowAdapter() {
      // Closing the window exits at once, without the connection closing done by the Exit button.
      public void windowClosing(WindowEvent e) {
    	  System.exit(0);
      }
    });
  }
  
  /**
   * The three metrics type names enable the combo and fill it from the selected database; any
   * other type clears and disables it, which makes analyzeDatabase use "" as the metric.
   */
  private void enableMetricsSelection(String selDbType) {
	  if (selDbType.equals("Human Health Risk Metrics (HAPEM5)") || 
			  selDbType.equals("Human Health Risk Metrics (APEX)") || 
			  selDbType.equals("Human Health Risk Metrics")) {
		  String selDbName = dbNamesTable.getSelectedDatabaseName();
		  subTypeBox.setEnabled(true);
		  fillSubTypes(selDbName);
	  } else {
		  subTypeBox.removeAllItems();
		  subTypeBox.setEnabled(false);
	  }
  }

  /**
   * Order matters: metric, selection, connection, table checks, metric table, then type dispatch;
   * each failing check after the connection step shows one notice and returns.
   */
  private void analyzeDatabase() {
    // A disabled combo means the type has no metrics, so "" marks that no metric applies.
    if (subTypeBox.isEnabled()) {
      subType = (String) subTypeBox.getSelectedItem();
    }
    else {
      subType = "";
    }
    dbName = dbNamesTable.getSelectedDatabaseName();
    dbType = dbNamesTable.getSelectedDatabaseType();
    if (dbName == null) {
      userInteractor.notify(this, "No Database Selected",
          "Please select a database to analyze", 1);
      return;
    }
    try {
      java.sql.Connection sConnection = DBManager.openConnection(dbName);
      if (sConnection == null) {
        // A null connection is turned into an exception so null and thrown failures reach the same
        // notice.
        throw new Exception("Could not establish connection");
      }
    } catch (Exception e) {
      userInteractor.notify(this, "Cannot open database", "The database named "
          + dbName + " cannot be opened", 2);
    }

    try {
      // Any exception from the table checks below is reported as an incomplete database and ends
      // the analysis.
      String[] tableNames = DaveConstants.getTables(dbType);
      DBManager.doTablesContainData(tableNames, dbName);
      
      // if metrics type is selected then check whether the metric table exists or not. If not then give error and 
      // stop processing
      System.out.println("sub type="+subType);
      if (!subType.equals("")) {
		  // The APEX mapping from display name to table name is used for every metrics type here,
		  // HAPEM5 included.
		  String metricsTable = APEXMetricsDataType.getShortMetricFor(subType);
	  	  System.out.println("metricsTable="+metricsTable);
		  if (!DBManager.isTableExist(dbName, metricsTable)) {
		      DefaultUserInteractor.get().notify(this, "Error",
		              "In database=" + dbName + " for metrics=" + subType +
                      " the table=" + metricsTable + " does not exist", 2);
		      return;
		  }  
      }
    } catch (Exception e) {
      DefaultUserInteractor.get().notifyOfException(this,
          "Incomplete Database", e, 2);
      return;
    }

    try {
    	// Only the plain metrics type is refused; every other type is passed to setUpDimensions
    	// and DaveMainGUI.
    	if (dbType.equals("Human Health Risk Metrics")) {
        DefaultUserInteractor.get().notify(
            this,
            "Unsupported Database Type",
            "Analysis of databases of type " + dbType + " is not currently supported",
            2);
      } else {
          DaveMainGUI daveMainGUI = new DaveMainGUI(this, setUpDimensions(dbName,dbType), dbName, dbType, subType);
      }
    } catch (Exception e) {
      userInteractor.notifyOfException(this, "Error initializing GUI", e,
          2);
    }
  }

  /**
   * Refreshes three reference tables in the selected database. Each gets a fresh dave_ copy of its
   * source table, or an empty table with the listed columns when the source is missing. Each is
   * then checked for a key-0 "All" row, inserted when absent.
   */
  private void copySomeRiskMetricsDatabase() {
	  String selDbName = dbNamesTable.getSelectedDatabaseName();
	  // Parallel arrays: index i pairs the dave table, its source table, its key column, its
	  // columns and types, and its "All" row. Example: i = 0 copies chemicals into dave_chemicals,
	  // checks chemical_num = 0 and, if that row is missing, inserts chemical0Row.
	  String[] refDAVETables = {"dave_chemicals", "dave_organs", "dave_counties"};
	  String[] refRTITables = {"chemicals", "organs", "counties"};
	  String[] refColumns = {"chemical_num", "organ_num", "county_id"};
	  String[] chemicalColumns = {"chemical_num", "CAS", "ChemName", "isCancer", "isNonCancer", "Woe_id", "TargetOrgan_ID"};
      String[] chemicalColumnsTypes = {"smallint", "varchar(20)", "varchar(80)", "bool", "bool", "unsigned smallint", "unsigned smallint"};
      String chemical0Row = "0, \"All\", \"All chemicals\", 1, 1, 2, 10";
      String[] organsColumns = {"organ_num", "organ_name", "cas_list"};
      String[] organsColumnsTypes = {"tinyint", "varchar(20)", "text"};
      String organs0Row = "0, \"All organs\", \"All\"";
      String[] countiesColumns = {"county_id", "county_name", "state_id", "urban_rural_id"};
      String[] countiesColumnsTypes = {"mediumint", "varchar(75)", "tinyint", "tinyint"};
      String counties0Row = "0, \"All counties\", 0, 0";
	  String[] query0Row = {chemical0Row, organs0Row, counties0Row};
	  String[][] queryColumns = {chemicalColumns, organsColumns, countiesColumns};
	  String[][] queryColumnTypes = {chemicalColumnsTypes, organsColumnsTypes, countiesColumnsTypes};
	  try {
		  for (int i=0; i<refDAVETables.length; i++) {
			  // The old copy is dropped first so the copy or create below starts from an empty
			  // name.
			  DBManager.deleteTable(selDbName, refDAVETables[i]);
			  if (DBManager.isTableExist(selDbName, refRTITables[i]))
				  DBManager.copyTable(selDbName, refRTITables[i], refDAVETables[i]);
			  else {
				  DBManager.createTable(selDbName, refDAVETables[i], queryColumns[i], queryColumnTypes[i], null, false);
			  }
		  }
		  // check to make sure that All is added to the chemicals, organs and counties table
		  for (int i=0; i<refDAVETables.length; i++) {
			  String query = "SELECT * FROM " + refDAVETables[i] + " WHERE " + refColumns[i] + "=0";
			  Connection connection = DBManager.openConnection(selDbName);
			  Statement statement = connection.createStatement();
			  ResultSet rs = statement.executeQuery(query);
			  // Positions the cursor before the first row, so next() returns false exactly when no
			  // key-0 row exists.
			  rs.beforeFirst();
			  if (!rs.next()) {
				  String insertQuery = "INSERT INTO " + refDAVETables[i] + " VALUES (" + query0Row[i] + ")";
				  System.out.println("insertQuery=" + insertQuery);  
				  statement.execute(insertQuery);
			  }
		  }
	  } catch (Exception e) {
          // The first failure skips the remaining tables and shows this single notice.
          DefaultUserInteractor.get().notify(this, "Error", "Error in copying tables related to metrics databases.", 2); 
	  }
  }
  
  /**
   * A given DB_NAME wins: its type is looked up in the database and replaces DB_TYPE. If the
   * lookup fails, both fall back to all databases with no name. Without a name, the first database
   * of the type is used. Example: DB_TYPE "Ecological Risk" with no DB_NAME picks the first such
   * database, or leaves dbName null if there is none.
   */
  private void verifyArguments() {
    dbName = System.getProperty("DB_NAME");
    dbType = System.getProperty("DB_TYPE");
    if (dbType == null) {
      dbType = "All TRIM Databases";
    }
    if (dbName != null) {
      try {
        dbType = DBManager.findDatabaseType(dbName);
      } catch (Exception exc) {
        DefaultUserInteractor.get().notify(
            this,
            "Undetermined database type",
            "Could not determine database type because no tables were available for the database: "
                + dbName, 1);
        dbType = "All TRIM Databases";
        dbName = null;
      }
    }

    if (dbName == null) {
      Vector dbNames = dbNamesTable.getDatabaseNames(dbType);
      if (dbNames.size() > 0) {
        dbName = (String) dbNames.get(0);
      }
    }

  }

  /**
   * A one-column grid of four centred labels, in the order name, two credit lines, version line,
   * shown in a plain message dialog.
   */
  private void showAboutDialog() {
    JLabel nameLabel = new JLabel("Data Analysis and Visualization Engine (DAVE)", 
        SwingConstants.CENTER);
    JLabel versionLabel = new JLabel("November 30, 2005",
        SwingConstants.CENTER);
    JLabel centerLabel = new JLabel("Sample Research Group",
        SwingConstants.CENTER);
    JLabel centerLabel2 = new JLabel("Example Institute",
        SwingConstants.CENTER);
    JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(4, 1));
    panel.add(nameLabel);
    panel.add(centerLabel);
    panel.add(centerLabel2);
    panel.add(versionLabel);
    JOptionPane.showMessageDialog(this, panel, "About", JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * For most types, returns a Vector whose first element is the dependent variable, followed by
   * the independent variables for that type. The two risk metrics types instead return the dims of
   * their metrics data-type object. The plain metrics type returns an empty Vector. A null name or
   * type, or an unknown type, ends the process.
   */
  public Vector setUpDimensions(String dbName, String dbType) throws Exception {
    Vector dims = new Vector();

    if (dbName == null || dbType == null) {
      DefaultUserInteractor.get().notify(
              this,
              "Unspecified database type or name",
              "Be sure you have the parameters (i.e. DB_TYPE and DB_NAME) "
                  + "specified before the class name (i.e. " + "gov.zenleza.trim.dave.Main)",
                  2);
      System.exit(1);
    } else {
      // Units come from getUnits, in the same order as the endpoint options; Persons and Start
      // Years refer to the dependent variable and a column in it, not to a table of their own.
      if (dbType.equals("Human Health Risk (HAPEM5)")) {
        DependentVariable endPoint = new DependentVariable(dbName,
            "Health Endpoints", DaveConstants.HEALTH_ENDPOINTS_VALUES,
            DaveConstants.HEALTH_ENDPOINTS_LOCATIONS, getUnits(dbName,
                "outputunits", "output", "units", new String[] {
                    "cancer_risk", "noncancer_risk" }));
        dims.add(endPoint);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "ChemName", "chemical_num"));
        dims.add(new IndependentVariable(dbName, "Persons", endPoint,
            "person_num"));
        dims.add(new IndependentVariable(dbName, "Start Years", endPoint,
            "year_num"));
        dims.add(new IndependentVariable(dbName, "Source Types", "sourcetypes",
            "SourceTypeName", "SourceTypeID"));
        dims.add(new IndependentVariable(dbName, "Counties", "counties",
            "county_name", "county_id"));
      } else if (dbType.equals("Human Health Risk (APEX3.3)")) {
        DependentVariable endPoint = new DependentVariable(dbName,
            "Health Endpoints", DaveConstants.HEALTH_ENDPOINTS_VALUES,
            DaveConstants.HEALTH_ENDPOINTS_LOCATIONS, getUnits(dbName,
                "outputunits", "output", "units", new String[] {
                    "cancer_risk", "noncancer_risk" }));
        dims.add(endPoint);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "ChemName", "chemical_num"));
        dims.add(new IndependentVariable(dbName, "Persons", endPoint,
            "person_num"));
        dims.add(new IndependentVariable(dbName, "Start Years", endPoint,
            "year_num"));
        dims.add(new IndependentVariable(dbName, "Source Types", "sourcetypes",
            "SourceTypeName", "SourceTypeID"));
        dims.add(new IndependentVariable(dbName, "Facilities", "facilities",
            "FacilityName", "FacilityID"));

      } else if (dbType.equals("Ecological Risk")) {
        // Ecological results carry no units, hence the empty array.
        DependentVariable results = new DependentVariable(dbName,
            "Ecological Risk", DaveConstants.ECO_RESULTS_VALUES,
            DaveConstants.ECO_RESULTS_LOCATIONS, new String[] {});
        dims.add(results);
        dims.add(new IndependentVariable(dbName, "Eco. Benchmarks",
            "tbler_bmnames", new String[] { "BenchmarkName", "Endpoint",
                "Effect" }, "BenchmarkID"));
        dims.add(new IndependentVariable(dbName, "Chemicals",
            "tbler_chemicalnames", new String[] { "name" }, "CAS"));
        dims.add(new IndependentVariable(dbName, "Eco. Receptors",
            "tbler_receptornames", "Receptor_Name", "Receptor_ID"));
        dims.add(new IndependentVariable(dbName, "Volume Elements",
            "tbler_venames", "VEName", "VEID"));
        // Times are read from a column of the results variable, not from a name table.
        dims.add(new IndependentVariable(dbName, "Times", results, "Time"));
      } else if (dbType.equals("Human Inhalation Exposure (APEX3.2)")) {
        DependentVariable exposure = new DependentVariable(dbName,
            "Exposure or Dose", DaveConstants.EXPOSURE_DOSE_VALUES,
            DaveConstants.EXPOSURE_DOSE_LOCATIONS, getUnits(dbName,
                "outputunits", "output", "units", new String[] { "AvgExp",
                    "AvgDose", "MaxExp", "MaxDose" }));
        dims.add(exposure);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "pollutant", "chemical_num"));
        dims.add(new IndependentVariable(dbName, "Persons", "persons",
            "PersonID", "PersonID"));
        // Date ranges are described by two columns of runparams, keyed by RunID.
        dims.add(new IndependentVariable(dbName, "Date Ranges", "runparams",
            new String[] { "start_date", "end_date" }, "RunID"));
      } else if (dbType.equals("Human Inhalation Exposure (APEX3.3)")) {
        DependentVariable exposure = new DependentVariable(dbName,
            "Exposure or Dose", DaveConstants.EXPOSURE_DOSE_VALUES,
            DaveConstants.EXPOSURE_DOSE_LOCATIONS, getUnits(dbName,
                "outputunits", "output", "units", new String[] { "AvgExp",
                    "AvgDose", "MaxExp", "MaxDose" }));
        dims.add(exposure);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "pollutant", "chemical_num"));
        dims.add(new IndependentVariable(dbName, "Persons", "persons",
            "PersonID", "PersonID"));
        dims.add(new IndependentVariable(dbName, "Date Ranges", "runparams",
            new String[] { "start_date", "end_date" }, "RunID"));
        dims.add(new IndependentVariable(dbName, "Source Types", "sourcetypes",
            "SourceTypeName", "SourceTypeID"));
        dims.add(new IndependentVariable(dbName, "Study Areas", "studyareas",
            "StudyAreaName", "StudyAreaID"));
        dims.add(new IndependentVariable(dbName, "Facilities", "facilities",
            "FacilityName", "FacilityID"));
      } else if (dbType.equals("Human Inhalation Exposure (HAPEM4)")) {
        DependentVariable exposure = new DependentVariable(dbName, "Exposure",
            DaveConstants.EXPOSURE_VALUES, DaveConstants.EXPOSURE_LOCATIONS,
            getUnits(dbName, "outputunits", "output", "units",
                new String[] { "AvgExp" }));
        dims.add(exposure);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "pollutant", "chemical_num"));
        // Demographic groups and replicates come from columns of the exposure variable itself.
        dims.add(new IndependentVariable(dbName, "Demographic Groups", exposure,
            "demo_grp"));
        dims.add(new IndependentVariable(dbName, "Home Sectors", "hsecttable",
            "hsectString", "hsect"));
        dims.add(new IndependentVariable(dbName, "Replicates", exposure,
            "replicate_num"));
      } else if (dbType.equals("Human Inhalation Exposure (HAPEM5)")) {
        DependentVariable exposure = new DependentVariable(dbName, "Exposure",
            DaveConstants.EXPOSURE_VALUES, DaveConstants.EXPOSURE_LOCATIONS,
            getUnits(dbName, "outputunits", "output", "units",
                new String[] { "AvgExp" }));
        dims.add(exposure);
        dims.add(new IndependentVariable(dbName, "Chemicals", "chemicals",
            "pollutant", "chemical_num"));
        dims.add(new IndependentVariable(dbName, "Persons", exposure,
            "person"));
        dims.add(new IndependentVariable(dbName, "Counties", "counties",
            "county_name", "county_id"));
        dims.add(new IndependentVariable(dbName, "Source Types", "sourcetypes",
            "SourceType_name", "SourceTypeID"));
      }
      else if (dbType.equals("Human Health Risk Metrics")) {
        // no dimensions are set up for this type
      }
      else if (dbType.equals("Human Health Risk Metrics (HAPEM5)")) {
        // Returns null instead of a Vector when no metric has been chosen.
        if (subType == null) {
          userInteractor.notify(this, "Error opening DAVE",
              "The sub-type has not been selected. Please select a sub-type",
              2);
          return null;
        }
        // Times the reference-table refresh in milliseconds and prints the duration.
        long startCopyTime = System.currentTimeMillis();
        System.out.println("startCopyTime=" + startCopyTime);
        // Only this type refreshes the dave_ reference tables; the APEX branch below does not.
        copySomeRiskMetricsDatabase();
        long endCopyTime = System.currentTimeMillis();
        System.out.println("endCopyTime=" + endCopyTime);
        System.out.println("Duration for copying=" + (endCopyTime-startCopyTime));
        HAPEM5MetricsDataType hapem5 = new HAPEM5MetricsDataType(this, subType, dbName);
        return hapem5.getDims();
      }
      else if (dbType.equals("Human Health Risk Metrics (APEX)")) {
        if (subType == null) {
          userInteractor.notify(this, "Error opening DAVE",
              "The sub-type has not been selected. Please select a sub-type",
              2);
          return null;
        }
        APEXMetricsDataType apex = new APEXMetricsDataType(subType, dbName);
        return apex.getDims();
      }
      else {
        System.err.println(dbType
            + " : This database type is "
            + "currently not supported. System exiting");
        System.exit(1);
      }
    }
    return dims;
  }

  /**
   * Reads the distinct metric_desc codes from the metrics table and maps each to a display name
   * using the mapping for the selected type. Codes with no mapping, and pahq, are printed and
   * skipped; the rest are sorted case-insensitively. Example: mapped names "beta" and "Alpha" end
   * up listed as "Alpha", "beta".
   */
  public void fillSubTypes(String selDbName) {
    // Clearing first keeps repeated row selections from piling up entries; the metric listener
    // sees a null selection during this.
    subTypeBox.removeAllItems();
    String selDbType = dbNamesTable.getSelectedDatabaseType(); 
    if (selDbName != null) {
      try {
        Statement statement = DBManager.openConnection(selDbName).createStatement();
        ResultSet rs = statement.executeQuery("SELECT DISTINCT metric_desc FROM metrics");
        rs.beforeFirst();
        Vector v = new Vector();
        while (rs.next()) {
          String shortMetric = rs.getString(1);
          String longMetric = null;
          if (selDbType.equals("Human Health Risk Metrics (HAPEM5)"))
            longMetric = HAPEM5MetricsDataType.getLongMetricFor(shortMetric);
          else if (selDbType.equals("Human Health Risk Metrics (APEX)"))
            longMetric = APEXMetricsDataType.getLongMetricFor(shortMetric);
          else
            longMetric = DaveConstants.getLongMetricFor(shortMetric);
          if (longMetric == null || shortMetric.equalsIgnoreCase("pahq")) {
        	  System.out.println(shortMetric);
        	  System.err.println("Could not find long metric name for metric " + shortMetric + " or it is not supported.");
          }
          else
            v.add(longMetric);
        }
        String[] types = null;
        int count = v.size();
        if (count > 0) {
          types = new String[count];
          v.copyInto(types);
          // Case-insensitive order, so capitalisation does not split the list.
          Arrays.sort(types, String.CASE_INSENSITIVE_ORDER);
          for (int i = 0; i < count; i++) {
            subTypeModel.addElement(types[i]);
          }
        }
        // Mirrors the model, giving an empty array when no metric was mapped.
        exportOptions = new String[subTypeModel.getSize()];
        for (int j = 0; j < subTypeModel.getSize(); j++) {
          exportOptions[j] = subTypeModel.getElementAt(j).toString();
        }
        rs.close();
      } catch (Exception e) {
        // Any failure while reading or mapping is reported once, naming the database.
        DefaultUserInteractor.get().notify(this, "Error",
            "Error in accessing " + selDbName + " table.",
            2);
      }
    }
  }
  
  /**
   * Returns an array parallel to options: element i holds the unit in the first row whose option
   * column equals options[i], or null when no row matches. Example: options {"cancer_risk",
   * "noncancer_risk"} fill units[0] and units[1] from the matching rows of the outputunits table.
   */
  public String[] getUnits(String dbName, String table, String optionCol, String unitCol, String[] options) throws Exception{
    String[] units = new String[options.length];
    ResultSet rs = null;
    Statement statement = DBManager.openConnection(dbName).createStatement();
    for (int i=0; i<options.length; i++) {
      rs = statement.executeQuery("SELECT " + unitCol + " FROM " + table + " WHERE " + optionCol + " = '" + options[i] + "'") ;
      if(rs.next()) {
        units[i] = rs.getString(unitCol);
      }
    }

    return units;

  }

  /**
   * Checks that the selected type can be exported, picks preset export options for the two human
   * health risk types, then opens the export dialog and runs Export with the chosen delimiter,
   * file and subtype.
   */
  public void exportDatabase() {
    dbName = dbNamesTable.getSelectedDatabaseName();
    dbType = dbNamesTable.getSelectedDatabaseType();

    if (!Export.hasExport(dbType)) {
      DefaultUserInteractor.get().notify(
          this,
          "Unsupported database type",
          "Database export is not currently supported for the Database Type : \n  "+dbType
          + "\nCurrently exportable types are: \n  "+Export.AVAILABLE_EXPORTS, 2);
      return;
    }

    if (dbType.equals("Human Health Risk (HAPEM5)")) {
      exportOptions = DaveConstants.HH_RISK_HAPEM_EXPORT_OPTIONS;
    } else if (dbType.equals("Human Health Risk (APEX3.3)")) {
      exportOptions = DaveConstants.HH_RISK_APEX_EXPORT_OPTIONS;
    } else {
      // Other types pass null options to the dialog, replacing what fillSubTypes stored.
      exportOptions = null;
    }

    // These locals shadow the subType field, so exporting leaves the value used for analysis
    // unchanged.
    String subTypeName = "";
    String subTypeString = "";
    String subType = "";

    // A non-empty combo means a metric is selected; its display name is turned into the short
    // metric code and added to the dialog title.
    if (subTypeBox.getModel().getSize() > 0) {
      subTypeName = (String) subTypeBox.getSelectedItem();
      subTypeString = subTypeName + " from ";
      subType = DaveConstants.getShortMetricFor(subTypeName);
    }

    if(!subType.equalsIgnoreCase("")) {
      ExportDialog.setDBSubType(subType);
    }

    // show dialog to get selected export option and delimiter and output file
    boolean hitOk = ExportDialog.showExportDialog("Export " + subTypeString + "database " + dbName, dbName, exportOptions);

    // The subtype is passed to the dialog through static state, so it is cleared right after the
    // dialog closes to keep it out of later dialogs.
    ExportDialog.setDBSubType("");

    if (hitOk) {
      // Wait cursor while Export.run works; it is restored once that call returns.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Without a metric, the option chosen in the dialog serves as the subtype.
      if (subType.length() == 0) {
        subType = ExportDialog.getExportOption();
      }
      Export.run(this, dbName, dbType, ExportDialog.getDelimiter(), ExportDialog.getOutputFile(), subType);
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  /**
   * Returns the frame set by the most recent constructor, or null before any frame is created.
   */
  public static final EntryFrame getEntryFrame() {
    return mainWindow;
  }

  public String arrayToString(String []stringArray) {
    // Returns the array's default Object string (type and hash code), not its elements.
    return stringArray.toString();
  }

  /**
   * Prints a version banner, then builds the frame, which shows itself.
   */
  public static void main(String[] args) {
    System.out.println("DAVE Version: November 30, 2005");
    new EntryFrame();
  }
}
