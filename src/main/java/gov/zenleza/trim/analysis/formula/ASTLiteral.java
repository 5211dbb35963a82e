/*
 * Leaf node for a numeric constant: it has no children, so accepting a visitor only hands this
 * node and the row to the visitor.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

/**
 * A number written in the formula.
 */
public class ASTLiteral extends SimpleNode {
	double value;

	public ASTLiteral(int id) {
		super(id);
	}

	public ASTLiteral(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		return visitor.visit(this, row);
	}
}
