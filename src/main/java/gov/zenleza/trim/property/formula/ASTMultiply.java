/*
 * A marker node for multiplication in the formula tree; it holds no value of its own, and
 * jjtAccept routes visitors to their ASTMultiply overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The * operator; its id tells the parent MultiplicativeExpression what to do.
 */
public class ASTMultiply extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTMultiply( int id ) { super(id); }
  public ASTMultiply( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTMultiply
