package gov.zenleza.mims.util;

/**
 * A object that a gui Observer can register with to be notified when the state
 * of this object changes. All implementations of thia must call notifyObservers
 * with a negative value if each of the methods hed here is overridden.
 */
public interface GUIObservable extends Comparable {

    /**
     * Used to notify observers that the name has changed.
     */
    public static final int NAME_CHANGED = -1;
    
    /**
     * Used to notify observers that the description has changed.
     */
    public static final int DESCRIPTION_CHANGED = -2;
    
    /**
     * Used to notify observers that the object has changed.
     * A more specific action will be preferred.
     */
    public static final int OBJECT_CHANGED = -3;
    
    /**
     * Used to notify observers that the object has been deleted.
     */
    public static final int OBJECT_DELETED = -4;
    
    /**
     * Used to notify observers that the when database attatched to object is
     * about to close.
     */
    public static final int TRANSACTION_ABOUT_TO_CLOSE = -5;
    
    /**
     * Notify all observers that the state of the observalbe has changed.
     *
     * @param code the type of state change. An observer may choose to ignore
     *      any code.  Note that codes greater that -1 should be specified.
     */
    public void notifyObservers(int code);

    /**
     * Notify all observers that the state of the observalbe has changed.
     * This includes the given argument.
     *
     * @param code the type of state change. An observer may choose to ignore
     *      any code. Note that codes greater that -1 should be specified.
     * @param arg the information about the change.
     */
    public void notifyObservers(int code, Object arg);

    /**
     * Registers observer to receive notification.
     *
     * @param obs the Observer to register.
     */
    public void addObserver(GUIObserver obs);

    /**
     * Removes observer from this Observable's notification list.
     *
     * @param obs Observer
     */
    public void removeObserver(GUIObserver obs);

    /**
     * Removes all observers from the notification list.
     */
    public void removeAllObservers();

    /**
     * Determines the number of details views (observers) for this observable.
     *
     * @return the number of observers
     */
    public int getObserverCount();

    /**
     * Records the removal of an observer. The Observable can go ahead and remove
     * the observer.
     *
     * @param observer the observer to remove.
     */
    public void noteObserverGone(GUIObserver observer);

    /**
     * Return a deep copy of this. The clone will not be in the database.
     *
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException;
    
    /**
     * The unique name of this objectManager.
     *
     * @return the name
     */
    public String getName();
    
    /**
     * The unique name of this objectManager.
     *
     * @return the name
     */
    public String toString();
        
    /**
     * Return a short description of this observable.
     *
     * @return String
     */
    public String getDescription();
    
    /**
     * Return the plugin class name without the package.
     *
     * @param plural true for plural version
     * @return the plugin class name without the package.
     */
    public String getReadableClassName(boolean plural);

    /**
     * Return the class name without the package and the name of this in the form
     * "[Name]: [Class]".
     *
     * @return the name and class of the given object.
     */
    public String getClassAndName();
    
    /**
     * Ignore updates to this object. It should begin updating on the next
     * call to propogateUpdates.
     *
     */
   public void ignoreUpdates();
   
   /**
     * Send notification of an update and begin notification of changes again.
     * It should send a notification to update all observers.
     */
    
    public void propogateUpdates();
    /**
     * Return the update code associated with the last notification. This must
     * be called before the notification is sent to avoid getting an object
     * associated with a different update.
     *
     * @return int
     */
    public  int getLastUpdateCode();

    /**
     * Return the update argument associated with the last notification. This must
     * be called before the notification is sent to avoid getting an object
     * associated with a different update.
     *
     * @return Object
     */
    public  Object getLastUpdateArgument();

}
