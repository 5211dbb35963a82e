/*
 * Node for logical not. It evaluates its single child into the same result object and replaces the
 * value with 1.0 or 0.0.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Logical not: 1.0 if its only child is 0.0, otherwise 0.0.
 */
public class ASTUnaryExpressionNotPlusMinus extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTUnaryExpressionNotPlusMinus( int id ) { super(id); }
  public ASTUnaryExpressionNotPlusMinus( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  public String toString() { return "!"; }

  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    jjtGetChild(0).evaluate( state, source, result );
    // Only exactly 0.0 counts as false: 0.0 gives 1.0, while 2.5, -1 or NaN all give 0.0. The
    // child's validity time is kept.
    result.value = (result.value == 0.0) ? 1.0 : 0.0;
  }
} // class ASTUnaryExpressionNotPlusMinus
