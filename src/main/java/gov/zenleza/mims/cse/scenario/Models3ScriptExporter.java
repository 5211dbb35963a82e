/*
 * Writes a shell script that runs a Models3-style module: `export` stores the short-name flag,
 * resets `paramMap`, fetches the execution's parameter evaluator, then writes the header, setup
 * commands, input parameters, a blank line and the invocation, in that order. Between the setup
 * commands and the input parameters, `addGridsToMap` puts two entries into `paramMap` for every
 * input grid parameter: the grid family's projection file path and the grid name.
 * `addToCollection` keeps grid parameters out of the ordinary collection, since they were handled
 * there, and adds a " -v" suffix to entries for M3IO-typed files.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.RegularGridType;
import gov.zenleza.mims.cse.parameter.TypedFileType;
import gov.zenleza.mims.session.admin.Computer;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 *This class writes out an M3IO shell script which invokes the software
 * &quot;model&quot;.  It also writes out environment variable settings as
 * deemed necessary.
 */
public class Models3ScriptExporter extends LegacyModuleCtrlFileScriptExporter {


   public Models3ScriptExporter(PrintWriter writer, Execution execution, Computer computer) {
      super(writer,  execution, computer);
   }

   public void export() throws Exception {
      // With no argument, long names are used.
      this.export(false);
   }

   /**
    *This method writes out the module run script.
    */
   public void export(boolean useShortNames) throws Exception {
      this.useShortNames = useShortNames;

      paramMap = new TreeMap();
      evaluator = execution.getParameterEvaluator();

      writeHeader( );
      writeSetupCommands( );
      // This runs before `writeInputParameters`, so the grid entries are already in `paramMap`
      // when the inputs are written.
      addGridsToMap();
      writeInputParameters( );
      writer.println( );
      writeInvocation( );
   }

   protected void addGridsToMap() {

      //get all the grids in the parameter set
      ArrayList gridRefs = new ArrayList();

      // Grid parameters are gathered from two places: top-level references, and the members of
      // parameter-set values. Members of a set are checked for input and grid value here. The set
      // reference itself is not added.
      Iterator iterator = ParameterSet.getAllParameterReferences(execution).iterator();

      while(iterator.hasNext()){
         ParameterReference pRef = (ParameterReference) iterator.next();
         if(pRef.getParameterValue() == null){
            continue;
         }
         else if(pRef.getParameterValue() instanceof ParameterSetType.Value){
            List pRefs = ((ParameterSetType.Value) pRef.getParameterValue()).getAllMembers();
            for(int i=0; i < pRefs.size(); i++){
               ParameterReference setRef = (ParameterReference) pRefs.get(i);
               if(setRef instanceof ModuleParameterReference &&
                  ((ModuleParameterReference) setRef).isInput() &&
                  setRef.getParameterValue() != null &&
                  setRef.getParameterValue() instanceof RegularGridType.Value){
                     gridRefs.add(setRef);
               }
            }
         }
         // only input parameters are handled
         else if(pRef instanceof ModuleParameterReference &&
                 ((ModuleParameterReference) pRef).isInput() &&
                 pRef.getParameterValue() instanceof RegularGridType.Value){

            gridRefs.add(pRef);
         }
      }
      for(Iterator itr1 = gridRefs.iterator(); itr1.hasNext();){
         ModuleParameterReference pRef = (ModuleParameterReference) itr1.next();
         RegularGridType.Value rgtv = (RegularGridType.Value) pRef.getParameterValue();
         String familyName = rgtv.getFamilyName();
         rgtv.getGridFamily(familyName);
         String gridName = rgtv.getGridName();
         String familyPath;
         // The family's projection path is cached in the scenario's execution info, keyed by
         // family name. The first grid of a family stores defaultDirectory + separator + sanitized
         // family name + ".proj", and later grids of the same family reuse that path.
         if(execution.getScenario(true).getExecutionInfo().containsKey(familyName)){
            familyPath = (String) execution.getScenario(true).getExecutionInfo().get(familyName);
         }
         else{
            familyPath = defaultDirectory  +  File.separator +
                         ParameterUtils.removeSpecialChars(familyName) + ".proj";
            execution.getScenario(true).getExecutionInfo().put(familyName, familyPath);
         }
         // For a non-local run only the file name is written. For example, "/data/proj/east.proj"
         // becomes "east.proj".
         if(!isLocal){
            familyPath = (new File(familyPath)).getName();
         }
         String gridDescKey = "GRIDDESC";
         String gridNameKey = "GRID_NAME";
         // The internal name is split at its first colon into the two map keys. For example,
         // "GDKEY:GNKEY" gives keyIndex 1, so the keys are "GDKEY" and "GNKEY". A colon at
         // position 0, a colon at the end, or no colon at all keeps the GRIDDESC/GRID_NAME
         // defaults and shows a warning. The entries are still written afterwards.
         int keyIndex = pRef.getInternalName().indexOf(":");
         if(keyIndex > 0 && keyIndex < pRef.getInternalName().length() -1){
            gridDescKey = pRef.getInternalName().substring(0, keyIndex);
            gridNameKey = pRef.getInternalName().substring(keyIndex + 1);
         }
         else{
            final String message = "Invalid internal name [" +
                                   pRef.getInternalName() +
                                   "] for Models3 Grid type [" +
                                   pRef.getParameterType().getName() +
                                   "], internal name should contain a ':'.";
            final String title = "Warning:";
            final int messageType = 1;
            DefaultUserInteractor.get().notify(title, message, messageType);
         }
         paramMap.put(gridDescKey, familyPath);
         paramMap.put(gridNameKey, gridName);
      }
   }

   protected boolean addToCollection( ModuleParameterReference ref)
         throws Exception {

      String key = ref.getInternalName();
      // Grid values return false because `addGridsToMap` has already put their entries into
      // `paramMap`.
      if (ref instanceof ModuleParameterReference &&
          ref.getParameterValue() instanceof RegularGridType.Value){
         return false;
      }
      // The suffix logic runs only when the superclass accepted the reference and an entry exists
      // under its internal name.
      if (super.addToCollection(ref) == true && paramMap.containsKey(key)) {
         if (ref.getParameterType() instanceof TypedFileType &&
             ( (TypedFileType) ref.getParameterType()).getType().toUpperCase().indexOf("M3IO") >= 0) {
            String param = (String)paramMap.get(key);
            paramMap.put(key, param + " -v");
         }
         if(ref instanceof ModuleFileNameReference){
            // For a file-name reference, the reference named by its output-file internal name is
            // looked up among all references. The first one with that internal name decides
            // whether the entry also gets " -v".
            String pIName = ((ModuleFileNameReference) ref).getOutputFileInternalName();
            Iterator iterator = ParameterSet.getAllParameterReferences(execution).iterator();
            while(iterator.hasNext()){
               Object next = iterator.next();
               if(!(next instanceof ModuleParameterReference)){
                  continue;
               }
               ModuleParameterReference pRef = (ModuleParameterReference) next;
              if(pRef.getInternalName().equals(pIName)){
                  if (pRef.getParameterType() instanceof TypedFileType &&
                  ( (TypedFileType) pRef.getParameterType()).getType().toUpperCase().indexOf("M3IO") >= 0) {
                     String param = (String)paramMap.get(key);
                     paramMap.put(key, param + " -v");
                  }
                  break;
               }
            }
         }
         return true;
      }
      return false;
   }

}
