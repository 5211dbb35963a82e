package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.cse.scenario.ParameterSpecifier;

public interface CombinableParameterType
{
    /**
     * Interface fields are implicitly public static final, so implementing classes inherit this
     * constant.
     */
    long serialVersionUID = 1L;

    /**
      * Combines a parameter reference with a parameter specifier.
      *
      * @param reference The parameter reference
      * @param specifier The parameter specifier
      *
      * @return the result of combining the passed-in reference and specifier
     */        
     public ParameterReference combine(ParameterReference reference,
                                       ParameterSpecifier specifier);
}
