package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.util.Describable;

import java.awt.Component;
import java.awt.Window;
import java.io.Serializable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * An instance of this class determines whether and how a parameter is
 * used by the model and what values it takes.
 * <br>A ParameterType is a type for an object of type ParameterValue.
 */
public interface ParameterType
extends LibraryMember, Serializable,
java.lang.Cloneable, Describable{

    /**
     * Display names for messages and labels. For example, ParameterSetType shows a set of 3 as
     * "Group of 3 Parameter Types" using the plural form.
     */
    public static final String READABLE_CLASS_NAME = "Parameter Type";
    public static final String READABLE_CLASS_NAME_PLURAL = "Parameter Types";
    /**
     * Short form for labels where the full name is too long.
     */
    public static final String SHORT_READABLE_CLASS_NAME = "Parameter";

    /**
     * is this a parameter value of this type?
     */
    public String isSatisfiedBy(ParameterValue v);

    /**
     * is this type the same as the specified type?
     */
    public boolean equals(Object o);

    /**
     * is this type assignable from the specified type?
     */
    public String isAssignableFrom(ParameterType pt);

  /**
   * get the name of the parameter type.
   */
  public String getName();

  /**
   * create an editor for this parameter type for the specified object
   */
  public TableCellEditor getValueTableCellEditor(ParameterType type);

  /**
   * create a renderer for this parameter type
   */
  public Component getValueTableCellRendererComponent(JTable table,
                                                      ParameterValue value,
                                                      boolean isSelected,
                                                      boolean hasFocus,
                                                      int row,
                                                      int column);

  /**
   * create an auxillary renderer for this parameter type
   */
  public Component getAuxiliaryValueTableCellRendererComponent(Table table,
                                                               ParameterValue value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column);

  /**
   * view or edit this parameter type
   */
  public void edit(final Window parent, boolean editable, CommandProcessor commandProcessor);

    /**
     * accepts a ParameterTypeVisitor to dispatch appropriately
     */
    public void accept(ParameterTypeVisitor pTV, ParameterValue pv);

  /**
   * Declared public so callers holding only the interface can clone; Object.clone itself is
   * protected.
   */
  public Object clone()throws CloneNotSupportedException;

}
