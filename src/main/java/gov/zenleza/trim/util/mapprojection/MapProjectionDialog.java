/*
 * Shows a modal Swing dialog for picking a projection family and an ellipsoid, naming the
 * projection and editing its parameters in a two-column table, with the working projection held in
 * mapProj. Once both combo boxes hold a real choice, a new projection is built through
 * MapProjectionFactory and the table is filled with its parameter names and "0" placeholders. A
 * projection passed in fills the boxes, name field and table from its own values instead. Each
 * edit to a value cell is checked with mapProj.checkParamValue, and getMapProjection writes the
 * table rows back through setProjectionParameters.
 */
package gov.zenleza.trim.util.mapprojection;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.LabeledPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class MapProjectionDialog extends JDialog implements GUIObserver{
	protected JButton button1 = new JButton();
	protected ActionListener button1Listener;
	protected MapProjection mapProj;
	protected JComboBox typeBox;// to choose the type of map projection
	protected JComboBox ellipBox;// to choose the ellispoid
	protected JTextField abbrevField;
	
	DefaultTableModel model;
	/**
	 * Cancel sets this to JOptionPane.CANCEL_OPTION; the starting 0 equals JOptionPane.OK_OPTION,
	 * so only Cancel or other code that writes this field changes what getReturnValue reports.
	 */
	protected int retval = 0;
	
	/**
	 * True while initializeTable writes placeholder values or clearPanel blanks the table. It skips
	 * validation, because the placeholder "0" would be rejected for a UTM zone, which must be 1 to
	 * 60, and a cleared panel has no projection to check against.
	 */
	boolean settingDefaultValues;
	
	public MapProjectionDialog(String button1Name, ActionListener button1Listener, MapProjection mapProj){
		this.setTitle("Map Projections");
		this.setModal(true);
		this.mapProj = mapProj;
		button1.setText(button1Name);
		this.button1Listener = button1Listener;
		// With no projection to return yet, button1 stays disabled until one is built or an
		// ellipsoid is chosen for it.
		if (mapProj == null){
			button1.setEnabled(false);
		}
		initialize();
	}
	
	protected void initialize(){
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Three rows with any number of columns, holding the family, ellipsoid and name panels in
		// that order.
		JPanel combPanel = new JPanel(new GridLayout(3,0));
		combPanel.add(createTypePanel());
		combPanel.add(createEllipsoidPanel());
		combPanel.add(createAbbrevPanel());
		contentPane.add(combPanel,BorderLayout.NORTH);
		contentPane.add(createTablePanel(),BorderLayout.CENTER);
		contentPane.add(createButtonPanel(),BorderLayout.SOUTH);
		if (mapProj != null) populatePanel();
		pack();
	}

	
	private JPanel createButtonPanel(){
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,20,0));
		button1.addActionListener(button1Listener);
		buttonPanel.add(button1);

		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					// The projection is dropped before clearPanel runs, so the combo box listeners
					// fired by its index resets see a null mapProj.
					mapProj = null;
					button1.setEnabled(false);
					clearPanel();
				}
			}
		);
		buttonPanel.add(clearButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					retval = JOptionPane.CANCEL_OPTION;
					MapProjectionDialog.this.setVisible(false);
				}
			}
		);		
		buttonPanel.add(cancelButton);

		return buttonPanel;
	}
	
	private JPanel createTypePanel(){
		JPanel typePanel = new JPanel();
		typePanel.add(new JLabel("Available Projection Families: "));
		typeBox = new JComboBox(MapProjectionFactory.getAvailableProjectionFamilies().toArray());
		
		// Index 0 is a placeholder meaning "no family chosen", and every listener and
		// tryToSetMapProjection treat index 0 that way.
		typeBox.insertItemAt("None Selected",0);
		typeBox.setSelectedIndex(0);
		typeBox.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					// Choosing the placeholder while a projection exists discards it and blanks
					// the panel; choosing its current family leaves it untouched; any other choice
					// clears the name and tries to build a new projection, which does nothing
					// until an ellipsoid is also chosen.
					if (MapProjectionDialog.this.mapProj != null &&
					(MapProjectionDialog.this.mapProj.getProjectionFamilyName() == (String)MapProjectionDialog.this.typeBox.getSelectedItem() ||
					MapProjectionDialog.this.typeBox.getSelectedIndex() == 0)){
						if (MapProjectionDialog.this.typeBox.getSelectedIndex() == 0){
							MapProjectionDialog.this.mapProj = null;
							MapProjectionDialog.this.button1.setEnabled(false);
							MapProjectionDialog.this.clearPanel();
						}
					}
					else {
						MapProjectionDialog.this.abbrevField.setText("");
						MapProjectionDialog.this.tryToSetMapProjection();
					}
				}
			}
		);
		typePanel.add(typeBox);
		return typePanel;
	}
	
	private JPanel createEllipsoidPanel(){
		JPanel ellipsoidPanel = new JPanel();
		ellipsoidPanel.add(new JLabel("Ellipsoids: "));
		ellipBox = new JComboBox(EllipsoidFactory.getAvailableEllipsoidNames().toArray());
		ellipBox.insertItemAt("None Selected",0);
		ellipBox.setSelectedIndex(0);
		ellipBox.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					// With no projection yet, a new ellipsoid may complete the pair needed to
					// build one; with a projection, a real ellipsoid is applied to it and enables
					// button1, and the placeholder disables button1 but leaves the projection's
					// ellipsoid as it was.
					if (MapProjectionDialog.this.mapProj == null){
						tryToSetMapProjection();
					} else if (MapProjectionDialog.this.ellipBox.getSelectedIndex() != 0){
						MapProjectionDialog.this.mapProj.setEllipsoid(
							EllipsoidFactory.getEllipsoid((String)MapProjectionDialog.this.ellipBox.getSelectedItem()));
						MapProjectionDialog.this.button1.setEnabled(true);
					} else {
						MapProjectionDialog.this.button1.setEnabled(false);
					}
				}
			}
		);
		ellipsoidPanel.add(ellipBox);
		return ellipsoidPanel;
	}
	
	
	private JPanel createAbbrevPanel(){
		JPanel abbrevPanel = new JPanel();
		abbrevPanel.add(new JLabel("Name:"));
		abbrevField = new JTextField(20);
		abbrevField.setText("");
		abbrevPanel.add(abbrevField);
		return abbrevPanel;
	}
	
	
	private Component createTablePanel(){
		String[] columnNames = { "Parameters", "Values" };
		model = new DefaultTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex){
				// Parameter names in column 0 are read-only; only the value column can be edited.
				if (columnIndex == 0) return false;
				else return true;
			}
			// this is the method that lets us check the values the user puts into the table for validity
			public void setValueAt(Object value, int row, int column){
				if (value == null) return;
				if (column == 1){// checks value if it is being placed into the value column
					try{
						// Rows added by setRowCount start as nulls, so a value written before its
						// row's name is dropped here; initializeTable and populatePanel write the
						// name first for that reason.
						String paramName = (String)getValueAt(row,column-1);
						if (paramName == null) return;
						if (!MapProjectionDialog.this.settingDefaultValues){
							// checkParamValue signals a bad value by throwing, for example "61"
							// for a UTM zone, so the exception skips super.setValueAt and the cell
							// keeps its old value.
							MapProjectionDialog.this.mapProj.checkParamValue(paramName,(String)value);
						}
						super.setValueAt(value,row,column);
					} catch (Exception e){
						// Rejected values are reported as a warning through the shared command
						// source and not rethrown to the table.
						DefaultCommandSource.get().notifyOfException("Value out of bounds",e,CommandSource.WARNING);
					}
				} else{
					super.setValueAt(value,row,column);
				}
			}
		};
		model.addColumn("Parameters");
		model.addColumn("Values");
		JTable paramTable = new JTable(model);
        JScrollPane sPane = new JScrollPane(paramTable,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sPane.setPreferredSize(new Dimension(150,100));
         return sPane;
	}
	
	public int getReturnValue(){
		return retval;
	}
	
	private void tryToSetMapProjection(){
		// A projection is only built when both boxes are off their placeholder.
		if (typeBox.getSelectedIndex() != 0 && ellipBox.getSelectedIndex() != 0){
			mapProj = MapProjectionFactory.createNewMapProjection((String)typeBox.getSelectedItem(),EllipsoidFactory.getEllipsoid(
				(String)ellipBox.getSelectedItem()));
			mapProj = mapProj;
			initializeTable();
			button1.setEnabled(true);
		}
	}
	
	private void initializeTable(){
		ArrayList names = mapProj.getParamNames();			
		// Grows or shrinks the table to one row per parameter name; rows added here start with
		// null cells.
		model.setRowCount(names.size());
		// Raised so the "0" placeholders skip checkParamValue, and lowered afterwards so user
		// edits are checked again.
		settingDefaultValues = true;
        for (int i = 0; i < names.size(); i++) {
             model.setValueAt(names.get(i),i, model.findColumn("Parameters"));
             model.setValueAt("0",i,model.findColumn("Values"));
        }
       	settingDefaultValues = false;
	}
	
	public void setMapProjection(MapProjection mapProjection){
		mapProj = mapProjection;
		if (mapProj != null) populatePanel();
		else clearPanel();
	}
	
	private void populatePanel(){
		if (mapProj.getProjectionFamilyName() != null) typeBox.setSelectedItem(mapProj.getProjectionFamilyName());
		if (mapProj.getEllipsoid() != null) ellipBox.setSelectedItem(mapProj.getEllipsoid().getName());
		// A blank name is replaced by the abbreviation, for example "UTM_17" for a UTM projection
		// in zone 17, and this is stored on the projection itself.
		if (mapProj.getName() == null || mapProj.getName().trim().length() == 0) mapProj.setName(mapProj.getAbbreviationString());
		abbrevField.setText(mapProj.getName());
		if (mapProj.getProjectionParameters() != null){
			ArrayList pairs = mapProj.getProjectionParameters();
			model.setRowCount(pairs.size());
			for (int i=0;i<pairs.size();i++){
				LabeledPair pair = (LabeledPair)pairs.get(i);
				model.setValueAt(pair.getLabel(),i,model.findColumn("Parameters"));
				// The value is turned into a String because setValueAt casts it to one; these
				// writes are checked against mapProj, so a value it rejects raises a warning and
				// leaves the cell unchanged.
				model.setValueAt(pair.getValue()+"",i,model.findColumn("Values"));
			}
		} else {
			System.out.println("projection parameters are null");
		}
	}
	
	private void clearPanel(){
			// Resetting the boxes to index 0 can fire their listeners, which is why callers set
			// mapProj to null first.
			typeBox.setSelectedIndex(0);
			ellipBox.setSelectedIndex(0);
			abbrevField.setText("");
			settingDefaultValues = true;
			// Rows are blanked, not removed, so the row count stays at its last size.
			for(int i=0;i<model.getRowCount();i++){
				model.setValueAt("",i,model.findColumn("Parameters"));
				model.setValueAt("",i,model.findColumn("Values"));
			}
			settingDefaultValues = false;
	}
		
	public ArrayList getParameters() {
		// Each row is a Vector with the name at index 0 and the value at index 1; blanked rows
		// give pairs with empty labels.
		Vector paramVector =  model.getDataVector();
		ArrayList paramList = new ArrayList(paramVector.size());
		for (int i=0;i<paramVector.size();i++){
			Vector subVector = (Vector) paramVector.get(i);
			paramList.add(new LabeledPair((String)subVector.get(0), subVector.get(1)));
		}
		return paramList;
	}

	public MapProjection getMapProjection() {
		// Throws whatever setProjectionParameters throws, for example IllegalArgumentException
		// when a UTM projection does not get exactly one row labeled with its zone.
		mapProj.setProjectionParameters(getParameters());
		return mapProj;
	}
	
	protected void handleCloseRequest(){
		this.dispose();
	}
	
	public void update(int updateCode, Object arg) {
		// No update code is handled; every notification is ignored.
		switch (updateCode) {
			default: 
				return;
		}
	}
	
	protected String getProjectionName(){
		// An empty or all-blank name field falls back to the projection's abbreviation string.
		if (this.abbrevField.getText().trim().length() == 0) return mapProj.getAbbreviationString();
		else return abbrevField.getText().trim();
	}
	
}
