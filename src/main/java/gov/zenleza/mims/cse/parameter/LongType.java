/*
 * Defines a parameter type whose values are 64-bit integers, given either as fixed numbers or as
 * text holding ${...} formulas that are evaluated later. createParameterFromText checks user text
 * and wraps it in the nested Value. Value keeps the raw text and, on each getValue call, evaluates
 * any formula against the ParameterSpecifier of its parameter reference and parses the result. The
 * static helpers find a reference by code and read its current Value.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;

import java.awt.Window;
import java.util.List;

import javax.swing.JTextField;

public class LongType extends StringRenderable{
	 
    static final long serialVersionUID = 1L;

    public LongType(String name){
      super(name);      
    }
    
    /**
     * Returns null when the value is acceptable and an error message otherwise; any LongType.Value
     * passes, with no check that its text evaluates to a number.
     */
    public  String isSatisfiedBy(ParameterValue  value){
    if ( value instanceof Value) return null;
    return "Invalid type";
  }
  
  public String getLibraryCategory() {
      return "Long Integer Parameter Type";
  }
    
  public void edit(Window parent, 
                   boolean allowChanges,
                   CommandProcessor commandProcessor) {
    String title = (allowChanges ? "Edit " : "View ") + getName(); 
    SimpleTypeEditor.DescriptionActionListener actionListener =
        new SimpleTypeEditor.DescriptionActionListener(this, commandProcessor);
    SimpleTypeEditor.apply(parent,
                           null,
                           null,
                           false,
                           actionListener,
                           title, 
                           allowChanges, this);
  }
    
   /**
    * Shows the raw text, so a formula appears as typed rather than evaluated; a null value or a
    * value of another class gives an empty string.
    */
   public String getValueAsText(ParameterValue param) {
        String str = "";
        if (param != null && param instanceof Value) {
            Value val = (Value)param; 
            str = val.getUnevaluatedString();
        }
        return str;
    }
  
  public String getToolTipText() {
      return "Enter an integer.";
    }  
  
  /**
   * Text containing ${ is accepted unchecked, because it can only be evaluated once the value
   * belongs to a reference. Other text must parse with Long.parseLong, which throws
   * NumberFormatException for input such as "12.5" or "abc". A parsed Long.MIN_VALUE is rejected
   * by the check below. The returned Value keeps the original string, so "0042" is stored as
   * typed.
   */
  public ParameterValue createParameterFromText(String str) throws Exception {
        if ( str == null) {
            throw new Exception(getLibraryCategory() + " value String is null");
    }
        //check for formulas
        if ( str.indexOf("${") >= 0) return new Value(str);
        //now make sure string value is a number
        long value = Long.parseLong( str);
        if ( value > Long.MIN_VALUE) return new Value( str);
        throw new Exception("Invalid " + getLibraryCategory() + " value"); 
    }
    
    boolean doesRepresentNumber() {
        return true;
    }
  
    protected JTextField getJTextField() {
        return new WholeNumberField(0, 9);
    }
  
  public void accept( ParameterTypeVisitor visitor, ParameterValue value) {
      // The cast assumes that the value passed with this type is a LongType.Value; any other class
      // raises ClassCastException.
      visitor.dispatch(this, (Value)value);
  }
  
   public static  long getValue(String refCode, 
                                 Object specifierContext,
                                 List specifiers) throws Exception {
        // Throws ParameterNotSetException when the located reference has no value, whereas
        // getValueOrDefault returns the caller's default in that case; lookup failures and
        // evaluation errors from Value.getValue propagate in both.
        ParameterReference ref = ParameterReference.findWithException(refCode,
                                                                      specifierContext,
                                                                      specifiers);
        Value value = (Value)ref.getParameterValue();
        if ( value == null) {
            throw new ParameterNotSetException(ref);
        }
        return value.getValue();
   }

    public static long getValueOrDefault(String refCode, 
                                        Object specifierContext,
                                        List specifiers,
                                        long defaultValue) throws Exception {
        ParameterReference ref = ParameterReference.findWithException(refCode,
                                                                      specifierContext,
                                                                      specifiers);
        Value value = (Value)ref.getParameterValue();
        if ( value == null) {
            return defaultValue;
        }
        return value.getValue();
        
   }  
    
    
  //-----------------
   public static class Value extends AbstractParameterValue implements EvaluatableString{
  //-----------------
        protected long value;
        /**
         * When non-null, this text is the source of truth and value only holds the last result
         * parsed from it; null means value was set directly.
         */
        protected String valueAsString;
        static final long serialVersionUID = 1L;
        
        public Value(long i){
            value = i;
            valueAsString = null;
        }
        
        /**
         * value stays 0 until getValue parses this text.
         */
        public Value( String str) {
        	valueAsString = str;
        }
        
        public Value ( int i ) {
            value = i;
            valueAsString = null;
        }
        
        /**
         * Each call re-evaluates valueAsString, because the text is kept after parsing. Formula
         * text needs a parameterReference that has a ParameterSpecifier; without one,
         * EvaluationException is thrown.
         */
        public long getValue() throws Exception{
        	if (valueAsString != null) {
        		String val = valueAsString;
                if (valueAsString.indexOf("${") >= 0){
                	if (parameterReference == null){
                		throw new EvaluationException("Cannot evaluate value [" 
                                + valueAsString + "] parameterReference not defined");
                    }else {
          	  		 ParameterSpecifier spec = this.parameterReference.getParameterSpecifier();
          	  		 if (spec == null) {
                        throw new EvaluationException("Cannot evaluate value [" +
                            valueAsString + "] ParameterSpecifier not defined");
                      }
                      else {
                        val = ParameterEvaluator.evaluateString(valueAsString, spec);   	        	 
                      }
                    }
                }
                // Parsing as a double and then casting truncates toward zero, so an evaluated
                // "12.7" gives 12 and "-3.9" gives -3; a non-numeric result throws
                // NumberFormatException.
                value = (long)Double.parseDouble(val);
        	}
            return value;
        }
        
        public void setValue(long biggerValue ) {
            value = biggerValue;
            valueAsString = null;
        }
        
        public void setValue(int biggerValue ) {
            value = biggerValue;
            valueAsString = null;
        }
        
        /**
         * Unlike the numeric setters, this leaves value untouched; value is replaced on the next
         * getValue call.
         */
        public void setValue(String str) {
        	valueAsString = str;
        }
        
         public String getUnevaluatedString() {
        	return (valueAsString != null ? valueAsString : Long.toString( value));
         }
        
        /**
         * Falls back to the raw text, or to an empty string, when evaluation throws, so callers
         * never see an exception here.
         */
        public String getEvaluatedString() {
        	String str = (valueAsString != null ? valueAsString : "");
        	try {
        		str = Long.toString( getValue());        		
        	} catch ( Exception e) {}
        	return str; 
        }
        
  }
  
  
}
