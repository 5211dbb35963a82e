package gov.zenleza.trim.property;

import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.fate.SensitivityAnalysis;

/**
 * Class creates an editor panel for sensitivity analyses that extends
 * AggregatePropertiedObjectGUI, showing the auxiliary column as "Old Value".
 * @see AggregatePropertiedObjectGUI
  */
public class SensitivityAnalysisEditor
    extends AggregatePropertiedObjectGUI {

    private SensitivityAnalysis sensAnalysis = null;

    public SensitivityAnalysisEditor(UndoCommandProcessor processor, SensitivityAnalysis propertiedObject, RootObject rootObject) {
        super(processor, propertiedObject, rootObject);
	  // The auxiliary column is headed "Old Value". This is set before the object is loaded.
	  setAuxColumnName("Old Value");
        try {
            jbInit();

        } catch (Exception e) {
            e.printStackTrace();
        }
 	  if (propertiedObject != null) {
		setPropertiedObject(propertiedObject); 
	  }

    }
    
    public void update(int updateCode, Object arg) {
        super.update(updateCode, arg);
    }

    private void jbInit() throws Exception {
	  // Column heading 7 is overwritten after the superclass has built colNames. An exception here
	  // is only printed, and construction continues.
	  colNames[7] = "Old Value";
    }

}
