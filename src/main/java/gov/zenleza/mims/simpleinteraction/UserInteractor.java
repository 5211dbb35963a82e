/*
 * Declares the single interface through which the program tells and asks its user, with int
 * constants for message kinds, answers and option types. GUIUserInteractor answers with Swing
 * dialogs and StreamUserInteractor with text streams, so callers work the same with or without a
 * display. Of the two selectOption forms, the one taking an option type answers with these
 * constants, while the one taking names answers with an index.
 */
package gov.zenleza.mims.simpleinteraction;

import java.io.File;

/**
 * The messages and questions the mims program puts to its user.
 */
public interface UserInteractor {

    /**
     * Message kinds for notify and notifyOfException.
     */
    public final static int PLAIN = 0;
    /**
     * The three constant groups use separate ranges, 0 to 3, 4 to 8 and 9 to 11, so a value from
     * one group never equals a constant of another.
     */
    public final static int WARNING = 1;
    public final static int ERROR = 2;
    public final static int NOTE = 3;
    /**
     * Answers from the selectOption that takes an option type. NONE means the dialog closed
     * without a button.
     */
    public final static int NONE = 4;
    /**
     * There is no OK answer, so OK comes back as YES.
     */
    public final static int YES = 5;
    public final static int NO = 6;
    public final static int CANCEL = 8;
    /**
     * Option types for selectOption.
     */
    public final static int OK_CANCEL = 9;
    /**
     * GUIUserInteractor also treats any unlisted option type as YES_NO.
     */
    public final static int YES_NO = 10;
    public final static int YES_NO_CANCEL = 11;

    /**
     * Shows a message with a title.
     *
     * @param title Short title.
     * @param message Message to show.
     * @param type Either PLAIN, NOTE, WARNING, or ERROR
     */
    public void notify(String title, String message, int type);

    /**
     * Shows a message for an error or warning.
     *
     * @param title Short title.
     * @param exception The Throwable from the exception.
     * @param type Either PLAIN, NOTE, WARNING, or ERROR
     */
    public void notifyOfException(String title, Throwable exception, int type);

    /**
     * Ask the user for a String value.
     * @param message The message to display to the user.
     * @param defaultAnswer A possible default value.  May be null.
     * @return The String value entered by the user, or null for "cancel".
     */
    public String getString(String title, String message, String defaultAnswer);

    /**
     * Ask the user to select from some set of options.
     * @param message The message to display to the user.
     * @param optionType One of OK_CANCEL, YES_NO, or YES_NO_CANCEL
     * @param defaultOption One of YES, NO, or CANCEL.
     * @return One of YES, NO, CANCEL, or NONE.
     */
    public int selectOption(String title, String message, int optionType, int defaultOption);

    /**
     * Ask the user to select one of the named options.
     * @param options The names for the options.
     * @param defaultOption The index of the default option.
     * @return The index of the selected option, or -1 for "Cancel" or the closebox.
     */
    public int selectOption(String title, String message, String[] options, int defaultOption);

    /**
     * Ask the user to name a file.
     *
     * @return The file entered by the user, or null if "Cancel" was pressed.
     */
    public File specifyFile();
}
