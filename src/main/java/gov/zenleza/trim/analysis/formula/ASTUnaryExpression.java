/*
 * Negation node: its single child is accepted first, so the visitor has already handled the
 * operand for this row when it reaches this node.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

/**
 * Unary minus over its only child.
 */
public class ASTUnaryExpression extends SimpleNode {
	public ASTUnaryExpression(int id) {
		super(id);
	}

	public ASTUnaryExpression(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		// The operand is visited before this node.
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
