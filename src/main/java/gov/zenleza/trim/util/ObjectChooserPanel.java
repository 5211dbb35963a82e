package gov.zenleza.trim.util;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoCommandProcessor;
import gov.zenleza.trim.component.Library;
import gov.zenleza.trim.component.Project;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.LinkArray;
import gov.zenleza.trim.outdoorenvt.OutdoorEnvironment;
import gov.zenleza.trim.property.AggregatePropertiedObject;
import gov.zenleza.trim.property.CompositePropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.RootObject;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Lists the objects from an ObjectChooser as flat leaves of a tree with a hidden root, with
 * buttons to select, open, show properties and show the containing library.
 */
public class ObjectChooserPanel
      extends JPanel
			implements GUIObserver
{
	BorderLayout mainBorderLayout = new BorderLayout();
	JPanel buttonPanel = new JPanel();
	JPanel treePanel = new JPanel();
	JPanel topPanel = new JPanel();
	JLabel topLabel = new JLabel();
	BorderLayout topBorderLayout = new BorderLayout();
	BorderLayout treeBorderLayout = new BorderLayout();
	JTree tree = new JTree();
	JScrollPane treeScroller = new JScrollPane();
	/**
	 * Rows are fixed at 3; when more than 6 buttons are added, GridLayout derives an extra column
	 * from the rows count.
	 */
	GridLayout buttonGridLayout = new GridLayout(3,2,3,3);
	JButton selectButton = new JButton();
	JButton free1Button = new JButton();
	JButton free2Button = new JButton();
	JButton free3Button = new JButton();
	JButton openButton = new JButton();
	JButton propsButton = new JButton();
	JButton refreshButton = new JButton();
	JButton parentButton = new JButton();
	ActionListener free1Listener = null;
	ActionListener free2Listener = null;
	ActionListener free3Listener = null;

	RootObject rootObject;
	private UndoCommandProcessor processor = null;
	PropertiedObjectEditor propObjEditor = null;
	protected static CommandSource cmdSource = MainGUI.getCommandSource();

	ObjectChooser dataSource = null;
	boolean showPropsButton;
	boolean showParentButton;

	private boolean useCompositeObject = true;

	private String className = null;

	String title;
/******************************************************************************************/
	/** Build the object chooser panel.
	* It will automatically register itself as an observer if the datasource
	* is non-null
	* @param title the title for the panel, shown at the top
	* @param dataSource the place to grab data from
	* @param rootObject the object under which the user is editing things
	* @param processor the place where commands go
	* @param className the name of the class to show objects of
	* @param propObjEditor the propertied object editor to show properties in
	* @param showPropsButton whether to show the properties button explicitly
	* @param showParentButton whether to show the show lib button
	* @param button1Name the text for the first extra button, if null, no text is set
	* @param button1Listener the listener for the first extra button, if null, the button is not shown
	* @param button2Name the text for the second extra button, if null, no text is set
	* @param button2Listener the listener for the second extra button, if null, the button is not shown
	* @param button3Name the text for the third extra button, if null, no text is set
	* @param button3Listener the listener for the third extra button, if null, the button is not shown
	 */
	public ObjectChooserPanel( String title,
												ObjectChooser dataSource,      /* data for the chooser */
												RootObject rootObject,         /* guiObservable session object */
												UndoCommandProcessor processor, /* all commands go through here */
												String className,              /* apply action only to these */
												PropertiedObjectEditor propObjEditor, /* place to show props when clicked */
												boolean showPropsButton,
												boolean showParentButton,
												String button1Name,
												ActionListener button1Listener,
												String button2Name,
												ActionListener button2Listener,
												String button3Name,
												ActionListener button3Listener
	)
		throws IllegalArgumentException
	{
		this.title = title;
		this.dataSource = dataSource;
		this.rootObject = rootObject;
		this.processor = processor;
		this.className = className;
		this.propObjEditor = propObjEditor;

		this.showParentButton = showParentButton;
		this.showPropsButton = showPropsButton;

		// With a null data source the panel is never registered, and buildTree does nothing until
		// resetDataSource supplies one.
		if (dataSource != null){
			dataSource.addObserver(this);
		}
		topLabel.setText(title);
		/* bash the buttons if they had names */
		if (button1Name != null){
			free1Button.setText(button1Name);
		}
		if (button2Name != null){
			free2Button.setText(button2Name);
		}
		if (button3Name != null){
			free3Button.setText(button3Name);
		}
		
		// The listeners must be stored before jbInit, which wires and shows each free button only
		// when its listener is non-null.
		free1Listener = button1Listener;
		free2Listener = button2Listener;
		free3Listener = button3Listener;
		
		// A failure here is only printed; construction continues and the tree is still built.
		try{
			jbInit();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		buildTree();
	}
/*********************************************************/
/** Update the tree contents based on new information */
	public void update(int updateCode, Object arg){
		// Only these update codes rebuild the tree; every other code is ignored.
		switch(updateCode){
			case Library.CONTENTS_CHANGED :
			case Project.CONTENTS_CHANGED :
			case AggregatePropertiedObject.OBJECT_LIST_UPDATED :
			case OutdoorEnvironment.CHEMICAL_REMOVED :
			case OutdoorEnvironment.CHEMICAL_ADDED :
			case OutdoorEnvironment.SOURCE_REMOVED :
			case OutdoorEnvironment.SOURCE_ADDED :
			case LinkArray.CONTENTS_CHANGED :
				buildTree();
				break;
		}
	}

	/**
	 * Filled in jbInit; field initialisers run before the constructor body, so the array exists by
	 * then.
	 */
	Array selectOptions = new Array();
	
/*********************************************************/
	/** Perform the gui building */

	void jbInit() throws Exception
	{
		setPreferredSize(new Dimension(175, 400));
		setLayout(mainBorderLayout);
		setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		topPanel.setLayout(topBorderLayout);
		treePanel.setLayout(treeBorderLayout);
		buttonPanel.setLayout(buttonGridLayout);
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topBorderLayout.setVgap(3);
		selectButton.setText("Select...");

		selectOptions.add( "category" );
		
		selectButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				SelectionDialog selectDialog = new SelectionDialog( "Select " + title, tree, selectOptions, null );
				if ( selectDialog != null )
					MainGUI.addDesktopComponent( selectDialog );
				else
					DebugHelper.printDebugMsg(DebugHelper.DBG_BASIC, "creating selection dialog failed");

				}
				} );
		if ( free1Listener != null )
			free1Button.addActionListener( free1Listener );
		if ( free2Listener != null )
			free2Button.addActionListener( free2Listener );
		if ( free3Listener != null )
			free3Button.addActionListener( free3Listener );

		openButton.setText("Open...");
		propsButton.setText("Properties");
		propsButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showProperties();
				}
			}
		);
		refreshButton.setText("Refresh");
		refreshButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buildTree();
				}
			}
		);
		
		parentButton.setText("Show Lib");
		parentButton.addActionListener(
		new java.awt.event.ActionListener()
			{
				
				public void actionPerformed(ActionEvent e)
				{
					showParents();
				}
			});

		add(buttonPanel, BorderLayout.SOUTH);
		/* stop using empty margin on these buttons since they don't fit the labels */
		Insets buttonInsets = new Insets(2,2,2,2);
		free1Button.setMargin(buttonInsets);
		free2Button.setMargin(buttonInsets);
		free3Button.setMargin(buttonInsets);
		refreshButton.setMargin(buttonInsets);
		openButton.setMargin(buttonInsets);
		propsButton.setMargin(buttonInsets);
		selectButton.setMargin(buttonInsets);
		parentButton.setMargin(buttonInsets);
		
		// Grid order follows add order: select, optional properties, open, optional show lib, then
		// the free buttons. A free button with a name but a null listener is never shown.
		buttonPanel.add(selectButton, null);
		if (showPropsButton){
			buttonPanel.add(propsButton, null);
		}
		buttonPanel.add(openButton, null);
		if (showParentButton){
			buttonPanel.add(parentButton, null);
		}
		if (free1Listener != null){
			buttonPanel.add(free1Button);
		}
		if (free2Listener != null){
			buttonPanel.add(free2Button);
		}
		if (free3Listener != null){
			buttonPanel.add(free3Button);
		}
		add(treePanel,  BorderLayout.CENTER);
		treePanel.add(treeScroller,  BorderLayout.CENTER);
		treeScroller.getViewport().add(tree, null);
		add(topPanel, BorderLayout.NORTH);
		topPanel.add(topLabel, BorderLayout.NORTH);

		openButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					openItems();
				}
			}
		);

		refreshButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					buildTree();
				}
			}
		);

		tree.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt) {
					// Only a third click in a sequence opens the selected items; single clicks
					// just change the selection.
					if (evt.getClickCount() == 3) {
						openItems();
					}
				}
			}
		);
		tree.addTreeSelectionListener( new TreeSelectionListener(){
			public void valueChanged( TreeSelectionEvent evt )
			{
				// Properties appear automatically only for a single selection, and a deselection
				// leaves the editor as it is; for several items the Properties button is needed.
				if(tree.getSelectionCount() == 1)
				{
					if (propObjEditor != null)
					{
						showProperties();
					}
				}
			}
		} );
		// The root is an empty placeholder, so hiding it shows the objects as top-level rows.
		tree.setRootVisible( false );
	}

/******************************************************************************************/
	/** Build the tree from the source specified. */

	public void buildTree()
	{
		// With no data source the current model stays as it is.
		if ( dataSource == null )
			return;
		GUIObservable [] objects = dataSource.getObjects(className);
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
		for(int i = 0; i < objects.length; i++)
		{
			// These nodes are created with allowsChildren false, and the model below asks
			// allowsChildren, so they render as leaves rather than empty folders.
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( objects[ i ], false );
			rootNode.add( newNode );
		}
		// Each rebuild installs a new model, which drops the current selection and expansion.
		tree.setModel( new DefaultTreeModel( rootNode, true ) );
		refreshTree();
	}
/******************************************************************************************/
	/** Refresh the tree display */

	private void refreshTree(){}

/******************************************************************************************/
	/** Tell the user which library contains each selected object */
void showParents(){
	TreePath[] selectedItems = tree.getSelectionPaths();
	if( selectedItems == null || selectedItems.length < 1 )
		return;
	for( int i=0; i<selectedItems.length; i++ )
	{
		Object lastNode = selectedItems[i].getLastPathComponent();
		if(lastNode instanceof DefaultMutableTreeNode)
		{
			Object thisObject = ((DefaultMutableTreeNode) lastNode).getUserObject();
			if( thisObject != null )
			{
				String parentName = null;
				// For a Project the library is looked up per object; for any other root, the
				// root's own name is reported as the library.
				if (rootObject instanceof Project){
					Library parentLib = ((Project) rootObject).findParent((GUIObservable) thisObject);
					if (parentLib != null) {
						parentName = parentLib.getFile().toString();
					}
				}
				else{
					parentName = rootObject.getName();
					
				}
				// parentName stays null only when a Project finds no parent library.
				if (parentName == null ){
					cmdSource.notify("Show Containing Library",
												"The containing library was not found for object " +
												((GUIObservable) thisObject).getName(),
												CommandSource.PLAIN);
				}
				else {
					cmdSource.notify( "Show Containing Library",
											"Object " + ((GUIObservable) thisObject).getName() + " is in Library " +
											parentName,
											CommandSource.PLAIN );
				}
			}
		}
	}
}
/******************************************************************************************/
	/** Open all items that are selected in the list using their gui */

	void openItems()
	{
		TreePath[] selectedItems = tree.getSelectionPaths();
		if( selectedItems == null || selectedItems.length < 1 )
			return;
		for( int i=0; i<selectedItems.length; i++ )
		{
			Object lastNode = selectedItems[i].getLastPathComponent();
			if(lastNode instanceof DefaultMutableTreeNode)
			{
				Object thisObject = ((DefaultMutableTreeNode) lastNode).getUserObject();
				if( thisObject != null )
					((GUIObservable) thisObject).showGUI( rootObject );
			}
		}
		refreshTree();
		repaint();
	}
	
	public GUIObservable [] getSelectedItems(){
		TreePath[] selectedItems = tree.getSelectionPaths();
		if( selectedItems == null || selectedItems.length < 1 )
			return null;
		// There is one slot per selected path. A slot stays null when its path does not end in a
		// DefaultMutableTreeNode or its user object is null, and nothing selected returns null
		// rather than an empty array.
		GUIObservable [] items = new GUIObservable[ selectedItems.length ];
		for( int i=0; i<selectedItems.length; i++ )
		{
			Object lastNode = selectedItems[i].getLastPathComponent();
			if(lastNode instanceof DefaultMutableTreeNode)
			{
				Object thisObject = ((DefaultMutableTreeNode) lastNode).getUserObject();
				if( thisObject != null )
					items[i] = (GUIObservable) thisObject;
				else
					items[i] = null;
			}
		}
		return items;
	}

/******************************************************************************************/
	/** Show the property dialogs for each of the selected items */

	private void showProperties()
	{
		PropertiedObject pobj;
		TreePath[] selectedItems = tree.getSelectionPaths();
		if( selectedItems == null || selectedItems.length < 1 )
			return;
		if (useCompositeObject) {
			/* see if it is possible to do a composite properties dialog - it is possible
				only if they are all the same class*/
			/* find out what the class is and then validate all the items are of that class */
			selectedItems[0].getPath();
			PropertiedObject[] pobjs = new PropertiedObject[selectedItems.length];
			// The first object's class is the reference. Others must match it exactly (getClass,
			// not instanceof), so a subclass counts as a different class.
			Object firstObject = ((DefaultMutableTreeNode) selectedItems[0].getLastPathComponent()).getUserObject();
			Class selectedClass = null;
			if (firstObject != null){
				selectedClass = firstObject.getClass() ;
			}
			for( int i=0; i<selectedItems.length; i++ )
			{
				Object lastNode = selectedItems[i].getLastPathComponent();
				if(lastNode instanceof DefaultMutableTreeNode)
				{
					Object thisObject = ((DefaultMutableTreeNode) lastNode).getUserObject();
					// Null user objects are skipped, leaving null entries in pobjs for the
					// composite.
					if( thisObject != null ){
						if (thisObject.getClass() != selectedClass){
							cmdSource.notify(
										"Selected Objects are Different Classes",
										"To show properties, " +
										"all selected objects must be of the same class",
										CommandSource.ERROR );
							return;
						}
						// The class check runs first, so mixed selections get the class message
						// before the no-properties one.
						if (! (thisObject instanceof PropertiedObject)){
							cmdSource.notify(
										"No Properties Available",
										"The object " +
										((GUIObservable) thisObject).getName()+
										" does not have Properties that can be viewed - try Open instead",
										CommandSource.ERROR );
							return;
						}
						pobjs[i] = (PropertiedObject )thisObject;
					}
				}
			}
			// In composite mode even a single selection is wrapped in a CompositePropertiedObject.
			PropertiedObject compositePropObj = new CompositePropertiedObject( pobjs );
			if (propObjEditor != null){
				propObjEditor.reset(compositePropObj);
			}
		}
		else
		{ // not composite:
			// Non-composite mode accepts exactly one selected item.
			if( selectedItems.length > 1 )
			{
				DefaultCommandSource.get().notify(
					"Cannot multi-select",
					"Only one Object can be selected at a time" +
					" for showing Properties.",
					CommandSource.ERROR );
				return;
			}
			selectedItems[0].getPath();
			Object firstObject = ((DefaultMutableTreeNode) selectedItems[0].getLastPathComponent()).getUserObject();
			if (! (firstObject instanceof PropertiedObject)){
				cmdSource.notify(
							"No Properties Available",
							"The object " +
							((GUIObservable) firstObject).getName()+
							" does not have Properties that can be viewed - try Open instead",
							CommandSource.ERROR );
				return;
			}else{
				pobj = (PropertiedObject)firstObject;
				if (propObjEditor != null){
					propObjEditor.reset(pobj);
				}
			}
		}
	}

/******************************************************************************************/
	/** Change to a new data source before building the tree */
		
	public void resetDataSource(ObjectChooser dataSource)
	{
		if (dataSource != this.dataSource){
			if (this.dataSource instanceof GUIObservable){
				((GUIObservable) this.dataSource).removeObserver(this);
			}
			if (dataSource != null){
				dataSource.addObserver(this);
			}
		}
		this.dataSource = dataSource;
		buildTree();
	}

/******************************************************************************************/
	/** Set whether to use the composite object when someone asks for properties */

	public void setUseCompositeObject(boolean newValue)
	{
		// Takes effect at the next showProperties call; what the editor already shows is left as
		// is.
		useCompositeObject = newValue;
	}

}
