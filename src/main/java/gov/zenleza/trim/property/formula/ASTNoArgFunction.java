/*
 * Evaluates the formula functions that take no arguments, volume(), interfacialArea() and area(),
 * by reading a measurement from the object that owns the formula. The token kind held in kind
 * selects the function. checkValidity rejects an owner of the wrong type with a readable message.
 * evaluate writes the result into the caller's ValueAndTime and wraps any failure in an
 * InvalidPropertyValueException that names the owner.
 */
package gov.zenleza.trim.property.formula;

import gov.zenleza.trim.outdoorenvt.Link;
import gov.zenleza.trim.outdoorenvt.VerticalSidedVolumeElement;
import gov.zenleza.trim.outdoorenvt.VolumeElement;
import gov.zenleza.trim.property.InvalidPropertyValueException;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.ValueAndTime;
import gov.zenleza.trim.property.ValueContext;
import gov.zenleza.trim.util.DebugHelper;

public class ASTNoArgFunction extends SimpleNode {
	private static final long serialVersionUID = 1L;

	/**
	 * Token kind from ParserConstants, such as VOLUME (99); it picks the branch in evaluate and
	 * checkValidity and the text that toString returns.
	 */
	int kind;

	public ASTNoArgFunction(int id) {
		super(id);
	}

	public ASTNoArgFunction(Parser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(ParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public String toString() {
        // tokenImage holds the quoted literal, so kind 99 yields "volume" with its quote marks
        // included.
        return ParserConstants.tokenImage[kind];
    }

	public void evaluate (State state, ValueContext specialValues,
	                      ValueAndTime valueAndTime)
	   throws InvalidPropertyValueException {
	    // A base object of the wrong type makes a cast below throw ClassCastException, which the
	    // catch turns into an InvalidPropertyValueException like any other failure.
	    try {
    		switch (kind){
    			case ParserConstants.VOLUME:
    			    ((VolumeElement) state.getBaseObject()).
                              getVolumeAndTime (specialValues, valueAndTime);
    			    break;
    			case ParserConstants.INTERFACIAL_AREA:
    			    ((Link) state.getBaseObject()).
                              getInterfacialArea (specialValues, valueAndTime);
    			    break;
    			case ParserConstants.AREA:
    			    valueAndTime.value =
                              ((VerticalSidedVolumeElement) state.getBaseObject()).
                              getArea();
    			    // The area is treated as unchanging and so gets the largest possible time; a
    			    // caller that keeps the minimum time over its operands is then never limited
    			    // by it.
    			    valueAndTime.lastValidTime = Long.MAX_VALUE;
    			    break;
    			default:
    			    DebugHelper.debugAssert(false, "Kind = "+kind);
                    break;
    	    }

	    } catch (Exception e) {
	        // The message puts the owner's readable class name and name in front of the original
	        // exception's text.
	        PropertiedObject baseObject = state.getBaseObject();
	        throw new InvalidPropertyValueException("In "
                        +baseObject.getReadableClassName(false)+" "
                        +baseObject.getName()+": "+e.toString());
	    }
    }

	public void checkValidity (PropertiedObject baseObject)
	   throws InvalidPropertyValueException {
		switch (kind){
			case ParserConstants.VOLUME:
			    if (!(baseObject instanceof VolumeElement)) {
					throw new InvalidPropertyValueException
					    ("The 'volume()' function can only be used in formula "+
						 "properties that belong to volume elements.");
				}

			    break;
			case ParserConstants.INTERFACIAL_AREA:
    		    if (!(baseObject instanceof Link)) {
		            throw new InvalidPropertyValueException
				        ("The 'interfacialArea()' function can only be used "+
						 "in formula properties that belong to links.");
			    }

    			break;
			case ParserConstants.AREA:
    		    if (!(baseObject instanceof VolumeElement)) {
		            throw new InvalidPropertyValueException
				        ("The 'area()' function can only be used "+
						 "in formula properties that belong to "+
						 "volume elements.");
			    }

			    break;
			default:
    		    DebugHelper.debugAssert(false, "Kind = "+kind);
                break;
	    }
    }

    public boolean equals (Object object) {
		// Kind is compared only after super.equals succeeds, so nodes for different functions are
		// unequal even when everything else matches.
		if (super.equals(object)  &&
	        ((ASTNoArgFunction) object).kind==kind) {
	            return true;
		} else {
			return false;
	    }
    }
}
