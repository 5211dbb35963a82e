/*
 * A marker node for greater-than in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTGreaterThan overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The > operator; its id tells the parent RelationalExpression what to do.
 */
public class ASTGreaterThan extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTGreaterThan( int id ) { super(id); }
  public ASTGreaterThan( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTGreaterThan
