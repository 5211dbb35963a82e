/*
 * Shows, in a sortable tick-box table, each distinct compartment, receptor and chemical
 * combination in tblgui_comp_rec_chem_bm that has a dose or body burden benchmark, and records
 * which ones the user matches. triggerActionsForRecepPanel must run first: it clears
 * AllRecsTblModelData, fills it from the output database and builds RecTableModel, which the Done
 * and Clear All handlers then read. On Done, ticked table rows are mapped back to data rows by
 * name. IsShowable is then reset to 0 for every record and set to 1 for the chosen rows' record
 * IDs, and the model and data go to the parent's EcoRiskObject. canAdvance is the state the tab
 * listener checks before letting the user leave this tab.
 */
package gov.zenleza.trim.risk.eco;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RecepPanel extends JPanel implements ActionListener {
	//INTERFACE COMPONENTS
	JLabel  mainLabel	 = new JLabel();
	JLabel subLabel = new JLabel();
	private JButton helpB = new JButton("Help");
	private JButton UnselectAllB = new JButton("Clear All");
	private JPanel  RecPanel = new JPanel ();
	private JButton OKB = new JButton("Done");
	private JLabel cautionLbl = new JLabel("<html><b>Caution: Do not match mammals or birds of different sizes.</b></html>");
	
	//EXTERNAL DATA MEMBERS
	private EcoRiskTabPane myParent;
	/**
	 * Holds one RecMatchTblModelRow per distinct combination; each row keeps its record IDs and
	 * selected flag, which markAllMatchesInMySQLTable turns into database updates.
	 */
	private Vector AllRecsTblModelData = new Vector();
	private Vector VolumeElements;
	private EcoGUITableModel RecTableModel;
	private int nTableRows = 0;
	/**
	 * Number of rows ticked at the last Done click, recomputed by markUserSelectedRowsInData and
	 * returned by getRecCount; zero until Done has been clicked.
	 */
	private int selectedCount = 0;
	/**
	 * False after setInitialValues and after a Done with nothing ticked; TabbedPaneListener
	 * refuses to let the user leave tab 2 while it is false.
	 */
	protected boolean canAdvance;
	
	/**
	 * When true, queries and progress notes are written out through UtilityBox.writeStringToFile.
	 */
	private boolean debug = false;

	//CONSTRUCTOR AND PRIVATE METHODS------------------------------------------------
	public RecepPanel(EcoRiskTabPane  aTabbedPane){
		// The parent is set before anything else because the query methods reach the connections
		// and the database manager through it; a GUIException from the layout step is printed and
		// construction continues.
		this.setParent(aTabbedPane);
		setInitialValues();	
		try{
			setInitialLayout();
		}catch(GUIException e){
			e.printStackTrace();
		}
	}
	private void setInitialLayout() throws GUIException{	
		this.setPreferredSize(new Dimension(450, 300)); 
		// Axis 1 stacks this panel's rows vertically and axis 0 in the sub-panels lays each row
		// out left to right, matching BoxLayout's Y_AXIS and X_AXIS values.
		this.setLayout(new BoxLayout2(this, 1));
		
		mainLabel.setHorizontalAlignment(JLabel.CENTER);
		mainLabel.setText("For analyses with oral intake or body burden exposure estimates,");
		// Style 1 is Font.BOLD; the caution label below uses 2, Font.ITALIC, and the help button
		// 0, Font.PLAIN.
		mainLabel.setFont(new java.awt.Font("SansSerif", 1, 18));
		JPanel mlblPanel = new JPanel();
		mlblPanel.setLayout(new BoxLayout2(mlblPanel, 0));
		mlblPanel.add(mainLabel);
		// Trailing glue takes up the spare width so the label sits at the left of its row.
		mlblPanel.add(Box.createHorizontalGlue());
		
		subLabel.setText("specify matches of receptors in exposure and effects databases.");
		subLabel.setHorizontalAlignment(JLabel.LEFT);
		subLabel.setFont(new java.awt.Font("SansSerif", 1, 14));
		JPanel subLabelPanel = new JPanel();
		subLabelPanel.setLayout(new BoxLayout2(subLabelPanel, 0));
		subLabelPanel.add(subLabel);
		subLabelPanel.add(Box.createHorizontalGlue());
		
		cautionLbl.setHorizontalAlignment(JLabel.CENTER);
		cautionLbl.setFont(new java.awt.Font("SansSerif", 2, 12));
		JPanel cautionPanel = new JPanel();
		cautionPanel.setLayout(new BoxLayout2(cautionPanel, 0));
		cautionPanel.add(cautionLbl);
		cautionPanel.add(Box.createHorizontalGlue());
		
		helpB.setToolTipText("Click to get help on this screen");
		helpB.setFont(new java.awt.Font("SansSerif", 0, 10));
		helpB.addActionListener(this);
		helpB.setPreferredSize(new Dimension(60, 20)); 
		helpB.setMaximumSize(new Dimension(60, 20));
		JPanel helpPanel = new JPanel();
		helpPanel.setLayout(new BoxLayout2(helpPanel, 0));
		helpPanel.add(helpB);
		helpPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		RecPanel.setLayout(new BoxLayout2(RecPanel, 0));
		
		UnselectAllB.addActionListener(this);
		
		OKB.setToolTipText("Click to accept selections and go to next screen");
		OKB.addActionListener(this);
		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BoxLayout2(okPanel, 0));
		okPanel.add(OKB);
		okPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		okPanel.add(UnselectAllB);
		
		this.add(mlblPanel);
		this.add(subLabelPanel);
		this.add(Box.createRigidArea(new Dimension(0,15)));
		this.add(cautionPanel);
		this.add(Box.createRigidArea(new Dimension(0,15)));
		this.add(RecPanel);
		this.add(Box.createRigidArea(new Dimension(0,15)));
		this.add(Box.createRigidArea(new Dimension(0,15)));
		this.add(okPanel);
	}
	/**
	 * Runs at construction and at the start of every trigger, so a rebuilt table always starts
	 * from an empty data vector and the tab stays locked until Done succeeds.
	 */
	protected void setInitialValues(){
		canAdvance = false;
		AllRecsTblModelData.removeAllElements();
	}
	/**
	 * Unlocks the tab without going through Done.
	 */
	protected void setLoadedLayout(){
		canAdvance = true;
	}
	protected void setParent(EcoRiskTabPane aContainer){
		this.myParent = aContainer;
	}
	/**
	 * Puts each data row into a new vector for the table model, so that list is separate from
	 * AllRecsTblModelData even though both hold the same row objects.
	 */
	private void createTableModel(){
		Vector recsTbl = new Vector();
		for(int i = 0 ; i < AllRecsTblModelData.size(); i++){
			RecMatchTblModelRow aRow = (RecMatchTblModelRow) AllRecsTblModelData.elementAt(i);
			recsTbl.add(aRow);
		}
		RecTableModel = new EcoGUITableModel(recsTbl, 2);
	}
	private void addTableToGUI(EcoGUITableModel aTableModel){
		if(debug){
			UtilityBox.writeStringToFile("**************************");
			UtilityBox.writeStringToFile("Adding table to GUI.");
		}
		// Clearing first means a repeated trigger replaces the old scroll pane instead of adding a
		// second one.
		RecPanel.removeAll();
		// The JTable shows the sorter rather than the model, and the sorter listens on the header;
		// markUserSelectedRowsInData therefore matches rows by name instead of relying on
		// positions.
		GUITableSorter sorter = new GUITableSorter(aTableModel);
		JTable aTable = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(aTable);
		// Only column 0's header is renamed; the other headers come from the model.
		aTable.getColumnModel().getColumn(0).setHeaderValue("Exposure Measure");
        aTable.setPreferredScrollableViewportSize(new Dimension(350,120));
        JScrollPane scrollPane = new JScrollPane(aTable);
        RecPanel.add(scrollPane);
		RecPanel.repaint();
		this.repaint();
	}
	/**
	 * Column 5 is the tick-box column, also read by markUserSelectedRowsInData; RecTableModel must
	 * exist before either loop runs.
	 */
	private void selectAllVEBoxes(){
		for(int i = 0; i < RecTableModel.getRowCount();i++){
		    	RecTableModel.setValueAt(new Boolean(true),i,5);
		}
	}
	private void unselectAllVEBoxes(){
		for(int i = 0; i < RecTableModel.getRowCount();i++){
		    	RecTableModel.setValueAt(new Boolean(false),i,5);
		}
	}
	/**
	 * Data is cleared and reloaded before the model is built from it, and the model is built
	 * before it is placed in the panel. Each call discards earlier ticks, since every reloaded row
	 * starts unselected.
	 */
	protected void triggerActionsForRecepPanel(){
		setInitialValues();
		populateAllRecsTblModData();
		createTableModel();
		addTableToGUI(RecTableModel);
	}
	/**
	 * Counts rows of the variables table whose lookupname contains dose or body_burden, using the
	 * parent's TRIMDBConn rather than the output connection; returns null if reading the count
	 * fails.
	 */
	private Integer NumberReceptorsInDB(){
		int count = 0;
		ResultSet myRS = null;
		Connection aConn = myParent.myConnMan.TRIMDBConn;
		String aQuery = " select count(*) from variables " +
						"  where lookupname like '%dose%' or " + 
						" lookupname like '%body_burden%' ";
		myRS = myParent.myDBMan.exeQueryDB(aConn, aQuery);
		try{
			myRS.next();
			count = myRS.getInt(1);
			Integer nRec = new Integer(count);
			return nRec;
		}catch(SQLException sqle){
			GUIException e = new GUIException("Exception in method NumberReceptorsInDB"
											  , sqle);
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * One outer query lists the distinct combinations, and for each one a second query fetches its
	 * records, so there is one extra query per combination.
	 */
	private void populateAllRecsTblModData(){
		RecMatchTblModelRow aRow = null;
		String q1 = "", q2 = "", CompName = "", RecName = "", ChemName = "";
		Connection aConn = myParent.myConnMan.OutputDBConn;
		// only rows with a dose or body burden benchmark
		q1 = "select distinct CompName, RecName, ChemName  from " +
			 "tblgui_comp_rec_chem_bm where AbbrevBM in ('D','BB')";
			if(debug) UtilityBox.writeStringToFile(q1);
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q1);
			try{
				while(aRS1.next()){
					aRow = new RecMatchTblModelRow();
					CompName = aRS1.getString(1);
					RecName = aRS1.getString(2);
					ChemName = aRS1.getString(3);
					//escape characters just in case CompName has single quote
					//i.e. 2',4'-D --- and lots of similar problematic situations
					CompName = CompName.replaceAll("'","''");
					RecName = RecName.replaceAll("'","''");
					ChemName = ChemName.replaceAll("'","''"); 
					// Fetches the dose and body burden records for this combination, lowest
					// RecordID first. Column 1 of each row is collected as its record ID.
					q2 = new StringBuffer("select * from tblgui_comp_rec_chem_bm ")
						.append(" where AbbrevBM in ('D','BB') and CompName = '").append(CompName).append("' and ")
						.append(" RecName = '").append(RecName).append("' and")
						.append(" ChemName = '").append(ChemName).append("'")
						.append(" order by RecordID ")
						.toString();
					if(debug) UtilityBox.writeStringToFile(q2);
					ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn, q2);
					Vector recIdVec = new Vector(); 
					while(aRS2.next())
						recIdVec.add(new Integer(aRS2.getInt(1)));
					aRow.setRecordIDs(recIdVec);
					// The loop above has consumed the result set, so it is rewound to the
					// lowest-RecordID record, whose columns fill the row's display fields; names
					// are taken from this record, not from the escaped strings.
					aRS2.first();
					aRow.setBMType(
							UtilityBox.getBMNameGivenBMAbbrev(
							aRS2.getString(3)));
					aRow.setChemName(
							aRS2.getString(14));
					aRow.setCompName(
							aRS2.getString(5));
					aRow.setMatchedRecName(
							aRS2.getString(12));
					aRow.setTaxon(
							aRS2.getString(8));
					aRow.setSelected(false);
					aRS2.close();
					AllRecsTblModelData.add(aRow);
				}
				aRS1.close();
			}catch(SQLException sqle){
				GUIException e = new GUIException("Exception in method populateAllRecsTblModData"
										  , sqle);
				e.printStackTrace();
			}	
	}
	/**
	 * Clears every selected flag first so rows unticked since the last Done are not carried over.
	 * Then looks each table row up by chemical (column 1), compartment (2) and receptor (4) name,
	 * copies its column 5 tick and counts the ticks.
	 */
	private void markUserSelectedRowsInData(){
		for(int i = 0; i < this.AllRecsTblModelData.size(); i++){
			RecMatchTblModelRow aRow = 
				(RecMatchTblModelRow)this.AllRecsTblModelData.elementAt(i);
			aRow.setSelected(false);
		}
		selectedCount = 0;
		for(int i = 0; i < RecTableModel.getRowCount();i++){
			String ChemName = RecTableModel.getValueAt(i,
					1).toString();
			String CompName = RecTableModel.getValueAt(i,
					2).toString();
			String RecName = RecTableModel.getValueAt(i,
					4).toString();
			RecMatchTblModelRow aRow = UtilityBox.getRecMatchRowGivenNames(
										AllRecsTblModelData, CompName, RecName, ChemName);
		    if(((Boolean)RecTableModel.getValueAt(i, 
		    			5)).booleanValue()){
		    	aRow.setSelected(true);
		    	selectedCount ++;
		    }
		}
	}
	private void markAllMatchesInMySQLTable(){	
		Connection aConn = myParent.myConnMan.OutputDBConn;
		// Every record is hidden and committed first, then only the records of selected rows are
		// shown again, so rows unticked since the last Done end up at 0.
		String q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0 ";
			if(debug) UtilityBox.writeStringToFile(q1);
		myParent.myDBMan.exeUpdateDB(aConn, q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
		for(int i = 0; i < AllRecsTblModelData.size(); i++){
			RecMatchTblModelRow aRow = (RecMatchTblModelRow)AllRecsTblModelData.elementAt(i);
			if(aRow.isSelected()){
				String recIDs = "(";
				// Builds a SQL list from the row's IDs: for IDs 3, 7 and 9 the first two get a
				// trailing comma and space and the last none, giving (3, 7, 9) once the closing
				// parenthesis is added.
				for(int j = 0; j < aRow.getRecordIDs().size(); j++){
					if(j < aRow.getRecordIDs().size()-1){
						recIDs = new StringBuffer(recIDs)
							.append(((Integer)aRow.getRecordIDs().elementAt(j)).toString())
							.append(", ").toString();
					}else{
						recIDs = new StringBuffer(recIDs)
							.append(((Integer)aRow.getRecordIDs().elementAt(j)).toString())
							.toString();
					}
				}
				recIDs = new StringBuffer(recIDs).append(")").toString();
				q1 = new StringBuffer("update tblgui_comp_rec_chem_bm ")
					.append("set IsShowable = 1  where RecordID in ")
					.append(recIDs)
					.toString();
			if(debug) UtilityBox.writeStringToFile(q1);
				myParent.myDBMan.exeUpdateDB(aConn, q1);
				// Each selected row's update is committed on its own.
				myParent.myDBMan.exeUpdateDB(aConn, "commit");
			}
		}
	}
	//PROTECTED AND PUBLIC METHODS---------------------------------------------------	
	//listens to the panel's buttons
	public void actionPerformed(ActionEvent e){
		if(e.getSource().equals(OKB)){
			doneButtonActionsNewObject();
		}else if(e.getSource().equals(UnselectAllB) && RecTableModel != null){
			unselectAllVEBoxes();
		}
	}
	
	//auxiliary event-driven methods-----------------------------------
	private void helpButtonActions(){
		// help button actions
		String helpVE ="<html>Select ecological receptors from the list" +
				"<br>of receptors included in the TRIM.FaTE simulation." +
				"<br>The TRIM.Risk Eco model will calculate hazard " +
				"<br>based on dose or body burden " +
				"<br>by comparing those values to appropriate" +
				" <br>ecological benchmarks in the ecological toxicity database.</html>";
		JOptionPane.showMessageDialog(this,
				helpVE, "Select Receptors", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Selections must be marked before the database update, which reads isSelected; that step also
	 * sets selectedCount. If nothing is ticked, a warning is shown and canAdvance is cleared.
	 */
	private void doneButtonActionsNewObject (){

		markUserSelectedRowsInData();
		markAllMatchesInMySQLTable();
		if(debug) UtilityBox.writeStringToFile(
				new StringBuffer("Receptors selected: ").append(selectedCount).toString());
		if(selectedCount == 0){
			canAdvance = false;
			JOptionPane.showMessageDialog(this,
				"<html>No receptors were selected on this panel and " +
				"<br>there might be no additional receptors on panel 5.</html>",
				"Warning: No Receptors Selected", JOptionPane.ERROR_MESSAGE);
		}else{			
			updateEcoRisk();					
			canAdvance = true;
			// With tab 4 enabled the user goes there next; otherwise the time data panel is
			// loaded, tabs 6 and 7 are enabled and tab 6 is shown.
			if(myParent.isEnabledAt(4)){
				myParent.setSelectedIndex(4);
			}else{	
				myParent.myTimePointPanel.triggerActionsTimeDataPanel();
				myParent.setEnabledAt(6, true);
				myParent.setEnabledAt(7, true);
				myParent.setSelectedIndex(6);
			}
		}
	}
	private void OKButtonActionsLoadedObject (){
		int n = JOptionPane.showConfirmDialog(this,
				"You Will Modify Your Session With This Action",
				"Change a Loaded Session",
				JOptionPane.OK_CANCEL_OPTION);
		// OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION, so this
		// branch handles OK; closing the dialog falls to the last branch.
		if (n == JOptionPane.YES_OPTION) {
			if(debug) UtilityBox.writeStringToFile("OK chosen!");
			myParent.myEcoRiskObject.setChanged(false);
			canAdvance = false;
		}else if(n == JOptionPane.CANCEL_OPTION){
			if(debug) UtilityBox.writeStringToFile("Cancel chosen!");
		}else{
		 	if(debug) UtilityBox.writeStringToFile("Nothing chosen!");
		}
	}
	
	//updating risk objects-------------------------------------------
	protected void updateEcoRisk() {
		// Stores the current model and data vector in the shared EcoRiskObject under the keys
		// RecTableModel and AllRecsTblModelData, then flags its map as updated.
		EcoRiskObject myER = this.myParent.myEcoRiskObject;
		this.myParent.myEcoRiskObject.changeParamValues("RecTableModel",
				                                        this.RecTableModel);
		this.myParent.myEcoRiskObject.changeParamValues("AllRecsTblModelData",
        												this.AllRecsTblModelData);		
		myER.setMapUpdated(true);
	}
	//Other methods----------
	public int getRecCount(){
		// Reflects only the last Done click.
		return this.selectedCount;
	}
	
}//end RecepPanel
