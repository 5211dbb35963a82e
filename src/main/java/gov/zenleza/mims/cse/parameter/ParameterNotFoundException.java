package gov.zenleza.mims.cse.parameter;

public class ParameterNotFoundException extends Exception {
  /**
   * Constructs a <code>ParameterNotFoundException</code> with the parameterName.
   *
   * @param   parameterName   the parameter name that was not found
   * @param   s an object appended in parentheses to the message, if not null
   */
  public ParameterNotFoundException(String parameterName, Object s) {
     // For example, ("x", "y") gives "Could not find parameter: x(y)", with no space before the
     // parenthesis.
     super("Could not find parameter: " + parameterName +
           ((s == null) ? "" : ("(" + s + ")")));
  }
}
