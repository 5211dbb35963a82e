/*
 * A marker node for less-or-equal in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTLessThanOrEqual overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The <= operator; its id tells the parent RelationalExpression what to do.
 */
public class ASTLessThanOrEqual extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTLessThanOrEqual( int id ) { super(id); }
  public ASTLessThanOrEqual( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTLessThanOrEqual
