/*
 * Keeps one UserInteractor in a static field for the whole program. set replaces it, and get
 * returns the current one, so every later caller of get sees the change.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.Component;

/**
 * Holds the user interactor the analysis engine and its programs use. Until one is set,
 * messages go to the default user interactor of <code>gov.zenleza.mims.simpleinteraction</code>
 * (the standard streams, unless the program set another).
 */
public class DefaultUserInteractor
{
    /**
     * The starting interactor looks up the simpleinteraction default on every call, so a change
     * made there later still takes effect. It drops the parent component.
     */
    static UserInteractor defaultUserInteractor = new UserInteractor()
    {
        public void notify(Component parent, String title, String message, int type)
        {
            gov.zenleza.mims.simpleinteraction.DefaultUserInteractor.get()
                .notify(title, message, type);
        }

        public void notifyOfException(Component parent, String title, Throwable exception,
            int type)
        {
            gov.zenleza.mims.simpleinteraction.DefaultUserInteractor.get()
                .notifyOfException(title, exception, type);
        }
    };

    public static void set(UserInteractor userInteractor)
    {
        // Nothing is checked here, so after set(null), get returns null.
        defaultUserInteractor = userInteractor;
    }

    public static UserInteractor get()
    {
        return defaultUserInteractor;
    }
}
