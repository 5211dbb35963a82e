package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * A function taking any number of arguments.  These are Min and Max.
 */
public class ASTNaryFunction
extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTNaryFunction( int id ) { super(id); }
  public ASTNaryFunction( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * The function we are to compute, MIN or MAX (as defined by Parser).
   */
  int kind;

  public String toString() { return ParserConstants.tokenImage[kind]; }

  /**
   * Compute the result of either a minimum or maximum function.  Executes
   * the Math method on the value of the first child node and the value of
   * each sibling left.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Start with first child's value.
    jjtGetChild(0).evaluate( state, source, result );
    double largest = result.value;
    long earliestTime = result.lastValidTime;
    int count = jjtGetNumChildren();
    // Kind 25 takes the maximum and 26 the minimum. With 26, largest holds the running minimum. A
    // single child returns its own value and expiry.
    if (kind==ParserConstants.MAX) {
      for (int ii=1; ii < count; ii++) {
        jjtGetChild(ii).evaluate( state, source, result );
        // Math.max and Math.min return NaN if either argument is NaN.
        largest = Math.max( largest, result.value );
        if (result.lastValidTime < earliestTime)
          earliestTime = result.lastValidTime;
      }
    } else if (kind==ParserConstants.MIN) {
      for (int ii=1; ii < count; ii++) {
        jjtGetChild(ii).evaluate( state, source, result );
        largest = Math.min( largest, result.value );
        if (result.lastValidTime < earliestTime)
          earliestTime = result.lastValidTime;
      }
    }
    else DebugHelper.debugAssert( false );
    // With an unknown kind the first child's value and expiry are returned.
    result.lastValidTime = earliestTime;
    result.value = largest;
  }
  
  public boolean equals( Object obj )
  {
    // Equal nodes also need the same kind.
    if (super.equals(obj) && ((ASTNaryFunction)obj).kind==kind)
        return true;
    return false;
  }
} // ASTNaryFunction
