package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.DoubleType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.dias.BaseDIASModule;
import gov.zenleza.mims.dias.GeneralModelState;

import java.util.List;

/**
 * Demonstration module whose run waits for up to five seconds and then sets every output parameter
 * of type DoubleType on the execution to 0.0.
 */
public class SimpleDemonstrator extends BaseDIASModule {
	
	  static final long serialVersionUID = 1L;

    public SimpleDemonstrator( String modLibVar ) throws CloneNotSupportedException {
        super( modLibVar );
        
        } 

    public SimpleDemonstrator( String name, String version, List parameterReferences,
                             String objectType, String processName, String executableNameOrPath )
                             throws CloneNotSupportedException {
       super( name, version, parameterReferences, objectType, processName);
    }

    /**
     * Synchronized because wait needs this object's monitor; wait(5000) returns after five seconds
     * or on an earlier notify.
     */
    public synchronized void startProcess( GeneralModelState state ) throws Exception {
	wait(5000);

        List mPRs = ParameterSet.getAllParameterReferences(state.getExecution());
        // Every reference of the execution is cast to ModuleParameterReference, but only outputs
        // of type DoubleType are changed.
        for(ModuleParameterReference mPR : (List<ModuleParameterReference>) mPRs){
          if(mPR.isOutput() && mPR.getParameterType() instanceof DoubleType){
            // If we define output as setting double value of 0.0
            mPR.setParameterValue(new DoubleType.Value(0.0), false);
            
          }
         }
                                                    
    }
    
}
