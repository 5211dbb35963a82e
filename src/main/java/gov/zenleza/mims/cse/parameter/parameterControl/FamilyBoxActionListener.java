/*
 * Reacts to a new pick in a GridParameterControl's family combo box. When the pick differs from
 * the control's current family, it builds a grid value for that family with grid name "undefined",
 * flags the value as changed and has the control store it.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.RegularGridType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FamilyBoxActionListener implements ActionListener{

    private final GridParameterControl control;

    FamilyBoxActionListener(GridParameterControl control) {
        this.control = control;
    }

    public void actionPerformed(ActionEvent e) {
        try {            
            if (!control.familyName.equals(control.familyBox.getSelectedItem())) {
                control.param = new RegularGridType.Value((String)control.familyBox.getSelectedItem(), "undefined");
                control.updated = true;
                control.updateParameter();
            }
        } catch (Exception ex) {

        }
    }
}
