/*
 * Supplies objects by class name to a chooser panel, which registers as an observer and rebuilds
 * its tree on updates.
 */
package gov.zenleza.trim.util;

public interface ObjectChooser
{
	public GUIObservable[] getObjects(String className);
	public void addObserver(GUIObserver o);
}
