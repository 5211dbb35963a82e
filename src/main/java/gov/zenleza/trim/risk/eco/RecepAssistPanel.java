package gov.zenleza.trim.risk.eco;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * This class acts as a container for the Receptor Assistant component.
 */
public class RecepAssistPanel extends JPanel implements ActionListener {
	
	/** Holder for the main label */
	JLabel mainLabel = new JLabel("For analyses with oral intake or body burden exposure estimates,");
	/** Sub label */
	JLabel subLabel = new JLabel("specify matches of receptors in exposure and effects databases.");
	/** Holder for the help button */
	private JButton helpB = new JButton("Help");
	/** Exact Match Check Box */
	private JCheckBox acceptCB = new JCheckBox("3a. Exact Matches");
	/** Other Match Check Box */
	private JCheckBox otherMatchCB = new JCheckBox("3b. Select Other Matches");
	/** Chem Combo Box */
	private JComboBox chemCB = new JComboBox();
	/** Review Button */
	private JButton reviewB = new JButton("Review");
	/** Panel holding the receptor table */
	private JPanel RecAssistPanel = new JPanel();
	/** Done Button */
	private JButton doneB = new JButton("Done");
	/** Chem Panel */
	private JPanel chemPanel = new JPanel();
	/** Scrollpane */
	JScrollPane scrollPane = new JScrollPane();
	/** Parent of this panel */
	private EcoRiskTabPane myParent;
	/** Exact Match Edit button */
	private JButton exactMatchEdit;
	/** Other Match Edit button */
	private JButton otherMatchEdit;
	/** Boolean to confirm other matches setup is done */
	private boolean otherMatchesDone = false;
	/** Boolean to confirm other matches setup is edited */
	private boolean otherMatchEdited = false;
	/** Table data vector of RecMatchTblModelRows */
	protected Vector RecsByTaxaTblModData = new Vector(); 
	/** Vector to hold EcoGUITableModels */
	private Vector recsByTaxaTblModels = new Vector();
	/* A flag to indicate whether the button can advance to next task */
	protected boolean canAdvance;
    /** boolean indicating if exact matches are reviewed */
    protected boolean exactMatchesDone = false;
    /** debug */
    private boolean debug = false;
    
	/**Constructor method
	 * Instantiates a new <code>RecepAssistPanel</code> object
	 */
	public RecepAssistPanel(EcoRiskTabPane aTabbedPane) {
		// The parent must be set first, because setInitialValues dereferences myParent.
		setParent(aTabbedPane);
		try {
			setInitialLayout();
			setInitialValues();
		} catch (GUIException e) {
			// The failure is only printed, so the panel may be left partly laid out.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets the layout for normal working mode
	 */
	private void setInitialLayout() throws GUIException {
		
		setPreferredSize(new Dimension(450,300));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		mainLabel.setHorizontalAlignment(SwingConstants.CENTER);
		mainLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
		JPanel mlblPanel = new JPanel();
		mlblPanel.setLayout(new BoxLayout2(mlblPanel, BoxLayout.X_AXIS));
		mlblPanel.add(mainLabel);
		mlblPanel.add(Box.createHorizontalGlue());
		
		
		subLabel.setHorizontalAlignment(SwingConstants.LEFT);
		subLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		JPanel subLabelPanel = new JPanel();
		subLabelPanel.setLayout(new BoxLayout2(subLabelPanel, BoxLayout.X_AXIS));
		subLabelPanel.add(subLabel);
		subLabelPanel.add(Box.createHorizontalGlue());
		
		helpB.setToolTipText("Click to get help on this screen");
		helpB.setFont(new Font("SansSerif", Font.PLAIN, 10));
		helpB.addActionListener(this);
		helpB.setPreferredSize(new Dimension(60,20));
		helpB.setMaximumSize(new Dimension(60,20));
		
		JPanel helpPanel = new JPanel();
		helpPanel.setLayout(new BoxLayout2(helpPanel, BoxLayout.X_AXIS));
		helpPanel.add(helpB);
		helpPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		
		
		
		acceptCB.setHorizontalAlignment(SwingConstants.CENTER);
		acceptCB.setFont(new Font("Dialog", Font.BOLD, 12));
		// 3a starts checked, which matches setInitialValues enabling its Edit button.
		acceptCB.setSelected(true);
		exactMatchEdit = new javax.swing.JButton("Edit");
		exactMatchEdit.addActionListener(this);
		exactMatchEdit.setEnabled(false);
		JPanel acceptPanel = new JPanel();
		acceptPanel.setLayout(new BoxLayout(acceptPanel, BoxLayout.X_AXIS));
		acceptPanel.add(acceptCB);
		acceptPanel.add(Box.createHorizontalStrut(50));
		acceptPanel.add(exactMatchEdit);
		acceptPanel.add(Box.createHorizontalGlue());
		
		otherMatchCB.setHorizontalAlignment(SwingConstants.CENTER);
		otherMatchCB.setFont(new Font("Dialog", Font.BOLD, 12));
		
		otherMatchEdit = new javax.swing.JButton("Edit");
		otherMatchEdit.setEnabled(false);
		otherMatchEdit.addActionListener(this);
		
		JPanel otherMatchCBPanel = new JPanel();
		otherMatchCBPanel.setLayout(new BoxLayout(otherMatchCBPanel, BoxLayout.X_AXIS));
		otherMatchCBPanel.add(otherMatchCB);
		otherMatchCBPanel.add(Box.createHorizontalStrut(10));
		otherMatchCBPanel.add(otherMatchEdit);
		otherMatchCBPanel.add(Box.createHorizontalGlue());
		
		chemCB.setMaximumSize(new Dimension(200,30));
		chemCB.setPreferredSize(new Dimension(200,30));
		
		reviewB.addActionListener(this);
		acceptCB.addActionListener(this);
		otherMatchCB.addActionListener(this);
		
		chemPanel.setLayout(new BoxLayout(chemPanel, BoxLayout.X_AXIS));
		chemPanel.add(chemCB);
		chemPanel.add(Box.createRigidArea(new Dimension(30, 0)));
		chemPanel.setVisible(false);
		RecAssistPanel.setLayout(new BoxLayout(RecAssistPanel, BoxLayout.X_AXIS));
		
		doneB.setToolTipText("Click to accept selections and go to next screen");
		doneB.addActionListener(this);
		
		JPanel donePanel = new JPanel();
		donePanel.setLayout(new BoxLayout(donePanel, BoxLayout.X_AXIS));
		donePanel.add(reviewB);
		donePanel.add(Box.createRigidArea(new Dimension(40, 0)));
		donePanel.add(doneB);
		
		add(mlblPanel);
		add(subLabelPanel);
		add(Box.createRigidArea(new Dimension(0, 20)));
		add(acceptPanel);
		add(otherMatchCBPanel);
		add(Box.createVerticalGlue());
		add(donePanel);
	}
	
	/**
	 * Layout for loaded data; currently does nothing
	 */
	protected void setLoadedLayout(){
	}
	
	/**
	 * Enable the Exact Match Edit Button
	 */
	protected void enableExactMatchButton() {
		exactMatchEdit.setEnabled(true);
	}
		
	/**
	 * Disable the Exact Match Edit Button
	 */
	protected void disableExactMatchButton() {
		exactMatchEdit.setEnabled(false);
	}
	
	/**
	 * Method to unselect the exact matches checkbox
	 */
	protected void unselectExactMatchCheckBox() {
		acceptCB.setSelected(false);
	}
	
	/**
	 * Method to unselect the other match checkbox
	 */
	protected void unselectOtherMatchCheckBox() {
		otherMatchCB.setSelected(false);
	}
	
	/**
	 *	Sets the initial values for the various components
	 */
	protected void setInitialValues() {
		// Leaving this panel is blocked until the user acts again.
		canAdvance = false;
		enableExactMatchButton();
		if(myParent.myRecInfoPopUp != null){
			myParent.myRecInfoPopUp.initializeExactMatchModel();
			myParent.myRecInfoPopUp.initializeOtherMatchModel();
			// After its models are reset, the popup is dropped, so the next action that needs it
			// builds a new one.
			myParent.myRecInfoPopUp = null;
		}
		RecsByTaxaTblModData.removeAllElements();
		recsByTaxaTblModels.removeAllElements();
	}
 
	/**
	 * Set the parent of this object to the input aContainer
	 * @param aContainer <code>EcoRiskTabPane</code> object holding this panel
	 */
	protected void setParent(EcoRiskTabPane aContainer){
		myParent = aContainer;
	}
	
     /**
     * <P>Reads the data from the output database and 
     * populates the RecsByTaxaTblModData table model vector. 
     * </p>
     * This method requires an open connection to the output database.
     */
    protected void populateRecsByTaxaTblModData(){		
		
        RecMatchTblModelRow aRow = null;
        String q1 = "", q2 = "", CompName = "", RecName = "", ChemName = "";
        				
		// This needs the output database connection to be open already.
		Connection aConn = myParent.myConnMan.OutputDBConn;
		q1 = "select distinct CompName, RecName, ChemName "+
			 " from tblgui_comp_rec_chem_bm "+ 
			 " where IsMatchByTaxon = 1 and AbbrevBM in ('D','BB')";
		
		if(debug)
			UtilityBox.writeStringToFile(q1);
		
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q1);
		try{
			// Each distinct (CompName, RecName, ChemName) triple becomes exactly one table row,
			// carrying all of its RecordIDs.
			while(aRS1.next()){
				aRow = new RecMatchTblModelRow();

				CompName = aRS1.getString(1);
				RecName = aRS1.getString(2);
				ChemName = aRS1.getString(3);

				// Single quotes are doubled so each value can sit inside the quoted literals of
				// q2; for example, a value a'b becomes a''b. This must happen after the values are
				// read and before q2 is built.
				CompName = CompName.replaceAll("'", "''");
				RecName = RecName.replaceAll("'", "''");
				ChemName = ChemName.replaceAll("'", "''");

				// q2 repeats the AbbrevBM filter, so the record IDs gathered below cover only the
				// oral intake and body burden rows of this triple that have IsMatchByTaxon = 1.
				q2 =  new StringBuffer("select * from tblgui_comp_rec_chem_bm ")
								.append(" where IsMatchByTaxon = 1 and ")
								.append(" AbbrevBM in ('D','BB') and ")
					            .append(" CompName = '").append(CompName).append("' and ")
							    .append(" RecName = '").append(RecName).append("' and ")
					 			.append(" ChemName = '").append(ChemName).append("' ")
					 			.append(" order by RecordID ").toString();

				if(debug)
					UtilityBox.writeStringToFile(q2);

				ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn, q2);

				Vector recIdVec = new Vector();
				while(aRS2.next()) 
					recIdVec.add(new Integer(aRS2.getInt(1)));										
				aRow.setRecordIDs(recIdVec);
					
				// The loop above has moved past the last row, so the cursor is rewound to the
				// lowest RecordID row before the row fields are read. This needs a result set that
				// can scroll backwards. At least one row exists, because the triple came from this
				// same table with the same IsMatchByTaxon filter.
				aRS2.first();
				
				aRow.setBMType(UtilityBox.getBMNameGivenBMAbbrev(aRS2.getString(3)));
				aRow.setChemName(aRS2.getString(14));
				aRow.setCompName(aRS2.getString(5));
				aRow.setMatchedRecName(aRS2.getString(12));
				aRow.setTaxon(aRS2.getString(8));
				aRow.setSelected(false);
				
				// Each inner result set is closed per triple, so only one is open at a time.
				aRS2.close();
				
				RecsByTaxaTblModData.add(aRow);
			}		
			aRS1.close();
		}
		catch(SQLException sqle){
			// The error is only printed, not thrown. Rows added before the failure stay in
			// RecsByTaxaTblModData.
			GUIException e = new GUIException("Exception in method populateRecsByTaxaTableModelVector", sqle);
			e.printStackTrace();
		}
    }
    
    /**
     * Fills the chemical combo box with the chemicals in the FaTE database
     * and selects the first one
     */
    private void populateChemComboBox(){
    	
    	Vector chemsInFaTE = myParent.myGUITables.ChemsInFaTEDB;
    	
    	for(int i=0; i<chemsInFaTE.size(); i++){
    		Chemical aChem = (Chemical)chemsInFaTE.elementAt(i);
    		chemCB.addItem(aChem);
    	}
    	
    	// This throws if the chemical list is empty, because index 0 does not exist.
    	chemCB.setSelectedIndex(0);
    		
    }
	
    /**
     * Method to create a jtable and add it to the GUI.
     * @param aTableModel <code>EcoGUITableModel</code> object to add to the GUI
     */
	private void addTableToGUI(EcoGUITableModel aTableModel) {
		
		if(debug){
			UtilityBox.writeStringToFile("**************************");
			UtilityBox.writeStringToFile("Adding table to GUI.");
		}
		
		// The panel is cleared first, so only one chemical's table is ever shown. The same scroll
		// pane is reused for each table.
		RecAssistPanel.removeAll();
		GUITableSorter sorter = new GUITableSorter(aTableModel);
		JTable aTable = new JTable(sorter);
		
		sorter.addMouseListenerToHeaderInTable(aTable);
		
		aTable.setPreferredScrollableViewportSize(new Dimension(350, 120));
		scrollPane.setViewportView(aTable);
		RecAssistPanel.add(scrollPane);
		
		RecAssistPanel.repaint();
		repaint();
		
	}
	
	/**
	 * Method that creates separate table model for each chemical
	 */
	private void createTableModels(){
		
		for(int i=0; i<myParent.myGUITables.ChemsInFaTEDB.size(); i++){
			Chemical aFaTEChem =
				(Chemical)myParent.myGUITables.ChemsInFaTEDB.elementAt(i);
			
			Vector tableRows = new Vector();
			for(int j=0; j<RecsByTaxaTblModData.size(); j++){
				RecMatchTblModelRow aRow =
					(RecMatchTblModelRow)RecsByTaxaTblModData.elementAt(j);
				// Chemical names must match exactly, including case. The benchmark type is
				// compared without regard to case.
				if(aRow.getChemName().compareTo(aFaTEChem.getName()) == 0
						&& (aRow.getBMType().equalsIgnoreCase("Oral Intake") 
						|| aRow.getBMType().equalsIgnoreCase("Body Burden")))
					tableRows.add(aRow);
			}
			
			EcoGUITableModel aTableModel = new EcoGUITableModel(tableRows, 1);
			aTableModel.chemName = aFaTEChem.getName();
			
			recsByTaxaTblModels.add(aTableModel);
		}
		
		
	}
	
	/**
	 * Method that shows the table model for the first chemical 
	 * in the chem combo box
	 * @return boolean true if successful false otherwise
	 */
	private boolean showTableModelForInitialScreen(){
		
		EcoGUITableModel firstModel = null;
		// This requires at least one chemical in ChemsInFaTEDB. It returns false when no model
		// carries that chemical's name.
		Chemical aChem = (Chemical)myParent.myGUITables.ChemsInFaTEDB.elementAt(0);
		for(int i=0; i<recsByTaxaTblModels.size(); i++){
			EcoGUITableModel aModel = (EcoGUITableModel)recsByTaxaTblModels.elementAt(i);
			if(aModel.chemName.compareTo(aChem.getName()) == 0){
				firstModel = aModel;
				break;
			}
		}
		
		if(firstModel != null){
			addTableToGUI(firstModel);
			return true;
		}
		return false;
	}
	
	/**
	 * Method that refreshes the table 
	 * by selecting the chem model from 
	 * the recsByTaxaModels vector
	 */
	private boolean refreshTableByChemical(){
		
		EcoGUITableModel newModel = null;
		// Models are found by the selected item's toString text. This fails if nothing is
		// selected, and finds nothing when that text differs from chemName.
		String selectedChemName = chemCB.getSelectedItem().toString();
		for(int i=0; i<recsByTaxaTblModels.size(); i++){
			EcoGUITableModel aModel = (EcoGUITableModel)recsByTaxaTblModels.elementAt(i);
			if(aModel.chemName.compareTo(selectedChemName) == 0){
				newModel = aModel;
				break;
			}
		}
		
		if(newModel != null){
			addTableToGUI(newModel);
			return true;
		}
		return false;
	}

	/**
	 * Prepares the panel when it is shown: resets the other match
	 * checkbox and loads the chemicals and receptor matches
	 */
	protected void triggerActionsOnPanel(){
		// The combo box is filled before the match rows are loaded from the output database.
		unselectOtherMatchCheckBox();
		populateChemComboBox();
		populateRecsByTaxaTblModData();
	}
	
	
	/**
	 * Handles all action events for the<code>RecepAssistPanel</code> object
	 * @param e The <code>ActionEvent</code> to be handled
	 */
	public void actionPerformed(ActionEvent e){
		// This runs for every event, before dispatch on the source, so Review and Done are enabled
		// only while at least one of the 3a or 3b boxes is checked.
		if (acceptCB.isSelected() || otherMatchCB.isSelected()) {
			doneB.setEnabled(true);
			reviewB.setEnabled(true);
		}
		else{
			reviewB.setEnabled(false);
			doneB.setEnabled(false);			
		}
		
		if(e.getSource().equals(acceptCB)){
			if(!acceptCB.isSelected()){
				//reset the exact match model
				exactMatchEdit.setEnabled(false);
				if(myParent.myRecInfoPopUp == null){
					myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
				}
				myParent.myRecInfoPopUp.initializeExactMatchModel();
				exactMatchesDone = false;
			} else {
				exactMatchEdit.setEnabled(true);
			}			
		}
		if(e.getSource().equals(otherMatchCB)){
			if(otherMatchCB.isSelected()){
				otherMatchEdit.setEnabled(true);
			} else {
				// Unchecking 3b resets the other-match model and both flags, so Done and Review
				// insist on a fresh edit.
				otherMatchEdit.setEnabled(false);
				if(myParent.myRecInfoPopUp == null){
					myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
				}
				myParent.myRecInfoPopUp.initializeOtherMatchModel();
				otherMatchEdited = false;
				otherMatchesDone = false;
			}
		} 
		
		if(e.getSource().equals(exactMatchEdit)) exactMatchActions();
		if(e.getSource().equals(otherMatchEdit)){
			// The flag is cleared before the popup opens and set again only if the popup reports
			// selected rows afterwards.
			otherMatchEdited = false;
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			}
			myParent.myRecInfoPopUp.showOtherMatchesPopup(RecsByTaxaTblModData);
			myParent.myRecInfoPopUp.markUserSelectedRowsInData();
			if(myParent.myRecInfoPopUp.isOtherMatchesSelected()){
				otherMatchEdited = true;
			}
		}
		if(e.getSource().equals(reviewB)) reviewBActions();
		
		if(e.getSource().equals(doneB)) doneButtonActions();
		
		if(e.getSource().equals(chemCB)){
			// The wait cursor covers the rebuild of the table. It is restored even when no model
			// matches.
			myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			refreshTableByChemical();
			myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			scrollPane.setVisible(true);
		}

	}

	/**
	 * Actions to be performed when the Done button is pressed on the
	 * Receptor Assistant panel.
	 */
	private void doneButtonActions(){
		
		// Done is refused while 3b is checked but has not been edited, and nothing is saved in
		// that case.
		if(otherMatchCB.isSelected() && !otherMatchEdited){
			JOptionPane.showMessageDialog(myParent, "Please edit 3b. Other matches before proceeding");
		} else {			
			updateEcoRisk();
			
			//write ReceptorMatches.txt
			File aFile = new File("./ReceptorMatches.txt");
			
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			}
			// If 3a is checked but Review was never pressed, the exact matches are built here so
			// the written file still includes them.
			if(acceptCB.isSelected() && !exactMatchesDone){
				myParent.myRecInfoPopUp.createTableForExactMatches();
				myParent.myRecInfoPopUp.reviewButtonsActions();
			}
			// The file is written relative to the working directory.
			myParent.myRecInfoPopUp.writeReceptorMatches(aFile);				
			
			try{
				String msg = new StringBuffer("<html>Receptor Matches saved to <br>")
				.append(aFile.getCanonicalPath())
				.append("</html>").toString();
			
				JOptionPane.showMessageDialog(myParent.myRecepAssistPanel, msg);
			}catch(Exception e){}
				
			// If tab 4 is enabled it is shown next. Otherwise the time-point panel is prepared
			// before tabs 6 and 7 are enabled and tab 6 is selected.
			if(myParent.isEnabledAt(4))
				myParent.setSelectedIndex(4);
			else {
				//bring up time screen
				myParent.myTimePointPanel.triggerActionsTimeDataPanel();
				myParent.setEnabledAt(6, true);
				myParent.setEnabledAt(7, true);
				myParent.setSelectedIndex(6);
			}
		}
	}
	
	/**
	 * Method used to update the ecorisk for this class.
	 */
	protected void updateEcoRisk(){
		// Both vectors are handed to the EcoRiskObject under these key names, and the map is
		// flagged as updated.
		EcoRiskObject myER = myParent.myEcoRiskObject;
		myER.changeParamValues("RecsByTaxaTblModData", RecsByTaxaTblModData);
		myER.changeParamValues("recsByTaxaTblModels", recsByTaxaTblModels);
		myER.setMapUpdated(true);
	}

	/**
	 * Method to return the instance of the GUI containing this
	 * panel
	 * @return <code>EcoRiskTabPane</code> object containing this panel
	 */
	protected EcoRiskTabPane getMyParent(){ return myParent; }
	
	/**
	 * Method to take the actions needed when the
	 * Review Button is pressed. It makes the popup window
	 * visible
	 */
	private void reviewBActions(){		
		
		if(acceptCB.isSelected()){
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			}
			myParent.myRecInfoPopUp.createTableForExactMatches();
			myParent.myRecInfoPopUp.reviewButtonsActions();
			exactMatchesDone = true;
		} else {
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			}
			// With 3a unchecked, exact matches are explicitly marked unselected rather than left
			// as they were.
			myParent.myRecInfoPopUp.markExactMatchesAsUnselected();
		}
		
		if(otherMatchCB.isSelected()){
			if(!otherMatchEdited){
				JOptionPane.showMessageDialog(myParent, "Please edit 3b. Other matches before proceeding");
			}else{
				if(myParent.myRecInfoPopUp == null){
					myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
				}
				// This runs only after the user has edited 3b.
				myParent.myRecInfoPopUp.markMatchesByTaxonInMySQLTable();
				otherMatchesDone = true;
							    
			}
		}else{
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			}
			// With 3b unchecked, taxon matches are explicitly marked unselected.
			myParent.myRecInfoPopUp.markMatchesByTaxonAsUnselected();
		}
		
		// The popup is shown in every case except when 3b is checked but not yet edited; that case
		// has already been warned about above.
		if(otherMatchCB.isSelected()){
			if(otherMatchEdited){				
				if(myParent.myRecInfoPopUp == null){
					myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
					myParent.myRecInfoPopUp.showRecInfoPopUp();
				}else{
					myParent.myRecInfoPopUp.showRecInfoPopUp();
				}
				
				
			}
		}else{
			if(myParent.myRecInfoPopUp == null){
				myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
				myParent.myRecInfoPopUp.showRecInfoPopUp();
			}else{
				myParent.myRecInfoPopUp.showRecInfoPopUp();
			}
		}
	}
					
	/**
	 * Method to show the exact match dialog box	
	 */
	private void exactMatchActions(){
		
		if(myParent.myRecInfoPopUp == null) {
			myParent.myRecInfoPopUp = new RecAssistantPopUp(myParent);
			myParent.myRecInfoPopUp.createTableForExactMatches();
			myParent.myRecInfoPopUp.showPopup();
			myParent.myRecInfoPopUp.markExactMatchesInData();
		} else {
			myParent.myRecInfoPopUp.createTableForExactMatches();
			myParent.myRecInfoPopUp.showPopup();
			myParent.myRecInfoPopUp.markExactMatchesInData();
		}
	}
}
