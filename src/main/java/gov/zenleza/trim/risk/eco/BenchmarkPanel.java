/*
 * Runs the step where the user selects toxicity benchmarks and saves them to the output database.
 * populateBMTblModelData reads each distinct receptor, chemical and benchmark combination from
 * tblgui_comp_rec_chem_bm on the output connection. It keeps only combinations with at least one
 * showable record and adds benchmark details from tbl_benchmarks on the second connection. Save is
 * enabled only after Edit/Review is clicked. Save rebuilds tbler_benchmarks, tbler_comp and
 * tbler_ve from the records flagged isSelected, in that order, and stops at the first failure. On
 * success it copies the benchmark types, row data and table model into the parent's EcoRiskObject
 * and sets canAdvance, which the Exit prompt reads.
 */
package gov.zenleza.trim.risk.eco;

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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The panel is its own ActionListener, so actionPerformed tells the buttons apart by comparing the
 * event source.
 */
public class BenchmarkPanel extends JPanel implements ActionListener{
// variables

    private JLabel mainLabel;
    private JLabel subLabel;
    private JButton OKB;
    private JButton reviewB = new JButton();
    private JButton exitB= new JButton();	
    /**
     * Registered with this listener, but actionPerformed has no branch for it, so a click only
     * changes the state that getSelectAllState reports.
     */
    private JCheckBox selectAll = new JCheckBox("Select All");
    private JPanel selectCBPanel;
    private JPanel futureNotePanel;
    private JLabel futureNoteLbl;
    /**
     * Supplies both database connections, the database manager, the volume elements, the
     * EcoRiskObject and the owning frame; almost every other method dereferences it, so it must be
     * set before anything else runs.
     */
    private EcoRiskTabPane myParent;
    /**
     * Holds BMTblModelRow objects, one per combination that has showable records;
     * populateBMTblModelData appends to it and setInitialValues empties it.
     */
    protected Vector BMTblModelData = new Vector();
    /**
     * Rebuilt from scratch by createBMTypes each time setInitialValues runs, so chosen flags set
     * on the old objects are dropped.
     */
    protected Vector AllBMTypes;
    /**
     * Assigned only in createTableModel; updateEcoRisk passes on whatever it holds at that moment,
     * including null if it was never assigned.
     */
    protected EcoGUITableModel BMTableModel;
    protected boolean canAdvance; // whether the selections have been saved, i.e. the Save button was clicked
    private boolean debug = false;
    
    
    /**
     * setParent must run first because later steps read myParent, and setInitialLayout must come
     * before setInitialValues, which calls OKB.setEnabled on the button that setInitialLayout
     * creates.
     */
    public BenchmarkPanel(EcoRiskTabPane aTabbedPane) {
        setParent(aTabbedPane);
        setInitialLayout();
        setInitialValues();
    } // end contructor
    
    /**
     * Builds the widgets once and wires each button to this panel's actionPerformed.
     */
    private void setInitialLayout() {
        mainLabel = new JLabel("Select Toxicity Values");
        mainLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
        
        JPanel mainLPanel = new JPanel();
        mainLPanel.setLayout(new BoxLayout(mainLPanel, BoxLayout.X_AXIS));
        mainLPanel.add(mainLabel);
        
        exitB.setFont(new Font("Dialog", Font.BOLD, 12));
        exitB.setText("Exit");
        exitB.addActionListener(this);
        exitB.setToolTipText("Click to exit the Risk-Eco GUI");
        
        // Unlike reviewB and exitB, OKB is created here rather than at declaration, so it stays
        // null until this method has run.
        OKB = new JButton ("Save");
        OKB.addActionListener(this);
        OKB.setToolTipText("Click to accept selections");
        OKB.setEnabled(false); // enabled once the review dialog has been opened
        
        reviewB.setFont(new Font("Dialog", Font.BOLD, 12));
        reviewB.setText("Edit/Review"); 
        reviewB.addActionListener(this);
        
        JPanel endPanel = new JPanel();
        endPanel.setLayout(new BoxLayout(endPanel, BoxLayout.X_AXIS));
        endPanel.add(reviewB);
        
        endPanel.add(Box.createHorizontalStrut(40));
        endPanel.add(OKB);
        endPanel.add(Box.createHorizontalStrut(40));
        endPanel.add(exitB);
        
       
        // layout select  all check box
        selectCBPanel = new JPanel();
        selectCBPanel.setLayout(new BoxLayout(selectCBPanel, BoxLayout.X_AXIS));
	// A fixed 45-pixel indent placed before the check box inside the horizontal row.
	selectCBPanel.add(Box.createHorizontalStrut(45));
        
        // setup select all step; default is selected
        selectCBPanel.add(selectAll);
        selectAll.setSelected(true);
        selectAll.addActionListener(this);
        
         // panel for the note for future screen        
        futureNotePanel = new JPanel();
        futureNoteLbl = new JLabel();
        futureNotePanel.setLayout(new BoxLayout(futureNotePanel, BoxLayout.X_AXIS));
        futureNoteLbl.setFont(new Font("SansSerif", Font.PLAIN, 14));
        futureNoteLbl.setText("NOTE: Future Versions of this screen will include commonly selected groups of toxicity values.");
        futureNotePanel.add(futureNoteLbl);
      
        // setup panel
        setPreferredSize(new Dimension (500, 300));
        // Children stack top to bottom in the order added below: title, 50-pixel gap, select-all
        // row, 10-pixel gap, button row, 10-pixel gap, note; the preferred size is 500 by 300.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // assemble main panel
        add(mainLPanel);
        add(Box.createRigidArea(new Dimension(0,50)));
        add(selectCBPanel);
        
        add(Box.createRigidArea(new Dimension(0,10)));
        add(endPanel);       
        
        add(Box.createRigidArea(new Dimension(0,10)));
        add(futureNotePanel);
         
                
    } // end setInitialLayout
        
    /**
     * Returns the panel to its starting state: no rows, Save disabled, not advanced. It does not
     * touch the isSelected flags stored in the database.
     */
    protected void setInitialValues() {
        BMTblModelData.removeAllElements();
        OKB.setEnabled(false);
        canAdvance = false;
        
        // Replaces AllBMTypes with a fresh list; the returned reference is not needed here because
        // the field is already assigned.
        createBMTypes();
    } // end setInitialValues
    
  
 
    /**
     * Uses three lookups per combination: a count of its showable records, a fetch of those
     * records ordered by RecordID, and a fetch of its benchmark from tbl_benchmarks. A combination
     * with a zero count produces no row. On an SQLException the trace is printed and the rows
     * added so far are kept.
     */
    private void populateBMTblModelData() {
        // populate BMTblModelData from the database tables
        BMTblModelRow aRow = null;
        ResultSet aRS1, aRS2, aRS3, aRS4;
        PreparedStatement aPS2, aPS3;
        String q = "";
        int BMID = 0;
        String RecName= "";
        String ChemName= "";
        // The tblgui_ tables are read through the output connection and tbl_benchmarks through the
        // second one; the two queries below must keep to their own connection.
        Connection aConn = myParent.myConnMan.OutputDBConn;
        Connection aConn2 = myParent.myConnMan.EcoEffDBConn;
        // grab the distinct receptor, chemical and benchmark combinations from tblgui_comp_rec_chem_bm
        q = "select distinct RecName, ChemName, BenchmarkID "
        + " from tblgui_comp_rec_chem_bm " ;
        if (debug) UtilityBox.writeStringToFile(q);
        // Each distinct (RecName, ChemName, BenchmarkID) triple becomes at most one table row.
        aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
        
       
                
        try {
            while (aRS1.next()) {
                // A row object is created for every triple, but it is only added to BMTblModelData
                // when the showable check below passes.
                aRow = new BMTblModelRow();
                // get the row
                RecName = aRS1.getString(1);
                ChemName = aRS1.getString(2);
                BMID = aRS1.getInt(3);
                
                
                // count the showable records matching the BMID
                q ="select count(*) from tblgui_comp_rec_chem_bm where "
                + " BenchmarkID = ? and "
                + " RecName = ? and "
                + " ChemName = ? "
                + " and isShowable order by RecordID ";
                if (debug) UtilityBox.writeStringToFile(q);
                aPS2 = aConn.prepareStatement(q);
                aPS2.setInt(1, BMID);
                aPS2.setString(2, RecName);
                aPS2.setString(3, ChemName);
                aRS2 = aPS2.executeQuery();
                
                // count(*) without GROUP BY always returns exactly one row, so a single next()
                // reaches it; a count of 0 skips the whole combination.
                aRS2.next();
                if (aRS2.getInt(1) > 0){ // if at least one record is showable
                    //reset query to fetch data
                    q ="select * from tblgui_comp_rec_chem_bm where "
                    + " BenchmarkID = ? and "
                    + " RecName = ? and "
                    + " ChemName = ? "
                    + " and isShowable order by RecordID ";
                    if (debug) UtilityBox.writeStringToFile(q);
                    
                    // A scroll-insensitive result set is needed because beforeFirst is called
                    // after the RecordID pass; a forward-only set would reject that call.
                    aPS3 = aConn.prepareStatement(q, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    aPS3.setInt(1, BMID);
                    aPS3.setString(2, RecName);
                    aPS3.setString(3, ChemName);
                    aRS3 = aPS3.executeQuery();

                    Vector recIdVec = new Vector();
                    

                    while (aRS3.next()) {
                        // Column 1 is RecordID. For example, showable records 4, 7 and 9 give the
                        // row the list [4, 7, 9].
                        recIdVec.add(new Integer(aRS3.getInt(1))); // get RecordID
                    }
                    aRow.setRecIDs(recIdVec);
                    
                    
                    // get BM type for record
                    aRS3.beforeFirst();
                    aRS3.next();

                    // Columns are read by position from select *, so 3, 12 and 14 depend on the
                    // table's column order; column 3 holds the benchmark abbreviation that is
                    // turned into a name.
                    aRow.setBMName(UtilityBox.getBMNameGivenBMAbbrev(aRS3.getString(3)));// BMName
                    aRow.setChemName(aRS3.getString(14));// ChemName
                    aRow.setRecName(aRS3.getString(12));// RecName

                    // Every row starts unselected, whatever its isSelected value in the database.
                    aRow.setSelected(false);
                    
                    
                    aRS3.close();
                    aPS3.close();
                    
                    // grab data about the benchmark to finish up
                    q = "select * from tbl_benchmarks where BenchmarkID = " + BMID;
                    
                    // BMID is an int, so it is concatenated straight into the query text.
                    if (debug) UtilityBox.writeStringToFile(q);
                    aRS4= myParent.myDBMan.exeQueryDB(aConn2, q);
                    // If several tbl_benchmarks rows match, the last one read wins; if none match,
                    // the effect, endpoint, value and units keep the row's defaults.
                    while (aRS4.next()) {
                        aRow.setEffect(aRS4.getString(7)); // gets the effect
                        aRow.setEndpoint(aRS4.getString(8));// gets the endpoint
                        aRow.setBMValue(aRS4.getDouble(9));
                        // Column 9 is stored twice: as a plain double and wrapped in a
                        // BenchmarkValue.
                        aRow.setBM(new BenchmarkValue(aRS4.getDouble(9)));
                        aRow.setUnits(aRS4.getString(22));// units
                        
                    }//end
                    aRS4.close();

                    BMTblModelData.add(aRow);
                } // showable check
                
                aRS2.close();
                aPS2.close();
                
            } // end while
            aRS1.close();
            
        } catch (java.sql.SQLException sqle) {
            // The exception is only printed and the method returns normally, so callers get no
            // sign that loading stopped part way.
            GUIException e = new GUIException("Exception in method populateBMTblModelData",  sqle);
            e.printStackTrace();
        } // end try-catch        
    } // end populateBMTblModelData
   
      
    
    /**
     * Marks a session loaded from file as already saved, so the exit prompt leaves out the unsaved
     * warning.
     */
    protected void setLoadedLayout() {
        canAdvance = true;
    } // end setLoadedLayout


    /**
     * Seven types with ids 0 to 6 in insertion order, so each type's position in the vector equals
     * its id.
     */
    protected Vector createBMTypes() {
        // create the list of benchmark types used in the mapping step
        AllBMTypes = new Vector();
        // D, BB, Sed, Soil, Air, DW, and TW are BMSubTypes found in tbl_Benchmarks
        AllBMTypes.addElement(new BMType("Oral Intake", "D", 0));
        AllBMTypes.addElement(new BMType("Body Burden", "BB", 1));
        AllBMTypes.addElement(new BMType("Sediment Concentration", "SED", 2));
        AllBMTypes.addElement(new BMType("Soil Concentration", "SOIL", 3));
        AllBMTypes.addElement(new BMType("Air Concentration", "AIR", 4));
        AllBMTypes.addElement(new BMType("Surface Water Dissolved Concentration", "DW", 5));
        AllBMTypes.addElement(new BMType("Surface Water Total Concentration", "TW", 6));        
        
        return AllBMTypes;
    } // end createBMTypes
    
    
    /**
     * Does nothing on an empty list. It needs AllBMTypes to be non-null, which holds once
     * createBMTypes has run.
     */
    private void initializeBMTypesArray () {
        // resets the chosen flag of every benchmark type
        for (int j=0; j<AllBMTypes.size(); j++) {
            BMType aBMType = (BMType)AllBMTypes.elementAt(j);
            aBMType.setChosen(false);
        } // end for j
    } // end initializeBMTypesArray
    
    
    /**
     * The new vector holds the same row objects as BMTblModelData, so edits to a row show in both,
     * while adding or removing rows affects only one of them.
     */
    private void createTableModel () {
        Vector userShowableData = new Vector();
        for (int i = 0; i < BMTblModelData.size(); i++) {
            BMTblModelRow aRow = (BMTblModelRow)BMTblModelData.elementAt(i);
            userShowableData.add(aRow);
        } // end for i
        BMTableModel = new EcoGUITableModel(userShowableData, 5);
    } // end createTableModel
    
    
    /**
     * For each distinct selected BenchmarkID, reads its tbl_benchmarks row from the second
     * connection and inserts one row into tbler_benchmarks. It returns false on the first
     * SQLException and true otherwise, including when nothing is selected.
     */
    private boolean saveDataTo_tbler_benchmarks () {
        // writes down only selected records
        ResultSet aRS1, aRS2;
        aRS2= null;
        String q = "";
        String[] rawUnits = new String [2];
        String finalUnits = "";
        int i = 0;
        int rowcount = 0;
        Connection aConn = myParent.myConnMan.OutputDBConn;
        Connection aConn2 = myParent.myConnMan.EcoEffDBConn;
        if (debug) UtilityBox.writeStringToFile("***************************");
        if (debug) UtilityBox.writeStringToFile(" EXECUTING: saveDataTo_tbler_benchmarks() ");
	
        // clear out existing values
        myParent.myDBMan.exeUpdateDB(aConn, q = "delete from tbler_benchmarks");
        myParent.myDBMan.exeUpdateDB(aConn, "commit");
        
        // select distinct benchmark IDS from records where selected
        q = "select distinct(BenchmarkID) "
        + " from tblgui_comp_rec_chem_bm "
        + " where isSelected = 1 order by BenchmarkID";
        if (debug) UtilityBox.writeStringToFile(q);
        // isSelected = 1 limits the rows to the records flagged as selected, and DISTINCT writes
        // each benchmark once no matter how many records share it.
        aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
       
        try {
            while (aRS1.next()) {
                // get the row
                i =0;
                // i was reset just above because it is the write index into rawUnits for this
                // benchmark's units.
                int BMID = aRS1.getInt(1);
                q = "select * from tbl_benchmarks  where BenchmarkID = " + BMID;
                aRS2= myParent.myDBMan.exeQueryDB(aConn2, q);
                // Only the first tbl_benchmarks row for the ID is used.
                aRS2.next();
                
                // Rows written here are always marked as not user defined (0).
                int isUserDefined = 0;
               
                // units may carry a second part after a comma (e.g. wet or dry)
                StringTokenizer token = new StringTokenizer(aRS2.getString(23),",");
                // reset filters
                rawUnits[0]= null;
                // Both slots and finalUnits are cleared on each pass; otherwise a two-part unit
                // from the previous benchmark would leave rawUnits[1] set and wrongly give a
                // one-part unit a second part.
                rawUnits[1]= null;
                finalUnits= null;
                while (token.hasMoreTokens()){
                    rawUnits [i] = token.nextToken();
                    i++;
                }
                
                // Column 23 split on commas: "mg/kg,dry" becomes "'mg/kg','dry'" and "mg/L"
                // becomes "'mg/L'".
                if (rawUnits[1] != null) // for the wet dry units
                finalUnits = "'" + rawUnits[0] + "','" + rawUnits[1] + "'";
                else  // single unit
                finalUnits = "'" + rawUnits[0]+ "'";// convert to SQL string
                
                // write out row 
                q ="insert into tbler_benchmarks values ("
                + "?, " // BenchmarkID
                + "?, ?, " // BMSubtype, BMSupType
                + "?, " // BMSupSubCode
                + "?, " // SpeciesCode
                + "?, " // Effect
                + "?, " // Endpoint
                + "?, " // BMValue
                + "?, " // RefID
                + "?, " // TLRfactor
                + "?, " // TMRfactor
                + "?, " // TAGfactor
                + "?, " // TADfactor
                + "?, " // TIntraspFactor
                + "?, "// units
                + "?"  // isUserDefined, 0 means false
                + ")";
                
                if (debug) UtilityBox.writeStringToFile(q);
                
                // A new statement is prepared and closed for each benchmark, and each insert is
                // committed on its own, so earlier rows stay if a later one fails.
                PreparedStatement insertPS = aConn.prepareStatement(q);
                insertPS.setInt(1, BMID);
                insertPS.setString(2, aRS2.getString(2)); // BMSubtype
                // BMSupType is not read from the table; it is derived from the BMSubtype
                // abbreviation in column 2.
                insertPS.setString(3, UtilityBox.getBMNameGivenBMAbbrev(aRS2.getString(2))); // BMSupType
                insertPS.setInt(4, aRS2.getInt(3)); // BMSupSubCode
                insertPS.setString(5, aRS2.getString(5)); // SpeciesCode
                insertPS.setString(6, aRS2.getString(7)); // Effect
                insertPS.setString(7, aRS2.getString(8)); // Endpoint
                insertPS.setDouble(8, aRS2.getDouble(9)); // BMValue
                insertPS.setString(9, aRS2.getString(13)); // RefID
                insertPS.setString(10, aRS2.getString(14)); // TLRfactor
                insertPS.setString(11, aRS2.getString(15)); // TMRfactor
                insertPS.setString(12, aRS2.getString(16)); // TAGfactor
                insertPS.setString(13, aRS2.getString(17)); // TADfactor
                insertPS.setString(14, aRS2.getString(18)); // TIntraspFactor
                // finalUnits is bound with setString, so the single quotes built above are stored
                // as part of the value.
                insertPS.setString(15, finalUnits); // units
                insertPS.setInt(16, isUserDefined);
                insertPS.executeUpdate();
                insertPS.close();
                myParent.myDBMan.exeUpdateDB(aConn, "commit");
            } // end while
 
        } catch (java.sql.SQLException sqle) {
               // Returning false makes doneButtonActions skip the two later saves and show the
               // failure message.
               return false;
        } // end try-catch
        
        return true;
    
} // end saveDataTo_tbler_benchmarks



/**
 * For each distinct selected (BenchmarkID, CompID) pair, writes one tbler_comp row per matching
 * record. It returns false on the first SQLException.
 */
private boolean saveDataTo_tbler_comp() {
        ResultSet aRS1, aRS2;
        String q = "";
        int rowcount = 0;
        Connection aConn = myParent.myConnMan.OutputDBConn;

        if (debug) UtilityBox.writeStringToFile("***************************");
        if (debug) UtilityBox.writeStringToFile(" EXECUTING: saveDataTo_tbler_comp() ");
       
        // clear out existing values
        q = "delete from tbler_comp";
        // Committed at once, as in the benchmark save, so a failure part way leaves only the rows
        // written before it.
        myParent.myDBMan.exeUpdateDB(aConn, q);
        myParent.myDBMan.exeUpdateDB(aConn, "commit");
        
        // selects each unique BMID + CompID in set of selected records
        q = "select distinct BenchmarkID, CompID "
        + " from tblgui_comp_rec_chem_bm "
        + " where isSelected = 1 order by BenchmarkID";
        // Ordering by BenchmarkID makes the rows for one benchmark get inserted together.
        aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
        
        
        try {
            while (aRS1.next()) {
                // get the row
                int BMID = aRS1.getInt(1);
                String CompID = aRS1.getString(2);
                // This lookup matches on BenchmarkID and CompID only, so every record with that
                // pair is written, whatever its isSelected value.
                q = "select * from tblgui_comp_rec_chem_bm  where BenchmarkID = ? and CompID = ?";
                if (debug) UtilityBox.writeStringToFile(q);
                PreparedStatement selectPS = aConn.prepareStatement(q);
                selectPS.setInt(1, BMID);
                selectPS.setString(2, CompID);
                aRS2= selectPS.executeQuery();
                
                while (aRS2.next()) {
                    
                    // there will be an insert for every record.
                    q = "insert into tbler_comp values (?, ?, ?, ?)";
		    
                    if (debug) UtilityBox.writeStringToFile(q);
                            
                    PreparedStatement insertPS = aConn.prepareStatement(q);
                    insertPS.setInt(1, BMID);
                    // Column 3 is the same column populateBMTblModelData reads as the benchmark
                    // abbreviation.
                    insertPS.setString(2, aRS2.getString(3));
                    insertPS.setString(3, CompID);
                    // Column 11 of the record is stored as an int in the fourth column.
                    insertPS.setInt(4, aRS2.getInt(11));
                    insertPS.executeUpdate();
                    insertPS.close();
                    // Each insert is committed on its own.
                    myParent.myDBMan.exeUpdateDB(aConn, "commit");
                }
                aRS2.close();
                selectPS.close();
            }
            
            
        } catch (java.sql.SQLException sqle) {
               return false;
        } // end try-catch
        
        return true;
    
} // end saveDataTo_tbler_comp


/**
 * Writes one tbler_ve row for each distinct volume element among the selected records, together
 * with a PAC name. It returns false on the first SQLException.
 */
private boolean saveDataTo_tbler_ve() {
        // saves the volume elements of the selected records into this table.
        ResultSet aRS1;
        String q, PACName = "";
        int rowcount = 0;
        // The parent's VolumeElements list is searched for non-PAC rows when the PAC name is
        // resolved.
        Vector VolumeElements = myParent.myGUITables.VolumeElements;
        Connection aConn = myParent.myConnMan.OutputDBConn;

        if (debug) UtilityBox.writeStringToFile("***************************");
        if (debug) UtilityBox.writeStringToFile(" EXECUTING: saveDataTo_tbler_ve() ");
       
        // clear out existing values
        q = "delete from tbler_ve";
        myParent.myDBMan.exeUpdateDB(aConn, q);
        myParent.myDBMan.exeUpdateDB(aConn, "commit");
        
        // Here the condition is the bare isSelected column rather than isSelected = 1 as in the
        // other two saves.
        q = "SELECT distinct veid, vename, compid, ispac, compName  FROM tblgui_comp_rec_chem_bm "
            + " where isSelected ";
        aRS1 = myParent.myDBMan.exeQueryDB(aConn, q);
              
        try {
            while (aRS1.next()) {
                
                // For example, a row with ispac 0 and veid 12 gets its name from
                // getPACNameGivenVEID(VolumeElements, 12), while ispac 1 takes compName directly.
                if (aRS1.getInt(4) == 1) { // ispac set: use the compartment name
                    PACName = aRS1.getString(5);
                
                } else {
                    // else compute the PAC name
                    PACName = UtilityBox.getPACNameGivenVEID (VolumeElements, aRS1.getInt(1));
                }
             
                    // there will be an insert for every record.
                    q = "insert into tbler_ve values (?, ?, ?, ?)";
		    
                    if (debug) UtilityBox.writeStringToFile(q);
                            
                    PreparedStatement insertPS = aConn.prepareStatement(q);
                    // Columns are bound in query order: veid, vename, compid, then the resolved
                    // PAC name.
                    insertPS.setInt(1, aRS1.getInt(1));
                    insertPS.setString(2, aRS1.getString(2)); // veName
                    insertPS.setInt(3, aRS1.getInt(3)); // compID
                    insertPS.setString(4, PACName);
                    insertPS.executeUpdate();
                    insertPS.close();
                    myParent.myDBMan.exeUpdateDB(aConn, "commit");
                
            }
            
            
        } catch (java.sql.SQLException sqle) {
               return false;
        } // end try-catch
        
        return true;
    
} // end saveDataTo_tbler_ve
//=====================================================================================
    private void checkAllRecords(EcoGUITableModel aTableModel) { 
        // Sets column index 8 to true on every row; with zero rows nothing happens.
        for (int i=0;i<aTableModel.getRowCount();i++) {
            aTableModel.setValueAt(new Boolean(true),i,8);
        } // end for i
    } // end checkAllRecords
    
    
    private void unCheckAllRecords(EcoGUITableModel aTableModel) {
        // Sets column index 8 to false on every row of the given model.
        for (int i=0;i<aTableModel.getRowCount();i++) {
            aTableModel.setValueAt(new Boolean(false),i,8);
        } // end for
    } // end unCheckAllRecords
    
    
    protected void setParent(EcoRiskTabPane aContainer) {
        // Later calls simply replace the reference; nothing stored earlier is rebuilt from the new
        // container.
        myParent = aContainer;
    } // end setParent
    
    
   
    protected void triggerActionsForBenchmarkPanel () { 
        // populateBMTblModelData appends rows, so calling this twice without setInitialValues in
        // between lists every combination twice.
        populateBMTblModelData ();
        
    } // end triggerActionsForBenchmarkPanel



    public void actionPerformed(ActionEvent e) {
            // The three checks are independent, but only one can match because an event has a
            // single source.
            if (e.getSource().equals(OKB)) {
                doneButtonActions();
               
            } // end if OK button clicked 
            
            if (e.getSource().equals(exitB)) {
                exitButtonActions();
                
            } // end if exit button clicked 
            
            if (e.getSource().equals(reviewB)) { 
                // The popup is not kept in a field, and Save is enabled as soon as the button is
                // clicked, whatever happens in the popup.
                BenchmarkPopupPanel helpPopUp = new BenchmarkPopupPanel(myParent);
                OKB.setEnabled(true);
            } // end if review button chosen
      
    } // end actionPerformed

	
    /**
     * Shows fixed HTML help text in a modal information dialog.
     */
    private void helpButtonActions() {
        String help = "<html>From the two tables, select combinations of <br>"
        +"receptor, chemical, effect and endpoint. <br>"
        +"The top table was generated based on the Modeled <br>"
        +"Receptors selected on Panel 3 and the bottom table <br>"
        +"was generated based on the Additional Receptors <br>"
        +"selected on Panel 5. </html>";
        JOptionPane.showMessageDialog(this, help, "Select Benchmarks", JOptionPane.INFORMATION_MESSAGE);
    } // end helpButtonActions
    

    private void doneButtonActions() {
        // The wait cursor is restored on both paths below. Because && short-circuits, a failed
        // benchmark save skips tbler_comp and tbler_ve, which keep their old contents.
        myParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         
        // write the selected records to the three tables: tbler_benchmarks, tbler_comp, tbler_ve
        if (saveDataTo_tbler_benchmarks ()&& saveDataTo_tbler_comp()&& saveDataTo_tbler_ve()) {
            // showMessageDialog blocks, so the wait cursor stays until the user closes this
            // dialog.
            JOptionPane.showMessageDialog(this, "You have successfully saved your selections to the database", "Selection Saved", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The cursor is restored before the error dialog, and the early return leaves
            // canAdvance and the EcoRiskObject unchanged.
            myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, "Your selections could not be saved to the database", "Selection Not Saved", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // These run only after all three saves succeeded, so canAdvance becomes true and the exit
        // prompt drops its unsaved warning.
        myParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
        // The EcoRiskObject is updated before canAdvance is set, so it gets the current types,
        // rows and model.
        updateEcoRisk(); // update the ecorisk here
        canAdvance = true; // enable update
        
        
    } // end doneButtonActions
    
        
    // for an EcoRiskObject that was loaded from file.
    private void OKButtonActionsLoadedObject() {
        // For a session loaded from file: OK clears the EcoRiskObject's changed flag and sets
        // canAdvance back to false. Cancel or closing the dialog only writes a debug line.
        int n = JOptionPane.showConfirmDialog(
        this, "You Will Modify Your Session With This Action",
        "Change a Loaded Session", JOptionPane.OK_CANCEL_OPTION);
	            
        // showConfirmDialog returns CLOSED_OPTION when the window is closed, which falls through
        // to the last branch.
        if (n == JOptionPane.OK_OPTION) {
            if (debug) UtilityBox.writeStringToFile("OK chosen!");    
            myParent.myEcoRiskObject.setChanged(false);
            canAdvance = false;
           
        } else if (n == JOptionPane.CANCEL_OPTION) {
            if (debug) UtilityBox.writeStringToFile("Cancel chosen!");
        } else {
            if (debug) UtilityBox.writeStringToFile("Nothing choosen!");
        }   
    } // end OKButtonActionsLoadedObject
    
    
    protected boolean  getSelectAllState (){
        // Reports only the check box state; it does not reflect which rows are checked.
        return selectAll.isSelected(); 
    } // end getSelectAllState
    
    protected void  setSelectAllState (boolean b){
        selectAll.setSelected(b); 
    } // end setSelectAllState
    
    
   
    
	    
    protected void updateEcoRisk() {
        // variables
        EcoRiskObject myER = myParent.myEcoRiskObject;

        // The values are passed by reference under fixed key names, so later changes to these
        // vectors are seen by whatever holds them.
        myER.changeParamValues("AllBMTypes", AllBMTypes);
        myER.changeParamValues("BMTblModelData", BMTblModelData);
        myER.changeParamValues("BMTableModel", BMTableModel);
        // Flags the EcoRiskObject map as updated once all three values are stored.
        myER.setMapUpdated(true);
    } // end updateEcoRisk
    
 
    private void exitButtonActions() {
        String dialogMessage = null;
        
        // canAdvance is true after a successful save or a loaded session, and only the false case
        // warns about unsaved selections.
        if (canAdvance) {
            dialogMessage = "Do you want to exit this program.";
        } else {
            dialogMessage = "You have not saved your selections \n Do you want to exit this program";
       
        } // end if canAdvance
        
        // Yes/No buttons on a warning message, shown inside a custom dialog instead of through the
        // static helper.
        JOptionPane ConfirmExitDialog = new JOptionPane(dialogMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
	
	// The dialog is modal and owned by the parent's frame, so setVisible(true) below blocks until
	// it is hidden.
	final JDialog myDialog = new JDialog(
          myParent.getMyFrame(), "Confirm Exit", true);
        myDialog.setModal(true);
	myDialog.setContentPane(ConfirmExitDialog);
	myDialog.setLocationRelativeTo(this);
        
	// Hides the dialog as soon as the option pane records a chosen value, which releases the
	// blocked setVisible call.
	ConfirmExitDialog.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();
                    if (myDialog.isVisible() && e.getSource() == ConfirmExitDialog) {
                        if (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)) {
                            myDialog.setVisible(false); // end dialog via property triggered
                            }     
                    }    
                }
        });
	myDialog.pack();
	// Execution resumes here only after the listener or the window close has hidden the dialog.
	myDialog.setVisible(true);
        
	Object selectedValue = ConfirmExitDialog.getValue();
	// Any value that isn't an Integer, such as when the window is closed without pressing a
	// button, becomes CLOSED_OPTION and is treated as No.
	int retvalue = (selectedValue instanceof Integer) ? ((Integer) selectedValue).intValue() : JOptionPane.CLOSED_OPTION;    
	if (retvalue == JOptionPane.YES_OPTION) {
            // The shared debug writer is closed before closeGUI, so it is shut even if closeGUI
            // ends the program.
            UtilityBox.closeBufferedWriter(EcoRiskTabPane.debugBW);
            myParent.myEcoRiskObject.closeGUI();
           
	}
    } // end exitButtonActions
	
   
    
} // end class BenchmarkPanel
