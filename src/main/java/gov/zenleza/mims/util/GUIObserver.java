package gov.zenleza.mims.util;

/**
 * An tableView that listens to an GUIObservable and will be notified when changes occur.
 */
public interface GUIObserver {
    /**
     * The observed object, observable, has changed code and arg.
     *
     * @param observable the observed object.
     * @param code an identifier of the reason for the notification.
     * @param arg additonal information about the change.
     */
    public void update(GUIObservable observable, int code, Object arg);
}
