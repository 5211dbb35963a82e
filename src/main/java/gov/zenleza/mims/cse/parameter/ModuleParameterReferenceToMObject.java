package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.mobject.MObject;

import java.io.Serializable;

/**
 * Module parameter whose value is linked to an MObject; mObjectType limits which MObjects are
 * accepted.
 */
public class ModuleParameterReferenceToMObject extends ModuleParameterReference
  implements Serializable, Cloneable {
   static final long serialVersionUID = 1L;

   protected String mObjectType;
   protected String mObjectName;
  
  /**
   * The constructor of this class
   * @param parameterType specifies the type of the parameter
   * @param cachedAnnotation is text which defines the variable being stored
   * @param isRequired says whether the parameter is required or not
   * @param internalName the internal name of the parameter
   * @param isInput is this module parameter an input
   * @param isOutput is the module parameter an output
   * @param readOnly whether the value is be edited in the Configure Module Dialog.
   * @param mObjectType specifies the type of accepted m-object
   * @param mObjectName the m-object name
   */
  public ModuleParameterReferenceToMObject( ParameterType parameterType,
                             Object cachedAnnotation,
                             boolean isRequired,
                             String internalName,
                             boolean isInput,
                             boolean isOutput,
                             boolean readOnly,
                             String mObjectType,
                             String mObjectName) {
    super( parameterType, cachedAnnotation, isRequired, internalName, isInput, isOutput, readOnly);
    this.mObjectType = mObjectType;
    this.mObjectName = mObjectName;
    this.annotation = cachedAnnotation;
  }
  

   
   /**
    * This method returns the type of m-object that the parameter refers to
    * @return the m-object type
    */
   public String getMObjectType() {
     return mObjectType;
   }
   
   /**
    * This method gets name of the parameter of the mObject
    * @return the m-object name
    */
   public String getMObjectName() {
     return mObjectName;
   }
 
    
    /**
     * Determines whether this is the right categroy of MObject
     *
     * @param mObject the MObject to check
     * @return Determines whether the object is the right type
     */
    public boolean isCompatible( MObject mObject) {
        // "*" (surrounding spaces ignored) accepts any type. Otherwise the type must equal
        // mObject.getType() exactly, case-sensitive and untrimmed. When ignoreLinkNameCheck is
        // set, every MObject is compatible.
        boolean same = (mObjectType.trim().equals("*") || mObjectType.equals( mObject.getType()));
        return ( this.ignoreLinkNameCheck || same);
    }
}
