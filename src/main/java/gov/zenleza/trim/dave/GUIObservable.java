package gov.zenleza.trim.dave;

/** This interface defines the types for objects that we want to
 * represent in the GUI of DAVE
 */
public interface GUIObservable extends Comparable {
  /** Message sent to observer when the object name has changed */
  public static final int NAME_CHANGED = -1;

  /** Message sent to observer when the object description has changed */
  public static final int DESCRIPTION_CHANGED = -2;

  /** Message sent when the object has changed */
  public static final int OBJECT_CHANGED = -3;

  /** Indication that the object will be deleted
   * sent so that observers can interrupt the delete action
   * even though the object themselves cannot
   */
  public static final int OBJECT_DELETED = -4;

  /** Indication that the transaction the object is in is
   * about to close and the object will not be observed
   * the entire transaction might leave.
   */
  public static final int TRANSACTION_ABOUT_TO_CLOSE = -5;

  /** This method sends the specified update code to all observers
   * of this object.  The argument of the message is assumed to
   * be the same as the update code.
   * @param updateCode is the specified update code
   */
  public void notifyObservers(int updateCode);

  /** This method sends the specified update code and argument to all observers
   * of this object.
   * @param updateCode the specified update code to be sent to observers
   * @param argument the specified argument to be sent to observers
   */
  public void notifyObservers(int updateCode, Object argument);

  /** This method adds the specified observer to the list of observers
   * @param observer is the specified observer
   */
  public void addObserver(GUIObserver observer);

  /** This method removes the specified observer from the list of observer
   * @param observer is the specified observer
   */
  public void removeObserver(GUIObserver observer);

  /** This method removes all observers from the list of observers */
  public void removeAllObservers();

  /** This method returns the current number of observers
   * @return int the number of observers
   */
  public int getObserverCount();

  /** Notes that the specified observer, which had previously been
   * notified that this object was about to change, has somehow become
   * invalid.  It should be removed from the list of observers.
   * Effectively we (the observable object) are calling removeObserver
   * for the observer.
   * @param goner the observer that has become invalid
   */
  public void noteObserverGone(GUIObserver goner);

  /** Method to clone a GUIObservable
   * @return Object the cloned object
   * @throws CloneNotSupportedException if the object cannot be cloned
   */
  public Object clone() throws CloneNotSupportedException;

  /** This method retrieves the GUIObservable's unique name
   * @return String the name
   */
  public String getName();

  /** This method returns the string representation of this GUIObservable
   * @return String the name of the GUIObservable
   */
  public String toString();

  /** This method retrieves the description of the GUIObservable
   * @return String the description
   */
  public String getDescription();

  /** This method returns the readable version of the class name for this
   * observable
   * @param includePackage states whether to include information about the package
   * @return String the readable class name of this observable
   */
  public String getReadableClassName(boolean includePackage);

  /** This method returns and identifier for the object consisting of
   * the object's name and class
   * @return String the class and object name of the GUIObservable
   */
  public String getClassAndName();

  /** This method sets a flag stating that we do not care to be updated
   * about changes to this GUIObservable
   */
  public void ignoreUpdates();

  /** This method allows the observers of this GUIObservables to be updated
   * on changes to this GUIObservable
   */
  public void propogateUpdates();

  /** This method returns the update code that was last sent to the
   * observers of this GUIObservable
   * @return int the last update code that was sent
   */
  public int getLastUpdateCode();

  /** This method returns the last object sent in an update to the
   * observers of this GUIObservable
   * @return Object the last object that was sent in an update
   */
  public Object getLastUpdateArgument();
}
