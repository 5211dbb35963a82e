package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.module.UsesAutoSettable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A module specific definition of a parameter
 */
public class ModuleParameterReference extends ParameterReference
                                      implements Serializable, Cloneable{

    static final long serialVersionUID = 1L;

    /**
     * The internal name this reference has in the Module/MObject.
     */
    protected String internalName;

    /**
     * Cached required flag. When isRequiredFormula is set, isRequired() overwrites it on each
     * evaluation.
     */
    protected boolean isRequired;

    /* The formula used to determine the isRequired value.
    * Note:
    *  The formula takes precedence over a isRequired value.
    */
    protected String isRequiredFormula;

    protected boolean isInput;
    protected boolean isOutput;
    protected boolean isReadOnly;
    protected boolean ignoreLinkNameCheck;

    /**
     * Constructor
     *
     * @param parameterType
     * @param annotation
     * @param isRequired - parameter is required by the module
     * @param internalName
     * @param isInput - parameter is input into the module
     * @param isOutput - parameter is output from from the module
     * @param isReadOnly - value assigned to parameter should not by changed (for example in
     *  fill scenario dlg)
     */
    public ModuleParameterReference(ParameterType parameterType,
                             Object annotation,
                             boolean isRequired,
                             String internalName,
                             boolean isInput,
                             boolean isOutput,
                             boolean isReadOnly) {
        super(parameterType, annotation);
        this.isRequired = isRequired;
        isRequiredFormula = null;
        this.internalName = internalName;
        this.isInput = isInput;
        this.isOutput = isOutput;
        this.isReadOnly = isReadOnly;
        ignoreLinkNameCheck = false;
    }

    /**
     * Gets the status of the reference
     *
     * @return The status of the reference
     */
    public String getStatus() {
        // Builds a comma-separated summary. For example, an empty base status with isInput,
        // isOutput and isReadOnly gives "inout, locked", and a reference that is neither input nor
        // output shows "local". With a formula, required shows as "required=y", "required=n", or
        // "required=?" when evaluation fails.
        String reqStr = "";
        if ( isRequiredFormula != null) {
        	try{
        		reqStr = "required=" + (isRequired()? "y" : "n");
        	} catch ( Exception e) {
        		reqStr = "required=?";
        	}
            
        } else {
        	reqStr = (getIsRequired() ? "required" : "");
        }	
        String str = super.getStatus();
        if ( str.length() > 0) str += ", ";
        if (isInput) {
            str += "in";
        }  
        if (isOutput) {
            str += "out";
        }  
        if ( !isInput && !isOutput) {
    	    str += "local";
        }
        // ", Used" is added only for outputs, and only if the text built so far does not already
        // contain it.
        if ( isOutput && this.isUsed() && str.indexOf("Used") < 0) {
    	    str += ", Used";
        }
        if (reqStr.length() > 0) {
            str += ", " + reqStr;
        } 
        if (isReadOnly) {
            str += ", locked";
        }    
        if (ignoreLinkNameCheck) {
            str += ",*";
        }
        return str;
    }

    
    /**
     * Checks to see if this input parameterReference is required, if 
     * so is the reference's value set.  If the parameterReference is not
     * set, user interaction is required to set/link it to a value.
     * 
     * @return true if user input is required, false otherwise
     */
    public boolean isActionRequired() {
        boolean action = false;
        //first check to see if this reference is an input
        //that is required. 
        boolean isReq = false;
        // A formula that cannot be evaluated counts as required, so the reference is flagged for
        // action.
        try {
           isReq = isRequired();
        } catch (Exception e) {
            //if we can't evaluate this statement 
            //then assume that the reference is required
            isReq = true;
        }
        if (isInput && isReq) {
            if (getParameterValue() == null) {

                action = true; //still might change if reference to an output
                // Follows the provider chain to its end. If the final provider is a module output,
                // a run will produce the value, so no action is needed yet.
                if (isParameterAReference()){
                    ParameterReference ref = this;
                    while( ref.isParameterAReference()) {
                        ref =  ref.getProvidersReference();
                    }
                    if ( ref instanceof ModuleParameterReference){
                        ModuleParameterReference modRef = (ModuleParameterReference) ref;
                        if (modRef.isOutput()) {
                        	action = false;
                        }
                    }	
                } 
            }	
        } 

        // For an auto-settable output whose provider uses auto-setting, the type's readiness
        // decides, replacing any result above.
        if ( isOutput() && (getParameterType() instanceof IsAutoSettable)){
        	if (getParameterProvider() instanceof UsesAutoSettable){
                IsAutoSettable autoType = (IsAutoSettable)getParameterType();
                action = !autoType.isReady( this);
        	}
        }
        //if this is a parameter set the walk through each parameter in the set
        //and see if action is required
        if (!action && (getParameterType() instanceof ParameterSetType)){
            
            // Action on any member marks the whole set, and checking stops at the first such
            // member.
            if (getParameterValue() != null) {
                ParameterSetType.Value parSetValue = 
                    (ParameterSetType.Value)getParameterValue();
                List parRefList = parSetValue.get();
                for ( Iterator iter = parRefList.iterator(); iter.hasNext();) {
                    ParameterReference parRef = (ParameterReference) iter.next();
                    action = parRef.isActionRequired();
                    if (action) break;
                }
            }
        } 
        // For a combined file value, only its file-name reference is checked.
        if (!action && (getParameterType() instanceof CombinedFileNameAndFileType)){
            CombinedFileNameAndFileType.Value val = 
                (CombinedFileNameAndFileType.Value)getParameterValue();
            if (val != null) {
                action = val.getFileNameReference().isActionRequired();
            }
        }
        return action;
    }
  
    /**
     * Gets whether this reference represents a required parameter
     * for its Module/MObject
     *
     * @return True if theis refernce is required, false otherwise
     */
    public boolean getIsRequired() {
        // Returns the cached flag without evaluating the formula.
        return isRequired;
    }

    /**
     * Is this parameter required
     * 
     * @return returns the value of isRequired
     */
    public boolean isRequired()  throws Exception{
        // The formula takes precedence. "true" or "1", ignoring case, means required; any other
        // result means not required, and the result is cached. On failure the flag is set to true
        // before throwing, so getIsRequired then reports true.
        if (isRequiredFormula != null) {
            try {
                ParameterEvaluator pe = parameterSpecifier.getParameterEvaluator();
                String formula = pe.getEvaluatedText( isRequiredFormula);
                isRequired = formula.equalsIgnoreCase("true") || formula.equalsIgnoreCase("1");
                return isRequired;
            }catch ( Exception e ) {
            	isRequired = true;
                throw new Exception("Problem evaluating the isRequiredFormula [" 
                		+ isRequiredFormula + "].");
            }
          
        }
        return getIsRequired();
    }


    /**
     * Determines if the referene is set as read across all executions
     * and the value can't be changed.
     *
     * @return Read only status of the reference
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }
    
    /**
     * Get the internal name of the reference
     *
     * @return Itnernal name of the reference
     */
    public String getInternalName() {
        return internalName;
    }
 /**
     * is this parameter reference an input
     * 
     * @return is this parameter reference an input
     */
    public boolean isInput() {
        return isInput;
    }

     /**
     * is this parameter reference an output
     * 
     * @return is this parameter reference an output
     */
    public boolean isOutput() {
        return isOutput;
    }

    /**
     * if  <CODE>false<CODE> this ParameterReference will
     * not check to make sure its link it compatible.
     * @param check is the name okay   
     */
     public void setLinkNameCheck(boolean check){
     	// Stored inverted: passing false turns the check off.
     	ignoreLinkNameCheck = !check;
     }

    /**
     * should check be made to make sure the link has the right name
     * 
     * @return <code>true</code> if the check should not be done
     */
    public boolean ignoreLinkNameCheck() {
        return ignoreLinkNameCheck;
    }
    
    /**
     * Duties to be executed before the running of the module associate
     * with this reference.
     * 
     * @param specifier The execution/module
     */
    public void performPreExecutionDuties( ParameterSpecifier specifier) {
         // Type duties run first, while the old value is still set. Then outputs that are not also
         // inputs are cleared, so no value from before the run remains.
         if ( getParameterType() instanceof HasPrePostExecutionDuties) {
             HasPrePostExecutionDuties type = (HasPrePostExecutionDuties) getParameterType();
             type.performPreExecutionDuties( this);
         }
         if ( isOutput() && !isInput()) {
             clearParameter();
         }
    }  
    
    /**
     * Duties to execute after the running of the module associate
     * with this reference.
     * 
     * @param specifier The execution/module
     */
    public void performPostSuccessfulExecutionDuties( ParameterSpecifier specifier) {
         if ( getParameterType() instanceof HasPrePostExecutionDuties) {
             HasPrePostExecutionDuties type = (HasPrePostExecutionDuties) getParameterType();
             type.performPostSuccessfulExecutionDuties( this);
         }
         
    }  
    
       /**
     * sets the  is required formulae which is used to determine whether the parameter is required or not
     * 
     * @param formula the formulae
     */   
    public void setIsRequiredFormula( String formula) {
        // Blank or whitespace-only text is stored as null, so only a non-blank formula overrides
        // the isRequired flag. The stored text is trimmed.
        if (formula != null){
            String tmp = formula.trim();
            isRequiredFormula = (tmp.length() > 0 ? tmp : null); 
        }else{
        	isRequiredFormula = formula;
        }      

    }
    
    /**
     * gets the required formulae
     * 
     * @return formulae for determining whether a parameter is required or not
     */   
    public String getIsRequiredFormula() {
      return isRequiredFormula;
    } 
    
    /**
     * Determines whether the parameter value itself 
     * is used in any of the parameter references
     * linked to a parameterValueProviders
     * @return  <code>true<code> if the this parameter is providing
     * a parameterValue that is used
     */
    protected boolean isUsed() {
    	// Only an Execution with a scenario is searched, covering the scenario and its MObjects. A
    	// reference counts as a user when its provider is this reference's specifier and its
    	// provider reference has the same type name. The match is by type name, not identity.
    	// Returns false otherwise.
    	String myTypeName = getParameterType().getName();
    	List specifiers = new ArrayList();
    	ParameterSpecifier spec = getParameterSpecifier();
    	if ( spec instanceof Execution) {
    	  Scenario scen = ((Execution)spec).getScenario(false);
    	  if ( scen != null) {
    	  	specifiers.add( scen);
    	    specifiers.addAll( scen.getMObjects());
    	  }
    	}
    	for ( Iterator iter = specifiers.iterator(); iter.hasNext();) {
    	  ParameterSpecifier otherSpec = (ParameterSpecifier) iter.next();
    	  List refs = ParameterSet.getAllParameterReferences(otherSpec);
    	  for ( Iterator iter2 = refs.iterator(); iter2.hasNext();) {
    	  	ParameterReference ref = ( ParameterReference) iter2.next();
    	  	if ( ref.getParameterProvider() == spec) {
    	  	   if (ref.getProvidersReference().getParameterType().getName().equals(myTypeName)) return true;
    	  	} 
    	  }
    	}
    	
    	return false;
    }

}
