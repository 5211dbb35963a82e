package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.ParameterSpecifier;

import java.io.Serializable;

/**
 * A module specific definition of a parameter that is a file
 * which represents an output of the model.
 */
public class ModuleFileNameReference extends ModuleParameterReference
                                     implements Serializable, Cloneable{

   static final long serialVersionUID = 1L;
  //if this parameters value is a reference,
  //this is the output file internal name associated with the reference
  protected final String outputFileInternalName; 
  /**
   * Constructor
   * 
   * @param parameterType The parameter type
   * @param cachedAnnotation Annotation for the reference
   * @param isRequired required or not
   * @param internalName Internal name of the reference
   * @param isInput Is this reference an input?
   * @param isOutput Is this reference an output?
   * @param readOnly Is this reference a readonly reference?
   * @param outputFileInternalName The internal name of the output file name   
   */
  public ModuleFileNameReference( ParameterType parameterType,
                             Object cachedAnnotation,
                             boolean isRequired,
                             String internalName,
                             boolean isInput,
                             boolean isOutput,
                             boolean readOnly,
                             String outputFileInternalName) {
    // Passes all module flags through unchanged; only the output file internal name is added here.
    super( parameterType, cachedAnnotation, isRequired, internalName, isInput, isOutput, readOnly);
    // Fixed at construction: the field is final and has no setter.
    this.outputFileInternalName = outputFileInternalName;
    
  }

    /**
     * Internal name of the output file this reference point to
     * 
     * @return Name of the output
     */
    public String getOutputFileInternalName() {
        return outputFileInternalName;
    }
    
    /**
     * Adds nothing to the inherited behaviour; it only delegates to ModuleParameterReference.
     */
    public void performPostSuccessfulExecutionDuties( ParameterSpecifier specifier) {
        super.performPostSuccessfulExecutionDuties(specifier);
    }  
}
