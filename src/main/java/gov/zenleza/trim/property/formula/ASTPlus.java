/*
 * A marker node for addition in the formula tree; it holds no value of its own, and jjtAccept
 * routes visitors to their ASTPlus overload.
 */
package gov.zenleza.trim.property.formula;

/**
 * The + operator; its id tells the parent AdditiveExpression what to do.
 */
public class ASTPlus extends SimpleNode
{
  private static final long serialVersionUID = 1L;

  public ASTPlus( int id ) { super(id); }
  public ASTPlus( Parser p, int id ) { super(p, id); }

  public Object jjtAccept(ParserVisitor visitor, Object data) { return visitor.visit(this, data); }
} // class ASTPlus
