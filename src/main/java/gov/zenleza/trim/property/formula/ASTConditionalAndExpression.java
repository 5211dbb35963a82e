package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Conditional Expression.
 */
public class ASTConditionalAndExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTConditionalAndExpression( int id ) { super(id); }
  public ASTConditionalAndExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  public String toString() { return "&&"; }

  /**
   * Compute and store the result of this expression.  Result will be true
   * if all of its children are true.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Simply evaluate each child and return false the first time one is
    // false.
    long earliestTime = Long.MAX_VALUE;
    // With no children the result is 1.0 and never expires. On an early return the value stays the
    // false child's 0.0, later children are skipped, and the expiry covers only the children
    // evaluated so far.
    for (int index=0; index < jjtGetNumChildren(); index++) {
      jjtGetChild(index).evaluate( state, source, result );
      // Track the earliest time.
      if (result.lastValidTime < earliestTime)
        earliestTime = result.lastValidTime;
      if (result.value == 0.0) {
        result.lastValidTime = earliestTime;
        return;
      }
    } // for
    result.lastValidTime = earliestTime;
    result.value = 1.0;
  } // evaluate()
} // class ASTConditionalAndExpression
