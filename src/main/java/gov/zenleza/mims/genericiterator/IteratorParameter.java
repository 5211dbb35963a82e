package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;

import java.io.Serializable;

/**
 * GUI data structure to store information about parameters that can vary.
 */
public class IteratorParameter  implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * the id of the parameter in the iterand that is to be varied
	 */
    public ModuleParameterReference parameterReference;

    /**
     * Starts at -1, which is outside any valid index, until one is assigned.
     */
    public int iterandParameterIndex  = -1;

    public Object additionalInfo;

}
