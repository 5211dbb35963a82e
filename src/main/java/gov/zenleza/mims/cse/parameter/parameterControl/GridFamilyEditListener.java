package gov.zenleza.mims.cse.parameter.parameterControl;

import gov.zenleza.mims.cse.parameter.GridFamilyType;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.parameter.grid.GridFamilyGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A GridFamilyParameterControl-specific action listener that lets the
 * user edit the grid family used by that parameter.
 */
class GridFamilyEditListener implements ActionListener
  {
  GridFamilyEditListener(GridFamilyParameterControl control) {
    this.control=control;
  }
  private final GridFamilyParameterControl control;
  
  /**
   * Every press wraps the family in a new Value and marks it updated, even if nothing changed.
   */
  public void actionPerformed(ActionEvent e) {
    
    // Check if the grid family has already been set.  If it has open a dialog
    // showing that family, otherwise create a new grid family and use it.
    // In effect, hitting set while the grid family is not set creates a
    // default grid family and then the user can edit from there.
    GridFamily gf = control.param != null ? 
        ((GridFamilyType.Value) control.param).get() :
          new GridFamily(control.type.getName()); 
    // Only construction matters here. The GUI object is never read, so changes must land on gf to
    // reach the new Value.
    @SuppressWarnings("unused")
    GridFamilyGUI gui = new GridFamilyGUI(gf);
    control.param = new GridFamilyType.Value(gf);
    // Set before the refresh, so a failing updateControl still leaves the change pending.
    control.updated = true;
    try {
      control.updateControl();
    } catch (Exception e1) { }
  }
}
