package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * Equality Expression.
 */
public class ASTEqualityExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTEqualityExpression( int id ) { super(id); }
  public ASTEqualityExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Compute and store the value of this expression.  Children are compared
   * for equality or inequality, giving 1.0 for true and 0.0 for false.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // Children alternate operand, operator, operand, so the count must be odd.
    int childCt = jjtGetNumChildren();
    // There must be an odd number of children.
    DebugHelper.debugAssert( childCt>>1<<1 != childCt );

    jjtGetChild(0).evaluate( state, source, result );
    // Comparison is exact on doubles: 0.1+0.2 == 0.3 is false, and NaN never equals itself.
    double value = result.value;
    long earliestTime = result.lastValidTime;
    // Comparisons chain left to right on the 1.0/0.0 result. For 3 == 3 != 0, the first step gives
    // 1.0, then 1.0 != 0 gives 1.0.
    for (int childIndex = 1; childIndex < childCt; ) {
      // Get operation to apply.
      SimpleNode opr = (SimpleNode)jjtGetChild(childIndex++);
      // Get next child.
      jjtGetChild(childIndex++).evaluate( state, source, result );
      // Apply operation with child.
      if (opr.id == ParserTreeConstants.JJTEQUAL) // ==
        value = (value==result.value) ? 1.0 : 0.0;
      else if (opr.id == ParserTreeConstants.JJTNOTEQUAL) // !=
        value = (value!=result.value) ? 1.0 : 0.0;
      else
        DebugHelper.debugAssert( false, "Invalid ID: "+opr.id );
      // Track earliest time.
      if (result.lastValidTime < earliestTime)
        earliestTime = result.lastValidTime;
    }
    result.lastValidTime = earliestTime;
    result.value = value;
  }
} // class ASTEqualityExpression
