/*
 * Adds no behaviour of its own: every constructor argument is forwarded unchanged to
 * ModuleParameterReferenceToMObject.
 */
package gov.zenleza.mims.cse.parameter;

public class UserModuleParameterReferenceToMObject
extends ModuleParameterReferenceToMObject {
    public UserModuleParameterReferenceToMObject(ParameterType parmType, Object mObject, boolean isShared, String id, boolean isEditable, boolean isVisible, boolean isDerived, String catagory , String description) {
        super(parmType,mObject,isShared, id,isEditable, isVisible, isDerived,catagory,description);
    }


}
