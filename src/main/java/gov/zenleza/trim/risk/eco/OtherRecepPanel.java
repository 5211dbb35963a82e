/*
 * Provides a wizard tab where the user ticks compartment–receptor pairs matched by media, then
 * records the choices in the output database. triggerActionsForOtherRecepPanel queries
 * tblgui_comp_rec_chem_bm and builds one RecMatchTblModelRow per distinct pair with its RecordIDs.
 * It wraps those rows in an EcoGUITableModel shown through a sortable table. Done copies the ticks
 * onto the rows, sets IsShowable in the database, stores the rows and model in the parent's
 * EcoRiskObject, and moves the parent to tab 5, or to tab 6 when nothing is ticked. Trigger must
 * run before Done, because the table model is created there.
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
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class OtherRecepPanel extends JPanel implements ActionListener {
    private JLabel mainLabel;
    private JLabel subLabel;

    private JButton helpB;
    private JButton SelectAllB;
    private JButton UnselectAllB;
    
    JPanel panelWithScroll;
    private JButton OKB;
    
    private EcoRiskTabPane myParent;
    
    protected Vector showRows = new Vector();
    protected boolean canAdvance;
    
    /**
     * Column 0 holds the compartment name, column 1 the receptor name and column 2 a Boolean tick.
     * The model is rebuilt on each trigger and is null before the first.
     */
    private EcoGUITableModel OtherRecTableModel;
    
    /**
     * Holds one RecMatchTblModelRow per distinct CompName/RecName pair with IsMatchByMedia = 1.
     * The vector is emptied and refilled in place and never reassigned. The same instance goes to
     * the table model, the EcoRiskObject and the time-point panel.
     */
    private Vector RecsByMediaTblModelData = new Vector();
    
    /**
     * When true, every SQL string is written out through UtilityBox.writeStringToFile.
     */
    private boolean debug = false;
    
    
    /**
     * Only the empty layout is built here. The table appears after
     * triggerActionsForOtherRecepPanel.
     */
    public OtherRecepPanel(EcoRiskTabPane aTabbedPane) {
        setParent(aTabbedPane);
        try {
            setInitialLayout();
        }
        catch(Exception e) {e.printStackTrace();}
    }
    
    protected void setInitialValues() {
        showRows.removeAllElements();
        RecsByMediaTblModelData.removeAllElements();
        
        
    }
        
    protected void setParent(EcoRiskTabPane aContainer) {
        myParent = aContainer;
    }
    
    /**
     * panelWithScroll is left empty here. addTableToGUI fills it each time the data is rebuilt.
     */
    protected void setInitialLayout() {
        canAdvance = false;
        mainLabel = new JLabel("For analyses with media concentration exposure estimates,");
        mainLabel.setFont(new Font ("SansSerif", Font.BOLD, 18));
        JPanel mPanel = new JPanel();
        mPanel.setLayout(new BoxLayout(mPanel, BoxLayout.X_AXIS));
        mPanel.add(mainLabel);
        mPanel.add(Box.createHorizontalGlue());
        
        subLabel =
                new JLabel("specify media and receptors for analysis.");
        subLabel.setHorizontalAlignment(SwingConstants.LEFT);
        subLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
        
        JPanel subLabelPanel = new JPanel();
        subLabelPanel.setLayout(new BoxLayout2(subLabelPanel, BoxLayout.X_AXIS));
        subLabelPanel.add(subLabel);
        subLabelPanel.add(Box.createHorizontalGlue());
        
        helpB = new JButton("Help");
        helpB.setToolTipText("Click to get help on this screen");
        helpB.setFont(new Font("SansSerif", Font.PLAIN, 10));
        helpB.addActionListener(this);
        helpB.setPreferredSize(new Dimension(60, 20));
        helpB.setMaximumSize(new Dimension(60,20));
        
        JPanel helpPanel = new JPanel();
        helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.X_AXIS));
        helpPanel.add(helpB);
        
        SelectAllB = new JButton("Select All");
        SelectAllB.addActionListener(this);
        SelectAllB.setToolTipText("Click to select all compartment-receptor matches");
        UnselectAllB = new JButton("Unselect All");
        UnselectAllB.addActionListener(this);
        UnselectAllB.setToolTipText("Click to unselect all compartment-receptor matches");
        JPanel spPanel = new JPanel();
        spPanel.setLayout(new BoxLayout(spPanel, BoxLayout.X_AXIS));
        spPanel.add(SelectAllB);
        spPanel.add(UnselectAllB);
        
        panelWithScroll = new JPanel();
        panelWithScroll.setLayout(new BoxLayout(panelWithScroll, BoxLayout.Y_AXIS));
       
        OKB = new JButton("Done");
        OKB.addActionListener(this);
        OKB.setToolTipText("Click to accept selections and go to next screen");
        JPanel donePanel = new JPanel();
        donePanel.setLayout(new BoxLayout(donePanel, BoxLayout.X_AXIS));
        donePanel.add(OKB);
        
        this.setPreferredSize(new Dimension(450, 300));
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(mPanel);
        this.add(subLabelPanel);
        this.add(Box.createRigidArea(new Dimension(0,20)));
        this.add(spPanel);
        this.add(panelWithScroll);
        this.add(Box.createRigidArea(new Dimension(0,15)));
        this.add(donePanel);
    }
    
    protected void setLoadedLayout() {
        canAdvance = true;
        
    }
    
    /**
     * Uses two query levels. The outer query lists distinct pairs. For each pair the inner query
     * fetches all its records ordered by RecordID. The row keeps column 1 of every record as its
     * RecordIDs and the benchmark type from column 3.
     */
    private void populateRecByMediaTblModData() {
        
        
        RecMatchTblModelRow aRow = null;
        String q1 = ""; String q2 = "";
        String CompName = ""; String RecName = "";
        
        RecsByMediaTblModelData.removeAllElements();
        Connection aConn = myParent.myConnMan.OutputDBConn;
        ResultSet aRS2;
        q1 = "select distinct CompName, RecName  from tblgui_comp_rec_chem_bm  where IsMatchByMedia = 1";
        if (debug) UtilityBox.writeStringToFile(q1);
        
        ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q1); // 1st level list with distinct compnames and recnames
        try {
            while(aRS1.next()) {
                aRow = new RecMatchTblModelRow();
                CompName = aRS1.getString(1);
                RecName = aRS1.getString(2);
                // Single quotes are doubled so the names can sit inside SQL string literals. For
                // example, Lake's becomes Lake''s. The doubled form is also what setCompName and
                // setMatchedRecName receive below.
                CompName = CompName.replaceAll("'", "''");
                RecName = RecName.replaceAll("'", "''");
                
                q2 = new StringBuffer("select * from tblgui_comp_rec_chem_bm  where IsMatchByMedia = 1 and ").
                        append( " RecName = '").
                        append( RecName).append("' and ").
                        append(" CompName = '").
                        append( CompName).
                        append( "'").
                        append(" order by RecordID ").toString();
                if (debug) UtilityBox.writeStringToFile(q2);
                
                aRS2 = myParent.myDBMan.exeQueryDB(aConn, q2);
                
                Vector recIdVec = new Vector();
                while(aRS2.next()) {
                    recIdVec.add(new Integer(aRS2.getInt(1)));
                }
                
                aRow.setRecordIDs(recIdVec);
                // Rewinds to the first record, since the loop left the cursor past the last one.
                // Only that first record's column 3 sets the row's benchmark type.
                aRS2.first();
                aRow.setBMType(UtilityBox.getBMNameGivenBMAbbrev(aRS2.getString(3)));
                // Each row stands for every chemical of the pair, so the chemical is "all" and the
                // taxon is "na". markUserSelectedRowsInData looks rows up with "all".
                aRow.setChemName("all");
                aRow.setCompName(CompName);
                aRow.setMatchedRecName(RecName);
                aRow.setTaxon("na");
                
                aRow.setSelected(false);
                
                aRS2.close();
                RecsByMediaTblModelData.add(aRow);
            }
            aRS1.close();
        }
        
        catch(SQLException sqle) {
            GUIException e =
                    new GUIException("Exception in method populateRecByMediaTblModData", sqle);
            e.printStackTrace();
            
        }
    }
    
    private void createTableModel() {
        OtherRecTableModel = new EcoGUITableModel(RecsByMediaTblModelData, 3);
    }
    
    
    /**
     * Works in two passes. The first clears every selection flag, so stale ticks from a previous
     * Done cannot survive. The second finds each table row's data row by compartment name,
     * receptor name and "all" instead of by index. A table row with no matching data row is
     * skipped.
     */
    private void markUserSelectedRowsInData() {
        for(int i = 0; i < RecsByMediaTblModelData.size(); i++) {
            RecMatchTblModelRow aRow = (RecMatchTblModelRow)RecsByMediaTblModelData.elementAt(i);
            aRow.setSelected(false);
        }
        // Go through the table model and mark that corr row in Data as selected
        for(int i = 0; i < OtherRecTableModel.getRowCount(); i++) {
            String CompName = OtherRecTableModel.getValueAt(i,0).toString();
            String RecName = OtherRecTableModel.getValueAt(i,1).toString();
            RecMatchTblModelRow aRow =
                UtilityBox.getRecMatchRowGivenNames(RecsByMediaTblModelData, CompName, RecName, "all");
            
            if(aRow != null) {
                if(((Boolean)OtherRecTableModel.getValueAt(i,2)).booleanValue()) {
                    aRow.setSelected(true);
                }
            }
        }
    }
    
    /**
     * First hides every match-by-media record. It then shows the RecordIDs of each selected row,
     * with an explicit commit after each update. A pair left unticked therefore ends up hidden
     * even if it was shown before.
     */
    private void markMatchesByMediaInMySQLTable() {
        Connection aConn = myParent.myConnMan.OutputDBConn;
        String q1 = "update tblgui_comp_rec_chem_bm set IsShowable = 0  where IsMatchByMedia = 1";
        if (debug) UtilityBox.writeStringToFile(q1);
        myParent.myDBMan.exeUpdateDB(aConn, q1); // hide all matches by media
        myParent.myDBMan.exeUpdateDB(aConn, "commit");
        
        
        
        
        for(int i = 0; i < RecsByMediaTblModelData.size(); i++) {
            RecMatchTblModelRow aRow = (RecMatchTblModelRow)RecsByMediaTblModelData.elementAt(i);
            if(aRow.isSelected()) {
                String recIDs = "(";
                for(int j = 0; j < aRow.getRecordIDs().size(); j++) {
                    // A comma follows every ID except the last. For example, IDs 4, 7 and 9 give
                    // "(4, 7, 9)", and a single ID 4 gives "(4)".
                    if(j < (aRow.getRecordIDs().size() - 1)) {
                        recIDs = new StringBuffer(String.valueOf(recIDs)).append(((Integer)aRow.
                                        getRecordIDs().elementAt(j)).toString()).append(", ").toString();
                    } else {
                        recIDs = new StringBuffer(String.valueOf(recIDs)).append(((Integer)aRow.
                                        getRecordIDs().elementAt(j)).toString()).toString();
                    }
                }
                recIDs = new StringBuffer(String.valueOf(recIDs)).append(")").toString();
                
                
                q1 = new StringBuffer("update tblgui_comp_rec_chem_bm set IsShowable = 1 ").
                        append(" where IsMatchByMedia = 1 and ").append("RecordID in ").
                        append(recIDs).toString();
                if (debug) UtilityBox.writeStringToFile(q1);
                myParent.myDBMan.exeUpdateDB(aConn, q1); // show the selected records
                myParent.myDBMan.exeUpdateDB(aConn, "commit");
                
            }
        }
        
        
    }
    
    
    /**
     * Removes any earlier table before adding the new one. The JTable shows the sorter rather than
     * the model directly, so header clicks reach GUITableSorter. The vertical scrollbar is always
     * shown.
     */
    private void addTableToGUI(EcoGUITableModel aTableModel) {
        
        panelWithScroll.removeAll();
        if (debug){
            UtilityBox.writeStringToFile(new StringBuffer("Table size: ").
                    append(aTableModel.getRowCount()).toString());
        }
        GUITableSorter sorter = new GUITableSorter(aTableModel);
        JTable aTable = new JTable(sorter);
        
        sorter.addMouseListenerToHeaderInTable(aTable);
        aTable.setPreferredScrollableViewportSize(new Dimension(350, 120));
        JScrollPane scrollPane = new JScrollPane(aTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panelWithScroll.add(scrollPane);
        panelWithScroll.repaint();
        this.repaint();
        
    }
    
    /**
     * Writes only to column 2 of the table model. The data rows pick up these ticks when Done runs
     * markUserSelectedRowsInData.
     */
    private void selectAllBoxes() {
        for(int i = 0; i < OtherRecTableModel.getRowCount(); i++) {
            OtherRecTableModel.setValueAt(new Boolean(true), i, 2);
        }
    }
    
    private void unselectAllBoxes() {
        for(int i = 0; i < OtherRecTableModel.getRowCount(); i++) {
            OtherRecTableModel.setValueAt(new Boolean(false), i, 2);
        }
    }
    
    /**
     * Clears, queries, builds the model and displays it, in that order, because each step uses the
     * previous one's result. Running it again discards the user's earlier ticks.
     */
    protected void triggerActionsForOtherRecepPanel() {
        
        setInitialValues();
        populateRecByMediaTblModData();
        createTableModel();
        addTableToGUI(OtherRecTableModel);
        
    }
    
    public EcoGUITableModel getTableModel() {
        return OtherRecTableModel;
    }
    
    /**
     * Stores the row vector and table model in the parent's EcoRiskObject under fixed key names
     * and flags its map as updated.
     */
    protected void updateEcoRisk() {
        EcoRiskObject myER = myParent.myEcoRiskObject;
        myER.changeParamValues("RecsByMediaTblModelData", RecsByMediaTblModelData);
        myER.changeParamValues("OtherRecTableModel", OtherRecTableModel);
        myER.setMapUpdated(true);
    }
    
    public void actionPerformed(ActionEvent e) {
        if(e.getSource().equals(OKB)) {
            doneButtonNewObjectActions();
        }
        if(e.getSource().equals(SelectAllB)) {
            selectAllBoxes();
        }
        if(e.getSource().equals(UnselectAllB)) {
            unselectAllBoxes();
        }
        
    }
    
    
    private void helpButtonActions() {
        
        String helpVE = "<html>Select additional ecological receptors<br>" +
        "to evaluate from the ecological toxicity database.<br>" +
                "The TRIM.Risk Eco model will calculate hazard <br>" +
                "by comparing media concentrations to <br>" +
                "concentration-based ecological benchmarks in the <br>" +
                "toxicity database.</html>";
        
        JOptionPane.showMessageDialog(this, helpVE, "Select Receptors", JOptionPane.INFORMATION_MESSAGE);
        
    }
    
    /**
     * Ticks must be copied onto the rows before the database update, which reads isSelected. The
     * VolElementPanel is triggered only after the IsShowable updates have been committed.
     */
    private void doneButtonNewObjectActions() {
        markUserSelectedRowsInData();
        markMatchesByMediaInMySQLTable();
        myParent.myVolElementPanel.triggerActionsForVolElementPanel();
        
        updateEcoRisk();
        
        // The branch is decided by ticks counted in the table model, not by data rows. With no
        // ticks, tab 5 is skipped, tabs 6 and 7 are enabled, and the time-point panel is triggered
        // directly.
        if(getNumRecs() > 0) {
            
            myParent.setEnabledAt(5, true);
            myParent.setSelectedIndex(5);
            myParent.myTimePointPanel.setChosenMediaVector(this.RecsByMediaTblModelData);
            
        }
        
        else {                                           // occurs if no other media recs were selected
            myParent.setEnabledAt(6, true);
            myParent.setEnabledAt(7, true);
            myParent.setSelectedIndex(6);
            myParent.myTimePointPanel.setChosenMediaVector(this.RecsByMediaTblModelData);
            myParent.myTimePointPanel.triggerActionsTimeDataPanel();
            
        }
        
    }
    
    public Vector getRecsByMediaTblModelData() {
        return RecsByMediaTblModelData;
    }
    
    /**
     * Counts rows whose column 2 is true. For example, five rows with two ticked return 2, and an
     * empty table returns 0.
     */
    private int getNumRecs() {
        int count = 0;
        
        for(int i = 0; i < OtherRecTableModel.getRowCount(); i++) {
            if(((Boolean)OtherRecTableModel.getValueAt(i,2)).booleanValue()) {
                count++;
            }
            
        }
        return count;
        
    }
    
}
