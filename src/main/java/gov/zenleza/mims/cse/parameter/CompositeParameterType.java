package gov.zenleza.mims.cse.parameter;

import java.util.List;

/**
 * This interface defines a ParameterType that is a composite of other
 * parameters which are hidden from the user.
 */
public interface CompositeParameterType {
  /**
   * Returns the hidden member parameters that make up the composite value pv.
   */
  List getParameterSet(ParameterValue pv);
}
