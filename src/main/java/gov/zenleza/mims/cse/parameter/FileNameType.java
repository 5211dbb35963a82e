package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;

import java.awt.Window;

/**
 *  Class defining behavior of a parameter that selects a file
 * . Parameter value is a string.
 *
 */
public class FileNameType extends FileDirectoryType {

    static final long serialVersionUID = 1L;

    /**
     * Construct an instance with the specified name and a null value.
     * @param name The name of the type.
     */
    public FileNameType( String name) {
        super( name);
    }

    /**
     * @return true if this parameter is supposed to represent a directory,
     * false if it is a file.
     */
    public boolean isDirectory() {
        // Makes the Browse dialog accept plain files only.
        return false;
    }

    /**
     * Get the full description of this parameter. Subclasses should explain what
     * they represent and how they are used.
     * @return a description of this parameter.
     */
    public String getToolTipText() {
        return "A file name or path to a file.";
    }

    /**
     * Pop up a dialog to edit or view the description of this type.
     *
     * @param parent
     * @param editable
     * @param commandProcessor
     */
    public void edit( Window parent, boolean editable, CommandProcessor commandProcessor) {
        // The dialog title is "Edit " or "View " followed by the type name, depending on editable.
        SimpleTypeEditor.apply( parent, null, null, false, new SimpleTypeEditor.DescriptionActionListener( this, commandProcessor), (editable ? "Edit " : "View ") + getName(), editable, this);
    }

    public String getLibraryCategory() {
        return "File Name Parameter Type";
    }

    public void accept( ParameterTypeVisitor visitor, ParameterValue value) {
        // value must be a FileDirectoryType.Value; any other class causes a ClassCastException.
        visitor.dispatch( this, (FileDirectoryType.Value) value);
    }


}
