/*
 * Leaf node carrying a text literal in a package-private value field; accepting a visitor calls it
 * on this node, without any children.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTTextValue extends SimpleNode {
	String value;

	public ASTTextValue(int id) {
		super(id);
	}

	public ASTTextValue(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		return visitor.visit(this, row);
	}
}
