package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Conditional Expression.
 */
public class ASTConditionalExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTConditionalExpression( int id ) { super(id); }
  public ASTConditionalExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Compute the value of this expression.  Depending on the value of the
   * first child of this node, compute one of the other two children and
   * return the resulting value.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Get the condition's value.
    jjtGetChild(0).evaluate( state, source, result );

    // Only the chosen branch is evaluated, so the other branch's expiry never shortens the result.
    long earliestTime = result.lastValidTime;

    // Any nonzero condition, negative values included, selects the second child.
    if (result.value != 0.0) jjtGetChild(1).evaluate( state, source, result );
    else jjtGetChild(2).evaluate( state, source, result );

    if (earliestTime < result.lastValidTime)
      // The answer's last valid time will be the earliest time of either
      // the conditional's return value or the value it computed.
      result.lastValidTime = earliestTime;
  } // evaluate()
} // class ASTConditionalExpression
