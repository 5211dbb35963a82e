package gov.zenleza.mims.mobject;

/**
 * This class is used just for testing purposes
 */
public class TestDIASAwareMObject
    extends DIASAwareMObject {
  protected String statusMessage = "initialized";

  /**
   * Constructor - creates a new MObject for the given object
   *
   * @param newName the Name of this object
   */
  public TestDIASAwareMObject(String newName) {
    super(newName);
  }

  /**
   * Records that registration ran, so a test can read it back through getStatusMessage.
   */
  public void registerForEvents() {
    statusMessage = "events registered";
  }

  public String getStatusMessage() {
    return statusMessage;
  }
}
