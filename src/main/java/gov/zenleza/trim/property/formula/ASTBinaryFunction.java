package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * A binary function.
 */
public class ASTBinaryFunction extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTBinaryFunction( int id ) { super(id); }
  public ASTBinaryFunction( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Which function to compute.  Uses constants defined by the Parser.
   */
  int kind;

  /**
   * Compute the result of this function.  Evaluates the two children for
   * arguments, then applies the function.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Compute the value of each child.
    jjtGetChild(0).evaluate( state, source, result );
    // first is copied out because the second child's evaluation overwrites result.
    double first = result.value;
    long earliestTime = result.lastValidTime;
    jjtGetChild(1).evaluate( state, source, result );
    // The result expires at the earlier of the two arguments' times.
    if (earliestTime < result.lastValidTime) result.lastValidTime = earliestTime;

    switch (kind) {
    case ParserConstants.MOD:
      // Remainder of the division truncated toward zero.
      double divided = first / result.value;
      // The quotient is truncated toward zero, so the remainder takes the dividend's sign. For 7
      // and -2 the quotient -3.5 becomes -3, giving 7 - (-2)(-3) = 1. For -7 and 2 the result is
      // -1.
      if (divided < 0.0) divided = -Math.floor( -divided );
      else divided = Math.floor( divided );
      result.value = first - result.value * divided;
      break;
    default:
      DebugHelper.debugAssert( false, "kind = "+kind );
    } // case
  } // evaluate()
  
  public boolean equals( Object obj )
  {
    // Equal nodes also need the same kind.
    if (super.equals(obj) && ((ASTBinaryFunction)obj).kind==kind)
        return true;
    return false;
  }
}
