/*
 * Leaf node for a named numeric constant. Its kind comes from convertKind, and getValue supplies
 * the number; no children are visited.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTConstant extends SimpleNode {
	public int kind;
	public final static int PI = 1;

	public ASTConstant(int id) {
		super(id);
	}

	public ASTConstant(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		return visitor.visit(this, row);
	}

	/**
	 * Returns pi whatever kind holds, because PI is the only kind convertKind can set.
	 */
	public double getValue() {
		return 3.141592653589793D;
	}

	/**
	 * Only parser kind PI is accepted. Any other kind throws.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case ParserConstants.PI:
				kind = ASTConstant.PI;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}
}
