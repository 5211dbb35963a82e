/*
 * Shows a modal dialog where the user picks a library member type from a tree and enters a name,
 * then creates that member in the library. Static initialization loads a fixed list of candidate
 * classes and a table of category types. Each dialog then probes those candidates, plus the
 * library's user-defined classes, by creating a test member, and files each class that succeeds
 * under the first matching category in the tree. Tree selection and name edits both rerun
 * setButtonState, which gates the Create button. createMember adds the new member through the
 * library's command processor and may then open it for editing.
 */
package gov.zenleza.mims.library;

import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.LabeledPair;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class NewMemberDialog extends JDialog {

    /**
     * Owning window; after a member is created, it is told which category and member to show.
     */
    private LibraryGUI libraryGUI;
    /**
     * Library the new member is added to; it also supplies the user-defined classes, the bind name
     * and the command processor.
     */
    private Library    library;
    private JButton    createButton;
    private JTextField nameField;
    private JTree      categoryTree;

    /**
     * Sorted LabeledPair entries, each pairing a category label with a class that could actually
     * be instantiated; resolveClasses fills it before the tree is built from it.
     */
    private ArrayList  classesCanCreate = null;

    /**
     * Builds the tree, name field and button rows, then shows the dialog; because the dialog is
     * modal, the constructor does not return until the dialog is disposed.
     */
    public NewMemberDialog(LibraryGUI libraryGUI, Library library,
			   String initialCategory) {
	super(libraryGUI, "Create Member Dialog", true);
	this.libraryGUI = libraryGUI;
	this.library = library;
	// The tree below is built from classesCanCreate, so the list must be filled first.
	if (classesCanCreate==null) resolveClasses();
	Debug.assertTrue(classesCanCreate.size()>0,
			 "Must be at least one type of class to create");

	JPanel panel;

	// Rows are stacked vertically: the type tree, then the name field, then the button panel.
	Box vbox = new Box(BoxLayout.Y_AXIS); getContentPane().add(vbox);
	Box hbox;

	int sep = 5;
	int small;

	{
	    small = 3;
	    hbox = new Box(BoxLayout.X_AXIS); vbox.add(hbox);

	    vbox.add(Box.createVerticalStrut(small));

	    JLabel label = new JLabel("Type");
	    hbox.add(label);

	    hbox.add(Box.createHorizontalStrut(sep));

	    //set up tree for type classes
	    DefaultMutableTreeNode top =
		new DefaultMutableTreeNode("MIMS Library Objects Types");
	    // One group node per categoryTypes entry, in the same order, so index i of nodes matches
	    // index i of categoryTypes.
	    DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[categoryTypes.length];
	    for (int i=0; i<categoryTypes.length; i++){
		nodes[i] = new DefaultMutableTreeNode(categoryTypes[i]);
	    }
	    Iterator it = classesCanCreate.iterator();
	    while (it.hasNext()){
		LabeledPair pair = (LabeledPair)it.next();
		Class category = (Class)pair.getValue();
		// Each class goes under only the first category whose type it extends or implements, so
		// table order settles overlaps: a class that was both an MObject and a Module would land
		// under Domain Objects. A class matching no entry is left out of the tree.
		for (int i=0; i<categoryTypes.length; i++){
		    Class categoryType = (Class)categoryTypes[i].getValue();
		    if (categoryType.isAssignableFrom(category) ){
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(pair);
			nodes[i].add(child);
			break;
		    }
		}
	    }

	    // Groups with no children are dropped. A group with exactly one child is flattened: the
	    // child is attached straight to the root, which also detaches it from its group node. A
	    // group with two or more children is added whole.
	    for (int i=0; i<categoryTypes.length; i++){
		int cCount = nodes[i].getChildCount();
		if (cCount==1){
		    top.add((DefaultMutableTreeNode)nodes[i].getChildAt(0));
		}
		else if (cCount>1){
		    top.add(nodes[i]);
		}
	    }



	    categoryTree = new JTree(top);
	    // Single selection means getLastSelectedPathComponent is the one chosen type.
	    categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    // give the tree the Windows look and feel
	    try{
		// Switches the global look and feel just long enough for updateUI to give the tree Windows
		// delegates, then sets Metal for everything else. If either switch throws, the exception
		// is dropped and whatever look is set at that point stays.
		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		categoryTree.updateUI();
		UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
	    }catch(Exception ex){
	    }
	    // Changing the selection can move from a class entry to a group, so the button state is
	    // rechecked.
	    categoryTree.addTreeSelectionListener(new TreeSelectionListener(){
		    public void valueChanged(TreeSelectionEvent event) {
			setButtonState();
		    }
		});


	    JScrollPane scrollpane = new JScrollPane(categoryTree);
	    hbox.add(scrollpane);
	}
	{
	    hbox = new Box(BoxLayout.X_AXIS); vbox.add(hbox);
	    vbox.add(Box.createVerticalStrut(small));
	    JLabel label = new JLabel("Name");
	    hbox.add(label);

	    nameField = new JTextField(32);
	    hbox.add(Box.createHorizontalStrut(sep));
	    hbox.add(nameField);
	    // Inserts and removals recheck the button; changedUpdate reports attribute changes only,
	    // which cannot alter the text.
	    nameField.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent event) {
		    }
		    public void insertUpdate(DocumentEvent event) {
			setButtonState();
		    }
		    public void removeUpdate(DocumentEvent event) {
			setButtonState();
		    }
		    });
	    nameField.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) {
			// Pressing Enter in the field creates a member only when the checks that enable the
			// button have passed.
			if (createButton.isEnabled()) createMember();
		    }
		});
	}

	{
	    panel = new JPanel();
	    panel.setLayout(new GridLayout(1, 3));
	    vbox.add(panel);

	    createButton = new JButton("Create");
	    // Starts disabled because nothing is selected and the name is empty.
	    createButton.setEnabled(false);
	    createButton.setDefaultCapable(true);
	    panel.add(createButton);
	    createButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) {
			createMember();
		    }
		});
	    getRootPane().setDefaultButton(createButton);

	    JButton cancelButton = new JButton("Cancel");
	    panel.add(cancelButton);
	    cancelButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent event) {
			// Cancel only closes the dialog; nothing has been added to the library at this point.
			dispose();
		    }
		});
	}

	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	pack();
	setLocationRelativeTo(libraryGUI);
	setVisible(true);
    }

    /**
     * Enables Create only when the selected node is a leaf (a class entry, not a group with
     * children) and the name has at least one non-blank character. For example, a name of three
     * spaces trims to length 0 and keeps the button off.
     */
    private void setButtonState(){
	// check to make sure the type and name are good
	boolean okTo = false;
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)categoryTree.getLastSelectedPathComponent();
	if (node != null){
	    okTo = node.getChildCount()==0;
	}
	boolean hasName = false;
	Document doc = nameField.getDocument();
	int length = doc.getLength();
	try {
	    // Reading from 0 to getLength stays inside the document, so the BadLocationException
	    // branch is not expected.
	    String str = doc.getText(0, length);
	    str = str.trim();
	    hasName = str.length() > 0;
	} catch (BadLocationException e) {Debug.assertTrue(false, "unexpected exception");}
	boolean needsEnable = okTo && hasName;
	createButton.setEnabled(needsEnable);
    }


    /**
     * Relies on setButtonState having confirmed that a leaf holding a LabeledPair is selected;
     * both callers run only when the Create button is enabled.
     */
    private void createMember(){
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)categoryTree.getLastSelectedPathComponent();
	LabeledPair category = (LabeledPair)node.getUserObject();
	Class categoryClass = (Class)category.getValue();
	Document doc = nameField.getDocument();
	try {
	    String name = doc.getText(0, doc.getLength());
	    name = name.trim();
	    try{
		// A failure in creation or in the add command is reported and leaves the dialog open for
		// another try; a failure while reopening is reported after the dialog has already closed.
		LibraryMember member = Library.createMember(categoryClass, name);
		LinkedList members = new LinkedList();
		members.add(member);

		String commandName = "Add " + category.getLabel();
		// Wraps the single member in a list for AddCmd and runs it through the library's command
		// processor. The command name comes from the category label; for a label of Scenario it is
		// "Add Scenario".
		Library.AddCmd addCmd = new Library.AddCmd(commandName, library, members, false);
		library.getCommandProcessor().execute(addCmd);

		// The new member is selected only if the GUI accepts switching to that member's category.
		if (libraryGUI.setCategory(member.getLibraryCategory())){
		    libraryGUI.selectMember(member.getName());
		}
		// The dialog is closed before the follow-up question, so that question appears on its own.
		dispose();

		// ask if they want to open new member
		UserInteractor userInteractor = DefaultUserInteractor.get();
		// Yes is the default option; only a Yes answer opens the member.
		if (userInteractor.selectOption("New Members Created",
						"Open new Member ["+name+"]?",
						UserInteractor.YES_NO,
						UserInteractor.YES) ==
		    UserInteractor.YES){ // yes button selected
		    // The member is fetched again by bind name, category and name instead of reusing the
		    // created object. The EditingInfo records whether the library is a Project, along with
		    // the library name and bind name.
		    String bindName = library.getDBInfo().getBindName();
		    LibraryMember member2open = Library.getMember(bindName,
			      member.getLibraryCategory(), name, 1);
		    member2open.editMember(new EditingInfo(member2open,
							   library instanceof Project,
							   library.getName(),
							   bindName,
							   true,
							   null));
		}
	    } catch(Exception e){
		 UserInteractor userInteractor = DefaultUserInteractor.get();
		 userInteractor.notifyOfException("Error While Creating Member", e,
						  UserInteractor.ERROR);
	    }

	} catch (BadLocationException e) { Debug.assertTrue(false, "unexpected exception");}
    }


    // cached class lookups used by the tables below
    static Class scenarioClass;
    /**
     * Each cached Class is filled the first time a table expression needs it, so a class named in
     * both tables, such as Scenario, is loaded once and reused.
     */
    static Class isIteratorClass;
    static Class diasFrameworkObjectClass;
    static Class mObjectClass;
    static Class moduleClass;
    static Class parameterValueClass;
    static Class libraryMemberClass;
    static Class basicExtensibleMObjectClass;
    static Class ctrlFileLegacyModuleClass;
    static Class models3ModuleClass;
    static Class columnarFileTimeSeriesModuleClass;
    static Class ctrlFileCustomGUIModuleClass;
    static Class customGUIModuleClass;
    static Class chemicalMechanismFamilyClass;
    static Class gridFamilyClass;
    static Class parameterSetClass;
    static Class generateRandomTimeSeriesClass;
    static Class simpleMonteCarloClass;
    static Class simpleMonteCarloMaxClass;
    static Class temporalControllerClass;
    static Class synchronizedListIteratorClass;
    static Class timeSeriesPlotterClass;
    static Class xyPlotterClass;
    static Class histogramClass;
    static Class normalClass;
    static Class logNormalClass;
    static Class uniformClass;
    static Class doubleTimeSeriesFromDelimitedTextFileValueClass;
    static Class castNetTimeSeriesValueClass;
    static Class doubleTimeSeriesConstantValueClass;
    static Class doubleTimeSeriesInMemoryValueClass;
    static Class doubleTimeSeriesComputedValueClass;
    static Class localExecutionValueClass;
    static Class sshExecutionMethodValueClass;
    static Class condorExecutionMethodValueClass;
    static Class doubleFromFileValueClass;
    static Class doubleConstantValueClass;
    static Class pagePlotClass;
    static Class scatterPlotClass;
    static Class timeSeriesPlotClass;
    static Class doubleSeriesInMemoryValueClass;
    static Class doubleFromDelimitedTextFileValueClass;
    static Class doubleSeriesFromDelimitedTextFileValueClass;

    // classes the user may choose to create in this dialog
    protected static Class[] nonParameterSpecCandidateClasses =
    new Class[] {
		basicExtensibleMObjectClass==null?(basicExtensibleMObjectClass=loadClass("gov.zenleza.mims.mobject.BasicExtensibleMObject")):basicExtensibleMObjectClass,

		scenarioClass==null?(scenarioClass=loadClass("gov.zenleza.mims.cse.scenario.Scenario")):scenarioClass,

		ctrlFileLegacyModuleClass==null?(ctrlFileLegacyModuleClass=loadClass("gov.zenleza.mims.module.CtrlFileLegacyModule")):ctrlFileLegacyModuleClass,
		models3ModuleClass==null?(models3ModuleClass=loadClass("gov.zenleza.mims.module.Models3Module")):models3ModuleClass,
		columnarFileTimeSeriesModuleClass==null?(columnarFileTimeSeriesModuleClass=loadClass("gov.zenleza.mims.module.ColumnarFileTimeSeriesModule")):columnarFileTimeSeriesModuleClass,
		ctrlFileCustomGUIModuleClass==null?(ctrlFileCustomGUIModuleClass=loadClass("gov.zenleza.mims.module.CtrlFileCustomGUIModule")):ctrlFileCustomGUIModuleClass,
		customGUIModuleClass==null?(customGUIModuleClass=loadClass("gov.zenleza.mims.module.CustomGUIModule")):customGUIModuleClass,

		chemicalMechanismFamilyClass==null?(chemicalMechanismFamilyClass=loadClass("gov.zenleza.mims.cse.parameter.chemmech.ChemicalMechanismFamily")):chemicalMechanismFamilyClass,
		gridFamilyClass==null?(gridFamilyClass=loadClass("gov.zenleza.mims.cse.parameter.grid.GridFamily")):gridFamilyClass,

				   parameterSetClass==null?(parameterSetClass=loadClass("gov.zenleza.mims.cse.parameter.ParameterSet")):parameterSetClass,

		generateRandomTimeSeriesClass==null?(generateRandomTimeSeriesClass=loadClass("gov.zenleza.mims.predefined.GenerateRandomTimeSeries")):generateRandomTimeSeriesClass,

		simpleMonteCarloClass==null?(simpleMonteCarloClass=loadClass("gov.zenleza.mims.genericiterator.SimpleMonteCarlo")):simpleMonteCarloClass,
		simpleMonteCarloMaxClass==null?(simpleMonteCarloMaxClass=loadClass("gov.zenleza.mims.genericiterator.SimpleMonteCarloMax")):simpleMonteCarloMaxClass,
		temporalControllerClass==null?(temporalControllerClass=loadClass("gov.zenleza.mims.predefined.temporalIterator.TemporalController")):temporalControllerClass,
		synchronizedListIteratorClass==null?(synchronizedListIteratorClass=loadClass("gov.zenleza.mims.genericiterator.SynchronizedListIterator")):synchronizedListIteratorClass,

		timeSeriesPlotterClass==null?(timeSeriesPlotterClass=loadClass("gov.zenleza.mims.predefined.plot.TimeSeriesPlotter")):timeSeriesPlotterClass,
		xyPlotterClass==null?(xyPlotterClass=loadClass("gov.zenleza.mims.predefined.plot.XYPlotter")):xyPlotterClass,
		histogramClass==null?(histogramClass=loadClass("gov.zenleza.mims.predefined.plot.Histogram")):histogramClass,

		normalClass==null?(normalClass=loadClass("gov.zenleza.mims.cse.parameter.distribution.Normal")):normalClass,
		logNormalClass==null?(logNormalClass=loadClass("gov.zenleza.mims.cse.parameter.distribution.LogNormal")):logNormalClass,
		uniformClass==null?(uniformClass=loadClass("gov.zenleza.mims.cse.parameter.distribution.Uniform")):uniformClass,

		// these are parameter values
		doubleTimeSeriesFromDelimitedTextFileValueClass==null?(doubleTimeSeriesFromDelimitedTextFileValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesFromDelimitedTextFileValue")):doubleTimeSeriesFromDelimitedTextFileValueClass,
		castNetTimeSeriesValueClass==null?(castNetTimeSeriesValueClass=loadClass("gov.zenleza.mims.cse.parameter.CASTNETTimeSeriesValue")):castNetTimeSeriesValueClass,

		doubleTimeSeriesConstantValueClass==null?(doubleTimeSeriesConstantValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesConstantValue")):doubleTimeSeriesConstantValueClass,

		doubleTimeSeriesInMemoryValueClass==null?(doubleTimeSeriesInMemoryValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesInMemoryValue")):doubleTimeSeriesInMemoryValueClass,

		doubleTimeSeriesComputedValueClass==null?(doubleTimeSeriesComputedValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleTimeSeriesComputedValue")):doubleTimeSeriesComputedValueClass,


		localExecutionValueClass==null?(localExecutionValueClass=loadClass("gov.zenleza.mims.cse.parameter.LocalExecutionValue")):localExecutionValueClass,
		sshExecutionMethodValueClass==null?(sshExecutionMethodValueClass=loadClass("gov.zenleza.mims.cse.parameter.SSHExecutionMethodValue")):sshExecutionMethodValueClass,
		condorExecutionMethodValueClass==null?(condorExecutionMethodValueClass=loadClass("gov.zenleza.mims.cse.parameter.CondorExecutionMethodValue")):condorExecutionMethodValueClass,

		doubleFromFileValueClass==null?(doubleFromFileValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleFromFileValue")):doubleFromFileValueClass,
		doubleConstantValueClass==null?(doubleConstantValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleConstantValue")):doubleConstantValueClass,

		// these are outputs
		pagePlotClass==null?(pagePlotClass=loadClass("gov.zenleza.mims.predefined.analysisengine.PagePlot")):pagePlotClass,
		scatterPlotClass==null?(scatterPlotClass=loadClass("gov.zenleza.mims.predefined.analysisengine.ScatterPlot")):scatterPlotClass,
		timeSeriesPlotClass==null?(timeSeriesPlotClass=loadClass("gov.zenleza.mims.predefined.analysisengine.TimeSeriesPlot")):timeSeriesPlotClass,
		doubleSeriesInMemoryValueClass==null?(doubleSeriesInMemoryValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesInMemoryValue")):doubleSeriesInMemoryValueClass,

		doubleFromDelimitedTextFileValueClass==null?(doubleFromDelimitedTextFileValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleFromDelimitedTextFileValue")):doubleFromDelimitedTextFileValueClass,
		doubleSeriesFromDelimitedTextFileValueClass==null?(doubleSeriesFromDelimitedTextFileValueClass=loadClass("gov.zenleza.mims.cse.parameter.DoubleSeriesFromDelimitedTextFileValue")):doubleSeriesFromDelimitedTextFileValueClass

    };
    /**
     * Category table used to group the tree: each entry pairs a label with a base type, and
     * entries are checked in this order, with LibraryMember last. Its initializer runs after
     * nonParameterSpecCandidateClasses, so scenarioClass is already set and is reused here.
     */
    protected static LabeledPair[] categoryTypes =
	new LabeledPair[] {
	    new LabeledPair("Scenario", scenarioClass==null?(scenarioClass=loadClass("gov.zenleza.mims.cse.scenario.Scenario")):scenarioClass),
	    new LabeledPair("Iterators", isIteratorClass==null?(isIteratorClass=loadClass("gov.zenleza.mims.genericiterator.IsIterator")):isIteratorClass),
	    new LabeledPair("Framework Objects", diasFrameworkObjectClass==null?(diasFrameworkObjectClass=loadClass("gov.zenleza.mims.mobject.DIASFrameworkObject")):diasFrameworkObjectClass),
	    new LabeledPair("Domain Objects", mObjectClass==null?(mObjectClass=loadClass("gov.zenleza.mims.mobject.MObject")):mObjectClass),
	    new LabeledPair("Modules", moduleClass==null?(moduleClass=loadClass("gov.zenleza.mims.module.Module")):moduleClass),
	    new LabeledPair("Parameter Values", parameterValueClass==null?(parameterValueClass=loadClass("gov.zenleza.mims.cse.parameter.ParameterValue")):parameterValueClass),
	    new LabeledPair("Others", libraryMemberClass==null?(libraryMemberClass=loadClass("gov.zenleza.mims.library.LibraryMember")):libraryMemberClass)
    };
    // create array for all types
    static Class[] candidateClasses = new Class[nonParameterSpecCandidateClasses.length];
    static{
	// Static initializers run in textual order, so the candidate array is already filled when its
	// length sizes candidateClasses and when it is copied here. Moving these declarations above it
	// would leave the source array null.
	System.arraycopy(
			 nonParameterSpecCandidateClasses,0,
			 candidateClasses,0,
			 nonParameterSpecCandidateClasses.length
			 );
    }



    /**
     * Keeps only classes for which a test member can be created with a fixed placeholder name,
     * labeling each class with the category that test member reports. Classes that throw are
     * printed to Debug.err and skipped. The loop runs backwards, but the sort at the end sets the
     * final order.
     */
    private void resolveClasses(){
	classesCanCreate = new ArrayList();
	for (int i=candidateClasses.length-1; i>=0; i--){
	    try {
		LibraryMember testMember = Library.createMember(candidateClasses[i], "%$#7jqw");
		String category = testMember.getLibraryCategory();

		LabeledPair pair = new LabeledPair(category, candidateClasses[i]);
		classesCanCreate.add(pair);
	    } catch (Exception ex) {
		ex.printStackTrace(Debug.err);
	    }
	}

	// now check user defined classes
	HashSet udcs = library.getUserDefinedClasses();
	// User-defined classes from the library go through the same probe and are added to the same
	// list.
	Iterator udcsIt = udcs.iterator();
	while (udcsIt.hasNext()){
	    Class udc = (Class) udcsIt.next();
	    try {
		LibraryMember testMember = Library.createMember(udc, "%$#7jqw");
		String category = testMember.getLibraryCategory();
		LabeledPair pair = new LabeledPair(category, udc);
		classesCanCreate.add(pair);
	    }catch (Exception ex) {
		ex.printStackTrace(Debug.err);
	    }
	}
	// Sorted by LabeledPair's natural ordering, which sets the order in which children appear
	// under each tree group.
	Collections.sort(classesCanCreate);
    }

    /**
     * Turns a missing class into NoClassDefFoundError. Because that is an Error, it escapes the
     * static initializers unwrapped, and this dialog class then cannot be initialized.
     */
    static Class loadClass(String className){
	try{
	    return Class.forName(className);
	}catch(ClassNotFoundException cnfe){
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

}
