/*
 * Imports volume elements from a .txt or .dat file into a scenario or a library, returning an
 * undoable command instead of changing them directly. Both importFile variants call readFile,
 * which parses the file with VEParser2 against a list of library files and an optional outdoor
 * environment. readFile reports either the parse errors or the element count, and returns null
 * when parsing failed. The scenario variant pairs each element with the scenario's outdoor
 * environment and builds an addObjectsCmd on that environment. The library variant builds an
 * addCmd on the library. Java Errors raised during the import are turned into TRIMExceptions that
 * carry the same message.
 */
package gov.zenleza.trim.pluggable;

import com.metamata.parse.ParseException;
import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.outdoorenvt.SpatialStructureInfo;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.TRIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public class VolumeElementImporter2 extends Importer 
{
	public VolumeElementImporter2() 
	{
		super("Volume Element Importer");
		setDescriptionCmd("Imports volume elements from a text file");
	}

	public FileFilter getFileFilter()
	{
		String extensions[] = { "txt", "dat" };
		return new GenericFileFilter("Text files (*.txt, *.dat)", extensions);
	}

	protected String getFileBrowserLabel()
	{
		return "Import Volume Elements";
	}
	
	public boolean appliesToScenario()
	{
		return true;
	}

	public boolean appliesToLibrary()
	{
		return true;
	}

	public Command importFile(File file, Scenario scenario) 
		throws Exception, IOException
	{
		// Errors raised while reading are rethrown as TRIMExceptions
		OutdoorEnvironment outdoorEnvt;
		Array objectInfo;
		try
		{
			// appliesToScenario returns true in this class, so this throw only matters in a
			// subclass that overrides it.
			if (!appliesToScenario())
			{
				throw new Exception("This importer cannot be used with a scenario");
			}
			outdoorEnvt = scenario.getOutdoorEnvironment();
			// The parser receives the parent project's full list of library files together with
			// the scenario's environment.
			Array volumeElements = readFile(file, outdoorEnvt, scenario.getParentProject().getLibraryFiles());
			if (volumeElements == null)
			{
				// Null means parsing failed and readFile has already shown the error summaries, so
				// no command is returned.
				return null;
			}
			objectInfo = new Array();
			for (int i = 0; i < volumeElements.size(); i++)
			{
				Object userObjects[] = new Object[2];

				userObjects[0] = outdoorEnvt;
				userObjects[1] = volumeElements.at(i);

				// Each SpatialStructureInfo pairs the target environment with one element, so
				// importing 3 elements gives 3 entries in objectInfo.
				SpatialStructureInfo ssi = new SpatialStructureInfo(userObjects);
				objectInfo.add(ssi);
			}

			
		}
		catch (Error err) {
			throw new TRIMException(err.getMessage());
		}

		// Nothing is added yet; executing the returned command calls addObjectsCmd on the
		// environment with the whole list.
		return new AtomicCommand(outdoorEnvt, "addObjectsCmd", objectInfo);
	}

	public Command importFile(File file, Library library) 
		throws Exception, IOException
	{
		// Errors raised while reading are rethrown as TRIMExceptions
		try
		{
			if (!appliesToLibrary())
			{
				throw new Exception("This importer cannot be used with a library");
			}
			Array libraries = new Array();
			libraries.add(library.getFile());
			// A library import passes no outdoor environment, and the parser sees only this one
			// library's file.
			Array volumeElements = readFile(file, null, libraries);
			if (volumeElements == null)
			{
				return null;
			}
			Object veArray[] = new Object[volumeElements.size()];
			volumeElements.copyTo(veArray);

			// The element array and Boolean.FALSE become the arguments of the library's addCmd
			// when the command runs.
			return new AtomicCommand(library, "addCmd", veArray, Boolean.FALSE);
		}
		catch (Error err) {
			throw new TRIMException(err.getMessage());
		}
	}

	Array readFile(File file, OutdoorEnvironment outdoorEnvt, Array libraries) 
		throws IOException, FileNotFoundException, ParseException, Exception
	{
		// The reader is closed even if parsing fails
		FileReader fr = null;
		try 
		{
			fr = new FileReader(file);		
			BufferedReader bf = new BufferedReader(fr);

			// Now let's parse this guy!
			VEParser2 parser = new VEParser2(bf);
			MessageAccumulator accumulator = new MessageAccumulator(2);
			Array volumeElements = parser.VEFile(accumulator, libraries, outdoorEnvt);
			if (volumeElements == null) 
			{
				// All errors collected during parsing are shown in one summary, titled with the
				// importer name, for example "Volume Element Importer Errors".
				accumulator.showSummaries(this.name + " Errors");
			}
			else
			{
				// On success, a note such as "Found 12 volume elements." is sent to the default
				// command source.
				DefaultCommandSource.get().notify(this.name, "Found " + volumeElements.size() + " volume elements.", CommandSource.NOTE);
			}
			return volumeElements;
		}
		finally
		{
			// fr stays null only if opening the file threw. Closing the FileReader releases the
			// file that the BufferedReader reads through.
			if (fr != null)
			{
				fr.close();
			}
		}

	}
}
