package gov.zenleza.trim.command;

import java.io.File;

/**
 *
 * This interface serves as an abstraction for the output that TRIM's commands 
 * will wish to display.  Note that an implementation of Command will generally 
 * not call these commands, but rather CommandResult.
 * 
 */

public interface CommandSource {
    
    /**
     * Message kinds for notify and notifyOfException. GenericGUICommandSource shows any value
     * other than WARNING, ERROR and NOTE as plain.
     */
    public final static int PLAIN = 0;
    public final static int WARNING = 1;
    public final static int ERROR = 2;
    public final static int NOTE = 3;
    /**
     * Answers from the selectOption that takes an option type. NONE means the dialog closed
     * without a button; no constant has the value 7.
     */
    public final static int NONE = 4;
    public final static int YES = 5;
    public final static int NO = 6;
    public final static int CANCEL = 8;
    /**
     * Option types for selectOption. They share one number range with the answers, so an answer
     * must never be tested against these. The selectOption that takes option names returns an
     * index instead of any of these constants.
     */
    public final static int OK_CANCEL = 9;
    public final static int YES_NO = 10;
    public final static int YES_NO_CANCEL = 11;
    
	/**
	 * Shows a message with a title that is some type of notice or other
     * non-modal message.
	 *
	 * @param title Short title.
	 * @param message Message to show.
	 * @param type Either PLAIN, NOTE, WARNING, or ERROR
	 */
	 
	public void notify(String title, String message, int type);
    
    /**
     *
     * Shows a message for an error or warning.  Includes traceback, if 
     * available.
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

    public int selectOption(String title, String message, int optionType, 
        int defaultOption);

    /**
     * Ask the user to select from some set of options, which are specified.
     * @param message The message to display to the user.
     * @param options The names for the options.
     * @param defaultOption The index of the default option, which must be in the
     *        range 0 to options.length - 1.
     * @return The index of the selected option, or -1 to indicate that "Cancel"
     *         or the closebox were used.
     */

    public int selectOption(String title, String message, String[] options, 
        int defaultOption);
        
    /**
     * Ask the user to name a file to use and return it.  No filtering is
     * done, and the exact filename and path as entered by the user is returned.
     *
     * @return The file entered by the user, or null if "Cancel" was
     *         pressed.
     */
    
    public File specifyFile();
    
    /**
     * Ask the user to name a file to use and return it.  Filters out 
     * files of the specified type.  The exact filename and path as entered by 
     * the user is returned.
     *
     * @param title A title for the dialog.
     * @param fileTypeDescription A short label describing the type of file
     *        being specified.  It should be only a few words long.
     * @param initialDirectory The directory to initially display.  If a file is 
     *        already selectected, it should be shown with a dashed outline when 
     *        the directory is listed.  Feel free to pass "" for this.
     * @param initialFile If an initially selected file should be displayed, 
     *        include it here.  Feel free to pass "" for this.
     * @param extension The filename extension.
     *
     * @return The file entered by the user, or null if "Cancel" was
     *         pressed.
     */
    
    public File specifyFile(String title, String fileTypeDescription, 
        String initialDirectory, String initialFile, String extension);

}
