/*
 * Parse-tree node for a two-argument function whose kind code comes from a parser token; its
 * arguments are visited before the node itself.
 */
package gov.zenleza.trim.analysis.formula;

import com.borland.dx.dataset.ReadRow;

public class ASTBinaryFunction extends SimpleNode {
	public int kind;
	/**
	 * MOD is this class's own kind code, separate from the parser's token constant of the same
	 * name.
	 */
	public final static int MOD = 1; 

	public ASTBinaryFunction(int id) {
		super(id);
	}

	public ASTBinaryFunction(Parser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	@Override
	public Object jjtAccept(ParserVisitor visitor, ReadRow row) {
		// The arguments are visited before this node.
		childrenAccept(visitor, row);
		return visitor.visit(this, row);
	}
	
	/**
	 * Translates a parser token constant into this class's kind code; only ParserConstants.MOD is
	 * accepted, and any other value throws, leaving kind unchanged.
	 */
	public void convertKind(int parserKind) {
		switch (parserKind) {
			case ParserConstants.MOD:
				kind = ASTBinaryFunction.MOD;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized parserKind : "
					+ parserKind);
		}
	}

}
