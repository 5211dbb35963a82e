/*
 * A marker node for equality in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTEqual overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The == operator; its id tells the parent EqualityExpression what to do.
 */
public class ASTEqual extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTEqual( int id ) { super(id); }
  public ASTEqual( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTEqual
