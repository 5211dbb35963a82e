package gov.zenleza.trim.dave;

/** Common model-view observable - observer scheme for DAVE
 * Instances of the GUIObserver interface must be registered
 * with instances of the GUIObservable interface to receive
 * update() messages
 */
public interface GUIObserver {
  /** Updates the observer on changes of the specified object
   * based on specified change code.  The argument can be used
   * by the observer to access the specific information that
   * changed
   * @param observable is the observable that is sending a message
   * @param changeCode specifies the nature of the change
   * @param argument is the object that contains more information on the change
   */
  public void update(GUIObservable observable, int changeCode, Object argument);
}
