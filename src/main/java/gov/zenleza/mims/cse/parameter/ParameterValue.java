package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.util.Describable;

import java.io.Serializable;

/**
 * Instances of classes that implement this interface describe objects
 * of type <code>Parameter</code>.  Each <code>ParameterValue</code>
 * should have a ParameterType from which it can be checked for conformance,
 * but this is not required by this interface.
 * @see gov.zenleza.mims.cse.parameter.ParameterType
 */
public interface ParameterValue extends Describable, Serializable, java.lang.Cloneable{
  /**
   * Serialization reads serialVersionUID only from each class's own declaration, so this field
   * does not set the ID of implementing classes.
   */
  public static final long serialVersionUID = 1;

  /**
   * sets the parameter reference that holds this value
   */
  public void setParameterReference(ParameterReference ref);

  /**
   * Declared public so values can be cloned through the interface.
   */
  public Object clone()throws CloneNotSupportedException;
}
