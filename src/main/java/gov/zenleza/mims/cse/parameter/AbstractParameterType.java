package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.db.DBInfo;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Component;

/**
 *  This describes a generic parameter type
 *
 */

public abstract class AbstractParameterType implements ParameterType {

  static final long serialVersionUID = 1L;

  protected String name;
  protected DBInfo dbInfo;
  protected String description = "";

  /**
   * this constructor is for subclasses.
   */
  public AbstractParameterType(String name) {
    this.name = name;
    // This is called from the constructor, so a subclass override of initDBInfo runs before the
    // subclass's own fields are initialized.
    initDBInfo();
  }

  /**
   * @see gov.zenleza.mims.cse.parameter.ParameterType#clone
   */
  public synchronized Object clone() throws CloneNotSupportedException {
    // The copy is shallow. Giving it a new DBInfo keeps it from sharing the original's DBInfo.
    AbstractParameterType c = (AbstractParameterType) super.clone();
    c.initDBInfo();
    return c;
  }

  /**
   * default, returns a plain clone
   * @see gov.zenleza.mims.library.LibraryMember#cloneForLibrary
   */
  public LibraryMember cloneForLibrary() throws CloneNotSupportedException {
    return (LibraryMember) clone();
  }

  /**
   * This default implementation is geared toward direct instances of this class.
   * @see gov.zenleza.mims.library.LibraryMember#editMember
   */
  public void editMember(EditingInfo editInfo) {
    // editInfo must be non-null. Saving and releasing happen after edit returns, and a save
    // failure is reported to the user instead of being thrown.
    edit(null, true, editInfo.getCommandProcessor());
    try {
      MimsDatabase db = MIMSProperties.getDatabase();
      db.saveObject(this);
      db.releaseObject(this);
    } catch (Exception ee) {
      DefaultUserInteractor.get().notifyOfException("Failure Saving Library Member", ee, UserInteractor.ERROR);
    }
  }

  /**
   * @see gov.zenleza.mims.library.LibraryMember#getName
   */
  public String getName() {
    return name;
  }

  /**
   * override allows "personalizing" of name.
   * @see gov.zenleza.mims.library.LibraryMember#setNameFromLibrary
   * @param name the name to set for the parameter type
   */
  public void setNameFromLibrary(String name) {
    this.name = name;
  }

  /**
   * @see gov.zenleza.mims.library.LibraryMember#getDBInfo
   */
  public DBInfo getDBInfo() {
    return dbInfo;
  }
  /**
   * @see gov.zenleza.mims.library.LibraryMember#getExtentType
   */
  public Class getExtentType() {
    // The extent is the runtime class, so each concrete subclass has its own extent.
    return getClass();
  }

  /**
   * a generic implementation
   */
  protected void initDBInfo() {
    this.dbInfo = new DBInfo();
  }

  /**
   * default implementation, classes can override to get smarter equality tests
   * @see Object#equals
   */
  public boolean equals(Object obj) {
    // Equality depends only on the exact class: two instances of the same class are equal even
    // with different names or descriptions.
    return obj != null && getClass() == obj.getClass();
  }

  /**
   * Instances of two compatible classes can be assigned to each other. A
   * 'good enough' implementation could be based on the type of the argument
   * being an instance of the same class or a superclass of this class.
   * @see gov.zenleza.mims.cse.parameter.ParameterType#isAssignableFrom
   */
  public String isAssignableFrom(ParameterType anotherOne) {
    // Null means compatible. That holds when anotherOne is of this exact class or one of its
    // subclasses; anotherOne must be non-null.
    if ((this.getClass()).isAssignableFrom(anotherOne.getClass())) {
      return null;
    } else {
      return "The parameter types are not compatible.";
    }
  }

  /* ****************************************************************** */
  /* ************** Methods from interface HasDescription ************* */
  /* ********************************************************************** */
  /**
   * @see gov.zenleza.mims.cse.parameter.HasDescription#getDescription
   */
  public String getDescription() {
    return description;
  }

  /**
   * @see gov.zenleza.mims.cse.parameter.HasDescription#setDescription
   * @param s the description to set
   */
  public void setDescription(String s) {
    this.description = s;
  }

  /**
   * Gets the <code>TableCellRenderer</code> that is used to render the auxiliary
   * editing dialog portion of the table. It is active only when the value part
   * of the table is not also active.
   * @see gov.zenleza.mims.cse.parameter.HasActiveAuxiliaryColumn#getAuxiliaryValueTableCellRendererComponent
   * @param value the value
   * @param isSelected whether the cell is selected
   * @param table the table model
   * @param row the row
   * @param column the column
   * @param hasFocus whether the cell has the focus
   * @return the parameter type renderer component
   */
  public Component getAuxiliaryValueTableCellRendererComponent(final Table table,
                                                               final ParameterValue value,
                                                               final boolean isSelected,
                                                               final boolean hasFocus,
                                                               final int row,
                                                               final int column) {
    // String.class is cached on first use in the static field shared by callers in this class.
    return table.getDefaultRenderer(stringClass != null ? stringClass :
       (stringClass = classForName("java.lang.String")))
      .getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
  }

  /**
   * utility function
   */
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ee) {
      throw new NoClassDefFoundError(ee.getMessage());
    }
  }

  /**
   * This is a lazily filled cache for String.class.
   */
  static Class stringClass;
}
