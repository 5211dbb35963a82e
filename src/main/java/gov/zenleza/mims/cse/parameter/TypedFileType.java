/*
 * Describes a file-path parameter type whose type string is stamped into every value it creates.
 * Values carry both a File and a copy of that string. The edit dialog replaces the type string and
 * description, which affects only values created afterwards. Text conversion goes through the file
 * path.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.CommandProcessor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Parameter type for a file name and path to a file.  The file name can also have an
 * associated type. 
 * 
 */
public class TypedFileType extends FileDirectoryType {
	
	static final long serialVersionUID =1;

	  /**
	   * Each value holds its own copy of the type string, captured at creation, alongside the
	   * file.
	   */
	  public static class Value extends FileDirectoryType.Value {
			protected String type;
			static final long serialVersionUID =1;
			
		  public Value (File file, String type) {
				super(file);
				this.type = type;
			}
		  
		  public Value (String fileName, String type) {
				super(fileName);
				this.type = type;
			}
			  
			/**
			 * @return Returns the file.
			 */
			public File getFile() {
				return file;
			}
			/**
			 * @return Returns the type.
			 */
			public String getType() {
				return type;
			}
		  
	  }
	  
	/**
	 * Stays "" when built with only a name. createParameterFromText and createParameter copy the
	 * current value into each new Value.
	 */
	protected String type = "";

	public TypedFileType(String name) {
		super(name);
		}

	public TypedFileType(String name, String type) {
		super(name);
		this.type = type;
		}

	public boolean isDirectory() {return false;}
	
	public String getToolTipText() {
		return "A file name or path to a file.";
	}

	public void edit(Window parent, boolean editable,CommandProcessor commandProcessor) {
	    // A fresh CommandProcessor is used when none is given, so the history clear on OK always
	    // has a target.
	    final CommandProcessor commProc = (commandProcessor == null)?new CommandProcessor():commandProcessor;
		ActionListener okButtonActionListener =
		    new ActionListener() {
			    public void actionPerformed(ActionEvent ae) {
			    	SimpleTypeEditor ste = SimpleTypeEditor.getEditorFromButton((Component) ae.getSource());
					
			    	description = ste.getDescription();
					type = ste.getFieldText();
					if (commProc!=null) {
					    commProc.clearHistory();
					}
				}
			};
		SimpleTypeEditor.apply(parent, "File Type", type, false,okButtonActionListener, (editable?"Edit ":"View ")+getName(), editable, this);
		}
		
	public String getLibraryCategory() {
		return "Typed File Parameter Type";
	}
	
	public String getValueAsText(ParameterValue pValue) {
		// Returns "" for a null value or for any value that is not a TypedFileType.Value.
		return ((pValue!=null && pValue instanceof TypedFileType.Value)? ((Value)pValue).getFile().getPath() : "");
	}

	public ParameterValue createParameterFromText(String aStringRepresentation) throws Exception {
		return (new TypedFileType.Value(aStringRepresentation,type));
	}
	
	public FileDirectoryType.Value createParameter(File file) throws Exception {
		return (new TypedFileType.Value(file,type));
	}
	


	public void accept(ParameterTypeVisitor visitor, ParameterValue pValue) {
		// A value of another class fails the cast with ClassCastException before dispatch; null
		// passes through.
		visitor.dispatch(this,(Value) pValue);
	}

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }


}
