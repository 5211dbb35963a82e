/*
 * Parse-tree node for a unary expression other than plus or minus: children are visited first,
 * then the node itself.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTUnaryExpressionNotPlusMinus extends SimpleNode {
	public ASTUnaryExpressionNotPlusMinus(int id) {
		super(id);
	}

	public ASTUnaryExpressionNotPlusMinus(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
