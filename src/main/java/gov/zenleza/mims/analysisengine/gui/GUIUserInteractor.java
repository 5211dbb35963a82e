/*
 * Shows each message in a JOptionPane message dialog over the parent, turning the engine's numeric
 * message type into a dialog type.
 */
package gov.zenleza.mims.analysisengine.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Tells the user things in message dialogs over the given parent.
 */
public class GUIUserInteractor implements UserInteractor
{
    /**
     * Indexed by the type number: 0 is plain, 1 warning, 2 error and 3 information.
     */
    private static final int[] MESSAGE_TYPES = {JOptionPane.PLAIN_MESSAGE,
        JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE, JOptionPane.INFORMATION_MESSAGE};

    public void notify(Component parent, String title, String message, int type)
    {
        JOptionPane.showMessageDialog(parent, message, title, messageType(type));
    }

    public void notifyOfException(Component parent, String title, Throwable exception, int type)
    {
        // An exception with a null or empty message is shown by its toString, which includes its
        // class name.
        String message = exception.getMessage();
        if (message == null || message.length() == 0)
        {
            message = exception.toString();
        }
        JOptionPane.showMessageDialog(parent, message, title, messageType(type));
    }

    private static int messageType(int type)
    {
        // Types outside 0 to 3, such as -1 or 7, fall back to a plain message.
        return (type >= 0 && type < MESSAGE_TYPES.length)
            ? MESSAGE_TYPES[type] : JOptionPane.PLAIN_MESSAGE;
    }
}
