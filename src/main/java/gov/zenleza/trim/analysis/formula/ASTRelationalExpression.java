/*
 * Parse-tree node for a relational expression: children are visited in order, then the visitor is
 * called on this node with the row.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTRelationalExpression extends SimpleNode {
	public ASTRelationalExpression(int id) {
		super(id);
	}

	public ASTRelationalExpression(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		int numChild = jjtGetNumChildren();
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
