package gov.zenleza.trim.outdoorenvt;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ArrayIterator;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.Pair;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.CompositeCommand;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.property.CompositePropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.util.Chooser;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.EditingDialog;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GUIObserver;
import gov.zenleza.trim.util.MessageAccumulator;
import gov.zenleza.trim.util.SelectLinksDialog;
import gov.zenleza.trim.util.SelectionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A panel including a tree representing an OutdoorEnvironment and
 * buttons to "Select", "Add To Library", "Delete", "Refresh",
 * and "Open" items in the tree.
 */
public class OutdoorEnvironmentPanel extends JPanel implements GUIObserver {

BorderLayout mainBorderLayout = new BorderLayout();
JPanel buttonPanel = new JPanel();
JPanel treePanel = new JPanel();
JPanel topPanel = new JPanel();
/**
 * Entries must stay in the order SHOW_VOLUME_ELEMENTS, SHOW_COMPARTMENTS, SHOW_LINKS, because the
 * selected index plus one is taken as the level.
 */
String[] choices = { "Volume Elements","Compartments", "Links"};
JComboBox detailChooser = new JComboBox(choices);
JLabel oeLabel = new JLabel();
BorderLayout topBorderLayout = new BorderLayout();
BorderLayout treeBorderLayout = new BorderLayout();
JTree oeTree = new JTree();
DefaultTreeModel treeModel = null;
JScrollPane treeScroller = new JScrollPane();
GridLayout buttonGridLayout = new GridLayout();
JButton selectButton = new JButton();
JButton addToLibButton = new JButton();
JButton openButton = new JButton();
JButton propsButton = new JButton();
JButton deleteButton = new JButton();
JButton refreshButton = new JButton();
JButton free1Button = new JButton();
JButton free2Button = new JButton();
ActionListener free1Listener = null;
ActionListener free2Listener = null;

OutdoorEnvironment outdoorEnvt = null;

public static final int SHOW_VOLUME_ELEMENTS = 1;
public static final int SHOW_COMPARTMENTS = 2;
public static final int SHOW_LINKS = 3;
public static final int SHOW_ALGORITHMS = 4;

// Node types for tree nodes
private static final int DEFMUTNODE = 0;
private static final int SENDLINKNODE = 1;
private static final int RECVLINKNODE = 2;

int levelOfDetail;

RootObject rootObject;

private UndoCommandProcessor processor = null;
/**
 * Shared by all panels and fetched once when the class is initialized.
 */
protected static CommandSource cmdSource = MainGUI.getCommandSource();

PropertiedObjectEditor propObjEditor = null;

// list of object types for selecting into OutdoorEnvironment
DList typeList = new DList();

// options available when doing "Select" operation
Array selectOptions = new Array();

// target for "Select" operation: a typeList for objects to select
Array selectHelpers = new Array();

// whether "Select" button opens a general object selection dialog or
// one that only allows links to be selected
boolean useLinkSelect = false;

/**
 * Created on the first Select click and reused afterwards.
 */
EditingDialog selectionDialog = null;

boolean showDelete = true;
/**
 * Constructor: defines the OutdoorEnvironment that this panel represents,
 * the level of detail for viewing its contents, the RootObject of their
 * project, and the (@link UndoCommandProcessor) used to record changes
 * made using the data in this panel.
 */
public OutdoorEnvironmentPanel(OutdoorEnvironment outdoorEnvt, int levelOfDetail,
	RootObject rootObject, UndoCommandProcessor processor,
	PropertiedObjectEditor propObjEditor
)
throws IllegalArgumentException
{
	// outdoorEnvt must be non-null, since addObserver is called on it below.
	this.outdoorEnvt = outdoorEnvt;
	// Levels 1 to 4 are accepted. refreshTree and addPath treat every level from SHOW_LINKS up
	// alike.
	if (levelOfDetail < SHOW_VOLUME_ELEMENTS || levelOfDetail > SHOW_ALGORITHMS )
	{
		throw new IllegalArgumentException("Level Of Detail given is not valid");
	}
	this.levelOfDetail = levelOfDetail;
	this.rootObject = rootObject;
	this.processor = processor;
	this.propObjEditor = propObjEditor;
	outdoorEnvt.addObserver(this);
	
	try {
		jbInit();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	// The combo box listener is attached in jbInit, so this selection also fires
	// levelOfDetailChanged and runs refreshTree on the tree's initial model. buildTree then
	// installs the real model and applies the level again.
	detailChooser.setSelectedIndex(Math.min(levelOfDetail, SHOW_LINKS) - 1);
	buildTree();
}
/**
 * Constructor: defines the OutdoorEnvironment that this panel represents,
 * the level of detail for viewing its contents, the RootObject of their
 * project, and the (@link UndoCommandProcessor) used to record changes
 * made using the data in this panel.  In addition, button labels and
 * listeners for free buttons on the panel are specified.  If null is passed
 * in as the button1Name or button2Name then only the default listeners are present.
 */
public OutdoorEnvironmentPanel(OutdoorEnvironment outdoorEnvt, int levelOfDetail,
	RootObject rootObject, UndoCommandProcessor processor,
	PropertiedObjectEditor propObjEditor, String button1Name,
	ActionListener button1Listener, String button2Name,
	ActionListener button2Listener
)
{
	this.outdoorEnvt = outdoorEnvt;
	if (levelOfDetail < SHOW_VOLUME_ELEMENTS || levelOfDetail > SHOW_ALGORITHMS )
	{
		throw new IllegalArgumentException("Level Of Detail given is not valid");
	}
	this.levelOfDetail = levelOfDetail;
	this.rootObject = rootObject;
	this.processor = processor;
	this.propObjEditor = propObjEditor;
	outdoorEnvt.addObserver(this);
	if ( button1Name != null )	
	{
		free1Button.setText(button1Name);
	}
	if ( button2Name != null ) 
	{

		// "NOBUTTON" is a marker, not a label. It leaves free2Button untitled and disables Delete.
		// That matters only when no second listener is given, because Delete is placed on the
		// panel only then.
		if ( button2Name.equals("NOBUTTON"))
			showDelete = false;
		else
			free2Button.setText( button2Name );
	}
	free1Listener = button1Listener;
	free2Listener = button2Listener;

	try {
		jbInit();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	detailChooser.setSelectedIndex(Math.min(levelOfDetail, SHOW_LINKS) - 1);
	buildTree();
}
/**
 * Constructor: defines the OutdoorEnvironment that this panel represents,
 * the level of detail for viewing its contents, the RootObject of their
 * project, and the (@link UndoCommandProcessor) used to record changes
 * made using the data in this panel.  In addition, button labels and
 * listeners for free buttons on the panel are specified.  If null is passed
 * in as the button1Name or button2Name then only the default listeners are present.
 * Also, specifies whether the "Select..." button shows a general-purpose
 * selection dialog or one that only allows links to be chosen.
 */
public OutdoorEnvironmentPanel(OutdoorEnvironment outdoorEnvt, int levelOfDetail,
	RootObject rootObject, UndoCommandProcessor processor,
	PropertiedObjectEditor propObjEditor, String button1Name,
	ActionListener button1Listener, String button2Name,
	ActionListener button2Listener, boolean useLinkSelect
)
{
	this(outdoorEnvt, levelOfDetail, rootObject, processor,
		propObjEditor, button1Name, button1Listener, button2Name,
		button2Listener
	);
	// The select button's listener reads useLinkSelect at click time. Setting it after the
	// delegated constructor still decides which dialog opens.
	this.useLinkSelect = useLinkSelect;
}
/**
 * Called when observed Component is updated, in response to a GUIModifiable
 * giving notification that its contents have been changed.
 */
public void update(int updateCode, Object arg)
{
	switch (updateCode)
	{
		case OutdoorEnvironment.OBJECTS_ADDED:
		case OutdoorEnvironment.LINKS_ADDED:
			// An Array argument is applied incrementally. Any other argument, including null,
			// rebuilds the whole tree.
			if (arg != null && arg instanceof Array )
			{
				updateTreeAfterAdd((Array) arg);
			} else
			{
				buildTree();
			}
			break;
		case OutdoorEnvironment.OBJECTS_REMOVED:
		case OutdoorEnvironment.LINKS_REMOVED:
			// These codes expect an Array of SpatialStructureInfo objects or of Pairs of them.
			updateTreeAfterDelete((Array) arg);
			break;
	}

}

//Component initialization
void jbInit() throws Exception
{
	this.setPreferredSize(new Dimension(175, 400));
	this.setLayout(mainBorderLayout);
	this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	topPanel.setLayout(topBorderLayout);
	treePanel.setLayout(treeBorderLayout);
	buttonPanel.setLayout(buttonGridLayout);
	oeLabel.setText("Outdoor Environment");
	oeLabel.setHorizontalAlignment(SwingConstants.CENTER);
	topBorderLayout.setVgap(3);
	// The 3 by 2 grid holds up to six buttons: Select, Properties, Open, free1 or Add To Lib,
	// free2 or Delete, and Refresh.
	buttonGridLayout.setRows(3);
	buttonGridLayout.setHgap(3);
	buttonGridLayout.setColumns(2);
	buttonGridLayout.setVgap(3);
	if (useLinkSelect)
		selectButton.setText("Link Select...");
	else
		selectButton.setText("Select...");
	Insets buttonInsets = new Insets(2,2,2,2);
	addToLibButton.setMargin(buttonInsets);
	deleteButton.setMargin(buttonInsets);
	refreshButton.setMargin(buttonInsets);
	openButton.setMargin(buttonInsets);
	propsButton.setMargin(buttonInsets);
	selectButton.setMargin(buttonInsets);
	free1Button.setMargin(buttonInsets);
	free2Button.setMargin(buttonInsets);

	//	Types of objects that can be selected into the
	// OutdoorEnvironment
	typeList.add( new VerticalSidedVolumeElement ("Volume Element"));
	typeList.add( new Compartment("Compartment"));
	typeList.add( new CompositeCompartment("Composite Compartment"));
	typeList.add( new Link("Link"));
	// Options that can be selected when doing "Select (objects)"
	selectOptions.add( "category");
	selectOptions.add( "type");
	selectHelpers.add( typeList);

	selectOptions.add("smartAdd");
	
	// always allow selection option
	selectButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			// The dialog is built on the first click and added to the desktop. Later clicks
			// re-show and raise the same instance, so its kind is fixed by useLinkSelect at that
			// first click.
			if (selectionDialog == null)
			{
				if (useLinkSelect)
				{
					selectionDialog =
						new SelectLinksDialog(
							"Select Links", oeTree
						);
				} else
				{
					selectionDialog =
						new gov.zenleza.trim.util.SelectionDialog(
							"Select from Outdoor Environment", oeTree,
							selectOptions, selectHelpers
						);
				}
				if (selectionDialog != null)
					gov.zenleza.trim.main.MainGUI.addDesktopComponent(selectionDialog);
				else
				{
					DebugHelper.printDebugMsg(1,"creating selection dialog failed");
				}
			} else
			{
				selectionDialog.setVisible(true);
				gov.zenleza.trim.main.MainGUI.moveToFront(selectionDialog);
			}

		}
	});
	// do following steps to allow either "addToLibButton" or free1Button
	addToLibButton.setText("Add To Lib");
	addToLibButton.setEnabled(false);
	deleteButton.setText("Delete");
	refreshButton.setText("Refresh");
	addToLibButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addToLibButton_actionPerformed(e);
			}
	});
	openButton.setText("Open...");
	propsButton.setText("Properties");
	propsButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			showProperties();
		}
	});
	if ( free1Listener != null )
		free1Button.addActionListener( free1Listener);
	if ( free2Listener != null )
		free2Button.addActionListener( free2Listener);

	this.add(buttonPanel, BorderLayout.SOUTH);
	buttonPanel.add(selectButton, null);
	// Properties appears only when an editor was given; showProperties passes its result to that
	// editor.
	if ( propObjEditor != null )
	{
		buttonPanel.add(propsButton, null);
	}
	buttonPanel.add(openButton, null);
	if ( free1Listener != null )
	{
			buttonPanel.add( free1Button );
	} else {
			buttonPanel.add(addToLibButton, null);
	}
	if ( free2Listener != null )
		buttonPanel.add(free2Button);
	else
		buttonPanel.add(deleteButton, null);

	// delete button may be set false by passing NOBUTTON for
	// second button text
	if ( ! showDelete ) 
	{
		deleteButton.setEnabled(false);
	}
	buttonPanel.add(refreshButton, null);
	this.add(treePanel, BorderLayout.CENTER);
	treePanel.add(treeScroller, BorderLayout.CENTER);
	treeScroller.getViewport().add(oeTree, null);
	this.add(topPanel, BorderLayout.NORTH);
	topPanel.add(oeLabel, BorderLayout.NORTH);
	topPanel.add(detailChooser, BorderLayout.SOUTH);


	// Setting called to levelOfDetailChanged when user selects different
	// values in the detailChooser combo box
	detailChooser.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e)
		{
			levelOfDetailChanged();
		}
	});

	openButton.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e)
		{
			openItems();
		}
	});

	deleteButton.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e)
		{
			deleteItems();
		}
	});

	refreshButton.addActionListener( new ActionListener()
	{
		public void actionPerformed( ActionEvent e)
		{
			buildTree();
		}
	});

	// open the selected user objects when a tree node is triple-clicked
	oeTree.addMouseListener( new MouseAdapter()
	{
		public void mouseClicked( MouseEvent evt)
		{
			// Only a count of exactly three opens items. Double-clicks are left to the tree's own
			// expand and collapse toggle.
			if ( evt.getClickCount() == 3)
			{
				openItems();
			}
		}
	});

    	// The root holds the OutdoorEnvironment and is hidden, so volume elements appear as
    	// top-level rows.
    	oeTree.setRootVisible(false);

}

/**
 * Add items selected in the tree to a library.
 */
void addToLibButton_actionPerformed(ActionEvent e)
{
	// Only a Project has libraries to choose from, so viewing a library's contents refuses the
	// action.
	if (!(rootObject instanceof Project) )
	{
		cmdSource.notify( "Cannot add to Library",
			"Add To Library does not apply when viewing contents of a library",
			CommandSource.ERROR);
		return;
	}
	Array selectedObjects = getSelectedUserObjects();
	if ( selectedObjects == null || selectedObjects.size() == 0 )
	{
		cmdSource.notify( "No objects selected",
			"Select one or more objects in the outdoor environment before " +
			 "clicking Delete", CommandSource.ERROR);
		return;
	}
	Array selection = Chooser.choose(
		"Add Objects to Library", "Select a library to add the objects to:",
		((Project) rootObject).getLibraries(), false);
	// Exactly one library must be chosen. Cancelling or choosing several does nothing.
	if (selection == null || selection.size() != 1)
	{
		return;
	}
	String select = ((GUIObservable)selection.at(0)).getName();
	Array objectsToAdd = new Array();
	ArrayIterator i = selectedObjects.begin();

    while (!i.atEnd())
    {
	   Object thisObject = i.get();
       try
       {
			// Make a copy of the object before adding it to the library --
			// to be on the safe side we don't want an object included in the library
			// to be connected up to anything else.
			SpatialStructure newObject =
			(SpatialStructure) ((SpatialStructure) thisObject).clone();
			newObject.disconnect();
			objectsToAdd.add( newObject );

   		} catch (Exception exc)
   		{
			cmdSource.notify( "Error copying into library",
				"Exception occurred while preparing an object for the library",
				CommandSource.ERROR);
   		}
    	i.advance();
    }
	try
	{
		Library thisLib = (Library) selection.at(0);
        // The command takes the objects as a single Object[] argument.
        Object[] objects = new Object[objectsToAdd.size()];
        objectsToAdd.copyTo(objects);

        CommandResult result =
	 		(CommandResult) processor.executeNoException(
				new AtomicCommand(thisLib, "addCmd", objects, new Boolean(false)),
				"Add Objects To Libraries", cmdSource, thisLib);
	}
	catch (Exception exc)
	{
        cmdSource.notify( "Error loading library",
        	"Exception occurred loading library " + select + ": " + exc.toString(),
    	  	CommandSource.ERROR);
	}
}

void levelOfDetailChanged()
{
	// Combo index 0 to 2 maps to levels 1 to 3. The constructors use the same offset when
	// selecting the initial entry.
	levelOfDetail = detailChooser.getSelectedIndex() + 1;
	refreshTree();
}

/**
 * Builds the tree of OutdoorEnvironment objects using the current
 * selection as the root.
 */
protected void buildTree()
{
	DList volumeElements = outdoorEnvt.getVolumeElements();
	if ( volumeElements == null ) return;

	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	rootNode.setUserObject( outdoorEnvt );
	DListIterator i = volumeElements.begin();
	while ( ! i.atEnd() )
	{
	    VolumeElement ve = (VolumeElement) i.get();
		DefaultMutableTreeNode veNode = new DefaultMutableTreeNode( ve);
		rootNode.add( veNode);
		addCompartmentsToNode( veNode, ve.getCompartments());
		i.advance();
	}
	// asksAllowsChildren is true, and DefaultMutableTreeNode allows children by default. So every
	// node, including a link or an empty compartment, is drawn as a branch rather than a leaf.
	treeModel= new DefaultTreeModel( rootNode, true);
	oeTree.setModel( treeModel );
	// Setting a new model clears the tree's expansion state, so the level of detail is reapplied
	// here.
	refreshTree();
}

/**
 * Adds the compartments in a DList to the given node.
 */
void addCompartmentsToNode( DefaultMutableTreeNode parentNode, DList compartments)
{
	DListIterator c = compartments.begin();
	while ( ! c.atEnd())
	{
	    Compartment compt = (Compartment) c.get();
		DefaultMutableTreeNode comptNode =
			new DefaultMutableTreeNode( compt);
		parentNode.add( comptNode );
		// Composite compartments recurse into their members; only leaf compartments get link
		// nodes.
		if ( compt instanceof CompositeCompartment )
		{
			// add contained compartments to tree
		    DList comptList = ((CompositeCompartment) compt).getCompartments();
			addCompartmentsToNode(
				comptNode, comptList);
		} else
		{
		    // add links to a tree node for a leaf Compartment
			addLinksToNode( comptNode);
		}
		c.advance();
	}
}

/**
 * Class for tree nodes representing Links, with a toString
 * method that displays sending compartment but not receiving
 * compartment is displayed.
 */
static class SendingLinkTreeNode extends DefaultMutableTreeNode
{
	final OutdoorEnvironmentPanel panel;
	public SendingLinkTreeNode( OutdoorEnvironmentPanel panel, Link userObject)
	{
		super( userObject);
		this.panel = panel;
	}
	public String toString() {
		if ( userObject == null ) return null;
		return ((Link)userObject).toString(false, true);
	}
}

/**
 * Class for tree nodes representing Links, with a toString
 * method that displays receiving compartment but not sending
 * compartment is displayed.
 */
static class ReceivingLinkTreeNode extends DefaultMutableTreeNode
{
	final OutdoorEnvironmentPanel panel;
	public ReceivingLinkTreeNode( OutdoorEnvironmentPanel panel, Link userObject)
	{
		super( userObject);
		this.panel = panel;
	}
	public String toString() {
		if ( userObject == null ) return null;
		return ((Link)userObject).toString(true, false);
	}
}

/**
 * Adds the input and output Links for a Compartment to a tree,
 * as child nodes of the node representing the Compartment.
 */
void addLinksToNode( DefaultMutableTreeNode compartmentNode)
{
    // Input links are added first and remembered. An output link that is also an input, such as
    // one from the compartment to itself, appears once, as a receiving node.
    Compartment compt = (Compartment) compartmentNode.getUserObject();
	// first add input links
	Array inputLinks = new Array();
	DListIterator l = compt.getInputLinks().begin();
	while (  ! l.atEnd())
	{
	    Link link = (Link) l.get();
		ReceivingLinkTreeNode linkNode =
			new ReceivingLinkTreeNode(this, link);
		compartmentNode.add( linkNode );
		inputLinks.add( link );
		l.advance();
	}
	// Next add output links that are not already added as
	// input links
	DListIterator l1 = compt.getOutputLinks().begin();
	while (  ! l1.atEnd())
	{
	    Link link = (Link) l1.get();
		// indexOf is a linear search, so this pass grows with inputs times outputs.
		if ( inputLinks.indexOf(link) < 0)
		{
			SendingLinkTreeNode linkNode =
				new SendingLinkTreeNode(this, link);
			compartmentNode.add( linkNode );
		}
		l1.advance();
	}
}

/**
 * Expands or collapses tree nodes based on current level of detail.
 * The root node is assumed to represent the OutdoorEnvironment,
 * its children VolumeElements and those children's children
 * Compartments.  Compartments below a certain level are
 * displayed or hidden for each Volume ELement.
 */
private void refreshTree()
{
	// TreePath builds its own chain from the elements it is given, so refilling pathArray on each
	// pass leaves earlier paths unchanged.
	Object[] pathArray = new Object[2];
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)
        oeTree.getModel().getRoot();
	pathArray[0] = rootNode;

	for ( int n = 0; n < rootNode.getChildCount(); n++)
	{
	    DefaultMutableTreeNode veNode =
			(DefaultMutableTreeNode) rootNode.getChildAt( n );
		pathArray[1] = veNode;
		TreePath thisPath = new TreePath( pathArray );
		// Level 1 collapses each volume element. Level 2 expands volume elements but collapses
		// their compartments. Level 3 or higher also expands the compartments so their links show.
		// Only the first compartment level under a volume element is touched; compartments inside
		// composites keep their current state.
		if ( levelOfDetail != SHOW_VOLUME_ELEMENTS)
		{
			oeTree.expandPath( thisPath );
			for ( int m = 0; m < veNode.getChildCount(); m++)
			{
			    DefaultMutableTreeNode comptNode =
					(DefaultMutableTreeNode) veNode.getChildAt( m );
				TreePath comptPath = new TreePath(comptNode.getPath());
				if ( levelOfDetail >= SHOW_LINKS )
				{
					oeTree.expandPath( comptPath);
				} else
				{
					oeTree.collapsePath( comptPath);
				}

			}
		} else
		{
			// show only Volume Elements (level of detail == 1)
			// by collapsing all nodes under the Volume Element
			oeTree.collapsePath( thisPath);
		}
	}
}

/**
 * Class compares TreePaths and returns true if the number of path
 * components of the first is greater than that of the second path.
 */
class GreaterPath implements BinaryPredicate
{
	public boolean execute( Object first, Object second)
	{
		// The comparison is strictly greater, so paths of equal depth give false. As an ordering
		// this puts deeper paths first.
		if ( ((TreePath) first).getPathCount() >
			((TreePath) second).getPathCount() )
		{
			return true;
		}
		return false;
	}
}

/**
 * Called when delete button is pressed.  Deletes objects represented
 * by one or more selected TreeNodes, if OK to delete these
 * objects.  Not OK if trying to delete a primary abiotic
 * compartment.
 * Also not OK to delete volume elements - generate a suggestion
 * instead to open a new spatial layout.
 */
void deleteItems()
{
	TreePath[] selectedItems = oeTree.getSelectionPaths();
	if ( selectedItems == null )
	{
		cmdSource.notify( "No objects selected",
			"Select one or more objects in the outdoor environment before " +
			 "clicking Delete", CommandSource.ERROR);
		return;
	}
	// set up an array of TreePaths to delete
	Array paths = new Array(selectedItems);
	Array objectInfo = new Array();
	boolean okToDelete = true;
	Array linkInfo = new Array();
	Array linkArray = new Array();
	ArrayIterator i = paths.begin();
	// The scan stops at the first object that may not be deleted, and the early return below
	// discards everything collected. A single refused item therefore cancels the whole deletion.
	while ( ! i.atEnd() && okToDelete)
	{
		// create SpatialStructureInfo for each node (object),
		// and in process make sure it is ok to delete just
		// that node
	   Object lastNode = ((TreePath) i.get()).getLastPathComponent();
       if ( lastNode instanceof DefaultMutableTreeNode )
	   {
		   DefaultMutableTreeNode thisNode =
			   (DefaultMutableTreeNode) lastNode;
		   Object[] userObjects =
			   ((DefaultMutableTreeNode) lastNode).getUserObjectPath();
		   SpatialStructureInfo ssi = new SpatialStructureInfo(userObjects);
		   // check object to make sure it is ok to delete
		   SpatialStructure child = ssi.getChild();

		   if ( child instanceof Compartment )
		   {
		   		if ( ((Compartment) child).isPrimaryAbioticCompartment())
				{
					okToDelete = false;
					// The message is skipped when the compartment's volume element is also in the
					// selection.
					if ( paths.indexOf( ((TreePath) i.get()).getParentPath()) < 0 )
					{
		        		cmdSource.notify( "Cannot delete compartment",
		        			"Compartment " + child.getName() + " cannot be deleted from its VolumeElement \n"
							+ "because it is the Primary Abiotic Compartment"
							,
		        			CommandSource.ERROR);
					}
				}
				// Links of a selected compartment are queued with it, so deleting a compartment
				// also removes every link into or out of it.
				DList inputLinks = new DList();
				((Compartment) child).getInputLinks( inputLinks );
				DListIterator il = inputLinks.begin();
				while ( ! il.atEnd())
				{
					addLinkToDelete( linkInfo, linkArray, (Link) il.get());
					il.advance();
				}
				DList outputLinks = new DList();
				((Compartment) child).getOutputLinks( outputLinks );
				DListIterator ol = outputLinks.begin();
				while ( ! ol.atEnd())
				{
					addLinkToDelete( linkInfo, linkArray, (Link) ol.get());
					ol.advance();
				}
		   } else if (child instanceof VolumeElement )
		   {
		        cmdSource.notify( "Cannot delete volume element",
		        	"Volume Elements should not be deleted once loaded - load a " +
							"new spatial layout instead", CommandSource.ERROR);
				okToDelete = false;
		   } else if ( child instanceof Link )
		   {
			   addLinkToDelete( linkInfo, linkArray, (Link) child );
		   }
		   // after adding links to deletion list, add the
		   // object to delete provided that it can itself
		   // be deleted
		   if ( okToDelete && ! (child instanceof Link ))
		   	objectInfo.add( ssi );
		}
		i.advance();
	}

	if ( ! okToDelete ) return;

	Array commands = new Array();
	// Link removal is queued ahead of object removal in the composite command.
	if ( linkInfo.size() > 0)
	{
		commands.add( new AtomicCommand(outdoorEnvt, "removeLinksCmd", linkInfo ));
	}
	if (objectInfo.size() > 0)
	{
		commands.add( new AtomicCommand(outdoorEnvt, "removeObjectsCmd", objectInfo ));
	}
	// Both removals are recorded as one composite command under a single name. If no usable nodes
	// were selected, the command list is empty.
	processor.executeNoException( new CompositeCommand( commands),
			"Remove From Outdoor Environment",
			cmdSource, rootObject);
}

/**
 * Adds a Link to an array of Links for deletion, and adds a pair of
 * SpatialStructureInfos representing the path to the sender and receiver,
 * respectively, to an array used to actually perform the removal.
 */
private void addLinkToDelete( Array linkInfo, Array linkArray, Link link)
{
	// don't add to lists if already added
	if ( linkArray.indexOf( link) < 0)
	{
		// get the outdoor environment paths of sender and receiver
		Array sendPath = link.getSender().getOEPath();
		Array recvPath = link.getReceiver().getOEPath();
		// First holds the sender path and second the receiver path, so one link yields a node
		// under each end. updateTreeAfterAdd reads the pair in that order.
		linkInfo.add(
		new Pair(
				new SpatialStructureInfo( sendPath, link),
				new SpatialStructureInfo ( recvPath, link)
			) );
		linkArray.add(link);
	}
}

/**
 * A method that gets the node in a tree of DefaultMutableTreeNodes
 * given an array representing spatial structure (a path from the
 * outdoor environment to the object represented by the node). The first object in
 * array is assumed to be the OutdoorEnvironment.  Null is
 * returned if a matching node cannot be found.
 */
DefaultMutableTreeNode getTreeNode( Object[] objectPath)
{
	TreePath thisPath = null;
	DefaultMutableTreeNode currentNode =
		(DefaultMutableTreeNode) treeModel.getRoot();
	// Depth starts at 1 because objectPath[0] is the OutdoorEnvironment held by the hidden root
	// and is never compared. For a path of environment, volume element and compartment, the loop
	// descends from the root to the volume element node and then to the compartment node. A path
	// of length 1 or less returns the root.
	int depth = 1;
	while ( thisPath == null && depth < objectPath.length)
	{
		boolean foundMatch = false;
		int len = currentNode.getChildCount();
		for ( int i = 0; i < currentNode.getChildCount(); i++)
		{
	 	   Object userObject =
			   ((DefaultMutableTreeNode)
			   currentNode.getChildAt(i)).getUserObject();
		   // Nodes are matched by identity, not equals, so a path must hold the very objects
		   // stored as user objects in the tree.
		   if ( userObject ==  objectPath[depth])
		   {
			   // reached matching level
			   currentNode =
				   (DefaultMutableTreeNode) currentNode.getChildAt(i);
			   depth++;
			   foundMatch = true;
			   break;
		   }
		}
		if ( ! foundMatch )
		{
			return null;
		}

	}
	return currentNode;
}

/**
 * Removes items contained in the given array from the tree.
 * Array elements can be SpatialStructureInfoObjects, or Pairs
 * of such objects
 */
void updateTreeAfterDelete( Array objectsToRemove )
{
	ArrayIterator i = objectsToRemove.begin();
	while ( ! i.atEnd() )
	{
	   Object thisItem = i.get();
	   if ( thisItem instanceof SpatialStructureInfo )
	   {
		   DefaultMutableTreeNode thisNode =
		   		getTreeNode(((SpatialStructureInfo) thisItem).getPathToChild());
		   // A node that cannot be found, such as one already removed by an earlier entry, is
		   // skipped.
		   if (thisNode != null)
		   	  treeModel.removeNodeFromParent( thisNode );
	   } else if ( thisItem instanceof Pair )
	   {
		   Object first = ((Pair) thisItem).first;
		   Object second = ((Pair) thisItem).second;
		   if ( first instanceof SpatialStructureInfo )
		   {
			   DefaultMutableTreeNode firstNode =
				   getTreeNode(((SpatialStructureInfo) first).getPathToChild());
			   if (firstNode != null)
			   	  treeModel.removeNodeFromParent( firstNode );
		   }
		   if ( second instanceof SpatialStructureInfo )
		   {
			   DefaultMutableTreeNode secondNode =
			   	   getTreeNode(((SpatialStructureInfo) second).getPathToChild());
			   if (secondNode != null)
				   treeModel.removeNodeFromParent( secondNode );
		   }
	   }
	   i.advance();
	}
	// scroll the current selection into view
    TreePath selectedPath = oeTree.getSelectionPath();
	if ( selectedPath != null )
	{
		oeTree.scrollPathToVisible( selectedPath);
	}
}

MessageAccumulator messAccum = new MessageAccumulator(
			2);

/**
 * Inserts the given paths into the existing tree.
 */
void updateTreeAfterAdd( Array pathsToAdd)
{
	// messAccum is shared across calls and cleared per batch, so the summary shows only this
	// batch's errors.
	messAccum.clear();
	ArrayIterator i = pathsToAdd.begin();
	while (!i.atEnd())
	{
		Object thisItem = i.get();
		if ( thisItem instanceof SpatialStructureInfo )
		{
			addPath( (SpatialStructureInfo) thisItem, messAccum, DEFMUTNODE);
		} else if ( thisItem instanceof Pair )
		{
		   Object firstItem = ((Pair) thisItem).first;
		   Object secondItem = ((Pair) thisItem).second;
		   SpatialStructureInfo sendInfo = null;
		   if ( firstItem instanceof SpatialStructureInfo )
		   {
		   	   sendInfo = (SpatialStructureInfo) firstItem;
			   addPath( sendInfo, messAccum, SENDLINKNODE );
		   }
		   // The receiver node is added only when the first element of the pair was a
		   // SpatialStructureInfo.
		   if ( secondItem instanceof SpatialStructureInfo
		   		&& sendInfo != null )
		   {
		   	   SpatialStructureInfo recvInfo = (SpatialStructureInfo) secondItem;
			   addPath( recvInfo, messAccum, RECVLINKNODE );
		   }
		}
		i.advance();
	}
	// scroll the current selection into view
    TreePath selectedPath = oeTree.getSelectionPath();
	if ( selectedPath != null )
	{
		oeTree.scrollPathToVisible( selectedPath);
	}
	if (messAccum.haveMessages())
		messAccum.showSummaries("Errors updating tree");
}

/**
 * Helper method adds a node to the tree for the given
 * SpatialStructureInfo, provided it can be located, or
 * otherwise reports the error to a MessageAccumulator.
 * The nodeType parameter specifies which of the three
 * subtypes of DefaultMutableTreeNodes is added
 * (DEFMUTNODE = DefaultMutableTreeNode, SENDLINKNODE =
 * sending link node, or RECVLINKNODE = receiving link node.
 */
private void addPath( SpatialStructureInfo info,
	 MessageAccumulator messAccum, int nodeType)
{
	Object[] pathToChild = info.getPathToChild();
	// pathToChild must hold at least one element. With exactly one, the parent path is empty and
	// resolves to the root.
	Object[] pathToParent = new Object[ pathToChild.length - 1 ];
	// Index 2 is the level directly below a volume element. A Sink there, or anything beneath it,
	// gets no node.
	if ( pathToChild.length > 2 &&
		 pathToChild[2] instanceof Sink)
	{
		// don't add a sink to the tree
		return;
	}
    for ( int j = 0; j < pathToParent.length; j++)
	{
		pathToParent[j] = pathToChild[j];
	}
	DefaultMutableTreeNode parentNode = getTreeNode( pathToParent);
	// An existing node for the same object is left alone. So a link whose sender and receiver are
	// the same compartment ends up as one node, as in addLinksToNode.
	if ( getTreeNode( pathToChild) != null)
	{
		// node already exists in tree for this object
	} else if (parentNode != null )
	{
		SpatialStructure ss = info.getChild();
		DefaultMutableTreeNode newNode;
		switch (nodeType)
		{
			case SENDLINKNODE:
				newNode = new SendingLinkTreeNode(this, (Link) ss );
				break;
			case RECVLINKNODE:
				newNode = new ReceivingLinkTreeNode(this, (Link) ss );
				break;
			default:
				newNode = new DefaultMutableTreeNode( ss );
		}
		// Out-of-range positions are clamped. A negative index goes to 0 silently. An index past
		// the end is reported and appended, e.g. index 7 on a parent with 3 children inserts at 3.
		int pos = info.getIndex();
		if (pos < 0)
		{
			// shouldn't happen - but if it does, place node
			// at beginning of tree
			pos = 0;
		}
		if ( pos > parentNode.getChildCount())
		{
			// shouldn't happen - but if it does, place node
			// at end of tree
			messAccum.add("Bad insert position:", "Requested insert at " + pos +
					" when node has only " +
                    parentNode.getChildCount() + " children for " +
				 info.getChild().toString());
			pos = parentNode.getChildCount();
		}
		treeModel.insertNodeInto(newNode, parentNode, pos);
		TreePath thisPath = new TreePath( newNode.getPath());
		// Expansion follows the same level rules as refreshTree. A new volume element or composite
		// compartment gets its contained compartments built here, so later paths for them find
		// existing nodes and are skipped.
		if ( ss instanceof VolumeElement )
		{
			addCompartmentsToNode( newNode,
				   ((VolumeElement) ss).getCompartments() );
			if ( levelOfDetail == SHOW_VOLUME_ELEMENTS)
				oeTree.collapsePath( thisPath);
			else
				oeTree.expandPath( thisPath);
		} else if ( ss instanceof CompositeCompartment )
		{
			// expand to first level
			addCompartmentsToNode( newNode,
				   ((CompositeCompartment) ss).getCompartments() );
			if ( levelOfDetail < SHOW_COMPARTMENTS)
				oeTree.collapsePath( thisPath);
			else
				oeTree.expandPath( thisPath);
		} else if ( ss instanceof Link )
		{
			if ( levelOfDetail < SHOW_LINKS)
				oeTree.collapsePath( thisPath);
			else
				oeTree.expandPath( thisPath);
		}
	} else
	{
		// A child whose parent node is not in the tree is reported, not added.
		messAccum.add("Cannot add object",
			"The parent node for " +
		info.getChild().toString() + " cannot be found");
	}
}
/**
 * Called when Open button is pressed.
 */
void openItems()
{
	Array selectedObjects = getSelectedUserObjects();

	if ( selectedObjects == null || selectedObjects.size() == 0 )
	{
		cmdSource.notify( "No objects selected",
        	"Select one or more objects in the outdoor environment before " +
			 "clicking Open", CommandSource.ERROR);
		return;
	}
	ArrayIterator li = selectedObjects.begin();
	while ( ! li.atEnd() )
	{
    	((PropertiedObject) li.get()).showGUI(rootObject);
		li.advance();
	}
	this.repaint();
}

/**
 * Returns array of TreePaths selected in the tree.
 */
TreePath[] getSelectedTreePaths()
{
	return oeTree.getSelectionPaths();
}
/**
 *
 * Returns an Array of user objects for items that are selected.
 */
public Array getSelectedUserObjects()
{
	TreePath[] selectedItems = oeTree.getSelectionPaths();

	Array userObjects = new Array();
	// Never returns null: an empty Array comes back when nothing is selected. Nodes with a null
	// user object are left out.
	if ( selectedItems == null)
	{
		return userObjects;
	}
	for ( int i = 0; i < selectedItems.length; i++)
	{
		Object lastNode = selectedItems[i].getLastPathComponent();
		if ( lastNode instanceof DefaultMutableTreeNode )
		{
			Object obj =
				((DefaultMutableTreeNode) lastNode).getUserObject();
			if (obj != null)
			{
				userObjects.add(obj);
			}
		}
	}
	return userObjects;

}
/**
 * Reinitializes PropertiedObject editor (if one exists) to show properties of selected items.
 */
private void showProperties()
{
	TreePath[] selectedItems = oeTree.getSelectionPaths();
	if ( selectedItems == null )
	{
		cmdSource.notify( "No objects selected",
        	"Select one or more objects in the outdoor environment before " +
			 "clicking Properties", CommandSource.ERROR);
		return;
	}

	if (selectedItems == null || selectedItems.length < 1) return;

	TreePath path = selectedItems[0];
	Object[] pathObjects = path.getPath();
    PropertiedObject[] pobjs = new PropertiedObject[selectedItems.length];

    // check to make sure selected objects are all the same class


    Object firstObject =
	    ((DefaultMutableTreeNode) selectedItems[0].getLastPathComponent() ).getUserObject();

    Class selectedClass = null;
    if ( firstObject != null ) selectedClass = firstObject.getClass();

	Array selectedObjects = getSelectedUserObjects();

	for ( int i = 0; i < selectedObjects.size(); i++)
	{
		Object thisObject = selectedObjects.at(i);

		// Classes must match exactly, so an object of a subclass mixed with one of its superclass
		// is refused.
		if ( thisObject.getClass() != selectedClass)
		{
			cmdSource.notify( "Selected Objects are Different Classes",
		        	"To show properties, all selected objects must be of the same class",
					CommandSource.ERROR);
				return;
		}
		if (!(thisObject instanceof PropertiedObject))
		{
			cmdSource.notify( "No Properties Available",
		        	"The object " +
					((GUIObservable) thisObject).getName()  +
					" does not have Properties that can be viewed - try Open instead",
					CommandSource.ERROR);
				return;
		}
		pobjs[i] = (PropertiedObject) thisObject;
	}

	// The editor shows all selected objects together through one composite.
	PropertiedObject compositePropObj = new gov.zenleza.trim.property.CompositePropertiedObject( pobjs  );
	if ( propObjEditor != null )
		propObjEditor.reset( compositePropObj );
}

/**
 * Adds (smart or non-smart) compartments to selected volume elements.
 */
public void addCompartments( GUIObservable[] compartments, boolean smart)
{
	TreePath[] selectedItems = oeTree.getSelectionPaths();
	if ( selectedItems == null || selectedItems.length < 1)
	{
		cmdSource.notify( "No Volume Elements Selected",
			"At least one Volume Element must be selected before\n" +
			"Compartments can be Added or Smart Added to volume elements", CommandSource.ERROR);
		return;
	}
	// An empty array passes this check and ends in the no-compartments-added notice.
	if (compartments == null)
	{
		cmdSource.notify( "No Compartments Selected",
			"At least one compartment in the right-hand list must be selected\n" +
			" for Compartments to Added or Smart Added to volume elements",
			CommandSource.ERROR);
		return;
	}

	Array compsToAdd = new Array();

	boolean foundVE = false;
	Array namesAlreadyExist = new Array();

	for ( int i = 0; i < selectedItems.length; i++)
	{
		Object lastNode = selectedItems[i].getLastPathComponent();
		if ( lastNode instanceof DefaultMutableTreeNode )
		{
			Object thisObject = ((DefaultMutableTreeNode) lastNode).getUserObject();
			if ( thisObject != null && thisObject instanceof VolumeElement )
			{
				foundVE = true;
				// add all selected compartments to selected volume elements
				VolumeElement thisVE = (VolumeElement) thisObject;
				for ( int c = 0; c < compartments.length; c++)
				{

					try {
						Compartment thisCompt = ((Compartment) compartments[c] );
						// if smart adding, check whether compartment is acceptable
						boolean addThisCompt = true;
						// Smart mode first drops compartments the volume element could not
						// contain.
						if ( smart )
							addThisCompt = thisVE.couldContain( thisCompt );
						// A name already present in the volume element is recorded. In plain mode
						// any such clash cancels the whole add below, while smart mode skips just
						// that compartment.
						if ( addThisCompt && thisVE.hasCompartmentWithName( thisCompt.getName() ))
						{
							namesAlreadyExist.add( thisCompt.getName());
							addThisCompt = false;
						}
						if ( addThisCompt )
						{
							// Each volume element gets its own clone, parented to it. One selected
							// compartment added to three volume elements yields three objects.
							Compartment compt = (Compartment) thisCompt.clone();
							compt.setParent( thisVE );

							// set wasAutomaticallyAdded flag if smart add
							if ( smart )
								compt.setWasAutomaticallyAdded( true );
							// add compartment with specifications defining
							// path parent and organization position
							Object[] path = new Object[3];
							path[0] = outdoorEnvt;
							path[1] = thisObject;
							path[2] = compt;
							compsToAdd.add( new SpatialStructureInfo(path));

						}

					} catch (Exception exc)
					{
		        		// A compartment that fails to cast or clone is reported and skipped; the
		        		// others still go in.
		        		cmdSource.notify( "Error cloning compartment",
		        			"An error occurred when adding the compartment to the Volume Element",
		        			CommandSource.ERROR);
					}
				}
			}
		}
	}
	// This notice does not end the method. With nothing queued, the no-compartments notice follows
	// as well.
	if ( ! foundVE )
	{
		cmdSource.notify( "No Volume Elements Selected",
        	"At least one Volume Element must be selected for adding Compartments to succeed",
			CommandSource.ERROR);
	}
	if ( namesAlreadyExist.size() > 0 && ! smart )
	{
		// user is trying to add compartment that exists already
		String comptNames = "";
		for ( int i = 0; i < namesAlreadyExist.size(); i++)
		{
			// Names are joined with commas, e.g. A and B give "A, B". A name that clashes in two
			// volume elements is listed twice.
			comptNames += (String) namesAlreadyExist.at(i);
			if ( i != namesAlreadyExist.size() - 1 )
				comptNames += ", ";
		}
		cmdSource.notify( "Compartments Would be Duplicated",
			"Add Compartments Cancelled.\n\nSome compartments already exist in selected volume elements: \n\n" +
				comptNames,
				CommandSource.ERROR);
		return;
	}
	// add compartments to all volume elements
	if ( compsToAdd.size() > 0)
	{
		// All clones for all selected volume elements are added through one command.
		processor.executeNoException(
			new AtomicCommand(outdoorEnvt, "addObjectsCmd", compsToAdd),
			"Add Compartments", cmdSource, rootObject);
		cmdSource.notify( "Add Compartments has Finished",
				(smart ? "Smart " : "") + "Add Compartments has Finished",
				CommandSource.NOTE);
	} else
	{
		cmdSource.notify( "No Compartments Added",
			"No Compartments were added - possibly because they already existed\n" +
		"in the selected volume elements.", CommandSource.NOTE );
	}
}
}
