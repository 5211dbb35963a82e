/*
 * Implements UserInteractor with modal JOptionPane dialogs and a JFileChooser, all shown without a
 * parent window. Message kinds and option types are translated into JOptionPane constants on the
 * way in, and JOptionPane's answers back into UserInteractor answers on the way out. notify also
 * inserts line breaks so that long messages wrap between words.
 */
package gov.zenleza.mims.simpleinteraction;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * User interaction through Swing dialogs.
 */
public class GUIUserInteractor implements UserInteractor {
    /** Maximum number of characters allowed per line of text before inserting
     * a word wrap */
    public static final int MAX_CHARS_PER_LINE = 80;

    public GUIUserInteractor()
    {
    }

    public void notify(String title, String message, int type)
    {
        int messageType = JOptionPane.PLAIN_MESSAGE; // used for PLAIN and unknown types

        switch(type)
        {
        case WARNING: messageType = JOptionPane.WARNING_MESSAGE; break;
        case ERROR: messageType = JOptionPane.ERROR_MESSAGE; break;
        case NOTE: messageType = JOptionPane.INFORMATION_MESSAGE; break;
        default: break;
        }

        // This is to force line breaks to occur at word breaks.
        StringBuffer sb = new StringBuffer(String.valueOf(message));
        // String.valueOf turns a null message into the text "null" instead of throwing.
        int length = sb.length();
        int lastSpace = 0;
        // lastSpace tracks the latest whitespace seen. At every multiple of 80, a newline is
        // inserted at that spot, before the whitespace, so the break falls between words. In a
        // 100-character message whose last space before index 80 is at 75, the newline goes in at
        // 75.
        for (int i=0; i < length; i++)
        {
            if (Character.isWhitespace(sb.charAt(i)))
                lastSpace = i;
            if (i % MAX_CHARS_PER_LINE == 0)
                sb.replace(lastSpace, lastSpace, "\n");
        }

        JOptionPane.showMessageDialog(null, sb.toString(), title, messageType, null);
    }

    public void notifyOfException(String title, Throwable exception, int type)
    {
        // The stack trace goes to standard error before the dialog. The class name is prefixed
        // only for Error and RuntimeException; a checked exception shows its message alone, and a
        // null message appears as "null".
        exception.printStackTrace();
        notify(title, (exception instanceof Error ||
             exception instanceof RuntimeException ?
             exception.getClass().getName() + ":\n\n" : "") +
             exception.getMessage(), type);
    }

    public String getString(String title, String s, String defaultAnswer)
    {
        // Returns null when the user cancels or closes the dialog.
        return (String) JOptionPane.showInputDialog(null, s, title,
            JOptionPane.PLAIN_MESSAGE, null, null, defaultAnswer);
    }

    public int selectOption(String title, String message, int optionType,
        int defaultOption)
    {
        int dtype = JOptionPane.YES_NO_OPTION;  // used for unknown types
        switch(optionType) {
        case OK_CANCEL:
            dtype = JOptionPane.OK_CANCEL_OPTION;
            break;
        case YES_NO_CANCEL:
            dtype = JOptionPane.YES_NO_CANCEL_OPTION;
            break;
        default:
            break;
        }

        // With no options array, JOptionPane shows its standard buttons for dtype. It returns
        // their index, or CLOSED_OPTION when the dialog is closed.
        int result = JOptionPane.showOptionDialog(null, message, title, dtype,
            JOptionPane.PLAIN_MESSAGE, null, null, null);

        // JOptionPane uses 0 for both YES and OK, so OK is reported as YES.
        switch(result) {
            case JOptionPane.YES_OPTION: return YES;
            case JOptionPane.NO_OPTION: return NO;
            case JOptionPane.CANCEL_OPTION: return CANCEL;
            // CLOSED_OPTION, which is -1, becomes NONE.
            default: return NONE;
        }
    }

    public int selectOption(String title, String message, String[] options,
        int defaultOption)
    {
        // The named options replace the standard buttons, so the result is the chosen index, or -1
        // when the dialog is closed. defaultOption must be a valid index into options.
        return JOptionPane.showOptionDialog(null, message, title,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options,
            options[defaultOption]);
    }

    public File specifyFile()
    {
        JFileChooser chooser = new JFileChooser();
        // Cancel, closing or an error in the chooser all give null.
        if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
        {
            return chooser.getSelectedFile();
        }
        return null;
    }
}
