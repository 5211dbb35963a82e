package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 *  a true or false value
 *
 */

public class BooleanType extends AbstractParameterType implements HasToolTip, TextRepresentable {

  static final long serialVersionUID = 1L;

  /**
   * value object for holding a single boolean.
   */
  public static class Value extends AbstractParameterValue {
  
    static final long serialVersionUID = 1L;

    protected boolean value;
  
    public Value(boolean value) {
        this.value = value;
    }
  
    /**
     * @return the boolean value
     */
    public boolean getValue() {
        return value;
    }
  }

  /**
   * constructor
   * @param name the parameter name
   */
  public BooleanType(String name) {
    super(name);
 }

  /**
   * @see gov.zenleza.mims.cse.parameter.ParameterType#isSatisfiedBy
   * @param parameterValue the parameter instance
   * @return is the parameter satisfied
   */
  public String isSatisfiedBy(ParameterValue parameterValue) {
    // A null value fails, the same as a value of another type.
    if (parameterValue instanceof Value) {
      return null;
    } else {
      return "Invalid type";
    }
  }

  /**
   * @see gov.zenleza.mims.cse.parameter.ParameterType#getValueTableCellRendererComponent
   */
  public Component getValueTableCellRendererComponent(final JTable table,
    final ParameterValue parameterValue, final boolean isSelected,
    final boolean hasFocus, final int row, final int column) {
    // There are three cases: an unset value, a Value drawn by the Boolean renderer, and any other
    // type shown as "<invalid>".
    if (parameterValue == null) {
      return table.getDefaultRenderer(stringClass != null ? stringClass :
         (stringClass = classForName("java.lang.String")))
        .getTableCellRendererComponent(table, "<unset boolean>", isSelected, hasFocus, row, column);
    } else if (parameterValue instanceof Value) {
      // JTable's default renderer for Boolean draws a check box.
      return table.getDefaultRenderer(booleanClass != null ? booleanClass :
          (booleanClass = classForName("java.lang.Boolean")))
        .getTableCellRendererComponent(table, new Boolean(((Value) parameterValue).getValue()),
          isSelected, hasFocus, row, column);
    } else {
      return table.getDefaultRenderer(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))
        .getTableCellRendererComponent(table, "<invalid>", isSelected, hasFocus,
          row, column);
    }
  }

  /**
   * A new editor bound to this type is returned on each call.
   */
  public TableCellEditor getValueTableCellEditor(ParameterType optionalType) {
    return new BooleanEditor(this);
  }

  /****************** Inner class that is the cell editor *******************/

  /**
   * <code>TableCellEditor</code> for editing boolean values with a check box.
   */
  protected static class BooleanEditor extends DefaultCellEditor {
    JCheckBox checkBox;
    private ParameterType optionalType;
    private final BooleanType owner;

    BooleanEditor(final BooleanType owner) {
      super(new JCheckBox());
      this.owner = owner;
      checkBox = (JCheckBox) this.getComponent();
      checkBox.setHorizontalAlignment(JCheckBox.CENTER);
    }

    public Object getCellEditorValue() {
      // Each commit builds a new Value; an earlier Value is never changed.
      Value value = new Value(checkBox.isSelected());
      if (optionalType != null && value != null) {
        String acceptable = optionalType.isSatisfiedBy(value);
        if (acceptable != null) {
          DefaultUserInteractor.get().notify("Invalid Parameter Value",
            acceptable, UserInteractor.ERROR);
        }
      }
      return value;
    }

    public Component getTableCellEditorComponent(JTable table, Object object,
      boolean isSelected, int row, int column) {
      // The cell value must be a Value or null; anything else throws ClassCastException.
      Value value = (Value) object;
      checkBox.setSelected(value != null && value.getValue());
      return checkBox;
    }
  }

  /******************** end of inner class section ************************/

  public void edit(Window owner, boolean editable,
                   CommandProcessor cp) {

    // There are no units to edit here, so no field label or text is passed. The listener handles
    // the description.
    SimpleTypeEditor.apply(owner, null, null, false,
                         new SimpleTypeEditor.DescriptionActionListener(this, cp),
                         (editable ? "Edit " : "View ") + getName(),
                         editable, this);
  }

  /**
   * @see gov.zenleza.mims.library.LibraryMember#getLibraryCategory
   */
  public String getLibraryCategory() {
    return "Boolean Parameter Type";
  }

  public void accept(ParameterTypeVisitor visitor, ParameterValue parameterValue) {
    // The cast rejects values of other types with ClassCastException; null passes through.
    visitor.dispatch(this, (Value) parameterValue);
  }

  /* the rest are overrides for HasToolTip */
  /**
   * @see gov.zenleza.mims.cse.parameter.HasToolTip#getToolTipText
   */
  public String getToolTipText() {
    return "Check Box for true";
  }

  /* the rest are overrides from TextRepresentable */
  /**
   * This is an alternative for implementations that
   * want to be able to change out of various ways of
   * indicating a true or false value to make them canonical
   * @see gov.zenleza.mims.cse.parameter.TextRepresentable#value2String
   * @exception Exception when there is a problem
   * @return the string representing the parameter
   * @param parameterValue the parameter instance
   */
  public String value2String(ParameterValue parameterValue) throws Exception {
    // The output is always "true" or "false", and string2Value reads both back to the same value.
    return ((Value) parameterValue).getValue() ? "true" : "false";
  }

  /**
   * This is an alternative for implementations that
   * want to be able to change out of various ways of
   * indicating a true or false value to make them canonical
   * @see gov.zenleza.mims.cse.parameter.TextRepresentable#string2Value
   * @exception Exception when there is a problem
   * @return the parameter value that is represented by the string
   * @param s the string to build the parameter from
   */
  public ParameterValue string2Value(String s) throws Exception {
    // A null string gives an unset value, not false.
    if (s == null) {
      return null;
    } else {
      // Only a leading t or T counts as true. For example "True" gives true, while "yes", "1" and
      // "" give false.
      String lower = s.toLowerCase();
      return new Value(lower.startsWith("t"));
    }
  }

  /* ************************************************************** */
  /* ****************** utility functions *************************** */
  /* ************************************************************** */

  /**
   * get the boolean value for the argument parameter name
   * @param parameterName the name of the parameter to extract value from
   * @param forWhat the object that is asking for the value
   * @param additionalFinders more mechanisms to search for the parameter
   * @exception Exception when the parameter is not findable, or there is a problem with
   *    reading it
   * @return the boolean value
   */
  public static boolean getValue(final String parameterName, final Object forWhat,
                                 final java.util.List additionalFinders) throws Exception {
    // The lookup throws when no parameter with this name is found. The cast throws
    // ClassCastException when the parameter is not a boolean.
    ParameterReference s =
      ParameterReference.findWithException(parameterName, forWhat, additionalFinders);
    // this cast protects against the possibility that we have the wrong type
    Value value = (Value) s.getParameterValue();
    // An unset parameter is an error here, unlike getValueOrDefault.
    if (value == null) {
      throw new ParameterNotSetException(s);
    } else {
      return value.getValue();
    }
  }

  /**
   * get the boolean value for the argument parameter name
   * @return the boolean value. If the parameter is not a boolean it
   *    will throw a ClassCastException.
   * @param additionalFinders more mechanisms to search for the parameter
   * @param parameterName the name of the parameter to extract value from
   * @param forWhat the object that is asking for the value
   * @param defaultValue the default value to use if the parameter has no value set
   * @throws Exception when the parameter is not findable, or there is a problem with
   *    reading it
   */
  public static boolean getValueOrDefault(final String parameterName, final Object forWhat,
                                          final java.util.List additionalFinders,
                                          final boolean defaultValue) throws Exception {
    ParameterReference s =
      ParameterReference.findWithException(parameterName,  forWhat, additionalFinders);
    Value value = (Value) s.getParameterValue();
    // An unset parameter gives the default. A parameter of the wrong type still throws at the cast
    // above.
    if (value == null) {
      return defaultValue;
    } else {
      return value.getValue();
    }
  }

  /**
   * These static caches hide AbstractParameterType.stringClass and are filled on first use.
   */
  static Class booleanClass, stringClass;
  static Class classForName(final String name) {
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException ee) {
        // The checked exception is turned into an Error, so callers need no throws clause.
        throw new NoClassDefFoundError(ee.getMessage());
      }
  }

}
