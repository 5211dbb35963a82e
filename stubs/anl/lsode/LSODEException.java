// Stand-in for the Java LSODE package anl.lsode: the failure of an integration.
package anl.lsode;

public class LSODEException extends Exception
{
  public LSODEException(String message)
  {
    super(message);
  }
}
