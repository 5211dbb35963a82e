/*
 * A marker node for division in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTDivide overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The / operator; its id tells the parent MultiplicativeExpression what to do.
 */
public class ASTDivide extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTDivide( int id ) { super(id); }
  public ASTDivide( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTDivide
