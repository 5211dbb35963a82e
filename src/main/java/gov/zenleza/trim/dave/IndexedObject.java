package gov.zenleza.trim.dave;

/**
 * This class is used to generate a reference pair composed of a target
 * object and its index within a collection of objects.
 */
public class IndexedObject {
  /**
   * Pairs an object with its position; the index defaults to 0.
   */
  private Object object = null;
  private int index;
}
