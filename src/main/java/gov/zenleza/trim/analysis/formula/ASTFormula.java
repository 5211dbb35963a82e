/*
 * Root node of a parsed formula: it visits its children in reverse order, then hands itself to the
 * visitor with the row.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTFormula extends SimpleNode {
	public ASTFormula(int id) {
		super(id);
	}

	public ASTFormula(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		int numChildren = jjtGetNumChildren();
		// Children are visited from the last to the first, the reverse of the childrenAccept order
		// the other nodes use.
		for (int i = numChildren-1; i >= 0; i--) {
			jjtGetChild(i).jjtAccept(visitor, row);
		}
		return visitor.visit(this, row);
	}
}
