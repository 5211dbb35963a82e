package gov.zenleza.trim.risk.eco;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/******************************************************************************
 * Class to display a panel in the option tabbed pane for time information
 * related to specific benchmarks. Methods include those to initialize and load
 * the layout of the panel and methods to take actions depending on user
 * choices. <br>
 ******************************************************************************/
public class TimeDataPanel extends JPanel implements ActionListener, ItemListener {

	/** Button that if clicked, provide help info for this screen */
	private JButton helpB;

	/** Button that if clicked, specifies info should be saved */
	private JButton saveB;

	/** Button that if clicked, allows to leave Time Data screen */
	private JButton doneB;

	/** If clicked, specifies that averaged exposure values are used */
	private JRadioButton avgRadioB;

	/** If clicked, specifies that instantaneous exposure values are used */
	private JRadioButton instRadioB;

	/** If clicked, specifies that steady-state exposure values are used */
	private JRadioButton steadyRadioB;

	/**
	 * If clicked, specifies that a single time point is needed for all exposure
	 * estimates
	 */
	private JRadioButton allExpoRB;

	/**
	 * If clicked, specifies that a single time point is needed for each
	 * expoosure estimate
	 */
	private JRadioButton eachExpoRB;

	/** Panel that groups all the components for selecting one exposure type */
	private JPanel allExpoFinalPanel;

	/** Panel that groups all the components for each exposure type */
	private JPanel eachExpoFinalPanel;

	/** Contains labels that define the main squares of the screen */
	private Vector mainLabelsVector = new Vector();

	/** Contains labels that need to be referenced later */
	private Vector subLabelsVector = new Vector();

	/** Contains ComboBoxes that need to be referenced later */
	private Vector timeWidgetsVector = new Vector();

	/** tabbedpane under which this option pane resides */
	private EcoRiskTabPane myParent;

	/** Boolean indicating whether this option pane can be advanced */
	private boolean canAdvance;

	/** Object that stores all necessary Time data */
	private TimeData myTimeData;

	/** Vector of BMType objects one for each possible media */
	protected Vector AllBMTypes;

	/**
	 * Current BMType. Indicates the benchmark for which the current data
	 * refers to
	 */
	private BMType BMTypeSelected;

	/** Table model stored together with the time data */
	public EcoGUITableModel TimeTableModel;

	/** Number of benchmark selections made. Defines the number of rows present */
	private int rowsInTable;

	/**
	 * Vector of RecMatchTblModelRow objects that contain user's selection for
	 * media related to endpoint types
	 */
	private Vector recsByMedia;

	/** Boolean indicating whether data is steady state */
	private boolean isSteadyState;

	/** Boolean indicating whether data is averaged */
	private boolean isAveraged;

	/** Boolean indicating whether data is instantaneous */
	private boolean isInstantaneous;

	/**
	 * Set by the Done button: true when one time setting applies to every chosen exposure type,
	 * false when each type has its own row.
	 */
	private boolean isAllTypesOptionSelected;

	/** Developers only!! used to write debug messages */
	private boolean debug = false;

	/*************************************************************************
	 * Class Constructor that takes in as a arguments, the benchmark tabbed
	 * pane.<br>
	 * 
	 * @param aTabbedPane
	 *            tabbed pane that contains this pane
	 ************************************************************************/
	public TimeDataPanel(EcoRiskTabPane aTabbedPane) {

		setParent(aTabbedPane);

		try {
			setInitialLayout();
		} catch (GUIException e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * Sets the initial layout of the panel. Based on what selection the user
	 * made organize the view of components.
	 **************************************************************************/
	private void setInitialLayout() throws GUIException {
		// With a Y-axis BoxLayout, the order of the add calls at the end of this method is the
		// top-to-bottom order on screen.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		/********************************************************************************************
		 * Defines the main label at the top of the screen
		 *******************************************************************************************/

		JLabel titleLbl = new JLabel();
		titleLbl.setText("Select Exposure Values");
		titleLbl.setHorizontalAlignment(SwingConstants.CENTER);
		titleLbl.setFont(new java.awt.Font("SansSerif", 1, 18));

		JPanel mainLblPanel = new JPanel();
		mainLblPanel.setLayout(new BoxLayout(mainLblPanel, BoxLayout.X_AXIS));
		mainLblPanel.add(titleLbl);
		mainLabelsVector.add(titleLbl);

		/********************************************************************************************
		 * Defines help button for this screen
		 *******************************************************************************************/

		helpB = new JButton();
		helpB.setFont(new java.awt.Font("Dialog", 0, 10));
		helpB.setText("Help");
		helpB.addActionListener(this);
		helpB.setToolTipText("Click to get help on this screen");

		/********************************************************************************************
		 * Defines all the GUI widgets for the top section of the panel. This is
		 * the right hand side of the panel
		 *******************************************************************************************/

		JLabel step1Lbl = new JLabel();
		step1Lbl.setText("Step 7a. Specify types of values from exposure database");

		JPanel step1LblPanel = new JPanel();
		step1LblPanel.setLayout(new BoxLayout(step1LblPanel, BoxLayout.X_AXIS));
		step1LblPanel.add(step1Lbl);
		step1LblPanel.add(Box.createHorizontalGlue());
		mainLabelsVector.add(step1Lbl);

		avgRadioB = new JRadioButton();
		instRadioB = new JRadioButton();
		steadyRadioB = new JRadioButton();

		steadyRadioB.setText("Steady-state exposure values");
		steadyRadioB.addActionListener(this);

		JPanel steadyPanel = new JPanel();
		steadyPanel.setLayout(new BoxLayout(steadyPanel, BoxLayout.X_AXIS));
		steadyPanel.add(Box.createHorizontalStrut(20));
		steadyPanel.add(steadyRadioB);
		steadyPanel.add(Box.createHorizontalGlue());

		avgRadioB.setText("Averaged exposure values");
		avgRadioB.addActionListener(this);

		JPanel avgPanel = new JPanel();
		avgPanel.setLayout(new BoxLayout(avgPanel, BoxLayout.X_AXIS));
		avgPanel.add(Box.createHorizontalStrut(20));
		avgPanel.add(avgRadioB);
		avgPanel.add(Box.createHorizontalGlue());

		instRadioB.setText("Instantaneous exposure values");
		instRadioB.addActionListener(this);

		JPanel instPanel = new JPanel();
		instPanel.setLayout(new BoxLayout(instPanel, BoxLayout.X_AXIS));
		instPanel.add(Box.createHorizontalStrut(20));
		instPanel.add(instRadioB);
		instPanel.add(Box.createHorizontalGlue());

		JPanel dataTypePanel = new JPanel();
		dataTypePanel.setLayout(new BoxLayout(dataTypePanel, BoxLayout.Y_AXIS));
		dataTypePanel.add(steadyPanel);
		dataTypePanel.add(avgPanel);
		dataTypePanel.add(instPanel);
		dataTypePanel.add(Box.createVerticalGlue());

		// The group keeps steady-state, averaged and instantaneous mutually exclusive, so at most
		// one data type is selected at any time.
		ButtonGroup dataTypeGroup = new ButtonGroup();

		dataTypeGroup.add(avgRadioB);
		dataTypeGroup.add(instRadioB);
		dataTypeGroup.add(steadyRadioB);

		// =========================end of step 7a===============================================

		JLabel step2Lbl = new JLabel();
		step2Lbl.setText("Step 7b. Specify exposure values for analysis");

		JPanel step2LblPanel = new JPanel();
		step2LblPanel.setLayout(new BoxLayout(step2LblPanel, BoxLayout.X_AXIS));
		step2LblPanel.add(step2Lbl);
		step2LblPanel.add(Box.createHorizontalGlue());

		/********************************************************************************************
		 * Defines relevant components if one averaging period are to be used for
		 * all exposure estimates
		 *******************************************************************************************/
		allExpoRB = new JRadioButton();
		allExpoRB.setText("For all types of exposure estimates");
		allExpoRB.addActionListener(this);

		JPanel allExpoRBPanel = new JPanel();
		allExpoRBPanel.setLayout(new BoxLayout(allExpoRBPanel, BoxLayout.X_AXIS));
		allExpoRBPanel.add(Box.createHorizontalStrut(20));
		allExpoRBPanel.add(allExpoRB);

		allExpoRBPanel.add(Box.createHorizontalGlue());

		JLabel avgLabel = new JLabel();
		avgLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		avgLabel.setText("Averaging Period         ");
		avgLabel.setName("avgLabel");
		subLabelsVector.add(avgLabel);

		JLabel TimeTypeLbl = new JLabel();
		TimeTypeLbl.setFont(new java.awt.Font("Dialog", 1, 12));
		TimeTypeLbl.setText("Time Point Type");
		TimeTypeLbl.setName("TimeTypeLbl");
		subLabelsVector.add(TimeTypeLbl);

		JLabel BeginLbl = new JLabel();
		BeginLbl.setFont(new java.awt.Font("Dialog", 1, 12));
		BeginLbl.setText("Begin Time");
		BeginLbl.setName("BeginLbl");
		subLabelsVector.add(BeginLbl);

		JLabel EndLbl = new JLabel();
		EndLbl.setFont(new java.awt.Font("Dialog", 1, 12));
		EndLbl.setText("End Time");
		EndLbl.setName("EndLbl");
		subLabelsVector.add(EndLbl);

		JLabel allExpTypesLbl = new JLabel("All Types");
		allExpTypesLbl.setFont(new java.awt.Font("SansSerif", 0, 10));
		allExpTypesLbl.setName("allExpTypesLbl");
		subLabelsVector.add(allExpTypesLbl);

		JComboBox allAvgCB = new JComboBox();
		allAvgCB.setToolTipText("Select the Averaging Period");
		allAvgCB.setFont(new java.awt.Font("SansSerif", 0, 10));
		allAvgCB.setName("AvgCB_a");
		timeWidgetsVector.add(allAvgCB);

		JComboBox allTimeTypeCB = new JComboBox();
		allTimeTypeCB.setToolTipText("Select Time Point Type");
		allTimeTypeCB.setFont(new java.awt.Font("SansSerif", 0, 10));
		allTimeTypeCB.setName("TimeTypeCB_a");
		timeWidgetsVector.add(allTimeTypeCB);

		JComboBox allBeginCB = new JComboBox();
		allBeginCB.setToolTipText("Select Begin Date and Time");
		allBeginCB.setName("BeginCB_a");
		// Begin and End stay disabled until the Time Point Type is "Time Point" or "Time Range";
		// itemStateChanged toggles them.
		allBeginCB.setEnabled(false);
		timeWidgetsVector.add(allBeginCB);

		JComboBox allEndCB = new JComboBox();
		allEndCB.setToolTipText("Select End Date and Time");
		allEndCB.setName("EndCB_a");
		allEndCB.setEnabled(false);
		timeWidgetsVector.add(allEndCB);

		// Two rows of five cells. Row one holds a spacer and four column headers. Row two holds
		// the "All Types" label and the four combo boxes. The add order fills the cells row by
		// row.
		JPanel allExpoTypesPanel = new JPanel(new GridLayout(2, 5));
		allExpoTypesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		allExpoTypesPanel.add(avgLabel);
		allExpoTypesPanel.add(TimeTypeLbl);
		allExpoTypesPanel.add(BeginLbl);
		allExpoTypesPanel.add(EndLbl);
		allExpoTypesPanel.add(allExpTypesLbl);
		allExpoTypesPanel.add(allAvgCB);
		allExpoTypesPanel.add(allTimeTypeCB);
		allExpoTypesPanel.add(allBeginCB);
		allExpoTypesPanel.add(allEndCB);

		allExpoFinalPanel = new JPanel();
		allExpoFinalPanel.setLayout(new BoxLayout(allExpoFinalPanel, BoxLayout.X_AXIS));
		allExpoFinalPanel.add(Box.createHorizontalStrut(25));
		allExpoFinalPanel.add(allExpoTypesPanel);
		allExpoFinalPanel.add(Box.createHorizontalGlue());

		JPanel blankPanel = new JPanel();
		blankPanel.setLayout(new BoxLayout(blankPanel, BoxLayout.X_AXIS));
		blankPanel.add(Box.createHorizontalStrut(110));

		/********************************************************************************************
		 * Defines relevant components if so many averaging quantities are to be
		 * used as the number of eniabled media types
		 *******************************************************************************************/
		eachExpoRB = new JRadioButton();
		eachExpoRB.setText("For each type of exposure estimate");
		eachExpoRB.addActionListener(this);

		JPanel eachExpoRBPanel = new JPanel();
		eachExpoRBPanel.setLayout(new BoxLayout(eachExpoRBPanel, BoxLayout.X_AXIS));
		eachExpoRBPanel.add(Box.createHorizontalStrut(20));
		eachExpoRBPanel.add(eachExpoRB);
		eachExpoRBPanel.add(Box.createHorizontalGlue());

		// Eight rows of five cells: one header row plus one row for each of the seven exposure
		// types built in the loop below.
		JPanel eachExpoPanel = new JPanel(new GridLayout(8, 5));

		// add the column labels for the grid layout array
		JLabel avgLabel2 = new JLabel();
		avgLabel2.setFont(new java.awt.Font("Dialog", 1, 12));
		avgLabel2.setText("Averaging Period         ");
		avgLabel2.setName("avgLabel2");
		subLabelsVector.add(avgLabel2);

		JLabel TimeTypeLbl2 = new JLabel();
		TimeTypeLbl2.setFont(new java.awt.Font("Dialog", 1, 12));
		TimeTypeLbl2.setText("Time Point Type");
		TimeTypeLbl2.setName("TimeTypeLbl2");
		subLabelsVector.add(TimeTypeLbl2);

		JLabel BeginLbl2 = new JLabel();
		BeginLbl2.setFont(new java.awt.Font("Dialog", 1, 12));
		BeginLbl2.setText("Begin Time");
		BeginLbl2.setName("BeginLbl2");
		subLabelsVector.add(BeginLbl2);

		JLabel EndLbl2 = new JLabel();
		EndLbl2.setFont(new java.awt.Font("Dialog", 1, 12));
		EndLbl2.setText("End Time");
		EndLbl2.setName("EndLbl2");
		subLabelsVector.add(EndLbl2);

		eachExpoPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		eachExpoPanel.add(avgLabel2);
		eachExpoPanel.add(TimeTypeLbl2);
		eachExpoPanel.add(BeginLbl2);
		eachExpoPanel.add(EndLbl2);

		// add all the components to the grid layout panel
		String expEstTxt = "";

		// Row i uses the same index as the BMType created in createBMTypes, so the label order
		// here must match that list. Widget names carry the same suffix, for example "AvgCB_2" for
		// Sediment Concentration.
		for (int i = 0; i < 7; i++) {

			// create the type of exposure estimate labels
			if (i == 0)
				expEstTxt = "Oral Intake";
			else if (i == 1)
				expEstTxt = "Body Burden";
			else if (i == 2)
				expEstTxt = "Sediment Concentration";
			else if (i == 3)
				expEstTxt = "Soil Concentration";
			else if (i == 4)
				expEstTxt = "Air Concentration";
			else if (i == 5)
				expEstTxt = "SW Dissolved Concentration    ";
			else if (i == 6)
				expEstTxt = "SW Total Concentration";

			JLabel ExpTypesLbl = new JLabel(expEstTxt);
			ExpTypesLbl.setFont(new java.awt.Font("SansSerif", 0, 10));
			// Widgets are found later only by name through linear search, so every name in
			// subLabelsVector and timeWidgetsVector must be unique and non-null.
			ExpTypesLbl.setName(new StringBuffer("ExpTypeLbl_").append(i).toString());
			subLabelsVector.add(ExpTypesLbl);

			// create the comboboxes
			JComboBox AvgCB = new JComboBox();
			AvgCB.setToolTipText("Select the Averaging Period");
			AvgCB.setFont(new java.awt.Font("SansSerif", 0, 10));
			AvgCB.setName(new StringBuffer("AvgCB_").append(i).toString());
			timeWidgetsVector.add(AvgCB);

			JComboBox TimeTypeCB = new JComboBox();
			TimeTypeCB.setToolTipText("Select Time Point Type");
			TimeTypeCB.setFont(new java.awt.Font("SansSerif", 0, 10));
			TimeTypeCB.setName(new StringBuffer("TimeTypeCB_").append(i).toString());
			timeWidgetsVector.add(TimeTypeCB);

			JComboBox BeginCB = new JComboBox();
			BeginCB.setToolTipText("Select Begin Date and Time");
			BeginCB.setName(new StringBuffer("BeginCB_").append(i).toString());
			timeWidgetsVector.add(BeginCB);

			JComboBox EndCB = new JComboBox();
			EndCB.setToolTipText("Select End Date and Time");
			EndCB.setName(new StringBuffer("EndCB_").append(i).toString());
			timeWidgetsVector.add(EndCB);

			// add all of the comboboxes to the eachExpo grid panel
			eachExpoPanel.add(ExpTypesLbl);
			eachExpoPanel.add(AvgCB);
			eachExpoPanel.add(TimeTypeCB);
			eachExpoPanel.add(BeginCB);
			eachExpoPanel.add(EndCB);
		}

		eachExpoFinalPanel = new JPanel();
		eachExpoFinalPanel.setLayout(new BoxLayout(eachExpoFinalPanel, BoxLayout.X_AXIS));
		eachExpoFinalPanel.add(Box.createHorizontalStrut(25));
		eachExpoFinalPanel.add(eachExpoPanel);

		eachExpoFinalPanel.add(Box.createHorizontalGlue());

		// Makes the "all types" and "each type" options exclusive. Only the matching panel is
		// enabled at a time.
		ButtonGroup expoGroup = new ButtonGroup();

		expoGroup.add(allExpoRB);
		expoGroup.add(eachExpoRB);

		/********************************************************************************************
		 * Defines the done button. Once is clicked, take the user to the
		 * summary screen
		 *******************************************************************************************/
		doneB = new JButton();
		doneB.setFont(new java.awt.Font("Dialog", 1, 12));
		doneB.setText("Done");
		doneB.addActionListener(this);
		doneB.setToolTipText("Click to accept selections and see summary");

		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
		okPanel.add(doneB);

		/********************************************************************************************
		 * Adds all the panels componenets created above to the time data pane
		 *******************************************************************************************/
		this.add(mainLblPanel);
		// The add calls run top to bottom: title, step 7a, step 7b with the all-types block and
		// then the each-type block, and the Done button last.
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(step1LblPanel);
		this.add(dataTypePanel);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(step2LblPanel);
		this.add(allExpoRBPanel);
		this.add(allExpoFinalPanel);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(eachExpoRBPanel);
		this.add(eachExpoFinalPanel);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(okPanel);

		// AllBMTypes must exist before setInitialValues runs, because every media loop iterates
		// over it.
		createBMTypes();

	}

	/********************************************************************************************
	 * Sets values for the GUI widgets depending on user choices using the previous screen.
	 ********************************************************************************************/

	private void setInitialValues() {
		// Reinitialises the whole screen each time the tab is triggered. canAdvance is cleared
		// first, so Done must succeed again before the panel moves on.
		canAdvance = false;

		JComboBox aTCB = null;
		JComboBox abCB = null;
		JComboBox aeCB = null;

		// invoke method to determine the data type for the time points
		findOutTimePointsDataType();

		// invoke method to find out what kind of media were selected
		determineWhichMediaWereSelected();

		// create the myTimeData object that will store all the data entered
		createMyTimeDataObject();

		/********************************************************************************************
		 * if we have steady state data then do NOT allow for any selections and don't fill in any CBoxes
		 ********************************************************************************************/
		if (isSteadyState) {
			// Steady-state data has one time point, so no averaging period, time type or range can
			// be chosen.
			disablePanel(allExpoFinalPanel);
			disablePanel(eachExpoFinalPanel);

			avgRadioB.setEnabled(false);
			instRadioB.setEnabled(false);
			allExpoRB.setEnabled(false);
			eachExpoRB.setEnabled(false);
			steadyRadioB.setEnabled(true);
			steadyRadioB.setSelected(true);
		}
		/********************************************************************************************
		 * First time load and not steady state so initialize components
		 ********************************************************************************************/
		else {
			// The order below matters. The data-type flags, the chosen media and the TimeData
			// object must exist before any combo box is filled.
			steadyRadioB.setEnabled(false);
			allExpoRB.setSelected(true);
			eachExpoRB.setEnabled(true);

			enablePanel(allExpoFinalPanel);
			disablePanel(eachExpoFinalPanel);

			// populate time point type comboboxes
			populateTimePointTypeCBs();

			// set radio buttons if the data is inst and not avg
			if ((isInstantaneous) && (!isAveraged)) {
				avgRadioB.setEnabled(false);
				instRadioB.setEnabled(true);
				instRadioB.setSelected(true);
			}

			// set radio buttons if the data is avg (instantaneous stays selectable only if
			// instantaneous variables exist too)
			if (isAveraged) {
				// The averaging-period combos are filled whenever averaged variables exist in the
				// database.
				instRadioB.setEnabled(isInstantaneous);
				avgRadioB.setEnabled(true);
				avgRadioB.setSelected(true);

				// populate averaging period comboboxes
				populateAveragingPeriodComboBoxes();
			}

			// invoke method to populate end and begin combo boxes
			populateEndAndBeginTimesComboBoxes();

			// disable begin and end comboboxes for the all type option
			JComboBox aCB = getCBoxFromVectorGivenName("BeginCB_a");
			// enablePanel(allExpoFinalPanel) above re-enabled the all-option Begin and End combos.
			// They are disabled again until "Time Point" or "Time Range" is picked.
			aCB.setEnabled(false);
			JComboBox aCB1 = getCBoxFromVectorGivenName("EndCB_a");
			aCB1.setEnabled(false);
		}

	}

	/**************************************************************************
	 * Method creates the BMtypes.
	 **************************************************************************/

	protected void createBMTypes() {
		/**************************************************************************
		 * Instantiate the vector that will contain all BMType objects
		 **************************************************************************/
		AllBMTypes = new Vector();
		/**************************************************************************
		 * Create the BMType objects for the simulated Benchmarks Benchmark name,
		 * Type Abbreviation, Index
		 **************************************************************************/
		AllBMTypes.addElement(new BMType("Oral Intake", "D", 0));
		AllBMTypes.addElement(new BMType("Body Burden", "BB", 1));
		AllBMTypes.addElement(new BMType("Sediment Concentration", "SED", 2));
		AllBMTypes.addElement(new BMType("Soil Concentration", "SOIL", 3));
		AllBMTypes.addElement(new BMType("Air Concentration", "AIR", 4));
		AllBMTypes.addElement(new BMType("Surface Water Dissolved Concentration", "DW", 5));
		AllBMTypes.addElement(new BMType("Surface Water Total Concentration", "TW", 6));
	}

	/********************************************************************************************
	 * Method that determines if the data is steadyState, all the averaging
	 * periods and all the time point periods that the database has.
	 ********************************************************************************************/

	private void findOutTimePointsDataType() {
		// Sets isSteadyState, isAveraged and isInstantaneous from the database. Each query is
		// expected to return exactly one row.
		String aQuery1 = "select Value from objectprops where PropName = 'simulateSteadyState'";
		String aQuery2 = "select count(*) from variables where Avg_or_Inst = 'inst'";
		String aQuery3 = "select count(*) from variables where Avg_or_Inst = 'avg'";

		Connection aConn = myParent.myConnMan.TRIMDBConn;

		ResultSet myRS1 = myParent.myDBMan.exeQueryDB(aConn, aQuery1);
		ResultSet myRS2 = myParent.myDBMan.exeQueryDB(aConn, aQuery2);
		ResultSet myRS3 = myParent.myDBMan.exeQueryDB(aConn, aQuery3);

		try {
			myRS1.next();
			myRS2.next();
			myRS3.next();

			// The property value is converted through JDBC getBoolean. When it is true, the
			// variable counts are not consulted.
			isSteadyState = myRS1.getBoolean(1);

			if (isSteadyState == true) {
				isAveraged = false;
				isInstantaneous = false;
			}

			else {
				int cntInst = myRS2.getInt(1);
				int cntAvg = myRS3.getInt(1);

				// Both flags can end up true when the database holds both averaged and
				// instantaneous variables.
				isInstantaneous = (cntInst > 0);

				isAveraged = (cntAvg > 0);
			}

		} catch (SQLException sqle) {
			// On an SQL error the flags keep whatever values they had before this call.
			GUIException e = new GUIException("Exception in method findOutTimePointsDataType", sqle);
			e.printStackTrace();
		}

	}

	/********************************************************************************************
	 * Method populates the Time Point Type comboboxes.
	 ********************************************************************************************/

	private void populateTimePointTypeCBs() {
		/****************************************************************************************
		 * populate the all type selection
		 ***************************************************************************************/

		JComboBox aCB = getCBoxFromVectorGivenName("TimeTypeCB_a");

		// The listener is detached while the items are rebuilt. Adding the first item to an empty
		// combo selects it, which would otherwise fire itemStateChanged in the middle of
		// repopulation.
		aCB.removeItemListener(this);
		aCB.removeAllItems();

		// Item order is significant. Index 3 ("Time Point") and index 4 ("Time Range") are the
		// values that enable Begin/End, drive validation and are passed to
		// UtilityBox.getTimeStepTypeGivenIndex. Reordering these items changes all of them.
		aCB.addItem(new String("All Times"));
		aCB.addItem(new String("Maximum Time"));
		aCB.addItem(new String("Last Time"));
		aCB.addItem(new String("Time Point"));
		aCB.addItem(new String("Time Range"));
		aCB.addItemListener(this);

		/****************************************************************************************
		 * populate the each expo option comboboxes
		 ***************************************************************************************/

		// determine which medias are enabled and disabled and populate only the enabled comboboxes
		for (int i = 0; i < AllBMTypes.size(); i++) {
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			// Unchosen rows stay empty, so their getSelectedIndex() is -1 and they drop out of the
			// 3/4 checks elsewhere.
			if (aBMType.isChosen()) {

				// populate the TimeTypeCBs
				aCB = getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString());
				aCB.removeItemListener(this);
				aCB.removeAllItems();

				aCB.addItem(new String("All Times"));
				aCB.addItem(new String("Maximum Time"));
				aCB.addItem(new String("Last Time"));
				aCB.addItem(new String("Time Point"));
				aCB.addItem(new String("Time Range"));
				aCB.addItemListener(this);
			}
		}

	}

	/*********************************************************************************
	 * Method that populates the Averaging Period Comboboxes NOTE: ONLY THOSE
	 * COMBOBOXES RELATED TO SELECTED MEDIA ARE ENABLED
	 ********************************************************************************/
	private void populateAveragingPeriodComboBoxes() {
		// Fills the combo boxes with TimeAvgPeriod objects, not strings. updateMyTimeData casts
		// getSelectedItem() back to TimeAvgPeriod.
		String avgp;

		Vector avgPeriods = new Vector();
		String query = "SELECT distinct duration FROM variables where avg_or_inst = 'avg'";
		Connection aConn = myParent.myConnMan.TRIMDBConn;
		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConn, query);

		/********************************************************************************************
		 * Create the list of averaging period objects that will be used to
		 * populate comboboxes
		 ********************************************************************************************/
		avgPeriods.removeAllElements();

		try {
			while (myRS.next()) {
				avgp = myRS.getString(1);

				TimeAvgPeriod avgPeriod = new TimeAvgPeriod();

				avgPeriod.setAvgIntervalFaTE(avgp);

				// Durations are compared as strings. For example, "720" and "-720" both become
				// "Month" but keep their own sign in the hours value, and that sign flows into
				// Intervals.
				if (avgp.compareTo("24") == 0) {
					avgPeriod.setAvgPeriodDesc("Day");
					avgPeriod.setAvgPeriodDurationHours(24);
				} else if (avgp.compareTo("168") == 0) {
					avgPeriod.setAvgPeriodDesc("Week");
					avgPeriod.setAvgPeriodDurationHours(168);
				} else if (avgp.compareTo("-720") == 0) {
					avgPeriod.setAvgPeriodDesc("Month");
					avgPeriod.setAvgPeriodDurationHours(-720);
				} else if (avgp.compareTo("720") == 0) {
					avgPeriod.setAvgPeriodDesc("Month");
					avgPeriod.setAvgPeriodDurationHours(720);
				} else if (avgp.compareTo("-8760") == 0) {
					avgPeriod.setAvgPeriodDesc("Year");
					avgPeriod.setAvgPeriodDurationHours(-8760);
				} else if (avgp.compareTo("8760") == 0) {
					avgPeriod.setAvgPeriodDesc("Year");
					avgPeriod.setAvgPeriodDurationHours(8760);
				} else if (avgp.compareTo("12") == 0) {
					avgPeriod.setAvgPeriodDesc("Twice Daily");
					avgPeriod.setAvgPeriodDurationHours(12);
				}

				// A duration that matches none of the strings above is still added, with only its
				// FaTE interval set.
				avgPeriods.add(avgPeriod);

			}

			// if the averaging periods vector is empty then show an error
			if (avgPeriods.size() == 0) {
				// Only a message is shown. The combos below are still cleared, so they end up
				// empty and getSelectedItem() returns null.
				JOptionPane
						.showMessageDialog(
								this,
								"<html>The TRIM.FaTE database does not contain any Averaging Periods that can be used by the Ecorisk module.<br>The Averaging Periods currently supported are:<br>Annual (or 8760hr), Monthly (or 720hr), Weekly (168hr), Daily (24hr) and Twice Daily (12hr)</html>",
								"Error Message", JOptionPane.ERROR_MESSAGE);
			}

			/********************************************************************************************
			 * populate the all option combobox
			 *******************************************************************************************/

			JComboBox aCB = getCBoxFromVectorGivenName("AvgCB_a");
			aCB.removeAllItems();

			for (int j = 0; j < avgPeriods.size(); j++) {
				aCB.addItem(avgPeriods.elementAt(j));
			}

			/********************************************************************************************
			 * populate the each option comboboxes
			 *******************************************************************************************/

			// determine which medias are enabled and disabled and populate only the enabled comboboxes
			for (int i = 0; i < AllBMTypes.size(); i++) {
				BMType aBMType = (BMType) AllBMTypes.elementAt(i);

				if (aBMType.isChosen()) {
					aCB = getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString());
					aCB.removeAllItems();
					for (int j = 0; j < avgPeriods.size(); j++) {
						aCB.addItem(avgPeriods.elementAt(j));
					}
				}
			}

		} catch (SQLException sqle) {
			GUIException e = new GUIException("Exception in method populateAveragingPeriodComboBoxes", sqle);
			e.printStackTrace();
		}

	}

	/***************************************************************************
	 * Method to set the saved layout of the tabs. Marks the panel as ready to
	 * be advanced.
	 **************************************************************************/
	protected void setLoadedLayout() {
		canAdvance = true;
	}

	/***********************************************************************************************************************
	 * Method to create the myTimeData object that will handle components
	 **********************************************************************************************************************/

	private void createMyTimeDataObject() {

		// rowsInTable is the number of chosen media, from 0 to 7.
		int rowC = 0;

		for (int i = 0; i < AllBMTypes.size(); i++) {

			BMType aBMType = (BMType) AllBMTypes.elementAt(i);
			if (aBMType.isChosen())
				rowC++;
		}

		rowsInTable = rowC;
		// TimeData is sized for all seven types, so slot i is always BMType index i. Slots for
		// unchosen media keep their initial values.
		myTimeData = new TimeData(7);

		for (int i = 0; i < AllBMTypes.size(); i++) {
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (aBMType.isChosen()) {
				myTimeData.BMAbbrev[i] = aBMType.getAbbrev();
				myTimeData.BMName[i] = aBMType.getName();
				myTimeData.isBMSelected[i] = true;
			}

		}

	}

	/***********************************************************************************************************************
	 * Method fills the date and time lists for the myTimeData.
	 **********************************************************************************************************************/

	private void populateDateTimeLists(Vector aFinalDateTimeList, BMType aBMType) {
		// Appends to the existing list for this benchmark index; it does not replace it.
		int index = aBMType.getIndex();
		DateAndTime aDateAndTime;

		for (int i = 0; i < aFinalDateTimeList.size(); i++) {
			aDateAndTime = (DateAndTime) aFinalDateTimeList.elementAt(i);

			if (avgRadioB.isSelected())
				myTimeData.DateTimeListsAvg[index].addElement(aDateAndTime);
			else
				myTimeData.DateTimeListsInst[index].addElement(aDateAndTime);
		}

	}

	/***********************************************************************************************************************
	 * Method to get back a combo box given name. The comboboxes have names that
	 * look like this: TimeTypeCB_0 where cBox can have an integer value of 1
	 * through 3 to denote is it is the TimeTypeCB or the BeginCB or EndCB,
	 * which have the names below: TimeTypeCB_0, BeginCB_0, EndCB_0 The number
	 * that follows the (_) character is the index value.
	 **********************************************************************************************************************/
	private JComboBox getCBoxGivenBMTypeOld(BMType aBMType, int cBox) {
		JComboBox aCB = null;

		// Returns null when cBox is not 1, 2 or 3, or when the index falls outside 0 to 6.
		if (cBox == 1) {
			if (aBMType.getIndex() == 0)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_0");

			if (aBMType.getIndex() == 1)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_1");

			if (aBMType.getIndex() == 2)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_2");

			if (aBMType.getIndex() == 3)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_3");

			if (aBMType.getIndex() == 4)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_4");

			if (aBMType.getIndex() == 5)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_5");

			if (aBMType.getIndex() == 6)
				aCB = getCBoxFromVectorGivenName("TimeTypeCB_6");

		}

		if (cBox == 2) {
			if (aBMType.getIndex() == 0)
				aCB = getCBoxFromVectorGivenName("BeginCB_0");

			if (aBMType.getIndex() == 1)
				aCB = getCBoxFromVectorGivenName("BeginCB_1");

			if (aBMType.getIndex() == 2)
				aCB = getCBoxFromVectorGivenName("BeginCB_2");

			if (aBMType.getIndex() == 3)
				aCB = getCBoxFromVectorGivenName("BeginCB_3");

			if (aBMType.getIndex() == 4)
				aCB = getCBoxFromVectorGivenName("BeginCB_4");

			if (aBMType.getIndex() == 5)
				aCB = getCBoxFromVectorGivenName("BeginCB_5");

			if (aBMType.getIndex() == 6)
				aCB = getCBoxFromVectorGivenName("BeginCB_6");

		}

		if (cBox == 3) {
			if (aBMType.getIndex() == 0)
				aCB = getCBoxFromVectorGivenName("EndCB_0");

			if (aBMType.getIndex() == 1)
				aCB = getCBoxFromVectorGivenName("EndCB_1");

			if (aBMType.getIndex() == 2)
				aCB = getCBoxFromVectorGivenName("EndCB_2");

			if (aBMType.getIndex() == 3)
				aCB = getCBoxFromVectorGivenName("EndCB_3");

			if (aBMType.getIndex() == 4)
				aCB = getCBoxFromVectorGivenName("EndCB_4");

			if (aBMType.getIndex() == 5)
				aCB = getCBoxFromVectorGivenName("EndCB_5");

			if (aBMType.getIndex() == 6)
				aCB = getCBoxFromVectorGivenName("EndCB_6");

		}

		return aCB;

	}

	/***********************************************************************************************************************
	 * Method to get back a combo box given name. The method parses the
	 * timeWidgetsVector to find the combo box whose name equals CBoxName.
	 * If none matches, the last combo box in the vector is returned.
	 **********************************************************************************************************************/
	private JComboBox getCBoxFromVectorGivenName(String CBoxName) {
		// Returns null only when the vector is empty.
		JComboBox aCB = null;

		for (int i = 0; i < timeWidgetsVector.size(); i++) {
			aCB = (JComboBox) timeWidgetsVector.elementAt(i);

			if (aCB.getName().compareTo(CBoxName) == 0)
				return aCB;
		}

		return aCB;

	}

	/***********************************************************************************************************************
	 * Method to get back a label given name. The method parses the
	 * subLabelsVector to find the label whose name equals LabelName.
	 * If none matches, the last label in the vector is returned.
	 **********************************************************************************************************************/
	private JLabel getLabelFromVectorGivenName(String LabelName) {
		JLabel lbl = null;

		for (int i = 0; i < subLabelsVector.size(); i++) {
			lbl = (JLabel) subLabelsVector.elementAt(i);

			if (lbl.getName().compareTo(LabelName) == 0)
				return lbl;
		}

		return lbl;

	}

	/***********************************************************************************************************************
	 * Method to populate the BeginCB and EndCD Comboboxes for media selections.
	 **********************************************************************************************************************/

	private void populateEndAndBeginTimesComboBoxes() {

		// Fills every Begin/End combo from one query result. dataType falls back to "ss" when
		// neither the averaged nor the instantaneous button is selected.
		Vector aDTList;
		String dataType;
		dataType = "ss";

		// A single list object is shared by the all-option combos and every chosen medium. Because
		// of this, the same combo index resolves to the same DateAndTime in any slot.
		aDTList = getDateAndTimeList();

		// The all-option combos are refilled even when the list is empty. In that case they end up
		// with no items.
		JComboBox aCBBegin = getCBoxFromVectorGivenName("BeginCB_a");
		JComboBox aCBEnd = getCBoxFromVectorGivenName("EndCB_a");
		addDateTimesCBoxElements(aCBBegin, aDTList);
		addDateTimesCBoxElements(aCBEnd, aDTList);

		for (int i = 0; i < AllBMTypes.size(); i++) {
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (aBMType.isChosen()) {
				// determine the index of the current media
				int index = aBMType.getIndex();

				// get the begin and end combo boxes for the current media
				aCBBegin = getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(index).toString());
				aCBEnd = getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(index).toString());

				// With an empty list, the previous TimeData list and isDateListPop for this index
				// are left untouched.
				if (aDTList.size() != 0) {
					addDateTimesCBoxElements(aCBBegin, aDTList);
					addDateTimesCBoxElements(aCBEnd, aDTList);

					// associate the current list of obj Date/Time with the right media
					if (avgRadioB.isSelected())
						myTimeData.DateTimeListsAvg[index] = aDTList;
					else
						myTimeData.DateTimeListsInst[index] = aDTList;

					// The stored list is the same object whose order the combos reflect. Combo
					// index k is element k of this list.
					myTimeData.isDateListPop[index] = true;
				}

				if (debug)
					UtilityBox.writeStringToFile(new StringBuffer("TimeDate list was populated for ").append(
							aBMType.getName()).toString());
			}
		}

		if (instRadioB.isSelected())
			dataType = "inst";

		if (avgRadioB.isSelected())
			dataType = "avg";

		// The intervals are derived from the data type that is selected now, so this call must
		// come after the radio buttons are set.
		setIntervals(dataType);

	}

	/***********************************************************************************************************************
	 * Method to add all the elements in the Date/Time list to a combobox.
	 **********************************************************************************************************************/

	private void addDateTimesCBoxElements(JComboBox aCB, Vector aFinalDateTimeList) {

		// Items are display strings in the same order as the list, so position is the only link
		// back to the DateAndTime objects.
		aCB.removeAllItems();

		for (int i = 0; i < aFinalDateTimeList.size(); i++) {

			DateAndTime aDT = (DateAndTime) aFinalDateTimeList.elementAt(i);
			aCB.addItem(aDT.getDateTimeString());

			if (debug)
				UtilityBox.writeStringToFile(new StringBuffer("Added CB Date/Time Item: ").append(aDT.getTime_ms())
						.toString());

		}
	}

	/********************************************************************************************
	 * Method that will create a list of DateAndTime objects that will be used to
	 * populate the Begin and End time Comboboxes
	 ********************************************************************************************/

	private Vector getDateAndTimeList() {
		String aQuery;
		Vector aDateTimeList = new Vector();
		String dataType = "";

		Connection aConn = myParent.myConnMan.TRIMDBConn;

		// The averaged check runs last and wins, but the button group already allows only one of
		// these to be selected.
		if (instRadioB.isSelected())
			dataType = "inst";

		if (avgRadioB.isSelected())
			dataType = "avg";

		// In steady state the query yields at most one row, the latest time. Otherwise it yields
		// every distinct time in ascending order, so a lower combo index means an earlier time.
		if (steadyRadioB.isSelected())
			aQuery = " select max(time)  from results r, variables v  where r.varid = v.varid ";
		else
			aQuery = new StringBuffer(" select distinct time ").append(" from results r, variables v ").append(
					" where r.varid = v.varid ").append(" and v.avg_or_inst = '").append(dataType).append("'").append(
					" order by time ").toString();

		if (debug)
			UtilityBox.writeStringToFile(aQuery);

		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConn, aQuery);

		/********************************************************************************************
		 * Create the list of date and time objects that will be used to
		 * populate comboboxes
		 ********************************************************************************************/

		try {
			// An empty result gives an empty vector, not null.
			while (myRS.next()) {
				DateAndTime aDT = new DateAndTime();

				aDT.setGuiDate(myRS.getDate(1));
				aDT.setGuiTime(myRS.getTime(1));
				// Date and time are read from the same column and their epoch values are added.
				// This class uses the result only to compare and subtract entries.
				aDT.setTime_ms(aDT.getGuiDate().getTime() + aDT.getGuiTime().getTime());
				aDT.setDateString(UtilityBox.getFormatedDate(aDT.getGuiDate()));
				aDT.setTimeString(UtilityBox.getFormatedDate(aDT.getGuiTime()));
				aDT.setDateTimeString(new StringBuffer(String.valueOf(aDT.getDateString())).append(" ").append(
						aDT.getTimeString()).toString());

				aDateTimeList.addElement(aDT);
			}

		} // End of try
		catch (SQLException sqle) {
			GUIException e = new GUIException("Exception in method getDateAndTimeList", sqle);
			e.printStackTrace();
			// An SQL error returns null rather than an empty list.
			return null;
		}
		return aDateTimeList;
	}

	/******************************************************************************************
	 * Methods that act as link to other tabpanes.
	 ******************************************************************************************/

	protected void triggerActionsTimeDataPanel() {
		// Entry point used when the tab is shown. It rebuilds all selections from the current
		// database and media state.
		setInitialValues();
	}

	protected void setParent(EcoRiskTabPane aContainer) {
		myParent = aContainer;
	}

	/*******************************************************************************************************************
	 * Method to calculate the time range in hours for the latest version of the
	 * myTimeData
	 *******************************************************************************************************************/
	private void setTimeRangeInHours(int BMTypeIndex) {
		// Precondition: the begin and end DateAndTime for this index, and for the currently
		// selected data type, were set just before this call.
		int i = BMTypeIndex;
		long DurationHours;

		DateAndTime beginDT = null;
		DateAndTime endDT = null;

		if (avgRadioB.isSelected()) {
			beginDT = myTimeData.BeginDateTimesAvg[i];
			endDT = myTimeData.EndDateTimesAvg[i];
		} else {
			beginDT = myTimeData.BeginDateTimesInst[i];
			endDT = myTimeData.EndDateTimesInst[i];
		}

		// Whole hours, truncated by integer division. For example, a gap of 129,600,000 ms gives
		// 36, and a gap of 90 minutes gives 1. If end precedes begin, the result is negative.
		DurationHours = (endDT.getTime_ms() - beginDT.getTime_ms()) / (60 * 60 * 1000);
		myTimeData.TimeRangeHours[i] = DurationHours;

		if (debug)
			UtilityBox.writeStringToFile(new StringBuffer("Time Range (hours) for ").append(myTimeData.BMAbbrev[i])
					.append(" = ").append(myTimeData.TimeRangeHours[i]).toString());
	}

	/*******************************************************************************************************************
	 * Method to calculate the Frequency Attribute for the latest version of the
	 * myTimeData
	 *******************************************************************************************************************/
	private void setFrequencies(int aBMTypeIndex) {
		int i = aBMTypeIndex;
		// Must run after setTimeRangeInHours for the same index. Intervals[i] must be non-zero,
		// because long division by zero throws. For example, 168 / 24 = 7, and 36 / 24 = 1 because
		// the remainder is dropped.
		myTimeData.Freqs[i] = (myTimeData.TimeRangeHours[i]) / (myTimeData.Intervals[i]);

		if (debug)
			UtilityBox.writeStringToFile(new StringBuffer("Frequency for").append(myTimeData.BMAbbrev[i]).append("= ")
					.append(myTimeData.Freqs[i]).toString());

	}

	/********************************************************************************************
	 * Method ti query database to get all interval values
	 ********************************************************************************************/

	private boolean setIntervals(String datatype) {
		// Writes the largest duration for the data type into all seven slots, including media that
		// are not chosen.
		long maxDuration = 0;
		String aQuery = "";
		Connection aConn = myParent.myConnMan.TRIMDBConn;

		aQuery = new StringBuffer(" Select max(Duration) from Variables ").append(" where Avg_or_Inst = '").append(
				datatype).append("'").toString();

		if (debug)
			UtilityBox.writeStringToFile(aQuery);

		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConn, aQuery);

		try {
			myRS.next();
			maxDuration = myRS.getLong(1);
		}

		catch (SQLException sqle) {
			GUIException e = new GUIException("Exception in method setIntervals", sqle);
			e.printStackTrace();
			// On failure the Intervals array keeps its earlier values.
			return false;
		}

		// Instantaneous data keeps this maximum. Averaged data is overwritten per chosen medium by
		// updateMyTimeData with the selected period.
		for (int i = 0; i < 7; i++)
			myTimeData.Intervals[i] = maxDuration;

		return true;
	}

	/*******************************************************************************************************************
	 * Method to Save the Time Point data in the TimeSteps table.
	 *******************************************************************************************************************/

	private void saveTimeDataToDB() {

		String aQuery = "";
		DateAndTime BeginDT = null;
		DateAndTime EndDT = null;
		String dataType = "ss";

		// Writes to the output database connection, not the TRIM database used for the queries
		// above.
		Connection aConn = myParent.myConnMan.OutputDBConn;

		if (instRadioB.isSelected())
			dataType = "inst";

		if (avgRadioB.isSelected())
			dataType = "avg";

		// The table is emptied first, so after a save it holds exactly one row per chosen medium
		// from this save.
		aQuery = "delete from tbler_timesteps";
		myParent.myDBMan.execute(aConn, aQuery);

		for (int i = 0; i < AllBMTypes.size(); i++) {
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (aBMType.isChosen()) {
				// determine whether the current media type is from inst or avg
				if (avgRadioB.isSelected()) {
					BeginDT = myTimeData.BeginDateTimesAvg[i];
					EndDT = myTimeData.EndDateTimesAvg[i];
				} else if (instRadioB.isSelected()) {
					BeginDT = myTimeData.BeginDateTimesInst[i];
					EndDT = myTimeData.EndDateTimesInst[i];
				} else {
					// In steady state both begin and end come from the single steady-state time.
					BeginDT = myTimeData.EndDateTimesSS[i];
					EndDT = myTimeData.EndDateTimesSS[i];
				}

				String BeginDTString;
				String EndDTString;

				// When the end time's Time_ms is 0, both begin and end are written as blank
				// strings.
				if (EndDT.getTime_ms() != 0) {
					BeginDTString = BeginDT.getDateTimeString();
					EndDTString = EndDT.getDateTimeString();
				} else {
					BeginDTString = "";
					EndDTString = "";
				}

				long TimeStepFreq = myTimeData.Freqs[i];
				String AbbrevBM = myTimeData.BMAbbrev[i];
				String TimeStepType = myTimeData.TimeTypes[i];
				long Duration = myTimeData.Intervals[i];

				// The insert is positional: abbreviation, time type, begin, end, frequency,
				// duration, data type. It relies on the table's column order.
				aQuery = new StringBuffer("insert into tbler_timesteps values ('").append(AbbrevBM).append("', '")
						.append(TimeStepType).append("', '").append(BeginDTString).append("', '").append(EndDTString)
						.append("', ").append(TimeStepFreq).append(", ").append(Duration).append(", '")
						.append(dataType).append("')").toString();

				if (debug)
					UtilityBox.writeStringToFile(aQuery);

				myParent.myDBMan.exeUpdateDB(aConn, aQuery);
			}
		}

	}

	/*********************************************************************************************************
	 * force other panes to save their data
	 *********************************************************************************************************/

	private void saveDataInAllPanels() {

		// Every other panel updates first and this panel last. The output file is built only after
		// all of them have run.
		myParent.myDBSelectorPanel.updateEcoRisk();
		myParent.myAnalysisPanel.updateEcoRisk();
		myParent.myVolElementPanel.updateEcoRisk();
		myParent.myRecepPanel.updateEcoRisk();
		myParent.myOtherRecepPanel.updateEcoRisk();
		myParent.myBenchmarkPanel.updateEcoRisk();
		updateEcoRisk();

		myParent.myOutputDBFileWriter.createFileFromOutputDB();
	}

	/*****************************************************************************************
	 * putting the time data values into the EcoRisk object map.
	 ****************************************************************************************/
	private void updateEcoRisk() {

		// The data type comes from the database flags, not the radio buttons. When both averaged
		// and instantaneous data exist, "avg" is stored here even if the instantaneous button is
		// selected.
		String dataType = "ss";

		if (isInstantaneous)
			dataType = "inst";

		if (isAveraged)
			dataType = "avg";

		EcoRiskObject myER = myParent.myEcoRiskObject;

		// These key strings are how other code reads the values back from the EcoRisk object map.
		myER.changeParamValues("myTimeData", myTimeData);
		myER.changeParamValues("dataType", dataType);
		myER.changeParamValues("AllBMTypes", AllBMTypes);
		myER.changeParamValues("TimeTableModel", TimeTableModel);

		myER.setMapUpdated(true);

		if (debug)
			UtilityBox.writeStringToFile("Time points objects saved to map");

	}

	/******************************************************************************************
	 * Method to update myTimeData object GIVEN user selected options
	 ******************************************************************************************/

	private void updateMyTimeData() {

		JComboBox typeCB = null;
		JComboBox avgCB = null;
		JComboBox bCB = null;
		JComboBox eCB = null;

		DateAndTime beginDT = null;
		DateAndTime endDT = null;

		// Each chosen medium reads its own row of combos. For rows whose type is not 3 or 4, the
		// begin, end, range and frequency slots keep their previous values.
		if (eachExpoRB.isSelected()) {
			for (int i = 0; i < AllBMTypes.size(); i++) {
				BMType aBMType = (BMType) AllBMTypes.elementAt(i);

				if (aBMType.isChosen()) {
					typeCB = getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString());
					avgCB = getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString());
					bCB = getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString());
					eCB = getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString());

					// save the type of time point type
					int typeindex = typeCB.getSelectedIndex();
					// The combo index is translated by UtilityBox, so this depends on the item
					// order set in populateTimePointTypeCBs.
					myTimeData.TimeTypes[i] = UtilityBox.getTimeStepTypeGivenIndex(typeindex);

					// save the averaging period selected duration
					if (avgRadioB.isSelected()) {
						// Only the averaged mode takes the interval from the combo. The combo must
						// hold a TimeAvgPeriod, because a null selection fails on the next call.
						int avgindex = avgCB.getSelectedIndex();
						TimeAvgPeriod avgPerSel = (TimeAvgPeriod) avgCB.getSelectedItem();
						myTimeData.Intervals[i] = avgPerSel.getAvgPeriodDurationHours();
					}

					// Index 3 is "Time Point" and index 4 is "Time Range". Only these carry a
					// begin and end time.
					if (((typeCB.getSelectedIndex()) == 3) || ((typeCB.getSelectedIndex()) == 4)) {
						int indexBegin = bCB.getSelectedIndex();
						int indexEnd = eCB.getSelectedIndex();

						if (avgRadioB.isSelected()) {
							// The combo index is a position in the list stored for this medium.
							// Both were filled from the same vector in
							// populateEndAndBeginTimesComboBoxes.
							beginDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexBegin);
							endDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexEnd);
						} else {
							beginDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexBegin);
							endDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexEnd);
						}

						if (avgRadioB.isSelected()) {
							myTimeData.BeginDateTimesAvg[i] = beginDT;
							myTimeData.EndDateTimesAvg[i] = endDT;
						} else {
							myTimeData.BeginDateTimesInst[i] = beginDT;
							myTimeData.EndDateTimesInst[i] = endDT;
						}

						// calculate the new duration GIVEN the selected begin and end times
						setTimeRangeInHours(i);

						// calculate the new frequency
						setFrequencies(i);
					}

				}

			}

		}

		// One set of selections is copied to every chosen medium. This works because every chosen
		// slot holds the same date/time list object.
		if (allExpoRB.isSelected()) {
			typeCB = getCBoxFromVectorGivenName("TimeTypeCB_a");
			avgCB = getCBoxFromVectorGivenName("AvgCB_a");
			bCB = getCBoxFromVectorGivenName("BeginCB_a");
			eCB = getCBoxFromVectorGivenName("EndCB_a");

			// save the type of time point
			int typeindex = typeCB.getSelectedIndex();

			// save the averaging period in hours
			int avgindex = avgCB.getSelectedIndex();
			TimeAvgPeriod avgPerSel = (TimeAvgPeriod) avgCB.getSelectedItem();

			for (int i = 0; i < AllBMTypes.size(); i++) {
				BMType aBMType = (BMType) AllBMTypes.elementAt(i);

				if (aBMType.isChosen()) {
					myTimeData.TimeTypes[i] = UtilityBox.getTimeStepTypeGivenIndex(typeindex);

					if (avgRadioB.isSelected())
						myTimeData.Intervals[i] = avgPerSel.getAvgPeriodDurationHours();

					if (((typeCB.getSelectedIndex()) == 3) || ((typeCB.getSelectedIndex()) == 4)) {
						int indexBegin = bCB.getSelectedIndex();
						int indexEnd = eCB.getSelectedIndex();

						if (avgRadioB.isSelected()) {
							beginDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexBegin);
							endDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexEnd);
						} else {
							beginDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexBegin);
							endDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexEnd);
						}

						if (avgRadioB.isSelected()) {
							myTimeData.BeginDateTimesAvg[i] = beginDT;
							myTimeData.EndDateTimesAvg[i] = endDT;
						} else {
							myTimeData.BeginDateTimesInst[i] = beginDT;
							myTimeData.EndDateTimesInst[i] = endDT;
						}

						// calculate the new duration GIVEN the selected begin and end times
						setTimeRangeInHours(i);

						// calculate the new frequency
						setFrequencies(i);
					}

				}

			}
		}

		// isAvg follows the radio button at the time of the Done click.
		if (avgRadioB.isSelected())
			myTimeData.isAvg = true;
		else
			myTimeData.isAvg = false;

	}

	/*******************************************************************************************
	 * Method to invoke the validation of myTimeData object GIVEN user selected
	 * options
	 *******************************************************************************************/

	private boolean wasMyTimeDataValidated() {

		boolean was = true;
		JComboBox typeCB = null;
		JComboBox bCB = null;
		JComboBox eCB = null;

		DateAndTime beginDT = null;
		DateAndTime endDT = null;

		String msg = "<html>";

		if (debug)
			UtilityBox.writeStringToFile("BEGIN OF wasMyTimeDataValidated()");

		// Checks all seven rows, not only the chosen ones. Rows never filled have selected index
		// -1 and are skipped by the 3/4 tests.
		for (int i = 0; i < AllBMTypes.size(); i++) {
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (debug)
				UtilityBox.writeStringToFile(new StringBuffer("Validating ").append(aBMType.getName()).toString());

			typeCB = getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString());
			bCB = getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString());
			eCB = getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString());

			// beginDT and endDT are assigned here whenever the checks below will use them, because
			// both checks require index 3 or 4.
			if (((typeCB.getSelectedIndex()) == 3) || ((typeCB.getSelectedIndex()) == 4)) {
				int indexBegin = bCB.getSelectedIndex();
				int indexEnd = eCB.getSelectedIndex();

				if (avgRadioB.isSelected()) {
					beginDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexBegin);
					endDT = (DateAndTime) myTimeData.DateTimeListsAvg[i].elementAt(indexEnd);
				} else {
					beginDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexBegin);
					endDT = (DateAndTime) myTimeData.DateTimeListsInst[i].elementAt(indexEnd);
				}

			}

			if ((typeCB.getSelectedIndex()) == 3) {
				if (debug)
					UtilityBox.writeStringToFile(new StringBuffer("Time point selected for ")
							.append(aBMType.getName()).toString());

				if (beginDT.getTime_ms() != endDT.getTime_ms()) {
					// Row numbers shown to the user start at 1 and match the grid order of
					// exposure types.
					int row = i + 1;
					msg += "End Time Must be Equal to Begin Time at Row " + row + "<br>";
					was = false;

					if (debug)
						UtilityBox.writeStringToFile("Time point values are wrong");
				}

			}

			if ((typeCB.getSelectedIndex()) == 4) {

				if (debug)
					UtilityBox.writeStringToFile(new StringBuffer("Time range selected for ")
							.append(aBMType.getName()).toString());

				if (beginDT.getTime_ms() >= endDT.getTime_ms()) {
					int row = i + 1;
					msg += "End Time Must be Greater Than Begin Time at Row " + row + "<br>";
					was = false;

					if (debug)
						UtilityBox.writeStringToFile("Time range values are wrong");
				}
			}
		}
		msg += "</html>";

		if (!was)
			JOptionPane.showMessageDialog(this, msg, "Error: Time Ranges Selected Incorrectly", JOptionPane.ERROR_MESSAGE);

		return was;

	}

	/*************************************************************************************************************
	 * Method to invoke the validation of myTimeData object GIVEN user selected
	 * options
	 *************************************************************************************************************/

	private boolean wasMyTimeDataValidatedForAllOption() {

		boolean was = true;
		JComboBox typeCB = null;
		JComboBox bCB = null;
		JComboBox eCB = null;

		DateAndTime beginDT = null;
		DateAndTime endDT = null;

		String msg = "<html>";

		typeCB = getCBoxFromVectorGivenName("TimeTypeCB_a");
		bCB = getCBoxFromVectorGivenName("BeginCB_a");
		eCB = getCBoxFromVectorGivenName("EndCB_a");

		if (((typeCB.getSelectedIndex()) == 3) || ((typeCB.getSelectedIndex()) == 4)) {
			int indexBegin = bCB.getSelectedIndex();
			int indexEnd = eCB.getSelectedIndex();

			int slot = 0;
			for (int i = AllBMTypes.size() - 1; i >= 0; i--)
				if (((BMType) AllBMTypes.elementAt(i)).isChosen())
					slot = i;

			if (avgRadioB.isSelected()) {
				// Selection indexes from the all-option combos are resolved against the list of
				// the first chosen medium.
				beginDT = (DateAndTime) myTimeData.DateTimeListsAvg[slot].elementAt(indexBegin);
				endDT = (DateAndTime) myTimeData.DateTimeListsAvg[slot].elementAt(indexEnd);
			} else {
				beginDT = (DateAndTime) myTimeData.DateTimeListsInst[slot].elementAt(indexBegin);
				endDT = (DateAndTime) myTimeData.DateTimeListsInst[slot].elementAt(indexEnd);
			}

		}

		if ((typeCB.getSelectedIndex()) == 3) {

			if (beginDT.getTime_ms() != endDT.getTime_ms()) {
				msg += "End Time Must be Equal to Begin Time<br>";
				was = false;

				if (debug)
					UtilityBox.writeStringToFile("Time point values are wrong");
			}

		}

		if ((typeCB.getSelectedIndex()) == 4) {

			if (beginDT.getTime_ms() >= endDT.getTime_ms()) {
				msg += "End Time Must be Greater Than Begin Time<br>";
				was = false;

				if (debug)
					UtilityBox.writeStringToFile("Time range values are wrong");
			}
		}

		msg += "</html>";

		if (!was)
			JOptionPane.showMessageDialog(this, msg, "Error: Time Ranges Selected Incorrectly", JOptionPane.ERROR_MESSAGE);

		return was;

	}

	/******************************************************************************************
	 * Actionlisteners
	 ******************************************************************************************/

	/***************************************************************************************************************
	 * ActionPerformed listener for components on the page
	 **************************************************************************************************************/
	public void actionPerformed(ActionEvent e) {

		// Each source is tested separately. A button click matches at most one branch.
		if ((e.getSource().equals(helpB)))
			helpButtonActions();

		if ((e.getSource().equals(avgRadioB)))
			averageRadioBActions();

		if ((e.getSource().equals(instRadioB)))
			instRadioBActions();

		if ((e.getSource().equals(steadyRadioB)))
			steadyRadioBActions();

		if ((e.getSource().equals(eachExpoRB)))
			eachExpoActions();

		if ((e.getSource().equals(allExpoRB)))
			allExpoActions();

		if ((e.getSource().equals(doneB))) {
			// Steady-state data skips validation entirely. Tab 7 is the destination in both
			// branches.
			if (!isSteadyState)
				doneButtonActions();
			else {
				steadyStateActions();
				myParent.setSelectedIndex(7);
			}
		}

	}

	private void steadyStateActions() {

		// The steady-state query returns at most the single latest time, and element 0 is taken as
		// that time.
		Vector temp = getDateAndTimeList();

		for (int i = 0; i < AllBMTypes.size(); i++) {

			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (aBMType.isChosen()) {
				myTimeData.TimeTypes[i] = "single";
				myTimeData.Intervals[i] = 0;
				// Interval, range and frequency are forced to 0, and setFrequencies is not called,
				// so no division takes place.
				myTimeData.EndDateTimesSS[i] = (DateAndTime) temp.get(0);
				myTimeData.TimeRangeHours[i] = 0;
				myTimeData.Freqs[i] = 0;
			}
		}

		saveTimeDataToDB();
		canAdvance = true;
	}

	/*************************************************************************************************
	 * method to provide actions associated with clicking the help button.
	 ************************************************************************************************/
	private void helpButtonActions() {

		String help = "<html>Select All Time Related Information. <br>Only the rows for which you selected benchmark <br>information"
				+ " are enabled. </html>";

		JOptionPane.showMessageDialog(this, help, "Select Time Data", JOptionPane.INFORMATION_MESSAGE);
	}

	/*************************************************************************************************
	 * method to provide actions associated with clicking the done button.
	 ************************************************************************************************/

	private void doneButtonActions() {
		if (allExpoRB.isSelected())
			isAllTypesOptionSelected = true;
		else
			isAllTypesOptionSelected = false;

		// Validation runs before the update. If it fails, nothing is written to TimeData or the
		// database.
		if (isAllTypesOptionSelected) {
			if (wasMyTimeDataValidatedForAllOption() == true) {
				updateMyTimeData();
				saveTimeDataToDB();
				canAdvance = true;
			}
		} else {
			if (wasMyTimeDataValidated() == true) {
				updateMyTimeData();
				saveTimeDataToDB();

				// show the time data popup window
				TimeDataPopUp popupWin = new TimeDataPopUp(this);

				updateEcoRisk();

				canAdvance = true;
			}
		}

		// The tab changes only when canAdvance is true.
		if (canAdvance)
			myParent.setSelectedIndex(7);

	}

	private void steadyRadioBActions() {
		if (steadyRadioB.isSelected()) {
			// Steady state has no averaging or range choices, so both option blocks are locked.
			allExpoRB.setEnabled(false);
			eachExpoRB.setEnabled(false);

			disablePanel(allExpoFinalPanel);
			disablePanel(eachExpoFinalPanel);
		}
	}

	/*******************************************************************************************************
	 * method associated with clicking the Average radio button
	 ******************************************************************************************************/
	private void averageRadioBActions() {
		// if the user checked to select one time point type for all exposure estimates
		if (allExpoRB.isSelected()) {
			// The averaged mode needs a period, so the averaging combo for the active option is
			// enabled.
			allExpoRB.setEnabled(true);
			enablePanel(allExpoFinalPanel);
			getCBoxFromVectorGivenName("AvgCB_a").setEnabled(true);

		}

		if (eachExpoRB.isSelected()) {
			enableComboBoxesIfMediaSelected();

			for (int i = 0; i < 7; i++) {
				BMType aBMType = (BMType) AllBMTypes.elementAt(i);

				if (aBMType.isChosen())
					getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString()).setEnabled(true);
			}
		}

		// The date/time query depends on whether the averaged or instantaneous button is selected,
		// so Begin/End must be refilled after every switch.
		populateEndAndBeginTimesComboBoxes();

	}

	/*******************************************************************************************************
	 * method associated with clicking the Instantaneous radio button
	 ******************************************************************************************************/
	private void instRadioBActions() {
		// if the user checked to select one time point type for all exposure estimates
		if (allExpoRB.isSelected()) {
			allExpoRB.setEnabled(true);
			enablePanel(allExpoFinalPanel);

			// Instantaneous data takes its interval from setIntervals, so no period is selectable.
			getCBoxFromVectorGivenName("AvgCB_a").setEnabled(false);
		}

		if (eachExpoRB.isSelected()) {
			enableComboBoxesIfMediaSelected();

			for (int i = 0; i < 7; i++) {
				BMType aBMType = (BMType) AllBMTypes.elementAt(i);

				if (aBMType.isChosen())
					getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString()).setEnabled(false);
			}

		}
		// Switches the Begin/End contents to the instantaneous times.
		populateEndAndBeginTimesComboBoxes();

	}

	/****************************************************************************************************
	 * if user checked for a separate time point type for each exposure estimate.
	 ***************************************************************************************************/

	private void eachExpoActions() {

		// if the user checked to select a time point type for each exposure estimate
		if (eachExpoRB.isSelected()) {
			// Switching to the each-type option resets every enabled row to "All Times", which
			// needs no Begin/End.
			disablePanel(allExpoFinalPanel);
			enablePanel(eachExpoFinalPanel);

			// enable the comboboxes for the selected medias
			enableComboBoxesIfMediaSelected();

			// default the contents of the comboboxes Vector
			JComboBox aCB = null;

			for (int i = 0; i < 7; i++) {

				// default the contents of the TimeTypesCB Vector
				aCB = getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString());
				// Only enabled rows are reset. These are the chosen media, whose type combos were
				// filled with five items, so index 0 exists.
				if (aCB.isEnabled())
					aCB.setSelectedIndex(0);

				// default the contents of the BeginCB Vector
				aCB = getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString());
				// Disabled explicitly because setSelectedIndex(0) fires no item event when index 0
				// was already selected.
				if (aCB.isEnabled())
					aCB.setEnabled(false);

				// default the contents of the EndCB Vector
				aCB = getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString());
				if (aCB.isEnabled())
					aCB.setEnabled(false);

			}
		}
	}

	/****************************************************************************************************
	 * Method to determine which media types were selected in the recoruds by
	 * media tables
	 ***************************************************************************************************/
	private void determineWhichMediaWereSelected() {

		// de-initialize BM types objects
		for (int i = 0; i < AllBMTypes.size(); i++) {
			((BMType) AllBMTypes.elementAt(i)).setChosen(false);
		}

		// set the index 0 media to true if oral intake was selected in the database selector panel
		if (DBSelectorPanel.oralIntake) {
			((BMType) AllBMTypes.elementAt(0)).setChosen(true);
		}

		// set the index 1 media to true if body burden was selected in the database selector panel
		if (DBSelectorPanel.bodyBurden) {
			((BMType) AllBMTypes.elementAt(1)).setChosen(true);
		}

		// All flags were cleared above, so deselected media drop out. Oral intake and body burden
		// come from the database selector flags. With no record list, only those two can be
		// chosen.
		if (recsByMedia != null) {
			// parse the results by media rows
			for (int i = 0; i < recsByMedia.size(); i++) {
				RecMatchTblModelRow aRow = (RecMatchTblModelRow) recsByMedia.get(i);

				// if the media type in the current record was selected
				if (aRow.isSelected()) {
					// Names are compared without regard to case. "Surface Soil" and "Root Zone"
					// both map to soil (3). "Surface Water" marks both dissolved (5) and total
					// (6).
					String mediumName = aRow.getCompName();

					// which media type was selected
					if (mediumName.equalsIgnoreCase("Sediment")) {
						((BMType) AllBMTypes.elementAt(2)).setChosen(true);
					} else if (mediumName.equalsIgnoreCase("Surface Soil") || mediumName.equalsIgnoreCase("Root Zone")) {
						((BMType) AllBMTypes.elementAt(3)).setChosen(true);
					} else if (mediumName.equalsIgnoreCase("Air")) {
						((BMType) AllBMTypes.elementAt(4)).setChosen(true);
					} else if (mediumName.equalsIgnoreCase("Surface Water")) {
						((BMType) AllBMTypes.elementAt(5)).setChosen(true);
						((BMType) AllBMTypes.elementAt(6)).setChosen(true);
					}
				}
			}
		}

	}

	/****************************************************************************************************
	 * Method to enable and disable combo boxes
	 ***************************************************************************************************/

	private void enableComboBoxesIfMediaSelected() {

		// The chosen flags are recomputed first, so the enabled rows always reflect the current
		// media selection.
		determineWhichMediaWereSelected();
		int i;

		// disable all comboboxes
		for (i = 0; i < AllBMTypes.size(); i++) {
			// Everything is disabled first and then chosen rows are re-enabled. Begin/End end up
			// enabled for chosen rows, and callers disable them afterwards where needed.
			getLabelFromVectorGivenName(new StringBuffer("ExpTypeLbl_").append(i).toString()).setEnabled(false);
			getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString()).setEnabled(false);
			getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString()).setEnabled(false);
			getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString()).setEnabled(false);
			getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString()).setEnabled(false);

		}

		// enable comboboxes for the selected types
		for (i = 0; i < AllBMTypes.size(); i++) {
			// Callers may adjust the averaging combos after this call. For example,
			// instRadioBActions disables them again.
			BMType aBMType = (BMType) AllBMTypes.elementAt(i);

			if (aBMType.isChosen()) {
				getLabelFromVectorGivenName(new StringBuffer("ExpTypeLbl_").append(i).toString()).setEnabled(true);
				getCBoxFromVectorGivenName(new StringBuffer("AvgCB_").append(i).toString()).setEnabled(true);
				getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString()).setEnabled(true);
				getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString()).setEnabled(true);
				getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString()).setEnabled(true);
			}
		}
	}

	/****************************************************************************************************
	 * if user checked for one exposure type for all the exposure estimates.
	 ***************************************************************************************************/

	private void allExpoActions() {

		// if the user checked to select ONE time point type all exposure estimates
		if (allExpoRB.isSelected()) {
			// Switching to the all-types option locks the per-type rows and resets the single row
			// to "All Times".
			disablePanel(eachExpoFinalPanel);
			enablePanel(allExpoFinalPanel);

			// default the contents of the TimeTypesCB Vector
			JComboBox aCB = getCBoxFromVectorGivenName("TimeTypeCB_a");
			// Requires TimeTypeCB_a to be filled, which happens in the non-steady branch of
			// setInitialValues.
			aCB.setSelectedIndex(0);

			// default the contents of the BeginCB Vector
			aCB = getCBoxFromVectorGivenName("BeginCB_a");
			// Disabled explicitly because no item event fires when index 0 was already selected.
			aCB.setEnabled(false);

			// default the contents of the EndCB Vector
			aCB = getCBoxFromVectorGivenName("EndCB_a");
			aCB.setEnabled(false);
		}
	}

	/******************************************************************************************************
	 * ItemListener listener for comboboxes. Actions for time point type
	 * comboboxes. Based on time point types, disable and enable certain
	 * comboboxes
	 ******************************************************************************************************/
	public void itemStateChanged(ItemEvent e) {

		// Only the type combos register this listener. The source is matched by identity against
		// the named combos.
		JComboBox aCB = (JComboBox) e.getSource();

		// Fires for both the deselect and the select event of a change. Both read the current
		// selection, so they give the same result.
		if ((aCB.getSelectedIndex() == 3) || (aCB.getSelectedIndex() == 4)) {
			// Index 3 ("Time Point") and index 4 ("Time Range") unlock Begin/End for the matching
			// row. Any other choice locks them.
			if (aCB == getCBoxFromVectorGivenName("TimeTypeCB_a")) {
				getCBoxFromVectorGivenName("BeginCB_a").setEnabled(true);
				getCBoxFromVectorGivenName("EndCB_a").setEnabled(true);
			}

			for (int i = 0; i < 7; i++) {
				if (aCB == getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString())) {
					getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString()).setEnabled(true);
					getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString()).setEnabled(true);
				}
			}

		} else {
			if (aCB == getCBoxFromVectorGivenName("TimeTypeCB_a")) {
				getCBoxFromVectorGivenName("BeginCB_a").setEnabled(false);
				getCBoxFromVectorGivenName("EndCB_a").setEnabled(false);
			}

			for (int i = 0; i < 7; i++) {
				if (aCB == getCBoxFromVectorGivenName(new StringBuffer("TimeTypeCB_").append(i).toString())) {
					getCBoxFromVectorGivenName(new StringBuffer("BeginCB_").append(i).toString()).setEnabled(false);
					getCBoxFromVectorGivenName(new StringBuffer("EndCB_").append(i).toString()).setEnabled(false);
				}
			}
		}

	}

	/***************************************************************************
	 * Protected Methods
	 **************************************************************************/
	protected EcoRiskTabPane getMyParent() {
		return myParent;
	}

	protected TimeData getMyTimeData() {
		return myTimeData;
	}

	protected int getRowsInTable() {
		return rowsInTable;
	}

	protected void setChosenMediaVector(Vector chosenMedia) {
		recsByMedia = chosenMedia;
	}

	protected void enablePanel(Container c) {
		// Recurses into every nested Container, including the internals of combo boxes.
		Component[] components = c.getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].setEnabled(true);
			if (components[i] instanceof Container)
				enablePanel((Container) components[i]);
		}
	}

	protected void disablePanel(Container c) {
		// A JComboBox is itself a Container. Recursion stops at it, and its own children are left
		// as they are.
		Component[] components = c.getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].setEnabled(false);
			if (components[i] instanceof Container) {
				if (components[i] instanceof JComboBox)
					components[i].disable();
				else
					disablePanel((Container) components[i]);
			}
		}
	}
}
