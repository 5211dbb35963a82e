package gov.zenleza.mims.cse.parameter;

/** This interface provides a method getToolTipText which returns the tip string for this
 * parameter type, shown in a tool tip over
 * a parameter cell in a spreadsheet such as a ParameterTable. This is shared
 * by all of the parameters that are instances of the same ParameterType.
 */
public interface HasToolTip
{
  /** The serial version UID. */
  static final long serialVersionUID = 1L;

   /**
  * Returns the tip string for this parameter type, shown in a tool tip over
  * a parameter cell in a spreadsheet such as a ParameterTable. This is shared
  * by all of the parameters that are instances of the same ParameterType.
  * @return the tip string for this parameter type
  */
  public String getToolTipText();
}
