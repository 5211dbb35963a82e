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
    // Despite its name, index holds the child count. It must be odd, since operands and operators
    // alternate.
    int index = jjtGetNumChildren();
    // There must be an odd number of children.
    DebugHelper.debugAssert( index>>1<<1 != index );

    jjtGetChild(0).evaluate( state, source, result );
    double value = result.value;
    long earliestTime = result.lastValidTime;
    for (int ii = 1; ii < index; ) {
      // Applied left to right: 6 / 3 * 2 gives 4. Dividing a double by zero gives infinity or NaN
      // rather than throwing.
      SimpleNode opr = (SimpleNode)jjtGetChild(ii++);
      jjtGetChild(ii++).evaluate( state, source, result );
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
