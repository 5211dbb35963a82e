package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.GenericGUICommandSource;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * ObjectImporter is used to import a text file containing one or more
 * modeling objects (Chemicals, Compartments, etc.).
 *
 */
public class ObjectImporter extends Importer
{
    /**
     * Constructor - sets name and description.
     */
    public ObjectImporter()
    {
        super("Object Importer");
        setDescriptionCmd("Imports objects from a text file");
    }
    
    /**
     * Get a file filter object which can be used to restrict user
     * importFiles to those allowed by this importer.
     *
     * @return  FileFilter to restrict allowable importFiles.
     */
    public FileFilter getFileFilter()
    {
        String[] extensions = {"txt", "dat"};
        return new GenericFileFilter("Text files (*.txt, *.dat)", extensions);
    }
    
    /**
     * Get a descriptive name for the type of files which will be
     * imported by this importer.
     *
     * @return Description of files type being imported
     */
    protected String getFileBrowserLabel()
    {
        return "Import TRIM Objects";
    }
    
    /**
     * Returns false - these cannot be added to a scenario.
     * @return  False - not important
     */
    public boolean appliesToScenario()
    {
        return false;
    }
    
    /**
     * Returns true - these can be added to a library.
     * @return  True - not important
     */
    public boolean appliesToLibrary()
    {
        return true;
    }
    
    /**
     * Invalid - fails a debug assertion and returns null. Added to satisfy
     * abstract method in Importer.
     * @param file File holding Object data
     * @param scenario Target scenario - not used.
     * @return  Command representing action to take
     * @exception Exception for invalid use
     * @exception IOException File I/O error
     */
    public Command importFile(File file, Scenario scenario)
        throws Exception, IOException
    {
        // appliesToScenario() returns false, so callers are expected to check it before reaching
        // this overload, which always returns null.
        DebugHelper.debugAssert(false, "Method importFile() cannot be called on ObjectImporter class. Call appliesToScenario() before attempting to call importFile().");
        return null;
    }

    /**
     * Try to import objects from a file. Imports objects into given library.
     *
     * @param file File holding Object data
     * @param library Target library
     *
     * @exception TRIMException Unexpected error occurred
     * @exception IOException Problem reading file
     *
     * @return Command representing action to take
     */
    public Command importFile(File file, Library library)
        throws Exception, IOException
    {
        MessageAccumulator errAcc = null;
        MessageAccumulator warnAcc = null;
        
        Object[] objArray;
        try
        {
            // Always passes here because appliesToLibrary() returns true; the check still holds
            // for a subclass that overrides it.
            if ( !appliesToLibrary() )
                throw new Exception("This importer cannot be used with a library");
            errAcc = new MessageAccumulator( 2 );  // can get ERRORs
            warnAcc = new MessageAccumulator( 1 );
            Array newObjs = readFile(file, library, errAcc, warnAcc);
            
            DebugHelper.printDebugMsg(2, new StringBuffer("readFile() returned: ").append(newObjs).toString());
            // A null result means the parse failed. Errors are shown and no command is returned,
            // so nothing reaches the library.
            if (newObjs == null)
            {
                errAcc.showSummaries(new StringBuffer(String.valueOf(name)).append(" Errors").toString());
                return null;
            }
            
            // Warnings do not stop the import; they are shown and the parsed objects are still
            // added.
            if (warnAcc.haveMessages() )
                warnAcc.showSummaries(new StringBuffer(String.valueOf(name)).append(" Warnings").toString());
            // Copied into a plain array of exactly the parsed count for the command.
            objArray = new Object[newObjs.size()];
            newObjs.copyTo(objArray);
        }
        catch ( TRIMException te )
        {
            // Only this exact message is treated as an expected stop, so its wording must match
            // wherever it is thrown. errAcc is always set by this point, because only readFile()
            // can throw a TRIMException.
            if ( te.getMessage().equals("Error count too high for importer.") )
            {
                errAcc.showSummaries(new StringBuffer(String.valueOf(name)).append(" Errors").toString());
                return null;
            }
            else
                throw te;
        }
        catch ( Error err )  // catch all for weirdness like OutOfMemoryError
        {
            // Errors such as OutOfMemoryError are rethrown as TRIMException with the same message,
            // so callers only need to handle exceptions.
            throw new TRIMException(err.getMessage());
        }
        
        // The library is not changed yet; the returned command names its "addCmd" and carries the
        // parsed objects.
        return new AtomicCommand(library, "addCmd", objArray, Boolean.FALSE);
    }

    /**
     * Party time - actually does the file IO stuff. Have to use two MessageAccumulators
     * because the ObjectParser generates both errors and warnings.
     *
     * @param file - file to read from
     * @param library - new objects will be added to the given library
     * @param errAcc - MessageAccumulator to be filled with error messages from the file
     * @param warnAcc - MessageAccumulator to be filled with warning messages from the file
     * @return Array of transient modeling objects extracted from the file.
     */
    Array readFile(File file, Library library, MessageAccumulator errAcc, MessageAccumulator warnAcc)
         throws IOException, FileNotFoundException, ParseException, TRIMException, Exception
    {

        FileReader fr = null;

        try
        {

            fr = new FileReader(file);
            BufferedReader bf = new BufferedReader(fr);
            ObjectParser parser = new ObjectParser(bf);
            // Returns null when the parse fails; importFile() relies on that.
            return parser.objectFile(library, errAcc, warnAcc);

        }
        finally
        {
            // Runs on success and on any parse exception. Closing the FileReader also covers the
            // BufferedReader, which only wraps it.
            if (fr != null)
            {
                fr.close();
            }

        }

    }
        
    /**
     * Drives the importer for quick and easy debugging by command line and runnig
     * under debugger. Writes output to console.
     *
     * @param args - filenames: <library> <objectfile>
     */
    public static void main(String[] args)
    {    
        if (args.length != 2)
        {
            System.err.println("usage:ObjectImporter <library> <objectfile> ");
            System.exit(1);
        }
        
        DefaultCommandSource.set( new GenericGUICommandSource() );
        ObjectImporter objimp = new ObjectImporter();
        
        try
        {
            Library l = Library.loadLibrary(new File(args[0]));
            File f = new File(args[1]);
            MessageAccumulator errorAccumulator = new MessageAccumulator( 2 );
            MessageAccumulator warningAccumulator = new MessageAccumulator( 1 );
            
            // Calls readFile() directly, so no command is built and the loaded library is never
            // changed.
            Array arr = objimp.readFile(f, l, errorAccumulator, warningAccumulator);
            if (arr == null)
                errorAccumulator.showSummaries(new StringBuffer(String.valueOf(objimp.name)).append(" Errors").toString());
            else
                System.out.println(new StringBuffer("Found ").append(arr.size()).append(" objects.").toString());
            if (arr != null)
            {
                for (int i=0; i<arr.size(); i++)
                {
                    System.out.print(new StringBuffer().append(arr.at(i).getClass()).append("\t").toString());
                    System.out.println(arr.at(i));
                }
            }
            else
            {
                System.out.println("ObjectImporter.readFile() returned null.");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Exits with 0 even after an exception has been printed.
        System.exit(0);
        
    }
}
