package gov.zenleza.mims.cse.parameter;

/** This interface provides methods for setting parameters on a parameter
 * by parameter basis. This could be desirable for the parameters that have dependcies
 * or can be generated automatically
 *
 *   */
public interface IsAutoSettable
{
  /** Returns true if the parameter can be set i.e., its dependencies are in place.
   * @param paramRef the parameter being edited.
   * @return true if the parameter can be set i.e., its dependencies are in place.
   */
  public boolean isReady(ParameterReference paramRef);
    
  /** Sets the parameter by some system.
   * @param paramRef the parameter being edited.
   * @exception Exception if the parameter cannot be set.*/
  public void set(ParameterReference paramRef)  throws Exception;

  /** Presents a desired dialog back to the user so that the additional information
   * for the parameter. The is only called if canEditAdditionalInfo returns true.
   * @param paramRef a reference to the parameter */
  public void editAdditionalInfo(ParameterReference paramRef);

  /** Indicates if this parameter is serializable and its values are temporary.
   * @param paramRef a reference to the parameter
   * @param yes true if the user has specified as to whether the parameter should
   * be a temporary or not*/
  public boolean canEditAdditionalInfo(ParameterReference paramRef, boolean yes);

}
