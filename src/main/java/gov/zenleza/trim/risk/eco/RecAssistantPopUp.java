/*
 * Shows a modal dialog that lists receptor matches read from the tblgui_comp_rec_chem_bm table and
 * writes the user's check box choices back to that table's IsShowable flag. Each list is built by
 * grouping rows on distinct (CompName, RecName, ChemName) triples into RecMatchTblModelRow objects
 * that keep every matching RecordID. Three models share one scroll panel: exact matches (cached
 * until initializeExactMatchModel), other matches (cached until initializeOtherMatchModel) and the
 * review list (rebuilt on each showRecInfoPopUp). Callers must show or build a model before the
 * matching mark methods, because those read the check box column of that model and the records
 * behind it.
 */
package gov.zenleza.trim.risk.eco;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RecAssistantPopUp extends JPanel implements ActionListener {
	private EcoRiskTabPane myParent;
	JDialog mainFrame;
	private JPanel aPanelWithScroll;
	private JButton closeB, clearB;
	/**
	 * Row stores: recInfoData is not touched here, exactMatchRecs backs the exact match model and
	 * reviewRecs backs the review model and the file written by writeReceptorMatches.
	 */
	Vector recInfoData = new Vector(),
			exactMatchRecs = new Vector(), reviewRecs = new Vector() ;
	/**
	 * Null means not built yet; createTableForExactMatches and showOtherMatchesPopup reuse a
	 * non-null model instead of rebuilding it.
	 */
	private EcoGUITableModel reviewTableModel, RecInfoTableModel, otherMatchesModel ;
	private Vector otherMatchData;
	private boolean debug = false;
	/**
	 * Set only by markUserSelectedRowsInData: true when at least one other match row is checked.
	 */
	protected boolean otherMatchesSelected = false;
	private JLabel cautionLbl = new JLabel("<html><b>Caution: Do not match mammals or birds of different sizes.</b></html>");
	
	public RecAssistantPopUp(EcoRiskTabPane parent) {
		this.myParent = parent ;
		JLabel mainLabel = new JLabel("Receptor Matches Information");
		mainLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
		JPanel mainLabelPanel = new JPanel();
		mainLabelPanel.setLayout(new BoxLayout(mainLabelPanel,
				BoxLayout.X_AXIS));
		mainLabelPanel.add(mainLabel);
		cautionLbl.setHorizontalAlignment(SwingConstants.CENTER);
		cautionLbl.setFont(new Font("SansSerif", Font.ITALIC, 12));
		JPanel cautionPanel = new JPanel();
		cautionPanel.setLayout(new BoxLayout2(cautionPanel,0));
		cautionPanel.add(cautionLbl);
		cautionPanel.add(Box.createHorizontalGlue());
		
		JPanel buttonsPanel = new JPanel();
		closeB = new JButton("Close");
		closeB.addActionListener(this);

		buttonsPanel.setLayout(new BoxLayout(buttonsPanel,
				BoxLayout.X_AXIS));
		buttonsPanel.add(closeB);
		
		setPreferredSize(new Dimension(600, 350));
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(mainLabelPanel);
		add(Box.createRigidArea(new Dimension(0, 15)));

		
		// The two rigid areas together leave 30 pixels between the heading and the caution line.
		add(Box.createRigidArea(new Dimension(0, 15)));		
		aPanelWithScroll = new JPanel();
		aPanelWithScroll
				.setLayout(new BoxLayout(aPanelWithScroll, BoxLayout.Y_AXIS));
		add(cautionPanel);
		add(aPanelWithScroll);
		add(buttonsPanel);
		// The dialog is modal, so each setVisible(true) below blocks the caller until the dialog
		// is hidden again.
		mainFrame = new JDialog(parent.getMyFrame(),true);
		mainFrame.setTitle("Receptor Matches Selected");
		mainFrame.setLocation(50, 50);
		// Closing the window only hides it, so the same dialog and panel are reused on the next
		// show.
		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				mainFrame.setVisible(false);
			}
		});
		mainFrame.getContentPane().add(this, BorderLayout.CENTER);
		mainFrame.pack();
	}

	/**
	 * Builds the exact matches table model if it does not exist yet,
	 * with every row initially selected.
	 */
	protected boolean createTableForExactMatches(){
		// The caution text applies only to the other matches view, which sets it again.
		cautionLbl.setText("");
		if(RecInfoTableModel == null){
			// Clear the vector first, otherwise earlier contents persist.
			exactMatchRecs.clear();
			// Filling exactMatchRecs before building the model gives the model its rows; column 5
			// is the check box, so every exact match starts out selected.
			populateExactMatchesVector();
			RecInfoTableModel = new EcoGUITableModel(exactMatchRecs, 6);
			for (int i = 0; i < RecInfoTableModel.getRowCount(); i++) {
				RecInfoTableModel.setValueAt(new Boolean(true), i, 5);
			}
		}
		if (RecInfoTableModel == null) return false;
		
		if (debug) {
			if (RecInfoTableModel == null)
				UtilityBox.writeStringToFile("Pop up: The table model is NULL");
			else
				UtilityBox
						.writeStringToFile("Pop up: Table model SET");
		}
		return true;
	}

	private void populateExactMatchesVector() {
		RecMatchTblModelRow aRow = null;
		String q = "";
		String CompName = "";
		String RecName = "";
		String ChemName = "";
		Connection aConn = myParent.myConnMan.OutputDBConn;

		// First pass finds each distinct triple whose AbbrevBM is D or BB; each triple then
		// becomes at most one table row.
		q = "select distinct CompName, RecName, ChemName  from tblgui_comp_rec_chem_bm where AbbrevBM in ('D','BB')";

		if (debug) {
			UtilityBox.writeStringToFile(q);
		}
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
		try {
			while (aRS1.next()) {
				aRow = new RecMatchTblModelRow();
				CompName = aRS1.getString(1);
				RecName = aRS1.getString(2);
				ChemName = aRS1.getString(3);
				// The strings coming from the MySQL database may have quotes in
				// them which mess up the select/insert statements.
				CompName = CompName.replaceAll("'", "''");
				RecName = RecName.replaceAll("'", "''");
				ChemName = ChemName.replaceAll("'", "''");
				q = new StringBuffer(
						"select count(*) from tblgui_comp_rec_chem_bm  where CompName = '")
						.append(CompName).append("' and ").append(
								" RecName = '").append(RecName)
						.append("' and").append(" ChemName = '").append(ChemName)
						.append("' and isExactMatch and AbbrevBM in ('D','BB') ").append(
								" order by RecordID ").toString();
				if (debug) {
					UtilityBox.writeStringToFile(q);
				}
				ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn, q);
				aRS2.next();
				// Triples without any exact match row are skipped, so exactMatchRecs only holds
				// groups with at least one record ID.
				if (aRS2.getInt(1) > 0) {

					q = new StringBuffer(
							"select * from tblgui_comp_rec_chem_bm  where CompName = '")
							.append(CompName).append("' and ").append(
									" RecName = '").append(RecName).append(
									"' and").append(" ChemName = '").append(
									ChemName).append("' and isExactMatch and AbbrevBM in ('D','BB') ")
							.append(" order by RecordID ").toString();
					if (debug) {
						UtilityBox.writeStringToFile(q);
					}
					ResultSet aRS3 = myParent.myDBMan.exeQueryDB(aConn, q);
					Vector recIdVec = new Vector();
					while (aRS3.next())
						recIdVec.add(new Integer(aRS3.getInt(1)));
					aRow.setRecordIDs(recIdVec);
					// The cursor is moved back to the first row because the loop above has run
					// past the end; the display fields come from that first row.
					aRS3.first();
					aRow.setBMType(UtilityBox.getBMNameGivenBMAbbrev(aRS3.getString(3)));
					aRow.setChemName(aRS3.getString(14));
					aRow.setCompName(aRS3.getString(5));
					aRow.setMatchedRecName(aRS3.getString(12));
					aRow.setTaxon(aRS3.getString(8));
					aRow.setSelected(false);
					aRS3.close();
					exactMatchRecs.add(aRow);
				}
				aRS2.close();
			}
			aRS1.close();

		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method populateExactMatches",
					sqle);
			e.printStackTrace();
		}

	}
	protected void showRecInfoPopUp(){
		// The review model is rebuilt each time, so it reflects the IsShowable flags written by
		// the mark methods.
		createTableModel();
		addTableToGUI(reviewTableModel);
		mainFrame.setVisible(true);
	}
	protected void showPopup(){
		// Relies on createTableForExactMatches having built RecInfoTableModel; if it is null,
		// addTableToGUI reports it and the panel keeps whatever it showed before.
		addTableToGUI(RecInfoTableModel);
		mainFrame.setVisible(true);
	}
	
	/**
	 * Rebuilds the review table model from the showable records.
	 */
	private boolean createTableModel() {
		reviewRecs.clear();
		populateRecInfoData();
		// The review model is given 7 columns, while the exact and other match models use 6.
		reviewTableModel = new EcoGUITableModel(reviewRecs, 7);
		if (reviewTableModel == null)
			return false;
		if (debug) {
			if (reviewTableModel == null)
				UtilityBox.writeStringToFile("Pop up: The table model is NULL");
			else
				UtilityBox
						.writeStringToFile("Pop up: Table model SET");

		}
		return true;
	}
	/**
	 * Shows the given model in a sortable table. A null model is reported
	 * and nothing is shown.
	 * 
	 * @param model
	 */
	private boolean addTableToGUI(EcoGUITableModel model) {
		if(model == null){
			System.err
			.println("Error at Instance of RecAssistantPopUp, Method addTableToGUI");
			GUIException exc = new GUIException(
					"Null input parameter type not allowed");
			exc.printStackTraceToFile(EcoRiskTabPane.debugFile);
			return false;
		}
		// Removing the old contents keeps only one table in the panel, so switching views replaces
		// rather than stacks tables.
		aPanelWithScroll.removeAll();
		// The sorter wraps the model and the header listener lets clicks on a column header sort
		// the rows.
		GUITableSorter sorter = new GUITableSorter(model);
		JTable aTable = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(aTable);
		aTable.setPreferredScrollableViewportSize(new Dimension(500, 300));
		JScrollPane scrollPane = new JScrollPane(aTable);
		aPanelWithScroll.add(scrollPane);
		aPanelWithScroll.repaint();
		repaint();
		return true;
	}

	private void populateRecInfoData() {
		RecMatchTblModelRow aRow = null;
		String q = "";
		String CompName = "";
		String RecName = "";
		String ChemName = "";

		Connection aConn = myParent.myConnMan.OutputDBConn;

		// Same grouping as populateExactMatchesVector, but over all triples, keeping only those
		// with at least one isShowable row.
		q = "select distinct CompName, RecName, ChemName  from tblgui_comp_rec_chem_bm ";

		if (debug) {
			UtilityBox.writeStringToFile(q);
		}
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
		try {
			while (aRS1.next()) {
				aRow = new RecMatchTblModelRow();
				CompName = aRS1.getString(1);
				RecName = aRS1.getString(2);
				ChemName = aRS1.getString(3);
				// The strings coming from the MySQL database may have quotes in
				// them which mess up the select/insert statements.
				CompName = CompName.replaceAll("'", "''");
				RecName = RecName.replaceAll("'", "''");
				ChemName = ChemName.replaceAll("'", "''");
				q = new StringBuffer(
						"select count(*) from tblgui_comp_rec_chem_bm  where CompName = '")
						.append(CompName).append("' and ").append(
								" RecName = '").append(RecName)
						.append("' and").append(" ChemName = '").append(ChemName)
						.append("' and isShowable ").append(
								" order by RecordID ").toString();
				if (debug) {
					UtilityBox.writeStringToFile(q);
				}
				ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn, q);
				aRS2.next();
				if (aRS2.getInt(1) > 0) {

					q = new StringBuffer(
							"select * from tblgui_comp_rec_chem_bm  where CompName = '")
							.append(CompName).append("' and ").append(
									" RecName = '").append(RecName).append(
									"' and").append(" ChemName = '").append(
									ChemName).append("' and isShowable ")
							.append(" order by RecordID ").toString();
					if (debug) {
						UtilityBox.writeStringToFile(q);
					}
					ResultSet aRS3 = myParent.myDBMan.exeQueryDB(aConn, q);
					Vector recIdVec = new Vector();
					while (aRS3.next())
						recIdVec.add(new Integer(aRS3.getInt(1)));
					aRow.setRecordIDs(recIdVec);
					aRS3.first();
					aRow.setBMType(UtilityBox.getBMNameGivenBMAbbrev(aRS3.getString(3)));
					aRow.setChemName(aRS3.getString(14));
					aRow.setCompName(aRS3.getString(5));
					aRow.setMatchedRecName(aRS3.getString(12));
					aRow.setTaxon(aRS3.getString(8));
					aRow.setSelected(false);
					aRS3.close();
					reviewRecs.add(aRow);
				}
				aRS2.close();
			}
			aRS1.close();

		} catch (SQLException sqle) {
			GUIException e = new GUIException(
					"Exception in method populateRecInfoData",
					sqle);
			e.printStackTrace();
		}

	}

	public void actionPerformed(ActionEvent e) {
		// Only the Close button is handled; hiding the modal dialog returns control to whichever
		// show method opened it.
		if (e.getSource().equals(closeB)) {
			closeButtonActions();
			mainFrame.setVisible(false);
		} 
	}

	private void closeButtonActions() {
	}

	public void writeReceptorMatches(File aFile) {
		try {
			BufferedWriter myBuffer = new BufferedWriter(new FileWriter(aFile));
			String aString = new String();
			// Writes one line per review row as BMType,ChemName,CompName,Taxon,MatchedRecName,
			// with values written as they are and without quoting; an empty reviewRecs gives an
			// empty file.
			for (int i = 0; i < reviewRecs.size(); i++) {
				RecMatchTblModelRow aRow = (RecMatchTblModelRow) reviewRecs.get(i);
				aString = new StringBuffer(String.valueOf(aRow.getBMType())).append(",").append(
						aRow.getChemName()).append(",").append(
						aRow.getCompName()).append(",").append(
						aRow.getTaxon()).append(",").append(
						aRow.getMatchedRecName()).toString();
				myBuffer.write(new StringBuffer(String.valueOf(aString)).append(System
						.getProperty("line.separator")).toString());
			}
			myBuffer.flush();
			myBuffer.close();
		} catch (Throwable t) {
			GUIException e = new GUIException(
					"Exception in writing receptor matches to file", t);
			e.printStackTrace();
		}

	}
	
	protected void showOtherMatchesPopup(Vector data) {
		 cautionLbl.setText("<html><b>Caution: Do not match mammals or birds of different sizes.</b></html>");
		// The model is built from data only on the first call; later calls ignore data and show
		// the cached model until initializeOtherMatchModel clears it.
		if(otherMatchesModel == null){
			// The model and otherMatchData refer to the same vector, so rows selected through
			// markUserSelectedRowsInData are the same objects the caller passed in.
			otherMatchData = data;
			otherMatchesModel = new EcoGUITableModel(otherMatchData,6);
			if(otherMatchesModel == null){
				System.err
				.println("Error at Instance of RecAssistantPopUp, Method addTableToGUI");
				GUIException exc = new GUIException(
						"Null input parameter type not allowed");
				exc.printStackTraceToFile(EcoRiskTabPane.debugFile);
			}
		}
		aPanelWithScroll.removeAll();
		GUITableSorter sorter = new GUITableSorter(otherMatchesModel);
		JTable aTable = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(aTable);
		aTable.setPreferredScrollableViewportSize(new Dimension(500, 300));
		JScrollPane scrollPane = new JScrollPane(aTable);
		aPanelWithScroll.add(scrollPane);
		aPanelWithScroll.repaint();
		repaint();
		mainFrame.setVisible(true);
	}
	/**
	 * Copies the check box selections of the exact matches table into
	 * the exact match records.
	 */
	protected void markExactMatchesInData(){
		// All flags are cleared first so that a row unchecked since the last call ends up
		// unselected.
		for (int i = 0; i < exactMatchRecs.size(); i++) {
			RecMatchTblModelRow aRow = (RecMatchTblModelRow) exactMatchRecs
					.elementAt(i);
			aRow.setSelected(false);
		}
		// Column 2 holds the compartment, column 4 the receptor, column 1 the chemical and column
		// 5 the check box; these three names identify the record in exactMatchRecs.
		for (int j = 0; j < RecInfoTableModel.getRowCount(); j++) {
			String CompName = RecInfoTableModel.getValueAt(j, 2)
					.toString();
			String RecName = RecInfoTableModel.getValueAt(j, 4)
					.toString();
			String aChem = RecInfoTableModel.getValueAt(j, 1).toString();
			RecMatchTblModelRow aRow = UtilityBox
					.getRecMatchRowGivenNames(exactMatchRecs, CompName,
							RecName, aChem);
			if (((Boolean) RecInfoTableModel.getValueAt(j, 5))
					.booleanValue()) {
				aRow.setSelected(true);
			}
		}
	}
	/**
	 * Marks all exact matches as not showable, then marks the selected
	 * ones as showable again.
	 */
	protected void markExactMatchesInMySQLTable(){
		String q1;
		
		Connection aConn = myParent.myConnMan.OutputDBConn;
		// Hiding every exact match first means that after the loop only the selected groups are
		// showable, and unchecked groups stay hidden.
		q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0 "
				+ " where IsExactMatch = 1";
		if (debug) {
			UtilityBox.writeStringToFile(q1);
		}
		myParent.myDBMan.exeUpdateDB(aConn, q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
		for (int i = 0; i < exactMatchRecs.size(); i++) {
			RecMatchTblModelRow aRow = (RecMatchTblModelRow) exactMatchRecs
					.elementAt(i);
			if (aRow.isSelected()) {
				String recIDs = "(";
				for (int j = 0; j < aRow.getRecordIDs().size(); j++) {
					// Joins the group's IDs with comma and space; for IDs 4, 7 and 9 the list
					// becomes (4, 7, 9). Each group holds at least one ID, so the list is never
					// empty.
					if (j < aRow.getRecordIDs().size() - 1) {
						recIDs = new StringBuffer(String.valueOf(recIDs)).append(
								((Integer) aRow.getRecordIDs().elementAt(j))
										.toString()).append(", ").toString();
					} else {
						recIDs = new StringBuffer(String.valueOf(recIDs)).append(
								((Integer) aRow.getRecordIDs().elementAt(j))
										.toString()).toString();
					}
				}
				recIDs = new StringBuffer(String.valueOf(recIDs)).append(")").toString();
				q1 = new StringBuffer(
						"update tblgui_comp_rec_chem_bm set IsShowable = 1 ")
						.append(" where IsExactMatch = 1 and RecordID in ").append(
								recIDs).toString();
				if (debug) {
					UtilityBox.writeStringToFile(q1);
				}
				myParent.myDBMan.exeUpdateDB(aConn, q1);
				// Each update is followed by its own commit statement, so earlier groups stay
				// committed if a later one fails.
				myParent.myDBMan.exeUpdateDB(aConn, "commit");
			}
		}
		
	}
	protected void reviewButtonsActions(){
		// The data step must run first, since the database step reads the selected flags it sets.
		markExactMatchesInData();
		markExactMatchesInMySQLTable();
	}
	/**
	 * Needs showOtherMatchesPopup to have run first, since it reads otherMatchData and
	 * otherMatchesModel.
	 */
	protected void markUserSelectedRowsInData(){
		otherMatchesSelected = false;
		for (int i = 0; i < otherMatchData.size(); i++) {
			RecMatchTblModelRow aRow = (RecMatchTblModelRow) otherMatchData
					.elementAt(i);
			aRow.setSelected(false);
		}
		for (int j = 0; j < otherMatchesModel.getRowCount(); j++) {
			String ChemName = otherMatchesModel.getValueAt(j, 1)
					.toString();
			String RecName = otherMatchesModel.getValueAt(j, 4)
			.toString();
			String CompName = otherMatchesModel.getValueAt(j, 2)
					.toString();
			
			RecMatchTblModelRow aRow = UtilityBox
					.getRecMatchRowGivenNames(otherMatchData, CompName,
							RecName, ChemName);
			if (((Boolean) otherMatchesModel.getValueAt(j, 5))
					.booleanValue()) {
				aRow.setSelected(true);
				otherMatchesSelected = true;
			}
		}
	}
	/**
	 * Same reset-then-restore pattern as markExactMatchesInMySQLTable, but over IsMatchByTaxon
	 * rows and the other match records.
	 */
	protected void markMatchesByTaxonInMySQLTable(){
		String q1;
	
		Connection aConn = myParent.myConnMan.OutputDBConn;
		q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0 "
				+ " where IsMatchByTaxon = 1";
		if (debug) {
			UtilityBox.writeStringToFile(q1);
		}
		myParent.myDBMan.exeUpdateDB(aConn, q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
		for (int i = 0; i < otherMatchData.size(); i++) {
			RecMatchTblModelRow aRow = (RecMatchTblModelRow) otherMatchData
					.elementAt(i);
			if (aRow.isSelected()) {
				String recIDs = "(";
				for (int j = 0; j < aRow.getRecordIDs().size(); j++) {
					if (j < aRow.getRecordIDs().size() - 1) {
						recIDs = new StringBuffer(String.valueOf(recIDs)).append(
								((Integer) aRow.getRecordIDs().elementAt(j))
										.toString()).append(", ").toString();
					} else {
						recIDs = new StringBuffer(String.valueOf(recIDs)).append(
								((Integer) aRow.getRecordIDs().elementAt(j))
										.toString()).toString();
					}
				}
				recIDs = new StringBuffer(String.valueOf(recIDs)).append(")").toString();
				q1 = new StringBuffer("update tblgui_comp_rec_chem_bm set IsShowable = 1 ")
						.append(" where IsMatchByTaxon = 1 and RecordID in ").append(
								recIDs).toString();
				if (debug) {
					UtilityBox.writeStringToFile(q1);
				}
				myParent.myDBMan.exeUpdateDB(aConn, q1);
				myParent.myDBMan.exeUpdateDB(aConn, "commit");
			}
		}
	}
	/**
	 * Clearing the cached model makes the next createTableForExactMatches query the database again
	 * and reselect every row.
	 */
	protected void initializeExactMatchModel(){
		if(RecInfoTableModel != null)
			RecInfoTableModel = null;
	}
	/**
	 * Clearing the cached model makes the next showOtherMatchesPopup build its model from the
	 * vector it is given.
	 */
	protected void initializeOtherMatchModel(){
		if(otherMatchesModel != null)
			otherMatchesModel = null;
	}
	/**
	 * Hides every exact match and restores none, unlike markExactMatchesInMySQLTable.
	 */
	protected void markExactMatchesAsUnselected(){
		String q1 ;
		// Set all exact match records to not showable.
		Connection aConn = myParent.myConnMan.OutputDBConn;
		q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0 "
				+ " where IsExactMatch = 1";
		
		myParent.myDBMan.exeUpdateDB(aConn, q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
	}
	protected void markMatchesByTaxonAsUnselected(){
		String q1 ;
		// Set all match-by-taxon records to not showable.
		Connection aConn = myParent.myConnMan.OutputDBConn;
		q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0 "
				+ " where IsMatchByTaxon = 1";
		if (debug) {
			UtilityBox.writeStringToFile(q1);
		}
		myParent.myDBMan.exeUpdateDB(aConn, q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
		
	}
	/**
	 * Reflects the last markUserSelectedRowsInData call and is false before any call.
	 */
	public boolean isOtherMatchesSelected() {
		return otherMatchesSelected;
	}
}
