package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * Additive Expression.
 */
public class ASTAdditiveExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTAdditiveExpression( int id ) { super(id); }
  public ASTAdditiveExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Compute and store the value of this expression.  Value will be the
   * result of summing or subtracting the children according to their
   * "labels".
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Children alternate operand, operator, operand, so a valid node has an odd count. Clearing
    // the low bit changes only odd numbers: 5>>1<<1 is 4, 4>>1<<1 is 4.
    int childCt = jjtGetNumChildren();
    // There must be an odd number of children.
    DebugHelper.debugAssert( childCt>>1<<1 != childCt );

    // Get first child.
    jjtGetChild(0).evaluate( state, source, result );
    // result is reused for every child, so the running sum and earliest expiry are copied out
    // before the loop overwrites it.
    double value = result.value;
    long earliestTime = result.lastValidTime;

    // Applied left to right: 5 - 2 + 1 gives 4.
    for (int childIndex = 1; childIndex < childCt; ) {
      // Get operation to apply.
      SimpleNode opr = (SimpleNode)jjtGetChild(childIndex++);
      // Get next child.
      jjtGetChild(childIndex++).evaluate( state, source, result );
      // Apply operation with child (id 14 is addition).
      if (opr.id == ParserTreeConstants.JJTPLUS) value += result.value;
      else value -= result.value;
      // Track earliest time.
      if (result.lastValidTime < earliestTime)
        earliestTime = result.lastValidTime;
    }

    result.lastValidTime = earliestTime;
    result.value = value;
  }
} // class ASTAdditiveExpression
