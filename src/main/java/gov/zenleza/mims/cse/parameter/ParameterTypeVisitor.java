package gov.zenleza.mims.cse.parameter;

/**
 * A <code>ParameterTypeVisitor</code> performs operations that depend on
 * the <code>ParameterType</code>s to which they are applied.  Operations of
 * this sort would otherwise require
 * the <code>instanceof</code> operator.
 *
 */
public interface ParameterTypeVisitor {

  /**
   * perform an operation on the given value of the given
   * <code>ParameterType</code>.
   */
  public void dispatch(Object obj, ParameterValue v);
}
