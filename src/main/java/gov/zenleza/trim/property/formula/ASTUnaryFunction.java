/*
 * Applies one of sqrt, exp, ln, log10 or abs to the value of the single child, chosen by the token
 * kind in kind. The child writes into the shared ValueAndTime, and this node overwrites only its
 * value, so the lastValidTime set by the argument passes through unchanged.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

public class ASTUnaryFunction extends SimpleNode {
	private static final long serialVersionUID = 1L;

	int kind;

	public ASTUnaryFunction(int id) {
		super(id);
	}

	public ASTUnaryFunction(Parser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public String toString() {
        return ParserConstants.tokenImage[kind];
    }

	/**
	 * Multiplying a natural log by this factor gives the base-10 log: ln(100) is about 4.605, and
	 * 4.605 times 0.4343 gives 2.
	 */
	static double inv_ln10 = 1 / Math.log(10.0);

	public void evaluate (State state, ValueContext specialValues,
                          ValueAndTime valueAndTime)
       throws InvalidPropertyValueException {
	    final Node argument = jjtGetChild(0);
		argument.evaluate(state, specialValues, valueAndTime);

		switch (kind) {
			case ParserConstants.SQRT:
			    valueAndTime.value = Math.sqrt(valueAndTime.value);
			    break;
			case ParserConstants.EXP:
			    valueAndTime.value = Math.exp(valueAndTime.value);
			    break;
			case ParserConstants.LOG:
			    // Math.log gives NaN for a negative argument and negative infinity for zero, and
			    // these values pass on to the caller.
			    valueAndTime.value = Math.log(valueAndTime.value);
			    break;
			case ParserConstants.LOG10:
			    valueAndTime.value =
				                      Math.log(valueAndTime.value) * inv_ln10;
			    break;
			case ParserConstants.ABS:
			    valueAndTime.value = Math.abs(valueAndTime.value);
			    break;

			default:
			    // An unknown kind leaves the argument's value in place.
			    DebugHelper.debugAssert(false);
        }
    }

    public boolean equals (Object object) {
		if (super.equals(object)  &&
	        ((ASTUnaryFunction) object).kind==kind) {
	            return true;
		} else {
			return false;
	    }
    }

}
