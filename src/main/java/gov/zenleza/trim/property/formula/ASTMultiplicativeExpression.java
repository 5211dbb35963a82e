package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

/**
 * Multiplicative Expression.
 */
public class ASTMultiplicativeExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;
  
  public ASTMultiplicativeExpression( int id ) { super(id); }
  public ASTMultiplicativeExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  /**
   * Compute and store the value of this expression.  Children are either
   * multiplied or divided by each other.
   */
  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    // The child count must be odd, since operands and operators
    // alternate.
    int childCt = jjtGetNumChildren();
    // There must be an odd number of children.
    DebugHelper.debugAssert( childCt>>1<<1 != childCt );

    jjtGetChild(0).evaluate( state, source, result );
    double value = result.value;
    long earliestTime = result.lastValidTime;
    for (int childIndex = 1; childIndex < childCt; ) {
      // Applied left to right: 6 / 3 * 2 gives 4. Dividing a double by zero gives infinity or NaN
      // rather than throwing.
      SimpleNode opr = (SimpleNode)jjtGetChild(childIndex++);
      jjtGetChild(childIndex++).evaluate( state, source, result );
      // Id 17 is multiplication; anything else divides.
      if (opr.id == ParserTreeConstants.JJTMULTIPLY) value *= result.value;
      else value /= result.value;
      if (result.lastValidTime < earliestTime)
        earliestTime = result.lastValidTime;
    }
    result.lastValidTime = earliestTime;
    result.value = value;
  }
} // class ASTMultiplicativeExpression
