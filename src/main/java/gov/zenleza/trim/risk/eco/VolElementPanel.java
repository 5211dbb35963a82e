/*
 * Lets the user tick location rows (volume elements) in a table that is filtered to the media
 * chosen on the receptor panel, then records the choices when Done is pressed.
 * triggerActionsForVolElementPanel must run first: it builds VETableModel, and until then Done
 * only shows the "no selections" message. Done copies the ticks into the VolumeElement objects of
 * the shared vector and the has* flags, writes them to the output database, triggers the benchmark
 * and time-point panels, stores the data in the EcoRiskObject, and then enables and opens tab 6.
 */
package gov.zenleza.trim.risk.eco;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Panel used to show abiotic compartments in the Eco Risk MultiTab
 * 
 */
public class VolElementPanel extends JPanel implements ActionListener {
	private JLabel mainLabel = new JLabel();

	private JButton helpB = new JButton("Help");

	private JButton selButton = new JButton("Select All");

	private JButton unselButton = new JButton("Unselect All");

	private JPanel selUnselPanel = new JPanel();

	private JPanel VEPanel = new JPanel();

	private JButton OKB = new JButton("Done");

	private JLabel infoVEselLbl = new JLabel();

  private JLabel VEcountLbl = new JLabel();

	private JButton countB = new JButton("Count");

	private EcoRiskTabPane myParent;


	private EcoGUITableModel VETableModel;

	/**
	 * This is the same Vector object as the parent's myGUITables.VolumeElements. It holds every
	 * volume element, not just the rows shown, so clearing it in setInitialValues also empties the
	 * parent's list.
	 */
	protected Vector VolElemData;

	/**
	 * Receptor-by-media rows. Only rows with isSelected true decide which volume elements reach
	 * the table.
	 */
	protected Vector recsByMedia;

	private int nCheckBoxes;

  private Vector ChemsInTRIMDB;

  /**
   * These five flags are reset and recomputed on every markSelectionsInVEData call. Each is true
   * only if at least one ticked element's PAC name exactly equals its compartment string.
   */
  protected boolean hasAirVEs;

  protected boolean hasWaterVEs;

  protected boolean hasSedVEs;

  protected boolean hasRootSoilVEs;

  protected boolean hasSurfSoilVEs;

  protected int addRecsCount = 0;

  /**
   * Set false by the initial layout, true by setLoadedLayout, and false again when a
   * loaded-session change is confirmed.
   */
  protected boolean canAdvance;

	private boolean debug = false;

	/**
	 * setParent has to come first, because the next two lines read myParent's fields. A
	 * GUIException is only logged to the debug file, which leaves the panel partly built.
	 */
	public VolElementPanel(EcoRiskTabPane aTabbedPane) {
		setParent(aTabbedPane);
		VolElemData = myParent.myGUITables.VolumeElements;
    ChemsInTRIMDB = myParent.myGUITables.ChemsInFaTEDB;
		try {
			setInitialLayout();
		} catch (GUIException e) {
			e.printStackTraceToFile(UtilityBox.debugFile);
		}
	}

	/**
	 * Builds the fixed part of the screen. The table itself goes into VEPanel later, through
	 * addTableToGUI.
	 */
	private void setInitialLayout() throws GUIException {
    canAdvance = false;
		setPreferredSize(new Dimension(450, 300));
		setLayout(new BoxLayout2(this, BoxLayout.Y_AXIS));

		mainLabel.setText("Select Locations ");
		JLabel subLabel = new JLabel("(e.g., TRIM.FaTE Volume Elements)");
    subLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		mainLabel.setFont(new Font("SansSerif", Font.BOLD, 18));
		mainLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel mlblPanel = new JPanel();
		mlblPanel.setLayout(new BoxLayout(mlblPanel, BoxLayout.X_AXIS));
		mlblPanel.add(mainLabel);
		mlblPanel.add(subLabel);

		helpB.setFont(new Font("SansSerif", Font.PLAIN, 10));
		helpB.addActionListener(this);
		helpB.setPreferredSize(new Dimension(60, 20));
		helpB.setToolTipText("Click here to get help on this screen");
		helpB.setMaximumSize(new Dimension(60, 20));

		JPanel helpPanel = new JPanel();
		helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.X_AXIS));
		helpPanel.add(helpB);
		helpPanel.add(Box.createRigidArea(new Dimension(0, 10)));

		JPanel optPanel = new JPanel();
		optPanel.setLayout(new GridLayout(5, 1));

		selButton.addActionListener(this);
		unselButton.addActionListener(this);
		selUnselPanel.setLayout(new BoxLayout(selUnselPanel, BoxLayout.X_AXIS));
		selUnselPanel.add(selButton);
		selUnselPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		selUnselPanel.add(unselButton);

		// Panel holding the volume element table
		VEPanel.setLayout(new BoxLayout2(VEPanel, BoxLayout.Y_AXIS));
		
		infoVEselLbl.setText("Selected Locations: ");
    VEcountLbl.setText("none");
		countB.addActionListener(this);
		countB.setFont(new Font("SansSerif", Font.PLAIN, 10));
		countB.setMaximumSize(new Dimension(65, 20));
		JPanel countPanel = new JPanel();
		countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));
		countPanel.add(countB);
		countPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		countPanel.add(infoVEselLbl);
    countPanel.add(VEcountLbl);

		OKB.addActionListener(this);
		OKB.setToolTipText("Click to accept selections and go to next screen");
		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BoxLayout(okPanel, BoxLayout.X_AXIS));
		okPanel.add(OKB);

		// Add the panels to this panel
		add(mlblPanel);
		add(Box.createVerticalGlue());
		add(optPanel);
		add(Box.createVerticalGlue());
		add(selUnselPanel);
		add(Box.createVerticalGlue());
		add(VEPanel);
		add(Box.createVerticalGlue());
    add(countPanel);
		add(Box.createRigidArea(new Dimension(0, 15)));
		add(okPanel);
	}

	private void addTableToGUI() {
		// Clearing VEPanel first means each refresh replaces the old scroll pane instead of
		// stacking a new one under it.
		VEPanel.removeAll();
		// The JTable shows a sorter wrapped around the model, so clicking a header reorders the
		// view. The loops in this class work on model rows and column indexes.
		GUITableSorter sorter = new GUITableSorter(VETableModel);
		JTable aTable = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(aTable);
		aTable.setPreferredScrollableViewportSize(new Dimension(350, 120));
		JScrollPane scrollPane = new JScrollPane(aTable);
		VEPanel.add(scrollPane);
		VEPanel.repaint();
		this.repaint();
	}

	/**
	 * Allows advancing past this panel for a loaded session.
	 * 
	 */
	protected void setLoadedLayout() {
		canAdvance = true;
	}

	protected void setInitialValues()  {
    //Initialize data
    VolElemData.removeAllElements();
	}

	private void selectAllVEBoxes() {
		for (int i = 0; i < VETableModel.getRowCount(); i++) {
			// Column 2 is the Boolean tick box. Writing to the model directly also updates the
			// table view.
			VETableModel.setValueAt(new Boolean(true), i, 2);
		}
	}

	private void unselectAllVEBoxes() {
		for (int i = 0; i < VETableModel.getRowCount(); i++) {
			VETableModel.setValueAt(new Boolean(false), i, 2);
		}
	}

	private void selectSpecificVEBoxes(String VEType) {
		/*
		 * Selects all the rows whose PAC column equals VEType.
		 */
		for (int i = 0; i < VETableModel.getRowCount(); i++) {
			// Column 0 holds the PAC name, compared case-sensitively. With VEType "Air", only rows
			// reading exactly "Air" are ticked.
			String aVEPAC = VETableModel.getValueAt(i, 0).toString();
			if (aVEPAC.compareTo(VEType) == 0) {
				VETableModel.setValueAt(new Boolean(true), i, 2);
			}
		}
	}

	private int markSelectionsInVEData(){
		/*
		 *Marks the selected VEs in the data vector as selected
		 */
    hasSurfSoilVEs = false;
    hasRootSoilVEs = false;
    hasWaterVEs = false;
    hasSedVEs = false;
    hasAirVEs = false;
		for (int i = 0; i < VolElemData.size(); i++) {
			VolumeElement aVE = (VolumeElement) VolElemData.elementAt(i);
			aVE.setSelected(false);
		}
		int count = 0;
		for (int i = 0; i < VETableModel.getRowCount(); i++) {
			// Column 1 holds the element name, which is looked up in the full vector to find the
			// matching object.
			String aVEName = VETableModel.getValueAt(i, 1).toString();
			VolumeElement aVE = UtilityBox.getVolElementGivenVEName(VolElemData,
					aVEName);
			// Example: one ticked row whose PAC is "Surface Soil" gives count 1 and sets
			// hasSurfSoilVEs true, while the other four flags stay false.
			if (((Boolean) VETableModel.getValueAt(i, 2)).booleanValue()) {
				aVE.setSelected(true);
        count++;
        if (debug)
          UtilityBox.writeStringToFile("VE selected");
        //Is one of our VE's an air one?
        if (aVE.getPAC().getName().compareTo("Air") == 0)
          hasAirVEs = true;

        //Is one of our VE's a root soil one?
        if (aVE.getPAC().getName().compareTo("Root Zone") == 0)
          hasRootSoilVEs = true;

        //Is one of our VE's a surface soil one?
        if (aVE.getPAC().getName().compareTo("Surface Soil")== 0)
          hasSurfSoilVEs = true;

        //Is one of our VE's a water one?
        if (aVE.getPAC().getName().compareTo("Surface Water") == 0)
          hasWaterVEs = true;

        //Is one of our VE's a Sediment one?
        if (aVE.getPAC().getName().compareTo("Sediment") == 0)
          hasSedVEs = true;
			}
		}

    return count;
	}

	/**
	 * Reads the selected flags set by markSelectionsInVEData, so it must run after that method.
	 * Every statement is followed by its own commit.
	 */
	private void markSelectionsInMySQLTable(){
		//Marks the selected VEs in the MySQL table
		Connection aConn = myParent.myConnMan.OutputDBConn;

		//Turn all selected off
		String q1 = "update tblGUI_VE_Comp set isSelected = 0";
		// Resets every row to unselected, so only the VEIDs set in the loop below end up with
		// isSelected = 1.
		myParent.myDBMan.execute(aConn, q1);
		myParent.myDBMan.execute(aConn, "commit;");
		// Walks the full vector, so elements hidden by the media filter also have their benchmark
		// rows hidden, except those with abbrevBM D or BB.
		for (int i = 0; i < VolElemData.size(); i++){
			VolumeElement aVE = (VolumeElement) VolElemData.elementAt(i);
			if (aVE.isSelected()){
				q1 = new StringBuffer(
				"update tblGUI_VE_Comp set isSelected =1  where VEID = ").append(
								aVE.getVEID()).toString();
				myParent.myDBMan.execute(aConn, q1);
				myParent.myDBMan.execute(aConn, "commit;");
			} else {
				q1 = new StringBuffer(
				"update tblGUI_comp_rec_chem_bm set IsShowable = 0  where VEID = ").append(
								aVE.getVEID()).append(" and ").append(" abbrevBM not in ('D','BB')").toString();
				myParent.myDBMan.execute(aConn, q1);
				myParent.myDBMan.execute(aConn, "commit;");
			}
		}
	}

	/**
	 * Code to determine what to do for the current panel when moving to the
	 * next. For example, updating the object with choices made on this panel.
	 * 
	 */
	protected void triggerActionsForVolElementPanel() {
		// Rebuilds the table from the receptor panel's current media choices. Any ticks made
		// earlier are lost.
		recsByMedia = myParent.myOtherRecepPanel.getRecsByMediaTblModelData();
		refreshButtonActions(recsByMedia);
	}


	protected void setParent(EcoRiskTabPane aContainer) {
		myParent = aContainer;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(helpB))
			helpButtonActions();
		if (e.getSource().equals(OKB))
			doneButtonActions();
		if (e.getSource().equals(countB))
			countSelectedVEs();
		if (e.getSource().equals(selButton))
			selectAllVEBoxes();
		if (e.getSource().equals(unselButton))
			unselectAllVEBoxes();
	}

	private void helpButtonActions() {
		String helpVE = "<html> Selecting the abiotic media of interest <br> "
				+ " determines which additional receptors in tab 5 <br> "
				+ " may be chosen. These receptors have benchmarks <br> "
				+ " for the selected media.</html>";
		JOptionPane.showMessageDialog(this, helpVE,
				"Select Primary Abiotic Compartments",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void doneButtonActions() {
		// Because of the short-circuit, the count is only taken when a model exists. Taking the
		// count also refreshes the count label.
		if ((VETableModel != null) && (countSelectedVEs() != 0)) {
			// The objects are marked first because the database step reads their selected flags.
			markSelectionsInVEData();
			markSelectionsInMySQLTable();
      myParent.myBenchmarkPanel.triggerActionsForBenchmarkPanel();
      myParent.myTimePointPanel.triggerActionsTimeDataPanel();
      updateEcoRisk();
			// Tabs 6 and 7 become reachable, and the view moves on to tab 6.
			myParent.setEnabledAt(6, true);
			myParent.setEnabledAt(7, true);
			myParent.setSelectedIndex(6);
		} else {
			String errorVE = "<html>No media locations were selected. "
					+ "<br> Please make selections and click Done. . </html>";
			JOptionPane.showMessageDialog(this, errorVE,
					"Select Media Locations", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Asks for confirmation before changing a loaded session. On OK, it clears the object's
	 * changed flag and sets canAdvance back to false.
	 */
	private void OKButtonLoadedObjectActions() {
		// Change
		int n = JOptionPane.showConfirmDialog(this,
				"You Will Modify Your Session With This Action",
				"Change a Loaded Session", JOptionPane.OK_CANCEL_OPTION);

		if (n == JOptionPane.OK_OPTION) {
			myParent.myEcoRiskObject.setChanged(false);
			canAdvance = false;
		}
	}
	
  /**
   * Keeps an element if its PAC is non-null and its name matches, ignoring case, the compartment
   * name of any selected media row. For example, a selected row "surface water" keeps a PAC named
   * "Surface Water". The break adds each element at most once, and rows keep the order of
   * VolElemData.
   */
  private void refreshButtonActions(Vector chosenMedia) {
    //Assemble VE data for chosen media
    Vector VolElemShowData = new Vector();
    VolElemShowData.clear();
    for(int i = 0; i < VolElemData.size(); i++){
      VolumeElement aVE = (VolumeElement)VolElemData.get(i);
      for(int j = 0; j < chosenMedia.size(); j++){
        RecMatchTblModelRow aRow = (RecMatchTblModelRow)chosenMedia.get(j);
        if(aRow.isSelected()){
          if(aVE.getPAC() != null && aVE.getPAC().getName().equalsIgnoreCase(aRow.getCompName())){
            VolElemShowData.add(aVE);
            break;
          }
        }
      }
    }

    //Table Setup
    VETableModel = null;
    // A fresh model replaces the old one, so the earlier tick states are dropped.
    VETableModel = new EcoGUITableModel(VolElemShowData, 4);

    //Set Table Columns
    addTableToGUI();
  }

	private void markSelectedMediaAsShowable(){
		// Mark each VE as not showable
		for (int i = 0; i < VolElemData.size(); i++){
			VolumeElement aVE = (VolumeElement) VolElemData.elementAt(i);
			aVE.setShowable(false);
		}

		// Look up each VE's PAC name (nothing is marked here)
		for (int i = 0; i < VolElemData.size(); i++){
			VolumeElement aVE = (VolumeElement) VolElemData.elementAt(i);
			aVE.getPAC().getName();
		}
	}

	/**
	 * Counts the model rows whose column 2 is true. With no model it returns 0, and the label
	 * changes from "none" to "0".
	 */
	private int countSelectedVEs() {
		int count = 0;
		if (VETableModel != null) {
			for (int i = 0; i < VETableModel.getRowCount(); i++) {
				Boolean aBool = (Boolean) VETableModel.getValueAt(i, 2);
				if (aBool.booleanValue() == true)
					count++;
			}
		}
		Integer countInt = new Integer(count);
    VEcountLbl.setText(countInt.toString());
		return count;
	}

  /**
   * Stores the full element vector and the current table model under fixed keys, then flags the
   * map as updated.
   */
  protected void updateEcoRisk(){
    EcoRiskObject myER = myParent.myEcoRiskObject;
    myER.changeParamValues("VolElemData",VolElemData);
    myER.changeParamValues("VETableModel", VETableModel);
    myER.setMapUpdated(true);
  }
		
}
