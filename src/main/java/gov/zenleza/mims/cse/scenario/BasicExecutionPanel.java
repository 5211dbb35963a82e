/*
 * Builds an editable parameter panel for a BasicExecution. It adds toolbar buttons and
 * Parameter-menu items for five jobs: copying parameters from a scenario's domain objects, adding
 * selected references to the execution's scenario, checking whether one reference can connect to a
 * candidate, connecting references to sources, and opening the module. The scenario cached at
 * construction picks the mode: with a scenario the scenario-only actions are enabled, and without
 * one the execution's parent is the only connection source. Every edit is wrapped in a Command and
 * run through the shared CommandProcessor, often grouped in a CompositeCommand. setButtonState
 * recomputes which actions are enabled after each action runs.
 */
package gov.zenleza.mims.cse.scenario;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.parameter.ConnectParameterDialog;
import gov.zenleza.mims.cse.parameter.EditablePPanel;
import gov.zenleza.mims.cse.parameter.ModuleFileNameReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.ModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.NotConnectable;
import gov.zenleza.mims.cse.parameter.PPanel;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterUtils;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.parameter.Table;
import gov.zenleza.mims.cse.parameter.UserModuleParameterReferenceToMObject;
import gov.zenleza.mims.cse.parameter.ValueFromLibrary;
import gov.zenleza.mims.cse.parameter.VisualStateUpdater;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for a ParameterSpecifier that must be a BasicExecution; whether the scenario field is null
 * decides which actions it enables.
 */
public class BasicExecutionPanel extends EditablePPanel {
    /**
     * The same object passed to the superclass as the specifier, kept here under its concrete
     * type.
     */
    protected BasicExecution execution;

    /**
     * The execution's scenario, fetched with getScenario(false); null means the execution is not
     * inside a scenario, which disables the scenario-only actions.
     */
    protected Scenario scenario;

    /**
     * The buttons and menu items below are built from these actions, so createActions has to run
     * before createButtons and createMenuItems.
     */
    protected Action showModuleAction;

    protected Action checkCompatibilityAction;
    protected Action setReferencesAction;
    protected Action addToScenarioAction;
    protected Action addExSpecAction;

    protected JButton showModuleButton;
    protected JButton checkCompatibilityButton;
    protected JButton setReferencesButton;
    protected JButton addToScenarioButton;
    protected JButton addExSpecButton;

    protected JMenuItem showModuleItem;
    protected JMenuItem checkCompatibilityItem;
    protected JMenuItem setReferencesItem;
    protected JMenuItem addToScenarioItem;
    protected JMenuItem addExSpecItem;

    /**
     * Fetched with getScenario(true); only the show-module action reads it, and only when scenario
     * is non-null.
     */
    protected Scenario baseScenario;

    protected boolean isContainerALibrary;

    /**
     * Passed on to EditingInfo and to the library chooser so those dialogs know which container
     * they belong to.
     */
    protected String containerName;

    protected String containerBindName;

    public BasicExecutionPanel(ParameterSpecifier ps,
                               CommandProcessor commandProcessor,
                               PRDataModel model,
                               boolean editingAllowed,
                               boolean isContainerALibrary,
                               String containerName,
                               String containerBindName){
        super(ps, commandProcessor, model, editingAllowed);
        // Throws ClassCastException if the specifier is not a BasicExecution.
        this.execution = (BasicExecution)ps;
        this.isContainerALibrary = isContainerALibrary;
        this.containerName = containerName;
        this.containerBindName = containerBindName;
        // Both scenarios are read once here; nothing in this class reassigns them afterwards.
        scenario =execution.getScenario(false);
        baseScenario =execution.getScenario(true);
    }

    protected void createActions(){
        // The base actions are created first, so this override only adds to them.
        super.createActions();

        // Without a scenario, the module is edited against the execution's parent, using the
        // model's container names and no command processor. With a scenario, it is opened from the
        // base scenario, using this panel's container names and processor.
        this.showModuleAction =
            new AbstractAction("Show Module", PPanel.showModuleIcon){
                    public void actionPerformed(ActionEvent ae){
                        Module module = execution.getModule();
                        if(scenario == null){
                            // The parent is cast to MObject, so in the non-scenario case the
                            // parent has to be a domain object.
                            module.editMember(new EditingInfo((MObject)
execution.getParent(),
                                                          false,
                                                          model.
                                                          getContainerName(),

model.
                                                          getContainerBindName(),
                                                          editingAllowed,
                                                          null));
                        }
                        else{
                            EditingInfo ei = new EditingInfo(
                                               baseScenario,
                                               false,
                                               containerName,
                                               containerBindName,
                                               editingAllowed,
                                               processor);
                            // Only the scenario branch passes the processor on, so edits made in
                            // that view can go through this panel's command processor.
                            module.editFromScenario(baseScenario, ei);
                        }
                    }
            };
        //set up addToScenarioAction
        addToScenarioAction = new AbstractAction("Add to Scenario",
                                                 PPanel.addToScenarioIcon){
                public void actionPerformed(ActionEvent actionEvent){
                    //add the selected Parameter References to the
                    //Execution's Scenario, optionally connecting them
                    //via this Scenario
                    try {
                        // The static helper shows its own prompts and executes the commands
                        // itself; any exception it throws, including a failed add command, is
                        // reported to the user here as an error.
                        BasicExecutionPanel.addParametersToScenario(
                            execution, table, processor);
                    } catch (Exception e) {
                        interactor.notifyOfException("Failure Adding " +
                                                     "Parameter Value", e,
                                                     UserInteractor.ERROR);
                    }
                    // Runs whether or not the add succeeded, because the selection and the
                    // scenario's references may have changed either way.
                    setButtonState();
                }
            };

        //set up checkCompatibilityAction
        checkCompatibilityAction =
            new AbstractAction("Check Connectivity to Parameter",
                               PPanel.checkCompatibilityIcon){
            // Each of these actions runs its helper and then refreshes enablement, since the
            // helpers can add, connect or remove references.
            public void actionPerformed(ActionEvent actionEvent){
                checkCompatibility();

                setButtonState();
            }
        };

        //set up setReferencesAction
        setReferencesAction = new AbstractAction("Connect to Parameter", PPanel.setReferencesIcon){
            public void actionPerformed(ActionEvent actionEvent){
                setConnections();

                setButtonState();
            }
        };

        //set up addExSpecAction
        addExSpecAction = new AbstractAction("Copy Parameter From Object", PPanel.addExSpecIcon){
            public void actionPerformed(ActionEvent actionEvent){
                copyReferenceFromMObject();

                setButtonState();
            }
        };

    }

    protected void createButtons(){
        super.createButtons();
        //create toolBarButtons
        addExSpecButton = new JButton(addExSpecAction);
        addExSpecButton.setToolTipText(addExSpecButton.getText());
        addExSpecButton.setText(null);
        // Placed at the next spec-button index, which keeps it next to the inherited spec buttons
        // instead of at the end of the toolbar.
        toolBar.add(addExSpecButton, this.getNextSpecButtonIndex());

        addToScenarioButton = new JButton(addToScenarioAction);
        addToScenarioButton.setToolTipText(addToScenarioButton.getText());
        addToScenarioButton.setText(null);
        toolBar.add(addToScenarioButton, this.getNextSpecButtonIndex());

        checkCompatibilityButton = new
            JButton(checkCompatibilityAction);
        checkCompatibilityButton.setToolTipText(checkCompatibilityButton.getText());
        checkCompatibilityButton.setText(null);
        // The connectivity and connect buttons are appended at the end, after the spec group.
        toolBar.add(checkCompatibilityButton);

        setReferencesButton = new JButton(setReferencesAction);
        setReferencesButton.setToolTipText(setReferencesButton.getText());
        setReferencesButton.setText(null);
        toolBar.add(setReferencesButton);

        showModuleButton = new JButton(showModuleAction);
        showModuleButton.setToolTipText(showModuleButton.getText());
        showModuleButton.setText(null);
        // The two separators set the show-module button apart from the editing buttons.
        toolBar.addSeparator();
        toolBar.addSeparator();
        toolBar.add(showModuleButton);
    }

    protected void createMenuItems(){
        super.createMenuItems();

        //create parameterMenu items
        addExSpecItem = new JMenuItem(addExSpecAction);
        this.addExSpecItem.setIcon(null);
        parameterMenu.add(addExSpecItem, this.getNextSpecMenuIndex());
        addToScenarioItem = new JMenuItem(addToScenarioAction);
        this.addToScenarioItem.setIcon(null);
        parameterMenu.add(this.addToScenarioItem, this.getNextSpecMenuIndex());

        checkCompatibilityItem =
            new JMenuItem(checkCompatibilityAction);
        this.checkCompatibilityItem.setIcon(null);
        parameterMenu.add(checkCompatibilityItem);
        setReferencesItem = new JMenuItem(setReferencesAction);
        this.setReferencesItem.setIcon(null);
        parameterMenu.add(setReferencesItem);
        showModuleItem = new JMenuItem(showModuleAction);
        this.showModuleItem.setIcon(null);
        parameterMenu.addSeparator();
        parameterMenu.add(showModuleItem);
    }

    /**
     * Toggles the button and the menu item together so the two never disagree.
     */
    public void setShowModuleEnableState(boolean state){
        showModuleButton.setEnabled(state);
        showModuleItem.setEnabled(state);
    }

    /**
     * Runs the base logic first, then overrides button states. Example: editing allowed, a
     * scenario present, and two rows selected, one of them named "X", which the scenario already
     * has. addToScenario starts true, the loop ANDs in false for "X", so the button is disabled.
     * With no selection the loop never runs, so hasSelection keeps add and remove false and
     * isConnectable stays false.
     */
    public void setButtonState(){
        super.setButtonState();
        // Connectivity checking works on exactly one reference, so it needs exactly one selected
        // row, whether or not editing is allowed.
        int noSelRows = table.getSelectedRowCount();

        boolean addToScenarioAllowable = true;
        boolean removeReferenceScenAllowable = true;
        boolean checkCompatibleAllowable = (noSelRows == 1);
        boolean isConnectable = false;

        boolean parentIsScenario = (this.scenario != null);
        boolean hasSelection = (this.table.getSelectedRowCount() >=
                                1);

        addToScenarioAllowable = this.editingAllowed &&
                                           parentIsScenario &&
                                           hasSelection;
        removeReferenceScenAllowable =
            this.editingAllowed && parentIsScenario && hasSelection;

        // Each selected reference can only narrow the add and remove permissions, while any one
        // connectable reference is enough to enable connecting.
        List selRefs =
            table.getSelectedReferences(false);
        for(int i = 0; i < selRefs.size(); i++){
            ParameterReference paramRef =
                (ParameterReference)selRefs.get(i);
                //a parameter can only be added to the Scenario if the
                //Scenario has no parameter of that name yet
                addToScenarioAllowable = addToScenarioAllowable
                    &&
                    this.scenario != null &&
                    !ParameterUtils.doesSpecNameExist(
                    paramRef.getParameterType().getName(),
                    this.scenario.getParameterReferences());
                // Removing is allowed only when every selected reference is a
                // UserModuleParameterReferenceToMObject, the kind that copyReferenceFromMObject
                // creates.
                removeReferenceScenAllowable = removeReferenceScenAllowable &&
                    scenario != null &&
                    paramRef instanceof UserModuleParameterReferenceToMObject;
                if(!(paramRef.getParameterType()
                     instanceof NotConnectable)){
                    isConnectable = true;
                }
        }
        // Adding a blank spec is never offered on this panel, whatever the base class decided.
        addNewSpecButton.setEnabled(false);
        this.removeSpecButton.setEnabled(removeReferenceScenAllowable);
        // Copying from a domain object needs only editing rights and a scenario; the current
        // selection does not matter.
        this.addExSpecButton.setEnabled(this.editingAllowed && this.scenario != null);
        checkCompatibilityButton.setEnabled(checkCompatibleAllowable);
        setReferencesButton.setEnabled(isConnectable);
        addToScenarioButton.setEnabled(addToScenarioAllowable);

        // Cut and paste are always disabled here.
        cutButton.setEnabled(false);
        pasteButton.setEnabled(false);

        // The base class's reorder decision is kept only when there is no scenario; inside a
        // scenario, reordering is always off.
        reorderUpButton.setEnabled(reorderUpButton.isEnabled() &&
                                   this.scenario == null);
        reorderDnButton.setEnabled(reorderDnButton.isEnabled() &&
                                   this.scenario == null);

        //the same for the menu items
        addNewSpecItem.setEnabled(addNewSpecButton.isEnabled());
        // Each menu item copies the state of its button, so these lines must stay after all the
        // button updates above.
        removeSpecItem.setEnabled(removeSpecButton.isEnabled());
        addExSpecItem.setEnabled(addExSpecButton.isEnabled());
        setReferencesItem.setEnabled(setReferencesButton.isEnabled());
        checkCompatibilityItem.setEnabled(checkCompatibilityButton.isEnabled());
        addToScenarioItem.setEnabled(addToScenarioButton.isEnabled());

        cutItem.setEnabled(cutButton.isEnabled());
        pasteItem.setEnabled(pasteButton.isEnabled());

        reorderUpItem.setEnabled(reorderUpButton.isEnabled());
        reorderDnItem.setEnabled(reorderDnButton.isEnabled());
    }

    /**
     * Shows two choosers in turn: first a domain object of the scenario, then parameter references
     * on that object. For each chosen reference it creates a new input reference bound to the
     * object's type and name and connects it to the source. It dereferences scenario, and the
     * action is enabled only when the scenario is non-null.
     */
    protected void copyReferenceFromMObject(){
        //get the Domain Objects of the Scenario
        List availableSpecifiers = new ArrayList();
        List mObjects = this.scenario.getMObjects();
        for(int i = 0; i < mObjects.size(); i++){
            availableSpecifiers.add(
                new LabeledPair(((MObject)mObjects.get(i)).getName(),
                                mObjects.get(i)));
        }

        // The chooser is given a fresh Frame as its owner instead of this panel's window.
        Vector selSpecs = ComparableChooser.choose(
                new Frame(),
                "Available Domain Objects",
                "Select Domain Object of Parameter Values",
                availableSpecifiers,
                false);
        // An empty result from the first chooser ends the method; only the first chosen domain
        // object is used.
        if(selSpecs.size() > 0){
            MObject mObj =
                (MObject)((LabeledPair)selSpecs.get(0)).getValue();
            List availableRefs = new ArrayList();
            List refs = ParameterSet.getAllParameterReferences(mObj);
            // When the object has no parameter references, the user gets a note instead of a
            // second chooser.
            if(refs.size() > 0){
                for(int i = 0; i < refs.size(); i++){
                    ParameterType pt = ((ParameterReference)refs.get(i)).getParameterType();
                    availableRefs.add(new LabeledPair(pt.getName(), refs.get(i)));
                }

                String message = "Select to copy";
                selSpecs = ComparableChooser.choose(
                        new Frame(),
                        "Available Parameter Values",
                        message,
                        availableRefs,
                        false);
                if(selSpecs.size() > 0){
                    ArrayList addCmds = new ArrayList();
                    ArrayList connectCmds = new ArrayList();
                        ArrayList newRefs = new ArrayList(0);
                        for(int i = 0; i < selSpecs.size(); i++){
                            ParameterReference pr =
                                (ParameterReference)((LabeledPair)selSpecs.get(i)).getValue();
                            // The internal name is the type name upper-cased and then stripped by
                            // removeSpecialChars. For example, a type named "Flow rate" first
                            // becomes "FLOW RATE" before the stripping.
                            String internalName = pr.getParameterType().getName().toUpperCase();
                            internalName = ParameterUtils.removeSpecialChars(internalName);
                            UserModuleParameterReferenceToMObject newRef =
                                new UserModuleParameterReferenceToMObject(
                                    pr.getParameterType(),
                                    pr.getAnnotation(),
                                    false, //required
                                    internalName,
                                    true, //input
                                    false, //output
                                    false, //read only
                                    mObj.getType(),
                                    mObj.getName());
                            newRefs.add(newRef);
                            // Each connection makes the new reference on the execution refer to
                            // the source reference pr on mObj.
                            Command setRCmd = new ParameterReference.SetReferenceCmd(
                                execution, newRef, mObj, pr,
                                    1);
                            connectCmds.add(setRCmd);
                        }
                        // A single add command covers all the new references.
                        Command addCmd = new ParameterSpecifierUtils.AddParameterReferencesCmd(
                            execution,
                            newRefs);
                        addCmds.add(addCmd);
                        // The add command is placed ahead of the connect commands, so the
                        // references exist on the execution before the composite connects them.
                        ArrayList commds = new ArrayList();
                        commds.addAll(addCmds);
                        commds.addAll(connectCmds);
                        Command setValCmd = new CompositeCommand("Copy and Connect",
                                                                 commds);
                        processor.executeAndHandleException(setValCmd);

                    // Flags the visual state for refresh after the composite has run.
                    VisualStateUpdater.noteUpdateRequired();
                }
            }
            else{
                DefaultUserInteractor.get().notify("Message",
                                                   "No available Parameter Values " +
                                                   "found in Domain Object [" +
                                                   mObj.getName() + "]",
                                                   UserInteractor.NOTE);
            }
        }
    }

    /**
     * Has an empty body, and setButtonState keeps the add-new button disabled as well.
     */
    protected void addParameterReferences(boolean addiTable){
    }

    protected void removeParameterReferences(){
        // The selected references are captured before the selection is cleared, since clearing
        // would leave nothing to read afterwards.
        List realRefs = table.getSelectedReferences(false);

        table.clearSelection();
        processor.executeAndHandleException(
            new ParameterSpecifierUtils.RemoveParameterReferencesCmd(execution, realRefs));
    }

    /**
     * Takes the single selected reference, whose type must implement ValueFromLibrary, and lets
     * the user choose library members of that type's category. Only the first chosen member is
     * turned into a new value, which is set through a command.
     */
    protected void selectParameterFromLibrary(){
        ParameterReference paramRef = table.getSelectedParameterReference();
        ParameterType paramType = paramRef.getParameterType();

        try {
            List sels =
                LibraryGUI.chooseAndGetMembers(((ValueFromLibrary)paramType).getLibraryCategoryClass(),
                                               true, false, true,
                                               2,
                                               false, containerName,
                                               containerBindName,
                                               null);
            // An empty choice changes nothing.
            if(sels.size() > 0){
                ParameterValue newDef =
                    ((ValueFromLibrary)paramType).createParameter(sels.get(0));

                Command setPCmd = new ParameterReference.SetParameterCmd(
                        paramRef,
                        newDef,
                        true);
                processor.executeAndHandleException(setPCmd);
            }
        }
        catch (Exception ex) {
            // The failure message names the library category of the parameter type.
            DefaultUserInteractor.get().notifyOfException("Failure Adding " +
                    ((ValueFromLibrary)paramType).getLibraryCategoryName(), ex,
                    UserInteractor.ERROR);

        }
    }


    /**
     * In scenario mode, the candidate sources are the scenario itself plus those domain objects
     * that at least one selected, connectable reference could point to. Without a scenario, the
     * execution's parent is the only source. Valid combinations are generated for each chosen
     * source, the user picks which to make, and the picked ones run as a single CompositeCommand.
     */
    protected void setConnections(){
        List sels = table.getSelectedReferences(false);
        List availableSpecifiers = new ArrayList();
        List chosenSpecifiers = null;
        Frame frame = (Frame)this.getTopLevelAncestor();
        if(this.scenario != null){
            //add scenario to availableSpecifiers
            availableSpecifiers.add(this.scenario);
            //add mObjects as available specifiers
            List mObjects = this.scenario.getMObjects();
            // Each domain object is tested against the selected references and is added at most
            // once, because of the breaks below.
            for(int i = 0; i < mObjects.size(); i++){
                String mObjType =
                    ((MObject)mObjects.get(i)).getType();
                //if one sel parameter type can refer to it, add it
                for(int j = 0; j < sels.size(); j++){
                    //skip parameters that can't be connected
                    if(!(((ParameterReference)
                          sels.get(j)).getParameterType() instanceof NotConnectable)){
                        //check if type
                        if(sels.get(j) instanceof
                           ModuleParameterReferenceToMObject){
                            ModuleParameterReferenceToMObject pr =
                                (ModuleParameterReferenceToMObject)sels.get(j);
                            // A type match admits the object: a reference expecting type "Pipe"
                            // admits any object of type "Pipe", and a reference expecting "*"
                            // admits every object.
                            if(pr.getMObjectType().equals(mObjType) ||
                               pr.getMObjectType().equals("*")){
                                availableSpecifiers.add(
                                    mObjects.get(i));
                                break;
                            }
                        }
                        //check by name
                        if(sels.get(j) instanceof ModuleParameterReference){
                            ModuleParameterReference pr =
                                (ModuleParameterReference)sels.get(j);
                            // A reference that fails the type test can still admit the object
                            // here, if it is also a ModuleParameterReference that ignores the
                            // link-name check.
                            if(pr.ignoreLinkNameCheck()){
                                availableSpecifiers.add(
                                    mObjects.get(i));
                                break;
                            }
                        }
                    }
                }
            }
            // The chooser's result is copied into an ArrayList; an empty result skips the rest of
            // the method.
            chosenSpecifiers = new ArrayList(ComparableChooser.choose(
                frame,
                "Select Parameter Sources",
                "Select the Sources with which to connect " +
                "the selected parameters.",
                availableSpecifiers,
                true,
                false));
        }
        else{ //is a Parameter Container
            // The parent is used as the source without asking the user, because it is the only one
            // available.
            chosenSpecifiers = new ArrayList();
            chosenSpecifiers.add(
                execution.getParent());
        }
        if(!chosenSpecifiers.isEmpty()){
            //generate combinations for connection
            List combos = new ArrayList();
            for(Iterator it = chosenSpecifiers.iterator();
                it.hasNext();){
                Object obj = it.next();
                // Scenario sources and domain-object sources call different
                // generateValidCombinations overloads; the object one takes two extra true flags.
                if(obj instanceof Scenario){
                    Scenario scenario = (Scenario)obj;
                    //look to chosen Scenario's Parameter References
                    //for the chosen Parameter Specs to set References
                    combos.addAll(
                        ParameterReference.
                        generateValidCombinations(
                        scenario,
                        execution,
                        sels,
                        true));
                }
                if(obj instanceof MObject){
                    MObject mObject = (MObject)obj;
                    //look to chosen MObject's Parameter References
                    //for the chosen Parameter Specs to set References
                    combos.addAll(
                        ParameterReference.
                        generateValidCombinations(
                        mObject,
                        execution,
                        sels,
                        true,
                        true,
                        true));
                }
            }
            // Only the quoted phrases are lower-cased, so the note reads "...between the selected
            // parameter values and the selected domain objects."
            if(combos.isEmpty()){
                interactor.notify("No Connections Possible",
                                  "It was not possible to make any " +
                                  "connections between the selected " +
                                  "Parameter Values".toLowerCase() +
                                  " and the selected " +
                                  "Domain Objects".toLowerCase() + ".",
                                  UserInteractor.NOTE);
            }
            else{
                // Returns the combinations the user ticked; they are used directly as the commands
                // of the composite.
                List selAttach =
                        ConnectParameterDialog.selectConnections(
                                (Frame)this.getTopLevelAncestor(),
                                "Select Connections to Make",
                                "Select the connections to make.",
                                combos);
                // Nothing runs if the user ticks no combination.
                if(!selAttach.isEmpty()){
                    Command command = new CompositeCommand("Create Connections",
                                                           selAttach);
                    //execute Command
                    processor.executeAndHandleException(command);
                }
            }
        }
    }

    /**
     * Add the Parameter References selected in the passed <code>Table</code>
     * to the Scenario of the passed Execution, optionally connecting them
     * @param scenario the Execution whose references are added
     * @param table
     * @param processor
     * @throws Exception
     */
    public static void addParametersToScenario(Execution scenario,
                                                   Table table,
                                                   CommandProcessor processor)
        throws Exception
    {
        // The argument named scenario is an Execution, and scen is its own scenario. The toolbar
        // reaches this method only when that scenario exists.
        Scenario scen = scenario.getScenario(false);
        ArrayList connectCmds = new ArrayList();
        // Asked once for the whole batch, with YES as the default; the answer decides whether
        // connect commands are built at all.
        boolean connect =
            (UserInteractor.YES ==
                DefaultUserInteractor.get().selectOption("User prompt",
                                                         "Connect to Scenario's Parameter Values?",
                                                         UserInteractor.YES_NO,
                                                         UserInteractor.YES));

        // Every selected reference is cast to ModuleParameterReference, so any other kind of
        // reference throws ClassCastException.
        List paramRefs = table.getSelectedReferences(false);
        ArrayList newRefs = new ArrayList();
        for(int i = 0; i < paramRefs.size(); i++){
                //create a Scenario reference with the same type and settings
                ModuleParameterReference paramRef =
                    (ModuleParameterReference)paramRefs.get(i);
                ParameterType paramType =
                    paramRef.getParameterType();
                boolean isInput = paramRef.isInput();
                boolean isOutput = paramRef.isOutput();
                // Only file-name references carry an output file internal name; for all others it
                // is passed on as null.
                String outputFileInternalName =
                    (paramRef instanceof ModuleFileNameReference)?
                    ((ModuleFileNameReference)paramRef).getOutputFileInternalName():
                    null;
                // Outputs are forced to output-only. Inputs ask the user "Input" or "Local",
                // defaulting to index 1 (Local), and only a choice of 0 keeps the reference as
                // input. A reference that is neither input nor output keeps both flags false.
                if(isOutput){
                    isInput = false;
                }
                else{
                    if(isInput){
                        String[] choices = {"Input", "Local"};
                        int sel = DefaultUserInteractor.get().selectOption(
                            "User prompt",
                            "Mark Scenario Parameter [" +
                            paramType.getName() + "] as Input " +
                            "or Local",
                            choices,
                            1);
                        isInput = (sel == 0);
                    }
                }
                // The new scenario reference copies the type, the required flag, the internal name
                // and the read-only flag, and is bound to the module's domain-object type and
                // name.
                ParameterReference newRef =
                    ParameterUtils.createParameterReference(
                        scen,
                        paramType,
                        null,
                        paramRef.getIsRequired(),
                        paramRef.getInternalName(),
                        isInput,
                        isOutput,
                        paramRef.isReadOnly(),
                        scenario.getModule().
                        getMObjectType(),
                        scenario.getModule().
                        getName(),
                        outputFileInternalName);
                ParameterValue val = paramRef.getParameterValue();
                if(val != null){
                    // A ParameterSet value is copied against the new reference through
                    // copyParameterSet; any other value is handed to setParameterValue as is.
                    if(val instanceof ParameterSetType.Value){
                        //clone ParameterSet Value
                        val =
                            ParameterSetType.copyParameterSet(newRef, (ParameterSetType.Value)val);
                    }
                    // A CloneNotSupportedException is caught and ignored here, and the new
                    // reference is still added below.
                    try {
                        newRef.setParameterValue(val, true);
                    }
                    catch (CloneNotSupportedException ex) {
                    }
                }
                newRefs.add(newRef);

                // Types marked NotConnectable are never connected, even when the user answered
                // YES.
                if(connect && !(paramRef.getParameterType() instanceof NotConnectable)){
                    // For an output, the new scenario reference is made to refer to the
                    // execution's reference, so the value flows up into the scenario.
                    if(isOutput){
                        Command setRCmd = new ParameterReference.SetReferenceCmd(
                            scen,
                            newRef,
                            scenario,
                            paramRef,
                            1);
                        connectCmds.add(setRCmd);
                    }
                    else{
                        //connect the Execution's reference to the new Scenario reference
                        ParameterSpecifierAndReference localSAR =
                            new ParameterSpecifierAndReference(scen, newRef);
                        // For an input or local reference, the execution's reference instead
                        // refers to the new scenario reference, wrapped together with its scenario
                        // as a ParameterSpecifierAndReference.
                        Command setRCmd = new ParameterReference.SetReferenceCmd(
                            scenario,
                            paramRef,
                            localSAR,
                            1);
                        connectCmds.add(setRCmd);
                    }
                }
        }
        // The add runs before any connect command, because the connect commands need the new
        // references to already be in the scenario. It uses execute rather than
        // executeAndHandleException, so failures propagate to the caller.
        Command setValCmd = new ParameterSpecifierUtils.AddParameterReferencesCmd(scen, newRefs);
        processor.execute(setValCmd);
        //if prompting, then add connecting Commands
        if(connect){
            for(int i = 0; i < connectCmds.size(); i++){
                // The connect commands run one by one, each as its own command, not grouped in a
                // composite.
                processor.execute((Command)connectCmds.get(i));
            }
        }
    }

    /**
     * Copies the value of the table's selected reference into every selected reference whose type
     * has exactly the same class; the == test excludes subclasses. If, say, three rows are
     * selected and one has a different type class, two set commands are built, and they run as a
     * single "Copy Down" composite.
     */
    protected void copyDownParameterValue(){
        //get selected references
        List sels = table.getSelectedReferences(false);
        ParameterReference sourceRef = table.getSelectedParameterReference();
        ParameterValue sourceVal = sourceRef.getParameterValue();
        Class sourceClass = sourceRef.getParameterType().getClass();

        ArrayList commands = new ArrayList();
        for(int i = 0; i < sels.size(); i++){
            ParameterReference compRef =
                (ParameterReference)sels.get(i);
            //do only if of same class
            if(compRef.getParameterType().getClass() ==
               sourceClass){
                //add new command to copy value of selected row to couple references
                Command command = new ParameterReference.SetParameterCmd(compRef,
                                                                         sourceVal,
                                                                         false);
                commands.add(command);
            }
        }

        // Nothing runs when no selected reference matches the type class.
        if(!commands.isEmpty()){
            Command command = new CompositeCommand("Copy Down", commands);
            //execute Command
            processor.executeAndHandleException(command);
        }

        setButtonState();
    }

    protected void reorderParameterReference(int incr){
        // The row is read before the reorder command runs, so the moved row can be selected again
        // afterwards.
        int index = table.getSelectedRow();
        processor.executeAndHandleException(new ParameterSpecifierUtils.ReorderParameterReferenceCmd(
            incr, execution, table));
        setButtonState();

        //select the moved row
        index += incr;
        if(index >= 0){
            table.setRowSelectionInterval(index, index);
        }
    }

    /**
     * Works on the first selected reference; the action is enabled only when exactly one row is
     * selected. It opens a dialog with two lists: candidate sources, and the parameter references
     * of the chosen source. Picking a reference runs the connectivity checks in order and shows
     * the first failure, or "Compatible", in a popup.
     */
    protected void checkCompatibility(){
        List selRefs =
            table.getSelectedReferences(false);
        final ParameterReference origRef =
            (ParameterReference)selRefs.get(0);
        Frame parentFrame = (Frame)this.getTopLevelAncestor();

        //create dialog
        final MDialog dialog = new MDialog(parentFrame, "Check Connectivity for " +
                                               "Parameter Value [" +
                                               origRef.
                                               getParameterType().getName() + "]",
                                           true);
        final javax.swing.JList jlParameters = new javax.swing.JList();
        final javax.swing.JList jlObjects = new javax.swing.JList();
        jlParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlObjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sizes the dialog to half the screen and centres it: on a 1920x1080 screen it is 960x540
        // placed at (480, 270).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int)(screenSize.getWidth()/2);
        int height = (int)(screenSize.getHeight()/2);
        dialog.setBounds( (int) ((screenSize.getWidth() - width) / 2),
                         (int) ( (screenSize.getHeight() - height) / 2), width,
                         height);
        dialog.setResizable(true);
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // Closing the window hides and disposes the dialog, while OK and Cancel only hide it.
        dialog.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        ArrayList objects = new ArrayList();
        // The scenario is re-read from the execution here instead of taken from the field, and
        // this local variable shadows the field inside the method.
        Scenario scenario = execution.getScenario(false);
        if(scenario != null){
            objects.add(scenario);
            objects.addAll(scenario.getMObjects());
        }
        else{
            // Without a scenario, the execution's mObject is the only candidate source.
            objects.add(execution.mObject);
        }
        // Each candidate is cast to ParameterSpecifier and labelled by its name for display.
        LabeledPair[] data = new LabeledPair[objects.size()];
        for(int i = 0; i < objects.size(); i++){
            ParameterSpecifier ps =
                (ParameterSpecifier)objects.get(i);
            LabeledPair lp = new LabeledPair(ps.getName(), ps);
            data[i] = lp;
        }
        jlObjects.setListData(data);

        jlObjects.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                JList sel = (JList)e.getSource();
                // The parameter list's data is replaced only when a source is selected.
                jlParameters.removeAll();

                if(sel.getSelectedValue() != null){
                    ParameterSpecifier spec =
                        (ParameterSpecifier)((LabeledPair)sel.getSelectedValue()).getValue();
                    List refs = ParameterSet.getAllParameterReferences(spec);
                    LabeledPair[] refData = new LabeledPair[refs.size()];
                    for(int i = 0; i < refs.size(); i++){
                        ParameterReference ref = (ParameterReference)refs.get(i);
                        LabeledPair lp = new LabeledPair(ref.getParameterType().
                                                         getName(), ref);
                        refData[i] = lp;
                    }

                    jlParameters.setListData(refData);
                }
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        // The label reads "List of Scenario and Available Domain Objects" with a scenario, and
        // "List Available Domain Objects" without one.
        String preamble = "";
        if(scenario != null){
            preamble = "of Scenario and ";
        }
        panel.add(new JLabel("List " + preamble +
                             "Available " +
                             "Domain Objects"), BorderLayout.NORTH);
        panel.add(new JScrollPane(jlObjects), BorderLayout.CENTER);
        contentPane.add(panel, BorderLayout.NORTH);
        jlParameters.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                JList sel = (JList)e.getSource();
                // Clearing the selection at the end of this listener fires it again with no
                // selected value, and this return ends that second call.
                if(sel.getSelectedValue() == null){
                    return;
                }

                ParameterReference candidateRef =
                    (ParameterReference)((LabeledPair)sel.getSelectedValue()).getValue();
                // The parameter list is filled only after a source has been selected, so the
                // source list's selection is read here.
                ParameterSpecifier candidateSource =
                    (ParameterSpecifier)((LabeledPair)jlObjects.getSelectedValue()).getValue();
                // The checks run in this order: the original's type is connectable, the
                // candidate's type is connectable, the domain object matches, the names match, the
                // annotations match, and the original can refer to the candidate. Each later check
                // runs only while compatible is still true.
                boolean compatible = true;
                String message = "Compatible";
                if(origRef.getParameterType() instanceof NotConnectable){
                    compatible = false;
                    message = "Not Connectable - [" + origRef.getParameterType().getName() +
                        "] is a Non-Connectable Type";
                }
                if(compatible && candidateRef.getParameterType() instanceof NotConnectable){
                    compatible = false;
                    message = "Not Connectable - [" + candidateRef.getParameterType().getName() +
                        "] is a Non-Connectable Type";
                }

                if(compatible){
                    // Only domain-object sources go through the type and name match; a scenario
                    // source skips it.
                    if(candidateSource instanceof MObject){
                        if(!(origRef instanceof ModuleParameterReferenceToMObject) ||
                           !((ModuleParameterReferenceToMObject)origRef).
                            isCompatible((MObject)candidateSource)){
                            compatible = false;
                            if(origRef instanceof ModuleParameterReferenceToMObject){
                                // When the types match, the failure is put down to the name.
                                // Example: an original expecting type "Pipe" named "P1", against
                                // an object of type "Pipe" named "P2", gives "Wrong name of Domain
                                // Object : [P2] != [P1]".
                                if(!((ModuleParameterReferenceToMObject)origRef).getMObjectType().
                                   equals(((MObject)candidateSource).getType())){
                                    message = "Not Compatible - Wrong type of Domain Object : [" +
                                        ((MObject)candidateSource).getType() +
                                        "] != [" + ((ModuleParameterReferenceToMObject)origRef).
                                        getMObjectType() + "].";
                                }
                                else{
                                    message = "Not Compatible - Wrong name of Domain Object : [" +
                                        ((MObject)candidateSource).getName() +
                                        "] != [" + ((ModuleParameterReferenceToMObject)origRef).
                                        getMObjectName() + "].";
                                }
                            }
                            else{
                                message = "Not Compatible - Wrong type of Domain Object";
                            }
                        }
                    }
                }
                //check names
                boolean namesEqual =
                    origRef.getParameterType().getName().equals(
                    candidateRef.getParameterType().getName());

                // Different type names are allowed only when the original is a
                // ModuleParameterReference that ignores the link-name check.
                if(compatible && !namesEqual){
                    if(!(origRef instanceof ModuleParameterReference) ||
                       !((ModuleParameterReference)origRef).
                       ignoreLinkNameCheck()){
                        compatible = false;
                        message = "Not Compatible - Name Mismatch";
                    }
                }

                //check annotations
                if(compatible &&
                   !ParameterReference.annotationsEqual(origRef.getAnnotation(),
                                                        candidateRef.getAnnotation())){
                    compatible = false;
                    message = "Not Compatible - Annotation Mismatch)";
                }
                //check references
                if(compatible &&
                   !origRef.canReferTo(candidateRef)){
                    // Only the message is replaced on this path. When isAssignableFrom returns a
                    // non-null reason string, that string is appended to the message; otherwise a
                    // generic message is used.
                    boolean origRefHasReference = false;
                    String origRefReason =
                        origRef.getParameterType().isAssignableFrom(candidateRef.getParameterType());
                    if(origRefReason != null){
                        message = "Not Compatible -" +
                            origRefReason;
                    }
                    else{
                        message = "Not Compatible - Can not Reference to";
                    }
                }
                // The popup opens 100 pixels in from the list's left edge, level with the selected
                // row.
                JPopupMenu menu = new JPopupMenu();
                menu.add(new JMenuItem(message));
                menu.show(sel, 100, sel.indexToLocation(sel.getSelectedIndex()).y);
                // The selection is cleared so the same reference can be picked again to redisplay
                // its result.
                sel.setSelectedIndices(new int[0]);

            }
        });
        panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("Parameter Values"), BorderLayout.NORTH);
        panel.add(new JScrollPane(jlParameters), BorderLayout.CENTER);
        contentPane.add(panel, BorderLayout.CENTER);
        // OK and Cancel act the same way; both only hide the dialog, since it makes no changes.
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                dialog.setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                dialog.setVisible(false);
            }
        });
        panel = new JPanel(new FlowLayout());
        panel.add(ok);
        panel.add(cancel);
        contentPane.add(panel, BorderLayout.SOUTH);
        // The dialog is shown only after both lists, their listeners and the buttons are in place.
        dialog.setVisible(true);
    }
}
