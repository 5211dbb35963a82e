package gov.zenleza.trim.command;

/**
 * This class is to be used for methods that want to show messages, but have not
 * been passed a CommandSource.  The default is to direct messages to stdout,
 * and read responses from stdin.  If this is not desireable, the main program
 * should call DefaultCommandSource.set() to register another CommandSource.
 */

public class DefaultCommandSource {
    /**
     * Built when the class loads, on the standard streams; set() replaces it for every later
     * caller.
     */
    static CommandSource defaultSource_ = new StreamCommandSource(System.in, 
            System.out, System.err);
    /**
     * Register a new default source of output.  Otherwise, a 
     * StreamCommandSource on the standard streams will be used.
     */
    
    static public void set(CommandSource source)
    {
        defaultSource_ = source;
    }

    /**
     * Get the default source to use if none has been passed to the method.
     * @return The current default CommandSource.
     */
     
    static public CommandSource get()
    {
        return defaultSource_;
    }

	/**
	 * Shows a message with a title that is some type of notice or other
     * non-modal message.
	 *
	 * @param title Short title.
	 * @param message The message to show.
	 * @param type Either PLAIN, NOTE, WARNING, or ERROR
	 */
	public void notify(String title, String message, int type)
    {
        // Forwards to the source current at call time, so a source registered later by set() still
        // takes effect.
        defaultSource_.notify(title, message, type);
    }
    
    /**
     *
     * Shows a message for an error or warning.  Includes traceback, if 
     * available.
     *
     * @param title Short title.
     * @param exception The Throwable from the exception.
     * @param type Either PLAIN, NOTE, WARNING, or ERROR
     */
     
    public void notifyOfException(String title, Throwable exception, int type)
    {
        defaultSource_.notifyOfException(title, exception, type);
    }
    
    /**
     * Demo sending one message of each type to the default source.
     */
    public static void main(String[] args)
    {
        get().notify("Title", "This is a note.", CommandSource.NOTE);
        get().notify("Title", "This is a warning.", CommandSource.WARNING);
        get().notify("Title", "This is plain.", CommandSource.PLAIN);
        get().notify("Title", "This is an error.", CommandSource.ERROR);
    }
}
