/*
 * A Swing panel that lets the user pick subsets of locations, source types and chemicals read from
 * lookup tables in the chosen database, plus metric options, and turns those picks into selection
 * tables in that database. loadComponents picks a layout by model name: one with study areas and
 * facilities, or one with states. Either layout fills parallel name and ID vectors from queries
 * and builds multi-select lists over them. isValidated later maps the selected indices back
 * through the ID vectors and either calls the grouping panel's whole-table builders or creates
 * sel_* tables itself. createHashMap and loadFromHashMap carry the vectors and option flags
 * through a map held by the parent, and initialize clears everything so the next loadComponents
 * rebuilds. loadComponents must run before isValidated, loadFromHashMap or initialize, because the
 * list fields stay null until then.
 */
package gov.zenleza.trim.risk.inhmetrics;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class MultiDisplayPanel extends JPanel {

	/**
	 * Taken from the parent's database panel in the constructor and fetched again in
	 * populateHapemVectors; every query and table creation in this panel goes through it.
	 */
	ConnectionManager aConnMan;

	public MainInhMetricsPane myParent;

	/**
	 * Set once the states layout has been built, so later loadComponents calls with the same model
	 * do not rebuild it; cleared only by initialize.
	 */
	public boolean alreadyLoadedH;

	/**
	 * Same guard as alreadyLoadedH, for the study area and facility layout.
	 */
	public boolean alreadyLoadedA;

	private String modelName;

	private JTable multiDisplayTbl;

	private JScrollPane tablePane;

	private JList firstList;

	private JList secondList;

	private JList sourceList;

	private JList chemList;

	private JScrollPane listPane4;

	private JScrollPane listPane3;

	private JScrollPane listPane2;

	private JScrollPane listPane1;

	private JLabel chemListLbl;

	private JLabel secondLbl;

	private JLabel sourceLbl;

	private JLabel firstLbl;

	private JRadioButton eachMetrics;

	private JPanel eachMetricsPanel;

	private JPanel allMetricsPanel;

	private JRadioButton allMetrics;

	private ButtonGroup radioButtonGrp;

	private JLabel topLabel;

	private JPanel topLabelPanel;

	private JLabel acrLbl;

	private JPanel acrLblPanel;

	private JLabel ahqLbl;

	private JPanel ahqLblPanel;

	private JButton backButton;

	private JPanel bottomLblPanel;

	/**
	 * Index 0 holds the "Each" entry; each later index holds the name whose ID sits at the same
	 * index of listVector1IDs.
	 */
	private Vector listVector1;

	/**
	 * Parallel to listVector1: -1 at index 0 for "Each", then the database IDs in query order.
	 */
	private Vector listVector1IDs;

	private Vector listVector2;

	/**
	 * Parallel to listVector2, filled only on the study area path.
	 */
	private Vector listVector2IDs;

	private Vector sourceVector;

	private Vector sourceIDs;

	private Vector chemVector;

	private Vector chemIDs;

	private MultiDisplayTable tblModel;

	private JScrollPane scrollPane;

	private JPanel backButtonPanel;

	private String dbName;

	/**
	 * A text flag, not a boolean, because it is written into the shared map as a string; it stays
	 * "null" until isValidated sets "true" or "false".
	 */
	private String strMultiAgg = "null";

	/**
	 * Text form of the urban/rural checkbox; isValidated writes it and initialize resets it to
	 * "false".
	 */
	private String strUrbanRural = "false";

	private JPanel tablePanel;

	private JCheckBox urbanRural;

	private JPanel urbanRuralPanel;

	/**
	 * Result of the last isValidated run; any empty category or caught exception sets it to false.
	 */
	private boolean isMultiValidated;

	private JLabel infoLbl = new JLabel(
			"This table is for informational purposes only");

	private JPanel infoLblPanel;

	/**
	 * Holds the prompt chosen in loadComponents for the current model.
	 */
	private String topLblText = "";

	/**
	 * Builds the parts both layouts share: labels, radio buttons, the checkbox, the four scroll
	 * panes and empty vectors. The lists and the table are created later by the construct methods.
	 */
	public MultiDisplayPanel(MainInhMetricsPane MP) {
		this.myParent = MP;
		// Reads the connection manager through the parent, so the parent's database panel must
		// already be set when this panel is constructed.
		aConnMan = myParent.myDatabasePanel.getAConnectionManager();
		infoLblPanel = new JPanel();
		infoLblPanel.setLayout(new BoxLayout(infoLblPanel, BoxLayout.X_AXIS));
		infoLblPanel.add(Box.createHorizontalStrut(50));
		infoLblPanel.add(infoLbl);
		alreadyLoadedH = false;
		alreadyLoadedA = false;
		// Holds no children in the code shown; the footer rows are added directly to this panel
		// instead.
		bottomLblPanel = new JPanel(new VerticalFlowLayout());

		backButtonPanel = new JPanel();
		backButtonPanel.setLayout(new BoxLayout(backButtonPanel,
				BoxLayout.X_AXIS));

		topLabel = new JLabel();
		topLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topLabel.setText("");
		topLabelPanel = new JPanel();
		topLabelPanel.setLayout(new BoxLayout(topLabelPanel, BoxLayout.X_AXIS));
		topLabelPanel.add(topLabel);
		// The trailing glue pushes the label to the left edge of its row.
		topLabelPanel.add(Box.createHorizontalGlue());

		eachMetrics = new JRadioButton(
				"Derive metrics for each individually and in aggregates");
		eachMetrics.setSelected(true);
		allMetrics = new JRadioButton("Derive metrics for the aggregates only");
		// The group keeps the two metric choices exclusive, so selecting one clears the other;
		// eachMetrics starts selected.
		radioButtonGrp = new ButtonGroup();

		radioButtonGrp.add(eachMetrics);
		radioButtonGrp.add(allMetrics);

		eachMetricsPanel = new JPanel();
		eachMetricsPanel.setLayout(new BoxLayout(eachMetricsPanel,
				BoxLayout.X_AXIS));
		eachMetricsPanel.add(eachMetrics);
		eachMetricsPanel.add(Box.createHorizontalGlue());
		allMetricsPanel = new JPanel();
		allMetricsPanel
				.setLayout(new BoxLayout(allMetricsPanel, BoxLayout.X_AXIS));
		allMetricsPanel.add(allMetrics);
		allMetricsPanel.add(Box.createHorizontalGlue());

		// Shown only in the states layout, but isValidated reads it for either model.
		urbanRural = new JCheckBox(
				"Derive urban and rural sub-totals for all metrics");
		urbanRuralPanel = new JPanel();
		urbanRuralPanel.setLayout(new BoxLayout(urbanRuralPanel,
				BoxLayout.X_AXIS));
		urbanRuralPanel.add(urbanRural);
		urbanRuralPanel.add(Box.createHorizontalGlue());

		firstLbl = new JLabel();
		secondLbl = new JLabel();
		sourceLbl = new JLabel();
		sourceLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		sourceLbl.setText("Source");
		chemListLbl = new JLabel();
		chemListLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		chemListLbl.setText("Chemical");

		// The four scroll panes are reused on every rebuild; the construct methods only swap the
		// list shown in their viewport.
		listPane1 = new JScrollPane();
		listPane1.setViewportBorder(BorderFactory.createEtchedBorder());
		listPane1.setAutoscrolls(true);
		listPane1.setBorder(BorderFactory.createEtchedBorder());

		listPane2 = new JScrollPane();
		listPane2.setViewportBorder(BorderFactory.createEtchedBorder());
		listPane2.setAutoscrolls(true);
		listPane2.setBorder(BorderFactory.createEtchedBorder());

		listPane3 = new JScrollPane();
		listPane3.setViewportBorder(BorderFactory.createEtchedBorder());
		listPane3.setAutoscrolls(true);
		listPane3.setBorder(BorderFactory.createEtchedBorder());

		listPane4 = new JScrollPane();
		listPane4.setViewportBorder(BorderFactory.createEtchedBorder());
		listPane4.setAutoscrolls(true);
		listPane4.setBorder(BorderFactory.createEtchedBorder());

		listVector1 = new Vector(); // to hold Study Area names or State names.
		listVector2 = new Vector(); // to hold Facility names
		listVector1IDs = new Vector();
		listVector2IDs = new Vector();
		sourceVector = new Vector();
		chemVector = new Vector();
		sourceIDs = new Vector();
		chemIDs = new Vector();

		// The two footer labels explain the table's column abbreviations and appear under the
		// table in both layouts.
		acrLbl = new JLabel();
		ahqLbl = new JLabel();
		ahqLbl
				.setText("#AHQs : Number of modeled individuals with chronic hazard");
		ahqLblPanel = new JPanel();
		ahqLblPanel.setLayout(new BoxLayout(ahqLblPanel, BoxLayout.X_AXIS));
		ahqLblPanel.add(ahqLbl);
		ahqLblPanel.add(Box.createHorizontalGlue());

		acrLblPanel = new JPanel();
		acrLblPanel.setLayout(new BoxLayout(acrLblPanel, BoxLayout.X_AXIS));
		acrLblPanel.add(acrLbl);
		acrLblPanel.add(Box.createHorizontalGlue());

		acrLbl.setText("#ACRs : Number of modeled individuals with cancer risk");

		backButton = new JButton("<< Back");
		// The anonymous listener only forwards to backButton_actionPerformed.
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backButton_actionPerformed(e);
			}
		});
	}

	/**
	 * Advances the CardLayout of the grouping panel's card panel to its next card; which screen
	 * that is depends on the order of cards in that panel.
	 */
	protected void backButton_actionPerformed(ActionEvent e) {
		JPanel cardPanel = myParent.myGroupingPanel.getCardPanel();
		CardLayout c1 = (CardLayout) (cardPanel.getLayout());
		c1.next(cardPanel);
	}

	/**
	 * The layout is built before the prompt is set, and a model name matching neither value leaves
	 * both the panel and the prompt unchanged. Example: "APEX" matches the first branch because
	 * the comparison ignores case.
	 */
	void loadComponents(String modelName) {
		this.modelName = modelName;
		if (this.modelName.equalsIgnoreCase("apex")) {
			loadApexComponents();
			topLblText = "Select a subset of study areas, facilities,"
					+ " sources, and/or chemicals";
			topLabel.setText(topLblText);
		} else if (this.modelName.equalsIgnoreCase("hapem")) {
			loadHapemComponents();
			topLblText = "Select a subset of states, sources,"
					+ " and/or chemicals";
			topLabel.setText(topLblText);
		}
	}

	/**
	 * removeAll clears whatever the other layout added, so switching models replaces the content
	 * rather than stacking it. The rows are then added top to bottom: back button, prompt, lists,
	 * metric choices, note, table and footers.
	 */
	private void loadApexComponents() {
		if (!alreadyLoadedA) {
			this.removeAll();
			alreadyLoadedA = true;
			// A fixed 500 by 500 preferred size, so the parent container sees the same size
			// request for either layout.
			this.setPreferredSize(new Dimension(500, 500));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			backButtonPanel.add(backButton);
			backButtonPanel.add(Box.createHorizontalGlue());
			add(backButtonPanel);
			add(topLabelPanel);
			add(constructApexListBoxes());
			add(eachMetricsPanel);
			add(allMetricsPanel);
			add(infoLblPanel);
			add(constructApexTable());
			add(ahqLblPanel);
			add(acrLblPanel);
		}
	}

	/**
	 * Mirrors loadApexComponents, but it uses three lists and puts the urban/rural checkbox where
	 * the two metric radio buttons go.
	 */
	private void loadHapemComponents() {
		if (!alreadyLoadedH) {
			this.removeAll();
			alreadyLoadedH = true;
			this.setPreferredSize(new Dimension(500, 500));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			backButtonPanel.add(backButton);
			backButtonPanel.add(Box.createHorizontalGlue());
			add(backButtonPanel);
			add(topLabelPanel);
			add(constructHapemListBoxes());
			add(urbanRuralPanel);
			add(infoLblPanel);
			add(constructHapemTable());
			add(ahqLblPanel);
			add(acrLblPanel);
		}
	}

	/**
	 * Stacks a row of labels above a row of three lists: state, source and chemical. The vectors
	 * are filled before the JLists are built over them, so the lists open with the query results.
	 */
	private JPanel constructHapemListBoxes() {
		String dbName = myParent.myDatabasePanel.getStrMicroDBName();
		JPanel listPanel = new JPanel();
		JPanel hapemLblPanel = new JPanel();
		JPanel hapemListPanel = new JPanel();
		BoxLayout box1 = new BoxLayout(listPanel, BoxLayout.X_AXIS);
		BoxLayout box2 = new BoxLayout(hapemLblPanel, BoxLayout.LINE_AXIS);
		BoxLayout box3 = new BoxLayout(hapemListPanel, BoxLayout.Y_AXIS);
		hapemListPanel.setLayout(box3);
		listPanel.setLayout(box1);
		hapemLblPanel.setLayout(box2);
		firstLbl.setText("State");
		firstLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		// Appends to the shared vectors, so they must be empty here; initialize clears them
		// between loads.
		populateHapemVectors(dbName);
		firstList = new JList(listVector1);
		firstList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		firstList.setVisibleRowCount(5);
		// Sets the pane's size to the size the list asks for with five visible rows, so each list
		// shows about five entries before it scrolls.
		listPane1.setSize(firstList.getPreferredScrollableViewportSize());
		listPane1.getViewport().setView(firstList);
		sourceList = new JList(sourceVector);
		sourceList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sourceList.setVisibleRowCount(5);
		listPane3.setSize(sourceList.getPreferredScrollableViewportSize());
		listPane3.getViewport().setView(sourceList);
		chemList = new JList(chemVector);
		chemList.setVisibleRowCount(5);
		chemList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listPane4.setSize(chemList.getPreferredScrollableViewportSize());
		listPane4.getViewport().setView(chemList);
		listPanel.add(listPane1);
		listPanel.add(Box.createHorizontalStrut(50));
		listPanel.add(listPane3);
		listPanel.add(Box.createHorizontalStrut(50));
		listPanel.add(listPane4);
		hapemLblPanel.add(firstLbl);
		// The fixed 160 and 140 pixel struts space the labels so that each one sits roughly above
		// its list in the row below; changing the 50 pixel gaps between the lists would throw this
		// off.
		hapemLblPanel.add(Box.createHorizontalStrut(160));
		hapemLblPanel.add(sourceLbl);
		hapemLblPanel.add(Box.createHorizontalStrut(140));
		hapemLblPanel.add(chemListLbl);
		hapemListPanel.add(hapemLblPanel);
		hapemListPanel.add(listPanel);
		return (hapemListPanel);
	}

	/**
	 * Lays out four columns (study area, facility, source, chemical), each a label stacked over
	 * its list. GridLayout(0, 4) allows any number of rows with four columns, so the four column
	 * panels fill exactly one row.
	 */
	private JPanel constructApexListBoxes() {
		String dbName = myParent.myDatabasePanel.getStrMicroDBName();
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(0, 4));
		firstLbl.setText("Study Area");
		firstLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		firstLbl.setHorizontalAlignment(SwingConstants.LEFT);
		firstLbl.setHorizontalTextPosition(SwingConstants.LEADING);
		// The trailing spaces in the text widen the label; they have no other effect.
		secondLbl.setText("Facility               ");
		secondLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		secondLbl.setHorizontalAlignment(SwingConstants.LEFT);
		populateApexVectors(dbName);
		firstList = new JList(listVector1);
		// The BoxLayout Y_AXIS below puts each label above its list.
		firstList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		firstList.setVisibleRowCount(5);
		listPane1.setSize(firstList.getPreferredScrollableViewportSize());
		listPane1.getViewport().setView(firstList);
		JPanel firstPanel = new JPanel();
		firstPanel.setLayout(new BoxLayout(firstPanel, BoxLayout.Y_AXIS));
		firstPanel.add(firstLbl);
		firstPanel.add(Box.createVerticalStrut(10));
		firstPanel.add(listPane1);
		secondList = new JList(listVector2);
		secondList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		secondList.setVisibleRowCount(5);
		listPane2.setSize(secondList.getPreferredScrollableViewportSize());
		listPane2.getViewport().setView(secondList);
		JPanel secondPanel = new JPanel();
		secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));
		secondPanel.add(secondLbl);
		secondPanel.add(Box.createVerticalStrut(10));
		secondPanel.add(listPane2);
		sourceList = new JList(sourceVector);
		sourceList.setVisibleRowCount(5);
		sourceList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listPane3.setSize(sourceList.getPreferredScrollableViewportSize());
		listPane3.getViewport().setView(sourceList);
		JPanel sourcePanel = new JPanel();
		sourcePanel.setLayout(new BoxLayout(sourcePanel, BoxLayout.Y_AXIS));
		sourcePanel.add(sourceLbl);
		sourcePanel.add(Box.createVerticalStrut(10));
		sourcePanel.add(listPane3);
		chemList = new JList(chemVector);
		chemList.setVisibleRowCount(5);
		chemList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listPane4.setSize(chemList.getPreferredScrollableViewportSize());
		listPane4.getViewport().setView(chemList);
		JPanel chemPanel = new JPanel();
		chemPanel.setLayout(new BoxLayout(chemPanel, BoxLayout.Y_AXIS));
		chemPanel.add(chemListLbl);
		chemPanel.add(Box.createVerticalStrut(10));
		chemPanel.add(listPane4);
		listPanel.add(firstPanel);
		listPanel.add(secondPanel);
		listPanel.add(sourcePanel);
		listPanel.add(chemPanel);
		return (listPanel);
	}

	/**
	 * Wraps the MultiDisplayTable model in a TableSorter and shows the sorter in the JTable, so
	 * rows pass through the sorter. The header is handed to the sorter after the JTable exists
	 * because the header belongs to that table.
	 */
	private JPanel constructApexTable() {
		tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		// The table model receives the model name set by loadComponents, so this method must run
		// after that field is assigned.
		tblModel = new MultiDisplayTable(modelName, myParent);
		TableSorter tblSorter = new TableSorter(tblModel);
		multiDisplayTbl = new JTable(tblSorter);
		tblSorter.setTableHeader(multiDisplayTbl.getTableHeader());
		multiDisplayTbl.setPreferredScrollableViewportSize(new Dimension(400,
				200));
		scrollPane = new JScrollPane(multiDisplayTbl);
		// tablePanel is kept in a field so that initialize can remove this table from the panel
		// later.
		tablePanel.add(scrollPane);
		return (tablePanel);
	}

	/**
	 * Builds the same sorted table as constructApexTable; both exist so each layout can call its
	 * own builder.
	 */
	private JPanel constructHapemTable() {
		tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tblModel = new MultiDisplayTable(modelName, myParent);
		TableSorter tblSorter = new TableSorter(tblModel);
		multiDisplayTbl = new JTable(tblSorter);
		tblSorter.setTableHeader(multiDisplayTbl.getTableHeader());
		multiDisplayTbl.setPreferredScrollableViewportSize(new Dimension(400,
				200));
		scrollPane = new JScrollPane(multiDisplayTbl);
		tablePanel.add(scrollPane);
		return (tablePanel);
	}

	/**
	 * Runs four lookup queries on one connection and fills the four name/ID vector pairs. Each
	 * pair starts with "Each" and ID -1, then takes one entry per row in result order. Example: if
	 * the study area query returns (North, 7) and (South, 9), listVector1 becomes [Each, North,
	 * South] and listVector1IDs becomes [-1, 7, 9].
	 */
	private void populateApexVectors(String dbName) {
		ResultSet myRS = null;
		try {
			Connection aConn = aConnMan.setMySQLConnectionDB(dbName);
			String aQuery = "select distinct StudyAreaName, StudyAreaID from StudyAreas";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			// A null result set is turned into an SQLException so the single catch below reports
			// it. Vectors filled by earlier queries keep their entries.
			if (myRS == null)
				throw new SQLException("Error reading study area names from database");
			// "Each" goes in before the rows, so index 0 is always the whole-table choice that
			// isValidated tests for.
			listVector1.add("Each");
			listVector1IDs.add(new Integer(-1));
			while (myRS.next()) {
				listVector1.add(myRS.getString(1));
				listVector1IDs.add(new Integer(myRS.getInt(2)));
			}
			aQuery = "select distinct FacilityName,FacilityID from facilities";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading facility names from database");
			listVector2.add("Each");
			listVector2IDs.add(new Integer(-1));
			while (myRS.next()) {
				listVector2.add(myRS.getString(1));
				listVector2IDs.add(new Integer(myRS.getInt(2)));
			}
			aQuery = "select distinct SourceTypeName, SourceTypeID from SourceTypes";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading sourcetypes from database");
			sourceVector.add("Each");
			sourceIDs.add(new Integer(-1));
			while (myRS.next()) {
				sourceVector.add(myRS.getString(1));
				sourceIDs.add(new Integer(myRS.getInt(2)));
			}
			aQuery = "select distinct ChemName, chemical_num from Chemicals";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading chemicals from database");
			chemVector.add("Each");
			chemIDs.add(new Integer(-1));
			while (myRS.next()) {
				chemVector.add(myRS.getString(1));
				chemIDs.add(new Integer(myRS.getInt(2)));
			}
			return;
		} catch (SQLException sqlE) {
			System.err.println((new StringBuffer("Exception ")).append(sqlE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Error Connecting to Database ", "Error Dialog", 0);
		} catch (ClassNotFoundException cnfE) {
			System.err.println((new StringBuffer("Exception ")).append(cnfE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Class Not Found Exception ", "Error Dialog", 0);
		} catch (IllegalAccessException iaE) {
			System.err.println((new StringBuffer("Exception ")).append(iaE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Illegal Access Exception ", "Error Dialog", 0);
		} catch (InstantiationException iE) {
			System.err.println((new StringBuffer("Exception ")).append(iE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Could not create an instance ", "Error Dialog", 0);
		}
	}

	/**
	 * Follows the same pattern as populateApexVectors for three tables: states, source types and
	 * chemicals. It also records dbName and fetches the connection manager from the parent again
	 * before connecting.
	 */
	private void populateHapemVectors(String dbName) {
		ResultSet myRS = null;
		this.dbName = dbName;
		aConnMan = myParent.myDatabasePanel.getAConnectionManager();
		try {
			Connection aConn = aConnMan.setMySQLConnectionDB(dbName);
			String aQuery = "select distinct state_name, state_id from States";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading state names from database");
			listVector1.add("Each");
			listVector1IDs.add(new Integer(-1));
			while (myRS.next()) {
				listVector1.add(myRS.getString(1));
				listVector1IDs.add(new Integer(myRS.getInt(2)));
			}
			aQuery = "select distinct SourceTypeName, SourceTypeID from SourceTypes";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading sourcetypes from database");
			sourceVector.add("Each");
			sourceIDs.add(new Integer(-1));
			while (myRS.next()) {
				sourceVector.add(myRS.getString(1));
				sourceIDs.add(new Integer(myRS.getInt(2)));
			}
			aQuery = "select distinct ChemName, Chemical_num from Chemicals";
			myRS = aConnMan.exeQuery(aConn, aQuery);
			if (myRS == null)
				throw new SQLException("Error reading chemicals from database");
			chemVector.add("Each");
			chemIDs.add(new Integer(-1));
			while (myRS.next()) {
				chemVector.add(myRS.getString(1));
				chemIDs.add(new Integer(myRS.getInt(2)));
			}
			return;
		} catch (SQLException sqlE) {
			System.err.println((new StringBuffer("Exception ")).append(sqlE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Error Connecting to Database ", "Error Dialog", 0);
		} catch (ClassNotFoundException cnfE) {
			System.err.println((new StringBuffer("Exception ")).append(cnfE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Class Not Found Exception ", "Error Dialog", 0);
		} catch (IllegalAccessException iaE) {
			System.err.println((new StringBuffer("Exception ")).append(iaE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Illegal Access Exception ", "Error Dialog", 0);
		} catch (InstantiationException iE) {
			System.err.println((new StringBuffer("Exception ")).append(iE).toString());
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Could not create an instance ", "Error Dialog", 0);
		}
	}

	/**
	 * Stores references to the panel's own vectors, not copies, so later changes to those vectors
	 * show through the map. The list vectors go under model-specific keys: studyAreaVector and
	 * facilityVector, or stateVector. The two radio states go in as Booleans, and the two text
	 * flags go in as they were last set by isValidated.
	 */
	public void createHashMap(HashMap myHashMap) {
		myHashMap.put(new String("sourceVector"), sourceVector);
		myHashMap.put(new String("chemicalVector"), chemVector);
		if (modelName.equalsIgnoreCase("apex")) {
			myHashMap.put(new String("studyAreaVector"), listVector1);
			myHashMap.put(new String("facilityVector"), listVector2);
		} else {
			myHashMap.put(new String("stateVector"), listVector1);
		}
		myHashMap.put(new String("subIndMetrics"), new Boolean(eachMetrics
				.isSelected()));
		myHashMap.put(new String("subAggMetrics"), new Boolean(allMetrics
				.isSelected()));
		myHashMap.put(new String("strMultiAgg"), strMultiAgg);
		myHashMap.put(new String("strUrbanRural"), strUrbanRural);
	}

	/**
	 * Reads from the map held by the parent's myInhMetricsObject, not from a parameter. It
	 * replaces the items of each list with the stored vectors and restores the radio buttons. The
	 * ID vectors are left as they are.
	 */
	public void loadFromHashMap() {
		Vector srcVector = new Vector();
		Vector cheVector = new Vector();
		Vector firstVector = new Vector();
		Vector secVector = new Vector();
		firstList.removeAll();
		sourceList.removeAll();
		chemList.removeAll();
		srcVector = (Vector) myParent.myInhMetricsObject.myHashMap
				.get(new String("sourceVector"));
		sourceList.setListData(srcVector);
		cheVector = (Vector) myParent.myInhMetricsObject.myHashMap
				.get(new String("chemicalVector"));
		chemList.setListData(cheVector);
		// A non-apex model reads only stateVector, so the facility list is untouched on that path
		// and may still be null.
		if (modelName.equalsIgnoreCase("apex")) {
			secondList.removeAll();
			firstVector = (Vector) myParent.myInhMetricsObject.myHashMap
					.get(new String("studyAreaVector"));
			firstList.setListData(firstVector);
			secVector = (Vector) myParent.myInhMetricsObject.myHashMap
					.get(new String("facilityVector"));
			secondList.setListData(secVector);
		} else {
			firstVector = (Vector) myParent.myInhMetricsObject.myHashMap
					.get(new String("stateVector"));
			firstList.setListData(firstVector);
		}
		// The Booleans are unboxed for setSelected, so a map missing either key throws a
		// NullPointerException here.
		eachMetrics.setSelected((Boolean) myParent.myInhMetricsObject.myHashMap
				.get(new String("subIndMetrics")));
		allMetrics.setSelected((Boolean) myParent.myInhMetricsObject.myHashMap
				.get(new String("subAggMetrics")));
	}

	/**
	 * Empties the lists' vectors and every ID vector, so the next populate call starts from an
	 * empty vector instead of appending to the old entries. It also resets the radio buttons and
	 * text flags to their starting values. Clearing both load flags and detaching tablePanel makes
	 * the next loadComponents rebuild the layout from scratch.
	 */
	public void initialize() {
		firstList.removeAll();
		// secondList is created only by the study area layout, so it is null if only the states
		// layout has been built.
		if (secondList != null)
			secondList.removeAll();
		sourceList.removeAll();
		chemList.removeAll();
		listVector1.clear();
		listVector2.clear();
		sourceVector.clear();
		chemVector.clear();
		listVector1IDs.clear();
		listVector2IDs.clear();
		sourceIDs.clear();
		chemIDs.clear();
		eachMetrics.setSelected(true);
		allMetrics.setSelected(false);
		alreadyLoadedA = false;
		alreadyLoadedH = false;
		remove(tablePanel);
		strMultiAgg = "null";
		strUrbanRural = "false";
	}

	/**
	 * Validates the selections and writes them into the database. It re-reads the model and
	 * database name from the database panel, sets the two text flags, drops earlier tables, and
	 * then handles each category the same way. For each category it builds the whole table when
	 * "Each" is picked, builds a subset table when other entries are picked, or records a message
	 * when nothing is picked. It returns true only when every category had a selection and no
	 * exception was caught.
	 */
	public boolean isValidated() {
		isMultiValidated = true;
		modelName = myParent.myDatabasePanel.getMicroModel();
		dbName = myParent.myDatabasePanel.getStrMicroDBName();

		// The aggregates-only flag applies only to apex; every other model gets "false" whichever
		// radio button is selected.
		if (modelName.equalsIgnoreCase("apex")) {
			if (allMetrics.isSelected()) {
				strMultiAgg = "true";
			} else {
				strMultiAgg = "false";
			}
		} else
			strMultiAgg = "false";

		if (urbanRural.isSelected()) {
			strUrbanRural = "true";
		} else
			strUrbanRural = "false";

		try {
			Connection aConn = aConnMan.setMySQLConnectionDB(dbName);

			// Called before any table is created in this method.
			myParent.myGroupingPanel.dropCreatedTables();
			// create source table in MDB
			if (sourceList.getSelectedIndex() == 0) {
				// this means all sources are selected. create table with all
				// sourcetypes
				myParent.myGroupingPanel.createSourcesDB(aConn);
			} else {

				// getSelectedIndex returns the lowest selected index, so reaching this branch
				// means "Each" is not selected. Example: rows 2 and 5 give 2, which leads to a
				// subset table of those two IDs. Rows 0 and 3 give 0, which leads to the whole
				// table, and row 3 is ignored.
				if (!sourceList.isSelectionEmpty()) {
					createSourceSubsDB(aConn);
				} else {
					// An empty selection does not stop the checks below, so every empty category
					// adds its own line to the validation message box.
					isMultiValidated = false;
					myParent.myControlFilePanel.ValidationMessageBox
							.append(
									"No sources selected on the Assessment Specific Selections screen\n");
				}

			}
			// create chem table in MDB
			if (chemList.getSelectedIndex() == 0) {
				// this means all chemical types are selected. create table with
				// all chemical numbers
				myParent.myGroupingPanel.createChemDB(aConn);
			} else {
				if (!chemList.isSelectionEmpty()) {
					createChemSubsDB(aConn);
				} else {
					isMultiValidated = false;
					myParent.myControlFilePanel.ValidationMessageBox
							.append(
									"No chemicals selected on the Assessment Specific Selections screen\n");
				}
			}
			// The facility list exists only in this branch, so secondList is used only when the
			// model is apex.
			if (modelName.equalsIgnoreCase("apex")) {
				if (firstList.getSelectedIndex() == 0) {
					// this means all study areas are selected. create table
					// with all study area ids
					myParent.myGroupingPanel.createStudyAreaDB(aConn);
				} else {
					if (!firstList.isSelectionEmpty())
						createSASubsDB(aConn);
					else {
						isMultiValidated = false;
						myParent.myControlFilePanel.ValidationMessageBox
								.append(
										"No study areas selected on the Assessment Specific Selections screen\n");
					}
				}
				if (secondList.getSelectedIndex() == 0) {
					// this means all facilities are selected. create table with
					// all facility ids
					myParent.myGroupingPanel.createFacilityDB(aConn);
				} else {
					if (!secondList.isSelectionEmpty())
						createFacSubsDB(aConn);
					else {
						isMultiValidated = false;
						myParent.myControlFilePanel.ValidationMessageBox
								.append(
										"No facilities selected on the Assessment Specific Selections screen\n");
					}
				}
			} else {
				if (firstList.getSelectedIndex() == 0) {
					// this means all states are selected. create table with all
					// state_ids
					myParent.myGroupingPanel.createStatesDB(aConn);
				} else {
					if (!firstList.isSelectionEmpty())
						createStatesSubsDB(aConn);
					else {
						isMultiValidated = false;
						myParent.myControlFilePanel.ValidationMessageBox
								.append(
										"No states selected on the Assessment Specific Selections screen\n");
					}
				}
			}
		} catch (SQLException sqlE) {
			System.err.println((new StringBuffer("Exception ")).append(sqlE).toString());
			isMultiValidated = false;
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Error Connecting to Database ", "Error Dialog", 0);
		} catch (ClassNotFoundException cnfE) {
			System.err.println((new StringBuffer("Exception ")).append(cnfE).toString());
			isMultiValidated = false;
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Class Not Found Exception ", "Error Dialog", 0);
		} catch (IllegalAccessException iaE) {
			System.err.println((new StringBuffer("Exception ")).append(iaE).toString());
			isMultiValidated = false;
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Illegal Access Exception ", "Error Dialog", 0);
		} catch (InstantiationException iE) {
			System.err.println((new StringBuffer("Exception ")).append(iE).toString());
			isMultiValidated = false;
			JOptionPane.showMessageDialog(myParent.myFrame,
					" Could not create an instance ", "Error Dialog", 0);
		}
		// The grouping panel is told that tables exist only after a fully valid run; a failed run
		// leaves that flag as it was.
		if (isMultiValidated) {
			myParent.myGroupingPanel.setTablesExist(true);
		}
		return (isMultiValidated);
	}

	/**
	 * Maps each selected list index to its source type ID through sourceIDs, which is parallel to
	 * the list's vector. It then creates sel_sourcetypes and inserts one row per ID. Example:
	 * indices [2, 4] with sourceIDs [-1, 3, 5, 8, 11] give IDs 5 and 11 and the statements "insert
	 * into sel_sourcetypes values(5)" and "insert into sel_sourcetypes values(11)".
	 */
	private void createSourceSubsDB(Connection aConn) throws SQLException {

		int[] sel_sources = sourceList.getSelectedIndices();
		int[] sel_sourceIDs = new int[sel_sources.length];
		for (int i = 0; i < sel_sourceIDs.length; i++)
			sel_sourceIDs[i] = ((Integer) sourceIDs.elementAt(sel_sources[i]))
					.intValue();
		// In MySQL an unsigned tinyint column holds 0 to 255, and unique() rejects a repeated ID.
		String aQuery2 = "create table sel_sourcetypes (sourcetypeid tinyint(3) unsigned, unique(sourcetypeid))";
		aConnMan.execute(aConn, aQuery2);
		for (int i = 0; i < sel_sourceIDs.length; i++) {
			String insQuery = (new StringBuffer(
					"insert into sel_sourcetypes values(")).append(
					sel_sourceIDs[i]).append(")").toString();
			aConnMan.execute(aConn, insQuery);
		}
	}

	/**
	 * Follows the same steps as createSourceSubsDB for chemicals: index to chemical_num through
	 * chemIDs, then one insert per ID into sel_chemicals.
	 */
	private void createChemSubsDB(Connection aConn) throws SQLException {
		int[] sel_chems = chemList.getSelectedIndices();
		int[] sel_chemIDs = new int[sel_chems.length];
		for (int i = 0; i < sel_chemIDs.length; i++)
			sel_chemIDs[i] = ((Integer) chemIDs.elementAt(sel_chems[i]))
					.intValue();

		// In MySQL an unsigned smallint column holds 0 to 65535; the chemical numbers must fit
		// that range.
		String aQuery2 = "create table sel_chemicals (chemical_num smallint(5) unsigned, unique(chemical_num))";
		aConnMan.execute(aConn, aQuery2);
		for (int i = 0; i < sel_chemIDs.length; i++) {

			String insQuery = (new StringBuffer("insert into sel_chemicals values("))
					.append(sel_chemIDs[i]).append(")").toString();
			aConnMan.execute(aConn, insQuery);

		}
	}

	/**
	 * Builds sel_states from the selected rows of the first list, which holds states on this path,
	 * mapping each index through listVector1IDs.
	 */
	private void createStatesSubsDB(Connection aConn) throws SQLException {

		int[] sel_state = firstList.getSelectedIndices();
		int[] sel_firstIDs = new int[sel_state.length];
		for (int i = 0; i < sel_firstIDs.length; i++)
			sel_firstIDs[i] = ((Integer) listVector1IDs.elementAt(sel_state[i]))
					.intValue();
		// The state IDs are stored as unsigned tinyint, a range of 0 to 255 in MySQL.
		String aQuery2 = "create table sel_states (state_id tinyint(3) unsigned, unique(state_id))";
		aConnMan.execute(aConn, aQuery2);
		for (int i = 0; i < sel_firstIDs.length; i++) {
			String insQuery = (new StringBuffer("insert into sel_states values("))
					.append(sel_firstIDs[i]).append(")").toString();
			aConnMan.execute(aConn, insQuery);
		}

	}

	/**
	 * Builds sel_facilities from the facility list's selected indices, mapped through
	 * listVector2IDs. It runs only on the study area path, where secondList exists.
	 */
	private void createFacSubsDB(Connection aConn) throws SQLException {

		int[] sel_fac = secondList.getSelectedIndices();
		int[] sel_secondIDs = new int[sel_fac.length];
		for (int i = 0; i < sel_secondIDs.length; i++)
			sel_secondIDs[i] = ((Integer) listVector2IDs.elementAt(sel_fac[i]))
					.intValue();
		String aQuery2 = "create table sel_facilities (facilityID smallint(5) unsigned, unique(facilityID))";
		aConnMan.execute(aConn, aQuery2);
		for (int i = 0; i < sel_secondIDs.length; i++) {
			String insQuery = (new StringBuffer(
					"insert into sel_facilities values(")).append(
					sel_secondIDs[i]).append(")").toString();
			aConnMan.execute(aConn, insQuery);
		}

	}

	/**
	 * Builds sel_studyareas from the first list's selected indices, which hold study areas on this
	 * path. They are mapped through listVector1IDs, the same vector createStatesSubsDB reads for
	 * states.
	 */
	private void createSASubsDB(Connection aConn) throws SQLException {

		int[] sel_studyAreas = firstList.getSelectedIndices();
		int[] sel_firstIDs = new int[sel_studyAreas.length];
		for (int i = 0; i < sel_firstIDs.length; i++)
			sel_firstIDs[i] = ((Integer) listVector1IDs
					.elementAt(sel_studyAreas[i])).intValue();
		String aQuery2 = "create table sel_studyareas (studyareaID smallint(5) unsigned, unique(studyareaID))";
		aConnMan.execute(aConn, aQuery2);
		for (int i = 0; i < sel_firstIDs.length; i++) {
			String insQuery = (new StringBuffer("insert into sel_studyareas values("))
					.append(sel_firstIDs[i]).append(")").toString();
			aConnMan.execute(aConn, insQuery);

		}
	}

}
