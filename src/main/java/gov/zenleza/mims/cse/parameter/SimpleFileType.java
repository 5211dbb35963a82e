/*
 * File-name parameter type filed under the "File Parameter Type" library category; accept casts
 * the value to FileDirectoryType.Value for the visitor.
 */
package gov.zenleza.mims.cse.parameter;

public class SimpleFileType extends FileNameType {
	static final long serialVersionUID = 1L;
	public SimpleFileType(String name) {
		super(name);
	}

	
	public String getLibraryCategory() {
		return "File Parameter Type";
	}

	public void accept(ParameterTypeVisitor v, ParameterValue value) {
		v.dispatch(this, (FileDirectoryType.Value)value);
	}
}
