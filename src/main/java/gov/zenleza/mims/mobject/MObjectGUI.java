/*
 * Static helpers for choosing, setting and updating the Module whose Execution implements a
 * Process. promptUserSetExecution shows a library chooser limited by ModuleFilter to Modules whose
 * Object type and Process name fit the Process. It then bundles the new Execution and any
 * parameter connections the user picks into one CompositeCommand. updateModule fetches the
 * same-named Module from the library and checks that it fits the Process. It then carries over
 * local values and provider and consumer links from the old Execution, swaps the Execution in
 * directly, and clears the command history.
 */
package gov.zenleza.mims.mobject;

import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ConnectParameterDialog;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.library.Filter;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.library.LibraryMember;
import gov.zenleza.mims.module.BaseModule;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MObjectGUI {
    
    /**
     * Any exception raised while choosing, breaking links or running the command is caught and
     * shown to the user as an ERROR; nothing is rethrown.
     */
    public static void promptUserSetExecution(Process mimsProcess, EditingInfo editingInfo, Frame parentFrame) {
        try {
            // displays selector and lets user specify a instance.
            List result = LibraryGUI.chooseAndGetMembers(Module.class, true, false, true,
                    2, !editingInfo.isInProject(),
                    editingInfo.getContainerName(), editingInfo.getContainerBindName(), new ModuleFilter(mimsProcess));
            // execute the result
            if (result.size() > 0) {
                // need a Command
                ArrayList commands = new ArrayList();
                // Links from the Process's current Execution are broken at once, before the
                // composite command is built, so this step runs outside that command.
                if (mimsProcess.getExecution()!=null){
                    // break connections to the OLD Module from other ParameterProviders &consumers
                    ParameterReference.BreakConnectionsCmd bc = new ParameterReference.BreakConnectionsCmd(ParameterSet.getAllParameterReferences(mimsProcess.getExecution()));
                    bc.execute();
                }
                // Only the first chosen member is used, even if the chooser returns several.
                Module newModule = (Module) result.get(0);
                Execution exec = newModule.getExecution();
                commands.add(new Process.SetExecutionCmd(mimsProcess, exec));
                // The fetched Module is released from the database only when it has a bind name.
                if (newModule.getDBInfo().getBindName() != null)
                    MIMSProperties.getDatabase().releaseObject(newModule);
                // now add any connections
                List potentials = MObject.Utilities.determinePotentialConnections(exec, mimsProcess.getMObject());
                // The connection dialog is shown only when at least one provider-consumer
                // combination exists for the new Execution within this Object and its Scenario.
                if (potentials.size()>0){
                    //presents a dialog for the user to select potential connections
                    List cmds = ConnectParameterDialog.selectConnections(parentFrame, "Select Parameter Connections", "", potentials);
                    if (cmds.size()>0){
                        commands.addAll(cmds);
                    }
                }
                // Setting the Execution and making the chosen connections run as one command, so
                // the command processor undoes and redoes them together.
                editingInfo.getCommandProcessor().execute(new CompositeCommand("Set Module Instance", commands));
            } 
        }catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Failure Setting Module Instance", e, UserInteractor.ERROR);
        }
    }
    
    /**
     * Update the Execution of the Process. Reset any ParameterReference-Provider links &
     * any ParameterReference-Consumer links with the same name and set any local value of the 
     * new Execution to the same value as the old.
     */
    public static void updateModule(Process mimsProcess, EditingInfo editingInfo) {
        // The Process must already have an Execution, since its Module is needed to look up the
        // replacement.
        Execution oldExecution = mimsProcess.getExecution();
        Module oldModule = oldExecution.getModule();
        MimsDatabase db = MIMSProperties.getDatabase();
        Module newModule;

        // Failures anywhere below, including a lookup that finds no Module, end in the catch that
        // reports the Module as not found.
        try {
            // this will throw an exception if no modules match
            newModule = (Module)Library.getMember(editingInfo.getContainerBindName(), oldModule.getLibraryCategory(), 
                                                  oldModule.getName(), 2);
            // If this is a Process and no Module associated with the required Process
            // has this name pop up an error message
            if (!newModule.getClassAndName().equals(oldModule.getClassAndName())){
                // On a class-and-name mismatch the fetched Module is released and the Process
                // keeps its old Execution.
                DefaultUserInteractor.get().notify("Update Error", "Module ["+newModule.getName()+"] cannot be Updated", UserInteractor.ERROR);    
                db.releaseObject(newModule);
                return;
            }
            if (newModule instanceof BaseModule) {
                BaseModule base = (BaseModule)newModule;
                BaseModule oldBase = (BaseModule)oldModule;
                // For a BaseModule, both the Object type and the Process name must equal the old
                // Module's before anything is changed.
                if ((!base.getMObjectType().equals(oldBase.getMObjectType())) ||
                    (!base.getProcessName().equals(oldBase.getProcessName()))
                                                                ) {
                    DefaultUserInteractor.get().notify("Update Error", "Module ["+newModule.getName()+"] is not valid for Process or Component", UserInteractor.ERROR);  
                    db.releaseObject(newModule);
                    return;
                }
            }   
            // move over the OLD values
            Execution newExecution = newModule.getExecution();
            List newReferences = ParameterSet.getAllParameterReferences(newExecution);
            List oldReferences = ParameterSet.getAllParameterReferences(oldExecution);
            
            // For each new reference, the first old reference with an equal type, equal type name
            // and equal annotation is matched. For example, new [A, B] against old [B, A] pairs
            // new A with old index 1. ParameterSet types are never matched.
            for (int i=0; i<newReferences.size(); i++){
                ParameterReference newPr = (ParameterReference)newReferences.get(i);
                ParameterType newPt = newPr.getParameterType();
                // ParameterSets cannot be tranfered
                if (newPt instanceof ParameterSetType) {
                    continue;
                }
                for (int j=0; j<oldReferences.size(); j++){
                    ParameterReference oldPr = (ParameterReference)oldReferences.get(j);
                    ParameterType oldPt = oldPr.getParameterType();
                    // we key on name of type
                    if ((oldPt.equals(newPt))&&
                        (oldPt.getName().equals(newPt.getName()))&&  
                        (ParameterReference.annotationsEqual(oldPr.getAnnotation(), newPr.getAnnotation()))) {
                        // Keep current value
                        if (oldPr.isParameterLocal() && oldPr.getParameterValue() != null) {
                            // A value is copied only when the old reference holds a non-null local
                            // value.
                            newPr.setLocalParameterValue(oldPr.getParameterValue(), true);
                        }
                        // transfer any producer link
                        if (oldPr.getParameterProvider() != null) {
                            // The old provider link is rebuilt on the new reference through the
                            // command processor; a failure is printed and the remaining references
                            // are still processed.
                            ParameterReference.SetReferenceCmd referenceCmd = new ParameterReference.SetReferenceCmd(newExecution, newPr, 
                                    oldPr.getParameterProvider(), oldPr.getProvidersReference() , 1);
                            try {
                                editingInfo.getCommandProcessor().execute(referenceCmd);
                            } catch (Exception exp) {
                                System.out.println("Error resetting connections for "+newPr.getParameterType().getName());
                                exp.printStackTrace();
                            }
                            
                        }
                        // transfer any consumers
                        if (oldPr.getDependents().size()>0) {
                            ArrayList dependents = oldPr.getDependents();
                            for (Iterator iter = dependents.iterator(); iter.hasNext();) {
                                // Each consumer of the old reference is unhooked from it and then
                                // pointed at the matching reference of the new Execution.
                                ParameterSpecifierAndReference omm = (ParameterSpecifierAndReference)iter.next();
                                // & break link to Old PP
                                omm.getParameterReference().clearProvider();
                                // & set the Consumer to point to the New
                                ParameterReference.SetReferenceCmd referenceCmd = new ParameterReference.SetReferenceCmd(omm.getHierarchicalParameterSpecifier(),
                                        omm.getParameterReference(), newExecution, 
                                        newPr, 1);
                                try {
                                    editingInfo.getCommandProcessor().execute(referenceCmd);
                                } catch (Exception exp) {
                                    System.out.println("Error resetting connections for "+newPr.getParameterType().getName());
                                    exp.printStackTrace();
                                }
                            }
                        }
                        // only match the first
                        break;
                    }
                }
            }
            // now make the swap
            mimsProcess.setExecution(newExecution);
            // clear commands from history
            editingInfo.getCommandProcessor().clearHistory();
            // The new Execution is set directly rather than through a command, and the history is
            // cleared before the fetched Module is released.
            db.releaseObject(newModule);
        } catch (Exception e) {
            // Any failure leaves the reason printed to standard error, and the user sees only a
            // generic not-found message.
            DefaultUserInteractor.get().notify("Update Error", "Module ["+oldModule.getName()+"] not found for Update", UserInteractor.ERROR);    
            e.printStackTrace();
        }
    }
    
    /**********************************************************************************************/
    /**
     * Interface implementation used to display only Modules that can provide the implementation 
     * for a Process.
     */
    protected static class ModuleFilter implements Filter{
        /**
         * The Process, its Object's type and its name are captured once when the filter is built;
         * later changes to them do not affect the filter.
         */
        protected Process mimsProcess;
        protected String type;
        protected String name;
        
        protected ModuleFilter(Process mimsProcess){
            this.mimsProcess = mimsProcess;
            this.type = mimsProcess.getMObject().getType();
            
            this.name = mimsProcess.getName();
        }
        /**
         * Only accept a Module with the same MObjectType and a matching Process name.
         */
        public boolean accept(LibraryMember m){
            boolean answer = false;
            if (m instanceof Module){
                Module mod = (Module)m;
                String modName = mod.getProcessName();
                String modType = mod.getMObjectType();
                
                // A Module without a Process name or Object type is rejected, as is one whose
                // Object type differs.
                answer = ((modName!=null)&&(modType!=null)&&(modType.equals(this.type)));
                
                if (answer){
                    // this => modName or only if matches up to wildcard
                    if (modName.indexOf("*")>=0){
                        int starIndex = modName.indexOf("*");
                        if (starIndex>0) {
                            //  moduleName="Sediment*"; processName="SedimentBed" matches
                            answer = this.name.startsWith(modName.substring(0, starIndex));
                        }
                    }  else {      
                        // Without a star, the Module's Process name must equal the Process name
                        // exactly, including case.
                        answer = modName.equals(this.name);
                    }
                }
            }
            return answer;
        }
    }
}
