package gov.zenleza.trim.component;

import com.objectspace.jgl.Array;

import gov.zenleza.trim.command.AtomicCommand;
import gov.zenleza.trim.command.Command;
import gov.zenleza.trim.command.CommandResult;
import gov.zenleza.trim.command.CommandSource;
import gov.zenleza.trim.command.DefaultCommandSource;
import gov.zenleza.trim.command.UndoRedoInfo;
import gov.zenleza.trim.main.MainGUI;
import gov.zenleza.trim.outdoorenvt.Algorithm;
import gov.zenleza.trim.outdoorenvt.Compartment;
import gov.zenleza.trim.outdoorenvt.CompositeCompartment;
import gov.zenleza.trim.outdoorenvt.PointSource;
import gov.zenleza.trim.pluggable.Exporter;
import gov.zenleza.trim.pluggable.Importer;
import gov.zenleza.trim.property.CompositePropertiedObject;
import gov.zenleza.trim.property.PropertiedObject;
import gov.zenleza.trim.property.PropertiedObjectEditor;
import gov.zenleza.trim.property.PropertyType;
import gov.zenleza.trim.property.RootObject;
import gov.zenleza.trim.property.RootObjectGUI;
import gov.zenleza.trim.util.DebugHelper;
import gov.zenleza.trim.util.GUIObservable;
import gov.zenleza.trim.util.GenericFileFilter;
import gov.zenleza.trim.util.IFrameAndProcessor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.Constructor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;

/** 
  * Serves as a window to manipulate a library.  The window can show
  * a list of a selectable type of objects.  The user can perform
  * routine actions on a library, such as creating, deleting, and 
  * editing objects.  Library menus provide "undo" and "redo" options which work on
  * changes that could have been performed directly on a library object
  * or indirectly (as when this window performed a "delete" function on
  * a library object)
  */
public class LibraryGUI extends IFrameAndProcessor
{
	/**
	  * Library displayed by the GUI
	  */
	private Library library;
	/**
	  * Editor that is placed in the right pane of the GUI to show the properties 
	  * of the objects selected in the list. Kept as a field so the object
	  * shown in the window can be changed without creating a new editor.
	  * Created on first use.
	  */
	private PropertiedObjectEditor propObjEditor = null;

	private CompositePropertiedObject compositePropObj = null;

	JMenuBar libraryMenuBar = new JMenuBar();
	JMenu fileMenu = new JMenu();
	JMenuItem openLibraryItem = new JMenuItem();
	JMenu editMenu = new JMenu();
	JMenuItem undoItem = new JMenuItem();
	JMenuItem redoItem = new JMenuItem();
  JMenuItem descItem = new JMenuItem();
	JMenu helpMenu = new JMenu();
	JMenuItem deleteItem = new JMenuItem();
	JMenuItem closeItem = new JMenuItem();
	JMenuItem closeAllItem = new JMenuItem();
	JMenuItem saveAllItem = new JMenuItem();
	JMenuItem saveLibAsItem = new JMenuItem();
	JMenuItem saveLibItem = new JMenuItem();
	JMenuItem exportItem = new JMenuItem();
  JMenuItem exportSelectedItem = new JMenuItem();
	JMenuItem importItem = new JMenuItem();
	JMenuItem userGuideItem = new JMenuItem();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel leftBackPanel = new JPanel();
	JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  JPanel rightBackPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel leftTopPanel = new JPanel();
	JPanel leftCtrPanel = new JPanel();
  JPanel leftBtmPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JComboBox contentsBox = new JComboBox();
  JLabel contentsLabel = new JLabel();
  JCheckBox hierarchyOnBox = new JCheckBox();
  BorderLayout borderLayout4 = new BorderLayout();
  JScrollPane itemScroller = new JScrollPane(
                   ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
  JList itemList = new JList();
  GridLayout gridLayout1 = new GridLayout();
  JButton selectButton = new JButton();
  JButton duplicateButton = new JButton();
  JButton newButton = new JButton();
  JButton deleteButton = new JButton();
  JButton openButton = new JButton();
  JButton propertiesButton = new JButton();
  BorderLayout borderLayout5 = new BorderLayout();

	/**
	  * Listed in the itemList of the contentsBox.  Referenced here so they
	  * can be retrieved as needed from the library.
	  */
	GUIObservable listData[] ;
	/**
	  * These are the items that can be selected from the dropdown box
	  * of the window.  The library will automatically return an array
	  * of the specified type upon request. 
	  */
  public static GUIObservable contentsBoxData[] =
  {
		new Algorithm("Algorithms"),
		new Chemical("Chemicals"),
		new Compartment("Compartments"),
    new CompositeCompartment("CompositeCompartments"),
		new PointSource("Sources"),
		new PropertyType("Property Types")
  };
	/**
	  * Constructor for LibraryGUI.
	  * @param lib The library for the window
	  */
	public LibraryGUI(Library lib) 
	{
		super(lib,lib);
		library = lib;
		library.addObserver(this);
		// Only SAVE_STATUS_CHANGED is safe here: it changes just the title. jbInit has not run yet, so
		// contentsBox is empty, and a code that refills the list would find no selected item.
		update(RootObject.SAVE_STATUS_CHANGED, null);

		try 
		{
			jbInit();
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		}
	}

	/**
	 * Reacts to change codes from the library. NAME_CHANGED updates the title and list, SAVE_STATUS_CHANGED the title only,
	 * CONTENTS_CHANGED the list, 201 redraws the editor pane and then refills the list, and PROPERTIES_CHANGED redraws the
	 * properties. Any other code is ignored, as is everything while the library reports
	 * ignoreUpdates().
	 */
	public void update(int updateCode, Object arg) 
	{
		if (library.ignoreUpdates()) return;

		boolean refillList      = false;
		boolean changeTitle     = false;
		boolean redrawProperties= false;

		switch (updateCode){
		case GUIObservable.NAME_CHANGED:
			changeTitle = true;
			refillList = true;
			break;
		case RootObject.SAVE_STATUS_CHANGED:
			changeTitle = true;
			break;
		case Library.CONTENTS_CHANGED:
			refillList = true;
			break;
		case (201):
			removeEditor();
			refillList = true;
			break;
		case PropertiedObject.PROPERTIES_CHANGED:
			redrawProperties = true;
			break;
		default:
			break;
		}

		//execute the changes requested by the switch above
		if (changeTitle) 
		{	//{changedChar} is asterisk if there have been changes since last save
			//, empty if there have not
			String changedChar = null;
			if (library.hasChangedSinceSaved()) {
				changedChar = "*";
			}
			else {
				changedChar = "";
			}

			// For a library named "Soils" with unsaved changes this gives "Library: Soils*", and
			// "Library: Soils" once saved.
			setTitle(new StringBuffer("Library: ")
			.append(library.getName()).append(changedChar)
			.toString());

			repaint();

		}

		if (refillList) 
		{	GUIObservable itemType = (GUIObservable)contentsBox.getSelectedItem(); 
			// getObjects is keyed by the class of the prototype chosen in contentsBoxData, so a
			// new entry there only needs to be of the wanted class.
			String typeClassName = itemType.getClass().getName();	//NOT readable name
			//for itemList to actually refresh, must call setListData()
			if (library != null) 
			{
				listData = library.getObjects(typeClassName);
				itemList.setListData(listData);
			}
		}

		if (redrawProperties) 
		{
			// PROPERTIES_CHANGED expects an editor to exist already. It is created only by
			// propertiesButton_actionPerformed, so this code must not be sent before Properties
			// has been used.
			propObjEditor.update(PropertiedObject.PROPERTIES_CHANGED,null);
		}
	}

	/**
	  * Redraws the right pane holding the editor, keeping its size and position.
	  */
	private void removeEditor() 
	{
		if ( propObjEditor != null ) {
			rightBackPanel.repaint();
		}
	}

    /**
      * Initialize the interface
      */
	private void jbInit() throws Exception 
	{

		fileMenu.setText("File");
		fileMenu.setMnemonic('F');
		openLibraryItem.setText("Open Library...");
    openLibraryItem.addActionListener(new LibraryGUI_openLibraryItem_actionAdapter(this));
    openLibraryItem.setMnemonic('O');
    openLibraryItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, true));

		editMenu.setText("Edit");
		editMenu.setMnemonic('E');
		editMenu.addMenuListener(new LibraryGUI_editMenu_menuAdapter(this));
		undoItem.setText("Undo");
		undoItem.setMnemonic('U');
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, true));
    undoItem.addActionListener(new LibraryGUI_undoItem_actionAdapter(this));
		redoItem.setText("Redo");
		redoItem.setMnemonic('R');
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK, true));
    redoItem.addActionListener(new LibraryGUI_redoItem_actionAdapter(this));
		helpMenu.setText("Help");
		helpMenu.setMnemonic('H');
		saveAllItem.setText("Save All");
    saveAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true));
    saveAllItem.setMnemonic('V');
    saveAllItem.addActionListener(new LibraryGUI_saveAllItem_actionAdapter(this));
    saveLibAsItem.setText("Save Library As...");
    saveLibAsItem.setMnemonic('A');
    saveLibAsItem.addActionListener(new LibraryGUI_saveLibAsItem_actionAdapter(this));
    saveLibItem.setText("Save Library");
    saveLibItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, true));
    saveLibItem.setMnemonic('S');
    saveLibItem.addActionListener(new LibraryGUI_saveLibItem_actionAdapter(this));
    exportItem.setText("Export...");
    exportItem.setMnemonic('E');
    exportItem.addActionListener(new LibraryGUI_exportItem_actionAdapter(this));
    exportSelectedItem.setText("Export Selected...");
    exportSelectedItem.setMnemonic('S');
    exportSelectedItem.addActionListener(new ActionListener() 
    {      
      public void actionPerformed(ActionEvent evt) 
      {
        exportSelectedItems();
      }
    });
    importItem.setText("Import...");
    importItem.setMnemonic('I');
    importItem.addActionListener(new ActionListener() 
    {      
      public void actionPerformed(ActionEvent evt) 
      {
        importSomething();
      }
    });
		closeItem.setText("Close Library");
		closeAllItem.setText("Close All");
		closeItem.addActionListener(new ActionListener() 
		{      
			public void actionPerformed(ActionEvent evt) 
			{
				try 
				{
					// If setClosed throws, for example a PropertyVetoException when closing is
					// vetoed, control jumps to the empty catch. The library is then neither closed
					// nor disposed.
					setClosed(true);
					library.close();
					LibraryGUI.this.dispose();
				}
				catch (Exception e){}
			}
		});
		closeAllItem.addActionListener(new ActionListener() 
		{      
			public void actionPerformed(ActionEvent evt) 
			{
				MainGUI.closeAll();
			}
		});
		descItem.setText("Edit Library Description");
		descItem.setMnemonic('D');
		descItem.addActionListener(new ActionListener() 
		{      
			public void actionPerformed(ActionEvent evt) 
			{
				editDescription();
			}
		});
		userGuideItem.setText("TRIM.FaTE Computer Framework Guide");
		userGuideItem.addActionListener(new ActionListener() 
		{ 
		public void actionPerformed(ActionEvent evt) 
		{
		MainGUI.getMainGUI().showUserGuide("#LibraryWindow",LibraryGUI.this);
		} 
		});
		splitter.setOneTouchExpandable(true);
		splitter.setRightComponent(rightBackPanel);
    splitter.setLeftComponent(leftBackPanel);
		borderLayout2.setVgap(2);
    borderLayout2.setHgap(2);
		leftTopPanel.setLayout(borderLayout3);
    leftCtrPanel.setLayout(borderLayout4);
    borderLayout3.setVgap(2);
    borderLayout3.setHgap(2);
    leftBtmPanel.setLayout(gridLayout1);
    // The listener is registered before the items are added. The first addItem selects that item
    // and fires an action event, which runs contentsBox_actionPerformed and fills the list for the
    // first type.
    contentsBox.addActionListener(new LibraryGUI_contentsBox_actionAdapter(this));
	    for(int i=0; i<contentsBoxData.length; i++) {
	        contentsBox.addItem(contentsBoxData[i]);
	    }
    contentsLabel.setText("Contents");
    hierarchyOnBox.setText("Show Hierarchy");
    hierarchyOnBox.setHorizontalAlignment(SwingConstants.CENTER);
    hierarchyOnBox.addActionListener(new LibraryGUI_hierarchyOnBox_actionAdapter(this));
		rightBackPanel.setLayout(borderLayout5);
		rightBackPanel.setPreferredSize(new Dimension(400, 300));
		leftBackPanel.setPreferredSize(new Dimension(210, 300));
    borderLayout4.setVgap(2);
    borderLayout4.setHgap(2);
    // Three rows of two cells hold the six buttons added below, in the order they are added.
    gridLayout1.setColumns(2);
    gridLayout1.setRows(3);
    gridLayout1.setVgap(2);
    selectButton.setText("Select...");
    duplicateButton.setText("Duplicate...");
    duplicateButton.addActionListener(new LibraryGUI_duplicateButton_actionAdapter(this));
    newButton.setText("New");
    newButton.addActionListener(new LibraryGUI_newButton_actionAdapter(this));
    deleteButton.setText("Delete");
    deleteButton.addActionListener(new LibraryGUI_deleteButton_actionAdapter(this));
    openButton.setText("Open...");
    openButton.addActionListener(new LibraryGUI_openButton_actionAdapter(this));
    propertiesButton.setText("Properties");
    propertiesButton.addActionListener(new LibraryGUI_propertiesButton_actionAdapter(this));
    selectButton.addActionListener(new LibraryGUI_selectButton_actionAdapter(this));
    gridLayout1.setHgap(2);
    leftBackPanel.setLayout(borderLayout2);
    leftBackPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    libraryMenuBar.add(fileMenu);
		libraryMenuBar.add(editMenu);
		libraryMenuBar.add(helpMenu);
		fileMenu.add(openLibraryItem);
    fileMenu.add(importItem);
    fileMenu.add(exportItem);
    fileMenu.add(exportSelectedItem);
    //another divider
    fileMenu.addSeparator();
    fileMenu.add(saveLibItem);
    fileMenu.add(saveLibAsItem);
    fileMenu.add(deleteItem);
    //another divider
    fileMenu.addSeparator();
    fileMenu.add(closeItem);
		fileMenu.add(closeAllItem);
		editMenu.add(undoItem);
    editMenu.add(redoItem);
		editMenu.add(descItem);
		helpMenu.add(userGuideItem);
    setJMenuBar(libraryMenuBar);
    setIconifiable(true);
		getContentPane().setLayout(borderLayout1);
    leftBackPanel.add(leftTopPanel, BorderLayout.NORTH);
    leftTopPanel.add(contentsBox, java.awt.BorderLayout.CENTER);
    leftTopPanel.add(contentsLabel,  java.awt.BorderLayout.WEST);
    leftBackPanel.add(leftCtrPanel, java.awt.BorderLayout.CENTER);
		leftCtrPanel.add(itemScroller, java.awt.BorderLayout.CENTER);
    itemScroller.getViewport().add(itemList, null);
    leftBackPanel.add(leftBtmPanel, java.awt.BorderLayout.SOUTH);
    leftBtmPanel.add(selectButton, null);
    leftBtmPanel.add(propertiesButton, null);
    leftBtmPanel.add(openButton, null);
    leftBtmPanel.add(deleteButton, null);
    leftBtmPanel.add(newButton, null);
    leftBtmPanel.add(duplicateButton, null);
    getContentPane().add(splitter);
		this.setVisible(true);
    //double click opens the selected items
    itemList.addMouseListener(new java.awt.event.MouseAdapter() 
    {      
      public void mouseClicked(MouseEvent evt) 
      {
        // Only a double click opens items. The null event is allowed because
        // openButton_actionPerformed never reads it.
        if (evt.getClickCount() == 2) 
        {
          openButton_actionPerformed(null);
        }
      }
    });
    pack();
	}

  /**
    * Method that decides what happens when an exit is attempted
    */
	protected void considerClosing(PropertyChangeEvent event) throws PropertyVetoException
	{
		//if about to close and there have been changes, then {response} has prompt
		int response;
		if (library.hasChangedSinceSaved()) 
		{
			response = cmdSource.selectOption(
			"Save changes?",
			new StringBuffer("Would you like to save the changes to library ")
			.append(library.getName()).append("?")
			.toString(),
			CommandSource.YES_NO_CANCEL, CommandSource.YES);
			switch(response) 
			{
				default:
		  		break;  //fall through and close
				// This option vetoes the close, so the window and library stay open.
				case CommandSource.CANCEL:
		  		throw new PropertyVetoException("Cancel selected", null); //prevent the mentioned closing
				case CommandSource.YES:
		  		try 
				{
					saveLibItem_actionPerformed(null);
					// saveRootObjectCmd clears the changed flag only when a save really happened.
					// A flag still set after the save means nothing was written, so the close is
					// vetoed rather than losing the changes.
					if (library.hasChangedSinceSaved()) //then the user must have tried and canceled a "Save As"
					{
						throw new PropertyVetoException("Cancel selected", null); //prevent the mentioned closing
					}
				} 
				catch(PropertyVetoException vetoExc) 
				{
					throw vetoExc;
				}
				catch(Exception exc) 
				{
					cmdSource.notify("Error saving library",
					new StringBuffer("ConsiderClosing - Exception occurred: ")
					.append(exc.toString())
					.toString(),
					CommandSource.ERROR);
		  		}
			}
		}
		library.close();
	}

  /**
    * Asks for a name and creates a new library, showing its window
    */
	public static Library  newLibrary (boolean saveNow)
	{
		Library newLibrary = null;  

		String libraryName = cmdSource.getString(
		"Name new library", 
		"Enter a name for the new library: ", 
		null);
		
		// A cancelled or blank name creates nothing, and null is returned.
		if (libraryName != null && libraryName.length() != 0) 
		{
			newLibrary = new Library(libraryName);
			if(newLibrary != null) newLibrary.showGUI(newLibrary);
		}

		return newLibrary;
	}
  /**
    * Method corresponding to selectButton
    */
  void selectButton_actionPerformed(ActionEvent e) 
  {
		String searchString = cmdSource.getString(
		"Select Objects", 
		"Enter a string to select all objects that contain it:", 
		null);
		// A cancelled or empty search leaves the current selection as it is.
		if (searchString == null || searchString.length() == 0) 
		{
			return;
		}
		Array matches = new com.objectspace.jgl.Array();
		// The match is a case-insensitive substring test: "soil" selects "Surface Soil" and
		// "SOIL_2". Indices refer to listData, which lines up with itemList because the list was
		// filled from that same array.
		for (int i = 0; i < listData.length; i++) 
		{
			String s = listData[i].getName();
			s = s.toUpperCase();
			if (s.indexOf(searchString.toUpperCase()) >= 0) 
			{
				matches.add(new Integer(i));
			}
		}

		int[] selection = new int[matches.size()];
		for(int i = 0; i < matches.size(); i++) 
		{
			selection[i] = ((Integer)matches.at(i)).intValue();
		}
		// If there are no matches, this clears the selection.
		itemList.setSelectedIndices(selection);
  }

  /**
    * Method corresponding to propertiesButton
    */
  void propertiesButton_actionPerformed(ActionEvent e) 
  {
		GUIObservable itemType = (GUIObservable)contentsBox.getSelectedItem();
		if (itemType.getReadableClassName(false) != "Property Type") 
		{
			// Nothing happens when no item is selected.
			Object[] selectedItems = itemList.getSelectedValues();
			if(selectedItems.length > 0) 
			{
		  		//
		  		//added so that when the user tries to edit properties for
		  		//more than 1 algorithm, the one displayed is kept in
		  		//synch while user is navigating the Algorithms branches
		  		//and any changed value in one is made same in others
		  		//
		  		removeEditor();
		  		PropertiedObject[] pobjs = new PropertiedObject[selectedItems.length];
		  		for (int i = 0; i < selectedItems.length; i++) 
				{
		    	pobjs[i] = (PropertiedObject)selectedItems[i];
		  		}
				// Wrapping every selected object in one composite lets a single editor show them
				// together and apply one edit to all of them.
				compositePropObj = new CompositePropertiedObject(pobjs);
				//if this window already has an editor, reset it to the new composite object;
				//otherwise make one and add it
				if (propObjEditor != null ) 
				{
					// The editor is created once and then reset with each new composite, so later
					// uses of Properties replace what it shows instead of adding more editors to
					// the pane.
					propObjEditor.reset(compositePropObj);
				} 
				else 
				{
					propObjEditor = new PropertiedObjectEditor(processor, compositePropObj, rootObject);
					rightBackPanel.add(propObjEditor, BorderLayout.CENTER);
					rightBackPanel.validate();
				}
			}
		}
		else // the user tried to edit the properties of a property type
		{
			cmdSource.notify(
			"No Properties for Property Types",
			"Property types do not have properties - try Open instead",
			CommandSource.ERROR);
		}
  }
  /**
    * Method corresponding to openButton
    */
  void openButton_actionPerformed(ActionEvent e) 
  {
		GUIObservable itemType = (GUIObservable)contentsBox.getSelectedItem();
		Object[] selectedItems = itemList.getSelectedValues();
		for(int i = 0; i < selectedItems.length; i++) 
		{
			GUIObservable item = (GUIObservable)selectedItems[i];
			item.showGUI(library);	
		}
  }
	
  /**
    * Method corresponding to deleteButton
    */
  void deleteButton_actionPerformed(ActionEvent e) 
  {
		Object[] selectedItems = itemList.getSelectedValues();
		// The removal runs as a command through the processor, so it can be undone from the Edit
		// menu.
		processor.executeNoException(
		new AtomicCommand(
			library, 
			"removeCmd", 
			selectedItems), 
		"remove objects",
		this,
		library);
		removeEditor();
  }

  /**
    * Method corresponding to newButton
    */
  void newButton_actionPerformed(ActionEvent e) 
  {
		GUIObservable itemType = (GUIObservable)contentsBox.getSelectedItem();
		String typeClassName = itemType.getClass().getName();
		String readableName = itemType.getReadableClassName(false);
		String newItemName = cmdSource.getString(
		new StringBuffer("Name new ").append(readableName).toString(), 
		new StringBuffer("Enter a name for the new ").append(readableName).toString(), 
		null);
		// If a Property Type is being added to this Library, force the user to enforce the rules of TRIM regarding property types, and that no property types conflict with
		// names TRIM reserves for itself.
		if (itemType.getReadableClassName(false).equals("Property Type")) 
		{
			// Property type names must contain only letters, digits and underscores, and must not
			// be one of the names the library reserves.
			if (!PropertyType.isValidName(newItemName)) 
			{
				cmdSource.notify(
				"Invalid Property Type Name Given", 
				"Property Type names may only contain letters, digits, and underscores", 
				CommandSource.ERROR);
				return;
			}

			if (!Library.isAllowablePropertyTypeName(newItemName)) 
			{
	    		cmdSource.notify(
				"Invalid Property Type Name Given", 
				new StringBuffer("The name '")
				.append(newItemName)
				.append("' is used for a special property type within TRIM.\n")
				.append("Users are not permitted to create a property type with this name.")
				.toString(), 
				CommandSource.ERROR);
				return;
    		}
		}
		if (newItemName != null && newItemName.length() != 0) 
		{
			Object newItems[] = new Object[1];
			//make new object of selected item being added 
			try //can't let exception during instantiation escape
			{
				// This needs the selected prototype's class to declare a constructor that takes a
				// single String, the name. Any other class fails here and is reported.
				Class c1 = Class.forName(typeClassName);
				Class parameters[] = new Class[1];
				parameters[0] = (newItemName.getClass()); //name
				Constructor con = c1.getDeclaredConstructor(parameters);
				Object constructorParam[] = new String[1];
				constructorParam[0] = newItemName;
				newItems[0] =  con.newInstance(constructorParam);//instantiated with name
				// The new object is marked changed so it counts as unsaved.
				if (newItems[0] != null) ((GUIObservable)newItems[0]).setChanged(true);

			} catch(Exception exc) 
			{
				DebugHelper.printThrowable(exc);
				cmdSource.notify("Error saving library",new StringBuffer("newButtonAction - Exception occurred: ").append(exc.toString()).toString(), CommandSource.ERROR);
			}

			// Adding through an undoable command lets the creation be undone.
			CommandResult result = (CommandResult)processor.executeNoException(
			new AtomicCommand(
				library, 
				"addCmd", 
				newItems, 
				new Boolean(false)), 
				"add objects",
				this,
				library);
			//show GUI of new item being added
			((GUIObservable)newItems[0]).showGUI(library);
		}
  }

  /**
    * Method corresponding to duplicateButton
    */
  void duplicateButton_actionPerformed(ActionEvent e) 
  {
			GUIObservable itemType = (GUIObservable)contentsBox.getSelectedItem();
			Object[] selectedItems = itemList.getSelectedValues();
			GUIObservable[] newItems = new GUIObservable[selectedItems.length];
			for (int i = 0; i < selectedItems.length; i++) 
			{			
			GUIObservable oldItem = (GUIObservable)selectedItems[i]; //cast to lib obj, so we can make another of this type
				try 
				{
					// Each copy starts as a clone of the selected object and is renamed below
					// before anything is added.
					newItems[i] = (GUIObservable)oldItem.clone();
				} catch(Exception exc) 
				{
					DebugHelper.printThrowable(exc);
				}
					String newItemName = cmdSource.getString("Name Duplicated Object",
					new StringBuffer("Enter a name for the copy of ")
					.append(newItems[i].getName())
					.toString(), 
					null);
					if (newItemName == null || newItemName.length() == 0) {
						newItemName = cmdSource.getString("Name Duplicated Object",
						new StringBuffer("NO NAME WAS GIVEN: Enter a name for the copy of ")
						.append(newItems[i].getName())
						.append(" or leave blank to cancel Duplicate")
						.toString(), 
						null);
						// A blank answer to the second prompt stops the whole duplicate. Copies
						// already named in earlier passes are dropped too, since nothing has been
						// added yet.
						if (newItemName == null || newItemName.length() == 0) return; //abandon dup if they don't want to give a name
					}
				// The copies are renamed before the add command runs, so they enter the library
				// under their new names.
				newItems[i].setNameCmd(newItemName);
			}
		// All copies are added in one command, so one undo removes them all.
		processor.executeNoException(
		new AtomicCommand(
			library, 
			"addCmd", 
			newItems, 
			new Boolean(false)), 
		"add objects",
		this,
		library);
  }

  /**
    * Method corresponding to contentsBox
    */
  void contentsBox_actionPerformed(ActionEvent e) 
  {
		// must prevent user from viewing properties of property types
		if ( contentsBox.getSelectedItem().toString().equals("Property Types") )  propertiesButton.setEnabled(false);  //then user picked Property Types
		else propertiesButton.setEnabled(true);
		
		//refill the list for the newly selected type
		update(201,null);
  }

  void hierarchyOnBox_actionPerformed(ActionEvent e) 
  {
  }

  /**
    * Method corresponding to openLibraryItem
    */
  public static void openLibraryItem_actionPerformed(ActionEvent e) 
  {
		File dataDir = null;
		try 
		{
			dataDir = RootObjectGUI.getDataDirectory();
		}
		catch(Exception exc) 
		{
			cmdSource.notifyOfException("Error getting Data Directory",exc,CommandSource.ERROR);
			return;
		}
		JFileChooser chooser = new JFileChooser(dataDir); 
		chooser.addChoosableFileFilter(new GenericFileFilter("Trim Libraries (*.trl)", "trl"));
		if(chooser.showDialog(MainGUI.getMainGUI(), "Open Library") == JFileChooser.APPROVE_OPTION) 
		{
			// Starts as an empty File so the error messages below still have a path to print if an
			// exception comes before the real file is assigned.
			File openFile = new File(""); //initialize this in case the exc occurs before it can be reassigned
			try
			{
				openFile = chooser.getSelectedFile();
				String filePath = openFile.getAbsolutePath();
				// An extension is added only when the path contains no dot at all. "soils" becomes
				// "soils.trl", while "soils.v2" is left as it is, and so is any path whose folder
				// names contain a dot.
				if (
				!filePath.endsWith(".trl") &&
				filePath.indexOf('.') < 0)	//no extension?
				{
					filePath = new StringBuffer(filePath).append(".trl").toString();
					openFile = new File(filePath);
				}
				if ((openFile.exists()) && (openFile.canRead())) 
				{
			  		// The data directory is updated before loading. A file that exists but fails
			  		// to load still moves the chooser's starting folder there.
			  		RootObjectGUI.setDataDirectory(openFile);
					Library openedLib = Library.loadLibrary(openFile);
					openedLib.showGUI(openedLib);
				} 
				else 
				{
					cmdSource.notify("Cannot open file",
					new StringBuffer("The selected library file does not exist or is not readable: \n\n")
					.append(openFile.getAbsolutePath())
					.toString(),
					CommandSource.ERROR);
		  		}
			} 
			catch (java.io.InvalidClassException exc) 
			{
				cmdSource.notify("Error loading library",
				new StringBuffer("The system cannot read the contents of the selected file\n")
				.append(openFile.getAbsolutePath())
				.append("\nbecause the definition of a class has changed since this file was saved\n\n")
				.append(exc.getMessage())
				.toString(),
				CommandSource.ERROR);
			}
			catch (Exception exc) 
			{
			  	DebugHelper.printStackTrace(exc);
			  	cmdSource.notify("Error loading library",
				new StringBuffer("The system cannot read the contents of the selected file.  Perhaps the file\n")
				.append(openFile.getAbsolutePath())
				.append(" is not a TRIM Library (.trl) file\n")
				.toString(),
				CommandSource.ERROR);
			}
		}
		if (chooser.isVisible()) chooser.setVisible(false);
  }

  void exportItem_actionPerformed(ActionEvent e) 
  {
		try {
			Exporter exporter = RootObjectGUI.getExporter(false, true);
			if(exporter != null) 
			{
				// The whole library is passed as a one-element Array. Completion is reported only
				// when exportObjects returns true.
				if (exporter.exportObjects(null, new com.objectspace.jgl.Array(1, (Object)library))) 
				{
					cmdSource.notify("Export Completed", "Objects have been exported", CommandSource.PLAIN);
				}
			}
		} 
		catch(Exception exc) 
		{
			cmdSource.notifyOfException("Error Exporting Library",exc,CommandSource.ERROR);
		}
  }
  
  /**
   * Exports the objects that are selected in the list in the LibraryGUI
   *
   */
  void exportSelectedItems()
  {
      try
      {
          Object[] selectedItems = itemList.getSelectedValues();
          // With an empty selection the exporter is never requested, and an information notice is
          // shown instead.
          if (selectedItems.length > 0)
          {
              Exporter exporter = RootObjectGUI.getExporter(false, true);
              if(exporter != null) 
              {
                  if (exporter.exportObjects(null, new com.objectspace.jgl.Array(selectedItems))) 
                  {
                      cmdSource.notify("Export Completed", "Selected objects have been exported", CommandSource.PLAIN);
                  }
              }
          }
          else
          {
              cmdSource.notify("No Objects Selected", "No objects were selected for export.", CommandSource.WARNING);
          }
      }
      catch (Exception exc)
      {
          cmdSource.notifyOfException("Error Exporting Selected Items from Library",exc,CommandSource.ERROR);
      }
  }

  /**
    * Method corresponding to saveLibItem
    */
  void saveLibItem_actionPerformed(ActionEvent e) {
		// Differs from Save As only in the Boolean argument, false here and true there.
		// considerClosing calls this and then checks hasChangedSinceSaved to see whether a save
		// happened.
		processor.executeNoException(
		new AtomicCommand(
			RootObjectGUI.getMyClass(), 
			"saveRootObjectCmd", 
			library, 
			new Boolean(false)),
		"save library", 
		DefaultCommandSource.get(),
		null);
  }

  /**
    * Method corresponding to saveLibAsItem
    */
  void saveLibAsItem_actionPerformed(ActionEvent e) {
    processor.executeNoException(
		new AtomicCommand(
			RootObjectGUI.getMyClass(), 
			"saveRootObjectCmd", 
			library, 
			new Boolean(true)),
		"save library", 
		DefaultCommandSource.get(),
		null);
  }

  /**
    * Method corresponding to saveAllItem
    */
  void saveAllItem_actionPerformed(ActionEvent e) {
		MainGUI.saveAll();
  }

  void undoItem_actionPerformed(ActionEvent e) {
    processor.undo(this);
  }

  void redoItem_actionPerformed(ActionEvent e) {
    processor.redo(this);
  }

  /**
   * The titles and enabled states are read again each time the menu opens, so they always describe
   * the latest command that can be undone or redone.
   */
  void editMenu_menuSelected(MenuEvent e) {
		UndoRedoInfo info = processor.getUndoInfo();
		undoItem.setText(info.getTitle());
		undoItem.setEnabled(info.getIsAvailable());
		info = processor.getRedoInfo();
		redoItem.setText(info.getTitle());
		redoItem.setEnabled(info.getIsAvailable());
  }

  void editDescription() {
    library.showDescGUI(rootObject); 
  }
  
  /**
   * Imports objects chosen through the importer into the library
   *
   */
  private void importSomething()
  {
      try{
        Importer importer = RootObjectGUI.getImporter(false, true);
        Command importCommand = null;
        if(importer != null){
            long startTime = (new java.util.Date()).getTime();
            importCommand = importer.browseAndImport(library);
            // A null command means there is nothing to run. In that case nothing is executed and
            // no completion notice is shown.
            if (importCommand != null)
            {
                // The import runs through the processor so it takes part in undo and redo like
                // other changes.
                processor.executeNoException(importCommand, importer.toString(), cmdSource, rootObject);
                long diffTime = (new java.util.Date()).getTime() - startTime; 
                cmdSource.notify("Import Completed", "Import process is complete", CommandSource.PLAIN);
            }
        }
       
      } catch(Exception exc) {
        cmdSource.notifyOfException("Error Importing To Library",exc, CommandSource.ERROR);
        DebugHelper.printStackTrace(exc);
      }
  }
}

/**
 * Each adapter below only forwards its event to the matching handler on the LibraryGUI it was
 * built with.
 */
class LibraryGUI_contentsBox_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_contentsBox_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.contentsBox_actionPerformed(e);
  }
}

class LibraryGUI_openButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_openButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.openButton_actionPerformed(e);
  }
}

class LibraryGUI_deleteButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_deleteButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.deleteButton_actionPerformed(e);
  }
}

class LibraryGUI_propertiesButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_propertiesButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.propertiesButton_actionPerformed(e);
  }
}

class LibraryGUI_selectButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_selectButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.selectButton_actionPerformed(e);
  }
}

class LibraryGUI_duplicateButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_duplicateButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.duplicateButton_actionPerformed(e);
  }
}

class LibraryGUI_newButton_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_newButton_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.newButton_actionPerformed(e);
  }
}

class LibraryGUI_saveLibItem_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_saveLibItem_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.saveLibItem_actionPerformed(e);
  }
}

class LibraryGUI_openLibraryItem_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_openLibraryItem_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.openLibraryItem_actionPerformed(e);
  }
}

class LibraryGUI_saveLibAsItem_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_saveLibAsItem_actionAdapter(LibraryGUI adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.saveLibAsItem_actionPerformed(e);
  }
}

class LibraryGUI_exportItem_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_exportItem_actionAdapter(LibraryGUI adaptee){
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) 
  {
    adaptee.exportItem_actionPerformed(e);
  }
}

class LibraryGUI_undoItem_actionAdapter implements java.awt.event.ActionListener
{
	LibraryGUI adaptee;

	LibraryGUI_undoItem_actionAdapter(LibraryGUI adaptee) {
	this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
	adaptee.undoItem_actionPerformed(e);
	}
}

class LibraryGUI_redoItem_actionAdapter implements java.awt.event.ActionListener
{
	LibraryGUI adaptee;

	LibraryGUI_redoItem_actionAdapter(LibraryGUI adaptee) {
	this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
	adaptee.redoItem_actionPerformed(e);
	}
}

class LibraryGUI_editMenu_menuAdapter implements javax.swing.event.MenuListener
{
	LibraryGUI adaptee;

	LibraryGUI_editMenu_menuAdapter(LibraryGUI adaptee) {
	this.adaptee = adaptee;
	}

	public void menuSelected(MenuEvent e) {
	adaptee.editMenu_menuSelected(e);
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}

class LibraryGUI_saveAllItem_actionAdapter implements java.awt.event.ActionListener
{
	LibraryGUI adaptee;

	LibraryGUI_saveAllItem_actionAdapter(LibraryGUI adaptee) {
	this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
	adaptee.saveAllItem_actionPerformed(e);
	}
}

class LibraryGUI_hierarchyOnBox_actionAdapter implements java.awt.event.ActionListener
{
  LibraryGUI adaptee;

  LibraryGUI_hierarchyOnBox_actionAdapter(LibraryGUI adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.hierarchyOnBox_actionPerformed(e);
  }
}
