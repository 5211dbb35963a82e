/*
 * Shows a modal dialog for choosing which toxicity values are used in the analysis, with four
 * multi-select filter lists above a sortable table. The constructor loads one row per showable
 * record group from the output database, adds attributes from the benchmark database, then shows
 * the rows and fills the lists. Refresh first copies the table's check-box states into the row
 * objects and then rebuilds the table from the rows that match every list. Close copies the check
 * boxes back again, clears every IsSelected flag in tblgui_comp_rec_chem_bm and sets it to 1 for
 * the records of each selected row. The master row list, the filtered subset, the one reused table
 * model and the filtered flag are shared by all of these steps.
 */
package gov.zenleza.trim.risk.eco;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class BenchmarkPopupPanel
extends JPanel
implements ActionListener {

	private JButton closeB, refreshB; 
	/**
	 * Modal dialog owned by the parent's frame; because it is modal, showing it at the end of the
	 * constructor blocks until the dialog is hidden.
	 */
	JDialog mainFrame; 
	private EcoRiskTabPane myParent; 
	private boolean debug = false;

	/**
	 * Master list of BMTblModelRow objects, one per record group; every other view and the final
	 * database update work from these objects.
	 */
	protected Vector BMTblModelData = new Vector();

	private JList endPointList = new JList(); 
	private Vector endpointData = new Vector();

	private JList effectList = new JList(); 
	private Vector effectListData = new Vector();

	private JList chemList = new JList(); 
	private Vector chemListData = new Vector();

	private JList trvList = new JList(); 
	private Vector trvListData = new Vector();

	private JLabel chemLbl = new JLabel(); 
	private JLabel trvLbl = new JLabel(); 
	private JLabel endPtLbl = new JLabel(); 
	private JLabel effectLbl = new JLabel(); 
	private JLabel refreshLbl = new JLabel(); 
	private JLabel tableLbl = new JLabel(); 
	private JLabel noteLbl = new JLabel();

	private JScrollPane scrollPane; 
	private JLabel subLabel;
	private JLabel subSubLabel;

	private JPanel panelWithScroll;


	/**
	 * Created on the first createTableModel call and reused afterwards, so every method that reads
	 * check boxes reads the rows currently shown.
	 */
	private EcoGUITableModel newModel;
	/**
	 * Rows of BMTblModelData that passed the last filter; it holds the same objects, so a
	 * selection set here is also seen in the master list.
	 */
	Vector userShowData = new Vector();
	/**
	 * Becomes 1 on the first read-back after filtering and is never reset, so the one-time
	 * clearing in markBMSelectionsInModelData runs at most once.
	 */
	int count = 0;
	/**
	 * Set by the first filter and never cleared; from then on, check boxes are matched against
	 * userShowData rather than the master list.
	 */
	private boolean filtered = false;


	public BenchmarkPopupPanel(EcoRiskTabPane aParent) {
		myParent = aParent; 

		mainFrame = new JDialog(myParent.getMyFrame(), true);  
		JPanel buttonsPanel = new JPanel(); 

		closeB = new JButton("Close"); 
		closeB.addActionListener(this); 
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS)); 
		buttonsPanel.add(Box.createHorizontalStrut(30)); 
		buttonsPanel.add(closeB); 

		refreshB = new JButton("Refresh"); 
		refreshB.addActionListener(this);
		
		refreshLbl.setText("Click 'Refresh' to show available toxicity values with chosen attributes");
		
		JPanel refreshBPanel = new JPanel();
		refreshBPanel.setLayout(new BoxLayout(refreshBPanel, BoxLayout.X_AXIS));
		refreshBPanel.add(Box.createHorizontalStrut(20)); 
		refreshBPanel.add(refreshLbl);
		refreshBPanel.add(Box.createHorizontalStrut(10)); 
		refreshBPanel.add(refreshB);
		refreshBPanel.add(Box.createHorizontalGlue());
		
		tableLbl.setText("<html>In the table below select or de-select toxicity values for use in analysis<br>NOTE:  Unless'All' is chosen in all 4 boxes above, all selected toxicity values may not appear.</html>");
		
		JPanel tableLblPanel = new JPanel();
		tableLblPanel.setLayout(new BoxLayout(tableLblPanel, BoxLayout.X_AXIS));
		tableLblPanel.add(Box.createHorizontalStrut(20)); 
		tableLblPanel.add(tableLbl);
		tableLblPanel.add(Box.createHorizontalGlue());
		
		subLabel = new JLabel ("Choose any combination of attributes to populate table with available toxicity values"); 
		subLabel.setFont(new Font("SansSerif", Font.BOLD, 15)); 
		
		JPanel subLPanel = new JPanel();
		subLPanel.setLayout(new BoxLayout(subLPanel, BoxLayout.X_AXIS));
		subLPanel.add(Box.createHorizontalStrut(20)); 
		subLPanel.add(subLabel);
		subLPanel.add(Box.createHorizontalGlue());

		chemLbl.setFont(new Font("SansSerif", Font.BOLD, 14)); 
		chemLbl.setText("Chemical");

		trvLbl.setFont(new Font("SansSerif", Font.BOLD, 14)); 
		trvLbl.setText("Exposure Measure");

		endPtLbl.setFont(new Font("SansSerif", Font.BOLD, 14)); 
		endPtLbl.setText("Toxicity Metric");

		effectLbl.setFont(new Font("SansSerif", Font.BOLD, 14)); 
		effectLbl.setText("Effect");

		chemList.setFont(new Font("SansSerif", Font.PLAIN, 12)); 
		endPointList.setFont(new Font("SansSerif", Font.PLAIN, 12)); 
		effectList.setFont(new Font("SansSerif", Font.PLAIN, 12)); 
		trvList.setFont(new Font("SansSerif", Font.PLAIN, 12)); 

		// Each list starts with "All" at index 0, before the database values are added; the filter
		// relies on this entry being first.
		chemListData.add("All");
		trvListData.add("All");
		endpointData.add("All");
		effectListData.add("All");


		JScrollPane chemPane = new JScrollPane();
		chemPane.setViewportBorder(BorderFactory.createEtchedBorder()); 
		chemPane.setAutoscrolls(true); 
		chemPane.setBorder(BorderFactory.createEtchedBorder()); 
		chemPane.getViewport().setView(chemList); 

		JScrollPane trvPane = new JScrollPane(); 
		trvPane.setViewportBorder(BorderFactory.createEtchedBorder()); 
		trvPane.setAutoscrolls(true); 
		trvPane.setBorder(BorderFactory.createEtchedBorder()); 
		trvPane.getViewport().setView(trvList); 

		JScrollPane endPointPane = new JScrollPane(); 
		endPointPane.setViewportBorder(BorderFactory.createEtchedBorder()); 
		endPointPane.setAutoscrolls(true); 
		endPointPane.setBorder(BorderFactory.createEtchedBorder()); 
		endPointPane.getViewport().setView(endPointList); 

		JScrollPane effectsPane = new JScrollPane(); 
		effectsPane.setViewportBorder(BorderFactory.createEtchedBorder());  
		effectsPane.setAutoscrolls(true); 
		effectsPane.setBorder(BorderFactory.createEtchedBorder()); 
		effectsPane.getViewport().setView(effectList); 

		JPanel chemPanel = new JPanel(); 
		chemPanel.setLayout(new BoxLayout(chemPanel, BoxLayout.Y_AXIS)); 
		chemPanel.add(chemLbl);
		chemPanel.add(chemPane);

		JPanel trvPanel = new JPanel(); 
		trvPanel.setLayout(new BoxLayout(trvPanel, BoxLayout.Y_AXIS)); 
		trvPanel.add(trvLbl);
		trvPanel.add(trvPane);

		JPanel effectsPanel = new JPanel(); 
		effectsPanel.setLayout(new BoxLayout(effectsPanel, BoxLayout.Y_AXIS));
		effectsPanel.add(effectLbl);
		effectsPanel.add(effectsPane); 

		JPanel endPointPanel = new JPanel(); 
		endPointPanel.setLayout(new BoxLayout(endPointPanel, BoxLayout.Y_AXIS));
		endPointPanel.add(endPtLbl); 
		endPointPanel.add(endPointPane);

		JPanel listPanel = new JPanel(); 
		listPanel.setLayout(new GridLayout(1,4)); 

		listPanel.add(chemPanel);
		listPanel.add(trvPanel); 
		listPanel.add(endPointPanel); 
		listPanel.add(effectsPanel);

		setPreferredSize(new Dimension(600, 500));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
		
		panelWithScroll = new JPanel();
		panelWithScroll.setLayout(new BoxLayout(panelWithScroll, BoxLayout.X_AXIS));
		
		add(Box.createRigidArea(new Dimension(20,20))); 
		add(subLPanel);
		add(listPanel); 
		add(Box.createRigidArea(new Dimension(20,20)));  
		add(refreshBPanel); 
		add(tableLblPanel); 
		add(Box.createRigidArea(new Dimension(0,20))); 
		add(panelWithScroll); 
		add(buttonsPanel); 

		// The rows are loaded and the table built before the lists are filled, so the first table
		// shows every loaded row without any filtering.
		populateBMTblModelData();
		
		EcoGUITableModel tblModel = createTableModel(BMTblModelData); 
		addTableToGUI(tblModel); 
		
		populateChemList();
		populateTRVList();
		
		mainFrame.setTitle("Toxicity Values"); 
		mainFrame.setLocation(50,  50); 
		// Closing the window only hides it; unlike the Close button, it writes no selections to
		// the database.
		mainFrame.addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) { 
				mainFrame.setVisible(false); 
			}
		});
		mainFrame.getContentPane().add(this, BorderLayout.CENTER); 
		mainFrame.pack(); 
		// Blocks here while the modal dialog is open, so the constructor returns only after the
		// dialog is hidden.
		mainFrame.setVisible(true); 
	}


	/**
	 * Builds the model on the first call and, only then, marks every row selected if the parent's
	 * benchmark panel is in select-all state; later calls put new data into the same model.
	 */
	private EcoGUITableModel createTableModel(Vector data) {

		if (newModel != null) {
			newModel.updateTableModel(data, 5);
		} else {
			if (myParent.myBenchmarkPanel.getSelectAllState()) {
				markAllSelectedBMTblModelData();
			}
			newModel = new EcoGUITableModel(data, 5);
		}
		return newModel;
	}
	
	/**
	 * Replaces whatever table the scroll area holds with a new sortable JTable over the given
	 * model; a null model leaves the area empty.
	 */
	private void addTableToGUI(EcoGUITableModel aTableModel) { 

		
		panelWithScroll.removeAll(); 

		if(aTableModel != null) { 

			// Wrapping the model in the sorter lets header clicks reorder the view while the
			// model's own row order stays as loaded.
			GUITableSorter sorter = new GUITableSorter(aTableModel); 
			JTable aTable = new JTable(sorter); 

			// Only the headers of the exposure and toxicity-value columns are renamed; the other
			// headers come from the model.
			aTable.getColumnModel().getColumn(6).setHeaderValue("Toxicity Value");
			aTable.getColumnModel().getColumn(5).setHeaderValue("Exposure");
			
			aTable.setPreferredScrollableViewportSize(new Dimension(350, 120)); 
			aTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); 
			sorter.addMouseListenerToHeaderInTable(aTable); 

			scrollPane = new JScrollPane(aTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,  
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
			panelWithScroll.add(scrollPane);
			panelWithScroll.validate();
			panelWithScroll.repaint();
			mainFrame.repaint(); 

		}
	}
		
	

	
	/**
	 * Builds one row per distinct (receptor, chemical, benchmark) triple that has at least one
	 * showable record. A row gets the IDs of those records, its names from the first of them, and
	 * its effect, endpoint, value and units from tbl_benchmarks. A SQL error is printed and ends
	 * the loading, but the rows built so far are kept.
	 */
	private void populateBMTblModelData() {
		
		BMTblModelRow aRow = null;
		String q = "";
		int BMID = 0;
		String RecName = "";
		String ChemName = "";
		
		Connection aConn = myParent.myConnMan.OutputDBConn; 
		Connection aConn2 = myParent.myConnMan.EcoEffDBConn;
		
		//query tblgui_comp_rec_chem_bm to populate model
		q = "select distinct RecName, ChemName, BenchmarkID "  + 
			" from tblgui_comp_rec_chem_bm ";
		if (debug) {
			UtilityBox.writeStringToFile(q);
		}
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q); 
		
		try {
			while(aRS1.next()) {
				
				aRow = new BMTblModelRow();
				RecName = aRS1.getString(1);
				ChemName = aRS1.getString(2);
				BMID = aRS1.getInt(3);
				
				// Doubles single quotes so that names such as O'Brien can be placed inside the
				// quoted SQL literals below.
				RecName = RecName.replaceAll("'","''");
				ChemName = ChemName.replaceAll("'","''");
				
				q = new StringBuffer("select count(*) from tblgui_comp_rec_chem_bm where ")
				.append(" BenchmarkID = ").append(BMID)
				.append(" and ")
				.append(" RecName = '").append(RecName)
				.append("' and ")
				.append(" ChemName = '").append(ChemName).append("' ")
				.append(" and isShowable order by RecordID ").toString();
				if (debug) {
					UtilityBox.writeStringToFile(q);
				}
				ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn, q);
				aRS2.next();
				
				// Triples whose records are all not showable are skipped and produce no row.
				if(aRS2.getInt(1) > 0) {
					
					q = new StringBuffer("select * from tblgui_comp_rec_chem_bm where ")
					.append(" BenchmarkID = ").append(BMID)
					.append(" and ")
					.append(" RecName = '").append(RecName).append("' and ")
					.append(" ChemName = '").append(ChemName).append("' ")
					.append(" and isShowable order by RecordID ").toString();
					if (debug) {
						UtilityBox.writeStringToFile(q);
					}
					ResultSet aRS3 = myParent.myDBMan.exeQueryDB(aConn, q);

					Vector recIdVec = new Vector();
					// Gathers the first column of every matching record; these IDs later select
					// the rows that are flagged when the dialog closes.
					while (aRS3.next()) {
						recIdVec.add(new Integer(aRS3.getInt(1)));
					}
					aRow.setRecIDs(recIdVec);
					// Rewinds the cursor so the name fields are read from the first record in
					// RecordID order.
					aRS3.beforeFirst();
					aRS3.next();

					aRow.setBMName(UtilityBox.getBMNameGivenBMAbbrev(aRS3.getString(3)));
					aRow.setChemName(aRS3.getString(14));
					aRow.setRecName(aRS3.getString(12));
					aRow.setSelected(false);
					aRS3.close();
					
					
					q = new StringBuffer("select * from tbl_benchmarks where")
					.append(" BenchmarkID = ").append(BMID).toString();
					if (debug) {
						UtilityBox.writeStringToFile(q);
					}
					// Reads the benchmark attributes through the second connection; if several
					// rows match, the last one's values win, and if none match these fields stay
					// unset.
					ResultSet aRS4 = myParent.myDBMan.exeQueryDB(aConn2, q);
					while(aRS4.next()) {
						aRow.setEffect(aRS4.getString(7));
						aRow.setEndpoint(aRS4.getString(8));
						aRow.setBMValue(aRS4.getDouble(9));
						aRow.setBM(new BenchmarkValue(aRS4.getDouble(9)));
						aRow.setUnits(aRS4.getString(22));
					}
					aRS4.close();
					
					// Only rows that passed the showable check get this far, so each stored row
					// has at least one record ID.
					BMTblModelData.add(aRow);
				}
				aRS2.close();
			}
			aRS1.close();
		} catch(SQLException sqle) {
			GUIException e = new GUIException("Exception in method populateBMTblModelData", sqle);
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Sets four match flags on each master row and keeps the rows where all four are true, then
	 * shows that subset. For each list, a selection whose first value is the "All" entry matches
	 * the row against every entry of that list; otherwise it matches only the selected values. An
	 * empty selection matches nothing, so the table comes out empty.
	 */
	public void filterBMTblModelData(Object[] chemName, Object[] trvName, Object[] EndPtName, Object[] effectName) {
		
		String aChem, aTRV, aEndPt, aEffect;
		
		//reset current table values
		for(int i = 0; i < BMTblModelData.size(); i++) {
			
			// Clearing the flags first keeps matches from an earlier filter from carrying over
			// into this one.
			BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.get(i);
			aRow.setChemSelected(false);
			aRow.setTrvSelected(false);
			aRow.setEndPtSelected(false);
			aRow.setEffectSelected(false);
		}
		
		//clear userShowData in order to populate from scratch below
		userShowData.clear();
		// From now on, read-back of the check boxes uses userShowData.
		filtered = true;
		
		for(int i = 0; i < BMTblModelData.size(); i++) {
			
			BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.get(i);
			
			//go through chemicals
			if (chemName.length == 0 || (String)chemName[0] != "All") { 
				for(int j = 0; j < chemName.length; j++) {
					aChem = (String)chemName[j];
					if(aRow.getChemName().equals(aChem)) {
						aRow.setChemSelected(true);
					}
				}
				
			} else { 
				for(int j = 0; j < chemListData.size(); j++) { 
					aChem = (String)chemListData.get(j);
					if(aRow.getChemName().equals(aChem)) { 
						aRow.setChemSelected(true);
					}
				}
			}
			//go through TRVs
			if(trvName.length == 0 || (String)trvName[0] != "All") { 
				for(int j = 0; j < trvName.length; j++) { 
					aTRV = (String)trvName[j]; 
					// Exposure measure is matched against the benchmark name, which holds full
					// names, just as trvListData does.
					if(aRow.getBMName().equals(aTRV)) {
						aRow.setTrvSelected(true);
					}
				}
			} else {
				for(int j = 0; j < trvListData.size(); j++) { 
					aTRV = (String)trvListData.get(j);
					if(aRow.getBMName().equals(aTRV)) { 
						aRow.setTrvSelected(true); 
					}
				}
			}
			
			//go through endpoints
			if(EndPtName.length == 0 || (String)EndPtName[0] != "All") {
				for(int j = 0; j < EndPtName.length; j++) { 
					aEndPt = (String)EndPtName[j]; 
					if(aRow.getEndpoint().equals(aEndPt)) { 
						aRow.setEndPtSelected(true);
					}
				}
			} else {
				for(int j = 0; j < endpointData.size(); j++) { 
					aEndPt = (String)endpointData.get(j); 
					if(aRow.getEndpoint().equals(aEndPt)) { 
						aRow.setEndPtSelected(true); 
					}
				}
			}
			
			
			//go through effects
			if(effectName.length == 0 || (String)effectName[0] != "All") {
				for(int j = 0; j < effectName.length; j++){ 
					aEffect = (String)effectName[j]; 
					if(aRow.getEffect().equals(aEffect)) { 
						aRow.setEffectSelected(true);
					}
				}
			} else {
				for(int j = 0; j < effectListData.size(); j++) { 
					aEffect = (String)effectListData.get(j); 
					if(aRow.getEffect().equals(aEffect)) { 
						aRow.setEffectSelected(true);
					}
				}
			}
			
		}
		
		
		//check if all GUI results are set to True and add row to tbl model if so
		for(int i = 0; i < BMTblModelData.size(); i++) {
			
			// A row is shown only when it matched all four lists, e.g. chemical and effect matched
			// but endpoint not selected, so it is left out.
			BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.elementAt(i);
			if(aRow.isChemSelected() && aRow.isTrvSelected() && aRow.isEffectSelected() && aRow.isEndPtSelected()) {
				userShowData.add(aRow);
			}
		}

		
		// The same model object receives the subset, so later read-backs see exactly these rows.
		addTableToGUI(createTableModel(userShowData));
		scrollPane.setVisible(true);
	}

	/**
	 * Both buttons send their events here; the event source decides which action runs.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource().equals(refreshB)) {
			refreshButtonActions();
		}
		if(e.getSource().equals(closeB)) {
			closeButtonActions();
		}
	}
	
	private void refreshButtonActions() {
		Object[] chemName = chemList.getSelectedValues(); 
		Object [] trvName = trvList.getSelectedValues();
		Object [] endPtName = endPointList.getSelectedValues();
		Object [] effectName = effectList.getSelectedValues();
		//add the selections to the Benchmark table model
		markBMSelectionsInModelData();
		// The check boxes are copied into the row objects before filtering, so choices made in the
		// current table survive when it is rebuilt.
		filterBMTblModelData(chemName, trvName, endPtName, effectName);
	}


	/**
	 * Adds every distinct showable chemical after "All" and preselects index 0, so the first
	 * refresh with no change in this list takes the "All" branch.
	 */
	private void populateChemList() {

		String q = "";
		String ChemName = "";
		
		Connection aConn = myParent.myConnMan.OutputDBConn; 
		q = "select distinct ChemName from tblgui_comp_rec_chem_bm " +
		"where isShowable";
		
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q); 
		
		try { 
			while(aRS1.next()) { 
				chemListData.add(aRS1.getString(1));
			}
			
		} catch (SQLException sqle) { 
			GUIException e = new GUIException("Exception in method populateChemData", sqle);
			e.printStackTrace();
		}
		
		chemList.setListData(chemListData); 
		chemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		chemList.setVisibleRowCount(4);
		chemList.setSelectedIndex(0); 
	}

	/**
	 * Fills the exposure-measure list from showable benchmark abbreviations, then the effect and
	 * endpoint lists from tbl_benchmarks, limited to the showable benchmark IDs. All three lists
	 * are left with "All" preselected, even when a SQL error stops the filling early.
	 */
	private void populateTRVList() { 
		
		String bmidList = "";
		int BMID = 0;
		
		String q = "select distinct AbbrevBM " + 
		"from tblgui_comp_rec_chem_bm " + 
		"where isShowable";
		Connection aConn = myParent.myConnMan.OutputDBConn;
		Connection aConn1 = myParent.myConnMan.EcoEffDBConn;
		
		ResultSet aRS1 = myParent.myDBMan.exeQueryDB(aConn, q); 
		try {
			while(aRS1.next()) {
				// Abbreviations are turned into full names, the same form that row BM names take
				// and that the filter compares against.
				trvListData.add(UtilityBox.getBMNameGivenBMAbbrev(aRS1.getString(1)));
			}
			
			//create list of BMIDs
			q = "select distinct BenchmarkID " + 
			"from tblgui_comp_rec_chem_bm " +
			"where isShowable";
			ResultSet aRS3 = myParent.myDBMan.exeQueryDB(aConn, q);

			// Builds the ID list with its closing parenthesis, e.g. IDs 4 and 7 give "4, 7)", so
			// the queries below end in "in (4, 7)".
			while(aRS3.next()) {
				bmidList += aRS3.getInt(1);
				
				if(!aRS3.isLast()) {
					bmidList += ", ";
				} else bmidList += ")";
			}
			
			String q1 = new StringBuffer("select distinct effect ")
			.append("from tbl_benchmarks ")
			.append("where BenchmarkID in (")
			.append(bmidList).toString();
			
			ResultSet aRS2 = myParent.myDBMan.exeQueryDB(aConn1,q1);
			while(aRS2.next()) {
				effectListData.add(aRS2.getString(1));
			}
			
			
			q1 = new StringBuffer("select distinct endpoint ")
			.append("from tbl_benchmarks ")
			.append("where BenchmarkID in (")
			.append(bmidList).toString();
			
			aRS2 = myParent.myDBMan.exeQueryDB(aConn1,q1);
			while(aRS2.next()) {
				endpointData.add(aRS2.getString(1));
			}
			
		} catch (SQLException sqle) { 
			GUIException e = new GUIException("Exception in method populateTRVData", sqle);
			e.printStackTrace();
		}
		
		
		//populate list boxes with values
		trvList.setListData(trvListData); 
		trvList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		trvList.setVisibleRowCount(4); 
		trvList.setSelectedIndex(0);

		endPointList.setListData(endpointData); 
		endPointList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		endPointList.setVisibleRowCount(4); 
		endPointList.setSelectedIndex(0);

		effectList.setListData(effectListData); 
		effectList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		effectList.setVisibleRowCount(4); 
		effectList.setSelectedIndex(0);
	}


	/**
	 * Stores the user's choices: reads the check boxes, clears every IsSelected flag, then sets
	 * the flag for each selected row's records before hiding the dialog.
	 */
	private void closeButtonActions() {
		
		//take selections and mark in BMTblModelData
		markBMSelectionsInModelData();
		// Clearing first means that records of rows no longer selected end up with IsSelected = 0.
		markAllAsUnselectedInMySQLTable();
		
		//mark all selected in tblgui_comp_rec_chem_bm
		for(int i = 0; i < BMTblModelData.size(); i++) {
			// Walks the master list, so selections made under earlier filters that are now hidden
			// are still written.
			BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.elementAt(i);
			if(aRow.isSelected()) {
				markSelectionsInMySQLTable(aRow);
			}
		}
		// Hiding the modal dialog lets the constructor's blocking setVisible call return.
		mainFrame.setVisible(false);
	}
	
	/**
	 * Copies each table row's check box (column 8) onto the matching row object, which is found by
	 * its names and toxicity value (columns 0 to 4 and 6) rather than by position.
	 */
	private void markBMSelectionsInModelData() {
		
		int rowCount = 0;
		
		if (filtered) {	//table currently shows a filtered subset of rows
			
			// On the first read-back after filtering, every master row is cleared, so rows outside
			// the current filter lose their earlier selection; later read-backs clear only the
			// visible rows.
			if (count == 0) {	//first time the filtered table is read back
				for (int i = 0; i < BMTblModelData.size(); i++) {
					BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.elementAt(i);
					aRow.setSelected(false);
				}
				count++;
			}
			
			//mark ALL rows in userShowData as unselected
			for (int i = 0; i < userShowData.size(); i++) {
				// Visible rows are cleared first, so a row missing from the table's read-back ends
				// up unselected.
				BMTblModelRow aRow = (BMTblModelRow) userShowData.elementAt(i);
				aRow.setSelected(false);
			}
			
			//get selected rows from table that was ordered/re-ordered by user, mark
			//corresponding row in userShowData as 'selected'
			for(int i = 0; i < newModel.getRowCount(); i++) {
				
				String RecName = newModel.getValueAt(i,0).toString();
				String ChemName = newModel.getValueAt(i,1).toString();
				String BMName = newModel.getValueAt(i,2).toString();
				String Endpoint = newModel.getValueAt(i,3).toString();
				String Effect = newModel.getValueAt(i,4).toString();
				
				//cast to BenchmarkValue object
				BenchmarkValue toxVal = (BenchmarkValue)newModel.getValueAt(i,6);
				
				BMTblModelRow aRow = UtilityBox.getBMMatchRowGivenNames(userShowData, 
					RecName, ChemName, BMName, Endpoint, Effect, toxVal);
				
				// The row object is shared with BMTblModelData, so this also updates the master
				// list that closeButtonActions writes out.
				aRow.setSelected((Boolean)newModel.getValueAt(i, 8));
			}
		} else { 	//table still shows the original, unfiltered rows
		
			//mark all rows in BMTblModelData as unselected
			for (int i = 0; i < BMTblModelData.size(); i++) {
				// Without filtering, the table shows every master row, so all of them are cleared
				// and then set again from the check boxes.
				BMTblModelRow aRow = (BMTblModelRow) BMTblModelData.elementAt(i);
				aRow.setSelected(false);
			}
			//get selected rows from table that was ordered/re-ordered by user, mark
			//corresponding row in BMTblModelData as 'selected'
			for(int i = 0; i < newModel.getRowCount(); i++) {
				
				String RecName = newModel.getValueAt(i,0).toString();
				String ChemName = newModel.getValueAt(i,1).toString();
				String BMName = newModel.getValueAt(i,2).toString();
				String Endpoint = newModel.getValueAt(i,3).toString();
				String Effect = newModel.getValueAt(i,4).toString();
				
				//cast to BenchmarkValue object
				BenchmarkValue toxVal = (BenchmarkValue)newModel.getValueAt(i,6);
				
				BMTblModelRow aRow = UtilityBox.getBMMatchRowGivenNames(BMTblModelData, 
					RecName, ChemName, BMName, Endpoint, Effect, toxVal);
				
				aRow.setSelected((Boolean)newModel.getValueAt(i, 8));
			}
			
		}
		
	}
	
	/**
	 * Has no where clause, so it resets IsSelected on every row of the table; a separate "commit"
	 * statement follows it.
	 */
	private void markAllAsUnselectedInMySQLTable() {
		
		Connection aConn = myParent.myConnMan.OutputDBConn; 
		String q1 = "update tblgui_comp_rec_chem_bm " + 
		"set IsSelected = 0 ";
		if (debug) {
			UtilityBox.writeStringToFile(q1);
		}
		myParent.myDBMan.exeUpdateDB(aConn,q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
	}
	
	/**
	 * Sets IsSelected = 1 for all of the row's record IDs in one update, e.g. IDs 12, 15 and 20
	 * give "where RecordID in (12, 15, 20)".
	 */
	private void markSelectionsInMySQLTable(BMTblModelRow aRow) {
		
		Connection aConn = myParent.myConnMan.OutputDBConn; 
		// The last ID gets no trailing comma, and the parenthesis is closed after the loop.
		String recIDs = "(";
		for(int j=0; j<aRow.getRecIDs().size(); j++) {
			if (j < aRow.getRecIDs().size()-1) {
				recIDs += ((Integer)aRow.getRecIDs().elementAt(j)).toString() + ", "; 
			} else {
				recIDs += ((Integer)aRow.getRecIDs().elementAt(j)).toString();
			}
		}
		recIDs += ")";
		
		String q1 = new StringBuffer("update tblgui_comp_rec_chem_bm ")
		.append("set IsSelected = 1 ")  
		.append(" where RecordID in ")
		.append(recIDs).toString();
		if (debug) {
			UtilityBox.writeStringToFile(q1);
		}
		myParent.myDBMan.exeUpdateDB(aConn,q1);
		myParent.myDBMan.exeUpdateDB(aConn, "commit");
	}
	
	/**
	 * Used only when the table model is first created, so that every loaded row starts selected
	 * when the parent's select-all state is on.
	 */
	private void markAllSelectedBMTblModelData() { 

		for(int i = 0; i < BMTblModelData.size(); i++) {
		
			BMTblModelRow aRow = (BMTblModelRow)BMTblModelData.elementAt(i);
			aRow.setSelected(true);
		}
	}
}
