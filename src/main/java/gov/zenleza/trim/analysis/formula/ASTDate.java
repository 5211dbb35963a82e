/*
 * Leaf node that holds a java.sql.Date in a package-private field; the visitor is called on it
 * directly, without any children.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

import java.sql.Date;

public class ASTDate extends SimpleNode {
	Date value;

	public ASTDate(int id) {
		super(id);
	}

	public ASTDate(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		return visitor.visit(this, row);
	}
}
