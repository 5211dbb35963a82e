/*
 * Node for unary minus. It evaluates its single child into the same result object and flips the
 * sign, so a child of 4.5 gives -4.5.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;

/**
 * Unary minus: the negated value of its only child.
 */
public class ASTUnaryExpression extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTUnaryExpression( int id ) { super(id); }
  public ASTUnaryExpression( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }

  public String toString() { return "-"; }

  public void evaluate( State state, ValueContext source, ValueAndTime result )
  throws InvalidPropertyValueException
  {
    jjtGetChild(0).evaluate( state, source, result );
    // The child's lastValidTime is kept, since the negated value changes exactly when the child's
    // value does.
    result.value = -result.value;
  }
} // class ASTUnaryExpression
