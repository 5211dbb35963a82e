/*
 * Shows the members of one parameter set in an editable table, and adds controls to those of
 * EditablePPanel for grouping, connecting and checking parameters. The constructor finds the base
 * specifier that owns the set. It follows nested sets, falls back to the parent reference's
 * specifier, and climbs the base's parent chain to find a Scenario at the root. That base
 * specifier, the scenario and the table selection then decide which Actions setButtonState
 * enables, and each Action is shared by a toolbar button and a menu item. Every change goes
 * through the CommandProcessor, and two nested undoable commands move references between the set
 * and its base specifier.
 */
package gov.zenleza.mims.cse.parameter;

import gov.zenleza.mims.command.Command;
import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.CompositeCommand;
import gov.zenleza.mims.cse.scenario.BasicExecutionPanel;
import gov.zenleza.mims.cse.scenario.Execution;
import gov.zenleza.mims.cse.scenario.ExtensibleParameterSpecifier;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifier;
import gov.zenleza.mims.cse.scenario.ParameterSpecifierUtils;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.mobject.MObject;
import gov.zenleza.mims.mobject.MObjectParameter;
import gov.zenleza.mims.mobject.MObjectParameterPanel;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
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
 * A panel for viewing and editing a ParameterSet.
 */
public class GroupedParameterPanel extends EditablePPanel
{
  /* The ParameterSet value shown by this GroupedParameterPanel*/
  protected ParameterSetType.Value param;
  /* The ParameterReference for the ParameterSet that determines the context of this
     GroupedParameterPanel */
  protected ParameterReference parameterRef;

  /* The underlying Object that owns the ParameterReference pointing to param.*/
  protected ParameterSpecifier baseParameterSpecifier;

  /* Buttons specific to GroupedParameterPanel */
  protected JButton setReferencesButton;
  protected JButton checkCompatibilityButton;
  protected JButton addMemberButton;
  protected JButton removeMemberButton;
  protected JButton addToScenarioButton;

  /* Menu Items specific to GroupedParameterPanel */
  protected JMenuItem setReferencesItem;
  protected JMenuItem checkCompatibilityItem;
  protected JMenuItem addMemberItem;
  protected JMenuItem removeMemberItem;
  protected JMenuItem addToScenarioItem;


  /** AbstractActions that are shared between toolbar buttons and menu items. */
  protected Action setReferencesAction;
  protected Action checkCompatibilityAction;
  protected Action addMemberAction;
  protected Action removeMemberAction;
  protected Action addToScenarioAction;


  /**  Flag that determines if parameter values in this GroupedParameterPanel are under the
       control of a Scenario.   This is, the ParameterSet pointed to by ProperltyType.Value is
       part of some object that is itself part of a Scenario.  If true, one can set connections of
       with other parameters in the Scenario.*/
  protected boolean isInScenario;

  /** Scenario at the top of the parameter tree, or null if none. */
  protected Scenario scenario = null;

  /** String labeling the Container with the parameter. */
  protected String containerName;

  /** String to try to bind to a custom menu containing suggestions for selecting parameters. */
  protected String containerBindName;


  /**
   * Constructs a GroupedParameterPanel with a ParameterSet.
   *
   * @param parameterRef the parent of param in the ParameterTree
   * @param param The ParameterSet type implemented
   * @param processor The CommandProcessor to use
   * @param model ParameterReference model to edit
   * @param editable if true, the fields are write enabled
   */
  public GroupedParameterPanel(ParameterReference parameterRef, ParameterSetType.Value param,
                        CommandProcessor processor,PRDataModel model,boolean editable)
  {
    //invoke the superclass EditablePPanel Constructor
    super(param.getValue(),processor,model,editable);
    // The model supplies the starting base specifier, the container label and the bind name; the
    // loop below may replace that starting base with a deeper one.
    this.baseParameterSpecifier = model.getBaseParameterSpecifier();

    this.parameterRef = parameterRef;
    this.param = param;
    this.containerName = model.getContainerName();
    this.containerBindName = model.getContainerBindName();

    /* Change the value of the baseParameterSpecifier to the BasePospecifier
       of the last parameterSet contained in this one which has one set. */
    while(baseParameterSpecifier!=null && baseParameterSpecifier instanceof ParameterSet) {
      // Follows the chain of ParameterSets, each naming its own base specifier, until one has
      // none; for example set A whose base is set B whose base is E ends at E, as long as E is not
      // itself a ParameterSet.
      ParameterSpecifier baseSpec = ((ParameterSet)baseParameterSpecifier).getBaseParameterSpecifier();
      if(baseSpec==null) break;
      // A set that names itself as its base would otherwise keep the loop running forever.
      if(baseSpec==baseParameterSpecifier) break;
      baseParameterSpecifier = baseSpec;
    }
    // When the model gave no base at all, the specifier that owns the parent reference is used
    // instead.
    if(baseParameterSpecifier==null)
      baseParameterSpecifier = parameterRef.getParameterSpecifier();
    // Records the resolved base on the displayed set itself, so the set and this panel refer to
    // the same owner.
    param.getValue().setBaseParameterSpecifier(baseParameterSpecifier);

    /* Determine if parameter values in this GroupedParameterPanel are under the
       control of a Scenario.   This is, the ParameterSet is part of some object
       that is itself part of a Scenario.  If true, one can set connections of
       with other parameters in the Scenario. */
    isInScenario = false;
    // Only hierarchical specifiers have a parent chain to climb; any other base leaves
    // isInScenario false and scenario null.
    if(baseParameterSpecifier instanceof HierarchicalParameterSpecifier) {
      /* Move parent to the top of the tree. */
      HierarchicalParameterSpecifier baseHSpec = (HierarchicalParameterSpecifier)baseParameterSpecifier;
      // Walks up to the root; the panel counts as in a scenario only when that root is a Scenario,
      // which may be the base itself when it has no parent.
      while(baseHSpec.getParent()!=null)
        baseHSpec = baseHSpec.getParent();
      if(baseHSpec instanceof Scenario) {
        scenario = (Scenario)baseHSpec;
        isInScenario = true;
      }
    }
    // Revalidates the model after the base specifier has been written back to the displayed set.
    model.revalidate();
  }


  /**
   * Creates Actions for all mutable commands to be performed on the Parameter Set.
   */
  protected void createActions()
  {
    // Superclass actions are built first. createButtons and createMenuItems wrap the five Action
    // fields set here, so they rely on this method having run before them.
    super.createActions();
    // Add and remove member only move existing references between the set and the base specifier,
    // unlike addParameterReferences and removeParameterReferences, which create new references or
    // delete them.
    addMemberAction = new AbstractAction("Add to Group",addMemberIcon)
    {
      public void actionPerformed(ActionEvent e){
        addToSet();
      }
    };
    removeMemberAction = new AbstractAction("Remove from Group",removeMemberIcon)
    {
      public void actionPerformed(ActionEvent e){
        removeFromSet();
      }
    };
    setReferencesAction = new AbstractAction("Connect to Reference",setReferencesIcon)
    {
      public void actionPerformed(ActionEvent e){
        // Button states are recomputed afterwards, since the connection commands may have changed
        // the table and its selection.
        setConnections();
        setButtonState();
      }
    };
    checkCompatibilityAction = new AbstractAction("Check Connectivity to Parameter",checkCompatibilityIcon)
    {
      public void actionPerformed(ActionEvent e){
        // The compatibility dialog only reports results, but the button state is still refreshed
        // once it closes.
        checkCompatibility();
        setButtonState();
      }
    };
    addToScenarioAction = new AbstractAction("Add to Scenario",addToScenarioIcon)
    {
      public void actionPerformed(ActionEvent e){
        try {
          // Only Execution and MObject bases can push parameters into the scenario, which matches
          // the test setButtonState uses to enable this action; for any other base the action does
          // nothing.
          if(baseParameterSpecifier instanceof Execution)
            BasicExecutionPanel.addParametersToScenario((Execution)baseParameterSpecifier,table,processor);
          else if(baseParameterSpecifier instanceof MObject)
            MObjectParameterPanel.addParametersToScenario((MObject)baseParameterSpecifier, table, processor);
        }catch(Exception ex){
          // Any failure while adding is shown to the user rather than thrown out of the Swing
          // event handler.
          interactor.notifyOfException("Failure Adding Parameter Value",ex,UserInteractor.ERROR);
        }
        setButtonState();
      }
    };
  }

 /**
  * Creates Buttons for all mutable commands to be performed on the Parameter Set.
  */
  protected void createButtons()
  {
    super.createButtons();

    // Each button takes its label and icon from the shared Action, moves the label into the
    // tooltip, then clears the text so the toolbar shows only the icon.
    addToScenarioButton = new JButton(addToScenarioAction);
    addToScenarioButton.setToolTipText(addToScenarioButton.getText());
    addToScenarioButton.setText(null);
    // The first three buttons go at successive positions from getNextSpecButtonIndex, next to the
    // superclass's spec buttons; the last two are appended to the end of the toolbar.
    toolBar.add(addToScenarioButton,getNextSpecButtonIndex());

    addMemberButton = new JButton(addMemberAction);
    addMemberButton.setToolTipText(addMemberButton.getText());
    addMemberButton.setText(null);
    toolBar.add(addMemberButton,getNextSpecButtonIndex());

    removeMemberButton = new JButton(removeMemberAction);
    removeMemberButton.setToolTipText(removeMemberButton.getText());
    removeMemberButton.setText(null);
    toolBar.add(removeMemberButton,getNextSpecButtonIndex());

    checkCompatibilityButton = new JButton(checkCompatibilityAction);
    checkCompatibilityButton.setToolTipText(checkCompatibilityButton.getText());
    checkCompatibilityButton.setText(null);
    toolBar.add(checkCompatibilityButton);

    setReferencesButton = new JButton(setReferencesAction);
    setReferencesButton.setToolTipText(setReferencesButton.getText());
    setReferencesButton.setText(null);
    toolBar.add(setReferencesButton);
  }


  /**
   * Creates MenuItems for all mutable commands to be performed on the Parameter Set.
   */
  protected void createMenuItems()
  {
    super.createMenuItems();

    // Menu items reuse the same Actions as the buttons but clear the icon so the menu shows text
    // only, and they are placed the same way as on the toolbar.
    addToScenarioItem = new JMenuItem(addToScenarioAction);
    addToScenarioItem.setIcon(null);
    parameterMenu.add(addToScenarioItem,getNextSpecMenuIndex());

    addMemberItem = new JMenuItem(addMemberAction);
    addMemberItem.setIcon(null);
    parameterMenu.add(addMemberItem,getNextSpecMenuIndex());

    removeMemberItem = new JMenuItem(removeMemberAction);
    removeMemberItem.setIcon(null);
    parameterMenu.add(removeMemberItem,getNextSpecMenuIndex());

    checkCompatibilityItem = new JMenuItem(checkCompatibilityAction);
    checkCompatibilityItem.setIcon(null);
    parameterMenu.add(checkCompatibilityItem);

    setReferencesItem = new JMenuItem(setReferencesAction);
    setReferencesItem.setIcon(null);
    parameterMenu.add(setReferencesItem);
  }


  /**
   * Sets the Enabled and Disabled State of the Actions submitted by GroupedParameterPanel.
   *
   */
  public void setButtonState()
  {
    super.setButtonState();
    // Enabling depends on the number of selected rows and on where the base specifier sits.
    // connectionsAllowed starts true when the panel is outside any scenario or its base is the
    // Scenario itself, and is later narrowed to extensible bases only.
    int selectedRows = table.getSelectedRowCount();
    boolean atLeastOneSelected = selectedRows>=1;
    boolean oneSelected = (selectedRows==1);
    // For example, an MObject base inside a scenario gives false here, so adding, removing and
    // reordering members and specs are all disabled for it.
    boolean connectionsAllowed = (! isInScenario || baseParameterSpecifier instanceof Scenario);
    boolean addToScenarioAllowed =  editingAllowed && isInScenario && atLeastOneSelected;
    boolean greaterThanOneSelected = (selectedRows>1);
    boolean hasParameterForConnection = false;
    boolean paramSpecsAreExtensible = connectionsAllowed &&baseParameterSpecifier instanceof ExtensibleParameterSpecifier;

    /*Check for  a Non-Connectable parameter in the selected rows and that the selected
      parameter names do not already exist in the Scenario. */
    List selectedParameters = table.getSelectedReferences(false);
    // Every selected row must have a name not yet among the scenario's references for
    // add-to-scenario to stay enabled, while a single connectable row is enough to allow setting
    // references. With no rows selected the loop does not run, and addToScenarioAllowed is already
    // false from the selection test.
    for (int i = 0; i < selectedParameters.size(); i++) {
      ParameterReference selectedRef = (ParameterReference)selectedParameters.get(i);
      /* check if this spec name exists in the scenario.*/
      addToScenarioAllowed = ( addToScenarioAllowed && scenario!=null &&
                               !ParameterUtils.doesSpecNameExist(selectedRef.getParameterType().getName(),
                                                                 scenario.getParameterReferences()));
      if (!(selectedRef.getParameterType() instanceof NotConnectable)) {
        hasParameterForConnection = true;
      }
    }
    // Add-to-scenario is further limited to Execution and MObject bases, the two cases the action
    // itself handles.
    addToScenarioAllowed = addToScenarioAllowed && (baseParameterSpecifier instanceof Execution ||
                                                    baseParameterSpecifier instanceof MObject) ;
    // Connecting needs at least one connectable selected row and an Execution or Module base; the
    // button also requires the panel to be inside a scenario.
    boolean setReferencesAllowed = (hasParameterForConnection &&
                                    (baseParameterSpecifier instanceof Execution ||
                                     baseParameterSpecifier instanceof Module));
    connectionsAllowed = (connectionsAllowed && paramSpecsAreExtensible);

    // Adding and removing specs and members follow one rule: editing allowed, connections allowed,
    // and at least one selected row for removal.
    addNewSpecButton.setEnabled(editingAllowed&&connectionsAllowed);
    removeSpecButton.setEnabled(editingAllowed&&atLeastOneSelected&&connectionsAllowed);
    removeMemberButton.setEnabled(editingAllowed&&atLeastOneSelected&&connectionsAllowed);
    addMemberButton.setEnabled(editingAllowed&&connectionsAllowed);
    // Connectivity checking works on exactly one row and needs a scenario to list the candidate
    // objects.
    checkCompatibilityButton.setEnabled(oneSelected && isInScenario);
    setReferencesButton.setEnabled(setReferencesAllowed && isInScenario);
    addToScenarioButton.setEnabled(addToScenarioAllowed);

    // The short-circuit means the selected reference is fetched only when exactly one row is
    // selected.
    fillByLibraryMemberButton.setEnabled(oneSelected&&
                                         table.getSelectedParameterReference().getParameterType() instanceof ValueFromLibrary);
    // Copy down needs the source row plus at least one other selected row.
    copyDownButton.setEnabled(editingAllowed && greaterThanOneSelected);
    // Reorder states start from what super.setButtonState decided and are only narrowed here,
    // never widened.
    reorderUpButton.setEnabled(reorderUpButton.isEnabled() && connectionsAllowed);
    reorderDnButton.setEnabled(reorderDnButton.isEnabled() && connectionsAllowed);

    // Each menu item copies the final state of its matching button, so the two controls stay in
    // step.
    addNewSpecItem.setEnabled(addNewSpecButton.isEnabled());
    removeSpecItem.setEnabled(removeSpecButton.isEnabled());
    removeMemberItem.setEnabled(removeMemberButton.isEnabled());
    addMemberItem.setEnabled(addMemberButton.isEnabled());
    setReferencesItem.setEnabled(setReferencesButton.isEnabled());
    checkCompatibilityItem.setEnabled(checkCompatibilityButton.isEnabled());
    addToScenarioItem.setEnabled(addToScenarioButton.isEnabled());
    fillByLibraryMemberItem.setEnabled(fillByLibraryMemberButton.isEnabled());
    copyDownItem.setEnabled(copyDownButton.isEnabled());
    reorderUpItem.setEnabled(reorderUpButton.isEnabled());
    reorderDnItem.setEnabled(reorderDnButton.isEnabled());
  }


  /**
   * Refreshes the model and fires a full data-change event, but does nothing while the table field
   * is still null.
   */
  public void revalidate()
  {
    if(this.table!=null){
      model.revalidate();
      model.fireTableDataChanged(); //force a full repaint
    }
  }


  /**
   * Removes parameterReferences in the selected rows.
   */
  protected void removeParameterReferences()
  {
    // The selection is read before it is cleared, since clearing first would leave nothing to
    // remove; the removal runs as one command, and the processor handles any exception it throws.
    List selectedParameters = table.getSelectedReferences(false);
    table.clearSelection();
    processor.executeAndHandleException(new ParameterSpecifierUtils.RemoveParameterReferencesCmd(param.getValue(),selectedParameters));
  }


  /**
   * Adds a new ParameterReference of a chosen or newly created ParameterType.
   */
  protected void addParameterReferences(boolean createNew)
  {
    // All the work sits inside one try, so any failure from the dialogs through to the command is
    // shown to the user instead of escaping.
    ParameterReference newParameterReference = null;
    try {
      ParameterType newParameterType = null;
      java.awt.Frame f = null;

      //make sure we have a reference to a higher level frame...
      if(getTopLevelAncestor() instanceof java.awt.Frame)
        f = (java.awt.Frame)getTopLevelAncestor();
      else
        f = new java.awt.Frame();

      // With createNew true the user names a brand-new spec. Otherwise an existing spec is chosen,
      // and !isInScenario and the container names are passed to the chooser. A null result means
      // the user cancelled, and the method ends without changes.
      if(createNew){
        newParameterType = ParameterUtils.chooseNameCreateParameterSpec(f);
      }else
        newParameterType = ParameterUtils.chooseSpec(f,!isInScenario,containerName,containerBindName);

      // Names must be unique among the base specifier's references; a duplicate shows an error and
      // nothing is added.
      if(newParameterType!=null && ParameterUtils.doesSpecNameExist(newParameterType.getName(),baseParameterSpecifier.getParameterReferences())){
        DefaultUserInteractor.get().notify("Error","Parameter Name: ["+newParameterType.getName()+"] already exists.",UserInteractor.ERROR);
        return;
      }

      if(newParameterType!=null) {
        // The kind of reference follows the base: a Scenario gets a scenario reference, a Module
        // gets a module reference built from the parent reference, and any other base gets an
        // MObjectParameter with a null second argument.
        if(baseParameterSpecifier instanceof Scenario){
          newParameterReference = ParameterUtils.defineNewScenarioParameterReference((Scenario)baseParameterSpecifier,
                                                                                     newParameterType,containerBindName);
        }else if(baseParameterSpecifier instanceof Module) {
          newParameterReference = ParameterUtils.defineNewModuleParameterReference(parameterRef, newParameterType,containerBindName);
        }else {
          newParameterReference = new MObjectParameter(newParameterType,null);
        }
      }
      // A null from either define call also ends the method silently.
      if (newParameterType!=null && newParameterReference!=null){
        List newParameterReferences = new ArrayList();
        newParameterReferences.add(newParameterReference);

        // A FileName parameter is offered only for an output FileDirectoryType module reference
        // that has no ModuleFileNameReference tied to its internal name yet, and only when
        // selectOption returns YES.
        if(newParameterReference.getParameterType() instanceof FileDirectoryType &&
           newParameterReference instanceof ModuleParameterReference &&
           ((ModuleParameterReference)newParameterReference).isOutput() &&
           getOutputFileInternalNameMatch(((ModuleParameterReference)newParameterReference).getInternalName())==null &&
           DefaultUserInteractor.get().selectOption("Add FileName Parameter","Do you want to add a corresponding FileName Parameter?",
                                                    UserInteractor.YES_NO,
                                                    UserInteractor.YES)== UserInteractor.YES)
        {
          // The name is checked for uniqueness against both the existing references and the
          // pending list. A null result means the user cancelled, and only the original reference
          // is added.
          String newFileNameTypeName = ParameterUtils.enterSpecName("FileName Parameter",
                                                                    parameterSpecifier.getParameterReferences(), newParameterReferences);
          if(newFileNameTypeName!=null){
            FileNameType fileNameType = new FileNameType(newFileNameTypeName);
            // The FileName reference copies the module reference's required flag and internal
            // name, and uses the upper-cased type name; getOutputFileInternalNameMatch finds it
            // later through that shared internal name.
            newParameterReference = new ModuleFileNameReference(fileNameType,null,
                                                                ((ModuleParameterReference)newParameterReference).getIsRequired(),
                                                                fileNameType.getName().toUpperCase(),true,false,false,
                                                                ((ModuleParameterReference)newParameterReference).getInternalName());
            newParameterReferences.add(newParameterReference);
          }
        }

        // The original reference and any FileName companion are handed to one
        // AddParameterReferencesCmd, so they are added together.
        ParameterSpecifierUtils.AddParameterReferencesCmd addParameterReferencesCmd = new ParameterSpecifierUtils.AddParameterReferencesCmd(param.getValue(),newParameterReferences);
        processor.execute(addParameterReferencesCmd);
        setButtonState(); /* some of the buttons where invalid as no parameter was selected... */
        // Opens the new type for editing against the top-level window once it is already in the
        // set, then refreshes the table.
        newParameterType.edit((Window) getTopLevelAncestor(), true,processor);
        revalidate();
      }
    }catch (Exception e)
    {
      interactor.notifyOfException("Failure Adding Parameter Value",e,UserInteractor.ERROR);
    }
  }

  protected void copyDownParameterValue()
  {
    // Copies the value of the reference returned by getSelectedParameterReference into every
    // selected row whose type class is exactly the same; subclasses do not match. For example,
    // with three rows selected of which two share the source's class, two commands are built, and
    // one of them targets the source itself.
    List selectedRefs = table.getSelectedReferences(false);
    ParameterReference sourceRef = table.getSelectedParameterReference();
    ParameterValue copyValue = sourceRef.getParameterValue();
    Class copyToClass = sourceRef.getParameterType().getClass();
    ArrayList commandsToExecute = new ArrayList();
    for(int i=0;i<selectedRefs.size();i++){
      ParameterReference ref = (ParameterReference)selectedRefs.get(i);
      if(ref.getParameterType().getClass()==copyToClass)
        commandsToExecute.add(new ParameterReference.SetParameterCmd(ref, copyValue, false));
    }
    // All copies run as one CompositeCommand named Copy Down, and nothing runs when no row
    // matches.
    if(!commandsToExecute.isEmpty())
      processor.executeAndHandleException(new CompositeCommand("Copy Down",commandsToExecute));
    setButtonState();
  }

  protected void reorderParameterReference(int shift)
  {
    // The old row index plus shift reselects the moved row; for example row 3 with shift -1
    // reselects row 2. The command casts parameterSpecifier to ExtensibleParameterSpecifier, so it
    // must be one.
    int selRow = table.getSelectedRow();
    processor.executeAndHandleException(new ParameterSpecifierUtils.ReorderParameterReferenceCmd(shift, (ExtensibleParameterSpecifier)parameterSpecifier,table));
    setButtonState();
    selRow += shift;
    // A negative result, as when moving row 0 up, leaves no row selected.
    if(selRow>=0)
      table.setRowSelectionInterval(selRow,selRow);
  }


  private ModuleFileNameReference getOutputFileInternalNameMatch(String internalName)
  {
    // Scans the displayed specifier's references in order and returns the first
    // ModuleFileNameReference whose output internal name equals internalName, or null when none
    // matches.
    for(int i=0;i<parameterSpecifier.getParameterReferences().size();i++){
      ParameterReference ref = (ParameterReference)parameterSpecifier.getParameterReferences().get(i);
      if(ref instanceof ModuleFileNameReference &&
          ((ModuleFileNameReference)ref).getOutputFileInternalName().equals(internalName))
      {
        return (ModuleFileNameReference)ref;
      }
    }
    return null;
  }


  /*
   * Initiates the selection of parameters to connect together from selectedParameters.
   */
  protected void setConnections()
  {
    //Find possible connections from the scenario and its domain objects...
    List sources = new ArrayList();
    Frame f = (Frame)getTopLevelAncestor();
    // Without a scenario there are no sources to offer, so the method returns before any dialog
    // appears.
    if (scenario == null) return;
    // Candidate sources are the scenario and its domain objects, minus the displayed specifier so
    // that it cannot connect to itself.
    sources.add(scenario);
    sources.addAll(scenario.getMObjects());
    /* Make sure we don't try to connect this object to itself!*/
    sources.remove(parameterSpecifier);
    java.util.List selectedSources = new ArrayList(ComparableChooser.choose(f,"Select Parameter Sources",
                                                 "Select the Sources with which to connect the selected parameters.",
                                                 sources,true,false));

    java.util.List targetParameters = table.getSelectedReferences(false);
    ArrayList validCombinations = new ArrayList();

    for(Iterator i = selectedSources.iterator();i.hasNext();){
      Object o = i.next();
      // Chosen items that are not hierarchical specifiers are skipped.
      if (! (o instanceof HierarchicalParameterSpecifier)) continue;

      // An Execution base paired with an MObject source uses the overload with three extra flags,
      // and every other pairing uses the general form; each call adds the possible connections
      // between that source and the selected target rows.
      if(baseParameterSpecifier instanceof Execution && o instanceof MObject){
        validCombinations.addAll(ParameterReference.generateValidCombinations((MObject)o,(Execution)baseParameterSpecifier,
                                                                              targetParameters,
                                                                              true, true, true));
      }else{
        validCombinations.addAll(ParameterReference.generateValidCombinations((HierarchicalParameterSpecifier)o,
                                                                              (HierarchicalParameterSpecifier)baseParameterSpecifier,
                                                                              targetParameters, true));
      }
    }
    // With no candidates the user gets a note instead of an empty selection dialog.
    if(validCombinations.isEmpty()){
      interactor.notify("No Connections Possible",
                        "It was not possible to make any connections between the selected sources and the selected "+
                        "Domain Objects".toLowerCase()+".",
                        UserInteractor.NOTE);
    }else{
      // Only the connections the user picks are made, all in one Create Connections composite; an
      // empty pick does nothing.
      java.util.List chosenCombinations = ConnectParameterDialog.selectConnections((Frame)getTopLevelAncestor(), "Select Connections to Make", "Select the connections to make.",validCombinations);
      if(!chosenCombinations.isEmpty())
        processor.executeAndHandleException(new CompositeCommand("Create Connections",chosenCombinations));
    }
  }


  protected void selectParameterFromLibrary()
  {
    // The selected row's type must be ValueFromLibrary, which setButtonState checks before
    // enabling this action; the library opens on that type's category.
    ParameterReference ref = table.getSelectedParameterReference();
    ParameterType param = ref.getParameterType();
    try {
      java.util.List selections = LibraryGUI.chooseAndGetMembers(((ValueFromLibrary)param).getLibraryCategoryName(),
                                                                 true,false,true,2,false, this.containerName, containerBindName,null);
      // Only the first chosen member is used to build the new value, which replaces the row's
      // value through a command; choosing nothing leaves the row unchanged.
      if(selections.size()>0){
        ParameterValue newValue = ((ValueFromLibrary)param).createParameter(selections.get(0));
        ParameterReference.SetParameterCmd cmd = new ParameterReference.SetParameterCmd(ref,newValue,true);
        processor.executeAndHandleException(cmd);
      }
    }catch (Exception e)
    {
      DefaultUserInteractor.get().notifyOfException("Failure Adding "+((ValueFromLibrary)param).getLibraryCategoryName(),e,UserInteractor.ERROR);
    }
  }


  /** Removes ParamterReferences listed in selectedParameters. Must be a ExtensibleParameterSpecifier to
    * remove  Parameters.
    */
  protected void removeFromSet()
  {
    // Membership can change only on an extensible base, because the command moves references
    // between the set and that base.
    if(!(baseParameterSpecifier instanceof ExtensibleParameterSpecifier)){
      DefaultUserInteractor.get().notify("Error", parameterSpecifier.getReadableClassName(false)+": ["+
                                         parameterSpecifier.getName()+"] cannot be modified.", UserInteractor.ERROR);
      return;
    }
    // The selection is captured before it is cleared, as in removeParameterReferences.
    java.util.List selectedParameters = table.getSelectedReferences(false);
    table.clearSelection();
    processor.executeAndHandleException(new RemoveParameterFromSetCmd(
      (ExtensibleParameterSpecifier)baseParameterSpecifier,param,selectedParameters));
  }

  /**
   * Lets the user choose ParameterReferences of the base specifier to add
   * as new members of this ParameterSet.
   */
  protected void addToSet()
  {
    if(!(baseParameterSpecifier instanceof ExtensibleParameterSpecifier)){
      DefaultUserInteractor.get().notify("Error", parameterSpecifier.getReadableClassName(false)+": ["+
                                         parameterSpecifier.getName()+"] cannot be modified.", UserInteractor.ERROR);
      return;
    }
    // Candidates come from the base specifier's references, and a base with one or none is treated
    // as having nothing to add.
    java.util.List parameterReferences = baseParameterSpecifier.getParameterReferences();
    if (parameterReferences.size()<=1){
      DefaultUserInteractor.get().notify("Message", "No Available Parameters to Add", UserInteractor.WARNING);
    }else{
      ArrayList choices = new ArrayList();
      for (int i = 0; i < parameterReferences.size(); i++) {
        ParameterReference ref = (ParameterReference)parameterReferences.get(i);
        /* Exclude self or connections to a member of the parameterSet owned by
           this parameterReference from possible members of this parameterSet as
           such a connection already exists.
        */
        if(!childOf(ref, parameterRef)){
          // childOf leaves out any reference that is a set-type reference with a value and either
          // is this panel's parameterRef or holds it among its members, so a set is not added into
          // itself or into a set that contains it.
          choices.add(new LabeledPair(ref.getParameterType().getName(),ref));
        }
      }
      // The chooser lists each candidate by its type name; the LabeledPair values are unwrapped
      // back into references before the command moves them from the base into the set.
      Vector newMembers =  ComparableChooser.choose(new Frame(),"Available New Members","Select New Members", choices, false);
      if(newMembers.size()>0){
        ArrayList newMemberReferences = new ArrayList(newMembers.size());
        for(int i=0;i<newMembers.size();i++)
          newMemberReferences.add(((LabeledPair)newMembers.get(i)).getValue());
        processor.executeAndHandleException(new AddParameterToSetCmd(
          (ExtensibleParameterSpecifier)baseParameterSpecifier,param,newMemberReferences));
      }
    }
  }


  protected boolean canChangeParameterSpecs()
  {
    // Spec changes are allowed exactly when editing is.
    return editingAllowed;
  }


  private boolean childOf(ParameterReference p1, ParameterReference p2)
  {
    // Returns true only for a parameter-set reference with a non-null value that equals p2 or
    // lists p2 in getAllMembers; any other type, or a null value, returns false at once, even when
    // p1 equals p2.
    if(!(p1.getParameterType() instanceof ParameterSetType) || p1.getParameterValue()==null)
      return false;
    if(p1.equals(p2))
      return true;
    java.util.List grandChildren = ((ParameterSetType.Value)p1.getParameterValue()).getAllMembers();
    if (grandChildren.contains(p2))
      return true;
    return false;
  }


  /** Command used to remove ParameterReference s from a specified ParametersSet. */
  public static class RemoveParameterFromSetCmd extends Command
  {
    /**
     * Removes the given references from the set, and gives back to the base specifier those it
     * does not already hold.
     */
    protected ExtensibleParameterSpecifier baseSpecifier;
    protected ParameterSetType.Value param;
    private java.util.List removals;
    private java.util.List addToBase;

    public RemoveParameterFromSetCmd (ExtensibleParameterSpecifier baseSpecifier,
                                      ParameterSetType.Value param, java.util.List removals)
    {
      // The command name is singular for exactly one reference and plural otherwise, including for
      // an empty list.
      super("Remove "+(removals.size()==1?"Parameter Value":"Parameter Values"));
      this.baseSpecifier = baseSpecifier;
      this.param = param;
      this.removals = removals;
      addToBase = new ArrayList();
      // addToBase is computed once here, so undo takes back from the base only what execute gave
      // it, and redo repeats the same moves. For example, removing A and B where the base already
      // holds A gives only B back.
      for(int i=0;i<removals.size(); i++) {
        if(!baseSpecifier.getParameterReferences().contains(removals.get(i)))
          addToBase.add(removals.get(i));
      }
    }

    public void execute()
    {
      // Removal from the set comes before adding to the base, and undo reverses both steps in the
      // same order.
      param.getValue().removeParameterReferences(removals);
      baseSpecifier.addParameterReferences(addToBase);
      VisualStateUpdater.noteUpdateRequired();
      noteExecuted();
    }

    public void undo()
    {
      param.getValue().addParameterReferences(removals);
      baseSpecifier.removeParameterReferences(addToBase);
      VisualStateUpdater.noteUpdateRequired();
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo(){
      execute();
    }
  }


  /** Command used to add ParameterReference s to a ParametersSet. */
  public static class AddParameterToSetCmd extends Command
  {
    /**
     * Moves every given reference from the base specifier into the set; undo moves them all back,
     * with no filtering of the list.
     */
    protected ExtensibleParameterSpecifier baseSpecifier;
    protected ParameterSetType.Value param;
    private java.util.List additions;

    public AddParameterToSetCmd (ExtensibleParameterSpecifier baseSpecifier, ParameterSetType.Value param,
                                 java.util.List additions)
    {
      super("Add "+(additions.size()==1?"Parameter Value":"Parameter Values"));
      this.baseSpecifier = baseSpecifier;
      this.param = param;
      this.additions = additions;
    }

    public void execute()
    {
      param.getValue().addParameterReferences(additions);
      baseSpecifier.removeParameterReferences(additions);
      VisualStateUpdater.noteUpdateRequired();
      noteExecuted();
    }

    public void undo()
    {
      param.getValue().removeParameterReferences(additions);
      baseSpecifier.addParameterReferences(additions);
      VisualStateUpdater.noteUpdateRequired();
      noteUndone();
    }

    public boolean canUndo()
    {
      return true;
    }

    public void redo(){
      execute();
    }
  }


  /**
   * Remove all special characters from string passed in
   */
  private String removeSpecialChars(String paramName)
  {
    // Builds a copy in which every character other than an ASCII digit or letter becomes '_'. The
    // ranges skip 48-57 ('0'-'9'), 65-90 ('A'-'Z') and 97-122 ('a'-'z'), so everything else is
    // replaced, including non-ASCII characters; for example "rate-1 x" becomes "rate_1_x".
    StringBuffer sb = new StringBuffer(paramName);
    for(int i=0;i<sb.length();i++){
      char c = sb.charAt(i);
      if( (c<=47) || ((c>=58) && (c<=64)) || ((c>=91) && (c<=96)) || (c>=123) ){
        sb.setCharAt(i,'_');
      }
    }
    return sb.toString();
  }

  /** Shows all compatible linking for a parameter, but does not create the link itself.*/
  protected void checkCompatibility()
  {
    // Tests only the first selected row; the action is enabled for exactly one selection. Nothing
    // is connected here: the dialog only reports whether a chosen parameter would be accepted as a
    // link.
    final ParameterReference origRef = (ParameterReference)table.getSelectedReferences(false).get(0);
    Frame f = (Frame)getTopLevelAncestor();

    final MDialog dialog = new MDialog(f,"Check Connectivity for Parameter Value ["+origRef.getParameterType().getName()+"]",true);
    final JList jlParameters = new JList();
    final JList jlObjects = new JList();

    jlParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jlObjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // For a 1200 by 800 screen, width is 1000 and height 400, giving llx 100 and lly 200; the
    // dialog takes that position and height but keeps its packed width.
    int width = (int)(dim.getWidth()/1.2);
    int height = (int)(dim.getHeight()/2.0);

    int llx = (int)((dim.getWidth()-width)/2.0);
    int lly = (int)((dim.getHeight()-height)/2.0);

    dialog.pack();
    dialog.setBounds(llx,lly,dialog.getWidth(),height);
    dialog.setResizable(true);

    final Container content = dialog.getContentPane();
    content.setLayout(new BorderLayout());

    // Closing from the window control hides and disposes the dialog; OK and Cancel below only hide
    // it.
    dialog.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    /* Get a List of parameterSpecs that we can check for connectivity to.*/
    List parameterSpecs = new ArrayList();

    // The object list offers the scenario and all its domain objects, each labelled by its name.
    parameterSpecs.add(scenario);
    parameterSpecs.addAll(scenario.getMObjects());

    LabeledPair[] paramSpecArray = new LabeledPair[parameterSpecs.size()];
    for(int i=0;i<parameterSpecs.size();i++){
      ParameterSpecifier param = (ParameterSpecifier)parameterSpecs.get(i);
      paramSpecArray[i] = new LabeledPair(param.getName(),param);
    }
    jlObjects.setListData(paramSpecArray);
    // Picking an object refills the parameter list with all of that object's references from
    // ParameterSet.getAllParameterReferences; when the selection is cleared the list data is left
    // as it was.
    jlObjects.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e){
        JList jl = (JList)e.getSource();
        jlParameters.removeAll();
        if(jl.getSelectedValue()==null) return;
        ParameterSpecifier param = (ParameterSpecifier)((LabeledPair)jl.getSelectedValue()).getValue();
        java.util.List properties = ParameterSet.getAllParameterReferences(param);
        LabeledPair[] entries = new LabeledPair[properties.size()];
        for(int i=0;i<properties.size();i++){
          ParameterReference ref = (ParameterReference)properties.get(i);
          entries[i] = new LabeledPair(ref.getParameterType().getName(),ref);
        }
        jlParameters.setListData(entries);
      }
    });
    JPanel jp = new JPanel(new BorderLayout());
    jp.add(new JLabel("List "+((scenario!=null)?"of Scenario and ":"")+"Available "+"Domain Objects"),BorderLayout.NORTH);
    jp.add(new JScrollPane(jlObjects),BorderLayout.CENTER);
    content.add(jp,BorderLayout.NORTH);

    // Picking a parameter runs the checks in order and keeps the first failing message, otherwise
    // Compatible. Checks: either side NotConnectable; a domain object origRef cannot refer to;
    // differing names unless the module reference ignores the name check; differing annotations;
    // and no canReferTo in either direction.
    jlParameters.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e){
        JList jl = (JList)e.getSource();
        if (jl.getSelectedValue()==null)
          return;
        ParameterReference selected = (ParameterReference)((LabeledPair)jl.getSelectedValue()).getValue();
        ParameterSpecifier selectedParam = (ParameterSpecifier)((LabeledPair)jlObjects.getSelectedValue()).getValue();

        boolean isEqual = true;
        String message = "Compatible";
        if(origRef.getParameterType() instanceof NotConnectable) {
          isEqual=false;
          message = "Not Connectable - ["+origRef.getParameterType().getName()+"] is a Non-Connectable Type";
        }
        if(isEqual && selected.getParameterType() instanceof NotConnectable) {
          isEqual=false;
          message = "Not Connectable - ["+selected.getParameterType().getName()+"] is a Non-Connectable Type";
        }
        if(isEqual && selectedParam instanceof MObject &&
           (!(origRef instanceof ModuleParameterReferenceToMObject) ||
            !((ModuleParameterReferenceToMObject)origRef).isCompatible((MObject)selectedParam)))
          {
            isEqual=false;
            // For a module reference to an MObject, the message tells a wrong object type apart
            // from a right type with the wrong name; any other reference type gets a generic
            // message.
            if(origRef instanceof ModuleParameterReferenceToMObject){
              if(!((ModuleParameterReferenceToMObject)origRef).getMObjectType().equals(((MObject)selectedParam).getType()))
                message = "Not Compatible - Wrong type of Domain Object : ["+(((MObject)selectedParam).getType())+
                  "] != ["+((ModuleParameterReferenceToMObject)origRef).getMObjectType()+"].";
              else
                message = "Not Compatible - Wrong name of Domain Object : ["+(((MObject)selectedParam).getName())+
                  "] != ["+((ModuleParameterReferenceToMObject)origRef).getMObjectName()+"].";
            }else
              message = "Not Compatible - Wrong type of Domain Object";
          }

        boolean namesAreEqual = origRef.getParameterType().getName().equals(selected.getParameterType().getName());
        if(isEqual && !namesAreEqual &&
           !(origRef instanceof ModuleParameterReference && ((ModuleParameterReference)origRef).ignoreLinkNameCheck())){
          isEqual=false;
          message = "Not Compatible - Name Mismatch";
        }

        if(isEqual && (!ParameterReference.annotationsEqual(origRef.getAnnotation(),selected.getAnnotation()))){
          isEqual=false;
          message = "Not Compatible - Annotation Mismatch)";
        }
        if(isEqual && (!(origRef.canReferTo(selected) || selected.canReferTo(origRef)))){
          isEqual=false;
          // isAssignableFrom returns a description of the mismatch or null, and null falls back to
          // a generic message.
          String mismatch = origRef.getParameterType().isAssignableFrom(selected.getParameterType());
          if(mismatch!=null)
            message = "Not Compatible -"+mismatch;
          else
            message = "Not Compatible - Can not Reference to";
        }
        JPopupMenu jpum = new JPopupMenu();
        jpum.add(new javax.swing.JMenuItem(message));
        // The result appears as a one-item popup beside the row. Clearing the selection lets the
        // same row be picked again, and the resulting null-selection event returns early above.
        jpum.show(jl,100,jl.indexToLocation(jl.getSelectedIndex()).y);
        jl.setSelectedIndices(new int[0]);
      }
    });

    JPanel jp2 = new JPanel(new BorderLayout());
    jp2.add(new JLabel("Parameter Values"),BorderLayout.NORTH);
    jp2.add(new JScrollPane(jlParameters),BorderLayout.CENTER);
    content.add(jp2,BorderLayout.CENTER);
    JButton ok = new JButton("OK");
    // OK and Cancel act the same, only hiding the dialog.
    ok.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener( new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });
    JPanel jp4 = new JPanel(new FlowLayout());
    jp4.add(ok);
    jp4.add(cancel);
    content.add(jp4,BorderLayout.SOUTH);

    // Packed again once all content is added, then shown.
    dialog.pack();
    dialog.setVisible(true);
  }
}
