package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.GraphObservable;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An interface implemented by Objects that are made up of one or more Processes.
 */
public interface MObject extends GraphObservable, HierarchicalParameterSpecifier, LibraryMember, Serializable, Cloneable {
    /**
     * A human readable name for this class
     */
    public final static String READABLE_CLASS_NAME = "Domain Object";
    public final static String READABLE_CLASS_NAME_PLURAL = "Domain Objects";
    public static final String SHORT_READABLE_CLASS_NAME = "Object";
    
    /**
     * Each update code is this base plus a fixed offset. For example, EXECUTION_CHANGED is 5142001
     * and OBJECT_CHANGED is 5142014. Offsets 2, 6 and 7 are unused. A new code needs an offset
     * that no other constant here takes, or listeners cannot tell the two codes apart.
     */
    public final static int UPDATE_CODE_BASE              = 5142000;
    public final static int EXECUTION_CHANGED             = UPDATE_CODE_BASE + 1;
    public final static int SCENARIO_SET                  = UPDATE_CODE_BASE + 3;
    public final static int PARAMETER_SOURCE_ADDED        = UPDATE_CODE_BASE + 4;
    public final static int PARAMETER_SOURCE_REMOVED      = UPDATE_CODE_BASE + 5;
    public final static int PROCESS_ADDED                 = UPDATE_CODE_BASE + 8;    
    public final static int PROCESS_REMOVED               = UPDATE_CODE_BASE + 9;
    public final static int MOBJECTPARAMETERS_ADDED       = UPDATE_CODE_BASE + 10;
    public final static int MOBJECTPARAMETERS_REMOVED     = UPDATE_CODE_BASE + 11;
    public final static int PROCESS_SELECTED              = UPDATE_CODE_BASE + 12;
    public final static int TYPE_CHANGED                  = UPDATE_CODE_BASE + 13;
    public static final int OBJECT_CHANGED                = UPDATE_CODE_BASE + 14;
    
    /**
     * Edit values from another Object.
     */
     public void editFromScenario(Scenario scenarioWithValues, EditingInfo editingInfo);
    
    /**
     * Notify the Object that one of the Executions contained by its Processes has altered
     * its state in some way.
     */
    public void noteExecutionChanged(Process proc);
    /**
     * Return a List of the Processes in this Object.
     * @return the List
     */
    public List getProcesses();
    
    /**
     * Get a new instance of the Module with the given name and set it as the Execution
     * of one of the Processes.
     */
    public Execution getModuleInstance(String fullModuleName) throws Exception;
    
    /**
     * Return a Collection of the Processes in this Object.
     * @return the Collection
     */
    public Collection getRawProcesses();
    
    /**
     * Return the MIMSProcess->Execution with the given name or null if not found
     */
    public Process getProcess(String processName);
    
    /**
     * Add the named Process to this Object
     */
    public void addProcess(Process process);
    
    /**
     * Remove the named Process from this Object
     */  
    public void removeProcess(String processName);
    
    /**
     * Specify a Process as selected.
     */
    public void selectProcess(Process process);
    
    /**
     * Specify a reordering of the Processes
     */
    public void reorderProcess(int index);
    
    /**
     * Set the original name of the MObject.
     */
    public void setOriginalName(String originalName);
    
    /**
     * Return the original name of the MObject. Will be null if the Object has not been renamed.
     */
    public String getOriginalName();
    
  
    /**
     * Return the selected Process. Will return null of no Process is selected.
     */
    public Process getSelectedProcess();
    
    /**
     * Return true if this Object allows the Addition and Removal of ParameterReferences and Process.
     */
    public boolean allowsParameterProcessAdditionsDeletions();
    
    /**
     * Set the Object's Scenario.
     */
    public void setScenario(Scenario p);
    
    /**
     * Return whether the Process's names are hidden.
     */
    public boolean hideProcessNames();
    
    /**
     * Return the previous value
     */    
    public boolean hideProcessNames(boolean b);
    
    /**
     * Return the List of the MObjects ParameterSources.
     */
    public List getParameterSources();
    
    /**
     * Set the value attribute of the named MObjectParameter to the given value, by
     * parsing the String.
     */
    public void setParameterFromString(String name, String value) throws Exception;
    
    /**
     * Add the ParameterSource to the List of ParameterSources;
     */
    public void addParameterSource(ParameterSource ps);
    
    /**
     * Remove the ParameterSource from the List of ParameterSources.
     */
    public void removeParameterSource(ParameterSource ps);
    
    /**
     * Get the type of the MObject, which is the simple type (e.g. Watershed), not the class type (e.g. WatershedProject).
     */
    public String getType();
    
    /**
     * Estimate the execution status of this MObject.
     */
    public int getExecutionStatus();
    
    /**
     * Factory method to get the Scenario for the Object.  If the Scenario is null 
     * and the argument is true then a new Scenario will be created.
     */
    public Scenario getScenario(boolean createScenarioIfNone);
    
    /**
     * Reset the execution status of this MObject and contained Processes.
     * Return true if it was previously mission or waiting or unknown.
     */
    public boolean resetStatus();
    
    /**
     * Returns true if this MObject has a log containing information about past executions.
     */
    public boolean hasLog();
    
    /**
     * Return the File containing the Log.
     */
    public File getLogFile();
    
    
    /****************************************************************************************/
  
    /**
     * An Command to add a MObjectParameter to an Object
     */
    public class AddProcessCmd extends Command{
        private MObject mObject;
        private Process mimsProcess;
        
        /**
         * Undo removes the Process by its name, so the name must be the same at undo time as it
         * was when the Process was added. Redo simply runs execute again.
         */
        public AddProcessCmd(MObject mObject, Process mimsProcess){
            super("Add MObjectParameter");
            this.mObject = mObject;
            this.mimsProcess = mimsProcess;
        }
        
        public void execute(){
            mObject.addProcess(this.mimsProcess);
            noteExecuted();
        }
        
        public void undo() throws Exception{
            mObject.removeProcess(this.mimsProcess.getName());
            noteUndone();
        }
        
         public boolean canUndo(){
            return true;
         }
         
        public void redo() throws Exception{
             execute();
        }
    }
    /********************************************************************************/
       
    class RemoveProcessCmd  extends Command  {
        private MObject mObject;
        private String mimsProcessName;
        private Process oldProcess;
        
        public RemoveProcessCmd(MObject mObject, String mimsProcessName) {
            super("Remove Process");
            this.mObject = mObject;
            this.mimsProcessName = mimsProcessName;
        }
        
        
        /**
         * The Process is looked up before removal and kept, so undo can put back that same
         * instance. Redo calls this method again and so finds the instance undo re-added. The
         * assertion requires the name to match an existing Process; otherwise undo would re-add
         * null.
         */
        public void execute() {
            this.oldProcess = mObject.getProcess(this.mimsProcessName);
            Debug.assertTrue(this.oldProcess!=null, "No Process "+this.mimsProcessName+" in "+mObject.getClassAndName());
            mObject.removeProcess(this.mimsProcessName);
            noteExecuted();
        }
        
        public void undo()  {
            mObject.addProcess(this.oldProcess);
            noteUndone();
        }
        
        public boolean canUndo() {
            return true;
        }
        
        public void redo() {
            execute();
        }
    }
    /****************************************************************************************/
  
    /**
     * An Command to add a MObjectParameter to an Object
     */
    public class AddParameterSourceCmd  extends Command {
        private MObject mObject;
        private ParameterSource parameterSource;
        
        public AddParameterSourceCmd(String description, MObject mObject, ParameterSource parameterSource) {
            super(description);
            this.mObject = mObject;
            this.parameterSource = parameterSource;
        }
        
        public void execute() {
            mObject.addParameterSource(this.parameterSource);
            noteExecuted();
        }
        
        public void undo()  {
            mObject.removeParameterSource(this.parameterSource);
            noteUndone();
        }
        
        public boolean canUndo(){
            return true;
        }
        
        public void redo()  {
            execute();
        }
    }
    /****************************************************************************************/
    /****************************************************************************************/
  
    /**
     * An Command to remove a MObjectParameter from an Object
     */
    public class RemoveParameterSourceCmd  extends Command {
        private MObject mObject;
        private ParameterSource parameterSource;
        private Command additionalCommand = null;
        
        public RemoveParameterSourceCmd(String description, MObject mObject, ParameterSource parameterSource) {
            super(description);
            this.mObject = mObject;
            this.parameterSource = parameterSource;
        }
        
        /**
         * Every consumer reference drawing on the source's Executions is cleared first, as one
         * composite command, and only then is the source removed. With no consumers,
         * additionalCommand stays null and undo just re-adds the source. Each run, including redo,
         * recomputes the consumers.
         */
        public void execute() throws Exception {
            // break existing connections
            List consumerParameterReferences = Utilities.getConsumerParameterReferences(this.parameterSource.getSource(), mObject);
            if (!consumerParameterReferences.isEmpty()){
                ArrayList cmds = new ArrayList();
                Iterator consumerParameterReferencesIterator = consumerParameterReferences.iterator();
                while (consumerParameterReferencesIterator.hasNext())
                    cmds.add(new ParameterReference.ClearParameterCmd((ParameterReference)consumerParameterReferencesIterator.next()));
                additionalCommand = new CompositeCommand("Break Connections", cmds);
                additionalCommand.execute();
            }
            // remove parameterSources
            mObject.removeParameterSource(this.parameterSource);
            noteExecuted();
        }
        
        /**
         * The cleared connections are restored before the source is re-added.
         */
        public void undo() throws Exception {
            if (this.additionalCommand!=null){
                this.additionalCommand.undo();
            }
            mObject.addParameterSource(this.parameterSource);
            noteUndone();
        }
        
        public boolean canUndo(){
            // Undo is possible only if the connection-clearing command allows it. When nothing was
            // cleared, or before the first execute, undo is always allowed.
            return additionalCommand==null?true:additionalCommand.canUndo();
        }
        
        public void redo() throws Exception {
            execute();
        }
    }
    /***************************************************************************************/
    
    /**
     * Static utility methods.
     */
    public class Utilities{
        /**
         * Get all the combinations of ParameterReference that can be established between the 
         * ParameterProviders in the given Execution and the ParameterConsumers in the supplied
         * MObject
         */
        public static List determinePotentialConnections(Execution exec, MObject mObject){
            // Combinations are gathered in three groups and appended to the list returned by this
            // first call. The groups are mObject itself, each object mObject lists as a
            // ParameterSource, and every other object in the Scenario that lists mObject as a
            // source. Nothing is de-duplicated: an object listing mObject twice contributes its
            // combinations twice.
            List potentialCombinations = ParameterReference.generateValidCombinations(mObject, exec, true, true);
            List mObjectParameterSources = mObject.getParameterSources();
            Iterator mObjectParameterSourcesIterator = mObjectParameterSources.iterator();
            while (mObjectParameterSourcesIterator.hasNext()){
                ParameterSource ps = (ParameterSource)mObjectParameterSourcesIterator.next();
                potentialCombinations.addAll(ParameterReference.generateValidCombinations(ps.getSource(), exec, true, false));
            }
            //  we need to generate the combinations that involve this Object being a ParameterSource of another
            Scenario scenario = (Scenario)mObject.getParent();
            // skip if no Scenario yet
            if (scenario!=null){
                // The parent was cast to Scenario above, so any other parent type throws
                // ClassCastException. Without a parent, only the first two groups are returned.
                List mObjects = scenario.getMObjects();
                List mObjectParameterSources2;
                Iterator mObjectsIterator = mObjects.iterator();
                while (mObjectsIterator.hasNext()){
                    MObject mo = (MObject)mObjectsIterator.next();
                    // mObject is skipped so that it is never paired with itself.
                    if (mo==mObject) continue;
                    mObjectParameterSources2 = mo.getParameterSources();
                    Iterator mObjectParameterSources2Iterator = mObjectParameterSources2.iterator();
                    while (mObjectParameterSources2Iterator.hasNext()){
                        ParameterSource ps = (ParameterSource)mObjectParameterSources2Iterator.next();
                        // Sources are matched by identity, not by equals.
                        if (ps.getSource()==mObject){
                            potentialCombinations.addAll(ParameterReference.generateValidCombinations(mo, exec, false, true));
                        }
                    }
                }
            }
            return potentialCombinations;
        }
        /**
         * Get a List of Executions associated with the Mobject.
         */
        public static List getExecutions(MObject mObject){
            // Processes with no Execution are skipped. The list may therefore be shorter than
            // getProcesses(), and it is empty when no Execution is set.
            ArrayList executions = new ArrayList();
            List processes = mObject.getProcesses();
            Iterator processesIterator = processes.iterator();
            while (processesIterator.hasNext()){
                Process p = (Process)processesIterator.next();
                Execution e = p.getExecution();
                if (e!=null){
                    executions.add(e);
                }
            }
            return executions;
        }
        /**
         * Get a List of the Executions from a Collection of MODbjects
         */
        public static List getExecutions(Collection mobjects){
            // Per-object lists are concatenated in the collection's iteration order, and
            // duplicates are not removed.
            ArrayList executions = new ArrayList();
            Iterator mObjectIterator = mobjects.iterator();
            while (mObjectIterator.hasNext()){
                MObject mo = (MObject)mObjectIterator.next();
                executions.addAll(Utilities.getExecutions(mo));
            }
            return executions;
        }
        
        /**
         * Get any MObjectParameters of the consumer that have a reference to any ParameterProvider of the provider.
         */
        public static List getConsumerParameterReferences(MObject providerMObject, MObject consumerMObject){
            // This works in two passes. The first finds object-level parameters of the consumer
            // whose provider is one of the provider's Executions, matched with List.contains, that
            // is, by equals. The second finds parameters inside the consumer's Executions whose
            // provider is the provider MObject itself, matched by identity. An empty list means
            // nothing refers to the provider.
            List consumerParameterReferences = new ArrayList();
            
            List providerExecutions = getExecutions(providerMObject);
            
            List consumerParameters = ParameterSet.getAllParameterReferences(consumerMObject);
            Iterator parametersIterator = consumerParameters.iterator();
            MObjectParameter pref;
            while (parametersIterator.hasNext()){
                // Every object-level reference is assumed to be an MObjectParameter; any other
                // type throws ClassCastException.
                pref = (MObjectParameter)parametersIterator.next();
                if ((pref.isParameterAReference())&&
                    (providerExecutions.contains(pref.getParameterProvider()))){
                    // MObjectParameter is a consumer
                    consumerParameterReferences.add(pref);
                }
            }
            List consumerExecutions = getExecutions(consumerMObject);
            parametersIterator = consumerExecutions.iterator();
            Execution execution;
            while (parametersIterator.hasNext()){
                execution = (Execution)parametersIterator.next();
                consumerParameters = ParameterSet.getAllParameterReferences(execution);
                Iterator consumerParametersIterator = consumerParameters.iterator();
                ParameterReference p;
                while (consumerParametersIterator.hasNext()){
                    p = (ParameterReference)consumerParametersIterator.next();
                    if ((p.isParameterAReference())&&
                        (providerMObject==p.getParameterProvider())){
                        // ParameterReference is a consumer
                        consumerParameterReferences.add(p);
                    }
                }
            }
             return consumerParameterReferences;
        }
    }
}
