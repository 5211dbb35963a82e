package gov.zenleza.trim.command;

import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GenericFileFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class shows the output that TRIM's commands wish to display using
 * Swing dialogs.
 * 
 * @see gov.zenleza.trim.command.CommandSource
 *
 */

public class GenericGUICommandSource implements CommandSource {
    /** Maximum number of characters allowed per line of text before inserting
     * a word wrap */
	public static final int MAX_CHARS_PER_LINE = 80;

    public GenericGUICommandSource()
    {
    }
    
    static class TRIMOptionPane extends JOptionPane
    {
        final GenericGUICommandSource owner;
        
        TRIMOptionPane(GenericGUICommandSource source)
        {
            owner = source;
        }
        
        /**
         * Input for JOptionPane to break into new lines without needing a 
         * space near the break point.
         */
        public int getMaxCharactersPerLineCount()
        {
            // 80 * 1.125 = 90. The pane's own hard wrap sits above the 80-column breaks inserted
            // by notify, so it only splits runs with no whitespace.
            return (int)(MAX_CHARS_PER_LINE * 1.125);
        }
    }
    /**
	 * Shows a message with a title that is some type of notice or other
     * non-modal message.
	 *
	 * @param title The title to show the message with.
	 * @param message The message to show.
	 * @param type Either PLAIN, NOTE, WARNING, or ERROR
	 */
	public void notify(String title, String message, int type)
    {
		int messageType = TRIMOptionPane.PLAIN_MESSAGE; // used for PLAIN and unknown types
		
		switch(type)
		{
		case WARNING: messageType = TRIMOptionPane.WARNING_MESSAGE; break;
		case ERROR: messageType = TRIMOptionPane.ERROR_MESSAGE; break;
		case NOTE: messageType = TRIMOptionPane.INFORMATION_MESSAGE; break;
		default: break;
		}
			
        // This is to force line breaks to occur at word breaks.
        StringBuffer sb = new StringBuffer(message);
        int length = sb.length();
        int lastSpace = 0;
        // At each index that is a multiple of 80 (0, 80, 160 ...) a newline goes in front of the
        // last whitespace seen; whitespace at 75 gives a break before index 75 when i reaches 80.
        // The bound is the original length, and each insertion shifts later characters by one.
        for (int i=0; i < length; i++)
        {
            if (Character.isWhitespace(sb.charAt(i)))
                lastSpace = i;
            if (i % MAX_CHARS_PER_LINE == 0)
                sb.replace(lastSpace, lastSpace, "\n");
        }

		// A null icon gives the pane's default icon for messageType.
		TRIMOptionPane.showMessageDialog( MainGUI.getMainGUI(), 
            sb.toString(), title, messageType, null );
    }
    
    public void notifyOfException(String title, Throwable exception, int type)
    {
        exception.printStackTrace();
        // Error and RuntimeException get their class name in front of the message; other
        // exceptions show only the message, which reads "null" if the exception has none. The
        // trace goes to stderr first.
        notify(title, (exception instanceof Error ||
             exception instanceof RuntimeException ?
             exception.getClass().getName() + ":\n\n" : "") +
             exception.getMessage(), type);
    }
    
    public String getString(String title, String s, String defaultAnswer)
    {
        // Returns null when the user cancels or closes the dialog.
        return (String) TRIMOptionPane.showInputDialog(
            MainGUI.getMainGUI(), s, title, TRIMOptionPane.PLAIN_MESSAGE, 
            null, null, defaultAnswer );
    }
    
    /**
     * Ask the user to select from some set of options.
     * @param message The message to display to the user.
     * @param optionType One of OK_CANCEL, YES_NO, or YES_NO_CANCEL
     * @param defaultOption One of YES, NO, or CANCEL.
     * @return One of YES, NO, CANCEL, or NONE.
     */
    public int selectOption(String title, String message, int optionType, 
        int defaultOption)
    {
        // An unknown optionType fails the debug assertion and otherwise falls back to yes/no.
        int dtype = TRIMOptionPane.YES_NO_OPTION;  // used for unknown types
        switch(optionType) {
        case CommandSource.OK_CANCEL: 
            dtype = TRIMOptionPane.OK_CANCEL_OPTION;
            break;
        case CommandSource.YES_NO_CANCEL: 
            dtype = TRIMOptionPane.YES_NO_CANCEL_OPTION;
            break;
        case CommandSource.YES_NO: 
            dtype = TRIMOptionPane.YES_NO_OPTION;
            break;
        default:
                DebugHelper.debugAssert( false );
        }

        // With no option names the pane shows the standard buttons for dtype.
        int result = TRIMOptionPane.showOptionDialog(MainGUI.getMainGUI(), 
                            message, title, dtype, TRIMOptionPane.PLAIN_MESSAGE, 
                            null, null, null );

        // JOptionPane uses 0 for both YES and OK, so OK is reported as YES; closing the dialog
        // (-1) becomes NONE.
        switch(result) {
            case TRIMOptionPane.YES_OPTION:
                result = CommandSource.YES; break;
            case TRIMOptionPane.NO_OPTION:
                result = CommandSource.NO; break;
            case TRIMOptionPane.CANCEL_OPTION:
                result = CommandSource.CANCEL; break;
            default:
                result = CommandSource.NONE; break;
        }
                        
        return result;
    }

    /**
     * Ask the user to select one of a set of options.
     * @param message The message to display to the user.
     * @param options The names for the options.
     * @param defaultOption The index of the default option, which must be in the
     *        range 0 to options.length - 1.
     * @return The index of the selected option, or -1 to indicate that "Cancel"
     *         or the closebox were used.
     */
     
    public int selectOption(String title, String message, String[] options, 
        int defaultOption)
    {
        // With option names supplied the pane shows them instead of dtype's buttons and returns
        // the chosen index, or -1 when closed. A defaultOption outside the array throws
        // ArrayIndexOutOfBoundsException.
        int dtype = TRIMOptionPane.YES_NO_CANCEL_OPTION;
        return TRIMOptionPane.showOptionDialog(MainGUI.getMainGUI(), 
            message, title, dtype, TRIMOptionPane.PLAIN_MESSAGE, null, options, 
            options[defaultOption] );
    }

    /**
     *
     * Prompts the user to specify a file to use.  No filtering is done, so the
     * exact name of the selected file is returned.
     *
     * @return File selected by the user, or null if "Cancel".
     */
     
    public File specifyFile()
    {
		JFileChooser chooser = new JFileChooser();
		// A null parent centres the dialog on the screen.
		int returnVal = chooser.showOpenDialog(null);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			return chooser.getSelectedFile();
		}
		return null;
    }

    public File specifyFile(String title, String fileTypeDescription, 
        String directory, String fileName, String fileExtension)
    {
        JFileChooser chooser;
        // With a file name the chooser opens in the directory holding that file; otherwise it
        // opens at directory.
        if(fileName != null && fileName.length() > 0)
        {
            chooser = new JFileChooser(new File(directory, fileName));
        }
        else
        {
            chooser = new JFileChooser(directory);
        }
        // For "Data" and "csv" the filter is labelled "Data Files (*.csv)".
        String filterName = fileTypeDescription + " Files (*." + fileExtension + ")";
        GenericFileFilter filter = new GenericFileFilter(filterName, fileExtension);
        chooser.addChoosableFileFilter(filter);

        if( chooser.showDialog(MainGUI.getMainGUI(), title) ==
            JFileChooser.APPROVE_OPTION )
        {
            return chooser.getSelectedFile();
        }
        else
        {
            // user cancelled, return null
            return null;
        }
    }
    
    public static void main(String[] args)
    {
        GenericGUICommandSource frame = new GenericGUICommandSource();
        frame.notify("Test", "Don't forget to kill the program", CommandSource.NOTE);
        
        GenericGUICommandSource cs = new GenericGUICommandSource();
        String[] s = {"One","Two","Three","Four","Five"};
        int i = cs.selectOption("Choose option", 
            "Please press one of the buttons below.",
            s, 0);
        System.err.println("returned a " + i);
        s = new String[] {"Fish","Fowl","Phesant","Venison","Poultry",
            "Crustacean"};
        i = cs.selectOption("Choose option", 
            "Please press one of the buttons below.",
            s, 3);
        System.err.println("returned a " + i);
        // Swing threads keep the JVM alive after the dialogs close, so the demo exits explicitly.
        System.exit(0);
    }

}
