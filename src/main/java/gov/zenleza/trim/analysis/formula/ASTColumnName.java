/*
 * Leaf node that holds a column name in value; accepting a visitor calls it on this node directly,
 * without visiting any children.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTColumnName extends SimpleNode {
	public String value;

	public ASTColumnName(int id) {
		super(id);
	}

	public ASTColumnName(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		return visitor.visit(this, row);
	}
}
