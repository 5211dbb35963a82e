/*
 * Edits a regular-grid parameter through two linked combo boxes, one for the grid family and one
 * for the grid within it. updateControl reads the stored value and reselects the boxes, and it
 * refills both lists only when the family name changes. The two action listeners compare each box
 * with familyName or gridName, put a new value in param, set updated and call updateParameter,
 * which hands the value to the generator's processor. initialize must run first because it creates
 * both boxes.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.parameter.grid.RegularGrid;
import gov.zenleza.mims.util.LabeledField;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class GridParameterControl extends ParameterControl {

    private final ParameterControlGenerator generator;

    ParameterValue param;

    private RegularGridType type;

    JComboBox gridBox;

    JComboBox familyBox;

    /**
     * Names shown in the boxes. Both stay null until updateControl first runs with a value, and
     * both become empty strings when the stored value is null.
     */
    String gridName;

    String familyName;

    private GridFamily selectedFamily;

    /**
     * True while param holds a choice not yet stored. updateParameter clears it only after
     * setParameter returns, so a failed store leaves it set.
     */
    boolean updated;

    GridParameterControl(ParameterControlGenerator generator,
                         ParameterReference ref, Font font, int columns) {
        super(ref, font, columns);
        this.generator = generator;
    }

    public void initialize() {

        type = (RegularGridType) ref.getParameterType();
        param = ref.getParameterValue();

	// grid box
        gridBox = new JComboBox();
        gridBox.setEditable(false);
        updated = false;
        gridBox.addActionListener(new GridBoxActionListener(this));

	// family box
        familyBox = new JComboBox();
        familyBox.setEditable(false);
        familyBox.addActionListener(new FamilyBoxActionListener(this));
        
        //Put them onto the panel
        JLabel label = new JLabel(ref.getParameterType().getName());
        setProperties(label, gridBox, familyBox);
        add(new LabeledField(label, gridBox, familyBox));
    }

    public void setEditing(boolean isEditing) {
        gridBox.setEnabled(isEditing);
        familyBox.setEnabled(isEditing);
    }

    public void updateControl() {
        param = ref.getParameterValue();
        if (param != null) {

            RegularGridType.Value v = (RegularGridType.Value) param;
            
	        // check family name
            if (!v.getFamilyName().equals(familyName)) {
		        // familyName is assigned before the boxes are refilled. The final setSelectedItem
		        // fires the family listener, which then finds the names equal and stores nothing.
		        familyName = v.getFamilyName();
                selectedFamily = null;
                familyBox.removeAllItems();
                familyBox.addItem("undefined");

		        // grid box
                gridBox.removeAllItems();
                gridBox.addItem("undefined");

	            // fill up box with family names
                if (RegularGridType.getAvailableGridFamilies(v) != null) {
                    Iterator it = RegularGridType.getAvailableGridFamilies(v).iterator();
		            while (it.hasNext()) {
                        GridFamily r = (GridFamily)it.next();
                        familyBox.addItem(r.getName());
		    
		                // Remembers the matching family so its grids can be listed below. If no
		                // available family matches, the grid box holds only "undefined".
		                if (r.getName().equals(familyName)) {
                            selectedFamily = r;
                        }
		            } // end family while
	            } // end if

	        // fill up the grid  box
		    if (selectedFamily != null && selectedFamily.getGridList() != null) {
                ArrayList vl = selectedFamily.getGridList();
                Iterator it = vl.iterator();
                while (it.hasNext()) {
                    RegularGrid rv = (RegularGrid) it.next();
                    gridBox.addItem(rv.getName());
                }
            } // end grid if

		// make the current family name the selected one
            familyBox.setSelectedItem(familyName);
        } // end changing family name

        // update grid name
        if (v.getGridName() == null || !v.getGridName().equals(gridName)) {
            gridName = v.getGridName();
            gridBox.setSelectedItem(gridName);
        }
        } else {
        // blank param
            familyName = "";
            gridName = "";       
            familyBox.removeAllItems();
            familyBox.addItem("undefined");

            gridBox.removeAllItems();
            gridBox.addItem("undefined"); 
        } // end param not null
    }

    public void updateParameter() {
        try {
            if (updated) {
                setParameter(generator.processor, ref, param);
                updated = false;
            }
        } catch (Exception e) {
        }
    }

    public JComponent getControl() {
        return gridBox;
    }
}
