package gov.zenleza.mims.cse.parameter;

import javax.swing.table.TableCellEditor;

/** This interface provides methods for working with parameter types that have
 * an auxiliary column in the ParameterTable
 *
 *   */
public interface HasActiveAuxiliaryColumn
{
  /** Returns the TableCellEditor which will be used for all Parameters that have
   * this ParameterType. Null can be returned to use the default editor.
   * @param pt the ParameterType
   * @return the TableCellEditor for parameters that have pt. May return null*/
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType pt);
  
  /** Returns true if the value is set by some criteria. If true is returned it will
   * enable the button to be pressed in the ParameterTable. This is checked every 
   * time the ParameterTable is redrawn.
   * @param ref the parameter reference that is being considered
   * @return true if reference can be edited.
   */
  public boolean shouldEnable(ParameterReference ref);
}
