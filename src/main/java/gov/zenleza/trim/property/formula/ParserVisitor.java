/*
 * Declares one visit overload for each node class so that visitors can use double dispatch. A
 * node's jjtAccept calls visitor.visit(this, data), and the compiler picks the overload that
 * matches the node's own class. An implementation fills in every method, can pass state down
 * through data, and can return a result for each node.
 */
package gov.zenleza.trim.property.formula;

/**<p>Parser visitor interface.</p> */
public interface ParserVisitor
{
  /**
   * Overloads are chosen by static type, so this one is taken only where the argument is typed as
   * a plain SimpleNode.
   */
  public Object visit(SimpleNode node, Object data);
  public Object visit(ASTFormula node, Object data);
  public Object visit(ASTConditionalExpression node, Object data);
  public Object visit(ASTConditionalOrExpression node, Object data);
  public Object visit(ASTConditionalAndExpression node, Object data);
  public Object visit(ASTEqualityExpression node, Object data);
  public Object visit(ASTNotEqual node, Object data);
  public Object visit(ASTEqual node, Object data);
  /**
   * Removing an overload would still compile for the nodes shown here: because they extend
   * SimpleNode, their jjtAccept would bind to visit(SimpleNode) instead.
   */
  public Object visit(ASTRelationalExpression node, Object data);
  public Object visit(ASTGreaterThanOrEqual node, Object data);
  public Object visit(ASTLessThanOrEqual node, Object data);
  public Object visit(ASTGreaterThan node, Object data);
  public Object visit(ASTLessThan node, Object data);
  public Object visit(ASTAdditiveExpression node, Object data);
  public Object visit(ASTPlus node, Object data);
  public Object visit(ASTMinus node, Object data);
  public Object visit(ASTMultiplicativeExpression node, Object data);
  public Object visit(ASTMultiply node, Object data);
  public Object visit(ASTDivide node, Object data);
  public Object visit(ASTExponentialExpression node, Object data);
  public Object visit(ASTUnaryExpression node, Object data);
  public Object visit(ASTUnaryExpressionNotPlusMinus node, Object data);
  public Object visit(ASTConstant node, Object data);
  public Object visit(ASTNoArgFunction node, Object data);
  public Object visit(ASTUnaryFunction node, Object data);
  public Object visit(ASTBinaryFunction node, Object data);
  public Object visit(ASTArbAryFunction node, Object data);
  public Object visit(ASTNaryFunction node, Object data);
  public Object visit(ASTObjectAndProperty node, Object data);
  public Object visit(ASTIndexedObject node, Object data);
  public Object visit(ASTLiteral node, Object data);
  public Object visit(ASTTime node, Object data);
}
