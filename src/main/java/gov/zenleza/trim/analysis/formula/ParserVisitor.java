/*
 * Declares one visit overload per parse-tree node class, each also given the ReadRow that column
 * references are read from, so an implementation can evaluate a formula against one row. In
 * FormulaVisitor, only the ASTFormula overload returns a result, a Double; every other overload
 * returns null and works through its operand and operator stacks.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public abstract interface ParserVisitor {

	/**
	 * SimpleNode is the catch-all overload; FormulaVisitor throws on it rather than evaluating
	 * anything.
	 */
	public abstract Object visit(SimpleNode node, ReadRow data);

	public abstract Object visit(ASTFormula node, ReadRow data);

	public abstract Object visit(ASTConditionalExpression node, ReadRow data);

	public abstract Object visit(ASTBinaryLogicalExpression node, ReadRow data);

	public abstract Object visit(ASTBinaryOperator node, ReadRow data);

	public abstract Object visit(ASTRelationalExpression node, ReadRow data);

	public abstract Object visit(ASTAdditiveExpression node, ReadRow data);

	public abstract Object visit(ASTMultiplicativeExpression node, ReadRow data);

	public abstract Object visit(ASTExponentialExpression node, ReadRow data);

	public abstract Object visit(ASTUnaryExpression node, ReadRow data);

	public abstract Object visit(ASTUnaryExpressionNotPlusMinus node,
			ReadRow data);

	public abstract Object visit(ASTConstant node, ReadRow data);

	public abstract Object visit(ASTUnaryFunction node, ReadRow data);

	public abstract Object visit(ASTBinaryFunction node, ReadRow data);

	public abstract Object visit(ASTNaryFunction node, ReadRow data);

	public abstract Object visit(ASTTextValue node, ReadRow data);

	public abstract Object visit(ASTColumnName node, ReadRow data);

	public abstract Object visit(ASTLiteral node, ReadRow data);

	public abstract Object visit(ASTDate node, ReadRow data);
}
