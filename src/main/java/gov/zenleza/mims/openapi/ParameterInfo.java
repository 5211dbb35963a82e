/*
 * Immutable value describing one parameter as the API reports it. All four fields are set once in
 * the constructor and are only read afterwards.
 */
package gov.zenleza.mims.openapi;

/**
 * What the API reports about a parameter: its type, name, status (Local, Input or
 * Output) and whether it is required.
 */
public class ParameterInfo
{
  private final String type;

  private final String name;

  /**
   * Holds whatever text was passed in; nothing here checks it against the three statuses.
   */
  private final String status;

  private final boolean required;

  public ParameterInfo(String type, String name, String status, boolean required)
  {
    this.type = type;
    this.name = name;
    this.status = status;
    this.required = required;
  }

  public String getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  public String getStatus()
  {
    return status;
  }

  public boolean isRequired()
  {
    return required;
  }
}
