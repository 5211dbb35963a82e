package gov.zenleza.mims.mobject;

import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterType;

/**
 * A helper class allowing Objects to track where their Executions' ParameterReferences come from. 
 */
public class MObjectParameter extends ParameterReference{
    /**
     * Constructor
     */
    public MObjectParameter(ParameterType parameterType, Object initalValue) {
        super(parameterType, initalValue);
    }
    
    /**
     * This keeps serialized forms compatible; changing it makes earlier serialized instances
     * unreadable.
     */
    static final long serialVersionUID =  1;
    
    /**
     * Backpointer to the MObject
     */
    protected MObject mObject;
 }
