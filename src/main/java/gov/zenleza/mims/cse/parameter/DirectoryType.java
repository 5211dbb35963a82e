package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;

import java.awt.Window;

/** 
  A DirectoryType is used to hold parameter values that
  indicate the name of a directory.
  */

public class DirectoryType extends FileDirectoryType {
  static final long serialVersionUID = 1L;
  /** 
    Constructor which creates a new DirectoryType instance.
    @param name the name for this type
   */
  public DirectoryType( String name) {
    super( name);
  }

  /**
   * Always true for this type, marking its values as directories rather than files.
   */
  public boolean isDirectory() {
    return true;
  }
    
  /** 
    Returns the string description of this file type.
    @return a description of this file type.
   */
  public String getToolTipText () {
    return "A directory name or path to a directory.";
  }         

  /**
   * Performs a edit operation on this type.
   * @param parent the parent window
   * @param modifyOK  false if this objects value can not be modified
   * @param cp for executing command based on operation
   */
  public void edit ( Window parent, boolean modifyOK, CommandProcessor cp) {
    // modifyOK sets both the dialog title, "Edit" or "View" plus the type name, and whether the
    // editor allows changes.
    SimpleTypeEditor.apply ( parent, null, null, false, 
        new SimpleTypeEditor.DescriptionActionListener(this, cp), 
        (modifyOK) ? "Edit " + this.getName() : "View " + this.getName(),
        modifyOK, this);
  }

  /** 
   * Gets the name that is used to identify this category of element 
   * library.
   * @return A String containing the name that is used to identify this 
   * category of element library.
   */
  public String getLibraryCategory () {
    return ("Directory Parameter Type");
  }

  /**
   * Accept the given visitor on behalf of this parameter type.
   * Should call back to visitor with the parameter value.
   * @param visitor the parameter type visitor
   * @param parameterObj the parameter value object for this type.
   */
  public void accept ( ParameterTypeVisitor visitor, ParameterValue parameterObj) {
    // Only FileDirectoryType.Value or null reach the visitor; any other value type is ignored.
    if ( parameterObj instanceof FileDirectoryType.Value) {
      visitor.dispatch ( this, (FileDirectoryType.Value) parameterObj);
    } else if ( parameterObj == null) {
      // The cast on null selects the dispatch overload that takes a FileDirectoryType.Value.
      visitor.dispatch ( this, (FileDirectoryType.Value) null);
    }
  }
}
