/*
 * A marker node for less-than in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTLessThan overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The < operator; its id tells the parent RelationalExpression what to do.
 */
public class ASTLessThan extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTLessThan( int id ) { super(id); }
  public ASTLessThan( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTLessThan
