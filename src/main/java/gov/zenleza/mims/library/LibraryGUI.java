/*
 * Shows one library in a Swing window and lets the user browse its members by category and create,
 * rename, duplicate, delete, open, import and export them, and also load user-defined member
 * classes. The constructor builds the widgets in jbInit, then calls update with reason 0 to fill
 * the category box, the member list and the button states; update is also the entry point for
 * later change notifications from the library. Most edits are wrapped in commands and run through
 * the library's CommandProcessor so they can be undone, but deletes clear the undo history first.
 * The handlers share three pieces of state: the selected category string, the listModel behind
 * itemList, and a flag that mutes category-box events while the box is rebuilt in code. Static
 * helpers let other code open libraries by bind name and pick stored members through a chooser
 * dialog.
 */
package gov.zenleza.mims.library;

import fr.dyade.koala.xml.koml.KOMLDeserializer;
import fr.dyade.koala.xml.koml.KOMLSerializer;

import gov.zenleza.mims.command.CommandProcessor;
import gov.zenleza.mims.command.DBCommand;
import gov.zenleza.mims.db.DatabaseAccessException;
import gov.zenleza.mims.db.DatabaseException;
import gov.zenleza.mims.db.MimsDatabase;
import gov.zenleza.mims.db.ObjectAccessException;
import gov.zenleza.mims.help.HelpMenu;
import gov.zenleza.mims.module.LegacyModule;
import gov.zenleza.mims.module.LegacyModuleReader;
import gov.zenleza.mims.module.LegacyModuleXMLExporter;
import gov.zenleza.mims.session.MIMSProperties;
import gov.zenleza.mims.simpleinteraction.DefaultUserInteractor;
import gov.zenleza.mims.simpleinteraction.UserInteractor;
import gov.zenleza.mims.simpleinteraction.GUIUserInteractor;
import gov.zenleza.mims.test.DBUtil;
import gov.zenleza.mims.util.ComparableChooser;
import gov.zenleza.mims.util.Debug;
import gov.zenleza.mims.util.DuplicateNameException;
import gov.zenleza.mims.util.EditingInfo;
import gov.zenleza.mims.util.FileMethods;
import gov.zenleza.mims.util.GUIObservable;
import gov.zenleza.mims.util.GUIObserverFrame;
import gov.zenleza.mims.util.LabeledPair;
import gov.zenleza.mims.util.MDialog;
import gov.zenleza.mims.util.Menus;
import gov.zenleza.mims.util.ModalEditor;
import gov.zenleza.mims.util.SetGUIODescription;
import gov.zenleza.mims.util.SetGUIOName;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

/**
 * Base GUI class for a library.
 *
 */
public class LibraryGUI extends GUIObserverFrame
{
  /**
   * The library this window shows; it is also passed to the frame base as the observed source.
   */
  private final Library library;
  /**
   * Selected category name. It is null only when the library has no categories, and every member
   * lookup and list refresh uses it.
   */
  private String category; // selected category
  /**
   * Holds the member names of the current category in the order the library returns them;
   * updateList clears and refills it.
   */
  private DefaultListModel listModel = new DefaultListModel();

  /**
   * Result code of the object-type dialog: -1 while the dialog is open, 5 after OK, 6 after Cancel
   * or closing the window. updateObjTypeList reads it after the dialog hides.
   */
  transient int valueUpdated;
  /**
   * True only while updateCategories removes and re-adds items, so the action events fired by
   * those changes do not re-enter setSelectedCategory and trigger a nested refresh.
   */
  private boolean       ignoreCategoriesBoxEvents = false;
  /**
   * Taken from the library; the Undo/Redo items and most member edits run through it.
   */
  private CommandProcessor commandProcessor;
  /**
   * Taken from the library; used to test write access and to fetch and release members.
   */
  private MimsDatabase db;
  
  JPanel mainPanel = new JPanel();
  JMenuBar menuBar = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenu editMenu = new JMenu();
  JMenu viewMenu = new JMenu();
  /**
   * Holds the "Contents" label and the category chooser; it is placed at the top in advanced view.
   */
  JPanel advancePanel = new JPanel();
  /**
   * Holds the optional HTML description pane; it is placed at the top in basic view. setView keeps
   * exactly one of the two panels in the NORTH slot.
   */
  JPanel basicPanel = new JPanel();
  JPanel bottomPanel = new JPanel();
  
  /**
   * Submenu that groups the two ways of loading user-defined member classes.
   */
  JMenu userdefinedMenu = new JMenu("Load User Defined Members");

  JMenuItem  redoItem = new JMenuItem();
  JMenuItem  descItem = new JMenuItem();
  JMenuItem  objTypesItem = new JMenuItem();
  JMenuItem  closeItem = new JMenuItem();
  JMenuItem  exportItem = new JMenuItem();
  JMenuItem  importItem = new JMenuItem();
  JMenuItem exportKOMLItem = new JMenuItem();
  JMenuItem importKOMLItem = new JMenuItem();
  JMenuItem loadUserClassItem = new JMenuItem();
  JMenuItem loadUserJarItem = new JMenuItem();
  JMenuItem removeUserClassItem = new JMenuItem();
  /**
   * Its checked state decides which top panel is shown and whether the member buttons are visible.
   */
  JCheckBoxMenuItem advanceViewitem = new JCheckBoxMenuItem();

  BorderLayout borderLayout1 = new BorderLayout();
  JComboBox    categoriesBox = new JComboBox();
  JLabel       categoryLabel = new JLabel();
  JScrollPane  itemScroller = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  JList        itemList = new JList(listModel);
  /**
   * Configured in jbInit as 3 rows by 2 columns to hold the five member buttons.
   */
  GridLayout gridLayout1 = new GridLayout();
  JButton duplicateButton = new JButton();
  JButton newButton = new JButton();
  JButton deleteButton = new JButton();
  JButton openButton = new JButton();
  JButton renameButton = new JButton();
 
  
  /**
   * Creates and shows the window for the given library.
   *
   * @param library a Library value
   */
  public LibraryGUI(Library library) {
    // The base frame receives the library name as the window title and the library as its source.
    super(library.getName(), library);
    this.library = library;
    // commandProcessor and db must be set before jbInit runs, because jbInit wires the Undo/Redo
    // menu to the processor and later handlers use both fields.
    this.commandProcessor = library.getCommandProcessor();
    this.db = library.getDatabase(); 
    
    jbInit();
    // Reason 0 takes the full-refresh branch of update, which fills the combo box, chooses a
    // category, fills the list and sets the buttons.
    update(library, 0, null); // init fields
    // jbInit already packed and showed the frame while it was empty; packing again sizes it to the
    // filled list and combo box.
    pack();
  }

  private void jbInit() {
	// The screen size sets the default sizes: the member list and the default HTML panel each get
	// a quarter of the screen width and height.
	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	
    // A window icon is set only when the properties supply a logo image.
    if(MIMSProperties.getLogoImage() != null){
   	 setIconImage(MIMSProperties.getLogoImage());
    }

    fileMenu.setText("File");
    fileMenu.setMnemonic('F');
    
    JMenuItem newProjectItem = new JMenuItem("New Project...");
    newProjectItem.setMnemonic('N');
    
    // New Project is handled by ProjectGUI and does not involve this library.
    newProjectItem.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent e) {
         ProjectGUI.createProject();
      }});
      
    fileMenu.add(newProjectItem);
    fileMenu.add(Menus.createFileOpenProject());
    fileMenu.add(Menus.displayProjectGUI());

    editMenu.setText("Edit");
    editMenu.setMnemonic('E');
    
    exportItem.setText("Export Selected Modules...");
    exportItem.setMnemonic('E');
    exportItem.setEnabled(false);
    exportItem.addActionListener(new ActionListener(){
	   public void actionPerformed(ActionEvent ae) { exportModules(); }});

    importItem.setText("Import Modules...");
    importItem.setMnemonic('I');
    importItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) { importModules(); }});
    
    exportKOMLItem.setText("Export Members...");
    exportKOMLItem.setMnemonic('S');
    exportKOMLItem.setEnabled(true);
    
    // The dialog gets a new combo box built on categoriesBox's model. A Swing ComboBoxModel also
    // holds the selected item, so both boxes share one selection. The last argument tells the
    // dialog whether a member is currently selected.
    exportKOMLItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae) 
      { new ExportDialog(LibraryGUI.this, new JComboBox(categoriesBox.getModel()), itemList.getSelectedValue()!= null); }});
      
    
    importKOMLItem.setText("Import Members...");
    importKOMLItem.setMnemonic('M');
    // importMembers returns as soon as its background thread starts, so the project window refresh
    // and toFront run right away instead of waiting for the import to finish.
    importKOMLItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
        	importMembers();
        	ProjectGUI.updateIfExist();
            toFront();
        }
    });
    
    loadUserClassItem.setText("by Class Name");
    loadUserClassItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
        	loadUserDefinedClass();
        }
    });
    
    loadUserJarItem.setText("by Jar File");
    loadUserJarItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
        	loadUserDefinedJar();
        }
    });
    
    removeUserClassItem.setText("Remove User Defined Class");
    removeUserClassItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
        	removeUserDefinedClass();
        }
    });
                 
    // Menu texts use the library's readable class name so the same window serves different kinds
    // of library.
    closeItem.setText("Close " + library.getReadableClassName(false));
    closeItem.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { tryClosing(); }});
    
    // Adds Undo and Redo items to the Edit menu, bound to this library's command processor.
    Menus.createEditUndoRedo(editMenu, commandProcessor);
    
    descItem.setText("Edit " + library.getReadableClassName(false) + " Description");
    descItem.setMnemonic('D');
    // The description is changed only when the editor returns a non-null string; the change is
    // wrapped in a DBCommand so it runs and can be undone through the command processor.
    descItem.addActionListener(new ActionListener(){
	   public void actionPerformed(ActionEvent ae)
	   {
		 String newDesc = ModalEditor.edit(LibraryGUI.this, "Edit Description of " +
							library.getReadableClassName(false) + " " + library.getName(),
							library.getDescription());
		 if (newDesc != null) {
           SetGUIODescription c = new SetGUIODescription("Set "+
                   library.getReadableClassName(false)+" Description", library, newDesc);
           DBCommand cmd = new DBCommand(c, library);
           commandProcessor.executeAndHandleException(cmd);
         } // if description changed
	   } });
    
    objTypesItem.setText("Edit Predefined Domain Object Types");
    objTypesItem.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) {
         updateObjTypeList(library); }});
    // Both user picks and programmatic changes of the combo box arrive here; setSelectedCategory
    // ignores them while the box is being rebuilt.
    categoriesBox.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { setSelectedCategory(); }});
    categoryLabel.setText("Category");
    gridLayout1.setColumns(2);
    gridLayout1.setRows(3);
    gridLayout1.setVgap(2);
    duplicateButton.setText("Duplicate...");
    duplicateButton.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { duplicateSelectedMember(); }});
    newButton.setText("New");
    newButton.addActionListener(new ActionListener(){
    	// The new-member dialog gets the current category as its starting point; it may be null
    	// when the library has no categories.
    	public void actionPerformed(ActionEvent ae)
    	{
    		new NewMemberDialog(LibraryGUI.this,library,category);
    	}
    });
    deleteButton.setText("Delete");
    deleteButton.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { deleteMembers(); }});
    openButton.setText("Open");
    openButton.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { openMembers(); }});
    renameButton.setText("Rename...");
    renameButton.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent ae) { renameSelectedMember(); }});
    
    gridLayout1.setHgap(2);
    
    viewMenu.setText("View");
    viewMenu.setMnemonic('V');
    
    advanceViewitem.setText("Advanced View");
    // The initial view comes from the saved property. Only the menu item's state changes
    // afterwards, not the property.
    advanceViewitem.setState(MIMSProperties.isAdvanceProjectView());
    
    viewMenu.add(advanceViewitem);
    
    advanceViewitem.addActionListener(new ActionListener(){
 	   public void actionPerformed(ActionEvent ae) { setView(); }});
    
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(viewMenu);
    // Adds the standard help menu, opened at the project window topic.
    menuBar.add(HelpMenu.createStandardMenu("TOC", "Project_Window"));
    fileMenu.addSeparator();
    fileMenu.add(exportKOMLItem);
    fileMenu.add(importKOMLItem);
    fileMenu.addSeparator();
    userdefinedMenu.add(loadUserClassItem);
    userdefinedMenu.add(loadUserJarItem);
    fileMenu.add(userdefinedMenu);
    fileMenu.add(removeUserClassItem);
    fileMenu.addSeparator();
    // The log viewer entry is added only when a standard log is configured.
    if (MIMSProperties.getStandardLog() != null)
      fileMenu.add(Menus.viewLogMenu());
    fileMenu.add(closeItem);
    fileMenu.add(Menus.editAdminInfoMenu());
    fileMenu.add(Menus.createFileExit());
    
    // Enablement is recomputed each time the File menu opens, so it reflects the selection and
    // category at that moment instead of being tracked on every change.
    fileMenu.addMenuListener(new MenuListener() {
    	  public void menuCanceled(MenuEvent e) {};
    	  public void menuDeselected(MenuEvent e) {};
    	  public void menuSelected(MenuEvent e)
    	  {
    		boolean moduleLibrary;
    		// moduleClass is looked up once and cached in the static field. The library counts as
    		// a module library when the current category is one of the categories that hold Module
    		// classes.
    		moduleLibrary = library.getCategoriesOfClass((moduleClass == null) ?
					  (moduleClass = classForName("gov.zenleza.mims.module.Module")) :
					  moduleClass).contains(category);
            boolean selected = !itemList.isSelectionEmpty();
    		exportItem.setEnabled(moduleLibrary && selected);
    		
    		// Removing a class is offered only when the selected category belongs to a
    		// user-defined class; isUserDefined builds a sample member for each such class to find
    		// out.
    		removeUserClassItem.setEnabled(isUserDefined((String)categoriesBox.getSelectedItem()));
 
    	  }; 	
     });
    
   
    editMenu.add(descItem);
    editMenu.add(objTypesItem);
    setJMenuBar(menuBar);

    mainPanel.setLayout(borderLayout1);
    getContentPane().add(mainPanel);

    // Two rows: the centered "Contents" label above the category chooser row.
    GridLayout gridLayout2 = new GridLayout(2, 1);
    advancePanel.setLayout(gridLayout2);

    JLabel contentLabel = new JLabel("Contents");
    contentLabel.setHorizontalAlignment(JLabel.CENTER);
    advancePanel.add(contentLabel);
    
    JPanel catPanel = new JPanel();
    catPanel.add(categoryLabel);
    catPanel.add(categoriesBox);
    advancePanel.add(catPanel);
    
    // The HTML panel is built only when a project HTML file is configured. Each dimension defaults
    // to a quarter of the screen and is replaced by the configured value when that value is
    // positive. Example: on a 1600x1200 screen with a configured size of 500x0, the panel gets
    // 500x300.
    if (MIMSProperties.getProjectHTMLFile() != null) {
    	int width = size.width / 4;
    	int height = size.height / 4;
    	if(MIMSProperties.getProjectHTMLPanelSize() != null){
    		int userWidth = MIMSProperties.getProjectHTMLPanelSize().width;
    		if(userWidth > 0)
    			width = userWidth;
    		int userHeight = MIMSProperties.getProjectHTMLPanelSize().height;
    		if(userHeight > 0)
    			height = userHeight;
    	}
      basicPanel.setPreferredSize(new Dimension(width, height));
      basicPanel.setLayout(new BorderLayout());
      basicPanel.setBorder(new LineBorder(MIMSProperties.getBarColor(),3));
      JEditorPane projectPane = FileMethods.createEditPane(MIMSProperties.getProjectHTMLFile());
      basicPanel.add(new JScrollPane(projectPane), BorderLayout.CENTER);
    }
    
    itemScroller.setBorder(new LineBorder(MIMSProperties.getBarColor(), 2));
    // The list is placed directly in the scroller's viewport, so the list and the scroller's
    // border go together.
    itemScroller.getViewport().add (itemList, null);
    itemScroller.setPreferredSize(new Dimension(size.width/4,size.height/4));
    mainPanel.add(itemScroller, BorderLayout.CENTER);

    bottomPanel.setLayout(gridLayout1);
    bottomPanel.add(newButton);
    bottomPanel.add(deleteButton);
    bottomPanel.add(renameButton);
    bottomPanel.add(openButton);
    bottomPanel.add(duplicateButton);
    
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    // Advanced view shows the category panel and the buttons. Basic view shows the HTML panel and
    // hides the buttons, so members can then be opened only by double-click.
    if(advanceViewitem.getState())
    	mainPanel.add(advancePanel,  BorderLayout.NORTH);
    else{
    	mainPanel.add(basicPanel,  BorderLayout.NORTH);
    	bottomPanel.setVisible(false);	
    }
    
    // Every selection change re-evaluates which buttons apply to the new selection.
    itemList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) { setButtonState(); }
      });

    // The mouse listener opens members on double-click and shows a description popup on a
    // popup-trigger click.
    itemList.addMouseListener(new ItemMouseListener(this));
    
    pack();
    setVisible(true);
  }
  
  /**
   * Toggling removes the visible top panel and adds the other one. The buttons follow the checkbox
   * state, and revalidate followed by pack resizes the frame to the new layout.
   */
  private void setView(){
  	
  	if(advanceViewitem.getState()){
  		 mainPanel.remove(basicPanel);
  		 mainPanel.add(advancePanel,  BorderLayout.NORTH);
  	}
  	else{
  		mainPanel.remove(advancePanel);
  		mainPanel.add(basicPanel,  BorderLayout.NORTH);
   	}
  	bottomPanel.setVisible(advanceViewitem.getState());
  	mainPanel.revalidate();
  	pack();	
  }

  /**
   * Handle events from the Library.
   *
   * @param source the observed object
   * @param reason the kind of change
   * @param arg an Object value
   */
  public void update (GUIObservable source, int reason, Object arg) {
    // Reason 0 and the three listed codes all cause a full rebuild of categories, list and
    // buttons; -5 closes the window; any other reason is ignored.
    switch(reason) {
    case 0:
    case 12090201:
    case 12090202:
    case 12090203:
        updateCategories();
        updateList();
        setButtonState();
        // The size is recorded before pack so the window only grows. pack computes the new
        // preferred size, and setSize keeps the larger value in each dimension. Example: 800x600
        // before and 700x650 after pack gives 800x650.
        int w = getWidth();
        int h = getHeight();
        pack();
        setSize((getWidth()>w?getWidth():w),(getHeight()>h?getHeight():h));
        repaint();            
        break;
    case -5:
      dispose();
      break;
     } // switch reason
  } // update

  /**
   * Rebuilds the combo box from the library's category list. It keeps the previous category if it
   * still exists, otherwise falls back to "Scenario", otherwise to the first category. Example:
   * categories [A, Scenario, Z] with the previous category B gone select index 1, "Scenario".
   */
  private void updateCategories() {
    List sortedCategories = library.getCategories();
    ignoreCategoriesBoxEvents = true; // changing the items causes categoriesBox events
    categoriesBox.removeAllItems();
    if (!sortedCategories.isEmpty()) {
      Iterator iter = sortedCategories.iterator();
      while (iter.hasNext()) categoriesBox.addItem(iter.next());
      int index = sortedCategories.indexOf(category);
      if (index < 0) index = sortedCategories.indexOf("Scenario");
      if (index < 0) index = 0;
      category = (String)sortedCategories.get(index);
      categoriesBox.setSelectedIndex(index);
    } else category = null;
    ignoreCategoriesBoxEvents = false;
  } // updateCategories

  /**
   * Finds out whether a category belongs to a user-defined class by creating a throwaway member of
   * each registered class under a fixed placeholder name and comparing its library category. A
   * class whose member cannot be created is skipped silently. An empty set, or no match, gives
   * false.
   */
  private boolean isUserDefined(String libCategory)
  {
	  HashSet udClasses = library.getUserDefinedClasses();
	  
	  Iterator itr = udClasses.iterator();
	  
	  while(itr.hasNext())
	  {
		  Class currClass = (Class)itr.next();
		  
		  try
		  {
			  LibraryMember libM = library.createMember(currClass, "%$#7jqw");
			  
			  if (libM.getLibraryCategory().equals(libCategory)){
				  return true;
			  }
		  }
		  catch(Exception e)
		  {	  
		  }
	  }
	  return false;
  }
  
  /**
   * The list is always cleared first, so a null category leaves it empty rather than showing stale
   * names.
   */
  private void updateList() {
    listModel.clear();
    if (category==null) return;
    String[] names = library.getNamesInCategory(category);
    for(int i=0;i<names.length;i++){
    	listModel.addElement(names[i]);
    }
  }
  
  /**
   * Saves the library, releases it from the database and closes the window. If the database cannot
   * be reached, the user may choose to end the program with status -1 without saving; answering No
   * leaves the window open. Any other failure is reported and the window also stays open.
   */
  protected void handleCloseRequest() {
    try {
	library.save();
      library.getDatabase().releaseObject(library);
      dispose();
    } catch (DatabaseAccessException dae) {
      if (DefaultUserInteractor.get().selectOption
	  ("Database Access Exception", "Unable to Access Database, Exit Without Saving?",
	   UserInteractor.YES_NO, UserInteractor.NO) ==
	  UserInteractor.YES) {
	System.out.println("Exit Program with Error");
	System.exit(-1);
      }
    } catch(Exception e) {
      DefaultUserInteractor.get().notifyOfException("Failure While Closing "+
	    library.getClassAndName(), e, UserInteractor.ERROR);
    }
  }

  /** 
   * Update category and member list.
   *  
   */
  private void setSelectedCategory() {
    // Skips the events fired while updateCategories fills the box; otherwise the refresh below
    // would run in the middle of the rebuild.
    if (ignoreCategoriesBoxEvents) return;
    category = (String)categoriesBox.getSelectedItem();
    // A reason-0 update rebuilds the combo box, which keeps the category just chosen because it is
    // still in the list, then refills the member list and button states.
    update(library, 0, null);
  } // setSelectedCategory

  /**
   * Searches the combo box items from last to first for an exact match. On a match it selects the
   * item and refreshes; when the category is absent it returns false and leaves the selection
   * unchanged. The category must be non-null, because equals is called on it.
   */
  boolean setCategory(String category) {
    for(int i=categoriesBox.getItemCount()-1;i>=0;i--) {
      if (category.equals(categoriesBox.getItemAt(i))) {
        categoriesBox.setSelectedIndex(i);
        setSelectedCategory();
        return true;
      } // if match
    } // for i
    return false;
  } // setCategory

  void selectMember(String name) {
    // Selects the named member and scrolls it into view; callers first switch to the member's
    // category with setCategory.
    itemList.setSelectedValue(name, true);
  } // selectMember

  /**
   * Enables buttons by selection count and by whether the database lets the library be saved. New
   * needs only write access; Rename and Duplicate need exactly one selected name; Delete and Open
   * need at least one. If the access check fails, the failure is reported and every button stays
   * disabled.
   */
  private void setButtonState() {
    Object[] selectedValues = itemList.getSelectedValues();
    boolean nonEmptySelection = selectedValues.length>0;
    boolean singleSelection = selectedValues.length==1;
    boolean dbAccess = false;
    try {
      dbAccess = db.canSaveObject(library);
    } catch(Exception e) {
      DefaultUserInteractor.get().notifyOfException("Unexpected failure", e, UserInteractor.ERROR);
    }
    newButton.setEnabled(dbAccess);
    renameButton.setEnabled(singleSelection && dbAccess);
    duplicateButton.setEnabled(singleSelection && dbAccess);
    deleteButton.setEnabled(nonEmptySelection && dbAccess);
    openButton.setEnabled(nonEmptySelection && dbAccess);
    
  } // setButtonState

  private void renameSelectedMember() {
    // These asserts restate what the button enablement already ensures: a category exists and
    // exactly one name is selected.
    Debug.assertTrue(category!=null, "Category must be set");
    Object[] selectedValues = itemList.getSelectedValues();
    Debug.assertTrue(selectedValues.length==1, "Only one name");
    String newName = DefaultUserInteractor.get().getString("Rename Library Member","Enter new name for '" + 
    		selectedValues[0] + "'",(String)selectedValues[0]);
    // A null result means the prompt was dismissed and nothing changes; an empty name is rejected
    // with a message.
    if (newName!=null) {
      if (newName.length()==0)
        DefaultUserInteractor.get().notify("Invalid Name",
					   "A name must contain at least one character.",
					   UserInteractor.ERROR);
      else {
        // The rename runs as a RenameCmd through the command processor, so it can be undone and
        // any failure is reported there.
        Library.RenameCmd cmd = new Library.RenameCmd("Rename Member",library,category,(String)
                selectedValues[0],newName);
        library.getCommandProcessor().executeAndHandleException(cmd);
      }
    }
  } // renameSelectedMember
	
    /**
     * Duplicates one member. It fetches the original by bind name, clones it, releases the
     * original, gives the clone the entered name and adds it with an AddCmd. The command runs with
     * execute rather than executeAndHandleException, so a failure, such as a refused name, reaches
     * the catch below. On success the window switches to the clone's category and selects it.
     */
    private void duplicateSelectedMember() {
      Debug.assertTrue(category != null, "Category must be set");
      Object[] selectedValues = itemList.getSelectedValues();
      Debug.assertTrue(selectedValues.length == 1, "Only one name");
      String newName = DefaultUserInteractor.get().getString("Duplicate Library Member",
              "Enter name for duplicate copy of '" + selectedValues[0] + "'","");
      if (newName != null) {
        if (newName.length() == 0)
          DefaultUserInteractor.get().notify("Invalid Name",
                 "A name must contain at least one character.", UserInteractor.ERROR);
        else
          try {
        	  String bindName = library.getMemberBindName(category, (String)selectedValues[0]);
              LibraryMember member = (LibraryMember) db.getObject(bindName, 2);
              LibraryMember clonedMember = member.cloneForLibrary();
              // The original is released right after cloning, before the clone is renamed and
              // added, so only the clone stays in use.
              db.releaseObject(member); // release original
              clonedMember.setNameFromLibrary(newName);
              LinkedList toAdd = new LinkedList();
              toAdd.add(clonedMember);
              Library.AddCmd addCmd = new Library.AddCmd("Add " + clonedMember.getLibraryCategory(),
                                            library, toAdd, false);

              commandProcessor.execute(addCmd);
              // The clone is selected only when its category was found in the combo box.
              if (setCategory(clonedMember.getLibraryCategory()))
    	        selectMember(clonedMember.getName());
          }
          catch (Exception e) {
            DefaultUserInteractor.get().notifyOfException("Error Duplicating Library Member", e,
                  UserInteractor.ERROR);
          }
      } // if name entered
    } // duplicateSelectedMember

  private void deleteMembers() { 
    // Only an explicit Cancel aborts; any other answer goes on to delete.
    if (DefaultUserInteractor.get().selectOption("Confirm Delete Members",
						 "Deleting members cannot be undone.  Proceed?",
						 UserInteractor.OK_CANCEL, UserInteractor.CANCEL) ==
	UserInteractor.CANCEL)
      return;
    Debug.assertTrue(category != null, "Category must be set");
    Object[] selectedValues = itemList.getSelectedValues();
    if (selectedValues.length > 0) {
      try {
        // Each member is identified by a LabeledPair of its name and the current category, the
        // form library.remove expects.
        List libNames = new ArrayList(selectedValues.length);
        for(int i = 0; i < selectedValues.length; i++)
      	 libNames.add(new LabeledPair( (String) selectedValues[i], category));

        // The history is cleared before remove runs, so it is cleared even if the removal then
        // fails.
        commandProcessor.clearHistory(); // no undoing a delete
        library.remove(libNames);
      } catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException("Error Deleting Library Members", e,
						      UserInteractor.ERROR);
      }
    } // if one or more selected
  } // deleteMembers

  /**
   * Opens an editor for each selected member: fetches it by the library's bind name, the category
   * and the member name, then calls editMember with an EditingInfo that records whether this
   * library is a Project. A failure on one member is reported and the loop goes on with the rest.
   * Called by the Open button and by double-click.
   */
  final void openMembers() {
    Object[] selectedValues = itemList.getSelectedValues();
    if (selectedValues.length > 0) {
      String libName = library.getName();
      String libBindName = library.getDBInfo().getBindName();
      for(int i = 0; i < selectedValues.length ; i++) {
	try {
	  LibraryMember member = Library.getMember(libBindName, category,
						   (String) selectedValues[i],
						   1);
	  member.editMember(new EditingInfo(member, library instanceof Project, libName, libBindName, true, null));
	} catch (Exception e) {
	  DefaultUserInteractor.get().notifyOfException("Failure Opening " +
							selectedValues[i],
							e, UserInteractor.ERROR);
	}
      } // for i
    } // if selection
  } // openMembers

  /**
   * Shows a member's description as a popup menu at the click point. Only members that are
   * GUIObservable have a description; a blank one is shown as a fixed notice. The member is
   * released after the popup is shown.
   */
  final void displayDescription(String selected, int x, int y) {
    String libName = library.getName();
    String libBindName = library.getDBInfo().getBindName();
    try {
      LibraryMember member = Library.getMember(libBindName, category,
						   selected,
						   1);
      if(member instanceof GUIObservable)
      {
    	  String description = ((GUIObservable)member).getDescription();
    	  if(description == null || description.trim().length() == 0)
    		  description = "No description defined";
    	  JPopupMenu popupMenu = new JPopupMenu("Description of " + member.getName());
    	  popupMenu.setLightWeightPopupEnabled(true);
    	  Border border =  BorderFactory.createTitledBorder ("Description of " + member.getName());
    	  popupMenu.setBorder(border);
          
          // a JTextArea splits the description into lines, one menu item per line
          JTextArea buffer = new JTextArea(description, 20, 40);
          buffer.setLineWrap(true);
          buffer.setWrapStyleWord(true);
          
          // JTextArea's line count and offsets come from the document's line elements, which are
          // split at newline characters. Each piece is a substring of the description. Example:
          // "ab\ncd" gives the range [0,3), trimmed to "ab", and the range [3,5), "cd".
          for(int i = 0; i < buffer.getLineCount(); i ++){
            int start = buffer.getLineStartOffset(i);
            int end = buffer.getLineEndOffset(i);
            if (end > start && description.charAt(end - 1) == '\n')
              end--; // drop the end of line char
            String str = description.substring(start, end);
            // Empty lines, such as those from consecutive newlines, are skipped, so the popup
            // holds only non-empty text rows.
            if(str != null && str.length() > 0){
              JMenuItem menuLine = new JMenuItem(str);
              // The rows are disabled so that clicking one does nothing; white and black colors
              // keep the text readable.
              menuLine.setEnabled(false);
              menuLine.setBackground(Color.white);
              menuLine.setForeground(Color.black);
              popupMenu.add(menuLine);
            } 
          }
          
          popupMenu.show(this, x, y);
      
      } 
      db.releaseObject(member);
      
    } 
    catch (Exception e) {
        DefaultUserInteractor.get().notifyOfException("Failure Opening " +
						      selected, e, UserInteractor.ERROR);
    }	
  } // displayDescription
  
  /**
   * Imports modules from an XML file. The chooser accepts only XML files and directories,
   * LegacyModuleReader parses the file, and a non-empty result is added in one AddCmd, so the
   * whole import can be undone. The window then switches to the first module's category. A null or
   * empty result changes nothing; any exception is reported.
   */
  protected void importModules() {
    try {
        JFileChooser fc = MIMSProperties.getFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle ("Select File");
        fc.setApproveButtonToolTipText("Select XML File containing Modules");
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setApproveButtonText("Select");
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new ModuleFileFilter());
        if (fc.showOpenDialog(this)== JFileChooser.APPROVE_OPTION) {
          List moduleList = LegacyModuleReader.readModules(fc.getSelectedFile().getAbsolutePath());
          if(moduleList != null && moduleList.size() > 0){
            Library.AddCmd addCmd = new Library.AddCmd("Import Modules", library, moduleList, false);
            this.commandProcessor.execute(addCmd);
            LibraryMember firstMember = (LibraryMember)moduleList.get(0);
            setCategory(firstMember.getLibraryCategory());
          }
        } // if select file
     } catch(Exception e) {
         DefaultUserInteractor.get().notifyOfException("Failure Importing Modules", e,
              UserInteractor.ERROR);     
     } // catch
  } // importModules
  
  /**
   * Asks for a file on the calling thread, then runs importMembersFromFile on a new thread.
   * Cancelling the chooser returns without starting the thread. Any exception inside the thread
   * ends with one generic abort notice, whose message does not include the exception.
   */
  public void importMembers()
  {
	  try
	  {
	      JFileChooser fc = MIMSProperties.getFileChooser();
	      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	      fc.setDialogTitle ("Select File");
	      fc.setApproveButtonToolTipText("Select File to Import");
	      fc.setDialogType(JFileChooser.OPEN_DIALOG);
	      fc.setApproveButtonText("Import");
	      fc.setMultiSelectionEnabled(false);
	      
	      if(fc.showOpenDialog(this)!= JFileChooser.APPROVE_OPTION){
	    	return;
	      }
	      final File importFile = fc.getSelectedFile();
	      
	      Runnable runner = new Runnable() {
	          public void run()
	          {
	        	  try
	        	  {
	        	      importMembersFromFile(importFile);
	        	  }
	        	  catch(Exception e)
	        	  {
	        		  DefaultUserInteractor.get().notify("Import Aborted", "Importing of project members has been aborted.",
	        				  UserInteractor.ERROR);
	        		  
	        	  }
	          }
	      };
	      (new Thread(runner)).start();
	      
	  }
	  catch(Exception e)
	  {
        DefaultUserInteractor.get().notifyOfException("Failure Importing Members ", e,
	                    UserInteractor.ERROR);
	  }
  }
  
  /**
   * Reads an exported member file. It first tries a gzipped object stream, then a plain object
   * stream, then KOML XML; oldImport ends up true only when the KOML reader is used. If the first
   * object is a Project, the user names it, it is stored, and every later member goes into that
   * project. Otherwise every object, starting with the first, is added to this library. An
   * exception other than end of file during the member loop propagates to the caller.
   */
  protected void importMembersFromFile(File importFile) throws Exception
  {
	   FileInputStream istr = null;
	   boolean oldImport = false;
	   ObjectInputStream gifIn = null;
       MimsDatabase db = MIMSProperties.getDatabase();
	   ProgressMonitorInputStream pistr = null;
	   KOMLDeserializer ds = null;
	   BufferedInputStream bufis = null;
	   // try a gzipped object stream first, then a plain object stream, then KOML XML
	   try
	   {
		   istr = new FileInputStream(importFile);
		   pistr = new ProgressMonitorInputStream(new JFrame(), "Importing from file:" +
				       importFile.getName(), istr);
		   GZIPInputStream gzipis = new GZIPInputStream(pistr);
		   gifIn = new MemberInputStream(gzipis);
		   // Building a GZIPInputStream reads the gzip header, and building the object stream
		   // reads its stream header, so a file in another format fails here and the plain-stream
		   // attempt runs next.
		   gifIn.available();
	   }
	   catch(Exception e)
	   {
		   istr.close();
		   oldImport = true;
	   }
	   if(oldImport)
	   {
		   try
		   {
			   istr = new FileInputStream(importFile);
		       pistr = new ProgressMonitorInputStream(new JFrame(), "Importing from file:" +
				importFile.getName(), istr);
		       bufis = new BufferedInputStream(pistr);
		       gifIn = new MemberInputStream(bufis);
		       // Success resets the flag, so the KOML attempt below is skipped.
		       oldImport = false;
		   }
		   catch(Exception e)
		   {
		       oldImport = true;
		       bufis.close();
		       istr.close();

		   }
	   } 
	   if(oldImport)
	   {
		   try
		   {
			   FileInputStream nistr = new FileInputStream(importFile);
		       pistr = new ProgressMonitorInputStream(new JFrame(), "Importing from file:" +
					importFile.getName(), nistr);
		       bufis = new BufferedInputStream(pistr);
		       // Last fallback: the file is read as KOML XML through a buffered progress stream.
		       // If this also fails, the user is told and nothing is imported.
		       ds = new KOMLDeserializer(bufis, false);
		   }
		   catch(Exception e)
		   {
              DefaultUserInteractor.get().notify("Imported Error",
            		  "Unable to open file " + importFile.getName(),
            		  UserInteractor.ERROR);
              return;
		   }
	   }
	   
	   // pistr is the progress stream of whichever attempt succeeded. The monitor decides after 50
	   // ms and pops up after 100 ms, so even short imports show progress.
	   pistr.getProgressMonitor().setMillisToDecideToPopup(50);
	   pistr.getProgressMonitor().setMillisToPopup(100);
	   
	   Object obj = null;
	   LibraryMember member = null;
	   
	   // The first object decides between the project and plain-library paths. A null object or a
	   // read failure aborts the import with a message, and nothing is added.
	   try {
		  if(oldImport)
	        obj = ds.readObject();
	      else
      	    obj = gifIn.readObject();

	      if (obj == null) {
	        DefaultUserInteractor.get().notify("Failure Importing Object ",
				    "Can't import object from file " + importFile.getName(),
	                            UserInteractor.ERROR);
	        return;
	      }
	    } catch(Exception e) {
	      DefaultUserInteractor.get().notify("Failure Importing Object ",
				    "Can't import object from file " + 
                    importFile.getName() + e, UserInteractor.ERROR);
	      return;
	    }
	
	    Project proj = null;  // null indicates not project
	    ArrayList objArray = new ArrayList();
	
	    // For a project, cancelling or entering an empty name abandons the whole import. Otherwise
	    // the rename runs through the command processor and the project is added to the database
	    // before any member is attached to it.
	    if(obj instanceof Project) {
	  	    proj = (Project)obj;
	        String newName = DefaultUserInteractor.get().getString("Import Project",
				 				 "Enter a name for the imported project",
                 				 proj.getName());
	        if (newName != null && newName.length() > 0) {
	          commandProcessor.executeAndHandleException(new
		          SetGUIOName("Set Component Name", proj, newName));
	          db.addObject(proj);
	        } else {
	          return;  
	        }
	    } else {
	      objArray.add(obj);
	    }
	    
	    boolean couldReadMemeber = false;
	    
	    // Each pass reads one object and keeps it only if it is a LibraryMember. An EOFException
	    // ends the loop after that pass. On the first pass, objArray may still hold the
	    // non-project first object, so it is added together with the second one.
	    do
	    {
	    	couldReadMemeber = true;
	    	try
	    	{
	          if(oldImport)
	    	     obj = ds.readObject();
	          else
	    	      obj = gifIn.readObject();
	
	          if (obj instanceof LibraryMember) {
	            objArray.add(obj);
	          }
	    	}
	    	catch(EOFException eofe)
	    	{
	    		couldReadMemeber = false;
	    	}
	    	if (objArray.size() > 0) {
	    	  try{
	            if (proj == null) {
	              // Outside a project the batch is added through an undoable AddCmd, and the
	              // window switches to the first added object's category.
	              Library.AddCmd acmd = new Library.AddCmd("Import Objects", library, objArray, false, true);
	              commandProcessor.execute(acmd);
	              setCategory(((LibraryMember) objArray.get(0)).getLibraryCategory());
	            } else {
	              // Inside a project the members are attached directly to the stored project by
	              // its name and bind name.
	              Project.addMembers(proj.getName(),
		    		       proj.getDBInfo().getBindName(), objArray, false);
	            } // else
	          }
	          catch(Exception e)
	          {
	              // A failed add is reported for the batch and the loop goes on with the next
	              // object.
	              DefaultUserInteractor.get().notify("Failure", "Can't add Object [" + ((LibraryMember)obj).getName() +
				                          "] to Library",
	                                  UserInteractor.ERROR);
	          }
	          // The batch is cleared after each attempt, so every object is added at most once.
	          objArray.clear();
	       }
	    	
	    }
        while(couldReadMemeber);
	    
	    if(oldImport)
	      ds.close();
	    else
	      gifIn.close();
	    
	    // An imported project is saved and released only after all its members are attached, then
	    // the project window is refreshed if it exists.
	    if (proj != null) {
   	      proj.save();
          db.releaseObject(proj);
	      ProjectGUI.updateIfExist();
	    }
  } // importMembersFromFile

  /**
   * Writes the selected members that are LegacyModules to one XML file: a header from
   * LegacyModuleXMLExporter, a modules element with a version attribute, each module with a
   * two-space indent, and the closing tag. Each selected name is fetched by bind name and released
   * after it is written. Selected members of other types are fetched and released but not written.
   */
  protected void exportModules() {
	  FileWriter writer = null;
	  File f = null;
	  String NEWLINE = System.getProperty("line.separator");
	  
      //get a file to write to:
      JFileChooser fc = MIMSProperties.getFileChooser();
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setDialogTitle ("Select File");
      fc.setApproveButtonToolTipText("Select File to Export");
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setApproveButtonText("Export");
      fc.setMultiSelectionEnabled(false);
      
      // Cancelling the chooser leaves the file system untouched.
      if(fc.showDialog(this, "Export")!= JFileChooser.APPROVE_OPTION){
    	 	return;
      }
      f = fc.getSelectedFile();
      
	  try{
		  new File(f.getPath()).createNewFile();
		  writer = new FileWriter(f);
		  
		  //write the xml header file:
		  LegacyModuleXMLExporter.writeXMLHeader(writer);
	      
		  writer.write("<modules version=\"1.0\">" + NEWLINE);
	      
		  //write each module to the file:
	      Object[] selectedMembers = itemList.getSelectedValues();
	      
	      for(int i = 0; i < selectedMembers.length; i++){
	    	 String bindName = library.getMemberBindName(category,(String)selectedMembers[i]);
	         LibraryMember mod = (LibraryMember) db.getObject(bindName, 2);
	    
	         if (mod instanceof LegacyModule) {
		        //export the module:
		    	writer.write(NEWLINE);
	        	((LegacyModule)mod).exportToXML(writer,"  ");
	        }
	        
	        db.releaseObject(mod);
	   	  }
	  
	      writer.write("</modules>" + NEWLINE);
	  
		} 
		catch(Exception e) {
	      // Any failure is reported with the target path and the exception message.
	      DefaultUserInteractor.get().notify("Error",
	    	     "Error Exporting to File: [" + f.getPath() + "]  " + e.getMessage(),
	    	     UserInteractor.ERROR);
	    } 
	    finally
		{
	      // The writer is closed in finally whether or not writing failed; an IOException from
	      // close is ignored.
	      try {
	    	if (writer != null)
	    	  writer.close();
		  }
		  catch(IOException e) {}
		}      
  } // exportModules
  
  /**
   * Exports members in one of two formats: 503 writes KOML XML, any other value writes a gzipped
   * object stream. typeToExport picks what is written: the selected names, every name in the
   * current list, or the whole project, which is an empty clone followed by every member of every
   * category. In the object stream the project comes first and the members follow, the same layout
   * importMembersFromFile reads.
   */
  protected void exportObjects(int fileFormat, int typeToExport, Object categorySelected) {
    Object[] selectedMembers = null;
    String msg = "";
    int libCount = 1;
    
    List libCategories = library.getCategories();
    
    Project proj = null;  // null indicates not project

    if (typeToExport == 501) { // selected members
      selectedMembers = itemList.getSelectedValues();
      if (selectedMembers.length == 0) {
       DefaultUserInteractor.get().notify("No objects selected", "No objects were selected for the export",
                                            UserInteractor.WARNING);
       return;
      }
      msg = "Export Selected Objects";
    }
    else if (typeToExport == 502) { // all members of the selected category
      // "All members" means every name currently shown in itemList, that is, the current category;
      // categorySelected is used only in the messages.
      ListModel contentModel = itemList.getModel();
      selectedMembers = new String[contentModel.getSize()];
      for(int ii=0; ii < contentModel.getSize(); ++ii) {
        selectedMembers[ii] = (String)contentModel.getElementAt(ii);
      }
      if (selectedMembers.length == 0) {
       DefaultUserInteractor.get().notify("No objects available", 
                    "No objects existed in category "+categorySelected.toString(),
                    UserInteractor.WARNING);
       return;
      }
      msg = "Export all "+categorySelected.toString()+"s";
    }
    else if (typeToExport == 500) { // the whole project
      msg = "Export Current Project";
      // A project export loops once per category; the other types loop once over the current
      // category.
      libCount = libCategories.size();
      // The library must be a Project here. Any other kind makes the cast fail, and the catch
      // reports the error and stops.
      try {
        proj = ((Project)library).createEmptyClone();
      } catch (Exception ex) {
        DefaultUserInteractor.get().notify("Error",
	    	     "Error creating project for export: "+ex.getMessage(),
                     UserInteractor.ERROR);
        return;
      }
    }
    else {
      Debug.assertTrue( false, "Invalid Export Type in LibraryGUI.exportObjects");
    }

    String NEWLINE = System.getProperty("line.separator");

    JFileChooser fc = MIMSProperties.getFileChooser();
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setDialogTitle ("Select File");
    fc.setApproveButtonToolTipText("Select File to Export");
    fc.setDialogType(JFileChooser.SAVE_DIALOG);
    fc.setApproveButtonText("Export");
    fc.setMultiSelectionEnabled(false);

    if(fc.showOpenDialog(this)!= JFileChooser.APPROVE_OPTION){
        return;
    }
    File f = fc.getSelectedFile();
    // 503 is the XML (KOML) format
    if(fileFormat == 503 
       && !f.getName().endsWith(".xml")) {
      f = new File(f.getParentFile(),f.getName()+".xml");
    }

    KOMLSerializer ds = null;
    ObjectOutputStream gifOut = null;
      
    try {
      if(fileFormat==503) {
        FileOutputStream fos = new FileOutputStream(f);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ds = new KOMLSerializer(bos, false);
	// The empty project clone is written before any member, so a reader meets the project first.
	if(proj != null) {
	  ds.addObject(proj);
	}
      }
      else {
        FileOutputStream fos = new FileOutputStream(f);
        GZIPOutputStream gzip = new GZIPOutputStream(fos);
        gifOut = new ObjectOutputStream(gzip);
	if(proj != null) {
	  gifOut.writeObject(proj);
	}
      }
      
      for (int idx=0; idx<libCount; ++idx) {
        String libCategory = category;
	// For a project export the names and the category are replaced on each pass; for the other
	// types libCategory stays at the current category.
	if(typeToExport == 500) {
	  selectedMembers = null;
	  selectedMembers = library.getNamesInCategory((String)libCategories.get(idx));
	  libCategory = (String)libCategories.get(idx);
	}
        //write each member to the file:
        for(int i = 0; i < selectedMembers.length; i++){
            String bindName = library.getMemberBindName(libCategory,(String)selectedMembers[i]);
            // Each member is fetched by bind name, written in the chosen format, and released
            // before the next one, so only one member is held at a time.
            LibraryMember mod = (LibraryMember) db.getObject(bindName, 2);
            if(fileFormat == 503) {
              //write the library member to the XML file:
              ds.addObject(mod);
            }
            else {
              //write the library member to the gzip file:
              gifOut.writeObject(mod);
            }
            db.releaseObject(mod);
        }
      }
      // Closing the serializer or the object stream writes out the buffered data; for gzip this
      // also writes the gzip trailer.
      if(fileFormat==503) {
        ds.close();
      }
      else {
        gifOut.flush();
        gifOut.close();
      }
    } catch(Exception e) {
        DefaultUserInteractor.get().notify("Error",
               "Error Exporting to File: [" + f.getPath() + "]  " + e.toString(),
               UserInteractor.ERROR);
    } 
  } // exportObjects
  
  /**
   * Registers a user-defined member class by name and optionally creates a member of it. A null or
   * blank name cancels. The class must be a subtype of LibraryMember and must not already be
   * registered. Once it is added to the library's user-defined set it stays there even if the user
   * declines to create a member. Any failure is shown with the exception message when there is
   * one.
   */
  protected void loadUserDefinedClass()
  {
	  
	  String clazzName = DefaultUserInteractor.get().getString(
			"Class Name Request",
			"Caution! Loading a user defined class from an untrusted source is a security risk." +
			  "\n\nEnter fully qualified name of class to load  (classes must be in your CLASSPATH):", null);
	  
	  if(clazzName == null || clazzName.trim().length() ==0){
		return;
	  }
	  
	 // The prompt asks for classes on the CLASSPATH because this loader finds classes through its
	 // parent loaders.
	 UserClassLoader classLoader = new UserClassLoader(LibraryGUI.this);
	
	 try{
		 Class newClass = classLoader.getClass(clazzName);
		 // libraryMemberClass is looked up once and cached; isAssignableFrom accepts LibraryMember
		 // itself and any subclass or implementing class.
		 if( !( (libraryMemberClass == null ? (libraryMemberClass = classForName("gov.zenleza.mims.library.LibraryMember")) :   libraryMemberClass)).isAssignableFrom(newClass) ){
		   throw new Exception("User Defined Class [" + 
				   clazzName + 
				   "} is not an instance of Library Member");
		 }
		 else if(library.getUserDefinedClasses().contains(newClass)){
		   throw new Exception("User Class [" + 
				   clazzName + 
				   "} has already been loaded");
		 }
		 else{
		   library.getUserDefinedClasses().add(newClass);

		   int viewReferencesOption = DefaultUserInteractor.get().selectOption("Create New Library Member", 
		    		   "Create new " + Library.getCategoryNameOfClass(newClass) +" member?",
					   UserInteractor.YES_NO, UserInteractor.NO);
		   
		   if (viewReferencesOption == UserInteractor.YES){

    			  // The new member is named after the class's category name and added to this
    			  // library by name and bind name, then released right away.
    			  LibraryMember newUserMember = Library.createAndAddMember(library.getName(),
    					                                                      library.getDBInfo().getBindName(), 
    					                                                      newClass,
    					                                                      Library.getCategoryNameOfClass(newClass));
    			  MIMSProperties.getDatabase().releaseObject(newUserMember);
			   
		   }
		 }
	 }
	 catch(Exception e){
         DefaultUserInteractor.get().notify("Error",
    	     "Error Loading Class [" + clazzName + "]  " + (e.getMessage() != null ? e.getMessage() : ""),
    	     UserInteractor.ERROR); 
	 }
	
  }
  
  /**
   * Registers every new LibraryMember class found in a chosen jar. Entries that are directories,
   * not .class files, not LibraryMember subtypes, or already registered are skipped. Because
   * UserClassLoader turns any load failure into ClassNotFoundException, one entry that cannot be
   * loaded stops the scan, but the classes registered before it stay registered. Afterwards the
   * user may create one member per new class.
   */
  protected void loadUserDefinedJar()
  {
    JFileChooser fc;
    String file = null;
      
    try
    {
      fc = MIMSProperties.getFileChooser();
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setDialogTitle ("Select File");
      fc.setApproveButtonToolTipText("Select Jar File containing User Defined Classes");
      fc.setDialogType(JFileChooser.OPEN_DIALOG);
      fc.setApproveButtonText("Select");
      fc.setMultiSelectionEnabled(false);
      fc.setFileFilter(new JarFileFilter());
        
      if(fc.showOpenDialog(LibraryGUI.this)== JFileChooser.APPROVE_OPTION)
        file = fc.getSelectedFile().getAbsolutePath();
    }
    catch(Exception e)
    {
       DefaultUserInteractor.get().notifyOfException("Failure loading Jar file", e,
        			 UserInteractor.ERROR);

    }
  	
    // A cancelled chooser or a chooser failure leaves file null, and the method returns.
    if(file == null)
      return;

   UserClassLoader classLoader = new UserClassLoader(LibraryGUI.this);
   ArrayList newClasses = new ArrayList();

   File jarFile = new File(file);
   if(!jarFile.exists()){
     DefaultUserInteractor.get().notify("Error",
                   "Error loading class from file [" + 
                   file + "], " +
                   "file does not exist or cannot be openned.",
                   UserInteractor.ERROR);
     return;
   }

   try{
      // get ready to read the jar file:
      JarFile jar = new JarFile(file);
      Enumeration theEntries = jar.entries();
	  
      //load each *.class file in the jar:
      while(theEntries.hasMoreElements()){
	 JarEntry entry = (JarEntry) theEntries.nextElement();
		
	 if(entry.isDirectory())
	   continue;
	
	 if(!entry.getName().endsWith(".class"))
	   continue;
		
	 // An entry path is turned into a binary class name, for example "a/b/Foo.class" into
	 // "a.b.Foo".
	 Class newClass = classLoader.getClass(convertToClassName(entry.getName()));
		
	 if( !( (libraryMemberClass == null ? (libraryMemberClass = classForName("gov.zenleza.mims.library.LibraryMember")) :   libraryMemberClass)).isAssignableFrom(newClass) )
	   continue;
	
	 if(library.getUserDefinedClasses().contains(newClass))
	   continue;
	
	 library.getUserDefinedClasses().add(newClass);	
	 newClasses.add(newClass);
      }
  }
  catch(IOException ie){
    DefaultUserInteractor.get().notify("Error",
    	     "Error Loading Classes from jar [" + 
    	     file + "]  " +
    	     (ie.getMessage() != null ? ie.getMessage() : ""),
    	     UserInteractor.ERROR);
  }
  catch(ClassNotFoundException ce){
    DefaultUserInteractor.get().notify("Error",
    	     "Jar file [" + 
    	     file + "] not in class path. ",
    	     UserInteractor.ERROR);
  }
  // The create prompt appears only when at least one class is new. Each member is created on its
  // own, so one failure does not stop the others.
  if(newClasses.size() > 0 ){
	
    int viewReferencesOption = DefaultUserInteractor.get().selectOption("Create New Library Members", 
	    		   Integer.toString(newClasses.size()) + " new classes found, create new members?",
				   UserInteractor.YES_NO, UserInteractor.NO);

    if(viewReferencesOption == UserInteractor.YES){
	
	  Iterator i = newClasses.iterator();
	  while(i.hasNext()){
	    Class newClass = (Class)i.next();
	    try
	    {
		  LibraryMember newUserMember = Library.createAndAddMember(library.getName(),
		                                                      library.getDBInfo().getBindName(), 
		                                                      newClass,
		                                                      Library.getCategoryNameOfClass(newClass));
		  MIMSProperties.getDatabase().releaseObject(newUserMember);
	    }
	    catch(Exception e)
	    {
          DefaultUserInteractor.get().notifyOfException("Failure adding new " + 
        		       Library.getCategoryNameOfClass(newClass) +
        		       " member", e, UserInteractor.ERROR);
	    }	
	  }
    }
  }
  else {
	  // This notice also appears after a load error stopped the scan before any new class was
	  // found.
	  DefaultUserInteractor.get().notify("Error", "No new Library Members found in jar file", 
			  UserInteractor.ERROR); 
  }
	  
  }

  /**
   * Deletes every member of the selected category and then unregisters the matching user-defined
   * class. If the members cannot all be removed, the error is shown, the list is refreshed to show
   * what is left, and the class stays registered.
   */
  protected void removeUserDefinedClass(){
	
    String selectedClass = (String)categoriesBox.getSelectedItem();
	
    int viewReferencesOption = DefaultUserInteractor.get().selectOption("Verify Removal of User Class", 
    		   "Are you sure you want to remove class category [" + selectedClass +
    		   "] and all of it's members?\n\nNote: All Library members of this type will be" +
    		   " removed and any objects of this type that is used in\n           other objects" +
    		   " may not be accessible.",
			   UserInteractor.YES_NO, UserInteractor.NO);

    if(viewReferencesOption == UserInteractor.YES){
 
	   try{
         String[] memberNames = library.getNamesInCategory(selectedClass);
     
         List libNames = new ArrayList(memberNames.length);
         for(int i = 0; i < memberNames.length; i++)
           libNames.add(new LabeledPair(memberNames[i], selectedClass));
     
         library.remove(libNames);
	   }
	   catch(Exception e){
        DefaultUserInteractor.get().notify("Error",
    	     "Not all members can be removed at this time.\n" +
    	     (e.getMessage() != null ? e.getMessage() : ""),
    	     UserInteractor.ERROR); 
    	  
    	  this.updateList();
    	  return;
      }
	  
	  // The matching class is found by building a placeholder member of each registered class and
	  // comparing categories.
	  Iterator classIterator = library.getUserDefinedClasses().iterator();
          while(classIterator.hasNext()){
	    Class newClass = (Class)classIterator.next();
	    try{
		LibraryMember libM = library.createMember(newClass, "%$#7jqw");
		if(libM.getLibraryCategory().equals(selectedClass)){
		  library.getUserDefinedClasses().remove(newClass);
		  // The loop stops right after removing from the set it is iterating. Calling next on a
		  // HashSet iterator after such a removal throws ConcurrentModificationException.
		  break;
		}
	    }
	    catch(Exception e){}
        }
        // Rebuilding the categories drops the now empty category from the combo box and picks a
        // new current one.
        this.updateCategories();
    }
    
  }
	
  /**
   * Cuts the text at the first ".class" and replaces every '/' with '.', so "a/b/Foo.class"
   * becomes "a.b.Foo". A name without ".class" only has its slashes replaced.
   */
  private String convertToClassName(String name){
    StringBuffer retVal = null;
		
    if(name.endsWith(".class"))
      retVal = new StringBuffer(name.substring(0, name.indexOf(".class")));
    else
      retVal = new StringBuffer(name);
		
    for(int i = 0; i < retVal.length(); i ++){
	  if(retVal.charAt(i) == '/')
            retVal.setCharAt(i,'.');
    }
	
    return retVal.toString();
  }

  /**
   * Shows a dialog for editing the two lists of predefined object type names and stores them when
   * OK is pressed. Each ListPanel edits its own copy of the names, so Cancel or closing the window
   * discards all edits.
   */
  private void updateObjTypeList(Library lib) {
    // The code is reset to -1 so that a value left over from an earlier run cannot count as OK.
    valueUpdated = -1;
    MDialog dialog = new MDialog(this, "Edit names for predefined Object types", true);
    final ListPanel list1 = new ListPanel("Predefined Domain Object Types", lib.getDefaultObjectTypes(-1));
    final ListPanel list2 = new ListPanel("Predefined Framework Object Types", lib.getDefaultObjectTypes(-2));

    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog is half the screen wide and two-thirds as high, and centered. On a 1600x1200
    // screen it is 800x800 at (400,200).
    int width = (int)(screenDim.getWidth()/2.0);
    int height = (int)(screenDim.getHeight()/1.5);
    dialog.setBounds((int)((screenDim.getWidth()-width)/2.0),
		     (int)((screenDim.getHeight()-height)/2.0), width, height);
    dialog.setResizable(true);

    Container panel = dialog.getContentPane();
    panel.setLayout(new BorderLayout());
    dialog.addWindowListener(new EditObsDialogListener(dialog));

    JTabbedPane tabbedPane = new JTabbedPane();
    panel.add(tabbedPane, BorderLayout.CENTER);
    tabbedPane.add("Domain Objects", list1);
    
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
	  // Stopping any cell edit in progress commits the typed text into the panel's itemArray
	  // before getItems reads it; without this the last edit would be lost.
	  if (list1.table.isEditing()) {
	    list1.table.getCellEditor().stopCellEditing();
	    System.out.println("stop editing on list1");
	  }
	  if (list2.table.isEditing()) list2.table.getCellEditor().stopCellEditing();
	  valueUpdated = 5;
	  dialog.setVisible(false);
	} });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
	  valueUpdated = 6;
	  dialog.setVisible(false);
	} });

    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    // valueUpdated is read right after this call, so the code relies on setVisible blocking until
    // a button or the window listener hides the dialog.
    dialog.setVisible(true);

    // 5 means the OK button was pressed
    if (valueUpdated == 5) {
      // The new lists are written back only when OK set the code to 5.
      lib.setDefaultObjectTypes(1, list1.getItems());
      lib.setDefaultObjectTypes(2, list2.getItems());
    }
    
    dialog.dispose(); 

  }

  /**
   * Opens a window for each library in the collection; each LabeledPair's value is the library's
   * bind name. Returns true if at least one library was opened and false for an empty collection.
   * A failure propagates and leaves the libraries opened before it open.
   */
  public static boolean openLibraries(Collection names) throws DatabaseAccessException,
			ObjectAccessException {

    boolean opened = false;
    MimsDatabase db = MIMSProperties.getDatabase();
    for(Iterator i = names.iterator(); i.hasNext();) {
      LabeledPair element = (LabeledPair)i.next();
      Library lib = (Library)db.getObject((String)element.getValue(), 1);
      lib.openGUI();
      opened = true;
    } // for
    return opened;
  } // openLibraries
  
  /**
   * Any failure, including an object that is not a Library, gives null instead of an exception.
   */
  public static Library retrieveLibrary(String libName)
  {
  	  MimsDatabase db = MIMSProperties.getDatabase();
  	  try{
  	    return (Library)db.getObject(libName, 1);
  	  }
  	  catch(Exception e){
  	    return null;
  	  }
  }

  /**
   * Prompts until a member is created or the user cancels. Cancel returns null, an empty name or a
   * duplicate name shows an error and prompts again, and any other exception goes to the caller.
   */
  public static LibraryMember promptForNameCreateAndAdd(String title, String message, String libName,
                                                      String libBindName, Class libMemberClass)
      throws NoSuchMethodException, SecurityException, InstantiationException,
             IllegalAccessException, IllegalArgumentException, InvocationTargetException,
             DatabaseException, CloneNotSupportedException {
    LibraryMember newMember = null;
    while (true) {
      try {
        String name = DefaultUserInteractor.get().getString(title, message, "");
        if (name==null) break;
        if (name.length()==0) {
          DefaultUserInteractor.get().notify("Invalid Name",
             "The name cannot be empty.  Please enter at least one character.",
					    UserInteractor.ERROR);
          continue;
        }
        newMember = Library.createAndAddMember(libName, libBindName, libMemberClass, name);
	break;
      } catch (DuplicateNameException e) {
        DefaultUserInteractor.get().notify("Duplicate Name",
               "That name is already used.  Please enter a different name.",
				UserInteractor.ERROR);
      } // duplicate name
    } // loop until completed or cancel
    return newMember;
  } // promptForNameCreateAndAdd

  /**
   * Lets the user choose members of a category and returns them.
   * If clone is true, clones of the chosen members are returned.
   *
   * @param category a String value
   * @param multiple a boolean value, true for choosing multiple, one otherwise
   * @param notReadOnly a boolean value, true indicates only returns members which are not read only
   * @param clone a boolean value, true indicates that clones are returned
   * @param mode an int value, the open mode of the objects in the list (ignored if clone is true)
   * @param libraryItem a boolean value, true indicates from a library, otherwise from a project
   * @param libraryName a String value, stores the library name if libraryItem is true,
   *                 or the project name if libraryItem is false
   * @param libraryBindName a String value. stores the library bind name if libraryItem is true,
   *                 or the project bind name if libraryItem is false
   * @param filter a Filter value, used to select possible objects.
   * @return a List, the list of library members to return
   * @exception DatabaseException if an error occurs
   * @exception CloneNotSupportedException if an error occurs
   * @exception ObjectNotFoundException if an error occurs
   */
  public static List chooseAndGetMembers(String category, boolean multiple,
	   boolean notReadOnly, boolean clone, int mode, boolean libraryItem, String libraryName,
	   String libraryBindName, Filter filter) throws DatabaseException, CloneNotSupportedException,
                                                         ObjectNotFoundException {
  // Collects member names from one library, by wrapping its name and bind name in a one-element
  // list, or from a project. The optional filter is applied, and the user picks from a chooser.
  // Each chosen LabeledPair carries the member name as its label and a bind name as its value.
  // With clone set, each member is fetched, cloned and released, so only clones are returned;
  // otherwise members are returned still fetched in the given mode.
  List members = new ArrayList();
  boolean failed = false;
  MimsDatabase db = MIMSProperties.getDatabase(); 
   
  List sorted;
  if (libraryItem) {
      List tempList = new ArrayList(1);
      tempList.add(new LabeledPair(libraryName,libraryBindName));
      sorted = Library.getMemberNames(tempList, category, notReadOnly);
  } else
      sorted = Project.getMemberNames(libraryName, libraryBindName, category, notReadOnly);
  
  if(filter != null)
     sorted = Library.filterMembers( sorted ,category, filter);
  
  // With no candidates the user gets a notice, and the empty list is returned without opening the
  // chooser.
  if (sorted.isEmpty()) {
    DefaultUserInteractor.get().notify("No Members Found",
      "No appropriate members found in the category " + category + ".",
				       UserInteractor.NOTE);
    return members; 
  } //if  
  List selected = ComparableChooser.choose(null, 
				       "Select " + category,
				       "Select one " + ((multiple) ?
						      "or more." : "."),
				       sorted, multiple);
  try {
    for (Iterator iter = selected.iterator(); iter.hasNext();) {
      LabeledPair label = (LabeledPair) iter.next();
      LibraryMember member = Library.getMember((String) label.getValue(),
					       category,
					       label.getLabel(), (clone) ? 
                                                  2 : mode);
      if (clone) {
    	  members.add(member.cloneForLibrary());
    	  db.releaseObject(member);
      } // if
      else
        members.add(member);
    } // for selected
  } catch(DatabaseException de) {
    failed = true;
    throw de;
  } catch(CloneNotSupportedException cne) {
    failed = true;
    throw cne;
  } catch(ObjectNotFoundException onf) {
    failed = true;
    throw onf;
  }
  finally {
    // On failure, members already fetched without cloning are released before the exception goes
    // on. Cloned results had their originals released as they were made, so they need no cleanup.
    if (failed && !clone)
      for(Iterator i = members.iterator(); i.hasNext(); )
        db.releaseObject((LibraryMember)i.next());
  } // finally
  return members;
} // chooseAndGetMembers
  
  /**
   * Lets the user choose stored objects of a class and returns them.
   * If clone is true, clones of the chosen objects are returned.
   *
   * @param customObjectClass the class of the objects to choose from
   * @param multiple a boolean value, true for choosing multiple, one otherwise
   * @param notReadOnly not used
   * @param clone a boolean value, true indicates that clones are returned
   * @param mode an int value, the open mode of the objects in the list (ignored if clone is true)
   * @param libraryItem not used
   * @param libraryName not used
   * @param libraryBindName a String value, the bind name used to list the objects
   * @param filter a Filter value, used to select possible objects.
   * @return a List, the list of library members to return
   * @exception DatabaseException if an error occurs
   * @exception CloneNotSupportedException if an error occurs
   * @exception ObjectNotFoundException if an error occurs
   */
  public static List chooseAndGetMembers(Class customObjectClass, boolean multiple,
	   boolean notReadOnly, boolean clone, int mode, boolean libraryItem, String libraryName,
	   String libraryBindName, Filter filter) throws DatabaseException, CloneNotSupportedException,
                                                         ObjectNotFoundException {
  // Same flow as the category overload, but candidates come from the database directory of the
  // given class under libraryBindName, and each choice is fetched directly by bind name.
  List members = new ArrayList();
  boolean failed = false;
  MimsDatabase db = MIMSProperties.getDatabase();
   
  LabeledPair[] pairs = db.directory(customObjectClass,libraryBindName);

  List sorted = new ArrayList(pairs.length);

  for(int i = 0; i < pairs.length; i ++){
    sorted.add(pairs[i]);
  }
  
  if(filter != null)
     sorted = Library.filterMembers( sorted , filter);
  
  String categoryDesc = "";

  try {
    // The display name comes from a public static READABLE_CLASS_NAME field when the class
    // declares one. Otherwise it is the text after the last dot: "a.b.Widget" becomes "Widget",
    // and a name without a dot is used whole.
    categoryDesc = (String)(customObjectClass.getField("READABLE_CLASS_NAME")).get(null);
   }
  catch(Exception e){
    String className = customObjectClass.getName();
    int start = className.lastIndexOf(".");
    if(start > 0)
    	categoryDesc = className.substring(start+1);
    else
        categoryDesc = className;
    
   }

  if (sorted.isEmpty()) {
      
    DefaultUserInteractor.get().notify("No Members Found",
      "No1 appropriate members found in the category " + categoryDesc + ".",
				       UserInteractor.NOTE);
    return members; 
  } //if  
  List selected = ComparableChooser.choose(null,
				       "Select " + categoryDesc,
				       "Select one " + ((multiple) ?
						      "or more." : "."),
				       sorted, multiple);
  try {
    for (Iterator iter = selected.iterator(); iter.hasNext();) {
      LabeledPair label = (LabeledPair) iter.next();
      LibraryMember member = (LibraryMember)db.getObject((String) label.getValue(),
              (clone) ? 2 : mode);
      if (clone) {
    	  members.add(member.cloneForLibrary());
    	  db.releaseObject(member);
      } // if
      else
        members.add(member);
    } // for selected
  } catch(DatabaseException de) {
    failed = true;
    throw de;
  } catch(CloneNotSupportedException cne) {
    failed = true;
    throw cne;
  } finally {
    if (failed && !clone)
      for(Iterator i = members.iterator(); i.hasNext(); )
        db.releaseObject((LibraryMember)i.next());
  } // finally
  return members;
} // chooseAndGetMembers


  /**
   * Manual test harness: opens the database, installs the GUI interactor, shows a library holding
   * one test member for 15 seconds, then exits.
   */
  public static void main(String args[]) throws Exception {
    DBUtil.openDataBase();
    DefaultUserInteractor.set(new GUIUserInteractor());
    Library l = new Library("Test");
    ArrayList a = new ArrayList();
    a.add(new TestMember("test"));
    l.add(a, false);
    l.openGUI();
    Thread.currentThread().sleep(15000);
    System.exit(0);
  } //main

  // Class objects, looked up on first use.
  private static Class moduleClass = null;

  /**
   * Cached for both user-class loaders' subtype checks.
   */
  private static Class libraryMemberClass = null;

  /**
   * Cached for the String column class of the ListPanel table.
   */
  private static Class stringClass = null;
  
  /**
   * Util. method to throw error if Class.forName fails.
   */
  static Class classForName(String cname) {
    // Turning the checked exception into NoClassDefFoundError, an unchecked Error, lets the lazy
    // caching expressions call this method without catch blocks.
    try {
      return Class.forName(cname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } // classForName

  /**
   * A ClassLoader built with the no-argument constructor has the system class loader as its
   * parent, so loadClass finds classes through the application class path.
   */
  protected static class UserClassLoader extends ClassLoader
  {
	  private final LibraryGUI gui;//LibraryGUI containing loader
	
	protected UserClassLoader(LibraryGUI theGUI)
	{
		gui = theGUI;
	}
		
	/**
	 * Refuses a name this loader has already recorded as loaded. Any loading failure is rethrown
	 * as a ClassNotFoundException with a generic message, so the original cause is not passed on.
	 */
	protected Class getClass(String name) throws ClassNotFoundException{
			
	  if(findLoadedClass(name) != null) // don't want to reload class
	    throw new ClassNotFoundException("Class has already been loaded.");
		
	   try{
	          return loadClass(name);
	   }
	   catch(Exception e){
	     throw new ClassNotFoundException("Class cannot be found or loaded.");	
	   }
	}
		
  }
	

  /**
   * Panel with an editable one-column table over a private copy of the given strings, and a
   * toolbar to insert and remove rows. getItems returns the edited strings as a new array.
   */
  public static class ListPanel extends JPanel {

    protected ArrayList itemArray;
    protected String label;
    protected JTable table;
    protected static ImageIcon addIcon;
    protected static ImageIcon removeIcon;

    public ListPanel(String label, String[] items) {
	super(new BorderLayout());
	this.label = label;
	itemArray = new ArrayList();
	for (int i=0; i<items.length; ++i)
	  itemArray.add(items[i]);
	setBackground(Color.gray);
	setBorder(BorderFactory.createEtchedBorder());
	add(createToolBar(), BorderLayout.NORTH);
	table = createEditTable();
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
				// ignore extra messages
	      if (e.getValueIsAdjusting()) return;
	      setButtonState();
	    }});
	add(new JScrollPane(table), BorderLayout.CENTER);
	setButtonState();
    } // Edit List Panel

    public String[] getItems() {
      String[] retList = new String[itemArray.size()];
      for (int i=0; i<retList.length; ++i) {
	retList[i] = (String)itemArray.get(i);
      }
      return retList;
    } // getItems

    JButton insertButton, removeButton;

    private JToolBar createToolBar() {
	JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        // The icons are loaded from classpath resources each time a panel is built, replacing the
        // shared static fields.
        removeIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/remove.jpg"));
        addIcon = new ImageIcon(this.getClass().getResource("/gov/zenleza/mims/cse/parameter/buttons/newref.jpg"));
        Action insertItemAction = new InsertItemAction("Insert Item", addIcon);
        Action removeItemAction = new RemoveItemAction("remove Item", removeIcon);
        
        insertButton = new JButton(insertItemAction);
        // The action name becomes the tooltip and the text is cleared, so the button shows only
        // its icon.
        insertButton.setToolTipText(insertButton.getText());
        insertButton.setText(null);
        toolBar.add(insertButton);
        
        removeButton = new JButton(removeItemAction);
        removeButton.setToolTipText(removeButton.getText());
        removeButton.setText(null);
        toolBar.add(removeButton);
        
        return toolBar;
    } // createToolBar
    
    /**
     * The single column is titled with the panel label and declared as String, so JTable uses a
     * text editor for it.
     */
    private JTable createEditTable() {
      String[] columnNames = {label};
      Class[] columnClass = { (stringClass == null ?
		     (stringClass = classForName("java.lang.String")) :
		     stringClass)};
      EditTableModel tm = new EditTableModel(columnNames, columnClass);
      JTable table = new JTable(tm);
      table.setBackground(MIMSProperties.getNonHighLightColor());
      table.setSelectionBackground(MIMSProperties.getHighLightColor());
      table.setSelectionForeground(Color.black);
      table.setGridColor(Color.black);
      table.setRowSelectionAllowed(true);
      return table;
    } // createEditTable

    public void setButtonState() {
	int selLen = table.getSelectedRowCount();
	boolean notEmpty = selLen >= 1;
	boolean isOne = selLen==1;
	// Remove is enabled whenever at least one row is selected.
	removeButton.setEnabled(notEmpty);
    } // setButtonState

    /** Inserts an empty item after the selected row, or at the end. */
    class InsertItemAction extends AbstractAction {
      InsertItemAction(String name, ImageIcon icon) {
        super(name, icon);
      }

      /**
       * An edit in progress is committed first, so its text lands in the row being edited and not
       * in a row shifted by the insert. The empty item goes after the selected row, or at the end
       * when no row is selected. Example: with row 2 selected the new row is 3.
       */
      public void actionPerformed(ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        int row = table.getSelectedRow();
        row = (row < 0) ? itemArray.size() : row + 1;
        itemArray.add(row, "");
        ((AbstractTableModel) table.getModel()).fireTableRowsInserted(row, row);
      }
    } // InsertItemAction

    /** Removes the selected items. */
    class RemoveItemAction extends AbstractAction {
      RemoveItemAction(String name, ImageIcon icon) {
        super(name, icon);
      }

      /**
       * An edit in progress is cancelled, so its text is discarded. Rows are removed from the
       * highest index down so earlier removals do not shift later ones. Example: selected rows
       * [1,3] remove 3 and then 1; in ascending order the second removal would hit the row that
       * was originally 4.
       */
      public void actionPerformed(ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
        int[] rows = table.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; --i)
          itemArray.remove(rows[i]);
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
      }
    } // RemoveItemAction

    /** Editable table model backed by itemArray. */
    class EditTableModel extends AbstractTableModel {
      private final String[] columnNames;
      private final Class[] columnClass;

      EditTableModel(String[] columnNames, Class[] columnClass) {
        this.columnNames = columnNames;
        this.columnClass = columnClass;
      }

      public int getRowCount() { return itemArray.size(); }

      public int getColumnCount() { return columnNames.length; }

      public String getColumnName(int col) { return columnNames[col]; }

      public Class getColumnClass(int col) { return columnClass[col]; }

      /**
       * Every cell is editable; setValueAt stores the edit straight into itemArray.
       */
      public boolean isCellEditable(int row, int col) { return true; }

      /**
       * The model has a single column, so the column index is not needed to find the value.
       */
      public Object getValueAt(int row, int col) { return itemArray.get(row); }

      public void setValueAt(Object value, int row, int col) {
        itemArray.set(row, value);
        fireTableCellUpdated(row, col);
      }
    } // EditTableModel
  } // Edit List Panel

  class ItemMouseListener extends MouseAdapter {    
    private final JList list;
    LibraryGUI gui;
    String selected;
    
    public ItemMouseListener(LibraryGUI gui)
    {
      this.list = gui.itemList;
      this.gui = gui;
    }
	
    /**
     * locationToIndex returns the nearest cell even for a click below the last item, so the cell
     * bounds are checked to make sure the pointer is really inside it. For an empty list the
     * bounds are null and the click is ignored. A double-click inside a cell with a non-empty
     * selection opens the selected members.
     */
    public void mouseClicked(MouseEvent e) {
        Rectangle r;
        int index;
  
        if (e.getClickCount() == 2)
        {
            index = list.locationToIndex (e.getPoint ());
            r = list.getCellBounds(index, index);
            if (r == null) return;
  
            if ((r.width + r.x > e.getX()) && 
            		(r.y + r.height > e.getY()) &&
            		(!list.isSelectionEmpty()))
            {
                gui.openMembers();
            }
            else
            	return;
  
        }
	}

    /**
     * Platforms differ on whether the popup trigger comes on press or on release, so both handlers
     * run the same logic. A trigger on a cell other than the anchor selects that cell first, then
     * the description of the selected member is shown at the click point.
     */
    public void mouseReleased(MouseEvent e) {
        Rectangle r;
        int index;
            
	if(e.isPopupTrigger()){
	    //bring up popup: show description

      index = list.locationToIndex (e.getPoint ());
      r = list.getCellBounds(index, index);
      if (r == null) return;
      
      if ((r.width + r.x > e.getX()) &&
        (r.y + r.height > e.getY())) {
        if (index != list.getAnchorSelectionIndex())
      	  list.setSelectedIndex(index);
      } 
      else
        return;        
	         
      selected = (String)list.getSelectedValue();
      if(selected !=null)
          gui.displayDescription(selected, e.getX(), e.getY());
	     
	  }
	}
 
    /**
     * Same hit test and selection step as in mouseReleased, for platforms whose popup trigger
     * comes on mouse press.
     */
    public void mousePressed(MouseEvent e) {
      if(e.isPopupTrigger()){
	    // Bring up popup: show description
          int index = list.locationToIndex (e.getPoint ());
          Rectangle r = list.getCellBounds(index, index);
          if (r == null) return;
  
          if ((r.width + r.x > e.getX()) && (r.y + r.height > e.getY())) {
            if (index != list.getAnchorSelectionIndex())
      	      list.setSelectedIndex(index);
          } 
          else return;
  
          selected = (String)list.getSelectedValue();
          if (selected !=null) gui.displayDescription(selected, e.getX(), e.getY());
	}
    }
  } // ItemMouseListener

  /** Accepts directories and XML files. */
  class ModuleFileFilter extends FileFilter {
    public boolean accept(File f) {
      // Directories are accepted so the user can move through folders; the extension test ignores
      // case.
      return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
    }

    public String getDescription() {
      return "XML Files (*.xml)";
    }
  } // ModuleFileFilter

  /** Accepts directories and jar files. */
  class JarFileFilter extends FileFilter {
    public boolean accept(File f) {
      // Directories are accepted so the user can move through folders; the extension test ignores
      // case.
      return f.isDirectory() || f.getName().toLowerCase().endsWith(".jar");
    }

    public String getDescription() {
      return "Jar Files (*.jar)";
    }
  } // JarFileFilter

  /** Closing the object type dialog counts as Cancel. */
  class EditObsDialogListener extends WindowAdapter {
    private final MDialog dialog;

    EditObsDialogListener(MDialog dialog) {
      this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
      // Sets the same code as the Cancel button and hides the dialog, so updateObjTypeList resumes
      // and skips the save.
      valueUpdated = 6;
      dialog.setVisible(false);
    }
  } // EditObsDialogListener
} // LibraryGUI
