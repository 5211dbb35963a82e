package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;

import java.awt.Window;
import java.util.List;

import javax.swing.JTextField;

/** This class represents a ParameterType that is associated with 
 * an integer. 
 */
public class IntegerType extends StringRenderable
{
  static final long serialVersionUID = 1l;

  /** Construct a new IntegerType
   * @param name the name of the type */
  public IntegerType(String name)
  {
    super(name);
  }
  
  /** Makes sure that this type is fulfilled by the correct value
   * @param value value needed to fulfill this type
   * @return null if the parameter value pv satisfies this parameter
   * or a string representing why the value does not satisfy the parameter. */
  public String isSatisfiedBy(ParameterValue value)
  {
    if(value instanceof Value)
      return null;
    else
      return "Invalid type";
  }

  /** Returns a user friendly name for this type of parameter. "Integer Parameter
   * Type"
   * @return a short description of this kind of parameter */
  public String getLibraryCategory() { return "Integer Parameter Type"; }
  
  /** Open an edit dialog for this ParameterType
   * @param parent the Window which should be the parent of the edit dialog such as
   *               a EditLibraryDialog
   * @param modal if true the type can be edited, otherwise it is view only
   * @param cmdProc the command processor used to chain undo/redo commands */
   public void edit(Window parent, boolean modal, CommandProcessor cmdProc)
   {
    SimpleTypeEditor.apply(parent, null, null, false, 
      new SimpleTypeEditor.DescriptionActionListener(this, cmdProc), 
      (modal ? "Edit " : "View ")+getName(), modal, this);
  }
  
  /** Returns the value as a string for this parameter
   * @param value the parameter value
   * @return the value as a string for this parameter */
  public String getValueAsText(ParameterValue value)
  {
    if(value != null && value instanceof Value)
      return ((Value) value).getUnevaluatedString();
    return "";
  }
          
  /** Returns the tip string for this parameter type, shown in a tool tip over
   * a parameter cell in a spreadsheet such as a ParameterTable. This is shared
   * by all of the parameters that are instances of the same ParameterType.
   * @return the tip string for this parameter type
   */
  public String getToolTipText()
  {
    return "Enter an integer.";
  }


  
  /** Converts the text String into a ParameterValue
   * @param text the parameter value as a string
   * @exception Exception if that text is not valid for this parameter type*/
  public ParameterValue createParameterFromText(String text) throws Exception
  {
    if(text == null)
      throw(new Exception(getLibraryCategory()+" value String is null"));

     // Strings containing "${" refer to other values. They are only checked when getValue
     // evaluates them.
     if(text.indexOf("${") < 0)
     {
       // parseInt accepts only whole numbers, so "1.5" is rejected here although getValue would
       // truncate it to 1.
       int value =  Integer.parseInt(text);
       // The only int that passes this test is Integer.MIN_VALUE itself, so "-2147483648" is
       // rejected.
       if(value <= Integer.MIN_VALUE)
         throw(new Exception("Invalid "+getLibraryCategory()+" value"));
     }

    return new Value(text); 
  }
  
  /** Returns true if getValueAsText will validly convert this to a number. */
  boolean doesRepresentNumber(){ return true; }

  protected JTextField getJTextField()
  {
    return new WholeNumberField(0,9);
  }
   
  public void accept(ParameterTypeVisitor v, ParameterValue pv)
  {
    v.dispatch(this, (Value)pv);
  }
  
  /** An IntegerType parameter value
   */
  public static class Value extends AbstractParameterValue  
        implements EvaluatableString
  {
    static final long serialVersionUID = 1l;
  
    /**
     * When valueAsString is non-null it wins. The int value is just the result of the last
     * getValue.
     */
    protected int value;
    protected String valueAsString;
    
  
    /** Create a integer parameter value
     * @param value the value */
    public Value(int value) 
    {
      this.value = value;
      // Clearing the string makes the int value the one that getValue returns.
      valueAsString = null;
    }
  
    /** Create a integer parameter value
     * @param valueAsString value as a string */
    public Value(String valueAsString)
    { this.valueAsString = valueAsString; }

    /** Returns the value represented by this parameter value. If the value was
     * set as a string, the string is evaluated (if it references other values)
     * and parsed as a double, which is truncated to an integer.
     * @exception Exception if the string cannot be evaluated or parsed */
    public int getValue() throws Exception
    {
      if(valueAsString != null)
      {
        String theValue = valueAsString;
        
        if(valueAsString.indexOf("${") >= 0)
        {
          // Evaluating a reference needs both a parameter reference and its specifier. Without
          // either, an EvaluationException is thrown.
          if(parameterReference == null)
            throw(new EvaluationException("Cannot evaluate value ["+valueAsString+
              "] parameterReference not defined"));
          if(parameterReference.getParameterSpecifier() == null)
            throw(new EvaluationException("Cannot evaluate value ["+valueAsString+
              "] ParameterSpecifier not defined"));
          theValue = ParameterEvaluator.evaluateString(
            valueAsString, parameterReference.getParameterSpecifier());
        }
        
        // The string is parsed as a double and truncated toward zero, so "7.9" gives 7 and "-7.9"
        // gives -7. The string is kept, so each call parses it again.
        value = (int) Double.parseDouble(theValue);
      }
      return value;
    }
  
    /** Sets the integer value represent by this parameter value
     * @param value the value being set */
    public void setValue(int value)
    { 
      this.value = value;
      valueAsString = null;
    }

    /** Sets the integer value represent by this parameter value 
     * @param value the value being set */
    public void setValue(String value)
    { valueAsString = value; }

    /** If this value has been set as a string, return the value as string as
     * it was set. Otherwise return the value as a string. */
    public String getUnevaluatedString()
    { 
      if(valueAsString != null)
        return valueAsString;
      return Integer.toString(value);
    }

    /** Returns the integer value represented by this parameter value that
     * can be used to populate a spreadsheet. The value will be evaluated
     * by following any references of values.
     * <p>
     * If the value cannot be evaluated, the unevaluated string (or an empty
     * string if there is none) is returned.
     * @return the value as an expanded string that can be used to populate a
     * spreadsheet */
    public String getEvaluatedString()
    {
      // If evaluation fails, the raw string (or "" when none was set) is returned instead of an
      // exception.
      String evaluatedValue = valueAsString != null ? valueAsString : "";
      try
      {
        evaluatedValue = Integer.toString(getValue());
      }
      catch(Exception e)
      {
        // keep the unevaluated string
      }
      return evaluatedValue;
    }
  }
  
  /** Gets a value as an int specified parameter reference (which can be
   * evaluated) by the specifier or throws an Exception if that parameter
   * cannot be found, is not set, or cannot be evaluated.
   * @param parameterTypeName the paramter type name for the name of 
   * an integer value
   * @param spec a ParameterSpecifier that parameter type can use to render 
   *             itself
   * @param libs the libraries to search
   * @return the integer value for the parameterTypeName and specifier
   * @exception ParameterNotSetException if a parameter cannot be found or
   * does not have a value set
   */
  public static int getValue(String parameterTypeName, Object spec, List libs)
    throws Exception
  {
    // findWithException throws if no parameter is found. A value of another type fails the cast
    // below with ClassCastException.
    ParameterReference pRef = 
      ParameterReference.findWithException(parameterTypeName, spec, libs);
    IntegerType.Value value = (IntegerType.Value) pRef.getParameterValue();
    if(value == null)
      throw(new ParameterNotSetException(pRef));
    return value.getValue();
  }

  /**
   * Like getValue, but a parameter with no value set returns defaultValue. A parameter that cannot
   * be found still throws.
   */
  public static int getValueOrDefault(String parameterTypeName, Object spec, 
    List libs, int defaultValue) throws Exception
  {
    ParameterReference pRef = 
      ParameterReference.findWithException(parameterTypeName, spec, libs);
    IntegerType.Value value = (IntegerType.Value) pRef.getParameterValue();
    if(value == null)
      return defaultValue;
    return value.getValue();
  }

}
