package gov.zenleza.mims.genericiterator;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.cse.parameter.ListParameterType;
import gov.zenleza.mims.cse.parameter.ModuleParameterReference;
import gov.zenleza.mims.cse.parameter.PRDataModel;
import gov.zenleza.mims.cse.parameter.ParameterReference;
import gov.zenleza.mims.cse.parameter.ParameterSet;
import gov.zenleza.mims.cse.parameter.ParameterSetType;
import gov.zenleza.mims.cse.parameter.ParameterSpecifierAndReference;
import gov.zenleza.mims.cse.parameter.ParameterType;
import gov.zenleza.mims.cse.parameter.ParameterValue;
import gov.zenleza.mims.cse.scenario.BasicExecution;
import gov.zenleza.mims.cse.scenario.BasicExecutionGUI;
import gov.zenleza.mims.cse.scenario.BasicExecutionPanel;
import gov.zenleza.mims.cse.scenario.HierarchicalParameterSpecifier;
import gov.zenleza.mims.cse.scenario.Scenario;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.dias.DIASModule;
import gov.zenleza.mims.library.Library;
import gov.zenleza.mims.library.LibraryGUI;
import gov.zenleza.mims.module.Module;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.MDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This class is the connection between an IteratorExecution and an AbstractIterator.
 */

class IteratorExecutionGUI extends BasicExecutionGUI {

    static final long serialVersionUID = 1L;

    /** result of the iterand parameter selection dialog **/
    protected transient int valueUpdated;
    protected AbstractIterator iterator;

    /**
     * Assigned only in getParameterPanel. The menu listeners and the constructor's iterand prompt
     * call setButtonState on it, so that panel must already be built when they run.
     */
    BasicExecutionPanel listPanel;

    /**
     * Standard Constructor
     * 
     * @param assocExecution
     * @param scenario
     * @param editInfo
     */
    IteratorExecutionGUI(IteratorExecution assocExecution, Scenario scenario, EditingInfo editInfo,
	    AbstractIterator iterator) {
	super(assocExecution, scenario, editInfo);
	this.iterator = iterator;

	// Declared final so each anonymous listener below can change the enabled state of the other
	// items.
	final JMenuItem addIterand = new JMenuItem("Set Iterand...");
	final JMenuItem updateIterand = new JMenuItem("Update Iterand...");
	final JMenuItem iterandInfo = new JMenuItem("Show Iterand's Module");
	final JMenuItem editInputs = new JMenuItem("Select Iterating Parameters");

	parameterMenu.add(addIterand);

	addIterand.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent e) {

		//If the user 'cancels' this operation, this will result in the Iterand
		//not getting set in setIterandViaGUI(). We want if this operation is cancelled
		//that the menu entries be adjusted appropriately
		setIterandViaGUI();

		// Checked again after the dialog because a cancelled selection leaves the iterand unset.
		iterandInfo.setEnabled(IteratorExecutionGUI.this.iterator != null
			&& IteratorExecutionGUI.this.iterator.getIterand() != null);
		editInputs.setEnabled(iterandInfo.isEnabled());
		updateIterand.setEnabled(iterandInfo.isEnabled());

		//enable or disable the "Add" Button on the Iterating List's tab
		listPanel.setButtonState();
	    }
	});

	parameterMenu.add(updateIterand);
	updateIterand.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent e) {
		updateIterand();

		//enable or disable the "Add" Button on the Iterating List's tab
		listPanel.setButtonState();
	    }
	});

	iterandInfo.setEnabled(iterator != null && iterator.getIterand() != null);
	editInputs.setEnabled(iterandInfo.isEnabled());
	parameterMenu.add(iterandInfo);
	iterandInfo.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent e) {
		showIterand();
	    }
	});

	// The item is only put on the menu when the iterator lets the user pick parameters, but its
	// listener is attached either way.
	if (iterator.canUserSelectParameters()) {
	    parameterMenu.add(editInputs);
	}
	editInputs.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent e) {
		editIterandViaGUI();

		//enable or disable the "Add" Button on the Iterating List's tab
		listPanel.setButtonState();
	    }
	});

	/** if this connects to an Iterator then we want to turn off "show module" on 
	 * under Parameter References tab for GeneralModelRef  */
	refPanel.setShowModuleEnableState(false);

	// the iterator may supply additional menu items, popup menus or components
	final List additionalMenuItems = iterator.getAdditionalMenuItems(assocExecution);
	// A null or empty list adds nothing. JMenuItem and JPopupMenu are tested before JComponent
	// because both are JComponents and would otherwise fall to the generic add(Component)
	// overload. Any other object is ignored.
	if (additionalMenuItems != null && additionalMenuItems.size() > 0) {
	    Iterator it = additionalMenuItems.iterator();
	    while (it.hasNext()) {
		Object object = it.next();
		if (object instanceof JMenuItem) {
		    parameterMenu.add((JMenuItem) object);
		} else if (object instanceof JPopupMenu) {
		    parameterMenu.add((JPopupMenu) object);
                } else if (object instanceof JComponent) {
                    parameterMenu.add((JComponent)object);
		}
	    }
	}

	// Runs on every opening of the menu, because the scenario may have started or stopped
	// executing since the last time.
	parameterMenu.addMenuListener(new MenuListener() {
	    @Override
		public void menuSelected(MenuEvent e) {
		boolean enableMenuItems = IteratorExecutionGUI.this.iterator.getIterand() != null;

		Scenario s = execution.getScenario(true);
		// "Set Iterand..." depends only on the scenario not executing. The other items also need
		// an iterand.
		enableMenuItems &= !s.isExecuting();

		addIterand.setEnabled(!s.isExecuting());
		editInputs.setEnabled(enableMenuItems);

		//disable these menus if we are running
		Iterator it = additionalMenuItems.iterator();
		while (it.hasNext()) {
		    Object object = it.next();
		    if (object instanceof JComponent) {
			((JComponent) object).setEnabled(enableMenuItems);
		    }
		}
	    }
	    @Override
		public void menuCanceled(MenuEvent e) {
	    }
	    @Override
		public void menuDeselected(MenuEvent e) {
	    }
	});

	// if there is no iterand, ask the user if one should be chosen
	if (iterator.getIterand() == null) {
	    // Only a return value of YES leads to choosing an iterand. Any other answer leaves the
	    // iterator without one.
	    if (DefaultUserInteractor.get().selectOption("User Message",
		    "Do you want to add an Iterand at this time?", //
		    UserInteractor.YES_NO, UserInteractor.NO) == UserInteractor.YES) {
		setIterandViaGUI();

		iterandInfo.setEnabled(this.iterator != null && this.iterator.getIterand() != null);
		//enable or disable the "Add" Button on the Iterating List's tab
		listPanel.setButtonState();
	    }
	}

	// Index 1 assumes the tabbed pane holds at least two tabs by the time the constructor
	// finishes.
	tabbedPane.setSelectedIndex(1);
    }

    /**
     * If the Iterator connected to this IteratorExecution can have an Iterand specified, we will put additional tabs
     * up top here for iterating the specified Iterand
     * 
     * @param iteratorExecution
     *            IteratorExecution to which this AbstractIterator applies.
     * @param cmdProcessor
     *            command processor used by this application
     * @param isEditable
     *            flag whether data fields are static or editable
     * @param editInfo
     *            editing information
     * @return JPanel containing the parameters for iterand
     */
    @Override
	public BasicExecutionPanel getParameterPanel(BasicExecution iteratorExecution, CommandProcessor cmdProcessor,
	    boolean isEditable, EditingInfo editInfo) {

	// The toolbar mirrors the iterator's additional menu items. Only JMenuItems that carry an
	// Action get a button.
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);

	final List buttonList = new ArrayList();
	final List additionalMenuItems = ((IteratorExecution) iteratorExecution).iterator
		.getAdditionalMenuItems((IteratorExecution) iteratorExecution);
	// build out the ToolBar from the additionalMenuItems JMenuItem List
	if (additionalMenuItems != null && additionalMenuItems.size() > 0) {
	    Iterator it = additionalMenuItems.iterator();
	    while (it.hasNext()) {
		Object object = it.next();
		if (object instanceof JMenuItem) {
		    Action action = ((JMenuItem) object).getAction();
		    if (action != null) {
			// The button shares the menu item's Action, so both run the same handler. The icon is
			// removed so the button shows only text, and the tooltip repeats the menu item's text.
			JButton jButton = new JButton(action);
			jButton.setToolTipText(((JMenuItem) object).getText());
			jButton.setIcon(null);
			toolBar.add(jButton);
			// Kept so setButtonState can enable or disable these buttons later.
			buttonList.add(jButton);
		    }
		}
	    }
	}
	// One data model is shared by the "Iterating Lists" panel and the returned panel.
	final PRDataModel prDataModel = iteratorExecution.createDataModel(isEditable, cmdProcessor);

	// Cast once and made final so the anonymous panel below can read it.
	final IteratorExecution itExecution = (IteratorExecution) iteratorExecution;

	/*
	 * Panel for the "current loops" tab
	 */
	listPanel = new BasicExecutionPanel(iteratorExecution, cmdProcessor, prDataModel, isEditable, editingInfo
		.isInProject(), editingInfo.getContainerName(), editingInfo.getContainerBindName()) {
            @Override
		public boolean includeParameterReference(ParameterReference ref) {
                // This panel shows only list-typed module references whose internal name starts
                // with "list of". Every other reference is excluded. The returned panel uses the
                // opposite rule, so each reference appears on exactly one of the two.
                if (ref instanceof ModuleParameterReference) {
                    ModuleParameterReference modRef = (ModuleParameterReference) ref;
                    if (modRef.getParameterType() instanceof ListParameterType) {
                        return modRef.getInternalName().startsWith("list of");
                    }
                }
                return false;
	    }

            @Override
	    public void setButtonState() {
		// The base button states are set first, then the toolbar buttons are adjusted on top of
		// them.
		super.setButtonState();

		final boolean hasIterand = itExecution.iterator.getIterand() != null;
		Scenario s = itExecution.getScenario(true);
		// Toolbar buttons are enabled only when an iterand is set and the scenario is not
		// executing.
		final boolean enableMenuItems = hasIterand && !s.isExecuting();

		Iterator it = buttonList.iterator();
		while (it.hasNext()) {
		    Object obj = it.next();
		    if (obj instanceof JComponent) {
			((JComponent) obj).setEnabled(enableMenuItems);
		    }
		}
	    }
	};

	/*
	 * if the panel already has a "toolBarPanel", add the toolbar to it; otherwise add the toolbar as WEST
	 */
	Component c = listPanel.getComponent(1);
	if (c != null && c instanceof JPanel && c.getName() != null && c.getName().equals("toolBarPanel")) {
	    JPanel jp = (JPanel) c;
            jp.add(toolBar, BorderLayout.SOUTH);
	} else {
	    // Vertical because the toolbar is docked on the west side.
	    toolBar.setOrientation(SwingConstants.VERTICAL);
	    listPanel.add(toolBar, BorderLayout.WEST);
	}
	/*
	 * only add the iterating list tab if the parent is a SynchronizedListIterator.
	 */
	if (iteratorExecution.getParent() instanceof SynchronizedListIterator)
	    tabbedPane.add("Iterating Lists", listPanel);

	/*
	 * return the default Parameter Panel for the iterand.
	 */
	return new BasicExecutionPanel(iteratorExecution, cmdProcessor, prDataModel, isEditable, editingInfo
		.isInProject(), editingInfo.getContainerName(), editingInfo.getContainerBindName()) {
            @Override
		public boolean includeParameterReference(ParameterReference ref) {
                if (ref instanceof ModuleParameterReference) {
                    ModuleParameterReference modRef = (ModuleParameterReference) ref;
                    if (modRef.getParameterType() instanceof ListParameterType) {
                        // A list reference whose name starts with "list of" goes only to the
                        // "Iterating Lists" panel. All other references are shown here.
                        return !modRef.getInternalName().startsWith("list of");
                    }
                }
                return true;
	    }
	};
    }

    //////////////////////////////////////////////////
    // Iterand Functions
    //////////////////////////////////////////////////
    static Class moduleClass;

    /**
     * Lets the user choose an iterand module from the library and select the parameters to iterate.
     */
    protected void setIterandViaGUI() {

	try {
	    // The Module class is looked up once and cached in the static field. classForName throws
	    // an Error, which the catch below does not handle.
	    List choiceObjects = LibraryGUI.chooseAndGetMembers((moduleClass == null) ? (moduleClass = classForName("gov.zenleza.mims.module.Module"))
		    : moduleClass,
		    true,
		    false, true,
		    2, !editingInfo.isInProject(),
		    editingInfo.getContainerName(), //
		    editingInfo.getContainerBindName(), //
		    null);

	    // An empty choice, such as a cancelled library dialog, leaves the current iterand
	    // untouched.
	    if (!choiceObjects.isEmpty()) {//
		//iterator can have only one DIASModule set as the Iterand
		iterator.setIterand((DIASModule) choiceObjects.get(0));
		// A scenario iterand is reset to the not-run state before its parameters are wired.
		if (iterator.getIterand() instanceof Scenario)
		    ((Scenario) iterator.getIterand()).resetToNotRun();

		int numParams = iterator.getIterandParameterCount();
                // Both arrays are sized for the worst case. valCount and outCount mark the filled
                // prefix passed to setRelationships.
                int[] vals = new int[numParams];
                int[] outs = new int[numParams];
		int valCount = 0;
		int outCount = 0;

		//prompt for the Iterand's parameters to iterate
		if (iterator.canUserSelectParameters()) { // set the relationships for each parameter
                    int[] relationships = selectIterandParameters(((DIASModule) choiceObjects.get(0)).getName(),
				iterator);

		    //return no selections were made...cancel addition of Iterand
                    if (relationships.length <= 0) {
			// After an empty selection the iterand is removed again, so the iterator never keeps
			// an iterand without relationships.
			iterator.clearIterand();
			return;
		    } else { //a list of loop relationships were returned...define iterand parameters
			for (int i = 0; i < relationships.length; i++) {

                            AbstractIterator.ParameterInfo pi = iterator.getIterandParameterInfo(i);
			    // Indices with relationship 2 go into vals and those with 3 into outs. Parameters
			    // flagged as output are added to outs as well. Example: relationships {2,0,3} with
			    // parameter 0 flagged as output give vals {0} and outs {0,2}.
			    if (relationships[i] == 2) {
				vals[valCount++] = i;
			    } else if (relationships[i] == 3) {
				outs[outCount++] = i;
			    }

			    if (pi.isOutput()) {
				outs[outCount++] = i;
			    }
			}
		    }
		} else {
		    // Without a user selection, relationships come from the iterator's stored parameter
		    // info, and the output flags are not consulted.
		    for (int i = 0; i < numParams; i++) {
                        int rel = iterator.getIterandParameterInfo(i).getRelationship();
                        if (rel == 2) {
                            vals[valCount++] = i;
                        } else if (rel == 3) {
                            outs[outCount++] = i;
			}
		    }
		}
		iterator.setRelationships(vals, valCount, outs, outCount);
		// The iterator's parameter editor is opened only after the relationships are in place.
		iterator.editIteratorParameters((IteratorExecution) execution);
	    }
	} catch (Exception e) {
	    // Any exception here is reported to the user. An iterand set before the failure stays set.
	    DefaultUserInteractor.get().notifyOfException("Problem Working with Iterand", e,
		    UserInteractor.ERROR);
	}
    }

    /**
     * Lets the user reselect the iterand's parameters to iterate, preserving existing parameter connections.
     */
    protected void editIterandViaGUI() {

	try {
            // Requires an iterand. The menu item that calls this is enabled only while one is set.
            int numParams = iterator.getIterandParameterCount();
            int[] vals = new int[numParams];
            int[] outs = new int[numParams];
	    int valCount = 0;
	    int outCount = 0;

	    //prompt for the Iterand's parameters to iterate
            int[] relationships = selectIterandParameters(iterator.getIterand().getName(), iterator);

	    // An empty result means the dialog was cancelled, and nothing is changed.
	    if (relationships.length > 0) {

		for (int i = 0; i < relationships.length; i++) {

                    AbstractIterator.ParameterInfo pi = iterator.getIterandParameterInfo(i);
		    if (relationships[i] == 2) {
			vals[valCount++] = i;
		    } else if (relationships[i] == 3) {
			outs[outCount++] = i;
		    }

		    if (pi.isOutput()) {
			outs[outCount++] = i;
		    }
		}
	    } else {
		// return no selections were made...cancel addition of Iterand
		return;
	    }

	    // The old references are captured before setRelationships, so they can be matched against
	    // the references that exist afterward.
	    List iterandParameters = ParameterSet.getAllParameterReferences(execution);

	    iterator.setRelationships(vals, valCount, outs, outCount);

	    // From here on, the field follows the execution the iterator holds after the relationships
	    // change.
	    execution = iterator.execution;

	    /** preserve existing Parameter connections
	     *  Algorithm:
	     *          Check iterandParameters list and see if the same
	     *               parameterReference is also in the new one.
	     *               If has the same the connections:
	     *                   (1) isParameterLocal
	     *                   (2) Set ParameterValue
	     *                   (3) getParameterProvider
	     *                   (4) getProvidersReference
	     *                   (5) getDependents - AND
	     *               - if yes reset the values
	     *              YES - if the existing parameters had dependents than
	     *                  update those accordingly 
	     */
	    List newIteratorParameters = ParameterSet.getAllParameterReferences(execution);

	    // loop thru all of the new Iterand's parameters
	    for (int i = 0; i < newIteratorParameters.size(); i++) {
                ParameterReference newRef = (ParameterReference) newIteratorParameters.get(i);
		ParameterType type = newRef.getParameterType();
		//check the ignore parameter types
		if (type instanceof ParameterSetType) // block on ParameterSetType
		    continue;

		// see if a similar parameter is in the old list
		for (int j = 0; j < iterandParameters.size(); j++) {

		    ParameterReference oldRef = (ParameterReference) iterandParameters.get(j);
		    // A new reference matches an old one when the types are equal, the type names are
		    // equal and the annotations are equal. Only the first match is used, because of the
		    // break. References of ParameterSetType are never matched.
		    if (oldRef.getParameterType().equals(type)
			    && oldRef.getParameterType().getName().equals(type.getName())
			    && ParameterReference.annotationsEqual(oldRef.getAnnotation(), newRef.getAnnotation())) {
			if (oldRef.isParameterLocal()
				&& oldRef.getParameterValue() != null) // it is either local or a constant
			{
			    try {
				// A failed value copy is ignored so the provider and dependent connections are
				// still restored.
				newRef.setLocalParameterValue(oldRef.getParameterValue(), false);
			    } catch (Exception ex) {
			    }
			}

			if (oldRef.getParameterProvider() != null) // handle execution references
			{
			    // The reconnection goes through the command processor rather than setting the
			    // provider directly.
			    ParameterReference.SetReferenceCmd srCmd = new ParameterReference.SetReferenceCmd(execution,
				    newRef, oldRef.getParameterProvider(), oldRef.getProvidersReference(), 1);

			    try {
				editingInfo.getCommandProcessor().execute(srCmd);
			    } catch (Exception ex) {
				System.out.println("Error resetting connections for " + newRef.getParameterType().getName());
				ex.printStackTrace();
			    }
			}

			if (oldRef.getDependents().size() > 0) // handle any dependents
			{
			    // for those parameters of the old Iterand that were dependent on 
			    //  the current parameter(which is a value)
			    //
			    ArrayList oldDependents = oldRef.getDependents();
			    Iterator depIt = oldDependents.iterator();

			    while (depIt.hasNext()) {
				ParameterSpecifierAndReference sro_old = (ParameterSpecifierAndReference) depIt.next();

				// the dependent's old provider must be cleared before reconnecting
				sro_old.getParameterReference().clearProvider();

				// Each former dependent is pointed at the matching new reference.
				ParameterReference.SetReferenceCmd srCmd = new ParameterReference.SetReferenceCmd(sro_old
					.getHierarchicalParameterSpecifier(), sro_old.getParameterReference(), iterator.execution,
					newRef, 1);
				try {
				    editingInfo.getCommandProcessor().execute(srCmd);
				} catch (Exception ex) {
				    System.out.println("Error resetting connections for " + newRef.getParameterType().getName());
				    ex.printStackTrace();
				}
			    }

			}
			break;
		    } else
			continue;
		}
	    }

	} catch (Exception e) {
	    DefaultUserInteractor.get().notifyOfException("Problem Working with Iterand", e,
		    UserInteractor.ERROR);
	}
    }

    /**
     * Method to put up a Dialog which allows a user to choose the parameters from this set.
     * 
     * @param moduleName
     *            the name of the module to which the module parameters belong
     * @param iterator
     *            the iterator who's parameters the user will be choosing to iterate on
     */
    protected int[] selectIterandParameters(final String moduleName, AbstractIterator iterator) {
	final int numParams = iterator.getIterandParameterCount();
	// stores the AbstractIterator.ParameterInfo objects that can be inputs.
	final Vector inputChoices = new Vector();

	// stores the AbstractIterator.ParameterInfo objects that can be outputs
	final Vector outputChoices = new Vector();

	// stores the AbstractIterator.ParameterInfo objects that can be inputs
	// to the iterator
	final Vector loopedInputChoices = new Vector();

	// stores the AbstractIterator.ParameterInfo objects that can be outputs
	// from the iterator
	final Vector loopedOutputChoices = new Vector();

        int[] result;
	// Defaults to NO. Only YES, set by OK or returned by the close prompt, counts as
	// accepting the selections.
	valueUpdated = UserInteractor.NO;

	if (iterator.getIterand() instanceof Scenario)
	    ((Scenario) iterator.getIterand()).resetToNotRun();

	// Relationship 2 parameters go to the plain or looped input list depending on loop level. They
	// are also offered as outputs when the iterator can process their type. Relationship 3
	// parameters are split by loop level. Relationship 1 is offered only for parameter sets, as
	// both input and output. Every other relationship is left out.
	for (int i = 0; i < numParams; i++) {
            AbstractIterator.ParameterInfo pi = iterator.getIterandParameterInfo(i);
	    int relationship = pi.getRelationship();
	    if (relationship == 2) {
		if (pi.getLoopLevel() == 0) // this maybe should never happen
		{
		    inputChoices.add(pi);
		} else {
		    loopedInputChoices.add(pi);
		}
		// Only add output-able choices
                if (iterator.canProcess(pi.getParameterReference().getParameterType())) {
		    if (pi.isOutput()) {
			loopedOutputChoices.add(pi);
		    } else {
			outputChoices.add(pi);
		    }
		}
	    } else if (relationship == 3) {
		if (pi.getLoopLevel() == 0) // this maybe should never happen
		{
		    outputChoices.add(pi);
		} else {
		    loopedOutputChoices.add(pi);
		}
	    } else if (relationship == 1) // parameter sets are offered as both inputs and outputs
                {
		if (pi.getParameterReference().getParameterType() instanceof ParameterSetType) {
		    inputChoices.add(pi);
		    outputChoices.add(pi);
		}

	    }

	}

	// display a dialog which lists the 3 sets of parameters
	final IteratorSelectionPanel inputSelectionDialog;
	final IteratorSelectionPanel outputSelectionDialog;

	// The dialog is modal, so setVisible(true) below blocks until one of the handlers hides it.
	final MDialog selectionDialog = new MDialog(this, moduleName + " (Inputs/Outputs) (Set/Used) by Iterator", true);
	// set the bounds of this dialog to be in the center and nice size
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// The dialog takes two thirds of the screen and is centered. Example: a 1920x1080 screen gives
	// a 1280x720 dialog at (320,180).
	int w = (int) (d.getWidth() / 1.5);
	int h = (int) (d.getHeight() / 1.5);
	selectionDialog.setBounds((int) ((d.getWidth() - w) / 2), (int) ((d.getHeight() - h) / 2), w, h);
	selectionDialog.setResizable(true);
	Container pane = selectionDialog.getContentPane();
        pane.setLayout(new BorderLayout());

	// when the dialog is closed, ask the user whether to save the selections
	selectionDialog.addWindowListener(new WindowAdapter() {
	    @Override
		public void windowClosing(WindowEvent e) {

		// The prompt's answer is stored as is. Only 5 is treated as acceptance after the dialog
		// closes.
		valueUpdated = DefaultUserInteractor.get().selectOption("User prompt", "Save Selections?",
			UserInteractor.YES_NO, UserInteractor.YES);
		selectionDialog.setVisible(false);
	    }
	});

	JTabbedPane tabbedPane = new JTabbedPane();
	pane.add(tabbedPane, BorderLayout.NORTH);
	inputSelectionDialog = new IteratorSelectionPanel(iterator, inputChoices, loopedInputChoices,
		2);
	tabbedPane.add(moduleName + " Inputs", inputSelectionDialog);
	outputSelectionDialog = new IteratorSelectionPanel(iterator, outputChoices, loopedOutputChoices,
		3);
	tabbedPane.add(moduleName + " Outputs", outputSelectionDialog);

	JButton OKButton = new JButton("OK");

	OKButton.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent ev) {
		valueUpdated = UserInteractor.YES;
		selectionDialog.setVisible(false);
	    }

	});
	JButton CancelButton = new JButton("Cancel");

	CancelButton.addActionListener(new ActionListener() {
	    @Override
		public void actionPerformed(ActionEvent ev) {
		valueUpdated = UserInteractor.NO;
		selectionDialog.setVisible(false);
	    }
	});

	JPanel closePanel = new JPanel(new FlowLayout());
	closePanel.add(OKButton);
	closePanel.add(CancelButton);

	pane.add(closePanel, BorderLayout.SOUTH);

	selectionDialog.pack(); // make sure it has a size before setting location.

	selectionDialog.setVisible(true);

	/*
	 * if the selections are accepted, use the iterator selections to get the loop names and levels
	 */
	if (valueUpdated == UserInteractor.YES) {
	    // get the names from this dialog
	    iterator.setLoopNames(inputSelectionDialog.getLoopNames());
	    // Every parameter's loop level and output flag is cleared first. They are then set again
	    // only from membership in the looped vectors the panels were given.
	    result = new int[numParams];
	    for (int i = 0; i < numParams; i++) {
		result[i] = 0;
                AbstractIterator.ParameterInfo pi = iterator.getIterandParameterInfo(i);
		pi.setLoopLevel(0);
		pi.setOutput(false);
		int relationship = pi.getRelationship();
		if (relationship == 2) {
		    //one of the looped parameters was selected
		    if (loopedInputChoices.contains(pi)) {
			result[i] = 2;
			pi.setLoopLevel(inputSelectionDialog.getLoopLevel(pi));
		    }
		    // For relationship 2, the output flag is set whether or not the parameter is looped as
		    // an input.
		    pi.setOutput(loopedOutputChoices.contains(pi));
		} else if (relationship == 3) {
		    if (loopedOutputChoices.contains(pi)) {
			result[i] = 3;
			pi.setLoopLevel(outputSelectionDialog.getLoopLevel(pi));
		    }
		}
	    }
	} else {
	    // An empty array tells callers the selection was cancelled.
	    result = new int[0];
	}

	// call dispose on the dialog, otherwise the containing MainFrame will
	// hang around
	selectionDialog.dispose();
	return result;
    }

    //////////////////////////////////////////////////
    // End Iterand Selection Functions
    //////////////////////////////////////////////////

    //////////////////////////////////////////////////
    // Iterand GUI Functions
    //////////////////////////////////////////////////

    /**
     * Shows the iterand module for editing. Changes made to an iterand scenario will not be saved.
     */
    protected void showIterand() {

	Module iterand = iterator.getIterand();
	// The iterand is edited through its own EditingInfo that uses this GUI's command processor.
	EditingInfo ei = new EditingInfo(iterand, true, "", null, false, editingInfo.getCommandProcessor());
	iterand.editFromScenario(execution.getScenario(false), ei);

	if (iterand instanceof Scenario) {
	    DefaultUserInteractor.get().notify("Message",
		    "Any changes made to Iterand Scenario\n [" + iterand.getName() + "]\n will not be saved.",
		    UserInteractor.NOTE);
	}
    }

    /**
     * Updates the in-memory version of the Iterand Module if it changed.
     */
    protected void updateIterand() {

	MimsDatabase database = MIMSProperties.getDatabase();
	Module iterand = iterator.getIterand();
	// get a version of this iterand from the library
        Module iterandSource = null;
	// any failure to get the module leaves iterandSource null
	try {
            // Looked up by the container's bind name, the iterand's library category and its name.
            Module member = (Module) Library.getMember(editingInfo.getContainerBindName(), iterand.getLibraryCategory(), iterand
                    .getName(), 2);
	    /*
	     * clone the database version so that releasing the database object does not release the Iterand
	     */
	    iterandSource = (Module) member.cloneForLibrary();
	    database.releaseObject(member);
	} catch (Exception ex) {
	    // Any failure while fetching or cloning ends up in the error notice below.
	    iterandSource = null;
	}

	if (iterandSource == null) {
	    DefaultUserInteractor.get().notify("Update Error",
		    "Iterand [" + (iterand == null ? "" : iterand.getName()) + "] cannot be Updated", UserInteractor.ERROR);
	    return;
	}

	List iterandParameters = ParameterSet.getAllParameterReferences(execution);
        // Values, providers and dependents are copied before the iterand is replaced, so the
        // matching below uses the state as it was before setIterand and setRelationships ran.
        boolean[] bLocal = new boolean[iterandParameters.size()];
        ParameterValue[] values = new ParameterValue[iterandParameters.size()];
        HierarchicalParameterSpecifier[] providers = new HierarchicalParameterSpecifier[iterandParameters.size()];
        ParameterReference[] references = new ParameterReference[iterandParameters.size()];
	ArrayList[] dependentLists = new ArrayList[iterandParameters.size()];

        /* This code block is just to store the parameters of the existing module. */
        for (int i = 0; i < iterandParameters.size(); i++) {
            ParameterReference oldRef = (ParameterReference) iterandParameters.get(i);
            bLocal[i] = oldRef.isParameterLocal();
            values[i] = oldRef.getParameterValue();
            providers[i] = oldRef.getParameterProvider();
            references[i] = oldRef.getProvidersReference();
            dependentLists[i] = oldRef.getDependents();
        }

	// save the current local IteratorParameters
	AbstractIterator.ParameterInfo[] localIteratorParameters = new AbstractIterator.ParameterInfo[iterator
	    .getIterandParameterCount()];
        // The old ParameterInfo objects are kept so that user choices can be carried over to the
        // new iterand's parameters.
        for (int i = 0; i < localIteratorParameters.length; i++) {
	    localIteratorParameters[i] = iterator.getIterandParameterInfo(i);
	}

	try {
	    iterator.setIterand((DIASModule) iterandSource);
	} catch (Exception e) {
	    DefaultUserInteractor.get().notify("Update Error",
		    "Iterand [" + iterand.getName() + "] cannot be cannot be Updated", UserInteractor.ERROR);
	    return;
	}

	int numParams = iterator.getIterandParameterCount();
	int[] vals = new int[numParams];
	int[] outs = new int[numParams];
	int valCount = 0;
	int outCount = 0;

	//copy the selected values of the iterand parameters to the
	//new module
	String pName;
	ParameterType pType;
	for (int i = 0; i < numParams; i++) {
	    // preserve the user chosen parameters
            AbstractIterator.ParameterInfo piInfo = iterator.getIterandParameterInfo(i);
	    pType = piInfo.getParameterReference().getParameterType();
	    pName = pType.getName();
            for (int j = 0; j < localIteratorParameters.length; j++) {
		ParameterType aType =
		    localIteratorParameters[j].getParameterReference().getParameterType();
                // A parameter matches when the type names are equal and the type classes are
                // identical. Only the first match is used.
                if (pName.equals(aType.getName()) && pType.getClass() == aType.getClass()) {
		    piInfo.setLoopLevel(localIteratorParameters[j].getLoopLevel());
		    // An index is recorded as a val or out only if it was looped before, that is, if its
		    // loop level is above 0.
		    if (localIteratorParameters[j].getLoopLevel() > 0) {
			// the parameter is an input to the Iterand, but it is not required that it also be an 
			//  output from the Iterand.
			if (piInfo.getRelationship() == 2) {
			    vals[valCount++] = i;
			} else if (piInfo.getRelationship() == 3) {
			    outs[outCount++] = i;
			}
		    }

		    // A parameter flagged as output is added to outs even if it was already added as a
		    // looped output above.
		    if (localIteratorParameters[j].isOutput()) {
			piInfo.setOutput(localIteratorParameters[j].isOutput());
			outs[outCount++] = i;
		    }
		    break;
		}
	    }
	}

	try {
	    iterator.setRelationships(vals, valCount, outs, outCount);
	    execution = iterator.execution;
	} catch (Exception e) {
	    DefaultUserInteractor.get().notify("Update Error",
		    "Iterand [" + iterand.getName() + "] cannot be Updated", UserInteractor.ERROR);
	    return;
	}

	/** preserve existing Parameter connections
         *  Algorithm:
         *          Check iterandParameters list and see if the same
         *               parameterReference is also in the new one.
         *               If has the same the connections:
         *                   (1) isParameterLocal
         *                   (2) Set ParameterValue
         *                   (3) getParameterProvider
         *                   (4) getProvidersReference
         *                   (5) getDependents - AND
         *               - if yes reset the values
         *              YES - if the existing parameters had dependents than
         *                  update those accordingly
         */

	List newIteratorParameters = ParameterSet.getAllParameterReferences(execution);

	// loop thru all of the new Iterand's parameters
	for (int i = 0; i < newIteratorParameters.size(); i++) {
            ParameterReference newRef = (ParameterReference) newIteratorParameters.get(i);
	    ParameterType type = newRef.getParameterType();
	    //check the ignore parameter types
	    if (type instanceof ParameterSetType) // block on ParameterSetType
		continue;

	    // see if a similar parameter is in the old list
	    for (int j = 0; j < iterandParameters.size(); j++) {

		ParameterReference oldRef = (ParameterReference) iterandParameters.get(j);
		if (oldRef.getParameterType().equals(type) &&
                    oldRef.getParameterType().getName().equals(type.getName()) &&
                    ParameterReference.annotationsEqual(oldRef.getAnnotation(), newRef.getAnnotation())) {
		    // Unlike editIterandViaGUI, a failed value copy here stops all remaining reconnection.
		    if (bLocal[j] && values[j] != null) // it is either local or a constant
		    {
			try {
			    newRef.setLocalParameterValue(values[j], false);
			} catch (Exception ex) {
			    ex.printStackTrace();
			    return;
			}
		    }

		    if (providers[j] != null) // handle execution references
		    {
			ParameterReference.SetReferenceCmd srCmd = new ParameterReference.SetReferenceCmd(execution, newRef,
				providers[j], references[j], 1);

			try {
			    editingInfo.getCommandProcessor().execute(srCmd);
			} catch (Exception ex) {
			    System.out.println("Error resetting connections for " + newRef.getParameterType().getName());
			    ex.printStackTrace();
			}
		    }

		    if (dependentLists[j].size() > 0) // handle any dependents
		    {
			// for those parameters of the old Iterand that were dependent on 
			//  the current parameter(which is a value)
			//
			for (Iterator depIt = dependentLists[j].iterator(); depIt.hasNext();) {
                            ParameterSpecifierAndReference sro = (ParameterSpecifierAndReference) depIt.next();

			    ParameterReference.SetReferenceCmd srCmd = new ParameterReference.SetReferenceCmd(sro
				    .getHierarchicalParameterSpecifier(), sro.getParameterReference(), execution, newRef, 1);
			    try {
				editingInfo.getCommandProcessor().execute(srCmd);
			    } catch (Exception ex) {
				System.out.println("Error resetting connections for " + newRef.getParameterType().getName());
				ex.printStackTrace();
			    }
			}

		    }
		    break;
		} else
		    continue;
	    }
	}
    }

    //////////////////////////////////////////////////
    // End Iterand Functions
    //////////////////////////////////////////////////

    /**
     * Converts a string to class
     * 
     * @param className
     *            a String Fully Quantified ClassName
     * @return the Class of type indicated by the className
     */
    static Class classForName(String className) {
	try {
	    // A missing class is turned into an Error, so callers need no checked-exception handling.
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
