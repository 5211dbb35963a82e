/*
 * Defines the floating-point parameter type and its value class. The type carries units and
 * accepts another type only when it is a DoubleType with compatible units. It turns cell text into
 * a Value, accepting either a number or text containing a ${ reference. A Value holds either a
 * plain double or a text form, and reading it parses the text on every call, first substituting
 * references through ParameterEvaluator. The static getValue helpers find a parameter by name and
 * return its double, and the auxiliary column shows the units as read-only text.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluatableString;
import gov.zenleza.mims.cse.parameter.evaluator.EvaluationException;
import gov.zenleza.mims.cse.parameter.evaluator.ParameterEvaluator;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DoubleType extends StringRenderable implements HasActiveAuxiliaryColumn
{
  static final long serialVersionUID = 1L;

  /**
   * Units of this type; UnitEditor sets it to null when its text is cleared.
   */
  protected Units units;

  //-----------------------------------------------------
  public DoubleType(String f, String units)
  {
    super(f);
    this.units = StringUnits.create(units);
  }

  //-----------------------------------------------------
  public DoubleType(String f)
  {
    super(f);
    this.units = StringUnits.create("not set");
  }

  //-----------------------------------------------------
  public String isSatisfiedBy(ParameterValue parameterValue)
  {
    if (parameterValue instanceof Value)
      return null;
    else
      return "Invalid type";
  }

  //-----------------------------------------------------
  public String isAssignableFrom(ParameterType other)
  {
    // The DoubleType class object is loaded once and cached; any DoubleType or subclass passes
    // this test, and then its units must also be assignable to these units.
    if ((doubleTypeClass == null
        ? (doubleTypeClass = classForName("gov.zenleza.mims.cse.parameter.DoubleType")) : doubleTypeClass)
        .isAssignableFrom(other.getClass()))
    {
      // Returns null when compatible; if these units print as kg and the other's as s, the message
      // ends with Units [kg] are not compatible with [s].
      if (getUnits().isAssignableFrom(((DoubleType) other).getUnits()))
        return null;
      else
        return "The parameter units are not compatible." + "  Units ["
            + getUnits().toString() + "] are not compatible with ["
            + ((DoubleType) other).getUnits().toString() + "].";
    }
    else
    {
      return "The parameter types are not compatible.";
    }
  }

  //----------------------------------------------------
  public String getLibraryCategory()
  {
    return "Floating Point Parameter Type";
  }

	  //----------------------------------------------------
	  public void edit(Window owner, boolean editable, final CommandProcessor cp)
	  {
		// Same editing flow as the time-series type: a missing processor is replaced, and the
		// listener copies the dialog's description and units text into this type before clearing
		// the processor's history.
		final CommandProcessor finalProcessor = (cp == null) ? new CommandProcessor() : cp;
		ActionListener al =
		  new ActionListener()
		  {
		    public void actionPerformed(ActionEvent e)
		    {
		      Object source = e.getSource();
		      Component comp = (Component)source;
		      SimpleTypeEditor ste = SimpleTypeEditor.getEditorFromButton(comp);
		      description = ste.getDescription();
		      String unitsString = ste.getFieldText();
		      units = StringUnits.create(unitsString);
		      if(finalProcessor != null)
		        finalProcessor.clearHistory();
		    }
		  };

		SimpleTypeEditor.apply(
		  owner,
		  "Units",
		  units.toString(),
		  false,
		  al,
		  (editable ? "Edit " : "View ") + getName(),
		  editable,
		  this);

	  }

  //----------------------------------------------------
  public Component getAuxiliaryValueTableCellRendererComponent(
      Table table , ParameterValue value, boolean isSelected, boolean hasFocus,
      int row, int column)
  {
    // The auxiliary column shows the units text through the table's String renderer; since
    // getAuxiliaryValueTableCellEditor returns null, the units cannot be edited in that cell.
    TableCellRenderer tcr =
        table.getDefaultRenderer(
            stringClass == null ? (stringClass = classForName("java.lang.String")):stringClass);
    return tcr.getTableCellRendererComponent(
        table,
        units.toString(),
        isSelected,
        hasFocus,
        row,
        column);
  }

  //----------------------------------------------------
  public TableCellEditor getAuxiliaryValueTableCellEditor(ParameterType objectType)
  {
    return null;
  }

  //----------------------------------------------------
  public boolean shouldEnable(ParameterReference reference)
  {
    return true;
  }

  //----------------------------------------------------
  public Units getUnits()
  {
    return units;
  }

  //---------------------------------------------------
  boolean doesRepresentNumber()
  {
    return true;
  }

  //----------------------------------------------------------------
  protected JTextField getJTextField()
  {
    // Cells use a DoubleField for text entry instead of a plain JTextField.
    return new DoubleField();
  }

  //----------------------------------------------------------------
  public String getValueAsText(ParameterValue pv)
  {
    // Null or foreign values show as empty text; a Value shows its unevaluated string, so a
    // reference such as ${a} stays visible.
    if (pv == null)
    {
      return "";
    }
    if(!(pv instanceof Value))
    {
    	return "";
    }
    return ((Value) pv).getUnevaluatedString();
  }

  //----------------------------------------------------------------
  public ParameterValue createParameterFromText(String s) throws Exception
  {
    // Null text is an error; non-numeric text without ${, such as abc, fails inside
    // Double.parseDouble with NumberFormatException rather than with the Invalid message.
    if (s == null)
      throw new Exception(getLibraryCategory() + " value String is null");

    // text without a parameter reference must parse to a number other than NaN
    
    if (s.indexOf("${") < 0 && Double.isNaN(Double.parseDouble(s)))
      throw new Exception("Invalid " + getLibraryCategory() + " value");

    // The Value keeps the text, not the parsed double, so 1.50 is shown back as 1.50 and a
    // reference is resolved only when getValue is called.
    return new Value(s);
  }

  //----------------------------------------------------------------
  public String getToolTipText()
  {
    return "Enter a floating point number.";
  }

  //-----------------------------------------------------
  protected static class UnitEditor extends DefaultCellEditor
  {
    JTextField field;
    /**
     * Copy of the owner's units taken when editing starts; it is put back if the new text cannot
     * be turned into units.
     */
    StringUnits origUnits;
    private final DoubleType owner;

    //---------------------------------------------
    UnitEditor(DoubleType owner)
    {
      super(new JTextField());
      this.owner = owner;
      origUnits = null;
      // The text field handed to DefaultCellEditor is kept so its text can be filled and read.
      field = (JTextField) getComponent();
    }

    //---------------------------------------------
    public Object getCellEditorValue()
    {
      String s = field.getText();
      try
      {
        // Empty text sets the owner's units to null and other text replaces them; the owner is
        // changed directly inside this getter.
        if (s.length() == 0)
          owner.units = null;
        else
          owner.units = StringUnits.create(field.getText());
      }
      catch (Exception ex)
      {
    	  // On failure the user is shown the error, and the snapshot from the start of editing is
    	  // restored.
    	  DefaultUserInteractor.get().notifyOfException("Invalid Units Value", ex, UserInteractor.ERROR);
        owner.units = origUnits;
      }

      return owner.units;
    }

    //---------------------------------------------
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
      // The snapshot is a new StringUnits rebuilt from the current units' text, or null when no
      // units are set.
      origUnits = owner.units == null ? null : StringUnits.create(owner.units.toString());
      field.setText(owner.units == null ? "" : owner.units.toString());
      return field;
    }

  }

  //-----------------------------------------------------
  public void accept(ParameterTypeVisitor ptv, ParameterValue pv)
  {
    // Hands this type and the value to the visitor; pv must be a DoubleType.Value or null, or the
    // cast fails.
    ptv.dispatch(this, (Value) pv);
  }

  //-----------------------------------------------------------
  public static double getValue(String parentName, Object owner, List referencedParameters)
  throws Exception
  {
	  // Resolves the named parameter; an unset value raises ParameterNotSetException, and
	  // evaluation errors from getValue propagate to the caller.
	  ParameterReference ref = ParameterReference.findWithException(parentName, owner, referencedParameters);
	  Value parameterValue = (Value)ref.getParameterValue();
	  if(parameterValue == null)
		  throw new ParameterNotSetException(ref);
	  return parameterValue.getValue();
  }

  //-----------------------------------------------------------
  public static double getValueOrDefault(String parentName, Object owner, List referencedParameters, double defaultValue)
  throws Exception
  {
	  // Same lookup, but an unset parameter yields defaultValue, so an unset parameter with
	  // default 1.0 returns 1.0.
	  ParameterReference ref = ParameterReference.findWithException(parentName, owner, referencedParameters);
	  Value parameterValue = (Value)ref.getParameterValue();
	  if(parameterValue == null)
	    return defaultValue;
	  return parameterValue.getValue();
  }

  //-----------------------------------------------------
  public static class Value extends AbstractParameterValue implements EvaluatableString
  {
    /**
     * Plain numeric form, returned as is only while valueAsString is null; otherwise it holds the
     * last parsed result.
     */
    protected double value;
    /**
     * Text form, possibly containing ${ references; when it is non-null it takes precedence over
     * value.
     */
    protected String valueAsString;
    static final long serialVersionUID = 1L;

    //---------------------------------------------
    public Value(double value)
    {
      this.value = value;
      this.valueAsString = null;
    }

    //---------------------------------------------
    public Value(String valueAsString)
    {
      // value stays 0.0 until getValue parses the text.
      this.valueAsString = valueAsString;
    }

    //---------------------------------------------
    public double getValue() throws Exception
    {
    	String s;
    	// A value built from a double returns it directly without parsing.
    	if(valueAsString == null)
    		return value;
      s = valueAsString;

      // Text with a reference needs the inherited parameterReference and its specifier to resolve
      // names; if either is missing, EvaluationException is thrown.
      if(valueAsString.indexOf("${") >= 0)
      {
    	  if(parameterReference == null)
        	  throw new EvaluationException("Cannot evaluate value [" + 
    			  valueAsString + "] parameterReference not defined");
    	  if(parameterReference.getParameterSpecifier() == null)
        	  throw new EvaluationException("Cannot evaluate value [" + 
    			  valueAsString + "] ParameterSpecifier not defined");
    	  s = ParameterEvaluator.evaluateString(valueAsString, parameterReference.getParameterSpecifier());
      }
      // The result is cached in value but valueAsString is kept, so each call parses or evaluates
      // again; text 2.5 returns 2.5, and unparsable text throws NumberFormatException.
      value = Double.parseDouble(s);
      return value;
    }

    //---------------------------------------------
    public void setValue(double d)
    {
      value = d;
      // Clearing the text makes the double the value that is read again.
      valueAsString = null;
    }

    //---------------------------------------------
    public void setValue(String s)
    {
      // The old double is left as it is until the next getValue replaces it.
      valueAsString = s;
    }

    //---------------------------------------------
    public String getUnevaluatedString()
    {
      // Value(2.5) gives 2.5, while a Value built from ${a} gives ${a}.
      return valueAsString==null ?
          Double.toString(value) : valueAsString;
    }

    //---------------------------------------------
    public String getEvaluatedString()
    {
      // If evaluation fails, the raw text is returned, or empty text if there is none; ${a} with
      // no reference returns ${a}, and a successful evaluation returns the number as a string.
      String s = valueAsString == null ? "" : valueAsString;

      try
      {
        s = Double.toString(getValue());
      }      
      catch(Exception ex)
      {
          ;// intentionally blank
      }
      
      return s;
    }

  }

  //-----------------------------------------------------
  // Loads a class by name.
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  //-----------------------------------------------------
  static Class doubleTypeClass;
  /**
   * Class caches filled on first use and shared by all instances; doubleTypeClass serves
   * isAssignableFrom and stringClass serves the units renderer.
   */
  static Class stringClass;
  
  //----------------------------------------------
}
