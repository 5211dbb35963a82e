package gov.zenleza.trim.pluggable;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Scenario;
import gov.zenleza.trim.main.Main;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.TRIMException;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

   /**
    *  Abstract class representing a component which can import data from a
    *  text file into a TRIM scenario or library.
    *
    *  @see      FileFilter
    */
public abstract class Importer extends Pluggable {

   /**
    *  Creates an Importer specifying the name to use in menus, help and
    *  documentation.
    *
    *  @param  name  The default name to use in menus, help and documentation
    */
   public Importer(String name) { super(name); }
    
   /**
   *  Returns a readable name for this type of pluggable.
   *
   *  @param  plural <CODE>true</CODE> if the plural form is to be returned.
   *  @return  "Importers" or "Importer"
   */
   public String getReadableClassName(boolean plural) {
       return plural ? "Importers" : "Importer";
   }
   
   /**
   *  Get an Array of the available Importers.
   * 
   *  @param  forScenarios  Select importers for Scenarios
   *  @param  forLibraries  Select importers for Libraries
   *
   *  @return  The list of importers
   */
   public static Array getKnownImporters(boolean forScenarios, boolean forLibraries) 
   throws IOException, TRIMException, ClassNotFoundException,
   IllegalAccessException, InstantiationException
   {
      // Rebuilt with fresh instances on every call, so the result reflects only this call's flags.
      setKnownImporters(forScenarios, forLibraries);
       
      // Given the lists below, this is reached only when both flags are false.
      if (knownImporters.size() < 1) {
         String objectTypes;
         if (forScenarios && forLibraries) {
            objectTypes = " for Scenarios or Libraries";
         } else if (forScenarios) {
            objectTypes = " for Scenarios";
         } else if (forLibraries) {
            objectTypes = " for Libraries";
         } else {
            objectTypes = " - neither Scenario or Library importers were requested";
         }
         throw new TRIMException("No importers are available" + objectTypes);
      }
      return knownImporters;
   }
   /**
    * Shared by all callers; every call to setKnownImporters replaces it.
    */
   private static Array knownImporters = null; 
   
   private static void setKnownImporters(boolean forScenarios, boolean forLibraries) {
      knownImporters = new Array();
      if (forLibraries)
      {
          knownImporters.add(new ObjectImporter());
          knownImporters.add(new PropertyTypeImporter());
      }
      if (forScenarios)
      {
          knownImporters.add(new VolumeElementImporter2());
      }
   }
   private static void dynamicallySetKnownImporters() throws IOException, TRIMException,
                                           ClassNotFoundException,
                                           IllegalAccessException, InstantiationException
   {
      knownImporters = new Array();
      String slash = (File.separatorChar == '\\')? "\\" : "/";
      File trimDir = Main.getTRIMPath();
      File pluggableDir = null;
      File importerDir = null;
      if (trimDir != null)
      {
         pluggableDir = new File(trimDir.getPath() + slash + "importers");
         knownImporters = scanDirectory(pluggableDir, 
               Class.forName("gov.zenleza.trim.pluggable.Importer"));
      }
      // See if a userImporter directory exists
      Array userImporters = new Array();
      File userDir = Main.getUserPath();
      if (userDir != null && (trimDir == null || !userDir.getPath().equalsIgnoreCase(trimDir.getPath()))) {
         importerDir = new File(userDir.getPath() + slash + "importers");
         userImporters = scanDirectory(importerDir, 
               Class.forName("gov.zenleza.trim.pluggable.Importer"));
      } 
           
      // Add userImporters to knownImporters
      int insertIdx = knownImporters.size();
      knownImporters.insert(insertIdx, userImporters.begin(), userImporters.end());
      if (knownImporters.size() == 0)
      {
         knownImporters = null;
         String msg = new String("");
         if (pluggableDir != null) 
            msg += pluggableDir.getPath() + "\n";
         if (importerDir != null && (pluggableDir == null || !importerDir.getPath().equals(pluggableDir.getPath())))
         {
            msg += importerDir.getPath();
         }
         if (msg.length() > 0)
            msg = "No importers found in the directories:\n" + msg;
         else
            msg = "No importers found.";
         throw new TRIMException(msg);
      }
   }
   /**
   *  Get the file filter which will filter data files for this importer.
   *
   *  @return  The file filter
   */
   public abstract FileFilter getFileFilter();
   
   /**
   *  Does this importer apply to importing objects into Scenarios?
   *
   *  @return  <CODE>true</CODE> if the importer applies to Scenarios.
   */
   public abstract boolean appliesToScenario();
   
   /**
   *  Does this importer apply to importing objects and properties into Libraries?
   *
   *  @return  <CODE>true</CODE> if the importer applies to Libraries.
   */
   public abstract boolean appliesToLibrary();
   
   /**
   *  Import a file of objects into the given Scenario.
   *
   *  @param file Reference to the file to be imported.
   *  @param scenario The scenario to which the objects should be added.
   *  @return  The command to perform the import.
   *  @exception Exception A problem was encountered while processing the file
   */
   public abstract Command importFile(File file, Scenario scenario) throws Exception;

   /**
   *  Import objects and property information into the given Library.
   *
   *  @param file Reference to the file to be imported.
   *  @param library The library to which the objects and properties should be added.
   *  @return  The command to perform the import.
   *  @exception Exception A problem was encountered while processing the file
   */
   public abstract Command importFile(File file, Library library) throws Exception;
   
   /**
   *  Label to use as part of the JFileChooser for the import menu item.
   */
   protected String getFileBrowserLabel() {
      return "Import";
   }

   /**
   *  Import a file of objects into the given Scenario, prompting user to select a file.
   *
   *  @param scenario The scenario to which the objects should be added.
   *  @return  Result will be a <CODE>Command</CODE>, or null if nothing was imported.
   *  @exception Exception A problem was encountered while processing the file
   */
   public Command browseAndImport(Scenario scenario) throws Exception {

      // Checked before the dialog opens, so an importer that does not apply never prompts for a
      // file.
      if (!appliesToScenario())
         throw new PluggableException("This importer cannot be used with a scenario");
      // A cancelled dialog gives an empty array, and the method then returns null.
      File[] files = chooseFiles(getFileBrowserLabel());
      Array commandsToRun = new Array ();
      for (int i=0; i < files.length; i++)
      {
         // An exception from any file ends the whole import, and commands built for earlier files
         // are not returned.
         Command thisCommand = importFile(files[i], scenario);
         if (thisCommand != null)
            commandsToRun.add(thisCommand);
      }
      // Several files become one composite command.
      if (commandsToRun.size() > 0)
         return new CompositeCommand(commandsToRun);
      else
         return null;
   }
   
   /**
   *  Import a file of objects into the given Library, prompting user to select a file.
   *
   *  @param library The library to which the objects should be added.
   *  @return  Result will be a <CODE>Command</CODE>, or null if nothing was imported.
   *  @exception Exception A problem was encountered while processing the file
   */
   public Command browseAndImport(Library library) throws Exception {
      if (!appliesToLibrary())
         throw new PluggableException("This importer cannot be used with a library");
      File[] files = chooseFiles(getFileBrowserLabel());
      Array commandsToRun = new Array ();
      for (int i=0; i < files.length; i++)
      {
         Command thisCommand = importFile(files[i], library);
         if (thisCommand != null)
            commandsToRun.add(thisCommand);
      }
      if (commandsToRun.size() > 0)
         return new CompositeCommand(commandsToRun);
      else
         return null;
   }
   
   /**
   *  Ask user for files (via a FileChooser) for loading into a scenario or library.
   *
   *@param  okLabel  Label for the approve button of the file chooser
   *@return the selected files, or an empty array if the dialog was cancelled
   *@exception  Exception  on error
   */
   private File[] chooseFiles(String okLabel) throws Exception {
      // Start in the current data directory:
      JFileChooser chooser = new JFileChooser(RootObjectGUI.getDataDirectory());
      // With a null filter the chooser keeps only its default filter.
      FileFilter filter = getFileFilter();
      if (filter != null)
         chooser.addChoosableFileFilter(filter);
      // Display the open dialog:
      if (chooser.showDialog(MainGUI.getMainGUI(), okLabel) == JFileChooser.APPROVE_OPTION) {
         // Get the file(s) selected:			
         File[] files = chooser.getSelectedFiles();
         // Multi-selection is not enabled on this chooser, and getSelectedFiles() can then be
         // empty, so fall back to the single selected file.
         if (files.length == 0) {
            File thisFile = chooser.getSelectedFile();
            if (thisFile != null) {
               files = new File[1];
               files[0] = thisFile;
            }
         }
         if (files.length > 0) {
            // The first file is stored as the data directory. The chooser above starts from
            // getDataDirectory().
            RootObjectGUI.setDataDirectory(files[0]);
         } 
         // Can still be empty if the dialog was approved with nothing selected. The callers' loops
         // then do nothing and they return null.
         return files;
      }
      else
         return new File[0];
   }

} // end Importer
