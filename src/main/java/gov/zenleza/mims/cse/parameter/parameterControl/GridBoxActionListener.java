/*
 * Reacts to a new pick in a GridParameterControl's grid combo box. When the pick differs from the
 * control's current grid name, it pairs the pick with the current family name in a new grid value,
 * flags the value and has the control store it.
 */
package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.RegularGridType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GridBoxActionListener implements ActionListener {
    private final GridParameterControl control;

    GridBoxActionListener(GridParameterControl control) {
        this.control = control;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!control.gridName.equals(control.gridBox.getSelectedItem())) {
                                
                control.param = new RegularGridType.Value(control.familyName, (String)control.gridBox.getSelectedItem());
                control.updated = true;
                control.updateParameter();
            }
        } catch (Exception ex) {

        }
    }
}
