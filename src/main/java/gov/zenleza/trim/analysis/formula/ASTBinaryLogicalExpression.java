/*
 * Parse-tree node for a binary logical expression: it visits all children first, then hands itself
 * to the visitor with the same row.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTBinaryLogicalExpression extends SimpleNode {
	public ASTBinaryLogicalExpression(int id) {
		super(id);
	}

	public ASTBinaryLogicalExpression(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
}
