/*
 * A table model over a scenario's parameter references, where row i is element i of the list given
 * to the constructor. The list is held, not copied, so callers change it directly and then call
 * the note methods to fire the matching table events.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;

import java.util.ArrayList;
import java.util.List;

public class ScenarioParameterTableModel extends PRDataModel {
  
  // column type codes passed on to PRDataModel
  private static final int[] modelColumnTypes ={
         6,
         1,
         2,
         4,
         3,
         5
           };
  protected ArrayList parameterReferences;
  protected Scenario scenario;
  
  public ScenarioParameterTableModel (Scenario scenario, ArrayList parameterReferences,
                                      boolean editable, CommandProcessor processor){
     super(modelColumnTypes, editable, false, processor );
     this.parameterReferences = parameterReferences;
     this.scenario = scenario;
   }

    public ParameterReference getParameterReference(int row) {
        return (ParameterReference) parameterReferences.get(row);
        
    }

    public void replaceParameterReference(int row, ParameterReference ref) {
        parameterReferences.set(row,ref);
        
    }

   public int getRowCount() {            
        return parameterReferences.size();
    }

   /**
    * Call after params were appended to the end of the list: with 10 references and 3 added, rows
    * 7 to 9 are reported as inserted.
    */
   void noteMObjectParametersAdded(List params) {
        int lastIndex = parameterReferences.size()-1;
        fireTableRowsInserted(lastIndex - params.size() + 1, lastIndex);
   }

   void noteMObjectParameterRemoved(int row) {
        fireTableRowsDeleted(row, row);
   }
}
