/*
 * Base parameter value that carries a description and an optional ParameterReference; cloning
 * copies every field except the reference, which the copy starts without.
 */
package gov.zenleza.mims.cse.parameter;

/**
 *  ParameterValue
 *
 */

public class AbstractParameterValue implements ParameterValue {

  static final long serialVersionUID = 1L;

  /**
   * Starts empty rather than null, so getDescription returns a string until setDescription stores
   * a null.
   */
  protected String description = "";
  protected ParameterReference parameterReference = null;

  /**
   * @see gov.zenleza.mims.library.LibraryMember#clone
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    // The reference is saved here, set to null for the shallow copy, then put back, so this object
    // keeps it and the clone gets null.
    ParameterReference p = parameterReference;
    // clone all but the reference part
    parameterReference = null;
    ParameterValue v = (ParameterValue) super.clone();
    parameterReference = p;
    return v;
  }

  /* ****************************************************************** */
  /* ************** Methods from interface HasDescription ************* */
  /* ********************************************************************** */
  /**
   * @see gov.zenleza.mims.cse.parameter.HasDescription#getDescription
   */
  public String getDescription() {
    return description;
  }
  /**
   * @see gov.zenleza.mims.cse.parameter.HasDescription#setDescription
   */
  public void setDescription(String s) {
    this.description = s;
  }

  public void setParameterReference(ParameterReference pr) {
    parameterReference = pr;
  }

}
