/*
 * A marker node for inequality in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTNotEqual overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The != operator; its id tells the parent EqualityExpression what to do.
 */
public class ASTNotEqual extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTNotEqual( int id ) { super(id); }
  public ASTNotEqual( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTNotEqual
