/*
 * Parse-tree node for an exponential expression: it checks its child count, visits the children,
 * then passes itself to the visitor.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTExponentialExpression extends SimpleNode {
	public ASTExponentialExpression(int id) {
		super(id);
	}

	public ASTExponentialExpression(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		int numChildren = jjtGetNumChildren();
		// The check runs before any child is visited, so a node with four or more children throws
		// without calling the visitor at all.
		if (numChildren > 3)
			throw new RuntimeException("An exponential expression cannot have more than 2 arguments.");
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
