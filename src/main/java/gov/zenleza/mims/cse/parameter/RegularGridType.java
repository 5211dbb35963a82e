/*
 * Defines a parameter type whose values pick one regular grid by storing a grid family name and a
 * grid name. The names are looked up among the grid families reachable from the value's parameter
 * reference. getAvailableGridFamilies gathers the GridFamilyType values from the specifier, its
 * base scenario and its top-level scenario. getRegularGrids narrows a family to its RegularGrid
 * members, and Value.getValue combines the two to find the grid. Tables edit a value with two
 * combo-box editors: FamilyEditor picks the family in the auxiliary column, and GridEditor offers
 * the regular grids of the row's current family. editParameter does the same through two selection
 * dialogs.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.grid.Grid;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.parameter.grid.RegularGrid;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Both cell editors are transient and built lazily, so after deserialization they are recreated on
 * the next render.
 */
public class RegularGridType extends AbstractParameterType implements
		HasActiveAuxiliaryColumn, HasToolTip, HasSpecialParameterEditor {

    static final long serialVersionUID = 1L;
    
 	/**
 	 * Shared between the renderer and getValueTableCellEditor: each render enables or disables it
 	 * according to whether the rendered value is null, so the editor returned afterwards depends
 	 * on the cell rendered last.
 	 */
 	transient protected GridEditor cellEditor;
	transient protected FamilyEditor auxEditor;

	public RegularGridType(String name) { super (name); }

	public String getLibraryCategory() { return "Regular Grid Parameter Type"; }

	/**
	 * Returns null for any Value and "Invalid type" otherwise; a null pv fails the instanceof test
	 * and so also gets "Invalid type".
	 */
	public String isSatisfiedBy(ParameterValue pv) {
		String msg = null;
		if ( pv instanceof Value)
			; // bueno!
		else
			msg = "Invalid type";
		return msg;
	}

	public String getToolTipText() {
		return "A regular shaped grid.";
	}

	public String getValueAsText(ParameterValue pv) {
		// Falls back to "undefined" for a null or foreign value; a Value that was never edited
		// also yields "undefined", its default grid name.
		String s = "undefined";
		if (pv != null && pv instanceof Value) {
			Value v = (Value)pv;
			s = v.getGridName();
		}
		return s;
	}

	public RegularGrid getGridValue(ParameterValue pv) {
		RegularGrid grid = null;
		if (pv != null && pv instanceof Value) {
			Value v = (Value)pv;
			// Every failure in getValue (a null name, an unknown family, a grid not in the family)
			// is reduced to a null result here.
			try {
				grid = v.getValue();
			}
			catch (Exception e){
				grid = null;
			}
		}
		return grid;
	}

	public java.awt.Component getValueTableCellRendererComponent (JTable table, ParameterValue pv, 
 							boolean isSelected, 
							boolean hasFocus, 
							final int row, 
							final int column) 
	{
		// The grid editor is created here as well as in getValueTableCellEditor, because rendering
		// has to toggle its enabled state.
		if ( cellEditor == null )
			cellEditor = new GridEditor(this);
		cellEditor.setEnabled(pv != null);
		if (pv != null) {
			// A new button is built for each render and shows only the grid name; the family name
			// appears in the auxiliary column.
			return new JButton(((Value)pv).getGridName());
		}
		else
			return table.getDefaultRenderer(String.class).getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
	}

	public TableCellEditor getValueTableCellEditor(ParameterType pt) {
		if ( cellEditor == null )
			cellEditor = new GridEditor(this);
		// Returns null, so the cell is not editable, when the last render disabled the editor
		// because its value was null.
		if ( cellEditor.isEnabled() )
			return cellEditor; 
		else
			return null;
	}

	public boolean shouldEnable(final ParameterReference ref) {
		return true;
	}
	
	public java.awt.Component getAuxiliaryValueTableCellRendererComponent (Table table, ParameterValue pv,
 							boolean isSelected, 
							boolean hasFocus, 
							int row, 
							int column) 
	{
		// The family editor is only created here, so getAuxiliaryValueTableCellEditor returns null
		// until at least one auxiliary cell has been rendered.
		if ( auxEditor == null )
			auxEditor = new FamilyEditor(this);
		String txt = (pv!=null)? ((Value)pv).getFamilyName() : "Undefined" ;
		return new JButton(txt);
	}
	
	public javax.swing.table.TableCellEditor getAuxiliaryValueTableCellEditor (ParameterType pt) {
		return auxEditor;
	}

	public void edit (Window window, boolean editable, final CommandProcessor cp) {
		// The dialog title is "Edit " or "View " followed by the type name, according to the
		// editable flag.
		String title = editable ?"Edit ":"View ";
		title = title+this.getName();
		SimpleTypeEditor.apply(window,
							null,
							null, 
							false, 
							new SimpleTypeEditor.DescriptionActionListener(this, cp), 
							title,
							 editable,this);
	}
	
	public void accept (ParameterTypeVisitor visitor, ParameterValue pv) { 
		// The cast throws ClassCastException for a value that is not a RegularGridType.Value; null
		// passes through to the visitor.
		visitor.dispatch (this, (RegularGridType.Value) pv);
	}

	public static List getAvailableGridFamilies(Value thisValue) {
		List returnList = new ArrayList();
		// Without a reference or specifier nothing can be searched, so the caller gets an empty
		// list rather than null.
		if (thisValue.parameterReference == null
				|| thisValue.parameterReference.getParameterSpecifier() == null) {
			return returnList;
		}
		// References are collected in a fixed order: the specifier's own first, then its base
		// scenario's, then its root scenario's. The same family name can appear more than once,
		// and name lookups take the first match, so the nearest definition wins.
		List gridFamilyParameterReferenceList = new ArrayList();
		// step 1: add the references of the specifier itself.
		ParameterSpecifier parameterSpecifier = thisValue.parameterReference
				.getParameterSpecifier();
		gridFamilyParameterReferenceList.addAll(parameterSpecifier
				.getParameterReferences());
		// step 2: If the specifier is a set, add the scenario, if there is one.
		if (parameterSpecifier instanceof ParameterSet) {
			ParameterSet parameterSet = (ParameterSet) parameterSpecifier;
			if (parameterSet.getBaseParameterSpecifier() != null) {
				parameterSpecifier = parameterSet.getBaseParameterSpecifier();
				if (parameterSpecifier instanceof Scenario) {
					gridFamilyParameterReferenceList
							.addAll(parameterSpecifier.getParameterReferences());
				}
			}
		}
		// step 3: find the top level scenario for the element, if it is not a
		// scenario
		if (parameterSpecifier instanceof HierarchicalParameterSpecifier
				&& !(parameterSpecifier instanceof Scenario)) {
			HierarchicalParameterSpecifier currSpecifier = (HierarchicalParameterSpecifier) parameterSpecifier;
			// Climbs to the root of the hierarchy; references are added only if that root is a
			// Scenario.
			while (currSpecifier.getParent() != null) {
				currSpecifier = currSpecifier.getParent();
			}
			if (currSpecifier instanceof Scenario) {
				gridFamilyParameterReferenceList.addAll(currSpecifier
						.getParameterReferences());
			}
		}
		// step 4: go through parameter references and add the grid family types
		// to the returnList
		Iterator parameterReferenceListIterator = gridFamilyParameterReferenceList
				.iterator();
		while (parameterReferenceListIterator.hasNext()) {
			ParameterReference parameterReference = (ParameterReference) parameterReferenceListIterator
					.next();
			ParameterValue parameterValue = parameterReference
					.getParameterValue();
			// Skips references whose value is unset or of another type, so only grid family
			// parameters contribute.
			if (parameterValue != null
					&& parameterValue instanceof GridFamilyType.Value) {
				GridFamilyType.Value gridFamilyTypeValue = (GridFamilyType.Value) parameterValue;
				returnList.add((gridFamilyTypeValue).get());
			}
		}
		return returnList;
	}

	/**
	 * Returns ArrayList of regular (non-irregular) grids.
	 */
	public static List getRegularGrids(GridFamily gridFamily) {
		List returnList = new ArrayList();
		// A null family gives an empty list; otherwise grids keep the order of getGridList, and
		// non-regular grids are dropped.
		if (gridFamily != null) {
			Iterator gridListIterator = gridFamily.getGridList().iterator();
			while (gridListIterator.hasNext()) {
				Grid grid = (Grid) gridListIterator.next();
				if (grid instanceof RegularGrid) {
					returnList.add(grid);
				} else {
					// non-regular grid, don't add.
				}
			}
			return returnList;
		} else {
			return returnList;
		}
	}

	public ParameterValue editParameter(ParameterValue parameterValue,
			ParameterReference parameterReference) {
		// A value of another type is rejected with null; a null value is replaced by a fresh Value
		// that starts with both names "undefined".
		if (parameterValue != null && !(parameterValue instanceof Value)) {
			// bad stuff, parameterValue isn't of the right type.
			return null;
		}
		if (parameterValue == null) {
			parameterValue = new RegularGridType.Value();
		}
		((Value) parameterValue).setParameterReference(parameterReference);

		// The lookup relies on the parameter reference set just above, because the families are
		// found through it.
		List gridFamilyList = RegularGridType
				.getAvailableGridFamilies((Value) parameterValue);
		if (gridFamilyList == null || gridFamilyList.size() <= 0) {
			DefaultUserInteractor.get().notify("Message",
					"No Grid Family Defined", UserInteractor.ERROR);
			return null;
		}
		String gridFamilyNames[] = new String[gridFamilyList.size()];
		for (int i = 0; i < gridFamilyList.size(); i++) {
			gridFamilyNames[i] = ((GridFamily) gridFamilyList.get(i))
					.getName();
		}
		// The chosen index also indexes gridFamilyList, because gridFamilyNames was filled in the
		// same order.
		int gridfamilySelected = DefaultUserInteractor.get().selectOption(
				"Available Grid Family", "Select Family:", gridFamilyNames, 0);

		List gridList = RegularGridType
				.getRegularGrids((GridFamily) gridFamilyList
						.get(gridfamilySelected));
		// If the chosen family has no regular grids, only the error is shown and the grid name
		// keeps its previous value. For example, grid "g1" in family A with family B chosen ends
		// up as family B, grid "g1".
		if (gridList == null || gridList.size() <= 0) {
			DefaultUserInteractor.get().notify("Message",
					"No Grid Defined in family:" + gridFamilyList.get(gridfamilySelected), UserInteractor.ERROR);
		} else {
			String gridNames[] = new String[gridList.size()];
			for (int i = 0; i < gridList.size(); i++) {
				gridNames[i] = ((Grid) gridList.get(i)).getName();
			}

			int gridSelected = DefaultUserInteractor.get().selectOption(
					"Available Grids", "Select Grid:", gridNames, 0);
			((Value) parameterValue).setGridName(gridNames[gridSelected]);				
		}
		((Value) parameterValue).setFamilyName(gridFamilyNames[gridfamilySelected]);
		return parameterValue;
	}


	/**
	 * Combo-box editor for the family column. It lists the names of the families reachable from
	 * the row's value and commits on any selection or loss of focus, resetting the grid name each
	 * time.
	 */
	public static class FamilyEditor extends JComboBox implements
			javax.swing.table.TableCellEditor {
		protected Vector  listeners;
		protected Value origValue,newValue;
		protected Table table;
		protected int row, column;
		private final RegularGridType owner;
		/**
		 * Set while the items are rebuilt. Removing, adding and selecting items fire action
		 * events, and without this guard each of them would commit a value.
		 */
		private boolean loading;

		public FamilyEditor(RegularGridType pt){
			owner=pt;
			addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					fireEditingStopped();
				}
			});
			listeners = new Vector();
			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent evt) {
				}

				public void focusLost(FocusEvent evt) {
					fireEditingStopped();
				}

			});

		}

		public Component getTableCellEditorComponent(JTable jt,
				Object value, boolean isSelected, int row, int column) {
			table = (Table)jt;
			this.row = row;
			this.column = column;
			// origValue is the row's current value and newValue starts as that same object, so a
			// commit changes the existing Value itself.
			origValue = (Value)table.getParameter(row);
			newValue = origValue;
			loading = true;
			this.removeAllItems();
			// A row without a value has no reference to search from. A temporary Value is attached
			// to the row's reference only to list the families, then cleared again. newValue stays
			// that temporary Value and is the one a later commit writes.
			if (origValue == null) {
				PRDataModel prdm=(PRDataModel)jt.getModel();
				ParameterReference pr= prdm.getParameterReference(row);
				newValue = new Value();
				try {
				pr.setParameterValue(newValue,false);
				} catch (CloneNotSupportedException cne) {
				}
				List familyList = RegularGridType
				.getAvailableGridFamilies(newValue);
				Iterator familyListIterator = familyList.iterator();
				while (familyListIterator.hasNext()) {
					GridFamily family = (GridFamily) familyListIterator.next();
					this.addItem(family.getName());
				}
				pr.clearParameter();
			}
			else {
				List familyList = RegularGridType
				.getAvailableGridFamilies(origValue);
				Iterator familyListIterator = familyList.iterator();
				while (familyListIterator.hasNext()) {
					GridFamily family = (GridFamily) familyListIterator.next();
					this.addItem(family.getName());
				}
				// Shows the current family as selected; the items are plain name strings, so the
				// match is by family name.
				this.setSelectedItem(origValue.getFamilyName());
			}
			loading = false;
			return this;
	   	}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public Object getCellEditorValue() {
			// Returns the selected family name string; the row itself is updated through
			// table.setParameter in fireEditingStopped.
			return this.getSelectedItem();
		}

		public boolean isCellEditable(EventObject event) {
			return true;
		}

		public boolean shouldSelectCell(EventObject event) {
			return true;
		}

		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}

		protected void fireEditingCanceled() {
			// Restores origValue, which after an earlier commit in the same session is the
			// committed value, not the one editing began with.
			table.setParameter(origValue, row);
			// Guaranteed to return a non-null array
			Object[] ls = listeners.toArray();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			ChangeEvent ce = new ChangeEvent(this);
			for (int i = ls.length - 1; i >= 0; --i) {
				((CellEditorListener) ls[i]).editingCanceled(ce);
			}
		}

		protected void fireEditingStopped() {
			// Ignores the events fired while getTableCellEditorComponent repopulates the list.
			if (loading) return;
			if (newValue==null) newValue= new Value();
			newValue.setFamilyName((String)this.getSelectedItem());
			// The grid name is reset because the previous grid need not exist in the newly chosen
			// family; the user then picks a grid in the grid column.
			newValue.setGridName("undefined");
			table.setParameter(newValue, row);
			// The committed value becomes the restore point for a later cancel.
			origValue = newValue;
			// Guaranteed to return a non-null array
			Object[] ls = listeners.toArray();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			ChangeEvent ce = new ChangeEvent(this);
			for (int i = ls.length - 1; i >= 0; --i) {
				((CellEditorListener) ls[i]).editingStopped(ce);
			}
		}



	}
	
	
	/**
	 * Grid column editor built on a combo box whose items are Value objects, one per regular grid
	 * of the row's family, each shown by its grid name through toString. It keeps its own listener
	 * list and overrides the listener methods, so DefaultCellEditor's list is not used.
	 */
	public static class GridEditor extends javax.swing.DefaultCellEditor {

		protected Vector listeners;
		protected Value origValue,newValue;
		protected Table table;
		protected int row, column;
		protected javax.swing.JComboBox comboBox;
		private final RegularGridType owner;
		private boolean loading;

		public GridEditor(RegularGridType pt) {
			super(new JComboBox());

			owner=pt;
			comboBox = (JComboBox) getComponent();
			
			listeners = new Vector();
			comboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					fireEditingStopped();
				}
			});
			comboBox.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent evt) {
				}

				public void focusLost(FocusEvent evt) {
					fireEditingStopped();
				}

			});
		}

		public void setEditable(boolean b) {
			comboBox.setEditable(b);
		}
		
		/**
		 * Called by the renderer on every paint; isEnabled then decides whether
		 * getValueTableCellEditor offers this editor.
		 */
		public void setEnabled(boolean b) {
			comboBox.setEnabled(b);
		}
		
		public boolean isEnabled() {
			return comboBox.isEnabled();
		}

		/**
		 * The family name of the row's value picks the grids offered. A row without a value gives
		 * null, so the table does not edit it.
		 */
		public Component getTableCellEditorComponent(JTable jt, Object value,
				boolean isSelected, int row, int column) 
		{

			table = (Table) jt;
			this.row = row;
			this.column = column;
			origValue = (Value) table.getParameter(row);
			if (origValue == null) return null;
			newValue = origValue;
			// The guard is raised before any combo-box change, so the selection, removal and
			// addition events below do not commit.
			loading = true;
			comboBox.setSelectedItem(origValue);
			comboBox.setEditable(false);
			comboBox.removeAllItems();
			
			// The family is resolved by name through the value's own reference. An unknown family
			// gives null, getRegularGrids then returns an empty list, and the combo box stays
			// empty.
			List regularGridList = RegularGridType.getRegularGrids(origValue.getGridFamily(origValue.getFamilyName()));
			Iterator regularGridListIterator = regularGridList.iterator();
			// The items are new Value objects, so the current grid is found by comparing grid
			// names. selected stays origValue when no name matches.
			Object selected = origValue;
			while (regularGridListIterator.hasNext()) {
				RegularGrid regularGrid = (RegularGrid) regularGridListIterator.next();
				Value item = new Value(origValue.getFamilyName(),regularGrid.getName());
				comboBox.addItem(item);
				if (regularGrid.getName().equals(origValue.getGridName()))
					selected = item;
			}
			comboBox.setSelectedItem(selected);
			loading = false;
			
			return comboBox;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public Object getCellEditorValue() {
			// Returns origValue, which fireEditingStopped replaces with the committed item.
			return origValue;
		}

		public boolean isCellEditable(EventObject event) {
			return true;
		}

		public boolean shouldSelectCell(EventObject event) {
			return true;
		}

		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		public void addCellEditorListener(CellEditorListener cel) {
			listeners.addElement(cel);
		}

		public void removeCellEditorListener(CellEditorListener cel) {
			listeners.removeElement(cel);
		}

		protected void fireEditingCanceled() {
			table.setParameter(origValue, row);
			// Puts the combo box back on the restored value so it shows what the row holds.
			comboBox.setSelectedItem(origValue);
			Object[] ls = listeners.toArray();
			ChangeEvent ce = new ChangeEvent(this);
			for (int i = ls.length - 1; i >= 0; --i) {
				((CellEditorListener) ls[i]).editingCanceled(ce);
			}
		}

		protected void fireEditingStopped() {
			if (loading) return;
			// The selection is one of the Value items built above, or null when the list is empty;
			// null is then written to the row.
			newValue = (Value) comboBox.getSelectedItem();
			table.setParameter(newValue, row);
			origValue = newValue;
			// Guaranteed to return a non-null array
			Object[] ls = listeners.toArray();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			ChangeEvent ce = new ChangeEvent(this);
			for (int i = ls.length - 1; i >= 0; --i) {
				((CellEditorListener) ls[i]).editingStopped(ce);
			}
		}

	}

	/**
	 * A scenario parameter Value storing a grid family name and a grid name.
	 */
	public static class Value extends AbstractParameterValue {
	    static final long serialVersionUID = 1L;

		/**
		 * Both names default to the string "undefined", not null. An unedited Value therefore
		 * passes the null check in getValue and fails later with "Grid Family [undefined] not
		 * found".
		 */
		protected String familyName = "undefined";
		protected String gridName = "undefined";

		public Value() {
			super();
		}

		public Value(String familyName, String gridName){
			super();
			this.familyName = familyName;
			this.gridName = gridName;
		}

		/**
		 * Returns the Grid object specified by familyName and gridName
		 */
		public RegularGrid getValue() throws Exception {
			// Resolution runs in two steps, family then grid, each searched by exact name, and
			// throws a message naming whichever step failed.
			if (this.familyName == null || this.gridName == null) {
				throw new Exception("Family Name or Grid Name not defined");
			}
			GridFamily gridFamily = getGridFamily(this.familyName);
			if (gridFamily == null) {
				throw new Exception("Grid Family ["+this.familyName+"] not found");
			}
			RegularGrid grid = getGrid(this.gridName,gridFamily);
			if (grid == null) {
				throw new Exception("Grid ["+this.gridName+"] not found in Gridfamily " + this.familyName);
			}
			return grid;
		}

		public String toString() {
			// The combo box in GridEditor displays items through this, so each entry shows only
			// its grid name.
			return this.gridName;
		}

		public void setFamilyName(String familyName){
			this.familyName = familyName;
       	}

		public void setGridName(String gridName){
			this.gridName = gridName;
       	}
		   		
		public String getFamilyName(){
			return this.familyName;
       	}

		public String getGridName(){
			return this.gridName;
       	}

		public GridFamily getGridFamily(String familyName) {
			if (familyName != null){
				// Searches the families reachable from this value's reference; without a reference
				// the list is empty and null is returned. The first family with an equal name
				// wins.
				List availableList = RegularGridType.getAvailableGridFamilies(this);
				Iterator gridFamilyListIterator = availableList.iterator();
				while (gridFamilyListIterator.hasNext()) {
					GridFamily gridFamily = (GridFamily) gridFamilyListIterator.next();
					if (gridFamily.getName().equals(familyName)){
						return gridFamily;
					}
				}
			}
			return null;
       }

		protected RegularGrid getGrid(String gridName, GridFamily grf) {
			if (gridName != null && grf != null){
				// Only regular grids of the given family are searched, so a non-regular grid with
				// the requested name gives null.
				List availableList = RegularGridType.getRegularGrids(grf);
				Iterator gridListIterator = availableList.iterator();
				while (gridListIterator.hasNext()) {
					RegularGrid grid = (RegularGrid) gridListIterator.next();
					if (grid.getName().equals(gridName)){
						return grid;
					}
				}
			}
			return null;
	   }
	}
		
}
