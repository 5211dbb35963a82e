/*
 * Parse-tree node for an additive expression: accepting a visitor visits every child first, then
 * passes this node to the visitor with the same row.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTAdditiveExpression extends SimpleNode {
	public ASTAdditiveExpression(int id) {
		super(id);
	}

	public ASTAdditiveExpression(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
