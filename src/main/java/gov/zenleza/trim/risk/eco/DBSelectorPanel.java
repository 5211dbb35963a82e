/*
 * This panel collects the output database name and two input databases (fate and ecological
 * effects), checks them against the MySQL server, builds the output database's tables and then
 * prepares the other tabs of its parent. Pressing Done runs step1Actions: the name check, the
 * "none" check, the overwrite question, a table-structure check and output database creation. Only
 * if that succeeds does doneButtonActions run; it opens the shared connections on the parent's
 * connection manager, re-validates, requires at least one shared CAS number, refills output tables
 * and enables tabs. The chosen names live both in the widgets and in three fields, which
 * updateEcoRisk copies into the parent's session parameters and setLoadedLayout copies back. The
 * combo boxes are filled during construction, so the parent's database manager must already be
 * usable.
 */
package gov.zenleza.trim.risk.eco;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
*
* The DBSelectorPanel class is used for selecting the three databases the user
* needs to create an Ecological Risk File. The panel allows the user to select
* the output database, which is where the ecological risk results will be
* stored. In addition, the output database is where many of the user
* selections/inputs will be stored. The user also selects a database that
* contains the results of a fate and transport analysis (e.g., TRIM.FaTE).
* Finally, the user selects a database containing ecological effects
* benchmarks.
*
*
**/

public class DBSelectorPanel extends JPanel implements ActionListener{

	private JLabel mainTitleLbl = new JLabel();
	private JLabel subTitleLbl = new JLabel();
	private JLabel step1Lbl = new JLabel();
	private JTextField outDBTxtPane = new JTextField();
	private JLabel step2Lbl = new JLabel();
	private JLabel choose2Lbl = new JLabel();
	private JComboBox fateDBCBox = new JComboBox();
	private JLabel step3Lbl = new JLabel();
	private JLabel choose3Lbl = new JLabel();
	private JComboBox ecoToxDBCBox = new JComboBox();
	private JButton okButton = new JButton();
	private JButton clearButton = new JButton();
	private JButton exitButton = new JButton();
	private JButton helpButton = new JButton();
	/**
	 * Owning tab pane; every database call in this panel goes through its myDBMan and myConnMan,
	 * and Done resets its other panels and tabs.
	 */
	private EcoRiskTabPane myParent;
	private String outDBName;
	private String fateDBName;
	private String ecoEffDBName;
	/**
	 * Filled once in populateComboBoxes; overWriteDBOk and createOutputDB read it to decide
	 * whether the typed output name already exists on the server.
	 */
	private Vector dbList; // vector containing a list of databases
	/**
	 * Set true only in doneButtonActions, after each of the three was*Set flags is true.
	 */
	protected boolean areDatabasesSet = false; // Boolean for databases set
	protected boolean wasOutDBSet;
	protected boolean wasFateDBSet;
	protected boolean wasEcoEffDBSet;
	/**
	 * True after a successful Done, or when setLoadedLayout restores a full session; cleared by a
	 * first-panel-only load or by changedObjectActions.
	 */
	protected boolean canAdvance;
	/**
	 * Gates writing the built SQL text through UtilityBox.writeStringToFile; with the value false
	 * those writes are skipped.
	 */
	private boolean debug = false;
	protected boolean debugTable = false;
	/**
	 * Static, so every instance shares them; checkDBForOralIntake sets them from counts of 'D' and
	 * 'BB' benchmark rows in the output database.
	 */
	protected static boolean oralIntake = false;
	protected static boolean bodyBurden = false;
	/**
	 * Together with overWriteOutputOk and oldDbname, this remembers the answer to the overwrite
	 * question across Done clicks, so the same name is not asked about twice.
	 */
	private boolean alreadyAskedUser = false;

	private boolean overWriteOutputOk = false;
	/**
	 * Holds the output name seen by the first overWriteDBOk call; it is assigned only while null,
	 * so later names are compared against that first one.
	 */
	private String oldDbname;

	/**
	 * The order matters: setParent must run first because populateComboBoxes reads the database
	 * list through myParent.
	 */
	public DBSelectorPanel(EcoRiskTabPane aTabbedPane) {

		setParent(aTabbedPane);
		setInitialLayout();
		setInitialValues();
	}

	/**
	 * Builds a vertical stack of rows; each row is its own horizontal BoxLayout panel, and
	 * vertical glue between the steps shares out any spare height.
	 */
	private void setInitialLayout() {
		// set Box Layout for Panel
		this.setLayout(new BoxLayout2(this, BoxLayout.Y_AXIS));

		mainTitleLbl.setFont(new Font("Dialog", Font.BOLD, 18));
		
		mainTitleLbl.setActionMap(null);

		mainTitleLbl.setText("Select Databases");

		JPanel mainLblPanel = new JPanel();
		mainLblPanel.setLayout(new BoxLayout(mainLblPanel, BoxLayout.X_AXIS));
		mainLblPanel.add(mainTitleLbl);
		
		subTitleLbl.setFont(new Font("Dialog", Font.BOLD, 12));
		subTitleLbl.setText("Complete Steps (1a-1c)");

		JPanel subLblPanel = new JPanel();
		subLblPanel.setLayout(new BoxLayout(subLblPanel, BoxLayout.X_AXIS));
		subLblPanel.add(subTitleLbl);

		step1Lbl.setFont(new Font("Dialog", Font.BOLD, 12));
		step1Lbl.setText("Step 1a. Specify the database for the TRIM.Risk-Eco output");

		JPanel step1LblPanel = new JPanel();
		step1LblPanel.setLayout(new BoxLayout(step1LblPanel, BoxLayout.X_AXIS));
		step1LblPanel.add(step1Lbl);
		step1LblPanel.add(Box.createHorizontalGlue());

		outDBTxtPane.setText("");
		// BoxLayout stretches children up to their maximum size, so this cap keeps the name field
		// small instead of filling the row.
		outDBTxtPane.setMaximumSize(new Dimension(100, 40));

		JPanel outDBPanel = new JPanel();
		outDBPanel.setLayout(new BoxLayout(outDBPanel, BoxLayout.X_AXIS));
		outDBPanel.add(outDBTxtPane);
		outDBPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		// The 5- and 100-pixel struts pad the row on the right, matching the padding of the
		// combo-box rows below.
		outDBPanel.add(Box.createRigidArea(new Dimension(100, 0)));

		step2Lbl.setFont(new Font("Dialog", Font.BOLD, 12));
		step2Lbl.setHorizontalAlignment(SwingConstants.CENTER);
		step2Lbl.setText("Step 1b. Select the Exposure (e.g., TRIM.FaTE) Database");

		JPanel stp2LblPanel = new JPanel();
		stp2LblPanel.setLayout(new BoxLayout(stp2LblPanel, BoxLayout.X_AXIS));
		stp2LblPanel.add(step2Lbl);
		stp2LblPanel.add(Box.createHorizontalGlue());

		choose2Lbl.setText("Choose Database: ");

		// The large width lets the combo box widen with the window, while the 40-pixel height
		// stops BoxLayout from stretching it vertically.
		fateDBCBox.setMaximumSize(new Dimension(3000, 40));

		JPanel stp2CBoxPanel = new JPanel();
		stp2CBoxPanel.setLayout(new BoxLayout(stp2CBoxPanel, BoxLayout.X_AXIS));
		stp2CBoxPanel.add(choose2Lbl);
		stp2CBoxPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		stp2CBoxPanel.add(fateDBCBox);
		stp2CBoxPanel.add(Box.createRigidArea(new Dimension(100, 0)));

		step3Lbl.setText("Step 1c. Select the Ecological Effects Database");
		step3Lbl.setHorizontalAlignment(SwingConstants.CENTER);
		step3Lbl.setFont(new Font("Dialog", Font.BOLD, 12));

		JPanel stp3LblPanel = new JPanel();
		stp3LblPanel.setLayout(new BoxLayout(stp3LblPanel, BoxLayout.X_AXIS));
		stp3LblPanel.add(step3Lbl);
		stp3LblPanel.add(Box.createHorizontalGlue());

		choose3Lbl.setText("Choose Database: ");

		ecoToxDBCBox.setMaximumSize(new Dimension(3000, 40));

		JPanel stp3CBoxPanel = new JPanel();
		stp3CBoxPanel.setLayout(new BoxLayout(stp3CBoxPanel, BoxLayout.X_AXIS));
		stp3CBoxPanel.add(choose3Lbl);
		stp3CBoxPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		stp3CBoxPanel.add(ecoToxDBCBox);
		stp3CBoxPanel.add(Box.createRigidArea(new Dimension(100, 0)));

		// actionPerformed dispatches on the event source, not on the action command, so the empty
		// command has no effect on routing.
		clearButton.setActionCommand("");
		clearButton.setText("Clear All");
		clearButton.addActionListener(this);
		clearButton
				.setToolTipText("Click to clear all database selections");

		okButton.setText("Done");
		okButton.addActionListener(this);
		okButton
				.setToolTipText("Click to accept changes and go to next screen");

		exitButton.setText("Exit");
		exitButton.addActionListener(this);
		exitButton.setToolTipText("Click to exit the program");

		JPanel endButtonsPanel = new JPanel();
		endButtonsPanel
				.setLayout(new BoxLayout(endButtonsPanel, BoxLayout.X_AXIS));
		endButtonsPanel.add(clearButton);
		endButtonsPanel.add(Box.createRigidArea(new Dimension(70, 0)));
		endButtonsPanel.add(okButton);
		endButtonsPanel.add(Box.createRigidArea(new Dimension(70, 0)));
		endButtonsPanel.add(exitButton);

		// main panel properties
		add(mainLblPanel);
		add(subLblPanel);
		add(Box.createVerticalGlue());
		add(step1LblPanel);
		add(outDBPanel);
		add(Box.createVerticalGlue());
		add(stp2LblPanel);
		add(stp2CBoxPanel);
		add(Box.createVerticalGlue());
		add(stp3LblPanel);
		add(stp3CBoxPanel);
		add(Box.createVerticalGlue());
		add(endButtonsPanel);

	}

	/**
	 * Calling this again appends to the combo boxes, because populateComboBoxes never removes
	 * items; each call adds another "none" and another copy of every name.
	 */
	protected void setInitialValues() {
		populateComboBoxes();
	}
	/**
	 * Restores the three names from the session object into the widgets. For these non-editable
	 * combo boxes, setSelectedItem with a name that is not in the list leaves the current
	 * selection unchanged. With loadFirstPanelOnly every set flag is cleared, so the user must
	 * press Done again before advancing; otherwise advancing is allowed at once.
	 */
	protected void setLoadedLayout(boolean loadFirstPanelOnly) {

		outDBName = myParent.myEcoRiskObject.getParamValue("ECORISK_OUT_DB")
				.toString();
		fateDBName = myParent.myEcoRiskObject.getParamValue("FATE_DB")
				.toString();
		ecoEffDBName = myParent.myEcoRiskObject.getParamValue(
				"ECO_EFFECTS_DB").toString();

		if (outDBName != null) {
			outDBTxtPane.setText(outDBName);
		} else {
			outDBTxtPane.setText("");
		}
		if (fateDBName != null) {
			fateDBCBox.setSelectedItem(fateDBName);
		} else {
			fateDBCBox.setSelectedIndex(-1);
		}
		if (ecoEffDBName != null) {
			ecoToxDBCBox.setSelectedItem(ecoEffDBName);
		} else {
			ecoToxDBCBox.setSelectedIndex(-1);
		}
		if (loadFirstPanelOnly) {
			wasOutDBSet = false;
			wasFateDBSet = false;
			wasEcoEffDBSet = false;
			areDatabasesSet = false;
			canAdvance = false;

		} else {
			canAdvance = true;
		}
	}

	protected void setParent(EcoRiskTabPane aContainer) {
		myParent = aContainer;
	}

	/**
	 * Puts "none" at index 0 of both combo boxes, then every server database name in list order;
	 * for example, a list [a, b] gives [none, a, b]. clearButtonActions selects index 0 and
	 * checkEcoFateDbs rejects "none". If the list is empty, a message is shown, false is returned,
	 * and only "none" remains.
	 */
	private boolean populateComboBoxes() {
		dbList = myParent.myDBMan.getDatabaseList();

		fateDBCBox.addItem("none");
		ecoToxDBCBox.addItem("none");

		if (dbList.size() > 0) {
			for (int i = 0; i < dbList.size(); i++) {
				fateDBCBox.addItem(dbList.elementAt(i).toString());
				ecoToxDBCBox.addItem(dbList.elementAt(i).toString());
			}
			
			return true;
		} else {
			JOptionPane.showMessageDialog(myParent.myDBSelectorPanel,
					"No databases exist in MySQL");
			return false;
		}

	}

	/**
	 * The MySQL statement returns rows of (Variable_name, Value); column 2 is the value, and the
	 * loop keeps the last row read. The method returns null if no result set comes back or if
	 * reading throws.
	 */
	protected String getDatabaseDir(Connection aConnection) {

		String aQuery = "show variables like 'datadir'";

		String dbDir = null;
		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConnection, aQuery);
		if (myRS == null) {
			System.err
					.println("Null ResultSet returned from GetDatabaseDir");
			return null;
		}

		try {
			while (myRS.next()) {
				dbDir = myRS.getString(2);
			}
			return dbDir;
		} catch (Throwable t) {
			GUIException e = new GUIException(
					"Exception in method getDatabaseDir", t);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Column 1 of each "show tables" row is a table name. The result is an empty vector for a
	 * database with no tables, and null if no result set comes back or if reading throws.
	 */
	private Vector getTablesGivenDB(Connection aConnection) {
		Vector tables = new Vector();

		String aQuery = "show tables";

		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConnection, aQuery);
		if (myRS == null) {
			System.err
					.println("Null ResultSet returned from getTablesGivenDB");
			return null;
		}
		try {
			while (myRS.next()) {
				tables.add(myRS.getString(1));
			}
			return tables;
		} catch (Throwable t) {
			GUIException e = new GUIException(
					"Exception in method getTablesGivenDB", t);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks table structure only: the fate database must contain variables, results and objects,
	 * and the effects database tbl_benchmarks, tbl_receptor and tbl_chemicals, matched with exact
	 * string equality. Every problem is added to one HTML message, so a single dialog lists them
	 * all. Done calls this twice, once in step1Actions and again in doneButtonActions.
	 */
	private boolean areDatabasesValidated() {
		boolean areValid = false;
		boolean fateValid = false;
		boolean ecoValid = false;

		String msg = "<html>";
		Vector tables = new Vector();

		fateDBName = fateDBCBox.getSelectedItem().toString().trim();
		// Opens a connection by the selected name, not the stored TRIMDBConn, so it works before
		// wasAbleToCreateDBConnections has run.
		Connection aFaTEConn = myParent.myConnMan
				.setMySQLConnectionDB(fateDBName);

		tables = getTablesGivenDB(aFaTEConn);
		if (tables.contains("variables")
				&& tables.contains("results")
				&& tables.contains("objects")) {
			fateValid = true;

		} else {
			msg = msg + "Select Valid Fate Database. <br>";
			fateValid = false;
		}
		tables.clear();

		ecoEffDBName = ecoToxDBCBox.getSelectedItem().toString().trim();
		Connection aToxConn = myParent.myConnMan
				.setMySQLConnectionDB(ecoEffDBName);
		tables = getTablesGivenDB(aToxConn);
		if (tables.contains("tbl_benchmarks")
				&& tables.contains("tbl_receptor")
				&& tables.contains("tbl_chemicals")) {
			ecoValid = true;
		} else {
			msg = msg + "Select Valid EcoEffects Database. <br>";
			ecoValid = false;
		}
		tables.clear();

		// The emptiness check runs only after the structure check passes, because isFaTEDBEmpty
		// counts rows in those three tables.
		if (fateValid && isFaTEDBEmpty()) {
			msg = msg + "Fate Database is Empty. <br> "
					+ "Change database or click Exit. <br>";
			fateValid = false;
		}
		msg = msg + "</html>";
		if (fateValid && ecoValid) {
			areValid = true;
		}
		if (!areValid) {
			JOptionPane.showMessageDialog(this, msg,
					"Error: Invalid Databases Selected",
					JOptionPane.ERROR_MESSAGE);
		}
		return areValid;

	}

	/**
	 * Fills the four shared connection fields in a fixed order: general, fate, effects, output.
	 * Each setter is called twice, once to test for null and again for the value that is stored.
	 * The first failure shows a dialog naming that database and returns false; later connections
	 * are not attempted, and fields set earlier keep their values.
	 */
	protected boolean wasAbleToCreateDBConnections() {

		ConnectionManager myConnMan = myParent.myConnMan;

		if ((myConnMan.setMySQLConnection()) != null) {

			myConnMan.generalConn = myConnMan.setMySQLConnection();

			if ((myParent.myConnMan.setMySQLConnectionDB(getFateDBName())) != null) {

				myConnMan.TRIMDBConn = myParent.myConnMan.setMySQLConnectionDB(getFateDBName());

				if ((myConnMan.setMySQLConnectionDB(getEcoEffDBName())) != null) {

					myConnMan.EcoEffDBConn = myConnMan.setMySQLConnectionDB(getEcoEffDBName());

					if ((myConnMan.setMySQLConnectionDB(getOutDBName())) != null) {

						myConnMan.OutputDBConn = myConnMan.setMySQLConnectionDB(getOutDBName());

						return true;
					} else {
						JOptionPane.showMessageDialog(this,
								"Connection to output database failed",
								"Error: Connection failed",
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				} else {
					JOptionPane.showMessageDialog(
									this,
									"Connection to EcoEffects database failed",
									"Error: Connection failed",
									JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				JOptionPane.showMessageDialog(this,
						"Connection to TRIM database failed",
						"Error: Connection failed", JOptionPane.ERROR_MESSAGE);
				return false;

			}
		} else {
			JOptionPane.showMessageDialog(this,
					"General connection to mysql failed",
					"Error: Connection failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}

	}

	/**
	 * Returns true when at least one distinct CAS number in the effects benchmarks equals a
	 * non-blank CAS number used by the fate database's variables. It reads the stored TRIMDBConn
	 * and EcoEffDBConn, so it must run after wasAbleToCreateDBConnections.
	 */
	private boolean areThereChemicalMatches() {
		boolean chemMatches = false;

		String[] faTECAS = null;
		String[] toxCAS = null;

		Connection aConn = myParent.myConnMan.TRIMDBConn;
		Connection aConn2 = myParent.myConnMan.EcoEffDBConn;

		String aQuery = "select distinct Chemicals.CAS from Variables, Chemicals where  Variables.chemid = Chemicals.chemid  and Chemicals.CAS <> ''  order by Chemicals.CAS";
		String aQuery2 = " select distinct cas from tbl_benchmarks";

		if (debug)
			UtilityBox.writeStringToFile(aQuery);
		if (debug)
			UtilityBox.writeStringToFile(aQuery2);

		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConn, aQuery);
		ResultSet myRS2 = myParent.myDBMan.exeQueryDB(aConn2, aQuery2);

		int i = 0;
		int count = 0;
		try {
			// Counts the rows first so the array can be sized exactly, then rewinds and reads
			// them; beforeFirst needs a scrollable result set from exeQueryDB.
			while (myRS.next()) {
				count++;
			}
			faTECAS = new String[count];

			myRS.beforeFirst();
			while (myRS.next()) {
				faTECAS[i] = myRS.getString(1);
				i++;
			}
			count = 0;
			i = 0;
			while (myRS2.next()) {
				count++;
			}
			toxCAS = new String[count];

			myRS2.beforeFirst();
			while (myRS2.next()) {
				toxCAS[i] = myRS2.getString(1);
				i++;
			}
		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method areThereChemicalMatches()", sqle);
			e.printStackTrace();
			chemMatches = false;
		}
		// The comparison is exact and case-sensitive. For example, fate ["50-00-0", "71-43-2"] and
		// effects ["71-43-2"] set chemMatches to true on the second inner step.
		for (i = 0; i < toxCAS.length; i++) {
			for (int j = 0; j < faTECAS.length; j++) {
				if (toxCAS[i].compareTo(faTECAS[j]) == 0) {
					chemMatches = true;
					// Setting j to the array length ends the inner loop early; the outer loop
					// keeps running, although the result is already true.
					j = faTECAS.length;
				}
			}
		}

		if (chemMatches == false) {
			JOptionPane
					.showMessageDialog(
							this,
							"There are no chemical matches. Select another FaTE database.",
							"Warning: No Chemical Matches",
							JOptionPane.INFORMATION_MESSAGE);
		}
		return chemMatches;
	}

	/**
	 * Any of the three fate tables having zero rows counts as empty; counts 10, 0 and 5 give true.
	 * A SQLException is also reported as empty, so an unreadable database fails validation.
	 */
	private boolean isFaTEDBEmpty() {
		boolean isEmpty = false;

		Connection aConn = myParent.myConnMan.setMySQLConnectionDB(fateDBCBox
				.getSelectedItem().toString().trim());

		String q1 = "select count(*) from variables ";
		String q2 = "select count(*) from results ";
		String q3 = "select count(*) from objects ";

		ResultSet rs1 = myParent.myDBMan.exeQueryDB(aConn, q1);
		ResultSet rs2 = myParent.myDBMan.exeQueryDB(aConn, q2);
		ResultSet rs3 = myParent.myDBMan.exeQueryDB(aConn, q3);

		try {
			rs1.next();
			rs2.next();
			rs3.next();
			if (rs1.getInt(1) == 0 || rs2.getInt(1) == 0 || rs3.getInt(1) == 0) {
				isEmpty = true;
			} else
				isEmpty = false;
		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method isFaTEDBEmpty()", sqle);
			e.printStackTrace();
			isEmpty = true;
		}
		return isEmpty;
	}

	// ---------------------- Action Listeners-----------------------
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(clearButton))
			clearButtonActions();

		if (e.getSource().equals(okButton)) {
			if (step1Actions())
				doneButtonActions();
		}

		if (e.getSource().equals(exitButton))
			exitButtonActions();
	}

	private void helpButtonActions() {
		String helpDB = "<html> Enter an Output Database Name. <br> "
				+ " Choose Databases from File Chooser. "
				+ "</html>";

		JOptionPane.showMessageDialog(this, helpDB, "Select Databases",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Each check shows its own dialog and returns false on failure, in this order: non-empty name,
	 * no "none" selection, overwrite consent, table structure, output database creation.
	 * wasOutDBSet is set only here, on success.
	 */
	private boolean step1Actions() {
		outDBName = outDBTxtPane.getText();
		if (outputDBNameCheck())
		{
			if (checkEcoFateDbs()) {
				// The overwrite answer is recorded before validation, so a Yes stays remembered
				// even if validation below then fails.
				if (overWriteDBOk())
				{
				// Validation comes before createOutputDB, so an existing output database is not
				// dropped when the input choices are invalid.
				if (areDatabasesValidated()) {

					if (!createOutputDB(outDBName)) {
						JOptionPane.showMessageDialog(this,
								"Interaction with mysql failed",
								"Error: mysql problem",
								JOptionPane.ERROR_MESSAGE);
						return false;
					} else {
						wasOutDBSet = true;
						return true;
					}
				}
			}
			}

		}

		return false;
	}

	/**
	 * Sets the flag unconditionally and copies the untrimmed selection; getFateDBName returns the
	 * trimmed form.
	 */
	private void step2Actions() {
		wasFateDBSet = true;
		fateDBName = fateDBCBox.getSelectedItem().toString();
	}

	private void step3Actions() {
		wasEcoEffDBSet = true;
		ecoEffDBName = ecoToxDBCBox.getSelectedItem().toString();
	}

	/**
	 * Writes two rows, ('fate', name) and ('effects', name), into input_databases by reusing one
	 * prepared statement with new parameters. On any exception it prints it and returns false
	 * before the connection is closed.
	 */
	private boolean populateInputDbTable() {

		String toxDbName = ecoToxDBCBox.getSelectedItem().toString();
		String fateDbName = fateDBCBox.getSelectedItem().toString();
		String outputDbName = outDBTxtPane.getText();
		Connection aConn = myParent.myConnMan
				.setMySQLConnectionDB(outputDbName);
		
		try {
			PreparedStatement ps = aConn
					.prepareStatement("Insert into input_databases VALUES(?,?)");
			ps.setString(1, "fate");
			ps.setString(2, fateDbName);
			ps.execute();

			ps.setString(1, "effects");
			ps.setString(2, toxDbName);
			ps.execute();

		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
		try {
			aConn.close();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Resets the combo boxes to index 0, which is "none", unlike changedObjectActions, which
	 * clears the selection with -1. Connections, areDatabasesSet and canAdvance are left as they
	 * are.
	 */
	private void clearButtonActions() {
		wasOutDBSet = false;
		outDBName = "";
		outDBTxtPane.setText("");

		wasFateDBSet = false;
		fateDBName = "";
		fateDBCBox.setSelectedIndex(0);

		wasEcoEffDBSet = false;
		ecoEffDBName = "";
		ecoToxDBCBox.setSelectedIndex(0);
	}

	/**
	 * Returns true at once when the typed name matches no server database (case-insensitive). On a
	 * match it asks once and keeps the answer: for example, Yes on "out1" makes later clicks on
	 * "out1" return true without asking, and No makes them return false. Because oldDbname keeps
	 * the first name, any other existing name resets alreadyAskedUser, so it is asked about on
	 * every click.
	 */
	private boolean overWriteDBOk()
	{
		int option = -1;
		boolean retVal=true;
		String tmp=null;
		String OutDBName=outDBTxtPane.getText();

		if (oldDbname==null)
		{
			oldDbname=OutDBName;
		}


		for(int i =0;i<dbList.size();i++)
		{
			tmp=(String)dbList.get(i);

			if(OutDBName.equalsIgnoreCase(tmp))
			{
				if (!oldDbname.equalsIgnoreCase(OutDBName))
				{
					alreadyAskedUser=false;

				}

				if (!alreadyAskedUser)
				{
					overWriteOutputOk=false;
					option = JOptionPane.showConfirmDialog(this,"Output Database already exists!!\n Do you want to overwrite","Select an Option",JOptionPane.YES_NO_OPTION);
					alreadyAskedUser=true;
				}

				// option 0 is YES_OPTION and 1 is NO_OPTION; it stays -1 when no question was
				// asked in this call. A new question clears overWriteOutputOk first, so a Yes
				// carries over only until the question is asked again.
				if(option==JOptionPane.YES_OPTION||overWriteOutputOk)
				{
					// The confirmation message is shown on every call that passes with a
					// remembered Yes, not only right after the question.
					overWriteOutputOk=true;
					JOptionPane.showMessageDialog(this, "Output Database overwrote the existing database \n", "Message Dialog", JOptionPane.INFORMATION_MESSAGE);

				}
				else
				{
					// This branch is reached only when there was no Yes and no remembered Yes, so
					// the condition always holds and the flag ends false.
					if (option==JOptionPane.NO_OPTION||!overWriteOutputOk)
					{
						overWriteOutputOk=false;
					}
				 // alreadyAskedUser is always true at this point, so this branch returns false; a
				 // closed dialog gives -1 and also lands here.
				 if (overWriteOutputOk&&alreadyAskedUser)
				 {
					 retVal=true;
				 }

				 else if (!overWriteOutputOk&&alreadyAskedUser)
				 {
					 retVal=false;

				 }
				}
				// Stops at the first matching name in the list.
				break;
			}
		}

		return retVal;

	}

	/**
	 * Shows a wait cursor for the duration. It records both combo selections, then, if everything
	 * is set, opens connections, re-validates and checks chemical matches, in that short-circuit
	 * order. On success it clears and refills output tables, resets the later panels, disables
	 * tabs 5 to 7, enables tabs 1 to 4 and selects tab 1.
	 */
	private void doneButtonActions() {

		myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		areDatabasesSet = false;

		step2Actions();
		step3Actions();

		// step2Actions and step3Actions always set their flags, so this test in effect depends on
		// wasOutDBSet from step1Actions.
		if (wasOutDBSet && wasFateDBSet && wasEcoEffDBSet) {
			areDatabasesSet = true;
		}
		if (areDatabasesSet) {
			// Connections must come first, because areThereChemicalMatches reads the stored
			// connection fields that wasAbleToCreateDBConnections fills.
			if (wasAbleToCreateDBConnections() && areDatabasesValidated()
					&& areThereChemicalMatches()) {
				
				deleteTablesInOutputDB();

				updateInputDbTable( );
				myParent.myRecepAssistPanel.setInitialValues();
				myParent.myRecepPanel.setInitialValues();
				myParent.myOtherRecepPanel.setInitialValues();
				myParent.myVolElementPanel.setInitialValues();

				myParent.setEnabledAt(5, false);
				myParent.myBenchmarkPanel.setInitialValues();
				myParent.setEnabledAt(6, false);

				myParent.myGUITables.setInitialValues();
				myParent.setEnabledAt(7, false);
				myParent.myGUITables.triggerActionsPopulateGUITables();

				
				myParent.setEnabledAt(1, true);
				myParent.setEnabledAt(2, true);
				myParent.setEnabledAt(3, true);
				myParent.setEnabledAt(4, true);
				myParent.myAnalysisPanel.setInitialValues();
				
				canAdvance = true;

				updateEcoRisk();

				myParent.setSelectedIndex(1); // select second tab
			}
		} else {
			JOptionPane
					.showMessageDialog(
							this,
							"Select All Databases To Use",
							"Error: No Databases Selected",
							JOptionPane.ERROR_MESSAGE);
		}
		
		// The oral-intake check and the second updateEcoRisk run on every path, including after
		// the checks above fail.
		if(!checkDBForOralIntake()) 
			myParent.myAnalysisPanel.grayOutStep2B();
		
		updateEcoRisk();

		myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Returns true if the output database's GUI table has any row with benchmark abbreviation 'D'
	 * or 'BB'. A zero count does not assign the flag, so a true value from an earlier run stays;
	 * only a SQLException resets it to false.
	 */
	private boolean checkDBForOralIntake() {
		
		Connection aConn = myParent.myConnMan.OutputDBConn;
		String aQuery1 = "select count(*) from tblgui_comp_rec_chem_bm where AbbrevBM = 'D'";
		String aQuery2 = "select count(*) from tblgui_comp_rec_chem_bm where AbbrevBM = 'BB'";
		
		ResultSet myRS = myParent.myDBMan.exeQueryDB(aConn, aQuery1);
		try {
			myRS.next();
			if (myRS.getInt(1) > 0)
				oralIntake = true;
		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method checkDBForOralIntake", sqle);
			e.printStackTrace();
			oralIntake = false;
		}
		
		ResultSet myRS1 = myParent.myDBMan.exeQueryDB(aConn, aQuery2);
		try {
			myRS1.next();
			if (myRS1.getInt(1) > 0)
				bodyBurden = true;
		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method checkDBForOralIntake", sqle);
			e.printStackTrace();
			bodyBurden = false;
		}
		
		if (!oralIntake && !bodyBurden) 
			return false;
		else return true;
		
	}

	/**
	 * On OK, it clears the session's changed flag, empties all three selections and blocks
	 * advancing; Cancel or closing the dialog changes nothing.
	 */
	private void changedObjectActions() {
		int n = JOptionPane
				.showConfirmDialog(this,
						"You Will Modify Your Session With This Action",
						"Change a Loaded Session", JOptionPane.OK_CANCEL_OPTION);

		if (n == JOptionPane.OK_OPTION) {
			if (debug)
				UtilityBox.writeStringToFile("OK chosen!");
			myParent.myEcoRiskObject.setChanged(false);
			outDBTxtPane.setText("");
			fateDBCBox.setSelectedIndex(-1);
			ecoToxDBCBox.setSelectedIndex(-1);
			canAdvance = false;

		}

		else if (n == JOptionPane.CANCEL_OPTION) {
			if (debug)
				UtilityBox.writeStringToFile("Cancel chosen!");
		}

		else {
			if (debug)
				UtilityBox.writeStringToFile("Nothing choosen!");
		}
	}

	// -------- getMethods -----------------------------------
	public String getOutDBName() {
		// Returns the raw text, untrimmed, unlike the two getters below.
		return outDBTxtPane.getText();
	}

	public String getFateDBName() {
		// Needs a current selection; after setSelectedIndex(-1), getSelectedItem returns null.
		return fateDBCBox.getSelectedItem().toString().trim();
	}

	public String getEcoEffDBName() {
		return ecoToxDBCBox.getSelectedItem().toString().trim();
	}

	/**
	 * Connects without a database, drops the name if it exactly equals a listed database, and
	 * creates it again. It then reconnects to the new database and adds seven tables, each built
	 * from a column list in fieldInfo that is cleared and reused, passing addTable a flag and key
	 * columns. If creation fails, the name field is cleared and false is returned.
	 */
	private boolean createOutputDB(String aDBName) {
		Vector fieldInfo = new Vector();

		Connection aConn1 = myParent.myConnMan.setMySQLConnection();

		boolean outNameExists = false;
		if (aConn1 == null) {
			return false;
		} else {
			for (int i = 0; i < dbList.size(); i++) {
				if (dbList.elementAt(i).toString().compareTo(aDBName) == 0) {
					outNameExists = true;
					myParent.myDBMan.dropDB(aConn1,aDBName);
				}
			}
			boolean wasDBcreated = myParent.myDBMan.createNewDB(aConn1, aDBName);
			myParent.myConnMan.closeConnection(aConn1);

			if (!wasDBcreated) {
				outDBTxtPane.setText("");
				return false;
			} else {

				Connection aConn2 = myParent.myConnMan
						.setMySQLConnectionDB(aDBName);

				if (aConn2 == null) {
					return false;
				} else {
					fieldInfo.addElement("VEID  int(11) NOT NULL");
					fieldInfo.addElement("VEName  varchar(100)");
					fieldInfo.addElement("CompID  int(11) NOT NULL");
					fieldInfo.addElement("PAC  varchar(50)");
					
					// Key columns as given to addTable; VEID together with CompID identifies a row
					// of tbler_ve.
					String akey = "(VEID, CompID)";
					myParent.myDBMan.addTable(aConn2, "tbler_ve",
							fieldInfo, true, akey);
					
					fieldInfo.clear();
					fieldInfo.addElement("BenchmarkID int(11) NOT NULL");
					fieldInfo.addElement("AbbrevBM  varchar(5)");
					fieldInfo.addElement("CompID int(11) NOT NULL");
					fieldInfo.addElement("Receptor_ID int(11) NOT NULL");
					
					akey = "(BenchmarkID, CompID)";
					myParent.myDBMan.addTable(aConn2, "tbler_comp",
							fieldInfo, true, akey);
					
					fieldInfo.clear();
					
					fieldInfo.addElement("BenchmarkID  int(11)  NOT NULL");
					fieldInfo.addElement("AbbrevBM  varchar(5)" );
					fieldInfo.addElement("BenchmarkName  varchar(50)");
					fieldInfo.addElement("Receptor_ID  int(11)  NOT NULL");
					fieldInfo.addElement("CAS  varchar(20)  NOT NULL");
					fieldInfo.addElement("Effect  varchar(50)");
					fieldInfo.addElement("Endpoint  varchar(50)");
					fieldInfo.addElement("Benchmark  double");
					fieldInfo.addElement("Distribution_Type  varchar(50)");
					fieldInfo.addElement("Dist_Parameter_1  double");
					fieldInfo.addElement("Dist_Parameter_2  double");
					fieldInfo.addElement("Dist_Parameter_3  double");
					fieldInfo.addElement("Dist_Parameter_4  double");
					fieldInfo.addElement("Dist_Parameter_5  double");
					fieldInfo.addElement("Units  varchar(50)");
					fieldInfo.addElement("IsUserDefined  tinyint(1)");
					
					akey = "(BenchmarkID)";
					myParent.myDBMan.addTable(aConn2,
							"tbler_benchmarks", fieldInfo, true, akey);
			
					fieldInfo.clear();
					fieldInfo.addElement("AbbrevBM   varchar(5)");
					fieldInfo.addElement("TimeStepType  varchar(20)");
					fieldInfo.addElement("BeginTimeStep datetime");
					fieldInfo.addElement("EndTimeStep   datetime");
					fieldInfo.addElement("TimeStepFreq  int(11)");
					fieldInfo.addElement("Duration  int(5)");
					fieldInfo.addElement("TimeBasis  varchar(4)");
						
					// tbler_timesteps is the one table passed false with no key string.
					myParent.myDBMan.addTable(aConn2,
							"tbler_timesteps", fieldInfo, false, null);
					
					fieldInfo.clear();
					fieldInfo.addElement("RecordID MEDIUMINT NOT NULL");
					fieldInfo.addElement("BenchmarkID  int(11)  NOT NULL");
					fieldInfo.addElement("AbbrevBM  varchar(5)" );
					fieldInfo.addElement("CompID int(11) NOT NULL");
					fieldInfo.addElement("CompName  varchar(50)");
					fieldInfo.addElement("IsPAC  tinyint(1)");
					fieldInfo.addElement("Category  varchar(100)");
					fieldInfo.addElement("Taxon  varchar(50)");
					fieldInfo.addElement("VEID int(11)");
					fieldInfo.addElement("VEName  varchar(100)" );
					fieldInfo.addElement("RecID  int(11)  NOT NULL");
					fieldInfo.addElement("RecName varchar(50)" );
					fieldInfo.addElement("ChemID int(11)  NOT NULL" );
					fieldInfo.addElement("ChemName varchar(50)" );
					fieldInfo.addElement("IsExactMatch tinyint(1)");
					fieldInfo.addElement("IsMatchByTaxon tinyint(1)");
					fieldInfo.addElement("IsMatchByMedia tinyint(1)");
					fieldInfo.addElement("IsShowable tinyint(1)");
					fieldInfo.addElement("IsSelected tinyint(1)");
				
					akey = "(BenchmarkID, CompID, RecID, ChemID)";
					myParent.myDBMan.addTable(aConn2,
							"tblGUI_Comp_Rec_Chem_BM", fieldInfo, true, akey);
	
				
					fieldInfo.clear();
					fieldInfo.addElement("VEID int(11) NOT NULL");
					fieldInfo.addElement("VEName  varchar(100)" );
					fieldInfo.addElement("CompID int(11) NOT NULL");
					fieldInfo.addElement("CompName  varchar(50)");
					fieldInfo.addElement("IsPAC  tinyint(1)");
					fieldInfo.addElement("IsSelected tinyint(1)");
					
					akey = "(VEID, CompID)";
					myParent.myDBMan.addTable(aConn2,
							"tblGUI_VE_Comp", fieldInfo, true, akey);
					
					fieldInfo.clear();
					fieldInfo.addElement("db_type varchar(10)");
					fieldInfo.addElement("db_name varchar(50) NOT NULL");
				
					// add the input database table in the output database
					myParent.myDBMan.addTable(aConn2,
							"input_databases", fieldInfo, false, akey);
				
					myParent.myConnMan.closeConnection(aConn2);
					
					JOptionPane.showMessageDialog(this,
									"A MySQL database was created.",
									"Output Database Created",
									JOptionPane.INFORMATION_MESSAGE);

					return true;

				}
			}
		}
	}



	/**
	 * Copies the three current names into the session object and stores the output name under
	 * three more keys. new String throws on null, so the name fields must be non-null;
	 * step1Actions, step2Actions, step3Actions, clearButtonActions and setLoadedLayout each assign
	 * them.
	 */
	protected void updateEcoRisk() {
		EcoRiskObject myER = myParent.myEcoRiskObject;

		myER.changeParamValues("ECORISK_OUT_DB", new String(
				outDBName));
		myER.changeParamValues("FATE_DB", new String(fateDBName));
		myER.changeParamValues("ECO_EFFECTS_DB", new String(
				ecoEffDBName));
		myER.changeParamValues("ChemsInFaTEDB", new String(
				outDBName)); // stored as the output db
		myER.changeParamValues("VolumeElements", new String(
				outDBName)); // stored as the output db
		myER.changeParamValues("ToxDBReceptorData", new String(
				outDBName)); // stored as the output db

		myER.setMapUpdated(true);
	}

	/**
	 * Builds its own modal dialog around a JOptionPane rather than calling showConfirmDialog. Only
	 * Yes closes the debug writer and asks the session object to close the GUI.
	 */
	private void exitButtonActions() {
		// String dialog
		String dialogMessage = "Do you want to exit this program.";

		// Create JOptionPane and JDialog
		final JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage,
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
		final JDialog myDialog = new JDialog(myParent.getMyFrame(),"Confirm Exit",true);
	
		myDialog.setModal(true);
		myDialog.setContentPane(ConfirmExitDialog);
		myDialog.setLocationRelativeTo(this);

		// Define PropertyChangeListener for dialog
		// hides the dialog once the user has answered
		ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				// Checking visibility and source limits hiding to real answers from this pane
				// while it is on screen.
				if (myDialog.isVisible()
						&& (e.getSource() == ConfirmExitDialog)
						&& (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
								.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					
					myDialog.setVisible(false);
				}
			}
		});
		// show dialog and wait for user response
		myDialog.pack();
		// The dialog is modal, so setVisible blocks until the listener hides it after an answer.
		// getValue then holds the chosen option. Closing the window leaves no Integer there, which
		// is treated as No.
		myDialog.setVisible(true);
		Object answer = ConfirmExitDialog.getValue();
		int retvalue = (answer instanceof Integer) ? ((Integer) answer).intValue() : JOptionPane.CLOSED_OPTION;
		
		if (retvalue == JOptionPane.YES_OPTION) {
			UtilityBox.closeBufferedWriter(EcoRiskTabPane.debugBW);
			myParent.myEcoRiskObject.closeGUI();

		}
	}

	private boolean outputDBNameCheck()
	{

		// Only the length is tested, so a name of spaces passes and is used as is.
		if (outDBTxtPane.getText().length() > 0) {
			return true;
		} else {

			JOptionPane
					.showMessageDialog(
							this,
							"Please enter the name of the Output database in Step 1a",
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Rejects "none" in either combo box with a step-specific message and records the selections
	 * otherwise. It casts the selection to String and needs one to exist, so a cleared (-1)
	 * selection cannot reach equals.
	 */
	private boolean checkEcoFateDbs() {

		if (((String) fateDBCBox.getSelectedItem()).equals("none")) {
			JOptionPane
					.showMessageDialog(
							this,
							"Please select a valid fate database in Step 1b",
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		fateDBName = (String) fateDBCBox.getSelectedItem();
		if (((String) ecoToxDBCBox.getSelectedItem()).equals("none")) {
			JOptionPane
					.showMessageDialog(
							this,
							"Please select a valid EcoEffects database in Step 1c",
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		ecoEffDBName = (String) ecoToxDBCBox.getSelectedItem();

		return true;
	}


	/**
	 * This method deletes the contents of the GUI tables in the output database
	 *
	 */
	private void deleteTablesInOutputDB(){
		// Uses the stored OutputDBConn, so it must run after wasAbleToCreateDBConnections; it
		// removes rows but keeps both tables. A "commit" statement follows each delete.
		Connection aConn = myParent.myConnMan.OutputDBConn;
		String q = "delete from tblgui_comp_rec_chem_bm";
		myParent.myDBMan.exeUpdateDB(aConn, q);

		q = "commit";
		myParent.myDBMan.exeUpdateDB(aConn, q);

		q= "delete from tblGUI_VE_Comp";
		myParent.myDBMan.exeUpdateDB(aConn, q);

		q = "commit";
		myParent.myDBMan.exeUpdateDB(aConn, q);
	}

	/**
		 * This method updates the contents of the input_databases table in the output database.
		 *
		 */

		private void updateInputDbTable(){
			// Replaces every row with two rows built from the trimmed selections: fate "fate1" and
			// effects "eco1" give ('fate', 'fate1') and ('effects', 'eco1'). The results of
			// exeUpdateDB are not checked.
			Connection aConn = myParent.myConnMan.OutputDBConn;
			String q = "delete from input_databases";
			myParent.myDBMan.exeUpdateDB(aConn, q);

			q = "commit";
			myParent.myDBMan.exeUpdateDB(aConn, q);

			q = "insert into input_databases values('fate','"+getFateDBName()+"')";
			myParent.myDBMan.exeUpdateDB(aConn, q);

			q="insert into input_databases values('effects','"+getEcoEffDBName()+"')";
			myParent.myDBMan.exeUpdateDB(aConn, q);

			q = "commit";
			myParent.myDBMan.exeUpdateDB(aConn, q);
		}

}
