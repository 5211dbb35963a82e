package gov.zenleza.trim.util;

/**
 * This interface must be implemented for any class whose GUI will 
 * observe GUIObservables. 
 *
 * Based on Observer class from java.util
 */
 
public interface GUIObserver {
	/**
     * @param code The update code from the GUIObservable
     * @param arg an argument passed to the <code>notifyObservers</code>
     */

	void update(int code, Object arg); 

}
