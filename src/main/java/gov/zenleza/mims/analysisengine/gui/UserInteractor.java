/*
 * Declares how the analysis engine shows a message or an exception to the user, each with a title,
 * an optional parent component and a numeric message type.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.Component;

/**
 * Tells the user things. The message types are those of
 * <code>gov.zenleza.mims.simpleinteraction</code>: 0 plain, 1 warning, 2 error, 3 note.
 */
public interface UserInteractor
{
    /**
     * @param parent the component the message is about; may be null
     */
    void notify(Component parent, String title, String message, int type);

    void notifyOfException(Component parent, String title, Throwable exception, int type);
}
