package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.units.StringUnits;
import gov.zenleza.mims.units.Units;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * The root of an inheritance hierarchy of types of time series of
 * double values.
 * This is the basis of definitions for all kinds of time series
 * that can be used as the argument for functions in a simulation-enabled
 * application.
 * The values have only one constraint: that they implement DoubleTimeSeriesValue
 * @see DoubleTimeSeriesValue
 * @see DoubleTimeSeriesType
 */
public abstract class AbstractDoubleTimeSeriesType extends AbstractParameterType
  implements DoubleTimeSeriesType, HasActiveAuxiliaryColumn, HasToolTip {

  static final long serialVersionUID = 1L;

  protected Units units;

  /**
   * a constructor with the units set to "not set"
   */
  public AbstractDoubleTimeSeriesType(String name) {
    super(name);
    // Units start as the text "not set", so getUnits returns a non-null value until setUnits or
    // the unit cell editor changes it.
    units = StringUnits.create("not set");
  }
  
  /**
   * a constructor with initialization of units
   * @param name the name of the parameter
   * @param units the textual representation of units of measurement
   */
  public AbstractDoubleTimeSeriesType(String name, String units) {
    super(name);
    this.units = StringUnits.create(units);
  }

  /**
   * @see gov.zenleza.mims.cse.parameter.ParameterType#isSatisfiedBy
   */
  public String isSatisfiedBy(ParameterValue parameterValue) {
    // A null value is not an instance of anything, so it gets "Invalid type"; returning null means
    // the value is accepted.
    if (parameterValue instanceof DoubleTimeSeriesValue) {
      return null;
    } else {
      return "Invalid type";
    }
  }

  /**
   * @see gov.zenleza.mims.library.LibraryMember#getLibraryCategory
   */
  public String getLibraryCategory() {
    return "Double Time Series Parameter Type";
  }
  
  /* ************************************************************ */
  /* ********************* HasToolTip ************************** */
  /* ************************************************************ */

  /**
   * @see gov.zenleza.mims.cse.parameter.HasToolTip#getToolTipText
   */
  public String getToolTipText() {
    return "Selected " + getLibraryCategory();
  }

  /* ************************************************************ */
  /* ************** DoubleTimeSeriesType ********************** */
  /* ************************************************************ */
  public Units getUnits() {
    return units;
  }

  public void setUnits(Units units) {
    this.units = units;
  }

  /**
   * Gets the <code>TableCellRenderer</code> that is used to render the value
   * portion of the table.
   * @see gov.zenleza.mims.cse.parameter.ParameterType#getValueTableCellRendererComponent
   */
  public Component getValueTableCellRendererComponent(final JTable table,
    final ParameterValue parameterValue, final boolean isSelected,
    final boolean hasFocus, final int row, final int column) {
    String valueString;
    // An unset value shows as an empty cell; otherwise only the count is shown, e.g. a series of
    // 12 values reads "Series of 12 Elements".
    if (parameterValue == null) {
      valueString = "";
    } else {
      int size = ((DoubleTimeSeriesValue) parameterValue).size();
      valueString = "Series of " + Integer.toString(size) + " Elements";
    }
    // String.class is looked up once and kept in the static field, then the table's default String
    // renderer draws the text.
    return table.getDefaultRenderer(stringClass != null ? stringClass :
       (stringClass = classForName("java.lang.String")))
      .getTableCellRendererComponent(table, valueString, isSelected, hasFocus, row, column);
  }

  /**
   * No inline editor is supplied for the value column.
   */
  public TableCellEditor getValueTableCellEditor(ParameterType pt) {
    return null;
  }

  /**
   * get the extended editor used to set the value of this
   * @param owner the owning window of the editor
   * @param editable whether or not the information for the editor is editable
   * @param cp the CommandProcessor for the editor
   * @see gov.zenleza.mims.cse.parameter.ParameterType#edit
   */
  public void edit(Window owner, boolean editable, CommandProcessor cp) {

    // When no processor is given, a new one is used, so the OK handler always has a processor
    // whose history it can clear.
    final CommandProcessor finalCommandProcessor = cp == null
      ? new CommandProcessor() : cp;
    // On OK, the description and the typed unit text are copied back into this type, and only then
    // is the command history cleared.
    ActionListener okActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SimpleTypeEditor s = SimpleTypeEditor.getEditorFromButton((Component) e.getSource());
        AbstractDoubleTimeSeriesType.this.description = s.getDescription();
        String unitString = s.getFieldText();
        AbstractDoubleTimeSeriesType.this.units = StringUnits.create(unitString);
        if (finalCommandProcessor != null) {
          finalCommandProcessor.clearHistory();
        }
      }
    };
    // Null units open the editor with an empty units field.
    String unit = this.units == null ? "" : this.units.toString();
    String title = (editable ? "Edit " : "View ") + getName();
    SimpleTypeEditor.apply(owner, "Units", unit, false, okActionListener, title,
       editable, this);
  }

  protected abstract void editValue(Table table, DoubleTimeSeriesValue value);

  /**
   * This static field hides the one in AbstractParameterType, so the two classes cache
   * String.class separately.
   */
  static Class stringClass;

  /**
   * Gets the <code>TableCellRenderer</code> that is used to render the auxiliary
   * editing dialog portion of the table. It is active only when the value part
   * of the table is not also active.
   * @see gov.zenleza.mims.cse.parameter.HasActiveAuxiliaryColumn#getAuxiliaryValueTableCellRendererComponent
   */
  public Component getAuxiliaryValueTableCellRendererComponent(final Table table,
    final ParameterValue parameterValue, final boolean isSelected,
    final boolean hasFocus, final int row, final int column) {
    // Filled on first use; every call resolves the same class, so repeated filling gives the same
    // result.
    if (stringClass == null) {
      stringClass = this.classForName("java.lang.String");
    }
    return table.getDefaultRenderer(stringClass)
      .getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
  }

  /**
   * Gets the <code>TableCellEditor</code> that is used to edit the units
   * in the auxiliary portion of the table.
   */
  public TableCellEditor getAuxiliaryValueTableCellEditor(final ParameterType pt) {
    // A new editor is built on each call. It writes straight into this type's units field.
    return new UnitEditor(this);
  }

  public boolean shouldEnable(ParameterReference reference) {
    /* this parameter type is enabled only if the parameter does not refer to a
     * different one */
    return !reference.isParameterAReference();
  }

  public void accept(ParameterTypeVisitor parameterTypeVisitor, ParameterValue parameterValue) {
    // A value that is not a DoubleTimeSeriesValue fails here with ClassCastException; null passes
    // the cast.
    parameterTypeVisitor.dispatch(this, (DoubleTimeSeriesValue) parameterValue);
  }

  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ee) {
      // The checked exception is turned into an Error, so callers need no throws clause.
      throw new NoClassDefFoundError(ee.getMessage());
    }
  }

  /************************************************************************/
  /********************* Inner class section ****************************/
  /************************************************************************/

  /**
   * <code>TableCellEditor</code> for editing the units of the owning type.
   */
  protected static class UnitEditor extends DefaultCellEditor {
    JTextField field;
    /**
     * This is a copy of the units taken when editing starts. It is restored if the typed text
     * cannot be turned into units.
     */
    StringUnits origUnits;
    private final AbstractDoubleTimeSeriesType owner;

    UnitEditor(final AbstractDoubleTimeSeriesType owner) {
      super(new JTextField());
      this.owner = owner;
      this.origUnits = null;
      field = (JTextField) this.getComponent();
    }

    public Object getCellEditorValue() {
      String unitText = field.getText();
      try {
        // Empty text clears the units to null rather than creating empty units.
        if (unitText.length() == 0) {
          this.owner.units = null;
        } else {
          this.owner.units = StringUnits.create(field.getText());
        }
      } catch (Exception ee) {
        DefaultUserInteractor.get().notifyOfException("Invalid Units Value", ee, UserInteractor.ERROR);
        this.owner.units = origUnits;
      }
      return this.owner.units;
    }

    public Component getTableCellEditorComponent(JTable table, Object object,
      boolean isSelected, int row, int column) {
      // The copy is rebuilt from the text of the current units, or stays null when none are set.
      this.origUnits = this.owner.units == null ? null
        : StringUnits.create(this.owner.units.toString());
      // Null units show as an empty field. Committing that empty field sets them back to null, so
      // the value makes the round trip unchanged.
      field.setText(this.owner.units == null ? "" : this.owner.units.toString());
      return field;
    }
  }
  
}
