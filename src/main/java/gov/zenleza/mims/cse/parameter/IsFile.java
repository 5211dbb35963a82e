package gov.zenleza.mims.cse.parameter;

import java.io.File;

/** Classes that implement this interface have an associated file */
public interface IsFile
{
  /**
   * Interface fields are implicitly public static final. Serialization reads serialVersionUID only
   * from a class's own declaration.
   */
  static final long serialVersionUID = 1l;

  /**
   * Returns the File associated with the ParameterValue. 
   * @param pv the ParameterValue
   * @return the file dereferenced in the parameter passed in
   */
  public File getFile(ParameterValue pv);
}
