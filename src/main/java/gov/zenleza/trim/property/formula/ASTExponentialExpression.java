/*
 * Raises the first child's value to the power of the second child's value. The result stays valid
 * until the earlier of the two children's last valid times.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Exponential expression.
 */
public class ASTExponentialExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTExponentialExpression( int id ) { super(id); }
  public ASTExponentialExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Compute the result of an exponential expression.  Calls Math.pow( x,
   * y ).
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    jjtGetChild(0).evaluate( state, source, result );
    double x = result.value;
    // Saved here because the second child writes into the same result object and overwrites this
    // time.
    long earliestTime = result.lastValidTime;
    jjtGetChild(1).evaluate( state, source, result );
    // For example, 2 and 3 give 8.0; Math.pow returns NaN for a negative base with a fractional
    // exponent.
    result.value = Math.pow( x, result.value );
    if (earliestTime < result.lastValidTime)
      result.lastValidTime = earliestTime;
  } // evaluate()
} // class ASTExponentialExpression
