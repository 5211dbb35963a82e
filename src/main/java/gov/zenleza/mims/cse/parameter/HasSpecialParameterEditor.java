package gov.zenleza.mims.cse.parameter;

/** An interface the provides a method to start an edit of a ParameterValue
 * for parameter types that need to access information outside the ParameterType
 * in order to create a new ParameterValue.
 *
 *   */
public interface HasSpecialParameterEditor
{
  /**
   * Returns a new ParameterValue created by the ParameterValue that this
   * parameterValue represents
   * @param oldParam the old ParameterValue
   * @param pRef the parameter reference that the created parameter will 
   *             belong to
   * @return a new ParameterValue created by the ParamterValue that this
   * parameterValue represents
   */
  public ParameterValue editParameter(ParameterValue oldParam, ParameterReference pRef);
}
