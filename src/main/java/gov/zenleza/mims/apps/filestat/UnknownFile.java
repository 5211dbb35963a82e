package gov.zenleza.mims.apps.filestat;

// a file whose type is unknown
public class UnknownFile extends AFile
{
  public UnknownFile(String fullName, String fileSeparator)
  {
    super(fullName, fileSeparator, false, "unknown");
  }

  /**
   * Does nothing, so no line counts are computed for unknown files.
   */
  public void computeLOC(){}
}
