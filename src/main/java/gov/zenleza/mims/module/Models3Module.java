/*
 * Control-file module whose run script is produced by Models3ScriptExporter and which adds
 * grid-family projection files to its inputs. createBatchFile opens a script file named from the
 * execution, hands it to the exporter and returns it. createExtraInputFiles starts from the
 * inherited extra files and then scans the execution's references for input references that hold a
 * regular grid value. It writes one .proj file per grid family. Each family's path is stored in
 * the scenario's execution-info map, keyed by family name, so later references and later calls
 * reuse that path instead of building a new one.
 */
package gov.zenleza.mims.module;

import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.grid.GridFamily;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.Executor;
import gov.zenleza.mims.cse.scenario.Models3ScriptExporter;
import gov.zenleza.mims.dias.GeneralModelState;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Control-file module that is run through a Models3 script.
 */

public class Models3Module extends CtrlFileLegacyModule
{
   static final long serialVersionUID = 1L;

	public static final String READABLE_CLASS_NAME = "Models3 Module";

  public static final String READABLE_CLASS_NAME_PLURAL = "Models3 Modules";

  
  
  public Models3Module(String name) throws CloneNotSupportedException
  {
    super(name);
  }

  public Models3Module(String name, String description, List parameterReferences,
              String mObjectType, String processName, String scriptName,
              TreeMap commandFileSubstitutions) throws CloneNotSupportedException
  {
    super(name, description, parameterReferences, mObjectType, processName, scriptName,
          commandFileSubstitutions);
  }

  public Models3Module(Element element) throws CloneNotSupportedException,
      ParserConfigurationException, SAXException
  {
    super(element);
  }
  
  /**
   * Creates the script file to run for the Models3 modules.
   * @throws Exception when unable to write command file
   */
  public File createBatchFile(GeneralModelState modelState,
                                          Computer computer, boolean verifyOnly) throws
      Exception
    {
      String commandFileName = createScriptFileName(modelState.getExecution());
      File file = new File(commandFileName);
      FileWriter writer = null;
      // Failures while creating or opening the file are rethrown with the absolute path added, so
      // the caller can see which location could not be written.
      try
      {
        file.createNewFile();
        writer = new FileWriter(file);
      }
      catch (Exception ex)
      {
        throw new Exception("Cannot write script file [" + file.getAbsolutePath() +
                            "] (" + ex.getMessage() + ").");
      }

      try
      {
        Models3ScriptExporter scriptExporter = new Models3ScriptExporter(new PrintWriter(writer),
            modelState.getExecution(), computer);

        scriptExporter.export(verifyOnly);
      }
      finally
      {
        // The writer is closed even when export throws, so a failed export does not leave the file
        // handle open.
        writer.close();
      }

      return file;
    }
  
  /**
   * Has to handle gridded family inputs for the modules. creates a proj file
   * @throws Exception if gridded family info cannot be extracted
   */
   public List createExtraInputFiles(GeneralModelState modelState, Executor executor,
                                    Computer compDef) throws Exception
{
    // New .proj files are placed in the scenario's default directory.
    String databaseAccessParameters = modelState.getExecution().getScenario(false)
    .getDefaultDirectory().getAbsolutePath();

    Execution execution = modelState.getExecution();
    List inputFiles = new ArrayList();

    inputFiles.addAll(super.createExtraInputFiles(modelState, executor, compDef));

    //get all input references holding regular grid values
    List inputRefs =  (ParameterSet.getAllParameterReferences(execution));
    List gridRefs = new ArrayList();
    Iterator it = inputRefs.iterator();
    
    while (it.hasNext())
    {
      ParameterReference pref = (ParameterReference)it.next();
      // Only module references marked as input, with a non-null value that is a regular grid
      // value, need a projection file.
      if (pref.getParameterValue() != null && pref instanceof ModuleParameterReference &&
          ( (ModuleParameterReference)pref).isInput()){
	  if (pref.getParameterValue() instanceof RegularGridType.Value) {
	      gridRefs.add(pref); 
	  }	       
      }	    
    }    
    it = gridRefs.iterator();              
    while (it.hasNext()){     
     ModuleParameterReference pref = (ModuleParameterReference)it.next();      
     RegularGridType.Value value = (RegularGridType.Value)pref.getParameterValue();
     String famName = value.getFamilyName();     

     //create grid family material
     GridFamily gridFamily = value.getGridFamily(famName);
     String gridName = value.getGridName();
     File file = null;
     // check if this is already done for this execution for this family
     if (execution.getScenario(true).getExecutionInfo().containsKey(famName)) {
	 String fileName = (String)execution.getScenario(true).getExecutionInfo().get(famName);  
	 file = new File(fileName);
     } else {
	 // The family name goes through ParameterUtils.removeSpecialChars and gets a .proj suffix, and
	 // any old file at that path is deleted so a fresh one is exported below.
	 String fileName = databaseAccessParameters+ File.separator+ParameterUtils.removeSpecialChars(famName)+".proj";
	 file = new File(fileName);
	 execution.getScenario(true).getExecutionInfo().put(famName, fileName);
	 file.delete();	
     }
     // Several references can share a family, so the file is added to the list only once.
     if (!inputFiles.contains(file)){inputFiles.add(file);}
     // On reuse, an existing file is kept as is; the family is exported only when the file is
     // missing.
     if (!file.exists()) {
	//create the file now
        try {            
            gridFamily.export(52417, file);
        } catch (IOException ei){
            // Export errors are shown to the user as notes instead of being thrown, so the file
            // still stays in the returned list.
            DefaultUserInteractor.get().notify("Error:","File for Grid Family " + famName + " ["+file.getName()+"] not created.", UserInteractor.NOTE);        
        } catch (Exception ej) {
            DefaultUserInteractor.get().notify("Error:","Invalid grid in Grid Family [" + famName + "].", UserInteractor.NOTE);
        }
    }
    }
    return inputFiles;
}

  public String getLibraryCategory()
  {
     return READABLE_CLASS_NAME;
  }
}
